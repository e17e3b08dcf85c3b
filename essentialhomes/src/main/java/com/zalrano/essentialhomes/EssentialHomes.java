/*
 * Mod entry point: onInitialize builds the config, home and teleport managers and wires them to
 * server events. Command trees are registered on each command registration event, the home manager
 * receives the server once it has started, and the teleport manager is ticked at the end of every
 * server tick. The managers sit in static fields behind static getters and stay null until
 * onInitialize has run.
 */
package com.zalrano.essentialhomes;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EssentialHomes implements ModInitializer {
    public static final String MOD_ID = "essentialhomes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static HomeManager homeManager;
    private static ConfigManager configManager;
    private static TeleportManager teleportManager;

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing EssentialHomes by ExampleDev");

        configManager = new ConfigManager();
        homeManager = new HomeManager();
        teleportManager = new TeleportManager();

        // Fires for every command dispatcher the server builds, so both trees are added to each
        // one.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            HomeCommands.register(dispatcher);
            AdminCommands.register(dispatcher);
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            LOGGER.info("Server started, loading homes for world...");
            homeManager.setServer(server);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            teleportManager.tick(server);
        });

        LOGGER.info("EssentialHomes initialized successfully!");
    }

    public static HomeManager getHomeManager() {
        return homeManager;
    }

    public static ConfigManager getConfigManager() {
        return configManager;
    }

    public static TeleportManager getTeleportManager() {
        return teleportManager;
    }
}
