/*
 * Turns an annotated interface method into a reusable recipe for BaseRequest instances.
 * RequestFactoryBuilder inspects the method once by reflection: the return type gives the request
 * class and response converter, the method annotations give the HTTP method, URL, body encoding
 * and customizers, and each parameter gets exactly one ParameterHandler. For each invocation,
 * create then instantiates the request class, calls init, applies the argument handlers in
 * parameter order and runs the customizers last. Configuration errors throw
 * IllegalArgumentException naming the declaring class and method.
 */
package restful;

import http.FormUrlEncoded;
import http.Get;
import http.Multipart;
import http.Post;

import com.google.gson.reflect.TypeToken;

import app.request.core.BaseRequest;
import app.request.core.Converter;

import app.util.TypeUtils;

import com.vellevex.base.net.restful.parse.ParseException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

//assemble the request
final class RequestFactory {
    /**
     * Finds {name} placeholders whose name starts with a letter followed by letters, digits,
     * underscores or hyphens.
     */
    static final Pattern PARAM_URL_PATTERN = Pattern.compile("\\{([a-zA-Z][a-zA-Z0-9_-]*)\\}");
    static final String PARAM_NAME_REGEX = "[a-zA-Z][a-zA-Z0-9_-]*";
    static final Pattern PARAM_NAME_PATTERN = Pattern.compile(PARAM_NAME_REGEX);
    private final ParameterHandler<?>[] parameterHandlers;
    private final boolean formEncoded;
    private final boolean multipart;
    private int requestType;
    private String relativeUrl;
    private Converter<ResponseBody, ?> responseConverter;
    private ArrayList<RequestCustomizer> requestCustomizers;
    private Call.Factory callFactory;
    private Class<? extends BaseRequest> requestClass;

    RequestFactory(RequestFactoryBuilder builder) {
        this.requestType = builder.requestType;
        this.relativeUrl = builder.relativeUrl;
        this.parameterHandlers = builder.parameterHandlers;
        this.formEncoded = builder.formEncoded;
        this.multipart = builder.multipart;
        // Copied so that the factory keeps its own customizer list.
        this.requestCustomizers = new ArrayList<>(builder.requestCustomizers);
        this.responseConverter = builder.responseConverter;
        // Taken once from the client and shared by every request this factory creates.
        this.callFactory = builder.restClient.callFactory();
        this.requestClass = builder.requestClass;
    }


