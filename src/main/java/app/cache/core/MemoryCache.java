/*
 * In-memory LRU store bounded by entry count, holding live objects under their key and serialized
 * strings under "pre"+key. A lookup that misses the plain key falls back to the prefixed string.
 * That string is decrypted if the request asks, then parsed with Gson to the request type. The
 * parsed object is moved to the plain key, so later reads skip parsing.
 */
package app.cache.core;

import android.text.TextUtils;
import android.util.LruCache;
import app.log.CrashLogger;
import com.google.gson.Gson;

public class MemoryCache {
    public int maxSize = 20;
    /**
     * Replaced in the constructor by one sized from the maxSize argument.
     */
    public LruCache<String,Object> cache = new LruCache<>(maxSize);
    private Gson gson;
    private CacheConverter cipher;

    public MemoryCache(int maxSize,Gson gson, CacheConverter cipher) {
        this.maxSize = maxSize;
        this.cache = new LruCache<>(maxSize);
        this.gson = gson;
        this.cipher = cipher;
    }

    public <T> void put(String key,T value){
        // Empty keys and null values are dropped, since android.util.LruCache throws on a null key
        // or value.
        if(TextUtils.isEmpty(key) || value == null){
            return;
        }
        cache.put(key,value);
    }

    public <T> T get(String key,CacheRequest req){
        Object obj = cache.get(key);
        if(obj==null){
            // entries under "pre" + key hold the serialized form; deserialize and move them on first access
            obj = cache.get("pre"+key);
            if(obj!=null){
                String serialized = (String)obj;
                if(req.isEncrypt()){
                    serialized = cipher.decrypt(serialized);
                }
                try{
                    obj = gson.fromJson(serialized,req.getType());
                    put(key,obj);
                    remove("pre"+key);
                }catch(Exception e){
                    obj = null;
                    // A decrypted value is not reported, nor the parser's message that may quote it.
                    CrashLogger.report(req.isEncrypt() ? new Exception(e.getClass().getName()) : new Exception(serialized,e));
                }
            }
        }
        return (T)obj;
    }

    public void remove(String key){
        cache.remove(key);
    }

    public void clear(){
        cache.evictAll();
    }
}
