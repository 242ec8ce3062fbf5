/*
 * Routes the app's http and https URL connections through OkHttp in JVM tests: install registers a
 * stream-handler factory that returns this class. Writes go to an in-memory buffer. The first call
 * that needs the response, through getResponseCode, getInputStream or getHeaderField, runs
 * execute. execute builds one OkHttp request from the headers, method, buffered body and timeouts,
 * reads the whole body into bytes and caches the response. Later calls reuse the cache, and
 * connect and disconnect do nothing.
 */
package com.telnoria.squeaks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The host's part for tests: on a device, HttpURLConnection is OkHttp's, which sends PATCH and a POST body without
 * setDoOutput; the JVM's refuses both. This gives the app's URL connections the device's behaviour through OkHttp.
 */
final class AndroidHttp extends HttpURLConnection {
    /**
     * Shared base client; each request's newBuilder copy shares its connection pool and dispatcher
     * and only changes the timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static void install() {
        try {
            // For protocols other than http and https the factory returns null, so URL keeps the
            // JVM's own handlers for them.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new AndroidHttp(url);
                }
            });
        } catch (Error alreadyInstalled) {
            // once per JVM; later sandboxes keep the first one
        }
    }

    /**
     * Bytes written after execute has run are never sent.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private Response response;
    private byte[] bytes;

    private AndroidHttp(URL url) {
        super(url);
    }

    @Override
    public void setRequestMethod(String method) {
        // Assigns the inherited field directly, skipping the superclass check that refuses PATCH.
        this.method = method;
    }

    @Override
    public OutputStream getOutputStream() {
        // Given without a setDoOutput call, as on a device.
        return body;
    }

    private Response execute() throws IOException {
        // The request is sent at most once per connection; every later call returns the cached
        // response.
        if (response == null) {
            Request.Builder request = new Request.Builder().url(url);
            // Each value of a repeated header becomes its own header line.
            for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet())
                for (String value : header.getValue())
                    request.addHeader(header.getKey(), value);
            // OkHttp refuses a body on GET and HEAD and needs one for POST, PUT and PATCH, so
            // those always get a body, empty when nothing was written.
            boolean noBody = method.equals("GET") || method.equals("HEAD") || (method.equals("DELETE") && body.size() == 0);
            request.method(method, noBody ? null : RequestBody.create(body.toByteArray()));
            // A timeout of 0 means none for both HttpURLConnection and OkHttp.
            OkHttpClient client = CLIENT.newBuilder().connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS).build();
            // The response is closed once its body is read; the body is kept in bytes so streams
            // can still be served afterwards.
            try (Response done = client.newCall(request.build()).execute()) {
                bytes = done.body().bytes();
                response = done;
            }
            // Fills the inherited responseCode field as well.
            responseCode = response.code();
        }
        return response;
    }

    @Override
    public int getResponseCode() throws IOException {
        return execute().code();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Status 400 and above throws here, and the body is read through getErrorStream instead.
        if (execute().code() >= 400)
            throw new FileNotFoundException(url.toString());
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public InputStream getErrorStream() {
        // Returns null until execute has run, and for successful responses.
        return response != null && response.code() >= 400 ? new ByteArrayInputStream(bytes) : null;
    }

    @Override
    public String getHeaderField(String name) {
        try {
            // Content-Length comes from the buffered bytes, since the body has already been read
            // in full; other names come from the response headers. A failed request gives null.
            return name.equalsIgnoreCase("content-length") ? String.valueOf(execute() == null ? 0 : bytes.length) : execute().header(name);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
