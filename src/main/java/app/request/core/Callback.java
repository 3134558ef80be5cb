/*
 * Receives the outcome of BaseRequest.enqueue, either one converted result or one failure.
 */
package app.request.core;

import java.io.IOException;

public interface Callback<T> {

    void onSuccess(BaseRequest<T> request, T response) throws IOException;

    void onFailure(BaseRequest<T> request, Throwable e);
}
