/*
 * Runs HTTP requests over HttpURLConnection on a shared pool of three threads and hands the
 * results to a xUtils RequestCallBack on the main looper. get, post and uploadFile differ only in
 * the link they build with withQuery and the Body they give to send. send opens the connection,
 * writes the body, reads the reply and posts onSuccess or onFailure. onStart runs at once on the
 * caller's thread, before the request is queued, and a shared counter tracks each request until
 * its result is posted.
 */
package cn.calrinor.app.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP for the screens: GET with query parameters, form POST and multipart upload, run on background threads;
 * the callback is called on the main thread.
 */
public class XutilsHttp {

    private static final int TIMEOUT = 15000;
    /**
     * Fixed once per process; every multipart body uses it as the separator between parts.
     */
    private static final String BOUNDARY = "----calrinor" + System.nanoTime();

    /** The threads that run the requests. */
    public static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Bound to the main looper, so runnables posted here run on the main thread whatever thread
     * posts them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Requests whose callback is not yet posted to the main thread. */
    private static final AtomicInteger pending = new AtomicInteger();

    private interface Body {
        void write(HttpURLConnection connection) throws IOException;
    }

    public static void get(RequestParams params, String url, RequestCallBack<String> callBack) {
        send(withQuery(url, params.getQueryStringParams()), "GET", null, callBack);
    }

    /** POST of the query parameters as a form body, so that they stay out of the link. */
    public static void post(final RequestParams params, String url, RequestCallBack<String> callBack) {
        send(url, "POST", new Body() {
            public void write(HttpURLConnection connection) throws IOException {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // withQuery on "?" yields "?a=1&b=2", and dropping the first character leaves the
                // form body "a=1&b=2". With no parameters the body is empty.
                out.write(withQuery("?", params.getQueryStringParams()).substring(1).getBytes("UTF-8"));
                out.flush();
            }
        }, callBack);
    }

    /** Multipart POST of the body parameters, files included. */
    public static void uploadFile(final RequestParams params, String url, final RequestCallBack<String> callBack) {
        // Query parameters still go in the link; only the body parameters, with any files, form
        // the multipart body.
        send(withQuery(url, params.getQueryStringParams()), "POST", new Body() {
            public void write(HttpURLConnection connection) throws IOException {
                writeMultipart(connection, params.getBodyParams(), callBack);
            }
        }, callBack);
    }

    private static String withQuery(String url, List<RequestParams.Param> query) {
        StringBuilder link = new StringBuilder(url);
        for (RequestParams.Param param : query) {
            // Separator rule: "?" when the link has none yet, nothing after a trailing "?" or "&",
            // otherwise "&". For example, "/a" with a=1 and b="x y" gives "/a?a=1&b=x+y".
            char last = link.charAt(link.length() - 1);
            link.append(link.indexOf("?") < 0 ? "?" : (last == '?' || last == '&' ? "" : "&"));
            try {
                // Names and values are URL-encoded as UTF-8, and a null value becomes empty,
                // giving "b=".
                link.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.value == null ? "" : param.value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return link.toString();
    }

    /** The number of requests whose callback is not yet posted to the main thread. */
    public static int pending() {
        return pending.get();
    }

    private static void send(final String url, final String method, final Body body,
                             final RequestCallBack<String> callBack) {
        // Counted before onStart and the queueing, so pending() already includes a request that is
        // only waiting for a thread.
        pending.incrementAndGet();
        callBack.onStart();
        // With core and maximum size both 3 and an unbounded queue, at most three requests run at
        // once and the others wait in arrival order.
        EXECUTOR.execute(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method);
                    if (body != null) {
                        body.write(connection);
                    }
                    final int code = connection.getResponseCode();
                    // Any status of 300 or more is reported through onFailure with that code, and
                    // the reply body is not read.
                    if (code >= 300) {
                        postToMain(new Runnable() {
                            public void run() {
                                callBack.onFailure(new HttpException(code, "HTTP " + code), "HTTP " + code);
                            }
                        });
                        return;
                    }
                    final String result = read(connection.getInputStream());
                    postToMain(new Runnable() {
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(code, result));
                        }
                    });
                } catch (final IOException e) {
                    postToMain(new Runnable() {
                        public void run() {
                            callBack.onFailure(new HttpException(e.toString(), e), e.toString());
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Runs on every exit from the try, after the result runnable is posted. The
                    // count therefore drops once the callback is queued, possibly before it runs.
                    pending.decrementAndGet();
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until end of stream and decodes the whole reply as UTF-8 only at the end, so
        // multi-byte characters split across buffers decode correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void writeMultipart(HttpURLConnection connection, List<RequestParams.Param> parts,
                                       final RequestCallBack<String> callBack) throws IOException {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // The progress total counts only file bytes; text parts and multipart headers are left
        // out, so sent reaches total when the last file is written.
        long total = 0;
        for (RequestParams.Param part : parts) {
            total += part.file != null ? part.file.length() : 0;
        }
        OutputStream raw = connection.getOutputStream();
        DataOutputStream out = new DataOutputStream(raw);
        long sent = 0;
        for (RequestParams.Param part : parts) {
            out.writeBytes("--" + BOUNDARY + "\r\n");
            if (part.file == null) {
                out.writeBytes("Content-Disposition: form-data; name=\"" + part.name + "\"\r\n\r\n");
                out.write(part.value == null ? new byte[0] : part.value.getBytes("UTF-8"));
            } else {
                out.writeBytes("Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                        + part.file.getName() + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n");
                InputStream in = new FileInputStream(part.file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    final long current = sent;
                    final long all = total;
                    // Each read of up to 8192 bytes posts one onLoading with the running byte
                    // count.
                    postToMain(new Runnable() {
                        public void run() {
                            callBack.onLoading(all, current, true);
                        }
                    });
                }
                in.close();
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + BOUNDARY + "--\r\n");
        out.flush();
    }
}
