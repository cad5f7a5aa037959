/*
 * Makes Fenmenex glass act as a wall for fluid. copyOf clones an existing DefaultFluidTicker field
 * by field into this subclass, and process then handles each ticking fluid cell: fluid found
 * inside glass is emptied, and any other cell goes to the superclass. The overridden spread and
 * distanceToDrop replace the superclass versions, and every solidity test in them goes through
 * solidOrGlass. Collision handling and spread-fluid resolution are reimplemented as private
 * ...Glass helpers over the copied superclass state.
 */
package de.fenmenex.glass;

import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.asset.type.blocktick.BlockTickStrategy;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.DefaultFluidTicker;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.asset.type.fluid.FluidTicker;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.FluidSection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.joml.Vector2i;

/**
 * Glass-aware variant of {@link DefaultFluidTicker}.
 *
 * <p>Fenmenex glass blocks are treated like solid blocks when fluid drops or spreads, and any
 * fluid ticking inside a glass block is cleared.
 */
public final class GlassAwareFluidTicker extends DefaultFluidTicker {

    /**
     * Passed to getSpreadOffsets as the search limit. If it reaches distanceToDrop as maxDistance,
     * only distances 1 to 4 are probed, because that loop stops before maxDistance.
     */
    private static final int MAX_DROP_DISTANCE = 5;

    /**
     * Name of the fluid this ticker spreads as, read from the superclass's spreadFluid field in
     * copyOf; null when that field was null.
     */
    private String spreadFluidName;
    /**
     * Lazily resolved index of spreadFluidName: 0 means not yet resolved, and Integer.MIN_VALUE
     * means there is no spread fluid name.
     */
    private int spreadFluidIdCache;

    /**
     * Private so instances come only from copyOf, which fills in the superclass state.
     */
    private GlassAwareFluidTicker() {
    }

