package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3i;

/** Stand-in for the game server's class: an interaction that acts on the block it is used on. */
public class SimpleInteraction extends Interaction {
    public static final BuilderCodec<SimpleInteraction> CODEC =
            BuilderCodec.builder(SimpleInteraction.class, SimpleInteraction::new, null).build();

    /** How the host runs the interaction on a block. */
    public void interactOnBlock(World world, InteractionType type, InteractionContext context, ItemStack stack,
                                Vector3i blockPos) {
        interactWithBlock(world, new CommandBuffer<>(world.getEntityStore()), type, context, stack, blockPos,
                new CooldownHandler());
    }

    protected void interactWithBlock(World world, CommandBuffer<EntityStore> commandBuffer, InteractionType type,
            InteractionContext context, ItemStack stack, Vector3i blockPos, CooldownHandler cooldownHandler) {
    }
}
