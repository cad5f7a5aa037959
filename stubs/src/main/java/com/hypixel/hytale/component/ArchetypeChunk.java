package com.hypixel.hytale.component;

/** Stand-in for the game server's class: the entities an event handler is run for. */
public class ArchetypeChunk<ECS> {
}
