/*
 * Runs BaseRequest against a stub backend that is started once for the class and stopped
 * afterwards. Every request is built from the same parts: a converter returning the body bytes, a
 * shared OkHttpClient carrying RequestInterceptor, the full URL and the plain request type. The
 * tests cover four behaviours. A request executes only once. A non-2xx response becomes an
 * IOException carrying the code. enqueue answers each callback once, and a canceled request fails.
 * The relative URL, query parameters and form fields are assembled into the final OkHttp request.
 */
package app.request.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import stubs.backend.CreditBackend;

public class BaseRequestTest {
    private static CreditBackend backend;
    /**
     * Shared by every test, so RequestInterceptor runs on every call made here.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
    /**
     * Reads the whole response body into a byte array so the tests can compare lengths.
     */
    private static final Converter<ResponseBody, byte[]> BYTES = new Converter<ResponseBody, byte[]>() {
        @Override
        public byte[] convert(ResponseBody value) throws IOException {
            return value.bytes();
        }
    };

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the stub pick a free port, and baseUrl() reflects the port it chose.
        backend = CreditBackend.start(0);
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    private static BaseRequest<byte[]> get(String path) {
        BaseRequest<byte[]> request = new BaseRequest<>();
        // Each call to this method gives a fresh BaseRequest, because a request may execute only
        // once.
        request.init(BYTES, CLIENT, backend.baseUrl() + path, BaseRequest.RequestType.TYPE_PLAIN, false, false);
        return request;
    }

    @Test
    public void executeSyncRunsOnceAndRejectsNon2xx() throws Exception {
        BaseRequest<byte[]> request = get("files/ad.png");
        // The stub serves 182 bytes for this file.
        assertEquals(182, request.executeSync().length);
        try {
            // A second execution of the same request is refused with IllegalStateException.
            request.executeSync();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            get("files/none.png").executeSync();
            fail();
        } catch (IOException e) {
            // The message carries only the status code, for example "code = 404".
            assertEquals("code = 404", e.getMessage());
        }
    }

    @Test
    public void enqueueAnswersOnceAndCancelGivesFailure() throws Exception {
        final Object[] results = new Object[2];
        // Two callbacks are expected. The await fails the test if either has not fired within 5
        // seconds.
        final CountDownLatch latch = new CountDownLatch(2);
        get("files/ad.png").enqueue(new Recorder(results, 0, latch));
        BaseRequest<byte[]> canceled = get("files/ad.png");
        // Canceling before enqueue still produces onFailure with an IOException, so the callback
        // is never silently dropped.
        canceled.cancel();
        canceled.enqueue(new Recorder(results, 1, latch));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(182, ((byte[]) results[0]).length);
        assertTrue(results[1] instanceof IOException);
        assertTrue(canceled.isCanceled());
    }

    @Test
    public void buildsUrlQueryAndBody() throws Exception {
        BaseRequest<byte[]> request = new BaseRequest<>();
        // The base URL ends in "/", so "b" resolves to "/a/b". TYPE_BODY makes the request a form
        // POST.
        request.init(BYTES, CLIENT, "http://h/a/", BaseRequest.RequestType.TYPE_BODY, false, false);
        request.setRelativeUrl("b");
        // Spaces are percent-encoded as %20 in both the query and the form body.
        request.addQueryParam("q", "1 2", false);
        request.addFormField("k", "v w", false);
        Request built = request.buildRequest().build();
        assertEquals("http://h/a/b?q=1%202", built.url().toString());
        assertEquals("POST", built.method());
        Buffer body = new Buffer();
        built.body().writeTo(body);
        assertEquals("k=v%20w", body.readUtf8());
        // The built request is tagged with the BaseRequest itself, so an OkHttp call can be traced
        // back to it.
        assertEquals(request, built.tag());
    }

    /**
     * Stores each outcome in its own slot, either the success bytes or the failure throwable, and
     * counts the latch down once per callback.
     */
    private static class Recorder implements Callback<byte[]> {
        private final Object[] results;
        private final int index;
        private final CountDownLatch latch;

        Recorder(Object[] results, int index, CountDownLatch latch) {
            this.results = results;
            this.index = index;
            this.latch = latch;
        }

        @Override
        public void onSuccess(BaseRequest<byte[]> request, byte[] response) {
            results[index] = response;
            latch.countDown();
        }

        @Override
        public void onFailure(BaseRequest<byte[]> request, Throwable e) {
            results[index] = e;
            latch.countDown();
        }
    }
}
