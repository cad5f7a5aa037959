package com.hypixel.hytale.component;

/** Stand-in for the game server's class: a reference to the components of one entry of a store. */
public class Ref<ECS> {
    private final Store<ECS> store;
    final Object[] components;

    public Ref(Store<ECS> store, Object... components) {
        this.store = store;
        this.components = components;
    }

    public Store<ECS> getStore() {
        return store;
    }

    /** The stand-in never unloads an entry, so a reference stays valid. */
    public boolean isValid() {
        return true;
    }
}
