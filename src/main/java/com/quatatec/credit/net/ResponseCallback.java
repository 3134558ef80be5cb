/*
 * Turns a finished request into one typed callback on the main thread. Network failures become a
 * BaseResponse with CODE_NO_NETWORK or CODE_BUSY. Replies from a CreditRequest are checked with
 * CreditRequest.isSuccess; onSuccess then gets the response's data, or onFailure gets the whole
 * response. Nothing is delivered if the stored context is an Activity that is finishing, and the
 * context is cleared after each delivery.
 */
package com.quatatec.credit.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.request.core.BaseRequest;
import app.request.core.Callback;

import com.quatatec.credit.app.App;
import com.quatatec.location.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

public abstract class ResponseCallback<T> implements Callback<BaseResponse> {
    private Context context;
    private Handler handler;

    public ResponseCallback() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(BaseRequest call, Throwable e) {
        dispatchResult(false, buildErrorResponse(e));
    }

    @Override
    public void onSuccess(BaseRequest<BaseResponse> call, final BaseResponse response) throws IOException {
        boolean success = true;
        if (call instanceof CreditRequest) {
            success = CreditRequest.isSuccess(response);
        }
        dispatchResult(success, response);
    }

    /**
     * Posting through the main-looper handler makes both abstract callbacks run on the UI thread.
     * If onSuccess throws, the exception becomes a CODE_BUSY failure passed to onFailure instead
     * of escaping the handler.
     */
    private void dispatchResult(final boolean isSuccess, final BaseResponse<T> response) {
        if (!isActivityFinishing(context, response)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        try {
                            onSuccess(response.data);
                        } catch (Exception e) {
                            onFailure(buildErrorResponse(e));
                        }
                    } else {
                        onFailure(response);
                    }
                }
            };
            if (handler != null) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
            // Cleared right after posting, so the callback holds no reference to the context while
            // the runnable waits. The finishing check is made only once, before the post.
            this.context = null;
        }
    }


    public BaseResponse buildErrorResponse(Throwable e) {
        BaseResponse errorResponse;
        // UnknownHostException and ConnectException mean the host could not be reached, so they
        // map to CODE_NO_NETWORK. Any other error, including a null one, maps to CODE_BUSY.
        if (e != null && (e instanceof UnknownHostException || e instanceof ConnectException)) {
            errorResponse = new BaseResponse(ResultCodes.CODE_NO_NETWORK, App.getInstance().getString(R.string.network_no_connective));
        } else {
            errorResponse = new BaseResponse(ResultCodes.CODE_BUSY, App.getInstance().getString(R.string.network_error_busy));
        }
        return errorResponse;
    }

    public boolean isActivityFinishing(Context context, BaseResponse response) {
        return context != null && context instanceof Activity && ((Activity) context).isFinishing();
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(BaseResponse response);
}
