package com.hypixel.hytale.assetstore.map;

import java.util.function.Function;

/** Stand-in for the game server's class: the asset map of block types. */
public class BlockTypeAssetMap<K, T> extends IndexedLookupTableAssetMap<K, T> {
    public BlockTypeAssetMap(Function<T, K> keyOf, T empty) {
        super(keyOf, empty);
    }
}
