/*
 * Builds one OkHttp call from a URL, an optional form or multipart body, headers and query
 * parameters, then runs it once, either synchronously or through the dispatcher, and converts a
 * 2xx body with the supplied converter. init must run first: it parses the base URL, creates the
 * Request.Builder and picks the body builder that the add methods write into. createCall assembles
 * the request through buildRequest, which tags the request with this object so RequestInterceptor
 * can route the chain to executeChain. The executed flag and the call are guarded by this object's
 * lock, while the volatile canceled flag lets cancel work before or after the call exists.
 */
package app.request.core;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Single use: executeSync or enqueue may run once in total, and a second attempt throws
 * IllegalStateException.
 */
public class BaseRequest<T> {
    protected Request.Builder requestBuilder;
    /**
     * Created by the first addQueryParam; once it exists, it decides the final URL in buildUrl
     * instead of relativeUrl.
     */
    @Nullable
    private HttpUrl.Builder urlBuilder;
    /**
     * Resolved against baseUrl; cleared when addQueryParam folds it into urlBuilder.
     */
    private String relativeUrl;
    private String rawUrl;
    private HttpUrl baseUrl;
    private Converter<ResponseBody, T> converter;
    private boolean executed;
    private Call.Factory callFactory;
    /**
     * The created call, shared with cancel; it is only read or written while holding this object's
     * lock.
     */
    private Call call;
    /**
     * Volatile because cancel sets it outside the lock and the execute paths read it after leaving
     * the lock.
     */
    private volatile boolean canceled;

    /**
     * RequestType.TYPE_PLAIN until init stores the real type.
     */
    private int method = RequestType.TYPE_PLAIN;
    //request body
    private FormBody.Builder formBuilder;
    private MultipartBody.Builder multipartBuilder;
    private MediaType contentType;
    private RequestInterceptor interceptor;

    /*
     * Initialize this request builder
     * @param converter Used to convert the ResponseBody into a specified type.
     * @param requestFactory creates the call for the built request
     * @param rawUrl the request url, passed through transformUrl before it is parsed
     * @param method the request method
     * @param formEncoded the request body , to text/form
     * @param multiPart the request body, to multiPart/form, takes precedence over formEncoded*/
    public void init(Converter<ResponseBody, T> converter, Call.Factory requestFactory, String rawUrl, int method, boolean formEncoded, boolean multiPart) {
        // HttpUrl.get throws IllegalArgumentException unless the transformed string is a complete
        // http or https URL, so transformUrl is where a partial URL can be made parseable.
        this.baseUrl = HttpUrl.get(transformUrl(rawUrl));
        requestBuilder = new Request.Builder();

        this.converter = converter;
        this.callFactory = requestFactory;
        this.method = method;
        // At most one body builder is created and multiPart wins over formEncoded; a body request
        // with neither flag still gets a form builder, so buildBody returns a body for it.
        if (multiPart) {
            multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
        } else if (formEncoded) {
            formBuilder = new FormBody.Builder();
        } else if (method == RequestType.TYPE_BODY) {
            formBuilder = new FormBody.Builder();
        }
    }

