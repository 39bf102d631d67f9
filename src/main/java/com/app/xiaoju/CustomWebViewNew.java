/*
 * Holds a BridgeWebView with its context and start URL. init() sets up the view's WebSettings for
 * JavaScript, popups, DOM storage, app cache and Web SQL, then loads the URL on a transparent
 * background. Because init() starts loading, textActivity sets its WebViewClient before calling
 * it.
 */
package com.app.xiaoju;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class CustomWebViewNew {

    public BridgeWebView bridgeWebView;
    private Context context;
    private String url;

    public CustomWebViewNew(Context context, BridgeWebView webView, String url) {
        this.bridgeWebView = webView;
        this.context = context;
        this.url = url;
    }


    /**
     * The settings are applied before loadUrl, so the first page already runs with JavaScript and
     * storage enabled.
     */
    public void init() {
        WebSettings webSettings = bridgeWebView.getSettings();//获取网页设置对象
        webSettings.setUseWideViewPort(true);//使画面适应WebView大小
        webSettings.setJavaScriptEnabled(true);//允许执行JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS弹窗
        webSettings.setDomStorageEnabled(true);//打开本地DOM存储
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setAppCacheEnabled(true);//应用缓存API是否可用
        // The Web SQL database and the app cache share the app's private cache directory.
        String appCacheDir = context.getCacheDir().getAbsolutePath();//获取程序缓存路径
        webSettings.setDatabasePath(appCacheDir);//设置HTML5 Web SQL数据库存储路径
        webSettings.setAppCachePath(appCacheDir);//设置应用缓存路径
        webSettings.setDatabaseEnabled(true);//启用HTML5 Web SQL数据库API
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认方式缓存
        webSettings.setSupportZoom(false);//不支持缩放

        //不允许由 file:// 发起的DOM请求跨域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Any exception here is only printed, so init() does not throw from loading. If loadUrl
        // throws, the transparent background is skipped.
        try {
            bridgeWebView.loadUrl(url);
            bridgeWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
