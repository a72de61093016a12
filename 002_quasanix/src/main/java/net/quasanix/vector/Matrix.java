/*
 * Provides 2x2, 3x3 and 4x4 float matrices that store element (row i, column j) in a flat public
 * array at index i + size*j, so each column occupies consecutive slots. The nested types only hold
 * data and offer indexed access, and the static methods of the outer class read and write that
 * array directly. Those static methods cover arithmetic, transposition, determinants, inversion
 * through the adjugate, and 4x4 builders for projection, rotation, translation, scaling and camera
 * view. Each matrix method writes only to a matrix it creates itself. Vectors are columns on the
 * right: mul(a, mul(b, v)) equals mul(mul(a, b), v), so in a product the right-hand matrix is
 * applied first.
 */
package net.quasanix.vector;

import net.quasanix.vector.Vector.vec2;
import net.quasanix.vector.Vector.vec3;
import net.quasanix.vector.Vector.vec4;

/**
 * Serves only as a namespace: it has no fields of its own, and every operation is a static method
 * or a nested type.
 */
public class Matrix {

	
	/**
	 * 4x4 matrix laid out column by column: data[0..3] is column 0 and data[12..15] is column 3.
	 * The constructors, accessors and every static method below assume this layout.
	 */
	public static class mat4 {
		
		/**
		 * Zero matrix; getFrustum and getRotation start from it and set only the entries they
		 * need.
		 */
		public mat4() {
			for ( int i = 0; i < 16; ++i ) {
				this.data[i] = 0;
			}
		}

		/**
		 * Puts v on the diagonal (slots 0, 5, 10, 15, that is i + 4*i) and zero elsewhere, so
		 * mat4(1.0f) is the identity used by getTranslation, getScale and getLookAt.
		 */
		public mat4(float v) {
			for ( int i = 0; i < 16; ++i ) {
				this.data[i] = 0;
			}
            this.data[0] = v;
            this.data[5] = v;
            this.data[10] = v;
            this.data[15] = v;	
		}

		/**
		 * Copies the values one by one, so the new matrix has its own array and later writes to
		 * either matrix leave the other unchanged.
		 */
		public mat4(mat4 m) {
			for ( int i = 0; i < 16; ++i ) {
				this.data[i] = m.data[i];
			}

		}
		
		/**
		 * Each argument fills one column, so col1 goes to data[4..7] and col1.y lands at row 1,
		 * column 1. Pass columns here, not rows.
		 */
		public mat4(vec4 col0, vec4 col1, vec4 col2, vec4 col3) {
			this.data[0] = col0.x;
			this.data[4] = col1.x;
			this.data[8] = col2.x;
			this.data[12] = col3.x;
			this.data[1] = col0.y;
			this.data[5] = col1.y;
			this.data[9] = col2.y;
			this.data[13] = col3.y;
			this.data[2] = col0.z;
			this.data[6] = col1.z;
			this.data[10] = col2.z;
			this.data[14] = col3.z;
			this.data[3] = col0.w;
			this.data[7] = col1.w;
			this.data[11] = col2.w;
			this.data[15] = col3.w;
		}

        /**
         * i is the row and j the column. Only the flat index is bounds-checked by the array, so
         * get(4, 0) reads data[4], the same slot as get(0, 1).
         */
        public float get(int i, int j) {
            return this.data[i + 4 * j];
        }
        
        /**
         * Writes in place to the same flat slot that get reads, so set(i, j, x) followed by get(i,
         * j) returns x.
         */
        public void set(int i, int j, float value) {
        	this.data[i + 4 * j] = value;
        }
		
        /**
         * Builds a new vec4 from the four consecutive slots of column j; the floats are copied, so
         * changing the vector does not change the matrix.
         */
        public vec4 column(int j) {
            return new vec4(this.data[4 * j + 0], this.data[4 * j + 1], this.data[4 * j + 2], this.data[4 * j + 3]);
        }

        /**
         * Row i is spread with stride 4, one entry from each column; for example row(1) reads
         * data[1], data[5], data[9] and data[13].
         */
        public vec4 row(int i) {
            return new vec4(this.data[0 + i], this.data[4 + i], this.data[8 + i], this.data[12 + i]);
        }

        /**
         * Overwrites column j in x, y, z, w order; getTranslation uses this to place the offset in
         * column 3.
         */
        public void column(int j, vec4 v) {
            this.data[4 * j + 0] = v.x;
            this.data[4 * j + 1] = v.y;
            this.data[4 * j + 2] = v.z;
            this.data[4 * j + 3] = v.w;
        }