    /**
     * Copies every non-static field declared in DefaultFluidTicker and in each of its superclasses
     * from previous into a fresh instance, so the copy keeps the same collision map and
     * configuration. Fields declared by this class are outside that walk. spreadFluidName is
     * therefore set here explicitly, while spreadFluidIdCache stays 0 until first use. Reflection
     * failures reach the caller as ReflectiveOperationException.
     */
    static GlassAwareFluidTicker copyOf(DefaultFluidTicker previous) throws ReflectiveOperationException {
        GlassAwareFluidTicker copy = new GlassAwareFluidTicker();
        Class<?> cls = DefaultFluidTicker.class;
        while (cls != null && cls != Object.class) {
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                // Needed because the superclass fields are not public. Object values are copied by
                // reference, so the copy and previous share any mutable field values.
                f.setAccessible(true);
                f.set(copy, f.get(previous));
                // The spread fluid's name is kept on this class so getSpreadFluidIdGlass can
                // resolve its index on its own.
                if (cls == DefaultFluidTicker.class && f.getName().equals("spreadFluid")) {
                    copy.spreadFluidName = (String) f.get(previous);
                }
            }
            cls = cls.getSuperclass();
        }
        return copy;
    }

    /**
     * A fluid cell whose block is glass is emptied, the cells around it are set ticking so nearby
     * fluid re-evaluates against the wall, and the cell sleeps. Any other cell goes through the
     * superclass unchanged.
     */
    @Override
    public BlockTickStrategy process(World world, long tick, FluidTicker.Accessor accessor, FluidSection fluidSection,
            BlockSection blockSection, Fluid fluid, int fluidId, int x, int y, int z) {
        BlockTypeAssetMap<String, BlockType> assetMap = BlockType.getAssetMap();
        // blockSection.get gives the block index at the cell and getAsset maps it to a BlockType.
        // isGlass returns false for null.
        if (GlassBlocks.isGlass(assetMap.getAsset(blockSection.get(x, y, z)))) {
            // Glass: clear fluid entirely.
            fluidSection.setFluid(x, y, z, 0, (byte) 0);
            setTickingSurrounding(accessor, blockSection, x, y, z);
            return BlockTickStrategy.SLEEP;
        }
        return super.process(world, tick, accessor, fluidSection, blockSection, fluid, fluidId, x, y, z);
    }

    /**
     * A block stops fluid when the stock isSolid says so or when it is Fenmenex glass, so glass
     * acts as a wall even where the stock rule would let fluid through.
     */
    private static boolean solidOrGlass(BlockType blockType) {
        return DefaultFluidTicker.isSolid(blockType) || GlassBlocks.isGlass(blockType);
    }

    /**
     * Decides where the fluid in (x, y, z) flows this tick. The cell below is tried first, fetched
     * through accessor when it lies in the next section down. If that cell is open, the fluid
     * drops and the method returns. Otherwise fluid is pushed at a lower level into the allowed
     * orthogonal neighbours; that sideways spread is skipped only when the blocked cell below
     * holds the spread fluid. A missing neighbouring section returns WAIT_FOR_ADJACENT_CHUNK_LOAD.
     */
    @Override
    protected BlockTickStrategy spread(World world, long tick, FluidTicker.Accessor accessor, FluidSection fluidSection,
            BlockSection blockSection, Fluid fluid, int fluidId, byte fluidLevel, int x, int y, int z) {
        BlockTypeAssetMap<String, BlockType> blockMap = BlockType.getAssetMap();
        IndexedLookupTableAssetMap<String, Fluid> fluidMap = Fluid.getAssetMap();
        // Example: if this section starts at y = 32, then y - 1 = 31 falls in the section below,
        // so the lower sections must come from accessor.
        boolean belowInOtherSection = fluidSection.getY() != ChunkUtil.chunkCoordinate(y - 1);
        FluidSection belowFluidSection = belowInOtherSection ? accessor.getFluidSectionByBlock(x, y - 1, z) : fluidSection;
        BlockSection belowBlockSection = belowInOtherSection ? accessor.getBlockSectionByBlock(x, y - 1, z) : blockSection;
        // Null means the section below is not loaded. Waiting avoids treating an unloaded cell as
        // empty.
        if (belowFluidSection == null || belowBlockSection == null) {
            return BlockTickStrategy.WAIT_FOR_ADJACENT_CHUNK_LOAD;
        }
        int belowFluidId = belowFluidSection.getFluidId(x, y - 1, z);
        Fluid belowFluid = fluidMap.getAsset(belowFluidId);
        byte belowFluidLevel = belowFluidSection.getFluidLevel(x, y - 1, z);
        // The id written into cells this fluid flows into; it equals fluidId when no spread fluid
        // name is set.
        int spreadFluidId = getSpreadFluidIdGlass(fluidId);
        boolean belowSolid = solidOrGlass(blockMap.getAsset(belowBlockSection.get(x, y - 1, z)));
        // The only open cell below that does not take the drop is one already holding this same
        // fluid id while that id differs from the spread fluid.
        if (!belowSolid && (belowFluidId == 0 || belowFluidId == spreadFluidId || belowFluidId != fluidId)) {
            // Drop downwards.
            DefaultFluidTicker.FluidCollisionConfig belowConfig = this.getCollisionMap().get(belowFluidId);
            // When a collision with the fluid below returns true (its config does not place
            // fluid), the tick ends with CONTINUE rather than SLEEP.
            if (belowConfig != null
                    && executeCollisionGlass(world, accessor, belowFluidSection, belowBlockSection, belowConfig, x, y - 1, z)) {
                return BlockTickStrategy.CONTINUE;
            }
            // Fills the cell below to the spread fluid's full level when it is empty, or when it
            // holds the spread fluid under that fluid's maximum. A full spread cell, or a foreign
            // fluid whose collision did not stop the drop, is left as it is.
            if (belowFluidId == 0 && !belowSolid
                    || belowFluidId == spreadFluidId && belowFluidLevel < belowFluid.getMaxFluidLevel()) {
                if (belowFluidSection.setFluid(x, y - 1, z, spreadFluidId,
                        (byte) fluidMap.getAsset(spreadFluidId).getMaxFluidLevel())) {
                    // setFluid reports whether the cell changed, and only then is the new cell set
                    // ticking to carry the flow on.
                    belowBlockSection.setTicking(x, y - 1, z, true);
                }
            }
            // Once the way down is open, no sideways spread happens this tick.
            return BlockTickStrategy.SLEEP;
        }
        if (belowFluidId == 0 || belowFluidId != spreadFluidId) {
            // Spread sideways.
            if (fluidLevel == 1 && fluid.getMaxFluidLevel() != 1) {
                return BlockTickStrategy.SLEEP;
            }
            // Bit i of the result allows direction ORTO_OFFSETS[i], and 0 lets every direction
            // through. 2147483646 is the value distanceToDrop returns for a missing section, and
            // here it means wait.
            int spreadOffsets = getSpreadOffsets(blockMap, accessor, fluidSection, blockSection, x, y, z, ORTO_OFFSETS, fluidId, MAX_DROP_DISTANCE);
            if (spreadOffsets == 2147483646) {
                return BlockTickStrategy.WAIT_FOR_ADJACENT_CHUNK_LOAD;
            }
            // Each sideways step loses one level: a cell at level 5 gives its neighbours level 4.
            // When the fluid spreads as a different fluid, neighbours get that fluid's maximum
            // minus one instead; for example, a maximum of 8 gives 7.
            int spreadLevel = fluidLevel - 1;
            if (spreadFluidId != fluidId) {
                spreadLevel = fluidMap.getAsset(spreadFluidId).getMaxFluidLevel() - 1;
            }
            // The source block's type, rotation and filler decide whether fluid can leave through
            // each side.
            BlockType sourceType = blockMap.getAsset(blockSection.get(x, y, z));
            int sourceRotation = blockSection.getRotationIndex(x, y, z);
            int sourceFiller = blockSection.getFiller(x, y, z);
            for (int i = 0; i < ORTO_OFFSETS.length; i++) {
                // spreadOffsets == 0 tries all orthogonal neighbours. Otherwise only directions
                // with their bit set are tried; for example, 0b0101 allows offsets 0 and 2.
                if (spreadOffsets == 0 || (spreadOffsets & 1 << i) != 0) {
                    Vector2i offset = ORTO_OFFSETS[i];
                    int dx = offset.x;
                    int dz = offset.y;
                    int nx = x + dx;
                    int nz = z + dz;
                    // blocksFluidFrom is asked about the source with the offset negated and about
                    // the neighbour with the offset as given, so a block on either side of the
                    // shared face can stop the flow.
                    if (blocksFluidFrom(sourceType, sourceRotation, -dx, -dz, sourceFiller)) {
                        continue;
                    }
                    // A one-block step can cross from the last column of a section into the next
                    // one, and both sections then come from accessor.
                    boolean otherSection = !ChunkUtil.isSameChunkSection(x, y, z, nx, y, nz);
                    FluidSection neighbourFluidSection = otherSection ? accessor.getFluidSectionByBlock(nx, y, nz) : fluidSection;
                    BlockSection neighbourBlockSection = otherSection ? accessor.getBlockSectionByBlock(nx, y, nz) : blockSection;
                    // Returning here also abandons the directions not yet tried this tick.
                    if (neighbourFluidSection == null || neighbourBlockSection == null) {
                        return BlockTickStrategy.WAIT_FOR_ADJACENT_CHUNK_LOAD;
                    }
                    if (blocksFluidFrom(blockMap.getAsset(neighbourBlockSection.get(nx, y, nz)), neighbourBlockSection.getRotationIndex(nx, y, nz), dx, dz, neighbourBlockSection.getFiller(nx, y, nz))) {
                        continue;
                    }
                    int neighbourFluidId = neighbourFluidSection.getFluidId(nx, y, nz);
                    // A foreign fluid in the neighbour stops the spread unless its collision
                    // config exists and places fluid (executeCollisionGlass returns false). The
                    // collision's block and sound effects run in either case.
                    if (neighbourFluidId != 0 && neighbourFluidId != spreadFluidId) {
                        DefaultFluidTicker.FluidCollisionConfig config = this.getCollisionMap().get(neighbourFluidId);
                        if (config == null || executeCollisionGlass(world, accessor, neighbourFluidSection, neighbourBlockSection, config, nx, y, nz)) {
                            continue;
                        }
                    }
                    byte neighbourLevel = neighbourFluidSection.getFluidLevel(nx, y, nz);
                    // Only raises cells: a neighbour with another id, including an empty one, is
                    // overwritten, while a spread-fluid neighbour is updated only when its level
                    // is below spreadLevel.
                    if (neighbourFluidId != spreadFluidId || neighbourLevel < spreadLevel) {
                        // spreadLevel is 0, for example, when a level-1 cell of a fluid with
                        // maximum level 1 spreads as itself; the neighbour is then emptied.
                        if (spreadLevel == 0) {
                            neighbourFluidSection.setFluid(nx, y, nz, 0, (byte) 0);
                        } else {
                            neighbourFluidSection.setFluid(nx, y, nz, spreadFluidId, (byte) spreadLevel);
                            // Only a neighbour that received fluid is woken; an emptied one is
                            // not.
                            neighbourBlockSection.setTicking(nx, y, nz, true);
                        }
                    }
                }
            }
        }
        return BlockTickStrategy.SLEEP;
    }

    /**
     * Walks from (x, y, z) along direction for distances 1 to maxDistance - 1. It returns the
     * first distance whose cell can hold this fluid and has neither a solid nor a glass block
     * under it. The walk stops early at an empty solid or glass cell, at any other fluid, or at
     * this same fluid unless a supporting id is set and differs from it. Returns Integer.MAX_VALUE
     * when no drop is in range, and 2147483646 when a needed section is not loaded.
     */
    @Override
    protected int distanceToDrop(BlockTypeAssetMap<String, BlockType> map, FluidTicker.Accessor accessor,
            FluidSection fluidSection, BlockSection blockSection, int x, int y, int z, Vector2i direction, int fluidId, int maxDistance) {
        int dx = direction.x;
        int dz = direction.y;
        int belowY = y - 1;
        FluidSection belowFluidSection = fluidSection;
        BlockSection belowBlockSection = blockSection;
        // The cell below is looked up in the start column first, then again in each probed column.
        boolean belowInOtherSection = fluidSection.getY() != ChunkUtil.chunkCoordinate(belowY);
        if (belowInOtherSection) {
            belowFluidSection = accessor.getFluidSectionByBlock(x, belowY, z);
            belowBlockSection = accessor.getBlockSectionByBlock(x, belowY, z);
        }
        // The column whose chunk the current sections belong to. Sections are fetched again only
        // when a step leaves that chunk.
        int chunkX = x;
        int chunkZ = z;
        // Integer.MIN_VALUE here means no supporting fluid is set.
        int supportedById = getSupportedById();
        for (int distance = 1; distance < maxDistance; distance++) {
            int nx = x + dx * distance;
            int nz = z + dz * distance;
            if (!ChunkUtil.isSameChunk(chunkX, chunkZ, nx, nz)) {
                chunkX = nx;
                chunkZ = nz;
                fluidSection = accessor.getFluidSectionByBlock(nx, y, nz);
                // The probed row stays in the same vertical section index, so only the new chunk's
                // sections are needed. The row below shares them unless it lies in the section
                // underneath.
                blockSection = accessor.getBlockSectionByBlock(nx, y, nz);
                if (belowInOtherSection) {
                    belowFluidSection = accessor.getFluidSectionByBlock(nx, belowY, nz);
                    belowBlockSection = accessor.getBlockSectionByBlock(nx, belowY, nz);
                } else {
                    belowFluidSection = fluidSection;
                    belowBlockSection = blockSection;
                }
            }
            // An unloaded section ends the search with the wait value instead of treating unknown
            // cells as open.
            if (fluidSection == null || blockSection == null || belowFluidSection == null || belowBlockSection == null) {
                return 2147483646;
            }
            int neighbourFluidId = fluidSection.getFluidId(nx, y, nz);
            BlockType neighbourType = map.getAsset(blockSection.get(nx, y, nz));
            // Any fluid other than this one ends the probe. This same fluid lets the probe pass
            // only when a supporting id is set and is not this fluid.
            if (neighbourFluidId != 0 && (neighbourFluidId != fluidId || neighbourFluidId == supportedById || supportedById == Integer.MIN_VALUE)) {
                break;
            }
            // A solid or glass block ends the probe only in a cell without fluid; a cell already
            // carrying this fluid is crossed.
            if (neighbourFluidId == 0 && solidOrGlass(neighbourType)) {
                break;
            }
            BlockType belowType = map.getAsset(belowBlockSection.get(nx, belowY, nz));
            // Example: with direction (1, 0), if the cell at distance 1 sits on a solid block and
            // the cell at distance 2 sits on a non-solid one, 2 is returned.
            if (!solidOrGlass(belowType)) {
                return distance;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Resolves spreadFluidName to its asset index on first use and caches it. Without a name, the
     * ticking fluid's own id is returned, so the fluid spreads as itself.
     */
    private int getSpreadFluidIdGlass(int fluidId) {
        if (this.spreadFluidIdCache == 0) {
            this.spreadFluidIdCache = this.spreadFluidName != null ? Fluid.getAssetMap().getIndex(this.spreadFluidName) : Integer.MIN_VALUE;
        }
        return this.spreadFluidIdCache == Integer.MIN_VALUE ? fluidId : this.spreadFluidIdCache;
    }

    /**
     * Applies a collision at a cell holding a fluid with this config. If the config names a block
     * (not Integer.MIN_VALUE) and the cell is air or soft, that block is placed, its surroundings
     * are set ticking and the fluid there is removed. A configured sound plays through the world.
     * Returns true when the config does not place fluid, which callers read as "do not write fluid
     * here".
     */
    private static boolean executeCollisionGlass(World world, FluidTicker.Accessor accessor,
            FluidSection fluidSection, BlockSection blockSection, DefaultFluidTicker.FluidCollisionConfig config, int x, int y, int z) {
        int blockToPlace = config.getBlockToPlaceIndex();
        if (blockToPlace != Integer.MIN_VALUE && isReplaceableByFluidCollisionGlass(blockSection, x, y, z)) {
            accessor.setBlock(x, y, z, blockToPlace);
            setTickingSurrounding(accessor, blockSection, x, y, z);
            fluidSection.setFluid(x, y, z, 0, (byte) 0);
        }
        int soundEvent = config.getSoundEventIndex();
        if (soundEvent != Integer.MIN_VALUE) {
            // Queued through world.execute, so the sound and the entity store lookup run as a
            // world task rather than inside the tick.
            world.execute(() -> SoundUtil.playSoundEvent3d(soundEvent, SoundCategory.SFX, x, y, z, world.getEntityStore().getStore()));
        }
        return !config.placeFluid;
    }

    /**
     * Air (block id 0) is always replaceable. Any other block is replaceable only if its gathering
     * config is marked soft, and an unknown id or missing gathering config is not.
     */
    private static boolean isReplaceableByFluidCollisionGlass(BlockSection blockSection, int x, int y, int z) {
        int blockId = blockSection.get(x, y, z);
        if (blockId == 0) {
            return true;
        }
        BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
        return blockType != null && blockType.getGathering() != null && blockType.getGathering().isSoft();
    }
}
