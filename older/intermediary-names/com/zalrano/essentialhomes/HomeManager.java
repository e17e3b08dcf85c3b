/*
 * Keeps each player's named homes for the current world in memory, keyed by player UUID and then
 * by home name, and writes every change to one JSON file per player under
 * config/essentialhomes/worlds/<world name>. setServer must run first: it picks the world, clears
 * both maps and loads the files, and until it has set dataDir, saveHomes only logs a warning. Each
 * mutator edits the in-memory map and then rewrites that owner's whole file. Sharing is stored as
 * UUIDs in each home's invitedPlayers, while pendingInvitations holds "owner:home" strings in
 * memory only and is never written to disk.
 */
package com.zalrano.essentialhomes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class HomeManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Outer and inner maps are all ConcurrentHashMaps: setHome creates inner maps that way, and
     * loadPlayerHomes copies each loaded map into one.
     */
    private final Map<UUID, Map<String, HomeData>> playerHomes = new ConcurrentHashMap<>();
    /**
     * Maps an invited player's UUID to a set of strings, each made of the owner UUID, a colon and
     * the home name, as built in invitePlayer.
     */
    private final Map<UUID, Set<String>> pendingInvitations = new ConcurrentHashMap<>();
    private Path dataDir;
    private String currentWorldName = null;
    
    public void setServer(MinecraftServer server) {
        if (server == null) return;
        
        // The world name is the file name of the parent of the path that
        // server.method_27050(class_5218.field_24188) returns, and homes are stored per that name.
        String worldName = server.method_27050(class_5218.field_24188).getParent().getFileName().toString();
        
        // A second call for the same world returns here, so in-memory edits are not overwritten by
        // a reload.
        if (worldName.equals(currentWorldName)) {
            return; // Already loaded for this world
        }
        
        // Clear previous data
        currentWorldName = worldName;
        // Both maps are emptied before loading so homes and invitations from an earlier world do
        // not carry into this one; since the name is already recorded, a failed load below is not
        // retried by a later call for the same world.
        playerHomes.clear();
        pendingInvitations.clear();
        
        // Create data directory for this world
        try {
            // This path is relative, so it resolves against the process working directory.
            dataDir = Path.of("config", "essentialhomes", "worlds", worldName);
            Files.createDirectories(dataDir);
            loadAllHomes();
            EssentialHomes.LOGGER.info("Loaded homes for world: " + worldName);
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to create data directory for world " + worldName, e);
        }
    }
    
    public boolean setHome(class_3222 player, String name) {
        UUID playerId = player.method_5667();
        // computeIfAbsent inserts an empty map on first use, so the player gets an entry even when
        // the limit check below then fails.
        Map<String, HomeData> homes = playerHomes.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
        
        int maxHomes = EssentialHomes.getConfigManager().getMaxHomes();
        // Replacing an existing name is allowed at the limit: with a maximum of 3 and homes a, b
        // and c, setting "b" overwrites it, while setting "d" returns false.
        if (homes.size() >= maxHomes && !homes.containsKey(name)) {
            return false; // Max homes reached
        }
        
        HomeData home = new HomeData(
            name,
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            player.method_36454(),
            player.method_36455(),
            player.method_51469().method_27983().toString(),
            playerId
        );
        
        homes.put(name, home);
        saveHomes(playerId);
        return true;
    }
    
    public boolean deleteHome(UUID playerId, String name) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        if (homes != null && homes.containsKey(name)) {
            homes.remove(name);
            saveHomes(playerId);
            return true;
        }
        return false;
    }
    
    public boolean renameHome(UUID playerId, String oldName, String newName) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        // Fails when newName is already taken, which includes renaming a home to its own name.
        if (homes != null && homes.containsKey(oldName) && !homes.containsKey(newName)) {
            HomeData home = homes.remove(oldName);
            // The same object is kept, so its invites and favorite flag survive; only its name
            // field and map key change.
            home.name = newName;
            homes.put(newName, home);
            saveHomes(playerId);
            return true;
        }
        return false;
    }
    
    public HomeData getHome(UUID playerId, String name) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        return homes != null ? homes.get(name) : null;
    }
    
    public Map<String, HomeData> getPlayerHomes(UUID playerId) {
        // Returns the live inner map, so callers see later changes; for a player with no entry it
        // returns an immutable empty map.
        return playerHomes.getOrDefault(playerId, Collections.emptyMap());
    }
    
    public HomeData getFavoriteHome(UUID playerId) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        if (homes == null) return null;
        
        // Returns the first flagged home in map iteration order; after setFavorite exactly one
        // home is flagged.
        return homes.values().stream()
            .filter(h -> h.isFavorite)
            .findFirst()
            .orElse(null);
    }
    
    public boolean setFavorite(UUID playerId, String name) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        if (homes != null && homes.containsKey(name)) {
            // Remove favorite from all homes
            homes.values().forEach(h -> h.isFavorite = false);
            // Set favorite for selected home
            homes.get(name).isFavorite = true;
            saveHomes(playerId);
            return true;
        }
        return false;
    }
    
    public void invitePlayer(UUID homeOwner, String homeName, UUID invitedPlayer) {
        HomeData home = getHome(homeOwner, homeName);
        if (home != null) {
            home.invitedPlayers.add(invitedPlayer);
            // acceptInvitation must be given this same "ownerUUID:homeName" string to remove the
            // entry.
            pendingInvitations.computeIfAbsent(invitedPlayer, k -> new HashSet<>())
                .add(homeOwner + ":" + homeName);
            // Only the owner's file is saved, because invitedPlayers lives in the owner's
            // HomeData; the pending entry stays in memory.
            saveHomes(homeOwner);
        }
    }
    
    public Set<String> getPendingInvitations(UUID playerId) {
        return pendingInvitations.getOrDefault(playerId, Collections.emptySet());
    }
    
    /**
     * Only drops the matching string from the pending set; access itself comes from
     * invitedPlayers, which invitePlayer has already filled.
     */
    public void acceptInvitation(UUID playerId, String invitation) {
        Set<String> invites = pendingInvitations.get(playerId);
        if (invites != null) {
            invites.remove(invitation);
        }
    }
    
    /**
     * Removes this player from the owner's invite list and rewrites the owner's file; an unknown
     * home is ignored.
     */
    public void leaveHome(UUID playerId, UUID homeOwner, String homeName) {
        HomeData home = getHome(homeOwner, homeName);
        if (home != null) {
            home.invitedPlayers.remove(playerId);
            saveHomes(homeOwner);
        }
    }
    
    public List<HomeData> getAccessibleHomes(UUID playerId) {
        // Copies the player's own homes into a new list first, so adding shared homes does not
        // change the stored map.
        List<HomeData> homes = new ArrayList<>(getPlayerHomes(playerId).values());
        
        // Add shared homes
        for (Map.Entry<UUID, Map<String, HomeData>> entry : playerHomes.entrySet()) {
            // Skipping the player's own entry stops their own homes from being added twice, even
            // if their UUID is in their own invitedPlayers.
            if (!entry.getKey().equals(playerId)) {
                for (HomeData home : entry.getValue().values()) {
                    if (home.invitedPlayers.contains(playerId)) {
                        homes.add(home);
                    }
                }
            }
        }
        
        return homes;
    }
    
    /**
     * Rewrites <uuid>.json with the player's full current map; on an IOException the error is
     * logged and the in-memory change stays.
     */
    private void saveHomes(UUID playerId) {
        if (dataDir == null) {
            EssentialHomes.LOGGER.warn("Cannot save homes - dataDir not initialized");
            return;
        }
        
        try {
            Path file = dataDir.resolve(playerId.toString() + ".json");
            Map<String, HomeData> homes = playerHomes.get(playerId);
            try (Writer writer = new FileWriter(file.toFile())) {
                GSON.toJson(homes, writer);
            }
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to save homes for player " + playerId, e);
        }
    }
    
    private void loadAllHomes() {
        if (dataDir == null) {
            EssentialHomes.LOGGER.warn("Cannot load homes - dataDir not initialized");
            return;
        }
        
        try {
            if (!Files.exists(dataDir)) {
                Files.createDirectories(dataDir);
            }
            
            // The stream from Files.list must be closed, hence the try-with-resources; only names
            // ending in .json are loaded.
            try (Stream<Path> files = Files.list(dataDir)) {
                files.filter(path -> path.toString().endsWith(".json"))
                    .forEach(this::loadPlayerHomes);
            }
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to load homes", e);
        }
    }
    
    private void loadPlayerHomes(Path file) {
        try {
            String fileName = file.getFileName().toString();
            // The file name minus ".json" must parse as a UUID; otherwise fromString throws, the
            // catch below logs it and the remaining files still load.
            UUID playerId = UUID.fromString(fileName.replace(".json", ""));
            try (Reader reader = new FileReader(file.toFile())) {
                Map<String, HomeData> homes = GSON.fromJson(reader, 
                    new TypeToken<Map<String, HomeData>>(){}.getType());
                if (homes != null) {
                    // Gson's map is copied into a ConcurrentHashMap so later edits use the same
                    // map type that setHome creates; a file whose content parses to null is
                    // skipped.
                    playerHomes.put(playerId, new ConcurrentHashMap<>(homes));
                }
            }
        } catch (Exception e) {
            EssentialHomes.LOGGER.error("Failed to load homes from " + file, e);
        }
    }
}