        /**
         * Writes v across all four columns of row i, including column 3 from v.w; getLookAt relies
         * on this to set the translation part of each row it writes to zero.
         */
        public void row(int i, vec4 v) {
            this.data[0 + i] = v.x;
            this.data[4 + i] = v.y;
            this.data[8 + i] = v.z;
            this.data[12 + i] = v.w;
        }

        /**
         * Prints row by row: for a fixed row i the inner loop reads data[j*4 + i] across the
         * columns, so the text shows the mathematical layout rather than storage order. Each value
         * is followed by a space and each row by a newline, so the identity's first line is "1.0
         * 0.0 0.0 0.0 ".
         */
        public String toString() {
        	String result = "";
        	for ( int i = 0; i < 4; ++i ) {
        		for ( int j = 0; j < 4; ++j ) {
        			result += this.data[j*4 + i] + " ";
        		}
        		result += "\n";
        	}
        	
        	return result;
        }
    
		/**
		 * Public and mutable, so any holder of the matrix can change it; the static methods index
		 * it directly instead of going through get and set.
		 */
		public float [] data = new float[16];
	}

	
	/**
	 * Same column-major scheme as mat4 with stride 3: element (i, j) is data[i + 3*j], and columns
	 * occupy data[0..2], data[3..5] and data[6..8].
	 */
	public static class mat3 {
		
		public mat3() {
			for ( int i = 0; i < 9; ++i ) {
				this.data[i] = 0;
			}
		}

		/**
		 * Diagonal slots are 0, 4 and 8, that is i + 3*i.
		 */
		public mat3(float v) {
			for ( int i = 0; i < 9; ++i ) {
				this.data[i] = 0;
			}
            this.data[0] = v;
            this.data[4] = v;
            this.data[8] = v;
		}

		public mat3(mat3 m) {
			for ( int i = 0; i < 9; ++i ) {
				this.data[i] = m.data[i];
			}

		}
		
		public mat3(vec3 col0, vec3 col1, vec3 col2) {
			this.data[0] = col0.x;
			this.data[3] = col1.x;
			this.data[6] = col2.x;
			this.data[1] = col0.y;
			this.data[4] = col1.y;
			this.data[7] = col2.y;
			this.data[2] = col0.z;
			this.data[5] = col1.z;
			this.data[8] = col2.z;
		}

        /**
         * As in mat4, only the flat index is bounds-checked, so get(3, 0) reads the same slot as
         * get(0, 1).
         */
        public float get(int i, int j) {
            return this.data[i + 3 * j];
        }
        
        public void set(int i, int j, float value) {
        	this.data[i + 3 * j] = value;
        }
		
        public vec3 column(int j) {
            return new vec3(this.data[3 * j + 0], this.data[3 * j + 1], this.data[3 * j + 2]);
        }

        /**
         * Row i is gathered with stride 3 across the three columns.
         */
        public vec3 row(int i) {
            return new vec3(this.data[0 + i], this.data[3 + i], this.data[6 + i]);
        }

        public void column(int j, vec3 v) {
            this.data[3 * j + 0] = v.x;
            this.data[3 * j + 1] = v.y;
            this.data[3 * j + 2] = v.z;
        }

        public void row(int i, vec3 v) {
            this.data[0 + i] = v.x;
            this.data[3 + i] = v.y;
            this.data[6 + i] = v.z;
        }

        /**
         * Same row-by-row printing as mat4, reading data[j*3 + i].
         */
        public String toString() {
        	String result = "";
        	for ( int i = 0; i < 3; ++i ) {
        		for ( int j = 0; j < 3; ++j ) {
        			result += this.data[j*3 + i] + " ";
        		}
        		result += "\n";
        	}
        	
        	return result;
        }

		public float [] data = new float [9];
	}

	
	/**
	 * Column-major 2x2 with stride 2: data[0..1] is column 0, data[2..3] is column 1, and the
	 * diagonal is slots 0 and 3.
	 */
	public static class mat2 {
		
		public mat2() {
			for ( int i = 0; i < 4; ++i ) {
				this.data[i] = 0;
			}
		}

		public mat2(float v) {
			for ( int i = 0; i < 4; ++i ) {
				this.data[i] = 0;
			}
            this.data[0] = v;
            this.data[3] = v;
		}

		public mat2(mat2 m) {
			for ( int i = 0; i < 4; ++i ) {
				this.data[i] = m.data[i];
			}

		}
		
