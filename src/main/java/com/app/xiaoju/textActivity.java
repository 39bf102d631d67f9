/*
 * Hosts a BridgeWebView page and serves the page's bridge calls for WeChat login and for QQ or
 * WeChat sharing. Bridge messages are honoured only while the WebView shows a page whose origin
 * equals PAGE_URL. File inputs on the page store their callback in a field and open a system
 * picker. onActivityResult then answers that callback once and clears it. The overrideUrlLoading
 * flag is shared by the back-key listener and the WebViewClient. Storage permissions are checked
 * and requested at the end of onCreate.
 */
package com.app.xiaoju;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.xiaoju.bean.ShareUiListener;
import com.app.xiaoju.util.WxShareAndLoginUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class textActivity extends Activity {

    /**
     * The back-key listener clears this flag so that the navigation caused by goBack() is left to
     * the WebView once. shouldOverrideUrlLoading then sets it back to true.
     */
    private boolean overrideUrlLoading = true;
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int MY_REQUEST_CODE = 1000;
    public BridgeWebView webView;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request code of the picker started by openCustomServiceProcess. onActivityResult answers the
     * pending callbacks only for this code.
     */
    public int FILE_CHOOSER_RESULT_CODE = 200;
    private Tencent tencent;

    /**
     * The single-URI callback comes from openFileChooser and the array callback from
     * onShowFileChooser. Each is answered once in onActivityResult and then set to null.
     */
    ValueCallback<Uri> filePathCallback;
    ValueCallback<Uri[]> filesPathCallback;
    /**
     * Static, and overwritten by each wxLogin bridge call, so only the latest page callback is
     * held.
     */
    public static CallBackFunction wxLoginCallback;
    //本站页面（https），只有它能调用桥
    private static final String PAGE_URL = "https://h5.rewardapp.example";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One QQ instance per activity, passed to both QQ share helpers.
        tencent = Tencent.createInstance("1100000000", getApplicationContext());//QQ互联登记的 AppID

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_text);

        //获取页面上的Web控件并赋值到全局变量。
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // A null acceptType opens no picker, which leaves filePathCallback set until a later
            // result arrives.
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                // 定义变量 filePathCallback 接收web端的上传文件
                filePathCallback = callback;
                if (acceptType != null) {
                    // 根据当前系统版本进行自定义请求操作
                    openCustomServiceProcess(acceptType);
                }
            }

            // Returning true tells the WebView that the result will come through the callback.
            // Only the first accept type is passed on to the picker.
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // 定义变量 filesPathCallback 接收web端input标签的上传文件(可能携带多个文件[多文件处理])
                // web端的文件标签(<input type="file"/>)会走这个方法
                filesPathCallback = callback;
                // With no params or no accept types, no picker opens, yet the callback is kept and
                // true is still returned.
                if (fileChooserParams == null || fileChooserParams.getAcceptTypes() == null) {
                    return true;
                }
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                // 根据当前系统版本进行自定义请求操作
                openCustomServiceProcess(acceptTypes[0]);
                return true;
            }
        });

        //网页使用的默认浏览器来加载，而不是使用我们自己写的webview来响应跳转
        //方法来设置一个WebViewClient，
        //这个client并不是浏览器，而是帮助WebView去处理一些页面控制和请求通知的
        //Boolean类型，也就是说我们可以直接在这里处理我们的请求，
        //做路由判断之类的。如果返回的是false那就是不处理，返回true就代表我们对这个请求进行处理了。
        WebViewClient webViewClient = new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //重写此方法表明点击网页上的链接不跳转到浏览器，在当前webView中跳转
                if (url.startsWith("yy://")) {
                    //别的页面、明文页面发来的桥消息一律丢弃
                    Uri page = Uri.parse(String.valueOf(webView.getUrl()));
                    if (!PAGE_URL.equals(page.getScheme() + "://" + page.getEncodedAuthority())) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                // With the flag set, every other URL is either handed to an outside app or loaded
                // here, and it is consumed. With the flag cleared after a back press, the URL is
                // returned false once and the flag is reset.
                if (overrideUrlLoading) {
                    Log.e("付", overrideUrlLoading + "222" + url);

                    if (null == url) {
                        return false;
                    }
                    try {
                        // These schemes go to whichever app handles them through ACTION_VIEW. If
                        // none exists, startActivity throws and returning false gives the URL back
                        // to the WebView.
                        if (url.startsWith("weixin://")
                                || url.startsWith("alipays://")
                                || url.startsWith("mailto:")
                                || url.startsWith("tel:")) {
                            overrideUrlLoading = true;
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    // The URL is loaded explicitly in this WebView, and returning true skips the
                    // default handling.
                    webView.loadUrl(url);
                    return true;
                } else {
                    overrideUrlLoading = true;
                    return false;
                }
            }

        };
        //webview初始化
        CustomWebViewNew customWebViewNew = new CustomWebViewNew(textActivity.this, webView, PAGE_URL);
        // The client is installed before init(), so the first load of PAGE_URL already passes
        // through the origin check.
        customWebViewNew.bridgeWebView.setWebViewClient(webViewClient);
        customWebViewNew.init();

        customWebViewNew.bridgeWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press makes one goBack. With no history
                // left, the key falls through and the activity handles back itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && webView.canGoBack()) {
                        overrideUrlLoading = false;
                        //返回键退回
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // The page callback is stored in wxLoginCallback and also passed to the login helper.
        webView.registerHandler("wxLogin", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                wxLoginCallback = function;
                WxShareAndLoginUtils.WxLogin(getApplicationContext(), function);
            }
        });


        customWebViewNew.bridgeWebView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                //传递参数格式{"to":"1","title":"标题","desc":"描述","link":"链接地址","imgUrl":"图片地址"}
                String to = null;
                String title = null;
                String link = null;
                String imgUrl = null;
                String desc = null;

                // getString throws on a missing key, so parsing stops there and the remaining
                // fields stay null. The share then proceeds with whatever was read.
                try {
                    JSONObject o = new JSONObject(data);
                    to = o.getString("to");
                    title = o.getString("title");
                    link = o.getString("link");
                    imgUrl = o.getString("imgUrl");
                    desc = o.getString("desc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Routing on "to": 2 goes to QQ friends, 3 goes to qqShareSpace, and 0 goes to
                // WeChat Moments. Any other value, including null after a parse error, shares to a
                // WeChat friend.
                if ("2".equals(to)) {
                    //分享给qq好友
                    qqShare(tencent, textActivity.this, title, link, imgUrl, desc);
                } else if ("3".equals(to)) {
                    qqShareSpace(tencent, textActivity.this, title, link, imgUrl, desc);
                } else {
                    WxShareAndLoginUtils.WxUrlShare(textActivity.this, link, title, desc, imgUrl, "0".equals(to) ? WxShareAndLoginUtils.WECHAT_MOMENT : WxShareAndLoginUtils.WECHAT_FRIEND);
                }

            }
        });

        //先用 PackageManager 获取所需的权限信息，然后再用 checkSelfPermission  判断是否已经拥有权限。
        //  如果未拥有权限，就使用 requestPermissions() 方法申请权限。申请权限的结果会作为回调参数带回。
