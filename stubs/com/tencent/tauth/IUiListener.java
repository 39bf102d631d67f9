// 替代 QQ 开放平台 SDK（任何仓库都不提供）：分享结果的回调
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