		public mat2(vec2 col0, vec2 col1) {
			this.data[0] = col0.x;
			this.data[2] = col1.x;
			this.data[1] = col0.y;
			this.data[3] = col1.y;
		}

        public float get(int i, int j) {
            return data[i + 2 * j];
        }
        
        public void set(int i, int j, float value) {
        	this.data[i + 2 * j] = value;
        }
		
        public vec2 column(int j) {
            return new vec2(this.data[2 * j + 0], this.data[2 * j + 1]);
        }

        /**
         * Row i takes one entry from each column: data[i] and data[2 + i].
         */
        public vec2 row(int i) {
            return new vec2(this.data[0 + i], this.data[2 + i]);
        }

        public void column(int j, vec2 v) {
            this.data[2 * j + 0] = v.x;
            this.data[2 * j + 1] = v.y;
        }

        public void row(int i, vec2 v) {
            this.data[0 + i] = v.x;
            this.data[2 + i] = v.y;
        }

        public String toString() {
        	String result = "";
        	for ( int i = 0; i < 2; ++i ) {
        		for ( int j = 0; j < 2; ++j ) {
        			result += this.data[j*2 + i] + " ";
        		}
        		result += "\n";
        	}
        	
        	return result;
        }

		public float [] data = new float[4];
	}

    
	/**
	 * Treats v as a column vector: each output component is one matrix row (slots i, i+4, i+8,
	 * i+12) dotted with v. For example, mul(getTranslation(t), p) with p.w = 1 moves p by t.
	 */
	public static vec4 mul(mat4 m, vec4 v) {
		return new vec4(
				m.data[0] * v.x + m.data[4] * v.y + m.data[ 8] * v.z + m.data[12] * v.w,
				m.data[1] * v.x + m.data[5] * v.y + m.data[ 9] * v.z + m.data[13] * v.w,
				m.data[2] * v.x + m.data[6] * v.y + m.data[10] * v.z + m.data[14] * v.w,
				m.data[3] * v.x + m.data[7] * v.y + m.data[11] * v.z + m.data[15] * v.w
			);
	}
	
	/**
	 * Treats v as a row vector on the left: output component j is column j (four consecutive
	 * slots) dotted with v, which equals mul(transpose(m), v).
	 */
	public static vec4 mul(vec4 v, mat4 m) {
		return new vec4(
				m.data[ 0] * v.x + m.data[ 1] * v.y + m.data[ 2] * v.z + m.data[ 3] * v.w,
				m.data[ 4] * v.x + m.data[ 5] * v.y + m.data[ 6] * v.z + m.data[ 7] * v.w,
				m.data[ 8] * v.x + m.data[ 9] * v.y + m.data[10] * v.z + m.data[11] * v.w,
				m.data[12] * v.x + m.data[13] * v.y + m.data[14] * v.z + m.data[15] * v.w
			);
	}
	
	/**
	 * Column-vector product on the stride-3 layout; output row i uses slots i, i+3 and i+6.
	 */
	public static vec3 mul(mat3 m, vec3 v) {
		return new vec3(
				m.data[0] * v.x + m.data[3] * v.y + m.data[6] * v.z,
				m.data[1] * v.x + m.data[4] * v.y + m.data[7] * v.z,
				m.data[2] * v.x + m.data[5] * v.y + m.data[8] * v.z
			);
	}

	/**
	 * Row-vector product: each output is one column of m dotted with v.
	 */
	public static vec3 mul(vec3 v, mat3 m) {
		return new vec3(
				m.data[0] * v.x + m.data[1] * v.y + m.data[2] * v.z,
				m.data[3] * v.x + m.data[4] * v.y + m.data[5] * v.z,
				m.data[6] * v.x + m.data[7] * v.y + m.data[8] * v.z
			);
	}
	
	public static vec2 mul(mat2 m, vec2 v) {
		return new vec2(
			m.data[0] * v.x + m.data[2] * v.y,
			m.data[1] * v.x + m.data[3] * v.y
		);
	}
	
	public static vec2 mul(vec2 v, mat2 m) {
		return new vec2(
			m.data[0] * v.x + m.data[1] * v.y,
			m.data[2] * v.x + m.data[3] * v.y
		);
	}

    /**
     * Entry (i, j) of the result sums a(i, k)·b(k, j) over k. Because the result goes into a fresh
     * matrix, a and b may be the same object. Applying the result to a vector applies b first,
     * then a.
     */
    public static mat4 mul(mat4 a, mat4 b) {
        mat4 res = new mat4();
        
        for ( int i = 0; i < 4; ++i ) {
        	for ( int j = 0; j < 4; ++j ) {
        		float val = 0;
        		for ( int k = 0; k < 4; ++k ) {
        			val += a.data[i + k * 4] * b.data[k + j * 4];
        		}
        		res.data[i + j * 4] = val;
        	}
        }

        return res;
    }

