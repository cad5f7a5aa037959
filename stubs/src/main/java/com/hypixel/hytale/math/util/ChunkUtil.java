package com.hypixel.hytale.math.util;

/** Stand-in for the game server's class: chunk columns 16 blocks wide, sections 16 blocks high. */
public final class ChunkUtil {
    private ChunkUtil() {}

    public static int chunkCoordinate(int block) {
        return block >> 4;
    }

    public static boolean isSameChunk(int x, int z, int otherX, int otherZ) {
        return chunkCoordinate(x) == chunkCoordinate(otherX) && chunkCoordinate(z) == chunkCoordinate(otherZ);
    }

    public static boolean isSameChunkSection(int x, int y, int z, int otherX, int otherY, int otherZ) {
        return isSameChunk(x, z, otherX, otherZ) && chunkCoordinate(y) == chunkCoordinate(otherY);
    }
}
