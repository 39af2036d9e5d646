package com.zalberio.midev.dp.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Static registry of table definition handlers, built once when the class is loaded.
 */
final public class FileDataSourceRegistry
{
    private static final Class<IFileTableDefinitionHandler> HANDLER_CLASS = IFileTableDefinitionHandler.class;
    private static final List<IFileTableDefinitionHandler> HANDLERS = createRegistry();

    private FileDataSourceRegistry() {
    }

    private static List<IFileTableDefinitionHandler> createRegistry() {

        // This looks up all of the handlers
        // registered in META-INF/services/com.zalberio.midev.dp.file.IFileTableDefinitionHandler.
        // (javax.imageio.spi.ServiceRegistry takes only ImageIO SPI classes since Java 9.)

        List<IFileTableDefinitionHandler> handlers = new ArrayList<>();

        // ServiceLoader uses the context class loader at initialization, so handlers loaded only
        // later by other loaders are not seen.
        ServiceLoader.load(HANDLER_CLASS).forEach(handlers::add);

        return handlers;
    }

    public static Iterator<IFileTableDefinitionHandler> getHandlers() {
        // The handlers come in the order they are registered in.
        return HANDLERS.iterator();
    }

}
