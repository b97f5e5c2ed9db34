/*
 * Wraps one shared OkHttpClient, built once in the static initializer with 15-second timeouts and
 * a disk cache, in blocking helpers for GET, POST, PUT, DELETE, a content-length probe and a file
 * download. Every helper except getContentLength first checks CampusApplication's network type and
 * throws NetworkException when it is 0. Requests start from a builder that adds platform and
 * version headers, and the authenticated variants add an accessToken header. Calls run
 * synchronously on the caller's thread, and a response that is not successful is closed and turned
 * into an IOException.
 */
package com.veldavio.campus.android.base.http;

import android.os.Build;

import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.base.constant.AppConstants;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.util.AppVersionUtil;
import com.veldavio.campus.android.util.CacheDirUtil;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 封装Http相关操作
 */
public class HttpUtil {

    /**
     * The content type given to postJson bodies.
     */
    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    // 全局缓存client
    private static OkHttpClient client;

    static {

        // Loading this class calls CampusApplication.getInstance(), so the application instance
        // must be available by then.
        String cachePath = CacheDirUtil.getCacheDir(CampusApplication.getInstance());
        File cache = new File(cachePath);

        // 10485760 bytes is 10 × 1024 × 1024, the most the response cache may hold on disk.
        client = new OkHttpClient.Builder()
                // 连接超时
                .connectTimeout(15L, TimeUnit.SECONDS)
                // 写超时
                .writeTimeout(15L, TimeUnit.SECONDS)
                // 读超时
                .readTimeout(15L, TimeUnit.SECONDS)
                // 设置缓存目录
                .cache(new Cache(cache.getAbsoluteFile(), 10485760))
                .build();
    }

    /**
     * Returns the same instance every time, so callers share its cache and its timeouts.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Sends the token in the accessToken header. When getNetworkType() returns 0, it throws
     * NetworkException before any request is built.
     */
    public static String fetchJson(String url, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getNetworkType() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }


        Request request = newAuthRequestBuilder(accessToken)
                .url(url)
                .build();

        Response response;
        try {
            response = client.newCall(request).execute();
        }catch (IOException e){
            // The original exception is not passed on as the cause; callers see only the fixed
            // message.
            throw new IOException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        // A false response.isSuccessful() also becomes an IOException with the same fixed message.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        } else {
            // Both branches return the full body text, since identity returns its argument
            // unchanged; string() reads the body to the end and closes it.
            String contentTypeStr = response.header("Content-Type");
            if (contentTypeStr != null && contentTypeStr.contains("application\\json")) {
                return response.body().string();
            } else {
                return identity(response.body().string());
            }
        }
    }

    /**
     * Unlike fetchJson, IOExceptions from the call propagate unchanged, and a false response.isSuccessful()
     * puts the response itself into the message.
     */
    public static String postJson(String url, String json, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getNetworkType() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        // The JSON text is sent as-is, with JSON_MEDIA_TYPE as its content type.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = newAuthRequestBuilder(accessToken)
                .url(url)
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        String contentTypeStr = response.header("Content-Type");
        if (contentTypeStr != null && contentTypeStr.contains("application\\json")) {
            return response.body().string();
        } else {
            return identity(response.body().string());
        }
    }

    /**
     * Sends the body with POST; the body text is returned whatever its content type.
     */
    public static String postRequestBody(String url, RequestBody requestBody, String accessToken) throws NetworkException,IOException {

        if(CampusApplication.getInstance().getNetworkType() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        Request request = newAuthRequestBuilder(accessToken)
                .url(url)
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        return response.body().string();
    }

    /**
     * Sends DELETE with the accessToken header after the network check; a successful response's
     * body text is returned, and any other response is closed and turned into an IOException.
     */
    public static String deleteRequest(String url, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getNetworkType() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        Request request = newAuthRequestBuilder(accessToken)
                .url(url)
                .delete()
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        return response.body().string();
    }

    /**
     * Same flow as postRequestBody, but with PUT.
     */
    public static String putRequestBody(String url, RequestBody requestBody, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getNetworkType() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        Request request = newAuthRequestBuilder(accessToken)
                .url(url)
                .put(requestBody)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        return response.body().string();
    }


    /**
     * No network check and no accessToken header, unlike the other request methods.
     */
    public static long getContentLength(String url) throws NetworkException, IOException {

        // Built without the accessToken header.
        Request request = newRequestBuilder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        // Use the call synchronously.
        Response response = call.execute();

        if (!response.isSuccessful()){
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        // call.cancel() runs only after the status check passes, so it is skipped when the IOException
        // is thrown.
        call.cancel();

        // OkHttp reports -1 here when the response gives no length.
        long contentLength = response.body().contentLength();
        // Only the length is read; the body itself is never consumed before closing.
        response.close();
        return contentLength;
    }

    /**
     * Sends no accessToken. An answer that is not successful throws IOException before filePath is opened;
     * otherwise the body is written to filePath, which is created or truncated.
     */
    public static void downloadFile(String url, String filePath) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getNetworkType() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        // Adds a Content-Type header to this GET, alongside the platform and version headers.
        Request request = newRequestBuilder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .build();

        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()){
                throw new IOException("Unexpected code " + response);
            }
            InputStream in = response.body().byteStream();

            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // Reads in chunks of up to AppConstants.BUFFER_SIZE_1K bytes.
                byte[] b = new byte[AppConstants.BUFFER_SIZE_1K];
                int length = -1;

                // read returns -1 at end of stream; each pass writes only the bytes actually read,
                // so a 300-byte read writes 300 bytes, not the whole buffer.
                while ((length = in.read(b)) != -1) {
                    out.write(b, 0, length);
                }
            } finally {
                // The nested finally blocks close the file first and then the response, even when
                // reading or writing throws.
                out.close();
            }
        } finally {
            response.close();
        }

    }


    //Internal
    private static Request.Builder newRequestBuilder(){
        // Each call returns a fresh builder; the User-Agent joins the Android release and the app
        // version name in the form Android/<release> Campus/<version>.
        return new Request.Builder()
                .addHeader("x-platform", "Android")
                .addHeader("x-platform-version", Build.VERSION.RELEASE)
                .addHeader("x-version", AppVersionUtil.getVersionName())
                .addHeader("User-Agent", "Android/" + android
                        .os.Build.VERSION.RELEASE + " Campus/" + AppVersionUtil
                        .getVersionName());
    }

    /**
     * Same headers as newRequestBuilder, plus the given token under accessToken.
     */
    private static Request.Builder newAuthRequestBuilder(String accessToken){
        return new Request.Builder()
                .addHeader("x-platform", "Android")
                .addHeader("x-platform-version", Build.VERSION.RELEASE)
                .addHeader("x-version", AppVersionUtil.getVersionName())
                .addHeader("User-Agent", "Android/" + android
                        .os.Build.VERSION.RELEASE + " Campus/" + AppVersionUtil
                        .getVersionName())
                .addHeader("accessToken", accessToken);
    }

    /**
     * Returns its argument unchanged.
     */
    private static String identity(String s){
        return s;
    }
}
