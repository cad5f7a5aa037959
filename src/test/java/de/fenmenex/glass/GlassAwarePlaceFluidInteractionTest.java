/*
 * Tests the bucket interaction that replaces "PlaceFluid". Used on glass, it places water in the
 * cell beside the clicked face rather than inside the glass. Used on stone, or with no client
 * state, it fills the clicked cell itself. A further test registers its own PlaceFluid subclass
 * before load and checks that it becomes the delegate, receiving the decoded fluid key, the
 * item-removal flag and the shifted position. Setup builds a world with glass at (8,1,8) and stone
 * at (10,1,8). Each test loads the plug-in itself, so the delegate test can register its class
 * first.
 */
package de.fenmenex.glass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.protocol.BlockFace;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.PlaceFluidInteraction;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import example.GlassExample;

import java.util.Map;

import org.joml.Vector3i;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GlassAwarePlaceFluidInteractionTest {
    private World world;
    private PluginManager plugins;
    private int source;

    @BeforeEach
    void createWorld() {
        world = GlassExample.createWorld();
        plugins = new PluginManager(world);
        source = Fluid.getAssetMap().getIndex("Water_Source");
        world.setBlock(8, 1, 8, BlockType.getAssetMap().getIndex("Glass_Clear"));
        world.setBlock(10, 1, 8, BlockType.getAssetMap().getIndex("Rock_Stone"));
    }

    /** Uses a water bucket, as its definition decodes now, on the block; face null sends no client state. */
    private void useBucket(BlockFace face, int x, int y, int z) {
        Interaction bucket = Interaction.CODEC.decode(Map.of(
                "Type", "PlaceFluid", "FluidToPlace", "Water_Source", "RemoveItemInHand", true));
        // Fails fast if the plug-in has not replaced the "PlaceFluid" type before the bucket is
        // used.
        assertInstanceOf(GlassAwarePlaceFluidInteraction.class, bucket);
        ((SimpleInteraction) bucket).interactOnBlock(world, InteractionType.Secondary,
                new InteractionContext(face != null ? new InteractionContext.ClientState(face) : null),
                new ItemStack("Bucket_Water"), new Vector3i(x, y, z));
    }

    /**
     * Fluid id at a block; 0 means no fluid in the asserts.
     */
    private int fluidAt(int x, int y, int z) {
        return world.getFluidSectionByBlock(x, y, z).getFluidId(x, y, z);
    }

    @Test
    void bucketOnGlassPlacesBesideTheClickedFace() throws Exception {
        plugins.load();
        // Up and East point along +y and +x, so clicking (8,1,8) should fill (8,2,8) and (9,1,8).
        useBucket(BlockFace.Up, 8, 1, 8);
        useBucket(BlockFace.East, 8, 1, 8);
        assertEquals(source, fluidAt(8, 2, 8));
        assertEquals(source, fluidAt(9, 1, 8));
        // The glass cell itself stays dry after both uses.
        assertEquals(0, fluidAt(8, 1, 8));
    }

    @Test
    void bucketOnStoneOrWithoutClientStateUsesTheClickedCell() throws Exception {
        plugins.load();
        // The Up face on stone is expected to be ignored, so water lands in the stone cell
        // (10,1,8) itself.
        useBucket(BlockFace.Up, 10, 1, 8);
        // With no client state there is no face to step by, so even the glass cell takes the
        // water.
        useBucket(null, 8, 1, 8);
        assertEquals(source, fluidAt(10, 1, 8));
        assertEquals(source, fluidAt(8, 1, 8));
    }

    @Test
    void previousPlaceFluidSubclassBecomesTheDelegate() throws Exception {
        // Registered before load, so Recording is the class the plug-in finds bound to
        // "PlaceFluid". Its codec has PlaceFluidInteraction.CODEC as parent, so the parent's keys
        // are applied to each new Recording.
        Interaction.CODEC.register("PlaceFluid", Recording.class,
                BuilderCodec.builder(Recording.class, Recording::new, PlaceFluidInteraction.CODEC).build());
        plugins.load();
        useBucket(BlockFace.Up, 8, 1, 8);
        // The decoded definition values reach the delegate unchanged.
        assertEquals("Water_Source", Recording.fluidKeySeen);
        assertTrue(Recording.removeItemInHandSeen);
        // (8,2,8) is the clicked glass cell moved one up by the Up face, so the delegate sees the
        // corrected position rather than the clicked one.
        assertEquals(new Vector3i(8, 2, 8), Recording.blockPosSeen);
    }

    /**
     * Records its arguments instead of placing fluid. The fields are static, so the test reads
     * them without holding the instance the codec created.
     */
    static class Recording extends PlaceFluidInteraction {
        static String fluidKeySeen;
        static boolean removeItemInHandSeen;
        static Vector3i blockPosSeen;

        @Override
        protected void interactWithBlock(World world, CommandBuffer<EntityStore> commandBuffer, InteractionType type,
                InteractionContext context, ItemStack stack, Vector3i blockPos, CooldownHandler cooldownHandler) {
            // fluidKey and removeItemInHand are inherited fields, filled from the definition when
            // the parent codec decoded it.
            fluidKeySeen = fluidKey;
            removeItemInHandSeen = removeItemInHand;
            blockPosSeen = blockPos;
        }
    }
}
