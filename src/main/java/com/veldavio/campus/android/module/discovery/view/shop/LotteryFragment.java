/*
 * Hosts a WebView that loads a fixed lottery page with JavaScript and DOM storage turned on. It
 * has no presenter and loadData does nothing, so everything on screen comes from the loaded page.
 * Links followed inside the page stay in the same WebView.
 */
package com.veldavio.campus.android.module.discovery.view.shop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.presenter.BasePresenter;

public class LotteryFragment extends BaseFragment {

    private WebView webView;
    private ProgressDialog loadingDialog;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_score_lottery, null);
        setForceLoad(true);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {

        webView = (WebView) view.findViewById(R.id.webView);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("正在加载数据");
        initWebView();
    }
    private void initWebView() {

        //webview设置
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        // A wide viewport together with overview mode scales the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // Cached resources are used when present, even if expired, and the network is used only
        // when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //webview的load
        webView.loadUrl("http://www.lottery.example/");
        // The page is loaded in this same WebView instead of being handed to a browser, and
        // returning true tells the WebView that the URL has been handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and is only written to the log.
                Log.e("onProgressChanged", "newProgress---" + newProgress);

            }
        });
    }
}
