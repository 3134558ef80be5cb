/*
 * Hands out backend requests and cancels them when the activity that sent them is destroyed. A
 * single lazily made instance owns a CreditApi proxy built by RestClient with the credit converter
 * factories. Each request method forwards its arguments to the matching proxy method and returns
 * the new, unsent request. Callers that want a request tied to a screen pass it to bind with their
 * context. The first bind from an application registers a CancelOnDestroy listener, which later
 * takes the activity's list out of boundRequests through unbind and cancels every request in it.
 * bind and unbind share the instance lock, so no two threads change the map at once.
 */
package com.quatatec.credit.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quatatec.credit.info.AdInfo;
import com.quatatec.credit.info.CheckVersionInfo;
import com.quatatec.credit.info.CreateCreditQueryInfo;
import com.quatatec.credit.info.CreatePayOrderInfo;
import com.quatatec.credit.info.HomeInfo;
import com.quatatec.credit.info.OrderItem;
import com.quatatec.credit.info.ReportInfo;
import com.quatatec.location.dto.ProductList;
import com.quatatec.location.dto.UserState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import restful.RestClient;

/**
 * The app's entry to the backend: each method returns a new request built by the CreditApi proxy.
 */
public class ApiClient {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiClient instance;

    /**
     * Built once per ApiClient; each request method returns a fresh request from this proxy, so
     * two calls give two independent requests.
     */
    private final CreditApi api = new RestClient(new CreditConverterFactory(), new CreditParamConverterFactory())
            .create(CreditApi.class);
    /**
     * Requests sent by each activity still alive; cancelled when it is destroyed.
     */
    private final Map<Activity, List<CreditRequest>> boundRequests = new WeakHashMap<>();
    /**
     * The application whose lifecycle callbacks were last registered. bind compares it by
     * identity, so repeated binds from the same application add no second listener.
     */
    private Application lifecycleApplication;

    /**
     * Synchronized so two threads calling it first at the same time cannot make two clients, each
     * with its own bound-request map.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public CreditRequest<BaseResponse<HomeInfo>> getHomeInfo() {
        return api.getHomeInfo();
    }

    /**
     * The url is passed through unchanged, and the reply's data is typed as a File.
     */
    public CreditRequest<BaseResponse<File>> download(String url) {
        return api.downloadFile(url);
    }

    public CreditRequest<BaseResponse<CreatePayOrderInfo>> createPayOrder(String sdkVersion, int payType, String orderId, String userId) {
        return api.createPayOrder(sdkVersion, payType, orderId, userId);
    }

    /**
     * Distinct from the four-argument overload: the pay type is a string here, and the call goes
     * to a different proxy method, createOrder.
     */
    public CreditRequest<BaseResponse<CreatePayOrderInfo>> createPayOrder(String payType, String productId) {
        return api.createOrder(payType, productId);
    }

    public CreditRequest<BaseResponse<ReportInfo>> queryReport(String token, String orderId) {
        return api.createCreditReport(token, orderId);
    }

    public CreditRequest<BaseResponse<CreateCreditQueryInfo>> createCreditQuery(String token, String queryName, String queryIdCard, String queryPhone) {
        return api.createCreditQuery(token, queryName, queryIdCard, queryPhone);
    }

    public CreditRequest<BaseResponse<AdInfo>> getSplashAd() {
        return api.getAdInfo();
    }

    public CreditRequest<BaseResponse<ArrayList<OrderItem>>> getOrderList(String token) {
        return api.getCreditReportList(token);
    }

    public CreditRequest<BaseResponse<ReportInfo>> getReport(String token, String orderId) {
        return api.getCreditReportDetail(token, orderId);
    }

    public CreditRequest<BaseResponse<CheckVersionInfo>> checkVersion() {
        return api.getVersionInfo();
    }

    public CreditRequest<BaseResponse> sendSmsCode(String phone) {
        return api.getCode(phone);
    }

    public CreditRequest<BaseResponse> submitFeedback(String phone, String content) {
        return api.submitFeedback(phone, content);
    }

    public CreditRequest<BaseResponse<UserState>> getUserState() {
        return api.checkUser();
    }

    public CreditRequest<BaseResponse<String>> login(String phone, String code) {
        return api.login(phone, code);
    }

    public CreditRequest<BaseResponse<ProductList>> getProductApi() {
        return api.getProductList();
    }

    /**
     * Ties the request to the activity that sent it: destroying that activity cancels it. Other
     * contexts (null, the application) bind nothing.
     */
    public synchronized void bind(Context context, CreditRequest request) {
        // Non-activity contexts return before any listener is registered, so binding from them has
        // no side effect at all.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (lifecycleApplication != activity.getApplication()) {
            lifecycleApplication = activity.getApplication();
            lifecycleApplication.registerActivityLifecycleCallbacks(new CancelOnDestroy());
        }
        // The list is made on the first bind for each activity. A request bound twice is added
        // twice and later cancelled twice.
        List<CreditRequest> requests = boundRequests.get(activity);
        if (requests == null) {
            requests = new ArrayList<>();
            boundRequests.put(activity, requests);
        }
        requests.add(request);
    }

    /**
     * Removes the whole list, so a destroyed activity's requests are cancelled once and the map
     * keeps no entry for it. Returns null if nothing was bound.
     */
    private synchronized List<CreditRequest> unbind(Activity activity) {
        return boundRequests.remove(activity);
    }

    /**
     * A non-static inner class so it can call unbind on this client; only onActivityDestroyed does
     * any work.
     */
    private class CancelOnDestroy implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityDestroyed(Activity activity) {
            List<CreditRequest> requests = unbind(activity);
            if (requests != null) {
                for (CreditRequest request : requests) {
                    // Runs outside the client lock: unbind released it after taking the list out
                    // of the map.
                    request.cancel();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
