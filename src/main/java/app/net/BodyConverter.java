/*
 * Converter for Body parameters: the argument becomes the request's default value, and a null
 * argument or request throws a RuntimeException.
 */
package app.net;

import app.cache.core.CacheRequest;

public class BodyConverter implements Converter<Object> {

    @Override
    public void apply(CacheRequest builder, Object normalValue) {
        if (builder != null && normalValue != null) {
            builder.setDefaultValue(normalValue);
        } else {
            throw new RuntimeException("builder is null or normalValue cannot null");
        }
    }
}
