/*
 * Builds dynamic proxies for annotated service interfaces, where each interface call returns a
 * CacheRequest instead of doing work. Each interface method is parsed once into a ServiceMethod
 * kept in a shared map keyed by Method. create() parses all declared methods up front, so
 * annotation errors surface at creation. invoke() then reuses those entries.
 */
package app.net;

import app.util.TypeUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceFactory {
    private static final boolean enabled = true;
    private static final Map<Method, ServiceMethod> serviceMethodCache = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<T> service) {
        TypeUtils.validateServiceInterface(service);
        if (enabled) {
            loadMethods(service);
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service },
                new InvocationHandler() {
                    @Override public Object invoke(Object proxy, Method method, Object... args)
                            throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            // Methods declared by Object, such as toString or hashCode, run on the
                            // handler itself instead of becoming requests.
                            return method.invoke(this, args);
                        }
                        return getServiceMethod(method).toRequest(args);
                    }
                });
    }


    /** Force creation of cached methods. */
    private static void loadMethods(Class<?> service) {
        for (Method method : service.getDeclaredMethods()) {
            getServiceMethod(method);
        }
    }

    private static ServiceMethod getServiceMethod(Method method) {
        // The lock makes lookup and insertion one step, so concurrent calls build each
        // ServiceMethod at most once.
        synchronized (serviceMethodCache) {
            ServiceMethod result = serviceMethodCache.get(method);
            if (result == null) {
                result = new ServiceMethod.Builder(method).build();
                serviceMethodCache.put(method, result);
            }
            return result;
        }
    }
}
