/*
 * Keeps each player's named homes, the cross-player invitations and a UUID-to-name cache in memory
 * for one world at a time, and mirrors them to JSON files under
 * config/essentialhomes/worlds/<world>. setServer has to run first: it sets dataDir, clears the
 * home and invitation maps and reloads them from disk; until then, saves are skipped with a
 * warning. Most mutating methods change the maps and then call saveHomes, which rewrites the
 * owner's <uuid>.json and then both underscore-prefixed meta files. An invitation is recorded
 * twice, as the guest's UUID in the home's invitedPlayers and as an "ownerUuid:homeName" key in
 * pendingInvitations, and delete, rename and leave keep the two in step.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class HomeManager {

    /**
     * Gson serializes HomeData by reflection, so its field names become the JSON keys in each
     * player file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Player UUID -> Map<HomeName, HomeData>
    private final Map<UUID, Map<String, HomeData>> playerHomes = new ConcurrentHashMap<>();

    // Invitation system
    private final Map<UUID, Set<String>> pendingInvitations = new ConcurrentHashMap<>();
    /**
     * Keyed by the UUID string rather than a UUID, so it serializes to JSON as is.
     * getCachedPlayerName can also be asked with arbitrary string keys.
     */
    private final Map<String, String> playerNameCache = new ConcurrentHashMap<>();

    /**
     * Null until setServer first runs; saveHomes, saveMeta and loadAllHomes all check for this.
     */
    private Path dataDir;
    private String currentWorldName = null;

    /**
     * For a world root path such as saves/MyWorld/., the parent is saves/MyWorld and the world
     * name taken is MyWorld.
     */
    public void setServer(MinecraftServer server) {
        if (server == null)
            return;

        // Extract world name from the world root path's parent directory
        String worldName = server.getWorldPath(LevelResource.ROOT).getParent().getFileName().toString();

        // If already loaded for this world, skip
        if (worldName.equals(currentWorldName)) {
            return;
        }

        // Recorded before loading, so a later call for the same world returns early even if this
        // load failed.
        currentWorldName = worldName;

        // Clear old data before loading new world
        playerHomes.clear();
        // playerNameCache is not cleared, so names cached in an earlier world stay and are written
        // into this world's names file on the next save.
        pendingInvitations.clear();

        try {
            // A relative path, so it resolves against the server's working directory rather than
            // the world folder.
            dataDir = Path.of("config", "essentialhomes", "worlds", worldName);
            Files.createDirectories(dataDir);
            // Only createDirectories can throw into the catch below; both load methods catch and
            // log their own errors.
            loadAllHomes();
            loadMeta();
            EssentialHomes.LOGGER.info("Loaded homes for world: " + worldName);
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to create data directory for world " + worldName, e);
        }
    }

    /**
     * LIMIT_REACHED and NAME_TAKEN are returned without changing anything.
     */
    public enum SetHomeResult {
        SUCCESS,
        LIMIT_REACHED,
        NAME_TAKEN
    }

    /**
     * The name check runs before the limit check, so a duplicate name at the limit reports
     * NAME_TAKEN. Names are compared case-insensitively: with "Base" saved, "base" is rejected.
     */
    public SetHomeResult setHome(ServerPlayer player, String name) {
        UUID playerId = player.getUUID();
        Map<String, HomeData> homes = playerHomes.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());

        // Check if a home with this name already exists
        boolean nameTaken = homes.keySet().stream()
                .anyMatch(existing -> existing.equalsIgnoreCase(name));

        if (nameTaken) {
            return SetHomeResult.NAME_TAKEN;
        }

        // Check max homes
        int maxHomes = EssentialHomes.getConfigManager().getMaxHomes();
        // With maxHomes 3 and three homes saved, this returns LIMIT_REACHED. Lowering the limit
        // later never removes existing homes.
        if (homes.size() >= maxHomes) {
            return SetHomeResult.LIMIT_REACHED;
        }

        // The dimension is stored as the ResourceKey's toString text.
        HomeData home = new HomeData(
                name,
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                player.level().dimension().toString(),
                playerId);

        // The key keeps the exact casing given. getHome, deleteHome and setFavorite use exact-key
        // lookups, so "base" will not find "Base".
        homes.put(name, home);
        saveHomes(playerId);
        return SetHomeResult.SUCCESS;
    }

    /**
     * Matches the name exactly and returns false when the player or the home is unknown.
     */
    public boolean deleteHome(UUID playerId, String name) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        if (homes == null || !homes.containsKey(name)) {
            return false;
        }

        // Clean up pending invitations for this home before deleting
        HomeData home = homes.get(name);
        if (home != null) {
            String invKey = playerId.toString() + ":" + name;
            // Only guests listed in invitedPlayers are visited, and each one's pending key for
            // this home is removed.
            for (UUID invitedId : home.invitedPlayers) {
                Set<String> invites = pendingInvitations.get(invitedId);
                if (invites != null) {
                    invites.remove(invKey);
                }
            }
        }

        homes.remove(name);
        saveHomes(playerId);
        return true;
    }

    public boolean renameHome(UUID playerId, String oldName, String newName) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        if (homes == null || !homes.containsKey(oldName)) {
            return false;
        }

        // Check if new name is taken
        boolean nameTaken = homes.keySet().stream()
                .anyMatch(existing -> !existing.equals(oldName) && existing.equalsIgnoreCase(newName));
        if (nameTaken) {
            return false;
        }

        // The same HomeData object moves to the new key, so its favorite flag and invited list
        // carry over. Its name field is updated to match the key.
        HomeData home = homes.remove(oldName);
        home.name = newName;
        homes.put(newName, home);

        // Pending invitations name the home, so move them to the new name
        String oldKey = playerId.toString() + ":" + oldName;
        for (UUID invitedId : home.invitedPlayers) {
            Set<String> invites = pendingInvitations.get(invitedId);
            // The new key is only added where the old one was still pending, so invitations that
            // were already accepted are not brought back.
            if (invites != null && invites.remove(oldKey)) {
                invites.add(playerId.toString() + ":" + newName);
            }
        }
        saveHomes(playerId);
        return true;
    }

    /**
     * Returns null both for an unknown player and for an unknown name.
     */
    public HomeData getHome(UUID playerId, String name) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        return homes != null ? homes.get(name) : null;
    }

    /**
     * Returns the live map rather than a copy. An unknown player gets an immutable empty map.
     */
    public Map<String, HomeData> getPlayerHomes(UUID playerId) {
        return playerHomes.getOrDefault(playerId, Collections.emptyMap());
    }

    /**
     * If more than one home is flagged, map iteration order decides which one is returned.
     */
    public HomeData getFavoriteHome(UUID playerId) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        if (homes == null)
            return null;

        return homes.values().stream()
                .filter(h -> h.isFavorite)
                .findFirst()
                .orElse(null);
    }

    public boolean setFavorite(UUID playerId, String name) {
        Map<String, HomeData> homes = playerHomes.get(playerId);
        if (homes == null || !homes.containsKey(name)) {
            return false;
        }

        // Remove favorite from all other homes
        homes.values().forEach(h -> h.isFavorite = false);

        // Set new favorite
        homes.get(name).isFavorite = true;
        saveHomes(playerId);
        return true;
    }

    /**
     * Does nothing if the home does not exist. The pending key goes into a HashSet, so repeating
     * an invite does not duplicate it there.
     */
    public void invitePlayer(UUID homeOwner, String homeName, UUID invitedPlayer) {
        HomeData home = getHome(homeOwner, homeName);
        if (home != null) {
            home.invitedPlayers.add(invitedPlayer);
            pendingInvitations.computeIfAbsent(invitedPlayer, k -> new HashSet<>())
                    .add(homeOwner.toString() + ":" + homeName);
            saveHomes(homeOwner);
        }
    }

    /**
     * Returns the live set, which leaveHome relies on to remove a key. For a player with none,
     * removing from the empty set returns false without error.
     */
    public Set<String> getPendingInvitations(UUID playerId) {
        return pendingInvitations.getOrDefault(playerId, Collections.emptySet());
    }

    /**
     * Only drops the pending key; the access itself already exists in invitedPlayers from
     * invitePlayer. Because of that, only the meta files are saved.
     */
    public void acceptInvitation(UUID playerId, String invitation) {
        Set<String> invites = pendingInvitations.get(playerId);
        if (invites != null) {
            invites.remove(invitation);
            saveMeta();
        }
    }

    /**
     * Clears both records of the invitation and saves the owner's file.
     */
    public void leaveHome(UUID playerId, UUID homeOwner, String homeName) {
        HomeData home = getHome(homeOwner, homeName);
        if (home != null) {
            home.invitedPlayers.remove(playerId);
            getPendingInvitations(playerId).remove(homeOwner.toString() + ":" + homeName);
            saveHomes(homeOwner);
        }
    }

    /**
     * Lists the player's own homes first, then invited homes in map iteration order. The list is
     * new, but the HomeData objects in it are the stored ones.
     */
    public List<HomeData> getAccessibleHomes(UUID playerId) {
        List<HomeData> homes = new ArrayList<>(getPlayerHomes(playerId).values());

        // Add homes where player is invited
        for (Map.Entry<UUID, Map<String, HomeData>> entry : playerHomes.entrySet()) {
            // Skipping the player's own entry stops a home the player is invited to from being
            // listed twice.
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

    public void cachePlayerName(UUID playerId, String name) {
        playerNameCache.put(playerId.toString(), name);
    }

    /**
     * Unknown keys longer than 16 characters are shortened; "123e4567-e89b-12d3-a456-426614174000"
     * becomes "123e4567...". Shorter unknown keys are returned unchanged.
     */
    public String getCachedPlayerName(String uuidOrKey) {
        return playerNameCache.getOrDefault(uuidOrKey,
                uuidOrKey.length() > 16 ? uuidOrKey.substring(0, 8) + "..." : uuidOrKey);
    }

    /**
     * Overwrites the whole file for this player. saveMeta still runs even if that write failed.
     */
    private void saveHomes(UUID playerId) {
        if (dataDir == null) {
            EssentialHomes.LOGGER.warn("Cannot save homes - dataDir not initialized");
            return;
        }
        try {
            // Save player's homes
            Path file = dataDir.resolve(playerId.toString() + ".json");
            Map<String, HomeData> homes = playerHomes.get(playerId);
            try (Writer writer = new FileWriter(file.toFile())) {
                GSON.toJson(homes, writer);
            }
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to save homes for player " + playerId, e);
        }
        saveMeta();
    }

    /**
     * Both files are fully rewritten each time, and UUID keys are turned into strings so Gson can
     * write them as object keys.
     */
    private void saveMeta() {
        if (dataDir == null)
            return;

        // Save pending invitations
        try {
            Path invFile = dataDir.resolve("_pending_invitations.json");
            Map<String, Set<String>> serializable = new HashMap<>();
            pendingInvitations.forEach((uuid, set) -> serializable.put(uuid.toString(), set));
            try (Writer writer = new FileWriter(invFile.toFile())) {
                GSON.toJson(serializable, writer);
            }

            // Save player name cache
            Path namesFile = dataDir.resolve("_player_names.json");
            try (Writer writer = new FileWriter(namesFile.toFile())) {
                GSON.toJson(playerNameCache, writer);
            }
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to save meta data", e);
        }
    }

    /**
     * Loaded entries are merged into the existing maps with put and putAll rather than replacing
     * them.
     */
    private void loadMeta() {
        if (dataDir == null)
            return;

        // Load pending invitations
        try {
            Path invFile = dataDir.resolve("_pending_invitations.json");
            if (Files.exists(invFile)) {
                try (Reader reader = new FileReader(invFile.toFile())) {
                    Map<String, Set<String>> loaded = GSON.fromJson(reader,
                            new TypeToken<Map<String, Set<String>>>() {
                            }.getType());
                    if (loaded != null) {
                        loaded.forEach((uuidStr, set) -> {
                            try {
                                // Any entry whose key is not a valid UUID, or that otherwise fails
                                // to convert, is dropped silently.
                                pendingInvitations.put(UUID.fromString(uuidStr), new HashSet<>(set));
                            } catch (Exception e) {
                                // Skip invalid UUIDs
                            }
                        });
                    }
                }
            }

            // Load player name cache
            Path namesFile = dataDir.resolve("_player_names.json");
            if (Files.exists(namesFile)) {
                try (Reader reader = new FileReader(namesFile.toFile())) {
                    Map<String, String> loaded = GSON.fromJson(reader, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (loaded != null) {
                        playerNameCache.putAll(loaded);
                    }
                }
            }
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to load meta data", e);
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
            try (Stream<Path> files = Files.list(dataDir)) {
                // Underscore-prefixed files hold the meta data, so they are excluded. Any other
                // .json file whose name is not a UUID fails in loadPlayerHomes and is logged.
                files.filter(path -> path.toString().endsWith(".json") && !path.getFileName().toString().startsWith("_"))
                        .forEach(this::loadPlayerHomes);
            }
        } catch (IOException e) {
            EssentialHomes.LOGGER.error("Failed to load homes", e);
        }
    }

    private void loadPlayerHomes(Path file) {
        try {
            String fileName = file.getFileName().toString();
            // For a file named "123e4567-e89b-12d3-a456-426614174000.json", stripping the
            // extension leaves the owner's UUID.
            UUID playerId = UUID.fromString(fileName.replace(".json", ""));

            try (Reader reader = new FileReader(file.toFile())) {
                Map<String, HomeData> homes = GSON.fromJson(reader,
                        new TypeToken<Map<String, HomeData>>() {
                        }.getType());
                if (homes != null) {
                    // Copied into a ConcurrentHashMap, the same map type that setHome creates, so
                    // later edits behave the same as for new players.
                    playerHomes.put(playerId, new ConcurrentHashMap<>(homes));
                }
            }
        } catch (Exception e) {
            // A bad file is logged and skipped, and the remaining files still load.
            EssentialHomes.LOGGER.error("Failed to load homes from " + file, e);
        }
    }
}
