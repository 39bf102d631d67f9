/*
 * Opened by WeChat with a result, it hands the launching intent to a newly registered IWXAPI,
 * whose handleIntent calls onReq or onResp. It then finishes at once, without showing anything.
 * Login responses pass their code to the static textActivity.wxLoginCallback. Every other response
 * is only logged.
 */
package com.app.xiaoju.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.app.xiaoju.textActivity;
import com.app.xiaoju.util.WxShareAndLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信只把登录、分享的结果发给这个类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxShareAndLoginUtils.getWxApi(this).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests that WeChat starts are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "微信回复：" + resp.getType() + " " + resp.errCode);
        //登录的结果：把 code 交给页面（拒绝时 code 为空）
        if (resp instanceof SendAuth.Resp && textActivity.wxLoginCallback != null) {
            // If no callback is registered, the code is dropped.
            textActivity.wxLoginCallback.onCallBack(((SendAuth.Resp) resp).code);
        }
    }
}