    /**
     * Same triple loop as the 4x4 product, using stride 3.
     */
    public static mat3 mul(mat3 a, mat3 b) {
        mat3 res = new mat3();
        
        for ( int i = 0; i < 3; ++i ) {
        	for ( int j = 0; j < 3; ++j ) {
        		float val = 0.0f;
        		for ( int k = 0; k < 3; ++k ) {
        			val += a.data[i + k * 3] * b.data[k + j * 3];
        		}
        		res.data[i + j * 3] = val;
        	}
        }

        return res;
    }
    
    public static mat2 mul(mat2 a, mat2 b) {
        mat2 res = new mat2();
        
        for ( int i = 0; i < 2; ++i ) {
        	for ( int j = 0; j < 2; ++j ) {
        		float val = 0.0f;
        		for ( int k = 0; k < 2; ++k ) {
        			val += a.data[i + k * 2] * b.data[k + j * 2];
        		}
        		res.data[i + j * 2] = val;
        	}
        }

        return res;
    }
    
    /**
     * Adds element by element; the storage layout does not matter because both operands use it.
     */
    public static mat4 add(mat4 a, mat4 b) {
        mat4 res = new mat4();

        for ( int i = 0; i < 16; ++i ) {
        	res.data[i] = a.data[i] + b.data[i]; 
        }
        
        return res;
    }

    public static mat3 add(mat3 a, mat3 b) {
        mat3 res = new mat3();
        
        for ( int i = 0; i < 9; ++i ) {
        	res.data[i] = a.data[i] + b.data[i]; 
        }

        return res;
    }
    
    public static mat2 add(mat2 a, mat2 b) {
        mat2 res = new mat2();
        
        for ( int i = 0; i < 4; ++i ) {
        	res.data[i] = a.data[i] + b.data[i]; 
        }

        return res;
    }
    
    /**
     * Subtracts element by element, a minus b.
     */
    public static mat4 sub(mat4 a, mat4 b) {
        mat4 res = new mat4();

        for ( int i = 0; i < 16; ++i ) {
        	res.data[i] = a.data[i] - b.data[i]; 
        }

        return res;
    }

    public static mat3 sub(mat3 a, mat3 b) {
        mat3 res = new mat3();
        
        for ( int i = 0; i < 9; ++i ) {
        	res.data[i] = a.data[i] - b.data[i]; 
        }

        return res;
    }
    
    public static mat2 sub(mat2 a, mat2 b) {
        mat2 res = new mat2();
        
        for ( int i = 0; i < 4; ++i ) {
        	res.data[i] = a.data[i] - b.data[i]; 
        }

        return res;
    }

    /**
     * Scales every element into a new matrix; the float-first overload below gives the same result
     * and is the one the invert methods call.
     */
    public static mat4 mul(mat4 a, float b) {
        mat4 res = new mat4();

        for ( int i = 0; i < 16; ++i ) {
        	res.data[i] = a.data[i] * b; 
        }

        return res;
    }
    
    public static mat4 mul(float b, mat4 a) {
        mat4 res = new mat4();

        for ( int i = 0; i < 16; ++i ) {
        	res.data[i] = a.data[i] * b; 
        }

        return res;
    }
    
    public static mat3 mul(mat3 a, float b) {
        mat3 res = new mat3();
        
        for ( int i = 0; i < 9; ++i ) {
        	res.data[i] = a.data[i] * b; 
        }

        return res;
    }
    
    public static mat3 mul(float b, mat3 a) {
        mat3 res = new mat3();
        
        for ( int i = 0; i < 9; ++i ) {
        	res.data[i] = a.data[i] * b; 
        }

        return res;
    }
    
    public static mat2 mul(mat2 a, float b) {
        mat2 res = new mat2();
        
        for ( int i = 0; i < 4; ++i ) {
        	res.data[i] = a.data[i] * b; 
        }

        return res;
    }
    
    public static mat2 mul(float b, mat2 a) {
        mat2 res = new mat2();
        
        for ( int i = 0; i < 4; ++i ) {
        	res.data[i] = a.data[i] * b; 
        }

        return res;
    }
    
