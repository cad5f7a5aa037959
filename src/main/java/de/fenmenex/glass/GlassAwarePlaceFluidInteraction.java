/*
 * Redirects fluid placement so that a click on Fenmenex glass puts the fluid beside the glass.
 * interactWithBlock shifts the target one block along the clicked face and then hands the call on.
 * The call goes to a delegate built lazily from previousClass, invoked through the reflective
 * INTERACT handle. If the delegate or handle is unavailable, or the call throws, the superclass
 * method runs with the shifted position.
 */
package de.fenmenex.glass;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockFace;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.PlaceFluidInteraction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.joml.Vector3i;

/**
 * Glass-aware variant of {@link PlaceFluidInteraction}.
 *
 * <p>When the player clicks a Fenmenex glass block, the effective target position is moved one
 * block towards the clicked block face, so the fluid is placed next to the glass instead of
 * into it.
 *
 * <p>If {@link #previousClass} holds another {@code PlaceFluidInteraction} subclass, an instance
 * of it is built with this interaction's fields and used as the delegate; otherwise the
 * superclass method is called directly.
 */
public class GlassAwarePlaceFluidInteraction extends PlaceFluidInteraction {

    /**
     * Inherits every SimpleInteraction key and builds instances with the no-argument constructor.
     * FluidToPlace and RemoveItemInHand map onto the inherited fluidKey and removeItemInHand
     * fields.
     */
    public static final BuilderCodec<GlassAwarePlaceFluidInteraction> CODEC = BuilderCodec.builder(
            GlassAwarePlaceFluidInteraction.class,
            GlassAwarePlaceFluidInteraction::new,
            SimpleInteraction.CODEC
        )
        .documentation("Places the current or given block (glass-aware).")
        .<String>append(new KeyedCodec<>("FluidToPlace", Codec.STRING), (interaction, fluidKey) -> interaction.fluidKey = fluidKey, interaction -> interaction.fluidKey)
        .add()
        .<Boolean>append(new KeyedCodec<>("RemoveItemInHand", Codec.BOOLEAN), (interaction, b) -> interaction.removeItemInHand = b, interaction -> interaction.removeItemInHand)
        .add().build();

    /**
     * The class this interaction wraps. It is read once per instance, at delegate resolution, so a
     * later change reaches only instances that have not resolved yet.
     */
    static volatile Class<?> previousClass;

    /**
     * Reflection is needed because Java does not let this subclass, in another package, call the
     * protected interactWithBlock through a reference typed PlaceFluidInteraction. Method.invoke
     * still dispatches to the delegate's override. A failed lookup leaves this null, which turns
     * delegation off.
     */
    private static final Method INTERACT;
    static {
        Method m = null;
        try {
            m = PlaceFluidInteraction.class.getDeclaredMethod("interactWithBlock",
                World.class, CommandBuffer.class, InteractionType.class,
                InteractionContext.class, ItemStack.class, Vector3i.class, CooldownHandler.class);
            m.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {
        }
        INTERACT = m;
    }

    private transient volatile PlaceFluidInteraction delegate;
    private transient volatile boolean delegateResolved;

    /**
     * Non-glass targets, and glass clicked without client state, pass through unchanged. Placement
     * then prefers the delegate over the superclass.
     */
    @Override
    protected void interactWithBlock(
        World world,
        CommandBuffer<EntityStore> commandBuffer,
        InteractionType interactionType,
        InteractionContext context,
        ItemStack stack,
        Vector3i blockPos,
        CooldownHandler cooldownHandler
    ) {
        Vector3i targetPos = blockPos;
        if (isFenmenexGlass(world, blockPos)) {
            // Without client state there is no clicked face to move towards.
            BlockFace face = context.getClientState() != null
                ? BlockFace.fromProtocolFace(context.getClientState().blockFace)
                : null;
            if (face != null) {
                // Copies blockPos before adding, so the caller's vector is not changed. For
                // example, glass at (10, 64, 5) with face direction (0, 1, 0) gives (10, 65, 5).
                targetPos = new Vector3i(blockPos).add(face.getDirection());
            }
        }
        PlaceFluidInteraction d = delegate();
        if (d != null && INTERACT != null) {
            try {
                INTERACT.invoke(d, world, commandBuffer, interactionType, context, stack, targetPos, cooldownHandler);
                return;
            } catch (ReflectiveOperationException | RuntimeException ex) {
                FenmenexGlass.warn("PlaceFluid delegate failed, falling back to native: " + ex);
            }
        }
        super.interactWithBlock(world, commandBuffer, interactionType, context, stack, targetPos, cooldownHandler);
    }

    /** Lazily builds an instance of the previously registered class carrying this instance's fields. */
    private PlaceFluidInteraction delegate() {
        // Double-checked: delegate is written before the volatile flag. A reader that sees
        // delegateResolved as true therefore also sees the delegate, even a null one, and
        // resolution runs once per instance.
        if (delegateResolved) return delegate;
        synchronized (this) {
            if (delegateResolved) return delegate;
            PlaceFluidInteraction d = null;
            Class<?> cls = previousClass;
            // Excludes the stock class, which the superclass call already covers, and this class,
            // whose instance would repeat this same shift-and-delegate logic.
            if (cls != null
                && cls != PlaceFluidInteraction.class
                && cls != GlassAwarePlaceFluidInteraction.class
                && PlaceFluidInteraction.class.isAssignableFrom(cls)) {
                try {
                    // Requires a no-argument constructor, whatever its access. Without one the
                    // lookup throws and this instance falls back to the superclass.
                    Constructor<?> ctor = cls.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    d = (PlaceFluidInteraction) ctor.newInstance();
                    // Only fields declared from PlaceFluidInteraction upward are copied, by
                    // reference. Fields the delegate class declares itself keep their constructor
                    // values.
                    for (Class<?> c = PlaceFluidInteraction.class; c != null && c != Object.class; c = c.getSuperclass()) {
                        for (Field f : c.getDeclaredFields()) {
                            if (Modifier.isStatic(f.getModifiers())) continue;
                            f.setAccessible(true);
                            f.set(d, f.get(this));
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    // Because the null result is cached, this warning appears once per instance
                    // and later calls go straight to the superclass.
                    FenmenexGlass.warn("cannot build PlaceFluid delegate " + cls.getName() + ": " + ex);
                    d = null;
                }
            }
            delegate = d;
            delegateResolved = true;
            return d;
        }
    }

    private static boolean isFenmenexGlass(World world, Vector3i pos) {
        BlockType bt = WorldAccess.getBlockType(world, pos);
        return GlassBlocks.isGlass(bt);
    }
}
