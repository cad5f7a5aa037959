package com.hypixel.hytale.server.core.modules.interaction.interaction.config.client;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInteraction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3i;

/** Stand-in for the game server's class: a bucket places its fluid at the block it is used on. */
public class PlaceFluidInteraction extends SimpleInteraction {
    public static final BuilderCodec<PlaceFluidInteraction> CODEC = BuilderCodec.builder(
            PlaceFluidInteraction.class, PlaceFluidInteraction::new, SimpleInteraction.CODEC)
        .<String>append(new KeyedCodec<>("FluidToPlace", Codec.STRING), (interaction, key) -> interaction.fluidKey = key, interaction -> interaction.fluidKey)
        .add()
        .<Boolean>append(new KeyedCodec<>("RemoveItemInHand", Codec.BOOLEAN), (interaction, b) -> interaction.removeItemInHand = b, interaction -> interaction.removeItemInHand)
        .add().build();

    protected String fluidKey;
    /** Carried for the server; the stand-in's item stacks hold no count to take from. */
    protected boolean removeItemInHand;

    public PlaceFluidInteraction() {
    }

    /** Places the fluid named by fluidKey at its maximum level; an unknown key places nothing. */
    @Override
    protected void interactWithBlock(World world, CommandBuffer<EntityStore> commandBuffer, InteractionType type,
            InteractionContext context, ItemStack stack, Vector3i blockPos, CooldownHandler cooldownHandler) {
        int fluidId = Fluid.getAssetMap().getIndex(fluidKey);
        if (fluidId != Integer.MIN_VALUE) world.placeFluid(blockPos.x, blockPos.y, blockPos.z, fluidId);
    }
}
