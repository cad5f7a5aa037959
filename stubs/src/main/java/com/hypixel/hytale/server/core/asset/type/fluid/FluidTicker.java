package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.server.core.asset.type.blocktick.BlockTickStrategy;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.FluidSection;

/** Stand-in for the game server's class: what a fluid does when its cell ticks. */
public abstract class FluidTicker {
    private static final int[][] SURROUNDING = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    /** The world's sections by block; null outside the loaded area. */
    public interface Accessor {
        FluidSection getFluidSectionByBlock(int x, int y, int z);

        BlockSection getBlockSectionByBlock(int x, int y, int z);

        void setBlock(int x, int y, int z, int blockId);
    }

    public BlockTickStrategy process(World world, long tick, Accessor accessor, FluidSection fluidSection,
            BlockSection blockSection, Fluid fluid, int fluidId, int x, int y, int z) {
        return spread(world, tick, accessor, fluidSection, blockSection, fluid, fluidId,
                fluidSection.getFluidLevel(x, y, z), x, y, z);
    }

    protected abstract BlockTickStrategy spread(World world, long tick, Accessor accessor, FluidSection fluidSection,
            BlockSection blockSection, Fluid fluid, int fluidId, byte fluidLevel, int x, int y, int z);

    /** Marks the six neighbours of the cell ticking. */
    public static void setTickingSurrounding(Accessor accessor, BlockSection blockSection, int x, int y, int z) {
        for (int[] d : SURROUNDING) {
            BlockSection section = accessor.getBlockSectionByBlock(x + d[0], y + d[1], z + d[2]);
            if (section != null) section.setTicking(x + d[0], y + d[1], z + d[2], true);
        }
    }
}
