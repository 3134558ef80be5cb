/*
 * Declares the app's cached values as annotated methods, each returning a CacheRequest. The @Cache
 * key names the entry and every entry uses expiry 6. The account, token, location,
 * collect_location, user_info and wx_Id entries are also marked encrypt. CacheFactory.create
 * obtains the implementation from ServiceFactory.
 */
package app.cache;

import app.cache.core.CacheRequest;

import annotation.Body;
import annotation.Cache;

/**
 * App 缓存接口
 */

public interface AppCache {
  @Cache(key = "account", expiry = 6, encrypt = true)
  CacheRequest<String> getAccount();

  @Cache(key = "tipTime", expiry = 6)
  CacheRequest<Long> setTipTime(@Body Long time);

  @Cache(key = "last_version_name", expiry = 6)
  CacheRequest<String> setLastVersionName(@Body String versionName);


  @Cache(key = "token", expiry = 6, encrypt = true)
  CacheRequest<String> getToken();


  @Cache(key = "location", expiry = 6, encrypt = true)
  CacheRequest<String> getLocation();

  @Cache(key = "collect_location", expiry = 6, encrypt = true)
  CacheRequest<String> getCollectLocation();

  @Cache(key = "user_info", expiry = 6, encrypt = true)
  CacheRequest<String> getUserInfo();

  @Cache(key = "wx_Id", expiry = 6, encrypt = true)
  CacheRequest<String> getWxId();

  @Cache(key = "showTip", expiry = 6)
  CacheRequest<String> getShowTip();

  @Cache(key = "channelKey", expiry = 6)
  CacheRequest<String> getChannelKey();
}
