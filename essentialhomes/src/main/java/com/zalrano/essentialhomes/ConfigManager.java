/*
 * Holds the mod's four settings in memory and mirrors them to config/essentialhomes.json as
 * indented JSON through Gson. The constructor makes the directory and then loads; a load reads the
 * file or, if none exists, writes the defaults. Each setter clamps its value, stores it and
 * rewrites the whole file at once, while getters read only the in-memory copy, so hand edits to
 * the file apply only after loadConfig runs again.
 */
package com.zalrano.essentialhomes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private Config config;
    private Path configFile;

    public ConfigManager() {
        try {
            // A relative path, so the directory is resolved against the server's working
            // directory.
            Path configDir = Path.of("config");
            Files.createDirectories(configDir);
            
            configFile = configDir.resolve("essentialhomes.json");
            
            loadConfig();
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to create config directory", e);
            // If the directory can't be made, no file is read and the defaults stay in memory.
            config = new Config();
        }
    }

    public boolean loadConfig() {
        if (Files.exists(configFile)) {
            try (Reader reader = new FileReader(configFile.toFile())) {
                // Keys missing from the file keep the defaults declared in Config, since Gson
                // builds the object through its no-argument constructor.
                config = GSON.fromJson(reader, Config.class);
                // An empty file parses to null; fall back to defaults
                if (config == null) {
                    config = new Config();
                }
            } catch (Exception e) {
                EssentialHomes.LOGGER.error("Failed to load config, keeping the current settings", e);
                // A malformed file keeps the settings already loaded; only a first load, with
                // nothing in memory yet, falls back to defaults.
                if (config == null) {
                    config = new Config();
                }
                return false;
            }
        } else {
            config = new Config();
            // Writes the defaults out so a fresh install gets a file to edit.
            saveConfig();
        }
        return true;
    }

    public void saveConfig() {
        // FileWriter truncates, so each save replaces the whole file; a failure is only logged and
        // the in-memory value stands.
        try (Writer writer = new FileWriter(configFile.toFile())) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to save config", e);
        }
    }

    public int getMaxHomes() {
        return config.maxHomes;
    }

    public void setMaxHomes(int value) {
        // Clamped rather than rejected: setMaxHomes(0) stores 1, and the two timing setters turn
        // -5 into 0.
        config.maxHomes = Math.max(1, value);
        saveConfig();
    }

    public int getTeleportDelay() {
        return config.teleportDelay;
    }

    public void setTeleportDelay(int value) {
        config.teleportDelay = Math.max(0, value);
        saveConfig();
    }

    public int getTeleportCooldown() {
        return config.teleportCooldown;
    }

    public void setTeleportCooldown(int value) {
        config.teleportCooldown = Math.max(0, value);
        saveConfig();
    }

    public boolean isAllowCrossDimension() {
        return config.allowCrossDimension;
    }

    public void setAllowCrossDimension(boolean value) {
        config.allowCrossDimension = value;
        saveConfig();
    }

    /**
     * Field names are the JSON keys, and the initializers are the defaults.
     */
    private static class Config {
        public int maxHomes = 5;
        public int teleportDelay = 3;
        public int teleportCooldown = 0;
        public boolean allowCrossDimension = true;
    }
}
