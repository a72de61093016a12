/*
 * Checks the float matrix types against hand-worked numbers. Covered are products with matrices
 * and with column and row vectors, transposes, determinants, inverses, and the projection,
 * rotation, translation, scale and look-at builders. Matrices are filled through set(row, column,
 * value), so each literal reads like a printed matrix.
 */
package net.quasanix.vector;

import static org.junit.Assert.*;

import net.quasanix.vector.Matrix.mat2;
import net.quasanix.vector.Matrix.mat3;
import net.quasanix.vector.Matrix.mat4;
import net.quasanix.vector.Vector.vec3;
import net.quasanix.vector.Vector.vec4;

import org.junit.Test;

public class MatrixTest {

	/** Builds a matrix from its rows. */
	static mat4 rows4(float... v) {
		mat4 m = new mat4();
		// i / 4 is the row and i % 4 the column.
		for (int i = 0; i < 16; i++) m.set(i / 4, i % 4, v[i]);
		return m;
	}

	static mat3 rows3(float... v) {
		mat3 m = new mat3();
		for (int i = 0; i < 9; i++) m.set(i / 3, i % 3, v[i]);
		return m;
	}

	static mat2 rows2(float... v) {
		mat2 m = new mat2();
		for (int i = 0; i < 4; i++) m.set(i / 2, i % 2, v[i]);
		return m;
	}

	static void assertVec(float x, float y, float z, float w, vec4 v) {
		assertArrayEquals(new float[] { x, y, z, w }, new float[] { v.x, v.y, v.z, v.w }, 1e-5f);
	}

	static final mat4 A = rows4(1, 0, 2, -1, 3, 0, 0, 5, 2, 1, 4, -3, 1, 0, 5, 0);
	static final mat3 B = rows3(2, 0, 1, 1, 3, 2, 1, 1, 2);
	static final mat2 C = rows2(1, 2, 3, 4);

	@Test
	public void productsActRightFactorFirstAndRowVectorsUseTheTranspose() {
		mat4 ts = Matrix.mul(Matrix.getTranslation(new vec3(1, 2, 3)), Matrix.getScale(new vec3(2, 3, 4)));
		// The right factor acts first: (1,1,1) is scaled to (2,3,4), and adding (1,2,3) gives
		// (3,5,7).
		assertVec(3, 5, 7, 1, Matrix.mul(ts, new vec4(1, 1, 1, 1)));
		vec4 v = new vec4(1, -2, 3, 0.5f);
		vec4 av = Matrix.mul(Matrix.mul(A, ts), v);
		vec4 expected = Matrix.mul(A, Matrix.mul(ts, v));
		assertVec(expected.x, expected.y, expected.z, expected.w, av);
		// A row vector times A must equal the transpose of A times the same column vector.
		vec4 row = Matrix.mul(v, A);
		vec4 col = Matrix.mul(Matrix.transpose(A), v);
		assertVec(col.x, col.y, col.z, col.w, row);
		// transpose(A) at (3,1) is A at (1,3), which is 5.
		assertEquals(5.0f, Matrix.transpose(A).get(3, 1), 0.0f);

		mat2 cc = Matrix.mul(C, rows2(5, 6, 7, 8));
		// C times [[5,6],[7,8]] is [[19,22],[43,50]]; data stores it column by column as 19, 43,
		// 22, 50.
		assertArrayEquals(new float[] { 19, 43, 22, 50 }, cc.data, 0.0f);
		mat3 bb = Matrix.mul(B, B);
		assertEquals(2 * 1 + 1 * 2, bb.get(0, 2), 0.0f);
		assertEquals(1 * 1 + 3 * 2 + 2 * 2, bb.get(1, 2), 0.0f);
		assertEquals(B.get(2, 0), Matrix.transpose(B).get(0, 2), 0.0f);
		assertEquals(3.0f, Matrix.transpose(C).get(0, 1), 0.0f);
		Vector.vec2 cv = Matrix.mul(C, new Vector.vec2(1, 1));
		// C times (1,1) gives the row sums (3,7), and (1,1) times C gives the column sums (4,6).
		assertEquals(7.0f, cv.y, 0.0f);
		assertEquals(6.0f, Matrix.mul(new Vector.vec2(1, 1), C).y, 0.0f);
	}

