// 替代 JsBridge 库（任何仓库都不提供）：页面调用的原生处理器
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
