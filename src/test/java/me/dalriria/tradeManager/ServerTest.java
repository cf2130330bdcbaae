package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import me.dalriria.libs.yaml.configuration.file.store.YamlConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandinPlayer;
import standin.StandinServer;

/** Starts the stand-in server with the plug-in, as the README start does, in a fresh plugins folder. */
abstract class ServerTest {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    static final File DATA = new File("plugins/TradeManager");
    StandinServer server;

    @BeforeEach
    void cleanDataFolder() throws IOException {
        if (DATA.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(DATA.toPath())) {
                // Reverse order deletes files before their folders, because a folder that still
                // has entries is not deleted.
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
            // Stopping first lets errors raised during shutdown count as well.
            assertEquals(List.of(), server.getErrors(), "errors in handlers, tasks or commands");
        }
    }

    StandinServer start(boolean paper) {
        server = StandinServer.start(paper);
        return server;
    }

    /** Writes a value into one of the plug-in's config files, as a server owner edits it, and reloads. */
    void configure(String file, String path, Object value) throws IOException {
        YamlConfig config = new YamlConfig(new File(DATA, file));
        config.load();
        config.set(path, value);
        config.save();
        // Without the reload the running plug-in would keep the values it read before the edit.
        server.consoleCommand("trademanager reload");
    }

    /** The last chat line the player saw, colour codes stripped. */
    static String lastMessage(StandinPlayer player) {
        List<String> messages = player.getPlainMessages();
        // An empty string when the player has seen nothing, so callers can compare without a null
        // check.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