    BaseRequest create(Object... args) throws IOException {

        BaseRequest request = null;
        try {
            // Requires an accessible no-argument constructor; failures from newInstance become
            // IllegalArgumentException.
            request = this.requestClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("class unable to instance ", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("class unable to create", e);
        }

        // relativeUrl is passed as init's raw URL, so after transformUrl it becomes the request's
        // base URL.
        request.init(responseConverter, callFactory, relativeUrl, this.requestType, formEncoded, multipart);

        ParameterHandler<Object>[] handlers = (ParameterHandler<Object>[]) this.parameterHandlers;
        int argumentCount = 0;
        // A null argument array counts as zero arguments. Example: 2 handlers and 3 arguments fail
        // with "Argument count (3) doesn't match expected count (2)".
        if (args != null) {
            argumentCount = args.length;
        }
        if (argumentCount != handlers.length) {
            throw new IllegalArgumentException("Argument count (" + argumentCount + ")"
                    + " doesn't match expected count (" + handlers.length + ")");
        }

        int i = 0;
        for (; i < argumentCount; i++) {
            // handlers[i] was built for parameter i, so arguments are applied in declaration
            // order.
            handlers[i].apply(request, args[i]);
        }

        // let the request to be customize
        i = 0;
        int size = requestCustomizers.size();
        for (; i < size; i++) {
            // Customizers run in the order their annotations were parsed, after every argument is
            // in place.
            requestCustomizers.get(i).customize(request);
        }

        return request;
    }

    /**
     * Example: "/u/{id}/p/{id}/{page}" yields id and page; the LinkedHashSet keeps first-seen
     * order and drops duplicates.
     */
    static Set<String> parsePathParameters(String path) {
        Matcher m = PARAM_URL_PATTERN.matcher(path);
        Set<String> patterns = new LinkedHashSet<>();
        while (m.find()) {
            patterns.add(m.group(1));
        }
        return patterns;
    }


    //build RequestBody
    static final class RequestFactoryBuilder {
        final Method method;
        final Annotation[] methodAnnotations;
        final Annotation[][] parameterAnnotations;
        final Type[] parameterTypes;
        private boolean multipart;
        ArrayList<RequestCustomizer> requestCustomizers;
        String relativeUrl;
        private boolean formEncoded;
        int requestType;
        RestClient restClient;
        private Converter<ResponseBody, ?> responseConverter;
        private Class<? extends BaseRequest> requestClass;
        Type responseType;
        ParameterHandler<?>[] parameterHandlers;

        public RequestFactoryBuilder(RestClient restClient, Method method) {
            this.restClient = restClient;
            this.method = method;
            this.methodAnnotations = method.getAnnotations();
            this.parameterTypes = method.getGenericParameterTypes();
            this.parameterAnnotations = method.getParameterAnnotations();
        }


        /**
         * The return type is parsed first because the response converter lookup needs
         * responseType.
         */
        public RequestFactory build() {
            //check request method first
            parseMethodReturnType();


            //parse request response
            responseConverter = restClient.responseBodyConverter(methodAnnotations, responseType);

            if (responseType == Response.class) {
                throw methodError("'"
                        + TypeUtils.getRawType(responseType).getName()
                        + "' is not a valid response body type. Did you mean ResponseBody?");
            }

            //parse request param
            requestCustomizers = new ArrayList<>();
            // The list is created just before this loop because parseMethodAnnotation appends to
            // it.
            for (Annotation annotation : methodAnnotations) {

                parseMethodAnnotation(annotation);
            }


            // One handler per declared parameter, so the handler count is the argument count that
            // create expects.
            int parameterCount = parameterAnnotations.length;
            parameterHandlers = new ParameterHandler<?>[parameterCount];
            for (int p = 0; p < parameterCount; p++) {
                Type parameterType = parameterTypes[p];
                // A type containing a type variable or wildcard is rejected before its annotations
                // are read.
                if (TypeUtils.hasUnresolvableType(parameterType)) {
                    throw parameterError(p, "Parameter type must not include a type variable or wildcard: %s",
                            parameterType);
                }

                Annotation[] parameterAnnotations = this.parameterAnnotations[p];
                if (parameterAnnotations == null) {
                    throw parameterError(p, "No Retrofit annotation found.");
                }

                parameterHandlers[p] = parseParameter(p, parameterType, parameterAnnotations);
            }


            return new RequestFactory(this);
        }

        /**
         * Example: a method returning UserRequest<User> gives requestClass UserRequest and
         * responseType User, while a non-parameterized return type gives Void.class.
         */
        private void parseMethodReturnType() {
            Type methodReturnType = method.getGenericReturnType();
            Class rawType = TypeToken.get(methodReturnType).getRawType();
            if (!BaseRequest.class.isAssignableFrom(rawType)) {
                throw methodError("Method return type is not BaseRequest subClass: %s", methodReturnType);
            }
            this.requestClass = rawType;

            Type responseType = (methodReturnType instanceof ParameterizedType && ((ParameterizedType) methodReturnType).getActualTypeArguments().length >= 1)
                    ? ((ParameterizedType) methodReturnType).getActualTypeArguments()[0]
                    : Void.class;


            if (TypeUtils.hasUnresolvableType(responseType)) {
                throw methodError("Method return type must not include a type variable or wildcard: %s", responseType);
            }
            this.responseType = responseType;
        }

        /**
         * A repeated Get or Post overwrites the earlier type and URL, so the last one read wins.
         * The two encoding checks each test the other's flag, so Multipart and FormUrlEncoded
         * clash in either order.
         */
        private void parseMethodAnnotation(Annotation annotation) {
            if (annotation instanceof Get) {
                this.requestType = BaseRequest.RequestType.TYPE_PLAIN;
                this.relativeUrl = ((Get) annotation).value();
            } else if (annotation instanceof Post) {
                this.requestType = BaseRequest.RequestType.TYPE_BODY;
                this.relativeUrl = ((Post) annotation).value();
            } else if (annotation instanceof Multipart) {

                if (formEncoded)
                    throw methodError("Only one encoding annotation is allowed.");
                multipart = true;
            } else if (annotation instanceof FormUrlEncoded) {
                if (multipart)
                    throw methodError("Only one encoding annotation is allowed.");
                formEncoded = true;
            } else {

                // Any other annotation is offered to the client's parser; a null result means it
                // adds no customizer.
                RequestCustomizer requestCustomizer = restClient.annotationParser().parseMethodAnnotation(restClient, annotation);
                if (requestCustomizer != null) {
                    requestCustomizers.add(requestCustomizer);
                }
            }
        }

        private ParameterHandler<?> parseParameter(
                int p, Type parameterType, Annotation[] annotations) {
            ParameterHandler<?> result = null;
            // Every annotation is offered to the parser; ones it returns null for are ignored, and
            // a second non-null handler is an error.
            for (Annotation annotation : annotations) {


                ParameterHandler<?> handler = null;
                try {
                    handler = restClient.annotationParser().parseParameter(restClient, p, parameterType, annotation);
                } catch (ParseException e) {
                    // Uses the position carried by the ParseException, which may differ from p.
                    throw parameterError(e.getPosition(), e.getMessage());
                }

                if (handler == null) {
                    continue;
                }

                if (result != null) {
                    throw parameterError(p, "Multiple Retrofit annotations found, only one allowed.");
                }

                result = handler;
            }

            // A parameter with no recognised annotation is rejected, so create never meets a null
            // handler.
            if (result == null) {
                throw parameterError(p, "No Retrofit annotation found.");
            }

            return result;
        }


        /**
         * Returns the exception rather than throwing it, so callers write throw methodError(...).
         */
        private RuntimeException methodError(String message, Object... args) {
            return methodError(null, message, args);
        }

        private RuntimeException methodError(Throwable cause, String message, Object... args) {
            // Example: message "bad %s" with argument X on method Api.get becomes "bad X", then a
            // new line and "    for method Api.get".
            String formattedMessage = String.format(message, args);
            String methodName = method.getDeclaringClass().getSimpleName() + "." + method.getName();
            return new IllegalArgumentException(
                    formattedMessage + "\n    for method " + methodName, cause);
        }

        protected RuntimeException parameterError(
                Throwable cause, int p, String message, Object... args) {
            // The suffix is appended before formatting and counts parameters from 1, so p = 0
            // shows as parameter #1.
            return methodError(cause, message + " (parameter #" + (p + 1) + ")", args);
        }

        protected RuntimeException parameterError(int p, String message, Object... args) {
            return methodError(message + " (parameter #" + (p + 1) + ")", args);
        }
    }
}
