/*
 * Runs the server in a given folder and drives it by console lines, returning what it printed.
 * start writes a config before the constructor starts the server; run feeds lines and then drains
 * the buffer, and expect compares that result. Every read empties the captured output, so each
 * call sees only what was printed since the previous read.
 */
package net.meltenor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// The stand-in server, started as its main method starts it, with what it prints captured.
final class TestServer {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final MinecraftServer server;

    TestServer(Path folder) throws Exception {
        // Autoflush with UTF-8, read back as UTF-8, so § and non-Latin text survive the round
        // trip.
        server = new MinecraftServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    // Writes the settings with each message set to its own key, so that what players see is short.
    static TestServer start(Path folder, String... settings) throws Exception {
        List<String> lines = new ArrayList<>(List.of(settings));
        for (RecordComponent message : Config.Messages.class.getRecordComponents()) {
            String key = message.getName();
            // For example, the key passwordLength is written as messages.passwordLength =
            // "passwordLength %min%-%max%", so a reply shows the limits.
            lines.add("messages." + key + " = \"" + key + (key.equals("passwordLength") ? " %min%-%max%\"" : "\""));
        }
        Files.createDirectories(folder.resolve("config"));
        Files.write(folder.resolve("config/nullpass-common.toml"), lines);
        return new TestServer(folder);
    }

    List<String> run(String... lines) throws Exception {
        for (String line : lines) {
            server.handleConsoleInput(line);
        }
        return tick(0);
    }

    void expect(String line, String... printed) throws Exception {
        assertEquals(List.of(printed), run(line));
    }

    List<String> tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
        }
        // An empty buffer gives an empty list, and trailing spaces are dropped so expected lines
        // need not carry them.
        List<String> lines = output.toString(StandardCharsets.UTF_8).lines().map(String::stripTrailing).toList();
        output.reset();
        return lines;
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }
}
