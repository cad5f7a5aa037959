/*
 * Hooks a plugin into fluid handling in three steps: setup registers a replacement codec under
 * "PlaceFluid" after reading the class it displaces, and registers an entity-store system; start
 * replaces fluid tickers through reflection; shutdown puts the recorded tickers back. The
 * patchedFluids list is the only state shared between start and shutdown, so shutdown restores
 * only what start managed to swap.
 */
package de.fenmenex.glass;

import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;
import com.hypixel.hytale.server.core.asset.type.fluid.DefaultFluidTicker;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.asset.type.fluid.FluidTicker;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class FenmenexGlass extends JavaPlugin {

    private static final Logger LOG = Logger.getLogger("FenmenexGlass");

    static void warn(String msg) {
        LOG.warning(msg);
    }

    static void info(String msg) {
        LOG.info(msg);
    }

    /** Fluid / original-ticker pairs swapped during start(), restored in shutdown(). */
    private final List<Object[]> patchedFluids = new ArrayList<>();

    public FenmenexGlass(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // Chain our bucket handler after whatever currently backs "PlaceFluid".
        try {
            // The lookup must happen before register below, which replaces the mapping held under
            // the same "PlaceFluid" id.
            GlassAwarePlaceFluidInteraction.previousClass =
                    Interaction.CODEC.getClassFor("PlaceFluid");
        } catch (RuntimeException e) {
            warn("cannot read previous PlaceFluid registration: " + e);
        }
        Interaction.CODEC.register("PlaceFluid",
                GlassAwarePlaceFluidInteraction.class, GlassAwarePlaceFluidInteraction.CODEC);
        info("PlaceFluid chained after " + (GlassAwarePlaceFluidInteraction.previousClass != null
                ? GlassAwarePlaceFluidInteraction.previousClass.getName() : "<none>"));

        // ECS system handling fluid displacement by glass.
        getEntityStoreRegistry().registerSystem(new GlassDisplaceFluidSystem());
    }

    @Override
    protected void start() {
        installGlassAwareTickers();
    }

    @Override
    protected void shutdown() {
        try {
            Field tickerField = Fluid.class.getDeclaredField("ticker");
            tickerField.setAccessible(true);
            // Each entry holds the fluid at index 0 and its original ticker at index 1. If one set
            // throws, the entries after it keep their wrapper.
            for (Object[] entry : patchedFluids) {
                tickerField.set(entry[0], entry[1]);
            }
        } catch (ReflectiveOperationException e) {
            warn("ticker restore failed: " + e);
        }
        // The list is cleared even after a failed restore, so a later shutdown call does not write
        // the same entries again.
        patchedFluids.clear();
    }

    /**
     * Replaces the ticker of every fluid backed by a plain {@code DefaultFluidTicker}
     * with a glass-aware copy, by writing the private {@code Fluid.ticker} field.
     * Fluids with other ticker types are left untouched.
     */
    private void installGlassAwareTickers() {
        // Fluids swapped before an exception stay swapped and stay in patchedFluids, so shutdown
        // still restores them.
        try {
            Field tickerField = Fluid.class.getDeclaredField("ticker");
            tickerField.setAccessible(true);
            IndexedLookupTableAssetMap<String, Fluid> fluidMap = Fluid.getAssetMap();
            // One ticker instance may back several fluids: create one wrapper per instance
            // so the sharing is kept.
            Map<FluidTicker, GlassAwareFluidTicker> wrapped = new IdentityHashMap<>();
            int patched = 0, skipped = 0;
            // Indices below getNextIndex can be gaps, so a lookup that throws or returns null just
            // moves on to the next index.
            for (int i = 0; i < fluidMap.getNextIndex(); i++) {
                Fluid asset;
                try { asset = fluidMap.getAsset(i); } catch (RuntimeException ignored) { continue; }
                if (asset == null || asset.isUnknown()) continue;
                FluidTicker original = asset.getTicker();
                // Skipping an existing wrapper keeps a second run from wrapping a wrapper.
                if (original == null || original instanceof GlassAwareFluidTicker) continue;
                // The exact-class test also counts subclasses of DefaultFluidTicker as skipped,
                // because copyOf builds a DefaultFluidTicker-based copy and would drop subclass
                // behaviour.
                if (original.getClass() != DefaultFluidTicker.class) { skipped++; continue; }
                // Example: if two fluids share one ticker, the second reuses the first copy,
                // giving patched 2 and wrapped.size() 1.
                GlassAwareFluidTicker wrapper = wrapped.get(original);
                if (wrapper == null) {
                    wrapper = GlassAwareFluidTicker.copyOf((DefaultFluidTicker) original);
                    wrapped.put(original, wrapper);
                }
                tickerField.set(asset, wrapper);
                // The pair is recorded only after the field write succeeded, so shutdown never
                // restores a fluid that was not changed.
                patchedFluids.add(new Object[]{asset, original});
                patched++;
            }
            info("glass-aware fluid ticker installed on " + patched + " fluids ("
                    + wrapped.size() + " ticker instances), " + skipped + " non-default tickers left alone");
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Not fatal: the plugin keeps running without the ticker hook.
            warn("could not install glass-aware fluid ticker — fluids will still flow into glass "
                    + "from above: " + e);
        }
    }
}
