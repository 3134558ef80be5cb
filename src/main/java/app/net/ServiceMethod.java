/*
 * Turns one annotated service method into a reusable template for CacheRequest objects. Builder
 * reads the method once. The first type argument of the generic return type becomes the response
 * type, or Void when the return type is not parameterized. The Cache annotation supplies key,
 * encrypt flag and expiry, and each parameter gets one Converter chosen by its Path or Body
 * annotation. toRequest then starts a fresh request from those settings and lets each converter
 * fold in its argument, in parameter order. Malformed declarations fail in build with an
 * IllegalArgumentException naming the method.
 */
package app.net;

import app.cache.core.CacheRequest;
import annotation.Body;
import annotation.Cache;
import annotation.Path;
import com.google.gson.reflect.TypeToken;
import app.util.TypeUtils;
import com.vellevex.base.net.restful.parse.ParseException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ServiceMethod {
    /**
     * One converter per parameter, indexed like the method's arguments.
     */
    private final Converter<?>[] converters;
    private Class<?> responseType;
    private String key;
    private boolean encrypt;
    private int expiry;

    public ServiceMethod(Builder builder) {
        this.converters = builder.converters;
        this.responseType = builder.responseType;
        this.key = builder.key;
        this.encrypt = builder.encrypt;
        this.expiry = builder.expiry;
    }

    @SuppressWarnings("unchecked")
    protected CacheRequest toRequest(Object... args) {
        // A new request per call, so Path values appended in one call never carry into the next.
        CacheRequest builder = new CacheRequest<>(key);
        builder.setEncrypt(encrypt);
        builder.setExpiry(expiry);
        builder.setType(responseType);

        @SuppressWarnings("unchecked") // It is an error to invoke a method with the wrong arg types.
                Converter<Object>[] converters = (Converter<Object>[]) this.converters;

        // Proxy invocations pass null args for no-argument methods, which counts here as zero
        // arguments.
        int argumentCount = args != null ? args.length : 0;
        if (argumentCount != converters.length) {
            throw new IllegalArgumentException("Argument count ("
                    + argumentCount
                    + ") doesn't match expected count ("
                    + converters.length
                    + ")");
        }

        // Converters run in parameter order, so two Path values "1" and "2" on key "a" give
        // "a12".
        for (int i = 0; i < argumentCount; i++) {
            converters[i].apply(builder, args[i]);
        }
        return builder;
    }


    /**
     * Collects what ServiceMethod needs through reflection; build() fills responseType, key,
     * encrypt, expiry and converters before constructing it.
     */
    static final class Builder {
        final Method method;
        final Annotation[] methodAnnotations;
        final Annotation[][] parameterAnnotations;
        final Type[] parameterTypes;
        Class<?> responseType;
        Converter<?>[] converters;
        /**
         * Stay null, false and zero when the method has no Cache annotation.
         */
        String key;
        boolean encrypt;
        int expiry;

        public Builder(Method method) {
            this.method = method;
            this.methodAnnotations = method.getAnnotations();
            this.parameterTypes = method.getGenericParameterTypes();
            this.parameterAnnotations = method.getParameterAnnotations();
        }

        public ServiceMethod build() {
            // The return type is parsed first, so its errors are reported before any parameter
            // error.
            parseReturnType();
            for (Annotation annotation : methodAnnotations) {
                parseMethodAnnotation(annotation);
            }
            // parameterAnnotations holds one entry per parameter, so its length is the parameter
            // count.
            int parameterCount = parameterAnnotations.length;
            // Sized to the parameter count so toRequest can reject calls whose argument count
            // differs.
            this.converters = new Converter<?>[parameterCount];

            for (int i = 0; i < parameterCount; i++) {
                Type parameterType = parameterTypes[i];
                // For example, a List<T> or List<?> parameter is rejected here.
                if (TypeUtils.hasUnresolvableType(parameterType)) {
                    throw parameterError(i, "Parameter type must not include a type variable or wildcard: %s",
                            parameterType);
                }

                Annotation[] parameterAnnotations = this.parameterAnnotations[i];
                if (parameterAnnotations == null) {
                    throw parameterError(i, "No Retrofit annotation found.");
                }
                this.converters[i] = parseParameter(i, parameterType, parameterAnnotations);
            }

            return new ServiceMethod(this);
        }

        private void parseReturnType() {
            Type returnType = method.getGenericReturnType();
            Type responseType = Void.class;
            // For example, a return type of Foo<User> gives User, while a plain User return type
            // falls back to Void.
            if (returnType instanceof ParameterizedType && ((ParameterizedType) returnType).getActualTypeArguments().length >= 1) {
                responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            }
            if (TypeUtils.hasUnresolvableType(responseType)) {
                throw methodError( "Method return type must not include a type variable or wildcard: %s", responseType);
            }
            // Requests carry the raw type Gson's TypeToken reports for the response type.
            this.responseType = TypeToken.get(responseType).getRawType();
        }


        private void parseMethodAnnotation(Annotation annotation) {
            // Cache here is the method annotation from the annotation package, not the storage
            // interface; other annotations are ignored.
            if (annotation instanceof Cache) {
                Cache cache = (Cache) annotation;
                this.key = cache.key();
                this.encrypt = cache.encrypt();
                this.expiry = cache.expiry();
            }
        }

        private Converter<?> parseParameter(int p, Type parameterType, Annotation[] annotations) {
            Converter<?> result = null;
            // Unknown annotations are skipped, so a parameter may carry others next to exactly one
            // Path or Body.
            for (Annotation annotation : annotations) {
                try {
                    Converter<?> converter;
                    // A fresh converter per parameter; neither converter type holds any state.
                    if (annotation instanceof Path) {
                        converter = new PathConverter();
                    } else if (annotation instanceof Body) {
                        converter = new BodyConverter();
                    } else {
                        continue;
                    }

                    // A second Path or Body on the same parameter is an error.
                    if (converter != null && result != null) {
                        throw parameterError(p, "Multiple annotations found, only one allowed.");
                    }
                    result = converter;
                }catch ( ParseException e){
                    parameterError(e.getPosition(), e.getMessage());
                }
            }

            // A parameter with neither Path nor Body fails the whole build.
            if (result == null) {
                throw parameterError(p, "No annotation found.");
            }

            return result;
        }


        private RuntimeException methodError(String message, Object... args) {
            return methodError(null, message, args);
        }

        /**
         * Formats the message with args, then appends the declaring class and method name, e.g.
         * "... for method UserService.get".
         */
        private RuntimeException methodError(Throwable cause, String message, Object... args) {
            message = String.format(message, args);
            return new IllegalArgumentException(message
                    + "\n    for method "
                    + method.getDeclaringClass().getSimpleName()
                    + "."
                    + method.getName(), cause);
        }


        /**
         * Parameter numbers in messages are one-based, so index 0 reads as parameter #1.
         */
        protected RuntimeException parameterError(Throwable cause, int p, String message, Object... args) {
            return methodError(cause, message + " (parameter #" + (p + 1) + ")", args);
        }

        protected RuntimeException parameterError(int p, String message, Object... args) {
            return methodError(message + " (parameter #" + (p + 1) + ")", args);
        }

    }
}
