/*
 * Applies one method argument to a BaseRequest, and can wrap itself to apply each element of a
 * collection or array in order.
 */
package restful;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.Array;

import app.request.core.BaseRequest;

public abstract class ParameterHandler<T> {

    public abstract void apply(BaseRequest request, T value) throws IOException;

    protected final ParameterHandler<Iterable<T>> iterableConverter() {
        return new ParameterHandler<Iterable<T>>() {
            @Override
            public void apply(BaseRequest builder, @Nullable Iterable<T> values)
                    throws IOException {
                if (values != null) { // Skip null values.
                    for (T value : values) {
                        // Each element goes to the wrapped handler on its own, so a null element
                        // reaches it unchanged.
                        ParameterHandler.this.apply(builder, value);
                    }
                }
            }
        };
    }

    protected final ParameterHandler<Object> arrayConverter() {
        return new ParameterHandler<Object>() {
            @Override
            public void apply(BaseRequest builder, @Nullable Object values) throws IOException {


                if (values != null) {
                    // java.lang.reflect.Array also handles primitive arrays by boxing each
                    // element; example: int[]{3, 5} applies this handler to 3, then to 5.
                    int length = Array.getLength(values);
                    for (int i = 0; i < length; i++) {
                        ParameterHandler.this.apply(builder, (T) Array.get(values, i));
                    }
                }
            }
        };
    }
}
