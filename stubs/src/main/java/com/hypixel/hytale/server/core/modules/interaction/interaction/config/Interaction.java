package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.codec.TypeCodec;

/** Stand-in for the game server's class: an interaction, decoded by the type its definition names. */
public abstract class Interaction {
    public static final TypeCodec<Interaction> CODEC = new TypeCodec<>();
}
