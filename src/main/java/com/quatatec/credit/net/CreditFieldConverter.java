/*
 * Binds one @CreditField parameter to a CreditRequest. When the interface is parsed, create picks
 * a handler from the parameter's declared type. On each call, apply copies the argument into the
 * request's parameter map under the annotation's name. Iterables and arrays are wrapped by
 * iterableConverter and arrayConverter around the same single-value handler. The element type
 * decides which string converter is fetched from the RestClient.
 */
package com.quatatec.credit.net;

import com.vellevex.base.net.restful.parse.ParseException;

import app.request.core.BaseRequest;
import app.request.core.Converter;
import restful.ParameterHandler;
import restful.RestClient;
import app.util.TypeUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求参数转换器
 */
public class CreditFieldConverter<T> extends ParameterHandler<T> {
    private final String fieldName;
    private Converter<T, String> valueConverter;

    CreditFieldConverter(String name, Converter<T, String> valueConverter) {
        this.fieldName = TypeUtils.checkNotNull(name, "name == null");
        this.valueConverter = valueConverter;
    }

    @Override
    public void apply(BaseRequest request, T value) throws IOException {
        // The value is stored as given, not passed through valueConverter, so Gson later
        // serializes its own type; for example, an int payType becomes a JSON number. A request
        // that is not a CreditRequest receives nothing.
        if (value != null && fieldName != null) {//参数值为空时不放入
            if (request instanceof CreditRequest) {
                CreditRequest creditRequest = (CreditRequest) request;
                creditRequest.addParam(fieldName, value);
            }
        }
    }

    public static ParameterHandler create(RestClient restClient, int p, Type type, Annotation annotation) throws ParseException {
        CreditField creditField = (CreditField) annotation;
        String name = creditField.name();
        ParameterHandler handler = null;
        Class<?> rawParameterType = TypeUtils.getRawType(type);
        if (Iterable.class.isAssignableFrom(rawParameterType)) {
            // A raw List or Set gives no element type to look up a string converter for, so
            // parsing stops and reports the parameter index p.
            if (!(type instanceof ParameterizedType)) {
                throw new ParseException(p, rawParameterType.getSimpleName()
                        + " must include generic type (e.g., "
                        + rawParameterType.getSimpleName()
                        + "<String>)");
            }
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type iterableType = TypeUtils.getParameterUpperBound(0, parameterizedType);
            Converter<?, String> converter = restClient.stringConverter(iterableType);
            handler = new CreditFieldConverter<>(name, converter).iterableConverter();
        } else if (rawParameterType.isArray()) {
            Class<?> arrayComponentType = rawParameterType.getComponentType();
            // Primitive component types are boxed first, so an int[] parameter looks up the
            // converter for Integer.
            Converter<?, String> converter = restClient.stringConverter(TypeUtils.boxIfPrimitive(arrayComponentType));
            handler = new CreditFieldConverter<>(name, converter).arrayConverter();
        } else {
            Converter<?, String> converter = restClient.stringConverter(type);
            handler = new CreditFieldConverter<>(name, converter);
        }

        return handler;
    }

}
