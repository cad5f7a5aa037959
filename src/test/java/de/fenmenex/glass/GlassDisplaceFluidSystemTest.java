/*
 * Checks what happens when blocks are placed into water. Glass placed into a source removes the
 * water and wakes the cells on either side. Stone placed into water leaves it. Glass that is
 * swapped for stone before the delayed work runs also leaves the water. The test waits on the
 * shared scheduler before its final tick so that delayed work has already run.
 */
package de.fenmenex.glass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.world.World;

import example.GlassExample;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class GlassDisplaceFluidSystemTest {

    @Test
    void glassPlacedIntoWaterClearsItButStoneDoesNot() throws Exception {
        World world = GlassExample.createWorld();
        new PluginManager(world).load();
        int source = Fluid.getAssetMap().getIndex("Water_Source");
        // Three sources in a row, so the glass placed in the middle has water neighbours at x 7
        // and x 9 to wake.
        for (int x = 7; x <= 9; x++) world.placeFluid(x, 1, 8, source);
        // Separate sources for the stone case and the glass-then-stone case, apart from the row
        // and from each other.
        world.placeFluid(8, 1, 12, source);
        world.placeFluid(8, 1, 16, source);
        world.tick();

        world.placeBlock(new ItemStack("Glass_Clear"), 8, 1, 8);
        world.placeBlock(new ItemStack("Rock_Stone"), 8, 1, 12);
        // Placed as glass to trigger the handling, then turned into stone straight after, before
        // any 50 ms task can run.
        world.placeBlock(new ItemStack("Glass_Clear"), 8, 1, 16);
        world.setBlock(8, 1, 16, BlockType.getAssetMap().getIndex("Rock_Stone"));
        // The scheduler runs tasks in time order, so the 50 ms tasks have run once this one has.
        HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> null, 100, TimeUnit.MILLISECONDS).get();
        // This tick comes after the waited-for task, so it sees whatever the delayed work changed.
        world.tick();

        assertEquals(0, world.getFluidSectionByBlock(8, 1, 8).getFluidId(8, 1, 8));
        assertTrue(world.getBlockSectionByBlock(7, 1, 8).isTicking(7, 1, 8));
        assertTrue(world.getBlockSectionByBlock(9, 1, 8).isTicking(9, 1, 8));
        // Stone placed into water keeps the source.
        assertEquals(source, world.getFluidSectionByBlock(8, 1, 12).getFluidId(8, 1, 12));
        // Stone was in the cell by the time the delayed work ran, so the water here stays too.
        assertEquals(source, world.getFluidSectionByBlock(8, 1, 16).getFluidId(8, 1, 16));
    }
}
