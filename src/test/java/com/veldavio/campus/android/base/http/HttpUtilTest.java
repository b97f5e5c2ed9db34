/*
 * Checks HttpUtil's request helpers against a throwaway JDK HttpServer on a loopback port chosen
 * by the OS. Each helper's HTTP verb and accessToken header are recorded in arrival order. A 500
 * answer must surface as an IOException with the app's network-error text, and a failed download
 * must leave the earlier saved file unchanged. A second test clears the active network so that
 * postJson throws NetworkException before anything is sent.
 */
package com.veldavio.campus.android.base.http;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.base.exception.NetworkException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The request helpers every model goes through: verbs, token header, refused answers, no network. */
public class HttpUtilTest extends AppTestCase {

    @Test
    public void helpersSendTheVerbTheirNamesSayAndTheToken() throws Exception {
        // Handler threads append here, and the assertion further down expects the entries in the
        // same order as the helper calls.
        final List<String> seen = new ArrayList<String>();
        // Port 0 lets the OS pick a free port, which is read back from getAddress() to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("accessToken"));
                // Only the path /broken answers 500. Every other path answers 200 with the
                // two-byte body "ok", which is why a saved download is expected to be 2 bytes
                // long.
                int status = exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200;
                exchange.sendResponseHeaders(status, 2);
                exchange.getResponseBody().write("ok".getBytes());
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, "{}");
            assertEquals("ok", HttpUtil.fetchJson(url, "t1"));
            HttpUtil.postJson(url, "{}", "t2");
            HttpUtil.postRequestBody(url, body, "t3");
            HttpUtil.putRequestBody(url, body, "t4");
            HttpUtil.deleteRequest(url, "t5");
            // The tokens t1 to t5 tie each recorded verb to the helper that sent it; postJson and
            // postRequestBody both show up as POST.
            assertEquals("[GET t1, POST t2, POST t3, PUT t4, DELETE t5]", seen.toString());
            try {
                HttpUtil.fetchJson(url + "broken", "t6");
                fail("a refused answer must fail");
            } catch (IOException e) {
                assertEquals("当前无可用网络连接, 请检查网络设置", e.getMessage());
            }
            File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download");
            HttpUtil.downloadFile(url, saved.getPath());
            assertEquals(2, saved.length());
            try {
                HttpUtil.downloadFile(url + "broken", saved.getPath());
                fail("a refused download must fail");
            } catch (IOException e) {
                // The file still holds the 2 bytes from the earlier download, so a refused
                // download must not overwrite or truncate it.
                assertEquals(2, saved.length());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test(expected = NetworkException.class)
    public void noNetworkFailsBeforeSending() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, so the expected NetworkException
        // comes before the URL's host is ever contacted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HttpUtil.postJson("http://api.example:21310/v2/score/total", "{}", "t");
    }
}
