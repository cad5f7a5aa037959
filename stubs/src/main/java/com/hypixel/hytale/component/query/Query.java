package com.hypixel.hytale.component.query;

/** Stand-in for the game server's type: which entities a system is run for. */
public interface Query<ECS> {
}
