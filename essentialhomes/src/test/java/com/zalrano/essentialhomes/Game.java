package com.zalrano.essentialhomes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The host stand-in started in process, in the tests' working directory (target/test-run). */
final class Game {
    /**
     * Every line the server prints is appended here; type and tick return only the part added
     * during their own call.
     */
    final List<String> output = new ArrayList<>();
    final MinecraftServer server;

    private Game(String owner) throws Exception {
        // A null owner starts a dedicated server, and a name starts a singleplayer game owned by
        // that player.
        server = Main.start(owner, output::add);
    }

    /** A new game with no config and no world. */
    static Game fresh() throws Exception {
        return fresh(null);
    }

    /** A new singleplayer game owned by {@code owner}, or a dedicated one for null. */
    static Game fresh(String owner) throws Exception {
        // Clearing both folders first keeps config and homes from passing between tests; restart
        // skips this so the saved files are read again.
        delete(Path.of("config"));
        delete(Path.of("world"));
        return new Game(owner);
    }

    /** The same folder started again. */
    static Game restart() throws Exception {
        return new Game(null);
    }

    /** Starts a game with {@code start}; the log that it writes goes into {@code log}. */
    static Game logged(Callable<Game> start, ByteArrayOutputStream log) throws Exception {
        PrintStream err = System.err;
        // With autoflush on, log lines reach the buffer at once, and the finally block puts
        // System.err back even when start throws.
        System.setErr(new PrintStream(log, true));
        try {
            return start.call();
        } finally {
            System.setErr(err);
        }
    }

    /** Runs typed lines; returns what they printed. */
    List<String> type(String... lines) {
        int from = output.size();
        for (String line : lines) {
            Main.run(server, line);
        }
        // Copied so that later output cannot change the returned list.
        return List.copyOf(output.subList(from, output.size()));
    }

    /** Ticks the server; returns what was printed meanwhile. */
    List<String> tick(int ticks) {
        int from = output.size();
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
        return List.copyOf(output.subList(from, output.size()));
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    private static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                // Reverse order deletes files before their directories, because Files.delete
                // refuses a directory that is not empty.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }
}