    /**
     * res.data[i*4 + j] is element (j, i) and a.data[j*4 + i] is element (i, j), so rows and
     * columns swap; a is left as it was.
     */
    public static mat4 transpose(mat4 a) {
        mat4 res = new mat4();

        for ( int i = 0; i < 4; ++i ) {
        	for ( int j = 0; j < 4; ++j ) {
        		res.data[i * 4 + j] = a.data[j * 4 + i]; 
        	}
        }

        return res;
    }
    
    public static mat3 transpose(mat3 a) {
        mat3 res = new mat3();
        
        for ( int i = 0; i < 3; ++i ) {
        	for ( int j = 0; j < 3; ++j ) {
        		res.data[i * 3 + j] = a.data[j * 3 + i]; 
        	}
        }

        return res;
    }
    
    public static mat2 transpose(mat2 a) {
        mat2 res = new mat2();
        
        for ( int i = 0; i < 2; ++i ) {
        	for ( int j = 0; j < 2; ++j ) {
        		res.data[i * 2 + j] = a.data[j * 2 + i]; 
        	}
        }

        return res;
    }
    
    /**
     * Computes ad - bc with a = (0,0), b = (0,1), c = (1,0), d = (1,1); for example rows (2, 1)
     * and (1, 1) give 2 - 1 = 1.
     */
    public static float det(mat2 m) {
    	return m.get(0, 0) * m.get(1, 1) - m.get(0, 1) * m.get(1, 0);
    }
    
    /**
     * Rule of Sarrus: six signed products, one for each permutation of the three columns, with
     * even permutations added and odd ones subtracted.
     */
    public static float det(mat3 m) {
		return m.get(0, 0) * m.get(1, 1) * m.get(2, 2)
		     + m.get(1, 0) * m.get(2, 1) * m.get(0, 2)
		     + m.get(2, 0) * m.get(0, 1) * m.get(1, 2)
		     - m.get(0, 0) * m.get(2, 1) * m.get(1, 2)
		     - m.get(2, 0) * m.get(1, 1) * m.get(0, 2)
		     - m.get(1, 0) * m.get(0, 1) * m.get(2, 2);
	}

    
	/**
	 * Leibniz expansion: all 24 products that take one entry from each row and each column, with
	 * the 12 even column permutations added and the 12 odd ones subtracted. invert(mat4) uses this
	 * float value for its final scaling.
	 */
	public static float det(mat4 m) {
		return m.get(0, 0) * m.get(1, 1) * m.get(2, 2) * m.get(3, 3)
			 + m.get(0, 0) * m.get(1, 2) * m.get(2, 3) * m.get(3, 1)
			 + m.get(0, 0) * m.get(1, 3) * m.get(2, 1) * m.get(3, 2)
			 + m.get(0, 1) * m.get(1, 0) * m.get(2, 3) * m.get(3, 2)
			 + m.get(0, 1) * m.get(1, 2) * m.get(2, 0) * m.get(3, 3)
			 + m.get(0, 1) * m.get(1, 3) * m.get(2, 2) * m.get(3, 0)
			 + m.get(0, 2) * m.get(1, 0) * m.get(2, 1) * m.get(3, 3)
			 + m.get(0, 2) * m.get(1, 1) * m.get(2, 3) * m.get(3, 0)
			 + m.get(0, 2) * m.get(1, 3) * m.get(2, 0) * m.get(3, 1)
			 + m.get(0, 3) * m.get(1, 0) * m.get(2, 2) * m.get(3, 1)
			 + m.get(0, 3) * m.get(1, 1) * m.get(2, 0) * m.get(3, 2)
			 + m.get(0, 3) * m.get(1, 2) * m.get(2, 1) * m.get(3, 0)
			 - m.get(0, 0) * m.get(1, 1) * m.get(2, 3) * m.get(3, 2) 
			 - m.get(0, 0) * m.get(1, 2) * m.get(2, 1) * m.get(3, 3) 
			 - m.get(0, 0) * m.get(1, 3) * m.get(2, 2) * m.get(3, 1) 
			 - m.get(0, 1) * m.get(1, 0) * m.get(2, 2) * m.get(3, 3) 
			 - m.get(0, 1) * m.get(1, 2) * m.get(2, 3) * m.get(3, 0) 
			 - m.get(0, 1) * m.get(1, 3) * m.get(2, 0) * m.get(3, 2) 
			 - m.get(0, 2) * m.get(1, 0) * m.get(2, 3) * m.get(3, 1) 
			 - m.get(0, 2) * m.get(1, 1) * m.get(2, 0) * m.get(3, 3) 
			 - m.get(0, 2) * m.get(1, 3) * m.get(2, 1) * m.get(3, 0) 
			 - m.get(0, 3) * m.get(1, 0) * m.get(2, 1) * m.get(3, 2) 
			 - m.get(0, 3) * m.get(1, 1) * m.get(2, 2) * m.get(3, 0) 
			 - m.get(0, 3) * m.get(1, 2) * m.get(2, 0) * m.get(3, 1);
	}
	
