package app.cache.core;

import java.lang.reflect.Type;

/**
 * One cache entry as a service method describes it: key, value type, encryption flag, expiry and
 * default value.
 */
public class CacheRequest<T> {
    private String key;
    private boolean encrypt;
    private int expiry;
    private Type type;
    private T defaultValue;

    public CacheRequest(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setExpiry(int expiry) {
        this.expiry = expiry;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, else the default value.
     */
    public T getValue() {
        T value = CacheRegistry.get(key, this);
        return value != null ? value : defaultValue;
    }
}