    public void setContentType(MediaType contentType) {
        this.contentType = contentType;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    /*
     * Construct an OkHttp request body from this builder.
     */
    protected RequestBody buildBody() {
        // Stays null when no body builder exists, as for a plain GET without form or multipart
        // flags.
        RequestBody body = null;
        if (formBuilder != null) {
            body = formBuilder.build();
        } else if (multipartBuilder != null) {
            // MultipartBody.Builder.build throws IllegalStateException if no part was added.
            body = multipartBuilder.build();
        }
        return body;
    }


    /*
     * Construct an OkHttp request builder from this request.
     * @return the request builder, tagged with this request and pointed at the built url*/
    public Request.Builder buildRequest() {
        //build body
        if (method == RequestType.TYPE_BODY) {
            // TYPE_BODY sends POST with the built body and TYPE_PLAIN sends GET, ignoring any body
            // builder; any other value leaves the Request.Builder default in place.
            requestBuilder.post(buildBody());
        } else if (method == RequestType.TYPE_PLAIN) {
            requestBuilder.get();
        }
        //build header
        if (contentType != null) {
            addHeader("Content-Type", contentType.toString());
        }
        // The tag lets RequestInterceptor find this request inside the interceptor chain.
        return requestBuilder
                .tag(this)
                .url(buildUrl());

    }

    public BaseRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    /**
     * Requires the form builder that init creates for form-encoded or body requests; with encoded
     * set, name and value are taken as already percent-encoded.
     */
    public BaseRequest addFormField(@Nullable String name, @Nullable String value, boolean encoded) {
        if (encoded) {
            formBuilder.addEncoded(name, value);
        } else {
            formBuilder.add(name, value);
        }
        return this;
    }

    /**
     * This and the two part methods below need init to have run with multiPart set, since only
     * then does multipartBuilder exist.
     */
    public BaseRequest addFormDataPart(@Nullable String name, @Nullable String value) {
        multipartBuilder.addFormDataPart(name, value);
        return this;
    }

    public BaseRequest addPart(@Nullable Headers headers, @Nullable RequestBody body) {
        multipartBuilder.addPart(headers, body);
        return this;
    }

    public BaseRequest addFilePart(@Nullable String name, String filename, @Nullable RequestBody body) {
        multipartBuilder.addFormDataPart(name, filename, body);
        return this;
    }

    /**
     * The first call moves a pending relativeUrl into urlBuilder, so the path and every later
     * parameter share one builder. Example: base path /api/ with relativeUrl users and
     * addQueryParam page=2 builds /api/users?page=2.
     */
    public BaseRequest addQueryParam(@Nullable String name, @Nullable String value, boolean encoded) {
        if (relativeUrl != null) {
            urlBuilder = baseUrl.newBuilder(relativeUrl);
            relativeUrl = null;
        }

        // Covers both the case with no relativeUrl and newBuilder(link) returning null for an
        // unresolvable link; either way the parameters go onto the base URL.
        if (urlBuilder == null) {
            urlBuilder = baseUrl.newBuilder();
        }

        if (encoded) {
            urlBuilder.addEncodedQueryParameter(name, value);
        } else {
            urlBuilder.addQueryParameter(name, value);
        }
        return this;
    }

    public BaseRequest addHeader(@Nullable String name, @Nullable String value) {
        requestBuilder.addHeader(name, value);
        return this;
    }

    public HttpUrl resolveUrl() {
        HttpUrl resolvedUrl;
        if (relativeUrl != null) {
            resolvedUrl = baseUrl.resolve(relativeUrl);
        } else {
            resolvedUrl = baseUrl;
        }
        return resolvedUrl;
    }

    public HttpUrl buildUrl() {
        // urlBuilder takes precedence because addQueryParam has already folded relativeUrl into
        // it.
        return urlBuilder != null ? urlBuilder.build() : resolveUrl();
    }

    public void setInterceptor(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public Response executeChain(Interceptor.Chain chain) throws IOException {
        return interceptor != null ? interceptor.intercept(chain) : chain.proceed(chain.request());
    }

    public int getMethod() {
        return method;
    }

    /**
     * Hook applied once in init before parsing; this default returns the URL unchanged.
     */
    public String transformUrl(String rawUrl) {
        //override this to transform the request url
        return rawUrl;
    }

    /**
     * Handle the response  <p>
     * Converts the body of a 2xx response, otherwise closes the body and throws. <p>
     * <b>Note:</b> for enqueued requests this runs on the okhttp work thread. */
    public T parseResponse(Response response) throws IOException {
        ResponseBody rawBody = response.body();
        int responseCode = response.code();
        // Example: a 404 throws IOException "code = 404", while codes 200 through 299 go to the
        // converter.
        if (responseCode < 200 || responseCode >= 300) {
            try {
                throw new IOException("code = " + responseCode);
            } finally {
                // Closing releases the connection, since this body will never be read.
                rawBody.close();
            }
        }

        return convertBody(rawBody);
    }

    private T convertBody(ResponseBody rawBody) throws IOException {
        T body = null;
        try {
            body = converter.convert(rawBody);
        } catch (RuntimeException e) {
            throw e;
        }
        return body;
    }


    /**
     * The executed check and call creation share one lock so two threads cannot both start the
     * call; errors from createCall are rethrown to the caller.
     */
    public T executeSync() throws IOException {
        Call call;
        synchronized (this) {
            if (executed)
                throw new IllegalStateException("Already executed.");
            executed = true;
            call = this.call;
            if (call == null) {
                try {
                    call = createCall();
                    this.call = call;
                } catch (IOException | RuntimeException e) {
                    throw e;
                }
            }
        }
        //cancel the call if the request was canceled before it was created
        if (canceled)
            call.cancel();

        // cancel sets its flag before reading call under the same lock, so a racing cancel either
        // finds the stored call or leaves the flag for the check above. This line blocks the
        // calling thread.
        return parseResponse(call.execute());
    }

    /**
     * Builds from the current builder state, so every parameter must be added before execution; a
     * null call from the factory becomes NullPointerException.
     */
    private Call createCall() throws IOException {
        Request rawRequest = buildRequest().build();
        Call call = callFactory.newCall(rawRequest);
        if (call == null) {
            throw new NullPointerException("Call.Factory returned null.");
        }
        return call;
    }

    /**
     * Unlike executeSync, failures while creating the call go to callback.onFailure instead of
     * being thrown; only a repeated execution throws.
     */
    public void enqueue(final Callback callback) {
        Call call;
        Throwable fatalError = null;

        synchronized (this) {
            if (executed)
                throw new IllegalStateException("Already executed.");
            executed = true;
            call = this.call;
            if (call == null) {
                try {
                    call = createCall();
                    this.call = call;
                } catch (Throwable t) {
                    fatalError = t;
                }
            }
        }

        if (fatalError != null) {
            try {
                // Exceptions thrown by the callback itself are printed and swallowed.
                callback.onFailure(this, fatalError);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        //cancel the call if the request was canceled before it was created
        if (canceled)
            call.cancel();

        // Both OkHttp callbacks run on a dispatcher thread, so parsing and the user callbacks run
        // there too.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T responseEntity;
                try {
                    // A parse or conversion failure is reported once through onFailure, and
                    // onSuccess is then skipped.
                    responseEntity = parseResponse(response);
                } catch (Throwable e) {
                    notifyFailure(e);
                    return;
                }

                try {
                    // Errors from onSuccess are printed rather than passed to onFailure, so a
                    // callback never receives both.
                    callback.onSuccess(BaseRequest.this, responseEntity);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            private void notifyFailure(Throwable e) {
                try {
                    callback.onFailure(BaseRequest.this, e);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    public boolean isExecuted() {
        return executed;
    }

    /**
     * Whichever of cancel and the execute paths runs second performs call.cancel.
     */
    public void cancel() {
        canceled = true;
        Call call;
        synchronized (this) {
            call = this.call;
        }

        if (call != null)
            call.cancel();
    }


    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Values for init's method argument: TYPE_PLAIN builds GET and TYPE_BODY builds POST.
     */
    static public class RequestType {
        public static final int TYPE_PLAIN = 1;
        public static final int TYPE_BODY = 2;
    }
}
