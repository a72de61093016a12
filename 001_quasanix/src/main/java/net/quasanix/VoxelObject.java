/*
 * Stores voxels in two parallel lists: three position entries per voxel in voxelPos, and one
 * colour per voxel in voxelCol.
 */
package net.quasanix;

import java.util.ArrayList;

public class VoxelObject {

    public ArrayList<Integer> voxelPos = new ArrayList<Integer>();
    public ArrayList<Integer> voxelCol = new ArrayList<Integer>();

    void addVoxel(int x, int y, int z, int color) {
        voxelPos.add(x);
        voxelPos.add(y);
        voxelPos.add(z);
        voxelCol.add(color);
    }

}
