package app.route;

/**
 * A routing step that returns a result itself or passes a request onward through Chain.proceed.
 */
public interface Interceptor {
    boolean intercept(Chain chain);

    interface Chain {
        RouteRequest request();

        boolean proceed(RouteRequest request);
    }
}
