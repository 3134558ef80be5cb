/*
 * Spreads a @CreditFieldMap argument into a CreditRequest's parameters. At parse time, create
 * checks that the parameter is a Map with String keys and fetches a string converter for the value
 * type. On each call, apply converts each value to a String before adding it. Unlike the
 * single-field handler, a null map, key or value fails the call with IllegalArgumentException
 * instead of being skipped.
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
import java.util.Map;

/**
 * 请求参数转换器(Map)
 */
public class CreditFieldMapConverter<T> extends ParameterHandler<Map<String, T>> {
    private Converter<T, String> valueConverter;

    CreditFieldMapConverter(Converter<T, String> valueConverter) {
        this.valueConverter = valueConverter;
    }

    @Override
    public void apply(BaseRequest request, Map<String, T> value) throws IOException {
        if (value == null) throw new IllegalArgumentException("Field map was null.");

        CreditRequest creditRequest = null;
        if (request instanceof CreditRequest) {
            creditRequest = (CreditRequest) request;
        }

        // Checks and adds are interleaved, so entries before a bad one are already in the request
        // when the exception is thrown.
        for (Map.Entry<String, T> entry : value.entrySet()) {
            String entryKey = entry.getKey();
            if (entryKey == null) {
                throw new IllegalArgumentException("Field map contained null key.");
            }
            T entryValue = entry.getValue();
            if (entryValue == null) {
                throw new IllegalArgumentException(
                        "Field map contained null value for key '" + entryKey + "'.");
            }

            // For a request that is not a CreditRequest, the loop still validates every entry but
            // adds nothing.
            if (creditRequest != null) {
                creditRequest.addParam(entryKey, valueConverter.convert(entryValue));
            }
        }
    }

    public static ParameterHandler create(RestClient restClient, int p, Type type, Annotation annotation) throws ParseException {
        Class<?> rawParameterType = TypeUtils.getRawType(type);
        if (!Map.class.isAssignableFrom(rawParameterType)) {
            throw new ParseException(p, "@FieldMap parameter type must be Map.");
        }
        // Resolves the Map view of the declared type, so a Map subtype still yields its key and
        // value type arguments.
        Type mapType = TypeUtils.getSupertype(type, rawParameterType, Map.class);
        if (!(mapType instanceof ParameterizedType)) {
            throw new ParseException(p,
                    "Map must include generic types (e.g., Map<String, String>)");
        }
        ParameterizedType parameterizedType = (ParameterizedType) mapType;
        Type keyType = TypeUtils.getParameterUpperBound(0, parameterizedType);
        // The key type must resolve to exactly String, so a Map<Integer, String> parameter is
        // rejected at parse time.
        if (String.class != keyType) {
            throw new ParseException(p, "@FieldMap keys must be of type String: " + keyType);
        }
        Type valueType = TypeUtils.getParameterUpperBound(1, parameterizedType);
        Converter<?, String> valueConverter = restClient.stringConverter(valueType);

        return new CreditFieldMapConverter<>(valueConverter);
    }

}
