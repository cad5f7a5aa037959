package com.hypixel.hytale.protocol;

/** Stand-in for the game server's enum: which use of an item started an interaction. */
public enum InteractionType {
    Primary, Secondary
}
