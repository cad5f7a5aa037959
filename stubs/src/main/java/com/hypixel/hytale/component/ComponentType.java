package com.hypixel.hytale.component;

/** Stand-in for the game server's class: names a kind of component by its class. */
public class ComponentType<ECS, T> {
    final Class<T> type;

    public ComponentType(Class<T> type) {
        this.type = type;
    }
}
