package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in for the game server's class: the base of a plug-in, with its lifecycle. */
public abstract class JavaPlugin {
    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    /** Where the plug-in registers its entity systems. */
    public Store<EntityStore> getEntityStoreRegistry() {
        return init.entityStoreRegistry;
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }
}
