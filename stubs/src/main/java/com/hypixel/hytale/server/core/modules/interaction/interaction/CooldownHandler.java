package com.hypixel.hytale.server.core.modules.interaction.interaction;

/** Stand-in for the game server's class: the cooldowns of an interacting entity; the stand-in has none. */
public class CooldownHandler {
}
