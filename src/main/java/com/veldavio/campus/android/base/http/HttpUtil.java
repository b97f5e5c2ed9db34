package com.veldavio.campus.android.base.http;

import android.os.Build;

import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.util.AppVersionUtil;
import com.veldavio.campus.android.util.CacheDirUtil;

import e.ab;
import e.ac;
import e.ad;
import e.c_2;
import e.e_2;
import e.w;
import e.y;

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
     * Shared media-type value that postJson passes with every body.
     */
    public static final w JSON_MEDIA_TYPE
            = w.a("application/json; charset=utf-8");

    // 全局缓存client
    private static y client;

    static {

        // Runs once when the class loads, so CampusApplication.getInstance() must be ready before
        // HttpUtil is first used.
        String cachePath = CacheDirUtil.getCacheDir(CampusApplication.getInstance());
        File cache = new File(cachePath);

        // All three timeouts are 15 s; 10485760 is 10 × 1024 × 1024, the value passed along with
        // the cache directory.
        client = new y.a_2()
                // 连接超时
                .a(15L, TimeUnit.SECONDS)
                // 写超时
                .c(15L, TimeUnit.SECONDS)
                // 读超时
                .b(15L, TimeUnit.SECONDS)
                // 设置缓存目录
                .a(new c_2(cache.getAbsoluteFile(), 10485760))
                .c();
    }

    public static y getClient() {
        return client;
    }

    /**
     * Sends the token in the accessToken header. When getVersionCode() returns 0, it throws
     * NetworkException before any request is built.
     */
    public static String fetchJson(String url, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getVersionCode() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }


        ab request = newAuthRequestBuilder(accessToken)
                .a(url)
                .d();

        ad response;
        // Any IOException from the call is rethrown with only the fixed message; the original
        // exception is not attached as the cause.
        try {
            response = client.a(request).b();
        }catch (IOException e){
            throw new IOException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        // A false response.d() also becomes an IOException with the same fixed message.
        if (!response.d()) {
            throw new IOException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        } else {
            String contentTypeStr = response.b("Content-Type");
            if (contentTypeStr != null && contentTypeStr.contains("application\\json")) {
                return response.h().g();
            } else {
                return identity(response.h().g());
            }
        }
    }

    /**
     * Unlike fetchJson, IOExceptions from the call propagate unchanged, and a false response.d()
     * puts the response itself into the message.
     */
    public static String postJson(String url, String json, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getVersionCode() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        ac requestBody = ac.a(JSON_MEDIA_TYPE, json);
        ab request = newAuthRequestBuilder(accessToken)
                .a(url)
                .a(requestBody)
                .d();

        ad response = client.a(request).b();
        if (!response.d()) throw new IOException("Unexpected code " + response);

        String contentTypeStr = response.b("Content-Type");
        if (contentTypeStr != null && contentTypeStr.contains("application\\json")) {
            return response.h().g();
        } else {
            return identity(response.h().g());
        }
    }

    /**
     * The body is attached with builder method c, while postJson and putRequestBody use a. The
     * body text is returned whatever its content type.
     */
    public static String postRequestBody(String url, ac requestBody, String accessToken) throws NetworkException,IOException {

        if(CampusApplication.getInstance().getVersionCode() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        ab request = newAuthRequestBuilder(accessToken)
                .a(url)
                .c(requestBody)
                .d();

        ad response = client.a(request).b();
        if (!response.d()) throw new IOException("Unexpected code " + response);

        return response.h().g();
    }

    public static String fetchText(String url, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getVersionCode() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        ab request = newAuthRequestBuilder(accessToken)
                .a(url)
                .c()
                .d();

        ad response = client.a(request).b();
        if (!response.d()) throw new IOException("Unexpected code " + response);

        return response.h().g();
    }

    public static String putRequestBody(String url, ac requestBody, String accessToken) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getVersionCode() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        ab request = newAuthRequestBuilder(accessToken)
                .a(url)
                .a(requestBody)
                .d();

        ad response = client.a(request).b();
        if (!response.d()) throw new IOException("Unexpected code " + response);

        return response.h().g();
    }


    /**
     * No version-code check and no accessToken header, unlike the other request methods.
     */
    public static long getContentLength(String url) throws NetworkException, IOException {

        ab request = newRequestBuilder()
                .a(url)
                .d();

        e_2 call = client.a(request);
        // Use the call synchronously.
        ad response = call.b();

        if (!response.d()){
            throw new IOException("Unexpected code " + response);
        }

        // call.c() runs only after the status check passes, so it is skipped when the IOException
        // is thrown.
        call.c();

        return response.h().b();
    }

    /**
     * Sends no accessToken and does not check response.d(). The body is written to filePath, which
     * is created or truncated.
     */
    public static void downloadFile(String url, String filePath) throws NetworkException, IOException {

        if(CampusApplication.getInstance().getVersionCode() == 0){
            throw new NetworkException("\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
        }

        ab request = newRequestBuilder()
                .a(url)
                .b("Content-Type", "application/json")
                .d();

        InputStream in = client.a(request).b().h().d();

        FileOutputStream out = new FileOutputStream(filePath);

        byte[] b = new byte[1024];
        int length = -1;

        // Only the bytes read in this round are written, so a short final read never copies stale
        // bytes left in b.
        while ((length = in.read(b)) != -1) {
            out.write(b, 0, length);
        }

    }


    //Internal
    private static ab.a_2 newRequestBuilder(){
        // Keep these headers identical to newAuthRequestBuilder, which adds only accessToken.
        // User-Agent reads "Android/<release> Campus/<versionName>".
        return new ab.a_2()
                .b("x-platform", "Android")
                .b("x-platform-version", Build.VERSION.RELEASE)
                .b("x-version", AppVersionUtil.getVersionName())
                .b("User-Agent", "Android/" + android
                        .os.Build.VERSION.RELEASE + " Campus/" + AppVersionUtil
                        .getVersionName());
    }

    /**
     * Same headers as newRequestBuilder, plus accessToken.
     */
    private static ab.a_2 newAuthRequestBuilder(String accessToken){
        return new ab.a_2()
                .b("x-platform", "Android")
                .b("x-platform-version", Build.VERSION.RELEASE)
                .b("x-version", AppVersionUtil.getVersionName())
                .b("User-Agent", "Android/" + android
                        .os.Build.VERSION.RELEASE + " Campus/" + AppVersionUtil
                        .getVersionName())
                .b("accessToken", accessToken);
    }

    private static String identity(String s){
        return s;
    }
}
