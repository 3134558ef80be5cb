/*
 * Receives the true or false outcome of a routing attempt; this implementation ignores it.
 */
package app.route;

/**
 * Router回调
 */
public class BooleanCallback {
    public void onResult(boolean res) {
    }
}
