package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Stand-in for the game server's class: the fluid id and level of each cell of a section. */
public class FluidSection {
    private static final ComponentType<ChunkStore, FluidSection> COMPONENT_TYPE = new ComponentType<>(FluidSection.class);

    private final int sectionY;
    private final int[] fluids = new int[4096];
    private final byte[] levels = new byte[4096];

    public FluidSection(int sectionY) {
        this.sectionY = sectionY;
    }

    public static ComponentType<ChunkStore, FluidSection> getComponentType() {
        return COMPONENT_TYPE;
    }

    /** The section's index from the bottom of the world. */
    public int getY() {
        return sectionY;
    }

    public int getFluidId(int x, int y, int z) {
        return fluids[BlockSection.index(x, y, z)];
    }

    public byte getFluidLevel(int x, int y, int z) {
        return levels[BlockSection.index(x, y, z)];
    }

    /** True when the cell changed. */
    public boolean setFluid(int x, int y, int z, int fluidId, byte level) {
        int i = BlockSection.index(x, y, z);
        if (fluids[i] == fluidId && levels[i] == level) return false;
        fluids[i] = fluidId;
        levels[i] = level;
        return true;
    }
}
