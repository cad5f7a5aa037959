package com.hypixel.hytale.server.core.asset.type.blocktick;

/** Stand-in for the game server's enum: whether a ticked cell keeps ticking. */
public enum BlockTickStrategy {
    SLEEP, CONTINUE, WAIT_FOR_ADJACENT_CHUNK_LOAD
}
