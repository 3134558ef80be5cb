/*
 * Runs a chain to its end on the caller's thread and passes the boolean result to the callback, if
 * there is one.
 */
package app.route;

public class ResultDispatcher {
    private BooleanCallback callback;

    public ResultDispatcher(BooleanCallback callback) {
        this.callback = callback;
    }

    public void dispatch(Interceptor.Chain chain) {
        boolean res = chain.proceed(chain.request());

        if (callback != null) {
            callback.onResult(res);
        }
    }
}
