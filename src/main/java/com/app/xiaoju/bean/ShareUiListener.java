/*
 * Each IUiListener callback writes a single log line under one tag: error level with the failure's
 * code and message, info level for success or cancel. Nothing is returned, stored or passed on.
 */
package com.app.xiaoju.bean;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ / QQ空间分享的结果回调，只记日志
 */
public class ShareUiListener implements IUiListener {

    private static final String TAG = "ShareUiListener";

    @Override
    public void onComplete(Object response) {
        Log.i(TAG, "分享成功：" + response);
    }

    @Override
    public void onError(UiError error) {
        Log.e(TAG, "分享失败：" + error.errorCode + " " + error.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "分享取消");
    }
}
