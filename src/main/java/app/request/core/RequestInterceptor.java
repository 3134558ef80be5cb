package app.request.core;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands the chain to the {@link BaseRequest} set as the request tag, otherwise proceeds directly.*/
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Requests whose tag is not a BaseRequest pass straight through. BaseRequest.buildRequest
        // sets that tag.
        return chain.request().tag() instanceof BaseRequest
                ? ((BaseRequest) chain.request().tag()).executeChain(chain)
                : chain.proceed(chain.request());
    }
}
