/*
 * Static helpers that pass block-type lookups and block updates straight to the World. The lookup
 * unpacks a Vector3i into separate x, y and z. The update forwards allowPartialLoad unchanged.
 */
package de.fenmenex.glass;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;

import org.joml.Vector3i;

/**
 * World access used by the plug-in's systems and interactions.
 */
final class WorldAccess {
    private WorldAccess() {}

    static BlockType getBlockType(World world, Vector3i pos) {
        return world.getBlockType(pos.x, pos.y, pos.z);
    }

    static void performBlockUpdate(World world, int x, int y, int z, boolean allowPartialLoad) {
        world.performBlockUpdate(x, y, z, allowPartialLoad);
    }
}