	/**
	 * Builds the adjugate by swapping the diagonal and negating the off-diagonal, then scales it
	 * by 1/det. For rows (2, 1) and (1, 1), det is 1 and the result is rows (1, -1) and (-1, 2).
	 * For a singular matrix det is 0, 1.0f/0 is infinity, and the entries become infinities or NaN
	 * instead of causing an exception.
	 */
	public static mat2 invert(mat2 m) {
		mat2 i = new mat2();
		
		i.set(0, 0,  m.get(1, 1));
		i.set(1, 1,  m.get(0, 0));
		i.set(1, 0, -m.get(1, 0));
		i.set(0, 1, -m.get(0, 1));

		return mul(1.0f / det(m), i);
	}

	/**
	 * Each i(r, c) is the cofactor of m at (c, r), so i is the adjugate; for example i(0, 1) =
	 * m02·m21 - m01·m22 is the cofactor at (1, 0). Scaling by 1/det gives the inverse, with the
	 * same zero-determinant behavior as the 2x2 case.
	 */
	public static mat3 invert(mat3 m) {
		mat3 i = new mat3();
		
		i.set(0, 0, m.get(1, 1) * m.get(2, 2) - m.get(1, 2) * m.get(2, 1)); 
		i.set(0, 1, m.get(0, 2) * m.get(2, 1) - m.get(0, 1) * m.get(2, 2)); 
		i.set(0, 2, m.get(0, 1) * m.get(1, 2) - m.get(0, 2) * m.get(1, 1)); 

		i.set(1, 0, m.get(1, 2) * m.get(2, 0) - m.get(1, 0) * m.get(2, 2)); 
		i.set(1, 1, m.get(0, 0) * m.get(2, 2) - m.get(0, 2) * m.get(2, 0)); 
		i.set(1, 2, m.get(0, 2) * m.get(1, 0) - m.get(0, 0) * m.get(1, 2)); 

		i.set(2, 0, m.get(1, 0) * m.get(2, 1) - m.get(1, 1) * m.get(2, 0)); 
		i.set(2, 1, m.get(0, 1) * m.get(2, 0) - m.get(0, 0) * m.get(2, 1)); 
		i.set(2, 2, m.get(0, 0) * m.get(1, 1) - m.get(0, 1) * m.get(1, 0)); 
		
		return mul(1.0f / det(m), i);
	}
	
