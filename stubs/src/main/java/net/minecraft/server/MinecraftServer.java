// Plain stand-in for Minecraft: the server with its world folder, its three levels, its players and its
// commands. What each player and the console receives is printed as "[<name>] <text>".
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final String owner;
    private final Consumer<String> output;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<ServerLevel> levels = List.of(new ServerLevel(this, "overworld"),
            new ServerLevel(this, "the_nether"), new ServerLevel(this, "the_end"));

    /** {@code owner} is the player who owns a singleplayer server, null for a dedicated one. */
    public MinecraftServer(Path worldFolder, String owner, Consumer<String> output) {
        this.worldFolder = worldFolder;
        this.owner = owner;
        this.output = output;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    /** The level named like {@code the_nether}, or null. */
    public ServerLevel getLevel(String name) {
        return levels.stream().filter(l -> l.dimension().location().equals("minecraft:" + name))
                .findFirst().orElse(null);
    }

    public boolean isDedicatedServer() {
        return owner == null;
    }

    public boolean isSingleplayerOwner(NameAndId profile) {
        return profile.name().equals(owner);
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return dispatcher;
    }

    /** The server console's own messages. */
    public void sendSystemMessage(Component message) {
        print("Server", message);
    }

    public void print(String recipient, Component message) {
        output.accept("[" + recipient + "] " + message.getString());
    }

    public void tickServer() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
