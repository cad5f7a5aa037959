package com.hypixel.hytale.assetstore.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the game server's class: assets by index and key; index 0 holds the empty entry.
 */
public class IndexedLookupTableAssetMap<K, T> {
    private final Function<T, K> keyOf;
    private final List<T> assets = new ArrayList<>();
    private final Map<K, Integer> indexes = new HashMap<>();

    public IndexedLookupTableAssetMap(Function<T, K> keyOf, T empty) {
        this.keyOf = keyOf;
        add(empty);
    }

    /** Adds an asset, or replaces the one with the same key in place; returns its index. */
    public int add(T asset) {
        Integer index = indexes.putIfAbsent(keyOf.apply(asset), assets.size());
        if (index != null) {
            assets.set(index, asset);
            return index;
        }
        assets.add(asset);
        return assets.size() - 1;
    }

    public T getAsset(int index) {
        return index >= 0 && index < assets.size() ? assets.get(index) : null;
    }

    public int getIndex(K key) {
        return indexes.getOrDefault(key, Integer.MIN_VALUE);
    }

    public int getNextIndex() {
        return assets.size();
    }
}
