package com.hypixel.hytale.protocol;

/** Stand-in for the game server's enum: the mixer channel a sound plays on. */
public enum SoundCategory {
    SFX
}
