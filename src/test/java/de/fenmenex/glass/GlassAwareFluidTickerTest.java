/*
 * Exercises the glass-aware fluid ticker in a test world with the plug-in loaded. Fluid inside
 * glass is removed and its neighbours are woken. Water above glass treats it as a floor and
 * spreads sideways. The drop search counts glass as solid and reads into the next chunk column and
 * section. A collision rule below the source does not stop it spreading. Each test gets a new
 * world and plug-in from the setup, which also caches the asset indexes it needs by key.
 */
package de.fenmenex.glass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.DefaultFluidTicker;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.world.World;

import example.GlassExample;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GlassAwareFluidTickerTest {
    private World world;
    private PluginManager plugins;
    private int source;
    private int water;
    private int stone;
    private int glass;

    @BeforeEach
    void loadPlugin() throws Exception {
        world = GlassExample.createWorld();
        plugins = new PluginManager(world);
        plugins.load();
        source = Fluid.getAssetMap().getIndex("Water_Source");
        water = Fluid.getAssetMap().getIndex("Water");
        stone = BlockType.getAssetMap().getIndex("Rock_Stone");
        glass = BlockType.getAssetMap().getIndex("Glass_Clear");
    }

    /**
     * Fluid id at a block; the asserts read 0 as no fluid.
     */
    private int fluidAt(int x, int y, int z) {
        return world.getFluidSectionByBlock(x, y, z).getFluidId(x, y, z);
    }

    /**
     * x and z run 0 to 15, so the layer covers exactly chunk column 0, whose columns are 16 blocks
     * wide.
     */
    private void stoneLayer(int y) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) world.setBlock(x, y, z, stone);
        }
    }

    @Test
    void fluidInGlassIsClearedAndWakesItsNeighbours() {
        world.setBlock(8, 1, 8, glass);
        world.placeFluid(8, 1, 8, source);
        world.tick();
        // The source placed inside the glass cell is gone after a single tick.
        assertEquals(0, fluidAt(8, 1, 8));
        // The cells beside and above the cleared one are set ticking, so they react to the fluid
        // that vanished.
        assertTrue(world.getBlockSectionByBlock(7, 1, 8).isTicking(7, 1, 8));
        assertTrue(world.getBlockSectionByBlock(8, 2, 8).isTicking(8, 2, 8));
    }

    @Test
    void waterAboveGlassSpreadsOverItUntilShutdown() {
        world.setBlock(8, 1, 8, glass);
        world.placeFluid(8, 2, 8, source);
        world.tick();
        world.tick();
        assertEquals(0, fluidAt(8, 1, 8));
        // Water reaches (9,2,8) beside the source instead of flowing into the glass below it.
        assertEquals(water, fluidAt(9, 2, 8));

        plugins.stop();
        // After stop, the same setup is repeated at a spot nobody has touched; here water flows
        // down into the glass cell, showing the glass handling is gone.
        world.setBlock(20, 1, 20, glass);
        world.placeFluid(20, 2, 20, source);
        world.tick();
        assertEquals(water, fluidAt(20, 1, 20));
    }

    @Test
    void dropSearchSeesGlassAsFloor() {
        stoneLayer(1);
        world.setBlock(9, 1, 8, glass);
        world.setBlock(6, 1, 8, 0);
        // Below the source is stone. Going +x, the first cell has glass under it. Going -x, the
        // hole at x 6 is 2 cells away.
        world.placeFluid(8, 2, 8, source);
        world.tick();
        assertEquals(water, fluidAt(7, 2, 8));
        // If glass counted as an opening, +x would be the nearest drop at distance 1 and water
        // would go there; with glass as floor, only -x gets water.
        assertEquals(0, fluidAt(9, 2, 8));
    }

    @Test
    void dropSearchReadsTheNextChunkColumnBelow() {
        stoneLayer(15);
        // Stone fills y 15 under column 0, so the only opening within reach is under x 16. That
        // cell is in chunk column 1, and y 15 and y 16 also lie in different 16-high sections.
        world.placeFluid(15, 16, 5, source);
        world.tick();
        // Water at x 16 and none at x 14 shows the drop search read the block section of the next
        // column.
        assertEquals(water, fluidAt(16, 16, 5));
        assertEquals(0, fluidAt(14, 16, 5));
    }

    @Test
    void collisionThatForbidsTheFluidBelowKeepsTheSourceTicking() {
        // Lava gets no ticker; it only has to exist as an index the collision map can key on.
        int lava = Fluid.getAssetMap().add(new Fluid("Lava", 8, null));
        ((DefaultFluidTicker) Fluid.getAssetMap().getAsset(source).getTicker()).getCollisionMap()
                .put(lava, new DefaultFluidTicker.FluidCollisionConfig(stone, Integer.MIN_VALUE, false));
        // The cast relies on the ticker after load being a DefaultFluidTicker. The rule places
        // stone where source water meets lava, with no sound and no fluid placed.
        world.getFluidSectionByBlock(8, 1, 8).setFluid(8, 1, 8, lava, (byte) 8);
        world.placeFluid(8, 2, 8, source);
        world.tick();
        world.tick();
        assertEquals(stone, world.getBlockSectionByBlock(8, 1, 8).get(8, 1, 8));
        // Within two ticks the lava cell has become stone and the source has spread sideways, so
        // hitting the collision did not put it to sleep.
        assertEquals(water, fluidAt(9, 2, 8));
    }
}
