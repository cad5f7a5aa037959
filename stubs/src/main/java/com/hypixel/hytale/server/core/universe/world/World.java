package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktick.BlockTickStrategy;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.asset.type.fluid.FluidTicker;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.FluidSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joml.Vector3i;

/**
 * Stand-in for the game server's class: a world of loaded chunk sections from (0, 0, 0) up, its
 * task queue, block placing and fluid tick.
 */
public class World implements FluidTicker.Accessor {
    private final int chunksX;
    private final int sectionsY;
    private final int chunksZ;
    private final FluidSection[] fluidSections;
    private final BlockSection[] blockSections;
    private final EntityStore entityStore = new EntityStore(this);
    private final ChunkStore chunkStore = new ChunkStore(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private long tick;

    public World(int chunksX, int sectionsY, int chunksZ) {
        this.chunksX = chunksX;
        this.sectionsY = sectionsY;
        this.chunksZ = chunksZ;
        fluidSections = new FluidSection[chunksX * sectionsY * chunksZ];
        blockSections = new BlockSection[fluidSections.length];
        for (int i = 0; i < fluidSections.length; i++) {
            fluidSections[i] = new FluidSection(i / chunksZ % sectionsY);
            blockSections[i] = new BlockSection();
        }
    }

    private int sectionIndex(int x, int y, int z) {
        int cx = ChunkUtil.chunkCoordinate(x);
        int cy = ChunkUtil.chunkCoordinate(y);
        int cz = ChunkUtil.chunkCoordinate(z);
        if (cx < 0 || cx >= chunksX || cy < 0 || cy >= sectionsY || cz < 0 || cz >= chunksZ) return -1;
        return (cx * sectionsY + cy) * chunksZ + cz;
    }

    @Override
    public FluidSection getFluidSectionByBlock(int x, int y, int z) {
        int i = sectionIndex(x, y, z);
        return i >= 0 ? fluidSections[i] : null;
    }

    @Override
    public BlockSection getBlockSectionByBlock(int x, int y, int z) {
        int i = sectionIndex(x, y, z);
        return i >= 0 ? blockSections[i] : null;
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public BlockType getBlockType(int x, int y, int z) {
        BlockSection section = getBlockSectionByBlock(x, y, z);
        return section != null ? BlockType.getAssetMap().getAsset(section.get(x, y, z)) : null;
    }

    @Override
    public void setBlock(int x, int y, int z, int blockId) {
        BlockSection section = getBlockSectionByBlock(x, y, z);
        if (section != null) section.set(x, y, z, blockId);
    }

    /** Places the block of the item in hand as a player does: the event systems first, then the block. */
    public void placeBlock(ItemStack itemInHand, int x, int y, int z) {
        entityStore.getStore().invoke(new PlaceBlockEvent(itemInHand, new Vector3i(x, y, z)));
        int blockId = BlockType.getAssetMap().getIndex(itemInHand.getItemId());
        if (blockId != Integer.MIN_VALUE) setBlock(x, y, z, blockId);
    }

    /** Fills the cell with the fluid at its maximum level and marks it ticking. */
    public void placeFluid(int x, int y, int z, int fluidId) {
        FluidSection fluids = getFluidSectionByBlock(x, y, z);
        if (fluids == null) return;
        fluids.setFluid(x, y, z, fluidId, (byte) Fluid.getAssetMap().getAsset(fluidId).getMaxFluidLevel());
        getBlockSectionByBlock(x, y, z).setTicking(x, y, z, true);
    }

    /** Marks the cell and its six neighbours ticking; the whole world is loaded, so partial loads never happen. */
    public void performBlockUpdate(int x, int y, int z, boolean allowPartialLoad) {
        BlockSection section = getBlockSectionByBlock(x, y, z);
        if (section == null) return;
        section.setTicking(x, y, z, true);
        FluidTicker.setTickingSurrounding(this, section, x, y, z);
    }

    /** Queues a task that the world runs on its next tick, on the thread that ticks it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One tick: runs the queued tasks, then hands each cell that was ticking when the tick began
     * to its fluid's ticker. Cells woken during the tick are processed on the next one.
     */
    public void tick() {
        List<int[]> due = new ArrayList<>();
        for (int x = 0; x < chunksX * 16; x++) {
            for (int y = 0; y < sectionsY * 16; y++) {
                for (int z = 0; z < chunksZ * 16; z++) {
                    if (getBlockSectionByBlock(x, y, z).isTicking(x, y, z)) due.add(new int[]{x, y, z});
                }
            }
        }
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tick++;
        for (int[] cell : due) {
            int x = cell[0], y = cell[1], z = cell[2];
            FluidSection fluids = getFluidSectionByBlock(x, y, z);
            BlockSection blocks = getBlockSectionByBlock(x, y, z);
            int fluidId = fluids.getFluidId(x, y, z);
            Fluid fluid = Fluid.getAssetMap().getAsset(fluidId);
            if (fluidId == 0 || fluid.getTicker().process(this, tick, this, fluids, blocks, fluid, fluidId, x, y, z)
                    == BlockTickStrategy.SLEEP) {
                blocks.setTicking(x, y, z, false);
            }
        }
    }
}
