// Stand-in for the host's HTTP client: POSTs a request's fields as JSON to the social API server
// named by the system property bts.api, on a worker thread, and hands the answer to the main looper.
package com.didi.carmate.common.net.http;

import android.os.Handler;
import android.os.Looper;

import com.didi.carmate.common.model.BtsBaseObject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BtsHttpClient {
    private static final BtsHttpClient INSTANCE = new BtsHttpClient();

    private final Gson gson = new Gson();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BtsHttpClient");
        thread.setDaemon(true);
        return thread;
    });

    public static BtsHttpClient getInstance() {
        return INSTANCE;
    }

    public <T extends BtsBaseObject> void send(final BtsApiRequest request, final BtsTypedCallback<T> callback) {
        final String url = System.getProperty("bts.api", "http://127.0.0.1:8765") + request.getApiPath();
        final String body = gson.toJson(request);
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            int code = -1;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                text = read(code == 200 ? connection.getInputStream() : connection.getErrorStream());
            } catch (IOException e) {
                text = e.toString();
            }
            final int status = code;
            final String answer = text;
            main.post(() -> deliver(callback, status, answer));
        });
    }

    private <T extends BtsBaseObject> void deliver(BtsTypedCallback<T> callback, int status, String answer) {
        if (status != 200) {
            callback.onHttpError(status, answer);
            return;
        }
        T parsed;
        try {
            parsed = gson.fromJson(answer, callback.getAnswerType());
        } catch (JsonParseException e) {
            callback.onHttpError(status, e.toString());
            return;
        }
        callback.onAnswer(parsed);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
