package com.hypixel.hytale.server.core.inventory;

/** Stand-in for the game server's class: an item in an inventory slot. */
public class ItemStack {
    private final String itemId;

    public ItemStack(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
