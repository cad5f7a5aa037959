package com.hypixel.hytale.protocol;

/** Stand-in for the game server's enum: the block face a client reports. */
public enum BlockFace {
    None, Up, Down, North, South, East, West
}
