// Stand-in for the host: what Minecraft's server and Fabric Loader do for a mod. It loads each mod whose
// fabric.mod.json is on the class path (its lang file, then its "main" entrypoints), starts the server in
// the folder "world", fires command registration and SERVER_STARTED, then ticks 20 times a second and
// runs the lines typed on standard input on the tick thread:
//   <player> /<command>    <player> move <x> <y> <z> [overworld|the_nether|the_end]    <player> tab /<partial command>
//   /<command> (as the console)    op <player>    stop
// "--singleplayer <player>" makes it an integrated server owned by that player.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class Main {
    public static void main(String[] args) throws Exception {
        String owner = args.length == 2 && args[0].equals("--singleplayer") ? args[1] : null;
        MinecraftServer server = start(owner, System.out::println);
        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    typed.add(line);
                }
            } catch (IOException e) {
                // the end of input
            }
            typed.add("stop");
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            long nextTick = System.nanoTime() + 50_000_000L;
            for (String line; (line = typed.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    return;
                }
                run(server, line);
            }
            server.tickServer();
            // Sleeps out what is left of the 50 ms, so a late tick is simply lost, while
            // Minecraft's loop runs ticks it fell behind on back to back.
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }

    /** Loads the mods and starts a fresh game; {@code owner} is null for a dedicated server. */
    public static MinecraftServer start(String owner, Consumer<String> output)
            throws IOException, ReflectiveOperationException {
        // Listeners from an earlier start are dropped, while Fabric's events keep their listeners
        // for the whole process.
        CommandRegistrationCallback.EVENT.clear();
        ServerLifecycleEvents.SERVER_STARTED.clear();
        ServerTickEvents.END_SERVER_TICK.clear();
        ClassLoader loader = Main.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // The server loads each mod's lang file here, while Minecraft's server loads only its
            // own en_us texts and leaves mod keys to the client.
            try (InputStream lang = loader.getResourceAsStream(
                    "assets/" + mod.get("id").getAsString() + "/lang/en_us.json")) {
                if (lang != null) {
                    Language.load(lang);
                }
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has("main")) {
                // Each entry must be a class name string; Fabric also accepts an object naming a
                // language adapter and a value, which fails here.
                for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance())
                            .onInitialize();
                }
            }
        }
        MinecraftServer server = new MinecraftServer(Files.createDirectories(Path.of("world")), owner, output);
        // The build context is null here, where Minecraft passes its registry lookup.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommandDispatcher(), null,
                owner == null ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /** Runs one typed line. */
    public static void run(MinecraftServer server, String line) {
        if (line.startsWith("/")) {
            execute(new CommandSourceStack(server, null, 4), line.substring(1));
            return;
        }
        String[] parts = line.split(" ", 2);
        if (parts.length < 2 || parts[0].isEmpty()) {
            server.sendSystemMessage(Component.literal("Unknown line: " + line));
        } else if (parts[0].equals("op")) {
            server.getPlayerList().op(parts[1]);
            server.sendSystemMessage(Component.literal("Made " + parts[1] + " a server operator"));
        } else {
            ServerPlayer player = join(server, parts[0]);
            // An operator gets level 2 here, while Minecraft gives its op-permission-level
            // setting, 4 by default.
            CommandSourceStack source = new CommandSourceStack(server, player,
                    server.getPlayerList().isOp(player) ? Commands.LEVEL_GAMEMASTERS : 0);
            if (parts[1].startsWith("/")) {
                execute(source, parts[1].substring(1));
            } else if (parts[1].startsWith("tab /")) {
                List<String> suggestions = server.getCommandDispatcher()
                        .getCompletionSuggestions(parts[1].substring(5), source);
                player.sendSystemMessage(Component.literal("Suggestions: "
                        + (suggestions.isEmpty() ? "none" : String.join(", ", suggestions))));
            } else if (!move(server, player, parts[1].split(" "))) {
                server.sendSystemMessage(Component.literal("Unknown line: " + line));
            }
        }
    }

    private static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            player = new ServerPlayer(server.getLevel("overworld"), name, 0.5, 64, 0.5);
            server.getPlayerList().placeNewPlayer(player);
        }
        return player;
    }

    /** {@code move <x> <y> <z> [level]}: the player walks, or goes through a portal to that level. */
    private static boolean move(MinecraftServer server, ServerPlayer player, String[] words) {
        if (words.length < 4 || words.length > 5 || !words[0].equals("move")) {
            return false;
        }
        ServerLevel level = words.length == 5 ? server.getLevel(words[4]) : player.level();
        try {
            Vec3 to = new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            if (level == null) {
                return false;
            }
            player.teleport(new TeleportTransition(level, to, Vec3.ZERO, player.getYRot(), player.getXRot(),
                    TeleportTransition.DO_NOTHING));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void execute(CommandSourceStack source, String command) {
        try {
            source.getServer().getCommandDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
