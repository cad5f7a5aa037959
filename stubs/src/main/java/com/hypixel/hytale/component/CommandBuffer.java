package com.hypixel.hytale.component;

/** Stand-in for the game server's class: gives a handler the store's external data. */
public class CommandBuffer<ECS> {
    private final ECS externalData;

    public CommandBuffer(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }
}
