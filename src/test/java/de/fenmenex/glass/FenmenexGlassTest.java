/*
 * Runs the plug-in through load and stop against a test world and checks what it swaps in and then
 * restores. After load, a bare "PlaceFluid" definition decodes to the glass-aware interaction,
 * which records the class it replaced. The water source and water fluids then share one
 * glass-aware ticker, while a fluid whose ticker is a DefaultFluidTicker subclass keeps its own.
 * After stop, both water fluids hold their original ticker again and the custom fluid is still
 * untouched.
 */
package de.fenmenex.glass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.hypixel.hytale.server.core.asset.type.fluid.DefaultFluidTicker;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.asset.type.fluid.FluidTicker;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.PlaceFluidInteraction;
import com.hypixel.hytale.server.core.plugin.PluginManager;

import example.GlassExample;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FenmenexGlassTest {

    @Test
    void loadStartAndShutdownSwapTickersAndChainPlaceFluid() throws Exception {
        PluginManager plugins = new PluginManager(GlassExample.createWorld());
        Fluid source = Fluid.getAssetMap().getAsset(Fluid.getAssetMap().getIndex("Water_Source"));
        Fluid water = Fluid.getAssetMap().getAsset(Fluid.getAssetMap().getIndex("Water"));
        FluidTicker original = source.getTicker();
        // An anonymous subclass, so its class is not DefaultFluidTicker itself; the test expects
        // load to leave a ticker like this alone.
        DefaultFluidTicker subclassTicker = new DefaultFluidTicker() {};
        Fluid custom = new Fluid("Custom", 8, subclassTicker);
        // Added before load, so the fluid is already in the asset map when the plug-in goes
        // through the fluids.
        Fluid.getAssetMap().add(custom);

        plugins.load();

        assertInstanceOf(GlassAwarePlaceFluidInteraction.class, Interaction.CODEC.decode(Map.of("Type", "PlaceFluid")));
        // previousClass holds the class "PlaceFluid" was bound to before load, which here is the
        // plain PlaceFluidInteraction.
        assertEquals(PlaceFluidInteraction.class, GlassAwarePlaceFluidInteraction.previousClass);
        assertInstanceOf(GlassAwareFluidTicker.class, source.getTicker());
        assertSame(source.getTicker(), water.getTicker());
        assertSame(subclassTicker, custom.getTicker());

        plugins.stop();

        // Same instance, not merely a ticker of the same kind: stop puts back exactly what load
        // replaced, for both water fluids.
        assertSame(original, source.getTicker());
        assertSame(original, water.getTicker());
        assertSame(subclassTicker, custom.getTicker());
    }
}
