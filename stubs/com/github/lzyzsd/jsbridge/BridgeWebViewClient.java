// 替代 JsBridge 库（任何仓库都不提供）：把页面的 yy:// 消息交给处理器，并把结果回给页面
// 消息格式：yy://处理器名/回调id/URL编码的数据
package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith("yy://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Here the handler, callback id and data come straight from the URL, while JsBridge
        // instead fetches the page's queued messages.
        String[] parts = url.substring("yy://".length()).split("/", 3);
        BridgeHandler handler = webView.handlers.get(parts[0]);
        if (handler == null || parts.length < 2) {
            Log.w("BridgeWebViewClient", "没有处理器，丢弃消息：" + url);
            return true;
        }
        final String callbackId = parts[1];
        handler.handler(parts.length > 2 ? Uri.decode(parts[2]) : "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // 回调id与结果都转成 JS 字符串
                webView.loadUrl("javascript:WebViewBridge.callback(" + JSONObject.quote(callbackId)
                        + "," + JSONObject.quote(data) + ")");
            }
        });
        return true;
    }
}
