/* Stand-in host's data file loader: reads a JSON data file (entity -> rows) from a path or the classpath into the store. */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DataFile {

    /** Clears the store and loads the file; a name not found on disk is looked up on the classpath. */
    public static void load(String pathOrResource) {
        Store.clear();
        Store.load(read(pathOrResource));
    }

    public static String read(String pathOrResource) {
        try {
            Path path = Paths.get(pathOrResource);
            if (Files.exists(path)) {
                return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            }
            try (InputStream in = DataFile.class.getClassLoader().getResourceAsStream(pathOrResource)) {
                if (in == null) {
                    throw new IllegalArgumentException("data file not found: " + pathOrResource);
                }
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
