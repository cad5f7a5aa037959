/*
 * Removes fluid from the cell where a glass block item has just been placed. handle filters each
 * PlaceBlockEvent by the held item's id prefix and then schedules a delayed task. That task runs
 * through world.execute, confirms through WorldAccess and GlassBlocks that the placed block really
 * is glass, empties the cell in its fluid section and triggers a block update. A step that finds
 * nothing to do returns quietly, and exceptions at both stages are swallowed.
 */
package de.fenmenex.glass;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.FluidSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;

/**
 * Entfernt die Flüssigkeit an der Blockposition, wenn dort ein Glas-Block-Item
 * gesetzt wird.
 */
public class GlassDisplaceFluidSystem extends EntityEventSystem<EntityStore, PlaceBlockEvent> {

    public GlassDisplaceFluidSystem() {
        super(PlaceBlockEvent.class);
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        return RootDependency.lastSet();
    }

    @Override
    public void handle(int index,
                       @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull PlaceBlockEvent event) {
        try {
            ItemStack item = event.getItemInHand();
            // Placements made without an item in hand are ignored.
            if (item == null) return;
            String itemId = item.getItemId();
            // A prefix test on the item id only; the full test, including the model draw type,
            // runs later against the placed block.
            if (itemId == null || !isGlassId(itemId)) return;

            Vector3i target = event.getTargetBlock();
            // Copied so that the delayed task keeps this position even if the event's vector
            // changes afterwards.
            Vector3i blockPos = new Vector3i(target.x, target.y, target.z);

            World world = commandBuffer.getExternalData().getWorld();
            if (world == null) return;

            // Clear the fluid 50 ms later on the world thread, once the glass block is in place.
            HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
                world.execute(() -> {
                    try {
                        BlockType bt = WorldAccess.getBlockType(world, blockPos);
                        // Within the delay the placement may have been cancelled or the block
                        // replaced, so fluid is cleared only when the block there is glass by the
                        // full rule.
                        if (!GlassBlocks.isGlass(bt)) return;

                        Ref<ChunkStore> sectionRef = world.getChunkStore()
                            .getChunkSectionReferenceAtBlock(blockPos.x, blockPos.y, blockPos.z);
                        // A missing or invalid section reference leaves nothing to clear.
                        if (sectionRef == null || !sectionRef.isValid()) return;
                        Store<ChunkStore> chunkStore = sectionRef.getStore();
                        FluidSection fluidSection = chunkStore.getComponent(
                            sectionRef, FluidSection.getComponentType());
                        if (fluidSection == null) return;

                        int currentFluidId = fluidSection.getFluidId(blockPos.x, blockPos.y, blockPos.z);
                        // Fluid id 0 means the cell holds no fluid.
                        if (currentFluidId <= 0) return;

                        boolean changed = fluidSection.setFluid(blockPos.x, blockPos.y, blockPos.z, 0, (byte) 0);
                        // The block update is needed only when setFluid reports an actual change.
                        if (!changed) return;

                        WorldAccess.performBlockUpdate(world, blockPos.x, blockPos.y, blockPos.z, false);
                    } catch (Exception ignored) {

                    }
                });
            }, 50, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {

        }
    }

    /**
     * Uses the same prefixes as GlassBlocks.isGlass but without the draw type test, because only
     * the item id is known when the event arrives.
     */
    private static boolean isGlassId(String id) {
        return id.startsWith("Glass_") || id.startsWith("Glowing_Glass_");
    }
}
