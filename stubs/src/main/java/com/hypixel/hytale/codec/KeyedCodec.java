package com.hypixel.hytale.codec;

import java.util.Map;

/** Stand-in for the game server's class: a codec for the value under one key of a definition. */
public class KeyedCodec<T> {
    private final String key;
    private final Codec<T> codec;

    public KeyedCodec(String key, Codec<T> codec) {
        this.key = key;
        this.codec = codec;
    }

    /** The decoded value, or null when the definition lacks the key. */
    public T get(Map<?, ?> definition) {
        return definition.containsKey(key) ? codec.decode(definition.get(key)) : null;
    }
}
