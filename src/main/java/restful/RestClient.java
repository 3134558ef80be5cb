/*
 * Turns an annotated service interface into a dynamic proxy whose calls build requests. The first
 * call of a method builds a RequestFactory for it and caches it, and every call passes its
 * arguments to that factory's create. The factory reads shared parts back from this client: the
 * OkHttp call factory, the parameter parser and the converter lookups. Those lookups walk the
 * factory list in order and take the first non-null answer.
 */
package restful;

import com.vellevex.base.net.restful.parse.ParameterParser;

import app.request.core.Converter;
import app.request.core.RequestInterceptor;
import app.util.TypeUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * Builds requests from an annotated interface: each call of a proxy method returns a new request
 * made by that method's RequestFactory. Converters are asked in order: the given factory first,
 * then the built-in ones.
 */
public class RestClient {
    /**
     * The order of this list decides which converter wins when several fit.
     */
    private final List<Converter.ConverterFactory> converterFactories = new ArrayList<>();
    private final ParameterParser annotationParser;
    /**
     * A concurrent map, because proxy calls can come from any thread; entries are never removed.
     */
    private final Map<Method, RequestFactory> requestFactoryCache = new ConcurrentHashMap<>();
    private final OkHttpClient callFactory;

    public RestClient(Converter.ConverterFactory converterFactory, ParameterParser annotationParser) {
        converterFactories.add(converterFactory);
        converterFactories.add(new BuiltInConverters());
        this.annotationParser = annotationParser;
        // RequestInterceptor hands each call back to its request's executeChain.
        this.callFactory = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Validation runs before the proxy is made, so a bad interface fails at create, not at its
        // first call.
        TypeUtils.validateServiceInterface(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods such as toString, equals and hashCode run against the
                            // invocation handler itself and build no request.
                            return method.invoke(this, args);
                        }
                        return loadRequestFactory(method).create(args);
                    }
                });
    }

    private RequestFactory loadRequestFactory(Method method) {
        RequestFactory factory = requestFactoryCache.get(method);
        // The check and the put are not one atomic step: two threads that miss together may each
        // build a factory, and the later put replaces the earlier one.
        if (factory == null) {
            factory = new RequestFactory.RequestFactoryBuilder(this, method).build();
            requestFactoryCache.put(method, factory);
        }
        return factory;
    }

    public Call.Factory callFactory() {
        return callFactory;
    }

    public ParameterParser annotationParser() {
        return annotationParser;
    }

    public Converter<ResponseBody, ?> responseBodyConverter(Annotation[] annotations, Type type) {
        for (Converter.ConverterFactory factory : converterFactories) {
            // The first factory that returns non-null wins, and the factory given to the
            // constructor is asked before the built-in one.
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        // No factory converts this type, so building a request that needs it fails here.
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    /**
     * Falls back to toString() when no factory converts the type.
     */
    public Converter<?, String> stringConverter(Type type) {
        for (Converter.ConverterFactory factory : converterFactories) {
            Converter<?, String> converter = factory.stringConverter(type, this);
            if (converter != null) {
                return converter;
            }
        }
        // Unlike the response body lookup, the string lookup never fails.
        return BuiltInConverters.ToStringConverter.INSTANCE;
    }
}
