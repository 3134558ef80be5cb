/*
 * Converter for Path parameters: appends the argument to the request key, e.g. key "user" with
 * "42" gives "user42".
 */
package app.net;

import app.cache.core.CacheRequest;

public class PathConverter implements Converter<String> {

    @Override
    public void apply(CacheRequest builder, String normalValue) {
        if (builder != null) {
            builder.setKey(builder.getKey()+normalValue);
        } else {
            throw new RuntimeException("builder is null");
        }
    }

}
