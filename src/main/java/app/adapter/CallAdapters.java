package app.adapter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class CallAdapters {
    private CallAdapters() {
    }

    /**
     * The type's token; its getRawType() gives the raw class, e.g. List for List&lt;String&gt;.
     */
    public static TypeToken<?> get(Type type) {
        return TypeToken.get(type);
    }
}