//就是使用该  requestPermissions() 方法的界面在，该方法执行完之后会调用方法回调 onRequestPermissionsResult ，同样能够获得申请权限的结果
        PackageManager packageManager = getPackageManager();
        PermissionInfo permInfo = null;
        // Each permission is checked separately, but requestPermissions asks for the whole array.
        // With both permissions missing, it can therefore be called once per permission.
        for (int i = 0; i < permissions.length; i++) {
            try {
                permInfo = packageManager.getPermissionInfo(permissions[i], 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            CharSequence label = permInfo.loadLabel(packageManager);
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "您未获得【" + label + "】的权限 ===>");
                // When the system says a rationale should be shown, this branch only logs and
                // makes no request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    Log.i(TAG, "您勾选了不再提示【" + label + "】权限的申请");
                } else {
                    ActivityCompat.requestPermissions(this, permissions, MY_REQUEST_CODE);
                }
            } else {
                Log.i(TAG, "您已获得了【" + label + "】的权限");
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxLoginCallback = null;//放开旧页面的回调，免得整个界面留在内存里
    }

    //获得回调给我们的方法，requestPermissions方法执行完之后呼叫我们
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PackageManager packageManager = getPackageManager();
        PermissionInfo permInfo = null;
        // Each returned permission is paired with grantResults at the same index. The results are
        // only logged, whatever the requestCode, and no state changes.
        for (int i = 0; i < permissions.length; i++) {
            try {
                permInfo = packageManager.getPermissionInfo(permissions[i], 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            CharSequence label = permInfo.loadLabel(packageManager);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "您同意了【" + label + "】权限");
            } else {
                Log.i(TAG, "您拒绝了【" + label + "】权限");
            }
        }
    }

    /**
     * This helper and qqShareSpace build the same Bundle. They differ only in the cflag value and
     * in calling shareToQQ rather than shareToQzone.
     */
    public static void qqShare(final Tencent tencent, Activity activity, String title, String targetUrl, String imageUrl, String summary) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putInt("cflag", 2);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "小桔悬赏");
        tencent.shareToQQ(activity, params, new ShareUiListener());
    }

    public static void qqShareSpace(final Tencent tencent, Activity activity, String title, String targetUrl, String imageUrl, String summary) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putInt("cflag", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "小桔悬赏");
        tencent.shareToQzone(activity, params, new ShareUiListener());
    }


    /**
     * 根据当前version版本，来进行不同的操作
     */
    private void openCustomServiceProcess(String acceptType) {
        // 启动手机文件选择，相当于开启了一个intent
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        if (!TextUtils.isEmpty(acceptType)) {
            i.setType(acceptType);
            if (acceptType.equals("image/*")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 19 添加 Intent.CATEGORY_OPENABLE 属性
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                }
            }
        } else {
            i.setType("*/*");
        }
        // The picker's result returns to onActivityResult with FILE_CHOOSER_RESULT_CODE.
        startActivityForResult(Intent.createChooser(i, "请选择文件"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On success, the single-URI callback gets the data URI or Uri.EMPTY, and the array
        // callback gets the picked URIs or an empty array. Each callback is set to null after its
        // one answer.
        if (resultCode == RESULT_OK) {
            if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (null != filePathCallback) {
                    Uri result = intent == null ? null : intent.getData();
                    if (result != null) {
                        filePathCallback.onReceiveValue(result);
                    } else {
                        filePathCallback.onReceiveValue(Uri.EMPTY);
                    }
                    filePathCallback = null;
                }

                if (null != filesPathCallback) {
                    Uri[] results = null;
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        // ClipData gives one URI per picked item. A non-null data string then
                        // replaces the whole array with that single URI, so three clip items plus
                        // a data string yield one URI.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    if (results == null) {
                        filesPathCallback.onReceiveValue(new Uri[0]);
                    } else {
                        filesPathCallback.onReceiveValue(results);
                    }
                    filesPathCallback = null;
                }
            }
        } else {
            // On cancel or failure, both pending callbacks get an empty answer rather than null.
            if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (null != filePathCallback) {
                    filePathCallback.onReceiveValue(Uri.EMPTY);
                    filePathCallback = null;
                }
                if (null != filesPathCallback) {
                    filesPathCallback.onReceiveValue(new Uri[0]);
                    filesPathCallback = null;
                }
            }
        }
    }

    /**
     * Uses the same URI extraction as onActivityResult, but for mUploadCallbackAboveL. It passes
     * null when nothing was picked or the result is not OK, then clears the field.
     */
    @SuppressLint("NewApi")
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }
}
