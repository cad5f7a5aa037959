package com.hypixel.hytale.codec;

/** Stand-in for the game server's type: turns a value of a definition into an object. */
public interface Codec<T> {
    Codec<String> STRING = value -> (String) value;
    Codec<Boolean> BOOLEAN = value -> (Boolean) value;

    T decode(Object value);
}