	/**
	 * Copies the entries into doubles named by row and column counted from 1, so a11 is get(0, 0)
	 * and a23 is get(1, 2).
	 */
	public static mat4 invert(mat4 m) {
		double a11 = m.get(0, 0);
		double a12 = m.get(0, 1);
		double a13 = m.get(0, 2);
		double a14 = m.get(0, 3);
	    double a21 = m.get(1, 0);
	    double a22 = m.get(1, 1);
	    double a23 = m.get(1, 2);
	    double a24 = m.get(1, 3);
	    double a31 = m.get(2, 0);
	    double a32 = m.get(2, 1);
	    double a33 = m.get(2, 2);
	    double a34 = m.get(2, 3);
	    double a41 = m.get(3, 0);
	    double a42 = m.get(3, 1);
	    double a43 = m.get(3, 2);
	    double a44 = m.get(3, 3);
	    
		// Each b with row r and column c is the adjugate entry at (r, c), that is the cofactor of
		// a at (c, r). It is expanded as six signed triple products and computed in double before
		// the cast to float.
		float b11 = (float) (a22 * a33 * a44 + a23 * a34 * a42 + a24 * a32 * a43 - a22 * a34 * a43 - a23 * a32 * a44 - a24 * a33 * a42);
		float b12 = (float) (a12 * a34 * a43 + a13 * a32 * a44 + a14 * a33 * a42 - a12 * a33 * a44 - a13 * a34 * a42 - a14 * a32 * a43);
		float b13 = (float) (a12 * a23 * a44 + a13 * a24 * a42 + a14 * a22 * a43 - a12 * a24 * a43 - a13 * a22 * a44 - a14 * a23 * a42);
		float b14 = (float) (a12 * a24 * a33 + a13 * a22 * a34 + a14 * a23 * a32 - a12 * a23 * a34 - a13 * a24 * a32 - a14 * a22 * a33);

		float b21 = (float) (a21 * a34 * a43 + a23 * a31 * a44 + a24 * a33 * a41 - a21 * a33 * a44 - a23 * a34 * a41 - a24 * a31 * a43);
		float b22 = (float) (a11 * a33 * a44 + a13 * a34 * a41 + a14 * a31 * a43 - a11 * a34 * a43 - a13 * a31 * a44 - a14 * a33 * a41);
		float b23 = (float) (a11 * a24 * a43 + a13 * a21 * a44 + a14 * a23 * a41 - a11 * a23 * a44 - a13 * a24 * a41 - a14 * a21 * a43);
		float b24 = (float) (a11 * a23 * a34 + a13 * a24 * a31 + a14 * a21 * a33 - a11 * a24 * a33 - a13 * a21 * a34 - a14 * a23 * a31);

		float b31 = (float) (a21 * a32 * a44 + a22 * a34 * a41 + a24 * a31 * a42 - a21 * a34 * a42 - a22 * a31 * a44 - a24 * a32 * a41);
		float b32 = (float) (a11 * a34 * a42 + a12 * a31 * a44 + a14 * a32 * a41 - a11 * a32 * a44 - a12 * a34 * a41 - a14 * a31 * a42);
		float b33 = (float) (a11 * a22 * a44 + a12 * a24 * a41 + a14 * a21 * a42 - a11 * a24 * a42 - a12 * a21 * a44 - a14 * a22 * a41);
		float b34 = (float) (a11 * a24 * a32 + a12 * a21 * a34 + a14 * a22 * a31 - a11 * a22 * a34 - a12 * a24 * a31 - a14 * a21 * a32);

		float b41 = (float) (a21 * a33 * a42 + a22 * a31 * a43 + a23 * a32 * a41 - a21 * a32 * a43 - a22 * a33 * a41 - a23 * a31 * a42);
		float b42 = (float) (a11 * a32 * a43 + a12 * a33 * a41 + a13 * a31 * a42 - a11 * a33 * a42 - a12 * a31 * a43 - a13 * a32 * a41);
		float b43 = (float) (a11 * a23 * a42 + a12 * a21 * a43 + a13 * a22 * a41 - a11 * a22 * a43 - a12 * a23 * a41 - a13 * a21 * a42);
		float b44 = (float) (a11 * a22 * a33 + a12 * a23 * a31 + a13 * a21 * a32 - a11 * a23 * a32 - a12 * a21 * a33 - a13 * a22 * a31);

		// Stores b entries at zero-based positions, so b11 goes to (0, 0) and b34 to (2, 3).
		mat4 i = new mat4();
		
		i.set(0, 0, b11);
		i.set(0, 1, b12);
		i.set(0, 2, b13);
		i.set(0, 3, b14);

		i.set(1, 0, b21);
		i.set(1, 1, b22);
		i.set(1, 2, b23);
		i.set(1, 3, b24);

		i.set(2, 0, b31);
		i.set(2, 1, b32);
		i.set(2, 2, b33);
		i.set(2, 3, b34);

		i.set(3, 0, b41);
		i.set(3, 1, b42);
		i.set(3, 2, b43);
		i.set(3, 3, b44);

		// det(m) is recomputed in float from m, not from the doubles above; a zero determinant
		// produces infinities or NaN, as in the smaller inverses.
		return mul(1.0f / det(m), i);
	}

	/**
	 * Perspective projection of the box spanned by left/right and bottom/top on the near plane.
	 * Row 3 is (0, 0, -1, 0), so clip w = -z, and dividing by w maps eye z = -near to -1 and z =
	 * -far to +1. For near 1 and far 3, z = -1 gives clip z = 2 - 3 = -1 with w = 1, and z = -3
	 * gives 6 - 3 = 3 with w = 3, which is +1. Equal left and right, bottom and top, or near and
	 * far divide by zero.
	 */
	public static mat4 getFrustum(float left, float right, float bottom, float top, float near, float far) {
		mat4 res = new mat4();
		
		res.set(0, 0, 2.0f * near / (right - left));
		res.set(0, 2, (right + left) / (right - left));
		res.set(1, 1, 2.0f * near / (top - bottom));
		res.set(1, 2, (top + bottom) / (top - bottom));
		res.set(2, 2, -(far + near) / (far - near));
		res.set(2, 3, -2.0f * far * near / (far - near));
		res.set(3, 2, -1.0f);
		
		return res;
	}
	
