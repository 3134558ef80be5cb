/*
 * Maps annotations to handlers that change a request: an argument marked @Url becomes the
 * request's relative url. Every other parameter annotation, and every method annotation, yields
 * null.
 */
package com.vellevex.base.net.restful.parse;

import app.request.core.BaseRequest;
import http.Url;
import restful.ParameterHandler;
import restful.RequestCustomizer;
import restful.RestClient;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Turns annotations RequestFactory does not know itself into handlers. The base handles @Url;
 * any other annotation gives null.
 */
public class ParameterParser {

    public ParameterHandler parseParameter(RestClient restClient, int index, Type type, Annotation annotation) throws ParseException {
        if (annotation instanceof Url) {
            return new ParameterHandler<Object>() {
                @Override
                public void apply(BaseRequest request, Object value) throws IOException {
                    // String.valueOf turns a null argument into the text "null" instead of
                    // throwing.
                    request.setRelativeUrl(String.valueOf(value));
                }
            };
        }
        // Null tells the caller that this annotation was not handled here.
        return null;
    }

    public RequestCustomizer parseMethodAnnotation(RestClient restClient, Annotation annotation) {
        return null;
    }
}
