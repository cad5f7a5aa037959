package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.logging.Logger;

/** Stand-in for the game server's class: plays no sound, but logs it and where. */
public final class SoundUtil {
    private static final Logger LOG = Logger.getLogger("SoundUtil");

    private SoundUtil() {}

    public static void playSoundEvent3d(int soundEvent, SoundCategory category, double x, double y, double z,
                                        Store<EntityStore> store) {
        LOG.info("sound " + soundEvent + " (" + category + ") at " + x + ", " + y + ", " + z);
    }
}
