/*
 * Applies one method argument to the request being built.
 */
package app.net;

import app.cache.core.CacheRequest;

public interface Converter<T> {

    void apply(CacheRequest builder, T normalValue);
}
