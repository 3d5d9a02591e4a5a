/*
 * Opens a classpath resource as a stream, or returns null when it is absent; @SneakyThrows lets
 * IOException escape without a throws clause.
 */
package resources;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import lombok.SneakyThrows;

public final class ResourceLoader {

    @SneakyThrows
    public final InputStream openResource(String path) {
        ClassLoader classLoader = ResourceLoader.class.getClassLoader();
        // A null class loader means the bootstrap loader, so the system loader is asked instead.
        if (classLoader == null) {
            return ClassLoader.getSystemResourceAsStream(path);
        } else {
            URL resource = classLoader.getResource(path);
            if (resource == null) {
                return null;
            } else {
                URLConnection connection = resource.openConnection();
                // Each call opens a fresh connection instead of reusing a cached one, such as a
                // shared jar file handle.
                connection.setUseCaches(false);
                return connection.getInputStream();
            }
        }
    }
}
