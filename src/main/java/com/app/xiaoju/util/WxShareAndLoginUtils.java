/*
 * Wraps the WeChat open SDK for two jobs. WxLogin sends an authorization request and answers a
 * bridge callback only when WeChat is missing. WxUrlShare builds a webpage message, fetches its
 * thumbnail on a worker thread, then sends it to a chat or Moments from the main thread. Both go
 * through getWxApi, which creates and registers a new IWXAPI on every call, so no API object is
 * kept between calls. WeChat's answer to a login arrives later in WXEntryActivity, not here.
 */
package com.app.xiaoju.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信登录与网页分享
 */
public class WxShareAndLoginUtils {

    private static final String TAG = "WxShareAndLoginUtils";
    // 本应用在微信开放平台登记的 AppID
    public static final String WX_APP_ID = "wx0000000000000000";
    /**
     * These are the SDK's own scene values, so the page's choice can go straight into
     * SendMessageToWX.Req.scene.
     */
    public static final int WECHAT_FRIEND = SendMessageToWX.Req.WXSceneSession;//好友会话
    public static final int WECHAT_MOMENT = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
    // 微信拒收超过 32KB 的缩略图
    static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * Target length in pixels of the thumbnail's longer side; getThumbData only ever shrinks,
     * never enlarges.
     */
    private static final int THUMB_SIZE = 150;

    public static IWXAPI getWxApi(Context context) {
        // The third argument false turns off signature checking in createWXAPI.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        return api;
    }

    public static void WxLogin(Context context, CallBackFunction function) {
        IWXAPI api = getWxApi(context);
        if (!api.isWXAppInstalled()) {
            //没装微信就马上回复页面，免得页面一直等
            Log.e(TAG, "未安装微信");
            function.onCallBack("");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // WeChat echoes state back in its response; WXEntryActivity does not check it.
        req.scope = "snsapi_userinfo";
        req.state = "xiaoju_wx_login";
        // Only sends the request; the code comes back through WXEntryActivity.onResp to
        // textActivity.wxLoginCallback, not to the function passed in here.
        api.sendReq(req);
    }

    public static void WxUrlShare(final Context context, String link, String title, String desc, final String imgUrl, final int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        //缩略图要下载，不能在主线程进行；下载完再回主线程发送
        new Thread(new Runnable() {
            @Override
            public void run() {
                // thumbData stays null when download, decoding or compression fails, and the share
                // still goes out without a thumbnail.
                msg.thumbData = getThumbData(imgUrl);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The timestamp makes the transaction tag differ from one share to the
                        // next.
                        req.transaction = "webpage" + System.currentTimeMillis();
                        req.message = msg;
                        req.scene = scene;
                        getWxApi(context).sendReq(req);
                    }
                });
            }
        }).start();
    }

    //下载图片并缩小、压缩到 32KB 以内，拿不到就不带缩略图
    static byte[] getThumbData(String imgUrl) {
        try (InputStream in = new URL(imgUrl).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // For a 600x300 image, scale is 150/600 = 0.25, giving 150x75. A 100x80 image gives
            // 1.5, so it is kept as is. max(1, ...) stops a very thin image from rounding to zero
            // pixels.
            float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap thumb = scale >= 1 ? bitmap : Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            // Tries JPEG quality 90, 70, 50, 30 and 10, stopping at the first result under the
            // limit. After 10 the counter is -10 and the loop ends.
            do {
                out.reset();
                thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
                quality -= 20;
            } while (out.size() > THUMB_MAX_BYTES && quality > 0);
            // If even quality 10 is over 32 KB, the thumbnail is dropped.
            return out.size() > THUMB_MAX_BYTES ? null : out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "缩略图获取失败：" + imgUrl, e);
            return null;
        }
    }
}
