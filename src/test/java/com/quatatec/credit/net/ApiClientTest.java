/*
 * Runs ApiClient requests against the backend. Each test builds a CreditRequest, enqueues it with
 * a Result that records the outcome, and turns the main looper until that callback fires. The
 * tests cover the SMS-code-then-login flow and the fields login sends, the no-network code for a
 * refused connection, a download's progress reports and checksum, and a request being cancelled
 * when the screen that executed it is destroyed.
 */
package com.quatatec.credit.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatatec.credit.info.CheckVersionInfo;
import com.quatatec.location.AppDriver;
import com.vellevex.base.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.progress.ProgressListener;
import stubs.backend.CreditBackend;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final String PHONE = "13912345678";

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    /**
     * Records either outcome and sets done, the flag that call() polls; the field for the path not
     * taken stays null.
     */
    static class Result<T> extends ResponseCallback<T> {
        boolean done;
        T data;
        BaseResponse failure;

        @Override
        public void onSuccess(T response) {
            done = true;
            data = response;
        }

        @Override
        public void onFailure(BaseResponse response) {
            done = true;
            failure = response;
        }
    }

    private static <T> Result<T> call(CreditRequest request) {
        Result<T> result = new Result<>();
        // The null first argument enqueues the request with no owning screen, unlike execute in
        // the last test, which ties it to an activity.
        request.enqueue(null, result);
        // Allows five seconds of real time, so a silent backend fails here rather than as a null
        // result later.
        assertTrue("no answer", AppDriver.waitFor(() -> result.done, 5000));
        return result;
    }

    @Test
    public void loginAsTheLoginScreenCallsIt() {
        assertEquals(null, call(ApiClient.getInstance().sendSmsCode(PHONE)).failure);
        // Reads the code the backend last issued for this number straight from the backend, so
        // login sends a code the server accepts.
        Result<String> login = call(ApiClient.getInstance().login(PHONE, CreditBackend.lastSmsCode(PHONE)));
        assertEquals(CreditBackend.userIdFor(PHONE), login.data);
        // lastRequest gives the body the backend received for "login", so these checks see what
        // went over the wire, including the version, OS and channel the client adds on its own.
        Map<String, Object> sent = CreditBackend.lastRequest("login");
        assertEquals(PHONE, sent.get("phone"));
        assertEquals("1.1.8", sent.get("appVersion"));
        assertEquals("android", sent.get("os"));
        assertEquals("examplecorp", sent.get("channelKey"));
        assertTrue(sent.containsKey("osVersion") && sent.containsKey("uuid"));
    }

    @Test
    public void refusedConnectionGivesNoNetwork() throws Exception {
        int port;
        // Binding port 0 gets a free port from the OS, and closing the socket at once leaves that
        // port with no listener, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result<File> result = call(ApiClient.getInstance().download("http://127.0.0.1:" + port + "/x"));
        assertEquals(ResultCodes.CODE_NO_NETWORK, result.failure.code);
    }

    @Test
    public void downloadReportsProgressAndYieldsTheFile() {
        Result<CheckVersionInfo> version = call(ApiClient.getInstance().checkVersion());
        final List<Long> progress = new ArrayList<>();
        final List<Boolean> done = new ArrayList<>();
        // The URL comes from the check-version answer, so both the file and its expected MD5 come
        // from the backend.
        CreditRequest download = ApiClient.getInstance().download(version.data.downloadUrl);
        download.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean finished) {
                progress.add(bytesRead);
                done.add(finished);
            }
        });
        Result<File> file = call(download);
        // The last progress report must count every byte of the saved file and carry the finished
        // flag.
        assertEquals(file.data.length(), (long) progress.get(progress.size() - 1));
        assertTrue(done.get(done.size() - 1));
        assertEquals(version.data.fileMd5, FileUtil.getFileMd5(file.data));
    }

    @Test
    public void destroyingTheScreenCancelsItsRequest() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        CreditRequest request = ApiClient.getInstance().getProductApi();
        Result<Object> result = new Result<>();
        // The activity is only created, never started. The assertion follows destroy directly with
        // no looper turn, so the cancel has to happen during destroy itself.
        request.execute(controller.get(), result);
        controller.destroy();
        assertTrue(request.isCanceled());
    }
}
