/*
 * Sends one JSON POST and reports the outcome on the main thread, so callers can touch UI state in
 * their listener. The body is turned into bytes on the calling thread, and a new thread then
 * connects, writes and reads. A 200 answer is parsed into the given type and goes to onSuccess. A
 * thrown error, another status or a parse error goes to onFailure with the last status seen.
 */
package app.signin.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON body on a background thread and answers the listener on the main thread.
 */
public class ApiRequest {

    /**
     * Exactly one of the two methods runs per post, always on the main looper.
     */
    public interface ResponseListener {
        void onSuccess(Object data);

        void onFailure(int status, Exception e);
    }

    /**
     * Shared by every request thread; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** status is 0 in onFailure when no answer came. */
    public static void post(String url, Object body, Class<?> type, ResponseListener listener) {
        // Serialised before the thread starts, so later changes to body don't alter what is sent.
        byte[] json = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays 0 when connecting or writing throws before any response code is read.
            int status = 0;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json);
                }
                status = conn.getResponseCode();
                // Any status other than 200, even 201 or 204, is treated as failure.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }
                // A malformed body throws here and reaches onFailure with status 200.
                Object data = GSON.fromJson(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), type);
                main.post(() -> listener.onSuccess(data));
            } catch (Exception e) {
                // Copied because status is reassigned and the lambda needs an effectively final
                // value.
                int failed = status;
                main.post(() -> listener.onFailure(failed, e));
            }
        }).start();
    }
}
