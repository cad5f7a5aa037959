package com.hypixel.hytale.protocol;

/** Stand-in for the game server's enum: how a block is drawn. */
public enum DrawType {
    Empty, Cube, Model
}
