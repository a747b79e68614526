package com.netease.androidcrashhandler.request;

import com.netease.androidcrashhandler.config.ConfigManager;
import com.netease.androidcrashhandler.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the crash handler SDK's dispatcher: sends each request, one at a time in the order
 * added, as a POST to the upload URL that ConfigManager holds, with the request's headers and the body
 * it writes, then hands it the answer (null when the server could not be reached).
 */
public class RequestDispatcher {

    private static final RequestDispatcher sInstance = new RequestDispatcher();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static RequestDispatcher getInstance() {
        return sInstance;
    }

    public void addRequest(final BaseRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    private void send(BaseRequest request) {
        String url = ConfigManager.getInstance().getUploadUrl();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            request.onInterruptHandle(url, out);
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            request.onResponseHandle(new HttpResponse(code, in));
        } catch (IOException e) {
            Logger.log("trace", "RequestDispatcher [send] " + url + " failed: " + e);
            request.onResponseHandle(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
