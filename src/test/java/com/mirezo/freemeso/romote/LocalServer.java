/*
 * Gives the tests one shared local survey server and two helpers. start launches the server with a
 * temporary work directory, and system properties mark it running for the whole JVM. smsCode reads
 * codes back from the server's log in that directory. call runs a single request synchronously by
 * idling the main looper until the callback fills a result slot. The server must be started before
 * smsCode is used, since the work directory comes from the property that start sets.
 */
package com.mirezo.freemeso.romote;

import android.os.Looper;

import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.http.parser.BaseParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.Callback;
import stubserver.SurveyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the local survey server once per test JVM, on freemeso.server.port (the pom reserves a
 * free one and points freemeso.root_url at it), and runs calls against it.
 */
public class LocalServer {

    /**
     * synchronized stops two callers from both passing the property check and starting two
     * servers.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("freemeso.server.work") != null) {
            return; // already running (started from this or another Robolectric sandbox)
        }
        File work = Files.createTempDirectory("survey-server").toFile();
        // A port of 0 is requested when freemeso.server.port is unset. The port start returns is
        // the one used for the root URL below.
        int port = new SurveyServer(new File("stubs/server/data"), work)
                .start(Integer.parseInt(System.getProperty("freemeso.server.port", "0")));
        // The marker is set only after start returns, so if start throws, the property stays unset
        // and the next call tries again.
        System.setProperty("freemeso.server.work", work.getPath());
        // A root URL that is already set is kept, and only a missing one is pointed at this
        // server.
        if (System.getProperty("freemeso.root_url") == null) {
            System.setProperty("freemeso.root_url", "http://127.0.0.1:" + port);
        }
    }

    /** The last SMS code that the server wrote for phone. */
    public static String smsCode(String phone) throws IOException {
        // Each line reads "phone code". Scanning from the end returns the newest code, so for a
        // line "13800000000 4821" the result is "4821". A missing file throws IOException from
        // readAllLines.
        List<String> lines = Files.readAllLines(new File(System.getProperty("freemeso.server.work"), "sms-codes.txt").toPath(), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(phone + " ")) return lines.get(i).substring(phone.length() + 1);
        }
        throw new AssertionError("no code for " + phone);
    }

    /**
     * Makes one call with a ServerNoLoadingCallBack over parser and idles the main looper until it
     * answers; returns the result or throws the failure. The answer must come on the main thread.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(BaseParser<T> parser, Consumer<Callback> request) throws Throwable {
        // out[0] holds the result and out[1] the failure. out[2] records whether the answer came
        // on the main thread, and a non-null out[2] is the signal that an answer arrived.
        Object[] out = new Object[3];
        request.accept(new ServerNoLoadingCallBack<T>(null, parser) {
            @Override
            public void onSuccess(int code, T result) {
                super.onSuccess(code, result);
                out[0] = result;
                out[2] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                out[1] = e;
                out[2] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // If 15 s pass with no answer, out[2] stays null and the assertion below fails.
        for (long end = System.currentTimeMillis() + 15000; out[2] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("answered on the main thread", Boolean.TRUE.equals(out[2]));
        // A failure is rethrown exactly as the callback received it.
        if (out[1] != null) throw (Throwable) out[1];
        return (T) out[0];
    }
}
