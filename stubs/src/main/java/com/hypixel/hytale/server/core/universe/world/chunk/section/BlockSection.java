package com.hypixel.hytale.server.core.universe.world.chunk.section;

import java.util.BitSet;

/** Stand-in for the game server's class: the block ids and ticking marks of a 16 x 16 x 16 section. */
public class BlockSection {
    private final int[] blocks = new int[4096];
    private final BitSet ticking = new BitSet(4096);

    /** Index of a cell in its section, from world coordinates. */
    static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public int get(int x, int y, int z) {
        return blocks[index(x, y, z)];
    }

    public void set(int x, int y, int z, int blockId) {
        blocks[index(x, y, z)] = blockId;
    }

    public boolean isTicking(int x, int y, int z) {
        return ticking.get(index(x, y, z));
    }

    public void setTicking(int x, int y, int z, boolean value) {
        ticking.set(index(x, y, z), value);
    }

    /** The stand-in places every block unrotated. */
    public int getRotationIndex(int x, int y, int z) {
        return 0;
    }

    /** The stand-in places only blocks of one cell, so no cell is a filler. */
    public int getFiller(int x, int y, int z) {
        return 0;
    }
}
