package com.zalraren.imnews.mbcnews;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import newsserver.NewsServer;

/**
 * Starts the stand-in news server on a free port over a copy of stubs/news-server/data (so a test
 * may change the documents) and points the app's config address at it.
 */
public final class TestServer {
    public final NewsServer server;
    public final Path data;

    public TestServer() {
        try {
            data = Files.createTempDirectory("news-data");
            Path source = Paths.get("stubs/news-server/data");
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = data.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) Files.createDirectories(target);
                    else Files.copy(file, target);
                }
            }
            server = NewsServer.start(0, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("news.config.url", server.baseUrl() + "/hybrid/config_android.js");
    }

    /** Replaces a document of the copied data folder. */
    public void write(String path, String content) {
        try {
            Files.writeString(data.resolve(path), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop();
        System.clearProperty("news.config.url");
    }
}
