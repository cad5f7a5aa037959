package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.FluidSection;

/** Stand-in for the game server's class: the world's chunk sections as store entries. */
public class ChunkStore {
    private final World world;
    private final Store<ChunkStore> store = new Store<>(this);

    public ChunkStore(World world) {
        this.world = world;
    }

    /** The section holding the block, or null outside the loaded area. */
    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        FluidSection fluidSection = world.getFluidSectionByBlock(x, y, z);
        return fluidSection != null ? new Ref<>(store, fluidSection, world.getBlockSectionByBlock(x, y, z)) : null;
    }
}
