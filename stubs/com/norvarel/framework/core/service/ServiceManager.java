package com.norvarel.framework.core.service;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's service registry: finds an api's implementation through
 * java.util.ServiceLoader (META-INF/services), keeping one instance of each class whose
 * QkServiceDeclare says singleton. Returns null when nothing implements the api.
 */
public final class ServiceManager {
    private static final Map<Class<?>, Object> SINGLETONS = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> T getService(Class<T> api) {
        Iterator<T> services = ServiceLoader.load(api, api.getClassLoader()).iterator();
        if (!services.hasNext()) {
            return null;
        }
        T service = services.next();
        QkServiceDeclare declare = service.getClass().getAnnotation(QkServiceDeclare.class);
        if (declare == null || !declare.singleton()) {
            return service;
        }
        Object kept = SINGLETONS.putIfAbsent(service.getClass(), service);
        return kept == null ? service : api.cast(kept);
    }
}
