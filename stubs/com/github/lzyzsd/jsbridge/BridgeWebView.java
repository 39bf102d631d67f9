// 替代 JsBridge 库（任何仓库都不提供）：登记页面可调用的处理器的 WebView
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        // Unlike JsBridge, no JavaScript or bridge client is set up here.
        super(context, attrs);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }
}
