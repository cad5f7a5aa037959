package com.hypixel.hytale.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game server's class: decodes a definition into the class that its "Type" is
 * registered to at that moment.
 */
public class TypeCodec<T> implements Codec<T> {
    private final Map<String, Map.Entry<Class<? extends T>, Codec<? extends T>>> types = new HashMap<>();

    public <C extends T> void register(String type, Class<C> cls, Codec<C> codec) {
        types.put(type, Map.entry(cls, codec));
    }

    public Class<? extends T> getClassFor(String type) {
        Map.Entry<Class<? extends T>, Codec<? extends T>> entry = types.get(type);
        return entry != null ? entry.getKey() : null;
    }

    @Override
    public T decode(Object value) {
        Object type = ((Map<?, ?>) value).get("Type");
        Map.Entry<Class<? extends T>, Codec<? extends T>> entry = types.get(type);
        if (entry == null) throw new IllegalArgumentException("unknown Type " + type);
        return entry.getValue().decode(value);
    }
}
