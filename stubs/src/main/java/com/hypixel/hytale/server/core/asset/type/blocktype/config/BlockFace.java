package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import org.joml.Vector3i;

/** Stand-in for the game server's enum: a block face and the direction it points to. */
public enum BlockFace {
    Up(0, 1, 0), Down(0, -1, 0), North(0, 0, -1), South(0, 0, 1), East(1, 0, 0), West(-1, 0, 0);

    private final Vector3i direction;

    BlockFace(int x, int y, int z) {
        direction = new Vector3i(x, y, z);
    }

    public Vector3i getDirection() {
        return new Vector3i(direction);
    }

    /** The face a client reports, or null for none. */
    public static BlockFace fromProtocolFace(com.hypixel.hytale.protocol.BlockFace face) {
        return face == null || face == com.hypixel.hytale.protocol.BlockFace.None ? null : valueOf(face.name());
    }
}