	/**
	 * Maps each axis linearly onto [-1, 1]: x' = 2x/(right-left) - (right+left)/(right-left). With
	 * left 0 and right 4 this is x' = 0.5x - 1, sending 0 to -1 and 4 to 1. The negative z scale
	 * sends eye z = -near to -1 and -far to +1, and w stays 1.
	 */
	public static mat4 getOrtho(float left, float right, float bottom, float top, float near, float far) {
		mat4 res = new mat4();

		res.set(0, 0, 2.0f / (right - left));
        res.set(1, 1, 2.0f / (top - bottom));
        res.set(2, 2, -2.0f / (far - near));
        res.set(0, 3, -(right + left) / (right - left));
        res.set(1, 3, -(top + bottom) / (top - bottom));
        res.set(2, 3, -(far + near) / (far - near));
        res.set(3, 3, 1.0f);
        
        return res;
	}
	
	/**
	 * Axis-angle rotation with the angle in radians; the axis is normalized first so its length
	 * does not scale the result. The upper 3x3 is c·I + (1-c)·d·d^T plus s times the cross-product
	 * matrix of d, and only (3, 3) is set outside it. For axis (0, 0, 1) and angle π/2, c is about
	 * 0 and s is 1, so (1, 0) = 1 and (0, 1) = -1, which turns +x into +y.
	 */
	public static mat4 getRotation(float angle, vec3 dir) {
		dir = Vector.normalize(dir);
		
        float s = (float) Math.sin(angle);
        float c = (float) Math.cos(angle);

        mat4 res = new mat4();
        
        res.set(0, 0, dir.x * dir.x * (1.0f - c) + c);
        res.set(1, 0, dir.y * dir.x * (1.0f - c) + dir.z * s);
        res.set(2, 0, dir.x * dir.z * (1.0f - c) - dir.y * s);
        res.set(0, 1, dir.x * dir.y * (1.0f - c) - dir.z * s);
        res.set(1, 1, dir.y * dir.y * (1.0f - c) + c);
        res.set(2, 1, dir.y * dir.z * (1.0f - c) + dir.x * s);
        res.set(0, 2, dir.x * dir.z * (1.0f - c) + dir.y * s);
        res.set(1, 2, dir.y * dir.z * (1.0f - c) - dir.x * s);
        res.set(2, 2, dir.z * dir.z * (1.0f - c) + c);
        res.set(3, 3, 1.0f);

        return res;
	}

	/**
	 * Starts from the identity and replaces column 3 with (v, 1), so under mul(matrix, vector) a
	 * point with w = 1 moves by v and a direction with w = 0 is unchanged.
	 */
	public static mat4 getTranslation(vec3 v) {
		mat4 res = new mat4(1.0f);

        res.column(3, new vec4(v, 1.0f));
        
        return res;
	}

	/**
	 * Replaces only the first three diagonal entries; (3, 3) keeps the identity's 1, so w passes
	 * through unchanged.
	 */
	public static mat4 getScale(vec3 v) {
		mat4 res = new mat4(1.0f);

		res.set(0, 0, v.x);
        res.set(1, 1, v.y);
        res.set(2, 2, v.z);
        
        return res;
	}
	
	/**
	 * View matrix for a camera at pos looking toward at. dir points at the target and side is
	 * perpendicular to both dir and the given up. up is then rebuilt from side × dir, so the three
	 * axes are mutually perpendicular even when the given up is not.
	 */
	public static mat4 getLookAt(vec3 pos, vec3 at, vec3 up) {
		vec3 dir = Vector.normalize(Vector.sub(at, pos));
		vec3 side = Vector.normalize(Vector.cross(dir, up));
		up = Vector.normalize(Vector.cross(side, dir));
		
		mat4 res = new mat4(1.0f);
		
		// Placing the axes as rows makes this 3x3 the transpose of the camera basis, which is its
		// inverse. Writing w = 0 keeps the translation column zero, and row 3 stays (0, 0, 0, 1).
		// The camera looks along -z, so row 2 holds -dir.
		res.row(0, new vec4(side, 0.0f));
		res.row(1, new vec4(up, 0.0f));
		res.row(2, new vec4(Vector.mul(dir, -1.0f), 0.0f));
		
		// Applies the translation by -pos first, which moves the camera to the origin, and then
		// rotates into the camera axes.
		return mul(res, getTranslation(Vector.mul(-1.0f, pos)));
	}
	
}