	@Test
	public void determinantsAndInverses() {
		// det C = 1·4 − 2·3 = −2; det B = 2(6 − 2) + 1(1 − 3) = 6.
		assertEquals(-2.0f, Matrix.det(C), 0.0f);
		assertEquals(6.0f, Matrix.det(B), 1e-5f);
		assertEquals(30.0f, Matrix.det(A), 1e-4f);
		// The second row is twice the first, so the determinant must be exactly 0.
		assertEquals(0.0f, Matrix.det(rows3(1, 2, 3, 2, 4, 6, 0, 1, 1)), 0.0f);

		float[] i2 = Matrix.mul(Matrix.invert(C), C).data;
		assertArrayEquals(new mat2(1).data, i2, 1e-5f);
		assertArrayEquals(new mat3(1).data, Matrix.mul(B, Matrix.invert(B)).data, 1e-5f);
		// A's inverse is checked from both sides; mat2(1), mat3(1) and mat4(1) serve as the
		// identities compared against.
		assertArrayEquals(new mat4(1).data, Matrix.mul(Matrix.invert(A), A).data, 1e-5f);
		assertArrayEquals(new mat4(1).data, Matrix.mul(A, Matrix.invert(A)).data, 1e-5f);
	}

	@Test
	public void projections() {
		// A near-plane point (2,1,-1) must map to (1,1,-1), and a far-plane point (-10,0,-10) to
		// (-1,0,1), after division by w, which equals -z.
		mat4 f = Matrix.getFrustum(-1, 2, -1, 1, 1, 10);
		vec4 near = Matrix.mul(f, new vec4(2, 1, -1, 1));
		assertVec(1, 1, -1, 1, new vec4(near.x / near.w, near.y / near.w, near.z / near.w, 1));
		vec4 far = Matrix.mul(f, new vec4(-10, 0, -10, 1));
		assertEquals(10.0f, far.w, 1e-5f);
		assertVec(-1, 0, 1, 1, new vec4(far.x / far.w, far.y / far.w, far.z / far.w, 1));

		mat4 o = Matrix.getOrtho(0, 4, 0, 2, 1, 3);
		// Orthographic projection leaves w at 1 and maps the box corners straight to ±1: z = −1
		// goes to −1 and z = −3 to +1.
		assertVec(1, 1, 1, 1, Matrix.mul(o, new vec4(4, 2, -3, 1)));
		assertVec(-1, -1, -1, 1, Matrix.mul(o, new vec4(0, 0, -1, 1)));
	}

	@Test
	public void rotationTranslationScaleAndLookAt() {
		// The axis (0,0,2) is not unit length, yet the result must be a quarter turn taking x to
		// y; about x, y goes to z, and about y, z goes to x.
		mat4 rz = Matrix.getRotation((float) Math.PI / 2, new vec3(0, 0, 2));
		assertVec(0, 1, 0, 0, Matrix.mul(rz, new vec4(1, 0, 0, 0)));
		mat4 rx = Matrix.getRotation((float) Math.PI / 2, new vec3(1, 0, 0));
		assertVec(0, 0, 1, 1, Matrix.mul(rx, new vec4(0, 1, 0, 1)));
		mat4 ry = Matrix.getRotation((float) Math.PI / 2, new vec3(0, 1, 0));
		assertVec(1, 0, 0, 1, Matrix.mul(ry, new vec4(0, 0, 1, 1)));

		mat4 t = Matrix.getTranslation(new vec3(1, 2, 3));
		assertVec(2, 3, 4, 1, Matrix.mul(t, new vec4(1, 1, 1, 1)));
		// A w of 0 makes the translation column drop out.
		assertVec(1, 1, 1, 0, Matrix.mul(t, new vec4(1, 1, 1, 0)));
		assertVec(2, 6, -4, 1, Matrix.mul(Matrix.getScale(new vec3(2, 3, -4)), new vec4(1, 2, 1, 1)));

		// The eye (1,2,3) maps to the origin and the target 10 ahead maps to (0,0,-10); world +x
		// and +y stay +x and +y even though the up vector (0,1,0.5) is not perpendicular to the
		// view direction.
		mat4 look = Matrix.getLookAt(new vec3(1, 2, 3), new vec3(1, 2, -7), new vec3(0, 1, 0.5f));
		assertVec(0, 0, 0, 1, Matrix.mul(look, new vec4(1, 2, 3, 1)));
		assertVec(0, 0, -10, 1, Matrix.mul(look, new vec4(1, 2, -7, 1)));
		assertVec(1, 0, 0, 1, Matrix.mul(look, new vec4(2, 2, 3, 1)));
		assertVec(0, 1, 0, 1, Matrix.mul(look, new vec4(1, 3, 3, 1)));
	}
}
