package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.protocol.DrawType;
import com.hypixel.hytale.server.core.asset.type.blocktick.BlockTickStrategy;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.FluidSection;

import java.util.HashMap;
import java.util.Map;

import org.joml.Vector2i;

/**
 * Stand-in for the game server's class: a fluid that drops into any cell that is not solid, else
 * spreads sideways towards the nearest drop, one level lower each cell. It knows nothing of glass.
 */
public class DefaultFluidTicker extends FluidTicker {
    protected static final Vector2i[] ORTO_OFFSETS = {
        new Vector2i(1, 0), new Vector2i(-1, 0), new Vector2i(0, 1), new Vector2i(0, -1)
    };

    /** Key of the fluid this one spreads as; null spreads as itself. */
    private String spreadFluid;
    /** Key of the fluid that supports this one; null for none. */
    private String supportedBy;
    private Map<Integer, FluidCollisionConfig> collisionMap = new HashMap<>();

    public DefaultFluidTicker() {
    }

    public DefaultFluidTicker(String spreadFluid, String supportedBy) {
        this.spreadFluid = spreadFluid;
        this.supportedBy = supportedBy;
    }

    /** Collisions with other fluids, by fluid index. */
    public Map<Integer, FluidCollisionConfig> getCollisionMap() {
        return collisionMap;
    }

    public int getSupportedById() {
        return supportedBy != null ? Fluid.getAssetMap().getIndex(supportedBy) : Integer.MIN_VALUE;
    }

    public static boolean isSolid(BlockType blockType) {
        return blockType != null && blockType.getDrawType() == DrawType.Cube;
    }

    /** Whether the block stops fluid that flows in from the side (dx, dz). */
    public static boolean blocksFluidFrom(BlockType blockType, int rotation, int dx, int dz, int filler) {
        return blockType != null && blockType.getDrawType() != DrawType.Empty;
    }

    @Override
    protected BlockTickStrategy spread(World world, long tick, Accessor accessor, FluidSection fluidSection,
            BlockSection blockSection, Fluid fluid, int fluidId, byte fluidLevel, int x, int y, int z) {
        BlockTypeAssetMap<String, BlockType> blocks = BlockType.getAssetMap();
        int index = spreadFluid != null ? Fluid.getAssetMap().getIndex(spreadFluid) : Integer.MIN_VALUE;
        int spreadId = index != Integer.MIN_VALUE ? index : fluidId;
        int spreadMax = Fluid.getAssetMap().getAsset(spreadId).getMaxFluidLevel();
        FluidSection belowFluids = accessor.getFluidSectionByBlock(x, y - 1, z);
        BlockSection belowBlocks = accessor.getBlockSectionByBlock(x, y - 1, z);
        if (belowFluids == null || belowBlocks == null) return BlockTickStrategy.WAIT_FOR_ADJACENT_CHUNK_LOAD;
        int belowId = belowFluids.getFluidId(x, y - 1, z);
        if (!isSolid(blocks.getAsset(belowBlocks.get(x, y - 1, z))) && (belowId == 0 || belowId == spreadId)) {
            if (belowFluids.setFluid(x, y - 1, z, spreadId, (byte) spreadMax)) belowBlocks.setTicking(x, y - 1, z, true);
            return BlockTickStrategy.SLEEP;
        }
        int level = spreadId == fluidId ? fluidLevel - 1 : spreadMax - 1;
        int offsets = getSpreadOffsets(blocks, accessor, fluidSection, blockSection, x, y, z, ORTO_OFFSETS, fluidId, 5);
        if (offsets == 2147483646) return BlockTickStrategy.WAIT_FOR_ADJACENT_CHUNK_LOAD;
        for (int i = 0; i < ORTO_OFFSETS.length && level > 0; i++) {
            if (offsets != 0 && (offsets & 1 << i) == 0) continue;
            int nx = x + ORTO_OFFSETS[i].x;
            int nz = z + ORTO_OFFSETS[i].y;
            FluidSection fluids = accessor.getFluidSectionByBlock(nx, y, nz);
            BlockSection sideBlocks = accessor.getBlockSectionByBlock(nx, y, nz);
            if (fluids == null || sideBlocks == null) return BlockTickStrategy.WAIT_FOR_ADJACENT_CHUNK_LOAD;
            int sideId = fluids.getFluidId(nx, y, nz);
            if (blocksFluidFrom(blocks.getAsset(sideBlocks.get(nx, y, nz)), sideBlocks.getRotationIndex(nx, y, nz),
                    ORTO_OFFSETS[i].x, ORTO_OFFSETS[i].y, sideBlocks.getFiller(nx, y, nz))
                    || sideId != 0 && (sideId != spreadId || fluids.getFluidLevel(nx, y, nz) >= level)) {
                continue;
            }
            fluids.setFluid(nx, y, nz, spreadId, (byte) level);
            sideBlocks.setTicking(nx, y, nz, true);
        }
        return BlockTickStrategy.SLEEP;
    }

    /**
     * Bit mask of the offsets whose drop is nearest; 0 when none lies within range, 2147483646 when
     * a section on the way is not loaded.
     */
    protected int getSpreadOffsets(BlockTypeAssetMap<String, BlockType> map, Accessor accessor, FluidSection fluidSection,
            BlockSection blockSection, int x, int y, int z, Vector2i[] offsets, int fluidId, int maxDistance) {
        int nearest = Integer.MAX_VALUE;
        int mask = 0;
        for (int i = 0; i < offsets.length; i++) {
            int distance = distanceToDrop(map, accessor, fluidSection, blockSection, x, y, z, offsets[i], fluidId, maxDistance);
            if (distance == 2147483646) return distance;
            if (distance < nearest) {
                nearest = distance;
                mask = 0;
            }
            if (distance == nearest && distance != Integer.MAX_VALUE) mask |= 1 << i;
        }
        return mask;
    }

    /** Cells to the first open cell below along the direction; Integer.MAX_VALUE for none in range. */
    protected int distanceToDrop(BlockTypeAssetMap<String, BlockType> map, Accessor accessor, FluidSection fluidSection,
            BlockSection blockSection, int x, int y, int z, Vector2i direction, int fluidId, int maxDistance) {
        for (int distance = 1; distance < maxDistance; distance++) {
            int nx = x + direction.x * distance;
            int nz = z + direction.y * distance;
            BlockSection side = accessor.getBlockSectionByBlock(nx, y, nz);
            BlockSection below = accessor.getBlockSectionByBlock(nx, y - 1, nz);
            if (side == null || below == null) return 2147483646;
            if (isSolid(map.getAsset(side.get(nx, y, nz)))) break;
            if (!isSolid(map.getAsset(below.get(nx, y - 1, nz)))) return distance;
        }
        return Integer.MAX_VALUE;
    }

    /** What happens where this fluid meets another: a block placed, a sound, and whether it flows on. */
    public static class FluidCollisionConfig {
        private final int blockToPlace;
        private final int soundEvent;
        public boolean placeFluid;

        /** Block and sound are indexes, Integer.MIN_VALUE for none. */
        public FluidCollisionConfig(int blockToPlace, int soundEvent, boolean placeFluid) {
            this.blockToPlace = blockToPlace;
            this.soundEvent = soundEvent;
            this.placeFluid = placeFluid;
        }

        public int getBlockToPlaceIndex() {
            return blockToPlace;
        }

        public int getSoundEventIndex() {
            return soundEvent;
        }
    }
}
