package com.zalberio.midev.dp.file;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.spi.ServiceRegistry;

/**
 * Static registry of table definition handlers, built once when the class is loaded.
 */
final public class FileDataSourceRegistry
{
    private static final Class<IFileTableDefinitionHandler> HANDLER_CLASS = IFileTableDefinitionHandler.class;
    private static final ServiceRegistry SERVICE_REGISTRY = createRegistry();

    private FileDataSourceRegistry() {
    }

    private static ServiceRegistry createRegistry() {

        // This creates a service registry by looking up all of the handlers
        // registered in META-INF/services/com.zalberio.midev.dp.file.IFileTableDefinitionHandler
        // and creating a new ServiceRegistry based on them.

        List<Class<?>> classes = Collections.singletonList(HANDLER_CLASS);

        ServiceRegistry serviceRegistry = new ServiceRegistry(classes.iterator());

        // lookupProviders uses the context class loader at initialization, so handlers loaded only
        // later by other loaders are not seen.
        serviceRegistry.registerServiceProviders(ServiceRegistry.lookupProviders(HANDLER_CLASS));

        return serviceRegistry;
    }

    public static Iterator<IFileTableDefinitionHandler> getHandlers() {
        // Passing false returns the handlers without any ordering set between them.
        return SERVICE_REGISTRY.getServiceProviders(HANDLER_CLASS, false);
    }

}
