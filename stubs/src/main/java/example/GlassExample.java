package example;

import com.hypixel.hytale.protocol.BlockFace;
import com.hypixel.hytale.protocol.DrawType;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.DefaultFluidTicker;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInteraction;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.Map;

import org.joml.Vector3i;

/**
 * The host's part, done as the game server would do it: block types, fluids and a small world,
 * the plug-in loaded by its manifest, then a water bucket used on glass, glass placed into water
 * and fluid ticks, with one slice of the world (z = 8) printed after each step.
 */
public final class GlassExample {
    private GlassExample() {}

    /**
     * Rock_Stone (Cube), Glass_Clear (Model), a Water_Source whose plain ticker spreads as Water
     * (both share it), and a world of 2 x 2 x 2 sections on a stone floor at y = 0.
     */
    public static World createWorld() {
        int stone = BlockType.getAssetMap().add(new BlockType("Rock_Stone", DrawType.Cube, false));
        BlockType.getAssetMap().add(new BlockType("Glass_Clear", DrawType.Model, false));
        DefaultFluidTicker water = new DefaultFluidTicker("Water", null);
        Fluid.getAssetMap().add(new Fluid("Water_Source", 8, water));
        Fluid.getAssetMap().add(new Fluid("Water", 8, water));
        World world = new World(2, 2, 2);
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) world.setBlock(x, 0, z, stone);
        }
        return world;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        World world = createWorld();
        PluginManager plugins = new PluginManager(world);
        plugins.load();

        world.placeBlock(new ItemStack("Glass_Clear"), 8, 1, 8);
        SimpleInteraction bucket = (SimpleInteraction) Interaction.CODEC.decode(Map.of(
                "Type", "PlaceFluid", "FluidToPlace", "Water_Source", "RemoveItemInHand", true));
        bucket.interactOnBlock(world, InteractionType.Secondary,
                new InteractionContext(new InteractionContext.ClientState(BlockFace.Up)),
                new ItemStack("Bucket_Water"), new Vector3i(8, 1, 8));
        print(world, "water bucket used on the top of the glass block at (8, 1, 8)");

        for (int i = 0; i < 3; i++) world.tick();
        print(world, "3 fluid ticks: the water spreads over the glass and falls beside it");

        world.placeBlock(new ItemStack("Glass_Clear"), 10, 1, 8);
        Thread.sleep(100);
        world.tick();
        print(world, "glass placed into the water at (10, 1, 8), then 1 tick");

        plugins.stop();
    }

    /** Rows y = 3 down to 0, x = 3 to 12: a fluid level, # stone, G glass, . air. */
    private static void print(World world, String title) {
        System.out.println(title + ":");
        for (int y = 3; y >= 0; y--) {
            StringBuilder row = new StringBuilder("  ");
            for (int x = 3; x <= 12; x++) {
                int level = world.getFluidSectionByBlock(x, y, 8).getFluidLevel(x, y, 8);
                DrawType draw = world.getBlockType(x, y, 8).getDrawType();
                row.append(level > 0 ? (char) ('0' + level) : draw == DrawType.Cube ? '#' : draw == DrawType.Model ? 'G' : '.');
            }
            System.out.println(row);
        }
    }
}
