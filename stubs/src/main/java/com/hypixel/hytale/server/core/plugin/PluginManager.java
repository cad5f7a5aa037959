package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.PlaceFluidInteraction;
import com.hypixel.hytale.server.core.universe.world.World;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game server's class: loads the plug-in whose manifest.json is on the class
 * path, sets it up and starts it, and shuts it down on stop.
 */
public class PluginManager {
    private static final Pattern MAIN = Pattern.compile("\"Main\"\\s*:\\s*\"([^\"]+)\"");

    private final World world;
    private JavaPlugin plugin;

    /** The server registers its own interactions before any plug-in loads. */
    public PluginManager(World world) {
        this.world = world;
        Interaction.CODEC.register("PlaceFluid", PlaceFluidInteraction.class, PlaceFluidInteraction.CODEC);
    }

    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String manifest;
        try (InputStream in = loader.getResourceAsStream("manifest.json")) {
            if (in == null) throw new IOException("no manifest.json on the class path");
            manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher main = MAIN.matcher(manifest);
        if (!main.find()) throw new IOException("manifest.json names no Main");
        plugin = (JavaPlugin) Class.forName(main.group(1), true, loader)
                .getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(world.getEntityStore().getStore()));
        plugin.setup();
        plugin.start();
        return plugin;
    }

    public void stop() {
        plugin.shutdown();
    }
}
