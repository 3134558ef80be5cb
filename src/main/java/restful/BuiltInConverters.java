/*
 * Supplies converters that need no parsing: a response body can be kept as a buffered body or
 * discarded for Void, any RequestBody passes through, and String maps to itself. Each factory
 * method returns null for any other type, which signals that this factory cannot handle it.
 */
package restful;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.request.core.Converter;

import app.util.TypeUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

final class BuiltInConverters extends Converter.ConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            RestClient restClient) {
        // Exact class comparisons, so a ResponseBody subclass falls through to null.
        if (type == ResponseBody.class) {
            return BufferedResponseConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidResponseConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          RestClient restClient) {
        // Compares the raw type with isAssignableFrom, so any RequestBody subclass, such as a form
        // or multipart body, passes through unchanged.
        if (RequestBody.class.isAssignableFrom(TypeUtils.getRawType(type))) {
            return IdentityRequestBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, RestClient restClient) {
        if (type == String.class) {
            return StringIdentityConverter.INSTANCE;
        }
        return null;
    }

    /**
     * Identity response converter provides no conversion of response.
     */
    static final class IdentityResponseConverter implements Converter<ResponseBody, ResponseBody> {
        static final IdentityResponseConverter INSTANCE = new IdentityResponseConverter();

        @Override
        public ResponseBody convert(ResponseBody value)
                throws IOException {
            return value;
        }
    }

    /**
     * Buffers the whole response body and closes the original one.
     */
    static final class BufferedResponseConverter implements Converter<ResponseBody, ResponseBody> {
        /**
         * The converters are stateless, so one shared INSTANCE of each is reused.
         */
        static final BufferedResponseConverter INSTANCE = new BufferedResponseConverter();

        @Override
        public ResponseBody convert(ResponseBody value) throws IOException {
            // The buffered copy no longer depends on the network stream, and the finally block
            // closes the original even when buffering throws.
            try {
                return TypeUtils.buffer(value);
            } finally {
                value.close();
            }
        }
    }

    /**
     * Closes the response body and returns null.
     */
    static final class VoidResponseConverter implements Converter<ResponseBody, Void> {
        static final VoidResponseConverter INSTANCE = new VoidResponseConverter();

        @Override
        public Void convert(ResponseBody value) {
            // Closing without reading releases the response when the caller wants no body.
            value.close();
            return null;
        }
    }

    /**
     * Converter provides no conversion of request.
     */
    static final class IdentityRequestBodyConverter implements Converter<RequestBody, RequestBody> {
        static final IdentityRequestBodyConverter INSTANCE = new IdentityRequestBodyConverter();

        @Override
        public RequestBody convert(RequestBody value) {
            return value;
        }
    }

    static final class ToStringConverter implements Converter<Object, String> {
        static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override public String convert(Object value) {
            return value.toString();
        }
    }
    /**
     * Converter provides no conversion of string.
     */
    static final class StringIdentityConverter implements Converter<String, String> {
        static final StringIdentityConverter INSTANCE = new StringIdentityConverter();

        @Override public String convert(String value) {
            return value;
        }
    }


}
