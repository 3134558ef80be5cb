/*
 * A request whose body is always one JSON object. Parameter handlers fill params through addParam.
 * buildBody then adds the app version, OS, OS version, device id and channel before serializing
 * the map with Gson. Paths are appended to BASE_URL, which a system property can override. execute
 * binds the request to a Context, hands that context to the ResponseCallback and queues the call,
 * using an empty callback when none is given. Setting a progress listener makes executeChain wrap
 * the response body so that progress can be reported.
 */
package com.quatatec.credit.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.DeviceIdUtils;
import app.log.Logger;
import app.request.core.BaseRequest;
import app.request.core.Callback;
import app.request.core.ProgressRequestBody;
import app.progress.ProgressListener;

import com.quatatec.credit.app.App;
import com.quatatec.location.AppBuildConfig;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreditRequest<T> extends BaseRequest<T> {
    public static final String TAG = "CreditRequest";
    /**
     * Read once when the class loads; a credit.base.url system property set before then replaces
     * the default.
     */
    public static final String BASE_URL = System.getProperty("credit.base.url", "http://203.0.113.10:8099/");

    protected HashMap<String, Object> params = new HashMap<>();
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private Gson gson = new Gson();
    private ProgressListener progressListener;

    /**
     * A reply counts as a success only when it is present and its code equals CODE_SUCCESS (0); a
     * null reply or any other code, such as CODE_BUSY, counts as a failure.
     */
    public static boolean isSuccess(BaseResponse response) {
        return (response != null && response.code == ResultCodes.CODE_SUCCESS);
    }

    @Override
    public String transformUrl(String url) {
        return BASE_URL.concat(url);
    }

    @Override
    protected RequestBody buildBody() {
        // An empty stored channel falls back to a fixed default key, so channelKey is always
        // present in the body.
        String lastChannel = App.getDataStore().getLastChannel().get();
        if (TextUtils.isEmpty(lastChannel)) {
            lastChannel = "examplecorp";
        }
        // The common fields are added last, so they overwrite any caller field with the same name;
        // for example, a @CreditField(name = "os") value is replaced by android.
        addParam("appVersion", AppBuildConfig.VERSION_NAME);
        addParam("os", "android");
        addParam("osVersion", Integer.valueOf(Build.VERSION.SDK_INT));
        addParam("uuid",DeviceIdUtils.getDeviceId());
        addParam("channelKey", lastChannel);
        // The whole map, caller fields and common fields together, is serialized as one flat JSON
        // object.
        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MEDIA_TYPE, paramsStr);
        Logger.info(TAG,buildUrl().toString());
        return body;
    }

    public CreditRequest<T> setProgressListener(ProgressListener progressListener){
        this.progressListener = progressListener;
        return this;
    }

    @Override
    public Response executeChain(Interceptor.Chain chain) throws IOException {
        Response originalResponse;
        // Without a listener, the parent's chain handling is used unchanged.
        if(null == progressListener){
            originalResponse = super.executeChain(chain);
        }else {
            //拦截
            originalResponse = chain.proceed(chain.request());
            //包装响应体并返回
            originalResponse = originalResponse.newBuilder()
                    .body(new ProgressRequestBody(originalResponse.body(), progressListener))
                    .build();
        }
        return originalResponse;
    }

    public void execute(Context context,final ResponseCallback responseCallback){
        ApiClient.getInstance().bind(context,this);
        // The stored context is what the callback later checks for a finishing Activity before it
        // delivers the result.
        if(null != responseCallback){
            responseCallback.setContext(context);
        }
        enqueue(responseCallback != null ? responseCallback : new Callback<Object>(){
            @Override
            public void onFailure(BaseRequest call, Throwable e) {
            }

            @Override
            public void onSuccess(BaseRequest call, Object response) throws IOException {
            }
        });
    }

    /**
     * Does the same as execute; only the name differs.
     */
    public void enqueue(Context context, ResponseCallback responseCallback) {
        execute(context, responseCallback);
    }

    /**
     * Null names or values are dropped, and a name added twice keeps its last value.
     */
    public BaseRequest addParam(String param,Object value){
        if (param != null && value != null){
            params.put(param,value);
        }
        return this;
    }

}
