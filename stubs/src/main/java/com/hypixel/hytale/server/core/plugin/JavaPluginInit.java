package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in for the game server's class: what the server hands a plug-in it creates. */
public class JavaPluginInit {
    final Store<EntityStore> entityStoreRegistry;

    public JavaPluginInit(Store<EntityStore> entityStoreRegistry) {
        this.entityStoreRegistry = entityStoreRegistry;
    }
}
