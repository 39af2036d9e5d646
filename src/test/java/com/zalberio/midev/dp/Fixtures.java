package com.zalberio.midev.dp;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The test tables under src/test/resources/fixtures (made by make-fixtures.sh there).
 */
public final class Fixtures {

    /**
     * Relative to the working directory, so tests must run from the project root; file() resolves
     * it when called.
     */
    private static final File ROOT = new File("src/test/resources/fixtures");

    private Fixtures() {
    }

    /**
     * @param path a fixture's path below the fixtures folder, e.g. "points.tab" or "seamless/seamless.tab".
     * @return the committed fixture file; open it read-only.
     */
    public static File file(String path) {
        return new File(ROOT, path).getAbsoluteFile();
    }

    /**
     * Copies a fixture folder (or the fixtures folder itself, for "") into dir, so a test may write beside the tables.
     * @return the copy of the folder.
     */
    public static File copy(String folder, Path dir) {
        Path source = new File(ROOT, folder).toPath();
        // An empty folder would otherwise resolve to dir itself, so the whole fixtures tree goes
        // into dir/fixtures instead.
        Path target = dir.resolve(folder.isEmpty() ? "fixtures" : folder);
        try (var paths = Files.walk(source)) {
            // Files.walk lists each directory before its entries, so the directory exists before
            // its files are copied into it.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target.toFile();
    }
}
