package com.hypixel.hytale.component.dependency;

/** Stand-in for the game server's type: where a system runs among the others. */
public interface Dependency<ECS> {
}
