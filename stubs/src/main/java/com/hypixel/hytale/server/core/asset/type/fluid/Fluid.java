package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;

/** Stand-in for the game server's class: a fluid with its maximum level and its ticker. */
public class Fluid {
    private static final Fluid EMPTY = new Fluid("Empty", 0, null);
    private static final IndexedLookupTableAssetMap<String, Fluid> ASSET_MAP =
            new IndexedLookupTableAssetMap<>(Fluid::getId, EMPTY);

    private final String id;
    private final int maxFluidLevel;
    private FluidTicker ticker;

    public Fluid(String id, int maxFluidLevel, FluidTicker ticker) {
        this.id = id;
        this.maxFluidLevel = maxFluidLevel;
        this.ticker = ticker;
    }

    public static IndexedLookupTableAssetMap<String, Fluid> getAssetMap() {
        return ASSET_MAP;
    }

    public String getId() {
        return id;
    }

    public int getMaxFluidLevel() {
        return maxFluidLevel;
    }

    public FluidTicker getTicker() {
        return ticker;
    }

    public boolean isUnknown() {
        return this == EMPTY;
    }
}
