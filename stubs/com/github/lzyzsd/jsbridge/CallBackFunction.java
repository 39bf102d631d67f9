// 替代 JsBridge 库（任何仓库都不提供）：把处理结果回给页面
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
