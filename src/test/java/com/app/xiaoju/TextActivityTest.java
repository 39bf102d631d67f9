package com.app.xiaoju;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;

import com.app.xiaoju.util.WxShareAndLoginUtils;
import com.app.xiaoju.wxapi.WXEntryActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * The order must match the array the activity requests, since launcherStartsPage compares the
     * two arrays exactly.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private Activity activity;
    private BridgeWebView webView;
    /**
     * Robolectric shadow of webView, used to read loaded URLs, history and the installed clients.
     */
    private ShadowWebView page;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric 没有存储权限的 PermissionInfo，真机有
        for (String name : STORAGE) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            // The label is the last segment of the name: android.permission.READ_EXTERNAL_STORAGE
            // gives READ_EXTERNAL_STORAGE.
            info.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
        // 与桌面启动器一样，用清单里 MAIN/LAUNCHER 的 Intent 启动
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved at run time, so the test follows the manifest rather than naming
        // the screen.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the permission request from startup
        // has already been made.
        activity = Robolectric.buildActivity(screen, launcher).setup().get();
        webView = activity.findViewById(R.id.webView);
        page = shadowOf(webView);
        while (nextStarted() != null) ;// 丢掉权限申请的 Intent
    }

    private boolean openLink(String url) {
        // Calls the client the way the WebView would for a navigation: true means the app handled
        // the URL, false lets the WebView load it.
        return page.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private boolean back() {
        // Robolectric 的 WebView 不把按键交给监听器：直接取 textActivity 设的 OnKeyListener
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // Returns the listener's own answer, true only when it consumed the back key.
        return keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // 页面发来的桥消息：yy://处理器名/回调id/URL编码的数据
    private void pageSends(String handler, String data) {
        String shown = webView.getUrl();
        // The callback id is always cb1. The data is URL-encoded to match Uri.decode in the bridge
        // client, and the link must be consumed.
        assertTrue(openLink("yy://" + handler + "/cb1/" + Uri.encode(data)));
        // Runs posted main-looper work, so a reply posted by a handler is loaded before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        if (!shown.equals(webView.getUrl())) {
            page.pushEntryToHistory(shown);// 设备上 javascript: 回复不换页面，Robolectric 却当成当前页面
        }
    }

    private Intent nextStarted() {
        // Pops the next intent started through the application, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Adding a package named com.tencent.mm is what makes WeChat count as installed for the
        // code under test.
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    // 缩略图在后台线程里取，发送回到主线程
    private SendMessageToWX.Req wxShareSent() throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, because the thumbnail is
        // fetched on a real thread. Each round first runs the main looper so the posted send can
        // happen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent sent = nextStarted();
            if (sent != null) {
                // The extras are parsed back into the request the SDK packed into the intent.
                return new SendMessageToWX.Req(sent.getExtras());
            }
            Thread.sleep(10);
        }
        throw new AssertionError("没有发给微信");
    }

    @Test
    public void launcherStartsPage() {
        assertEquals("https://h5.rewardapp.example", page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // Request code 1000 must equal the one permissionAnswerIsLogged passes to
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void linksOpenAppsOrLoadInPlace() {
        // Non-web schemes are consumed and become ACTION_VIEW intents carrying the same URI.
        for (String url : new String[]{"tel://10086", "weixin://dl/business"}) {
            assertTrue(openLink(url));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
        // An https link on the page's host is also consumed, but the app loads it into the same
        // WebView.
        assertTrue(openLink("https://h5.rewardapp.example/task"));
        assertEquals("https://h5.rewardapp.example/task", page.getLastLoadedUrl());

        // Two history entries let back() step back once.
        page.pushEntryToHistory("https://h5.rewardapp.example");
        page.pushEntryToHistory("https://h5.rewardapp.example/task");
        assertTrue(back());
        assertFalse(openLink("https://h5.rewardapp.example"));// 退回后的这一次交给 WebView
        assertTrue(openLink("https://h5.rewardapp.example/me"));
        assertEquals("https://h5.rewardapp.example/me", page.getLastLoadedUrl());

        // An unregistered handler name is dropped without loading anything, so the last URL is
        // unchanged.
        pageSends("nobody", "{}");
        assertEquals("https://h5.rewardapp.example/me", page.getLastLoadedUrl());

        // 别的页面、明文页面调不了桥
        for (String other : new String[]{"https://other.example/", "http://h5.rewardapp.example/"}) {
            assertTrue(openLink(other));
            pageSends("wxLogin", "");
            // Had the bridge answered, the last loaded URL would be a javascript: reply instead of
            // the page itself.
            assertEquals(other, page.getLastLoadedUrl());
        }
    }

    @Test
    public void backKeyGoesBackOnlyWithHistory() {
        // With no history, the back key is not consumed.
        assertFalse(back());
        page.pushEntryToHistory("https://h5.rewardapp.example");
        page.pushEntryToHistory("https://h5.rewardapp.example/task");
        assertTrue(back());
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(webView.canGoBack());
    }

    @Test
    public void wxLoginCodeReachesPage() {
        pageSends("wxLogin", "");// 没装微信：马上回复页面
        // The immediate answer is a javascript: load, and no intent is started.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:"));
        assertEquals(null, nextStarted());

        installWeChat();
        pageSends("wxLogin", "");
        Intent request = nextStarted();
        // With WeChat present, the auth request is an intent to the WeChat package carrying the
        // scope set in WxLogin.
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);

        // 代替微信回复登录结果
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send builds the intent WeChat itself would deliver to WXEntryActivity; the next line
        // takes it from the started queue.
        MMessageActV2.send(app, args);
        // handleIntent only accepts intents whose wx_token_key extra carries this token.
        Intent answer = nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup() runs onCreate, which passes the response to onResp and then to the login
        // callback.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // The code arrives JSON-quoted inside the javascript: reply.
        assertTrue(page.getLastLoadedUrl().contains("\"C1\""));
    }

    @Test
    public void shareGoesToWeChatScenes() throws Exception {
        installWeChat();
        // to "0" maps to Moments and "1" to a chat.
        pageSends("share", "{\"to\":\"0\",\"title\":\"T\",\"desc\":\"D\",\"link\":\"https://h5.rewardapp.example/s\",\"imgUrl\":\"\"}");
        SendMessageToWX.Req moment = wxShareSent();
        assertEquals(WxShareAndLoginUtils.WECHAT_MOMENT, moment.scene);
        assertEquals("T", moment.message.title);
        assertEquals("https://h5.rewardapp.example/s", ((WXWebpageObject) moment.message.mediaObject).webpageUrl);

        pageSends("share", "{\"to\":\"1\",\"title\":\"T\",\"desc\":\"D\",\"link\":\"L\",\"imgUrl\":\"\"}");
        assertEquals(WxShareAndLoginUtils.WECHAT_FRIEND, wxShareSent().scene);
        pageSends("share", "{\"to\":\"1\",\"title\":\"T\",\"link\":\"L\",\"imgUrl\":\"\"}");// 缺 desc 也照样分享
        assertEquals("L", ((WXWebpageObject) wxShareSent().message.mediaObject).webpageUrl);
    }

    @Test
    public void shareGoesToQqAndQzone() {
        String[] actions = {Tencent.ACTION_SHARE_TO_QQ, Tencent.ACTION_SHARE_TO_QZONE};
        // to 2 maps to QQ and 3 to Qzone, each checked against the action at index to - 2.
        for (int to = 2; to <= 3; to++) {
            pageSends("share", "{\"to\":\"" + to + "\",\"title\":\"T\",\"desc\":\"D\",\"link\":\"L\",\"imgUrl\":\"I\"}");
            Intent qq = nextStarted();
            assertEquals(actions[to - 2], qq.getAction());
            assertEquals("com.tencent.mobileqq", qq.getPackage());
            Bundle extras = qq.getExtras();
            assertEquals("T|L|I|D|小桔悬赏", extras.getString("title") + "|" + extras.getString("targetUrl") + "|"
                    + extras.getString("imageUrl") + "|" + extras.getString("summary") + "|" + extras.getString("appName"));
            // cflag is 4 - to: 2 for QQ, 1 for Qzone.
            assertEquals(4 - to, extras.getInt("cflag"));
        }
    }

    @Test
    public void fileChooserAnswersPage() {
        List<Uri[]> answers = new ArrayList<>();
        // Minimal parameters asking for images; the test checks the ACTION_GET_CONTENT intent
        // wrapped inside the chooser the activity starts.
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        Uri picked = Uri.parse("content://media/external/images/1");
        // The first pass returns a picked image with RESULT_OK, the second a cancel with no data,
        // and each pass opens a new chooser.
        for (Intent result : new Intent[]{new Intent().setData(picked), null}) {
            // answers::add is the ValueCallback, so every reply the page would get is collected in
            // order.
            assertTrue(page.getWebChromeClient().onShowFileChooser(webView, answers::add, images));
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            assertEquals("image/*", get.getType());
            assertTrue(get.hasCategory(Intent.CATEGORY_OPENABLE));
            // receiveResult feeds the result back to the activity under the chooser's request
            // code.
            shadowOf(activity).receiveResult(chooser.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertEquals(0, answers.get(1).length);// 取消也回复页面
    }

    @Test
    public void permissionAnswerIsLogged() {
        // Called directly with one grant and one denial, so both log messages can be checked.
        activity.onRequestPermissionsResult(1000, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        List<String> logged = new ArrayList<>();
        // The activity logs under the tag ContentValues.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ContentValues")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("您同意了【READ_EXTERNAL_STORAGE】权限"));
        assertTrue(logged.contains("您拒绝了【WRITE_EXTERNAL_STORAGE】权限"));
    }
}
