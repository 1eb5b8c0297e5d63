/*
 * Hosts an HTML5 game in a full-screen WebView and bridges it to an account and payment SDK
 * (SuperPlatform) and a reward-video ad SDK (ElnoDexSdk). Startup runs in a fixed order: window
 * flags, layout and WebView setup, SmartData setup, then SDK init. Only a successful SuperPlatform
 * init starts the remote config fetch (checkGameUrl), then the version check (checkGameVersion),
 * and then the game page load (startGame). Page script calls in through the "js2java" object
 * (callJavaFunc), which dispatches on a command name on the UI thread, and results go back as
 * java2js.callJsFunc calls (callJsFunc). Shared state sits in static SmartData fields (URLs,
 * loginInfo, roleInfo, payInfo), written by the config fetch, login and JS commands and read by
 * later calls.
 */
package com.smart.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.ewan.supersdk.open.BonusConfig;
import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperInitListener;
import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperLoginListener;
import cn.ewan.supersdk.open.SuperLogoutListener;
import cn.ewan.supersdk.open.SuperPayListener;
import cn.ewan.supersdk.open.SuperPlatform;

import com.smart.utils.AppUtil;
import com.smart.utils.DeviceUtil;
import com.smart.utils.HttpUtil;
import com.smart.utils.KeyBoardListener;
import com.elnodex.open.InitConfigs;
import com.elnodex.open.InitResult;
import com.elnodex.open.RewardVideoConfig;
import com.elnodex.open.RewardVideoListener;
import com.elnodex.open.RewardVideoResult;
import com.elnodex.open.ElnoDexSdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartActivity extends Activity {

    /**
     * Set in initWebView, so it is null until initView has run; onResume and onPause check for
     * null before using it.
     */
    WebView webView;
    /**
     * Launch image layered with the WebView; the first finished page load hides it for good.
     */
    ImageView bgImg;
    private static final String LOG_TAG = "SmartActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initSDK, because SDK init success leads through the config and
        // version requests to startGame, which calls webView.loadUrl.
        super.onCreate(savedInstanceState);
        keepScreenOn();
        hideVirtualBtn();
        initView();
        initData();
        initSDK();
    }

    // 让屏幕保持常亮
    private void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // 隐藏虚拟按键
    private void hideVirtualBtn(){
        // Hides the status and navigation bars; IMMERSIVE_STICKY lets them show briefly on a swipe
        // and then hide again. The system can drop these flags, so this is applied again on
        // restart, resume, focus change, new intents and returned results.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // 隐藏 NavigationBar
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // 隐藏 StatusBar
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // 隐藏虚拟按键
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // On API 28 and above, content is laid out into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    private void initView() {
        AppUtil.fixFullScreen(this);
        // The layout and view ids are looked up by name at runtime rather than through R
        // constants; getIdentifier returns 0 when a name is absent.
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));
        KeyBoardListener.assistActivity(this);
        initWebView();
    }

    private void initWebView() {
        webView = findViewById(getResources().getIdentifier("webView","id",getPackageName()));
        bgImg = findViewById(getResources().getIdentifier("bgImg","id",getPackageName()));
        // Exposes this activity to page script as "js2java"; on API 17 and above, only the
        // @JavascriptInterface methods (the two callJavaFunc overloads) can be called from the
        // page.
        webView.addJavascriptInterface(this, "js2java");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load; after the first one the image is already GONE, so
                // later calls change nothing.
                bgImg.setVisibility(View.GONE);
            }

            // The WebResourceRequest overload is used on API 21 and above and the String overload
            // on older versions. Both try the local asset first and fall back to the network when
            // checkLocalWebResourceResponse returns null.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                WebResourceResponse res = checkLocalWebResourceResponse(uri);
                if(res != null){
                    return res;
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Uri uri = Uri.parse(url);
                WebResourceResponse res = checkLocalWebResourceResponse(uri);
                if(res != null){
                    return res;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //加载js
        // LOAD_DEFAULT follows HTTP cache headers; checkGameVersion clears this cache when the
        // game version changes, which forces fresh downloads.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true);//显示缩放按钮
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //缓存
        settings.setAppCacheEnabled(true);
        // The cache directory comes from SmartData; it is logged so it can be found on the device.
        String appCachePath = SmartData.getAppCachePath(this);
        Log.i(LOG_TAG, "缓存地址:"+appCachePath);
        settings.setAppCachePath(appCachePath);
    }

    // 请求的资源若在 assets 中存在则直接返回本地文件
    private WebResourceResponse checkLocalWebResourceResponse(Uri uri){
        // Turns the request path into an asset path. Every "/gamePath/" segment is removed, then
        // the first "resource_<digits and dots>" becomes "resource". For example, with gamePath
        // "g1", "/g1/resource_1.2.3/img/a.png" becomes "resource/img/a.png".
        String reqUrl = uri.toString();
        String newReqUrl = uri.getPath();
        if(!TextUtils.isEmpty(newReqUrl)) {
            newReqUrl = newReqUrl.replace("/"+SmartData.gamePath+"/", "");
            newReqUrl = newReqUrl.replaceFirst("resource_[\\d.]+", "resource");
        }
        WebResourceResponse webResourceResponse = null;
        try {
            // open throws when no such asset exists; the empty catch turns that into a null
            // result, so the WebView loads the resource over the network instead.
            InputStream assetsFile = getAssets().open(newReqUrl);
            if(assetsFile != null){
                Log.i("assetsPath",newReqUrl);
                // The MIME type comes from the text after the last dot, so "a.png" gives "png" and
                // then "image/png". An extension MimeTypeMap does not know yields a null type.
                String extension = newReqUrl.substring(newReqUrl.lastIndexOf(".")+1);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Map<String, String> header = new HashMap<String, String>();
                // CORS headers let page scripts read these locally served files as if they came
                // from any origin.
                header.put("Access-Control-Allow-Origin", "*");
                header.put("Access-Control-Allow-Headers", "Content-Type");
                // This constructor sets status 200 with reason "ok" and needs API 21; the stream
                // is handed to the WebView, which reads it.
                webResourceResponse = new WebResourceResponse(mime, "", 200, "ok", header, assetsFile);
            }
        } catch (Exception e) {

        }
        return webResourceResponse;
    }

    private void initData() {
        SmartData.init(this);
    }

    private void checkGameUrl() {
        // Fetches the remote game config. The random "t" query value keeps HTTP caches from
        // returning an old copy. Every outcome (network error, bad JSON, missing key) still goes
        // on to checkGameVersion, using whatever SmartData already holds.
        HttpUtil.requestWithOkHttp(SmartData.gameCfgUrl+"?t="+Math.random(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The request fails, so checkGameVersion runs with the existing SmartData URLs.
                Log.e(LOG_TAG, "拉取配置出错:"+SmartData.gameCfgUrl);
                runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                checkGameVersion();
                            }
                        }
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread, and the rest is posted to the UI
                // thread, where the request chain later reaches the WebView.
                final String body = response.body().string();
                runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                try {
                                    JSONObject json = new JSONObject(body);
                                    try {
                                        // The four keys are read in order and each value is stored
                                        // at once. If "gameFile" is missing, cdnUrl and gamePath
                                        // are already updated while gameFile and versionFile keep
                                        // their old values.
                                        SmartData.cdnUrl = json.getString("cdnUrl");
                                        SmartData.gamePath = json.getString("gamePath");
                                        SmartData.gameFile = json.getString("gameFile");
                                        SmartData.versionFile = json.getString("versionFile");
                                        checkGameVersion();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        checkGameVersion();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    checkGameVersion();
                                }
                            }
                        }
                );
            }
        });
    }

    private void checkGameVersion() {
        // Compares the remote "verName" with the stored version to decide whether cached game
        // files may be reused. Each path ends in startGame. Every failure clears the WebView cache
        // first, so an unknown version never reuses old files.
        final String versionUrl = SmartData.getVersionUrl();
        HttpUtil.requestWithOkHttp(versionUrl + "?t=" + Math.random(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG_TAG, "拉取版本出错:"+versionUrl);
                runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                // The version cannot be fetched, so the cache is cleared before
                                // loading, which trades speed for not running stale files.
                                webView.clearCache(true);
                                startGame();
                            }
                        }
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                try {
                                    JSONObject json = new JSONObject(body);
                                    try {
                                        String newVersion = json.getString("verName");
                                        String currentVersion = SmartData.getGameVersion(SmartActivity.this);
                                        // Example: stored "1.0.2" and remote "1.0.3" clear the
                                        // cache and store "1.0.3", so the next launch with "1.0.3"
                                        // keeps its cache. Equal versions load straight from the
                                        // cache.
                                        if(!currentVersion.equals(newVersion)){
                                            // 需要更新清空之前的所有缓存
                                            webView.clearCache(true);
                                            // The new version is saved only after the cache is
                                            // cleared, so a later matching launch does not clear
                                            // it again.
                                            SmartData.saveGameVersion(SmartActivity.this, newVersion);
                                        }
                                        startGame();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        webView.clearCache(true);
                                        startGame();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    webView.clearCache(true);
                                    startGame();
                                }
                            }
                        }
                );
            }
        });
    }

    private void initSDK() {
        // Both SDKs get their onCreate hook before any init call, and later lifecycle callbacks
        // are forwarded to SuperPlatform.
        SuperPlatform.getInstance().onCreate(this);
        ElnoDexSdk.getInstance().onCreate(this);

        InitInfo initInfo = new InitInfo();
        // The app id, sign key and packet id are read from SmartData, which initData set up just
        // before this runs in onCreate.
        initInfo.setAppId(SmartData.gameId);
        initInfo.setSignKey(SmartData.signKey);
        initInfo.setPacketId(SmartData.packageId);
        SuperPlatform.getInstance().init(this, initInfo, new SuperInitListener() {
            @Override
            public void onSuccess() {
                // Ad SDK init is started here, but its result is only logged, so the game load
                // does not wait for it.
                doAdSDKInit();
                // 初始化成功后才拉取游戏
                checkGameUrl();
            }

            @Override
            public void onFail(String errMsg) {
                // 初始化失败时提示并可重试，否则游戏不会加载，一直停在启动图
                Log.e(LOG_TAG, "SDK初始化失败:" + errMsg);
                // The dialog cannot be cancelled, so the only way forward is retry. recreate()
                // rebuilds the activity, and onCreate runs the whole startup sequence again.
                AlertDialog.Builder builder = new AlertDialog.Builder(SmartActivity.this);
                builder.setTitle("提示");
                builder.setMessage("初始化失败，请检查网络后重试");
                builder.setCancelable(false);
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        recreate();
                    }
                });
                builder.show();
            }

        });
    }

    private void doAdSDKInit() {
        // The ad SDK gets landscape mode whenever the current configuration is not portrait, which
        // includes an undefined orientation.
        InitConfigs initConfigs = new InitConfigs.Builder()
                .setLandscape(!isPortrait())
                .build();
        ElnoDexSdk.getInstance().init(this, initConfigs, new com.elnodex.open.Callback<InitResult>() {
            @Override
            public void onSuccess(InitResult beanInitResult) {
                Log.i(LOG_TAG, "广告SDK初始化成功");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Log.e(LOG_TAG, "广告SDK初始化失败:" + errorMsg);
            }
        });
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;}

    private void startGame() {
        // Adds a millisecond timestamp so each launch bypasses cached copies of the entry page,
        // plus game id, platform app id, platform, channel and package name for the page to read.
        // The result looks like
        // "<gameUrl>?t=<ms>&gameId=..&appId=..&platform=..&channel=..&packageName=..".
        String gameUrl = SmartData.getGameUrl();
        long t = (new Date()).getTime();
        String packageName = this.getPackageName();
        gameUrl += "?t="+t+"&gameId="+SmartData.gameId+"&appId="+SuperPlatform.getInstance().getAppId(this)+
                "&platform="+SmartData.platform+"&channel="+SmartData.channel+"&packageName="+packageName;
        Log.d(LOG_TAG, "gameUrl:" + gameUrl);
        webView.loadUrl(gameUrl);
    }

    /** C端主动调用js方法 **/
    private void callJsFunc(String funcName){
        callJsFunc(funcName, null);
    }

    private void callJsFunc(String funcName, String funcParam){
        // An empty or null function name is ignored. Otherwise the call is posted to the UI
        // thread, because loadUrl must run there and callers include SDK callbacks and the JS
        // bridge thread.
        if(!TextUtils.isEmpty(funcName)){
            runOnUiThread(new Runnable(){
                              @Override
                              public void run(){
                                  // A null or empty parameter both use the one-argument form, so
                                  // the page cannot tell them apart.
                                  if(TextUtils.isEmpty(funcParam)){
                                      webView.loadUrl("javascript:java2js.callJsFunc('"+funcName+"')");
                                  }
                                  else{
                                      // 转义参数，避免破坏 js 字符串
                                      String param = funcParam.replace("\\", "\\\\").replace("'", "\\'")
                                              .replace("\n", "\\n").replace("\r", "\\r");
                                      webView.loadUrl("javascript:java2js.callJsFunc('"+funcName+"','"+param+"')");
                                  }
                              }
                          }
            );
        }
    }

    /** B端被动调用java方法 **/
    @JavascriptInterface
    public void callJavaFunc(final String funcName){
        // The bridge picks an overload by argument count; a one-argument call from the page
        // arrives with a null parameter.
        callJavaFunc(funcName, null);
    }

    @JavascriptInterface
    public void callJavaFunc(final String funcName, final String funcParam){
        // Bridge calls arrive on a WebView background thread, so the work is posted to the UI
        // thread. Names that match no case are ignored without any reply to the page.
        if(TextUtils.isEmpty(funcName)){
            return;
        }
        runOnUiThread(new Runnable(){
                          @Override
                          public void run(){
                              switch(funcName){
                                  case "login": // 登录
                                      loginSDK();
                                      break;
                                  case "logout": // 登出
                                      logoutSDK();
                                      break;
                                  case "canSwitch": // 是否可以切换账号
                                      canSwitchAccount();
                                      break;
                                  case "switch": // 切换账号
                                      switchAccount();
                                      break;
                                  case "pay": // 充值
                                      // "pay" and "submit" first parse the JSON parameter into
                                      // SmartData and then pass on the freshly stored object. The
                                      // roleInfo kept by "submit" is also what showBonus needs
                                      // later.
                                      SmartData.initPayInfo(funcParam);
                                      paySDK(SmartData.payInfo);
                                      break;
                                  case "submit": // 提交角色
                                      SmartData.initRoleInfo(funcParam);
                                      submitRoleInfo(SmartData.roleInfo);
                                      break;
                                  case "openUrl": // 打开额外链接
                                      openUrl(funcParam);
                                      break;
                                  case "showBonus": // 显示积分
                                      showBonus();
                                      break;
                                  case "getDeviceInfo": // 获取设备信息
                                      // The device data reaches the page through the
                                      // "setDeviceInfo" event that getDeviceInfo sends; its return
                                      // value is not used here.
                                      getDeviceInfo();
                                      break;
                                  case "preLoadRewardVideo": // 广告视频预加载
                                      preLoadRewardVideo(funcParam);
                                      break;
                                  case "showRewardVideo": // 广告视频
                                      showRewardVideo(funcParam);
                                      break;
                              }
                          }
                      }
        );

    }

    public String getDeviceInfo(){
        // A JSONException stops the remaining keys from being added, but the partly filled object
        // is still sent and returned.
        JSONObject json = new JSONObject();
        try {
            json.put("statusBarHeight", AppUtil.getStatusBarHeight(this));
            json.put("fullScreen", AppUtil.isFullScreen(this));
            json.put("ip", DeviceUtil.getHostIP());
            json.put("mac", DeviceUtil.getMacAddress(this));
            json.put("imei", DeviceUtil.getIMEI(this));
            json.put("model", DeviceUtil.getPhoneModel());
            json.put("network", DeviceUtil.getNetworkType(this));
            json.put("version", DeviceUtil.getAppVersionName(this));
            json.put("oaid", SuperPlatform.getInstance().getOAID(this));
            json.put("androidId", DeviceUtil.getAndroidId(this));
            json.put("uuid", DeviceUtil.getLocalUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = json.toString();
        callJsFunc("setDeviceInfo", jsonStr);
        return jsonStr;
    }

    private void openUrl(final String url) {
        // Opens the URL in whatever app handles ACTION_VIEW for it. Failures, such as no app to
        // handle the URI, are caught and only logged.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // 登录
    private void loginSDK() {
        // Success and account switch both store the login in SmartData.loginInfo, which showBonus
        // and the reward-video methods need, and send the same JSON fields to the page. The fail,
        // cancel and switch notice events carry no data.
        SuperPlatform.getInstance().login(this, new SuperLoginListener() {
            @Override
            public void onLoginSuccess(SuperLogin loginInfo) {
                SmartData.loginInfo = loginInfo;
                JSONObject json = new JSONObject();
                try {
                    json.put("openId", loginInfo.getOpenId());
                    json.put("token", loginInfo.getToken());
                    json.put("sign", loginInfo.getSign());
                    json.put("isAuthenticated", loginInfo.isAuthenticated());
                    json.put("birthday", loginInfo.getBirthday());
                    json.put("areaId", loginInfo.getAreaId());
                    json.put("tpuId", SuperPlatform.getInstance().getTpUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJsFunc("loginSuccess", json.toString());
            }

            @Override
            public void onLoginFail(String s) {
                callJsFunc("loginFailed");
            }

            @Override
            public void onLoginCancel() {
                callJsFunc("loginCancel");
            }

            @Override
            public void onNoticeGameToSwitchAccount() {
                // The SDK asks the game to handle the account switch; the page gets the same event
                // that switchAccount sends when the SDK has no switch support.
                callJsFunc("onNoticeGameToSwitchAccount");
            }

            @Override
            public void onSwitchAccountSuccess(SuperLogin loginInfo) {
                SmartData.loginInfo = loginInfo;
                JSONObject json = new JSONObject();
                try {
                    json.put("openId", loginInfo.getOpenId());
                    json.put("token", loginInfo.getToken());
                    json.put("sign", loginInfo.getSign());
                    json.put("isAuthenticated", loginInfo.isAuthenticated());
                    json.put("birthday", loginInfo.getBirthday());
                    json.put("areaId", loginInfo.getAreaId());
                    json.put("tpuId", SuperPlatform.getInstance().getTpUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJsFunc("onSwitchAccountSuccess", json.toString());
            }
        });
    }

    private void logoutSDK() {
        // Despite the name, both listener callbacks lead to quitting the app. With
        // onGamePopExitDialog the game shows its own confirmation, and with onGameExit it quits
        // straight away. In both cases SuperPlatform.exit runs before exitGame.
        SuperPlatform.getInstance().logout(this, new SuperLogoutListener() {
            @Override
            public void onGamePopExitDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SmartActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否退出游戏？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 游戏退出sdk
                        SuperPlatform.getInstance().exit(SmartActivity.this);
                        // 游戏退出自己
                        exitGame();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void onGameExit() {
                // 游戏退出sdk
                SuperPlatform.getInstance().exit(SmartActivity.this);
                // 游戏退出自己
                exitGame();
            }
        });
    }

    private void switchAccount(){
        // When the SDK has no built-in account switching, the page is told to run its own switch
        // flow instead.
        if(SuperPlatform.getInstance().isHasSwitchAccount()){
            SuperPlatform.getInstance().switchAccount(SmartActivity.this);
        }
        else{
            callJsFunc("onNoticeGameToSwitchAccount");
        }
    }

    private void canSwitchAccount(){
        // The boolean is sent as the string "true" or "false".
        callJsFunc("canSwitch", String.valueOf(SuperPlatform.getInstance().isHasSwitchAccount()));
    }

    private void exitGame() {
        // System.exit(0) ends the process after finish, so static SmartData state does not carry
        // over to the next launch.
        finish();
        System.exit(0);
    }

    // 充值
    private void paySDK(PayInfo payInfo) {
        // Each of the three pay outcomes maps to its own page event; the failure message is not
        // passed on.
        SuperPlatform.getInstance().pay(this, payInfo, new SuperPayListener() {
            @Override
            public void onComplete() {
                callJsFunc("paySuccess");
            }

            @Override
            public void onCancel() {
                callJsFunc("payCancel");
            }

            @Override
            public void onFail(String msg) {
                callJsFunc("payFailed");
            }
        });
    }

    // 提交角色信息
    private void submitRoleInfo(CollectInfo collectInfo) {
        // Hands the role data from the last "submit" command to the SDK.
        SuperPlatform.getInstance().collectData(this, collectInfo);
    }

    private void showBonus() {
        // Needs both a login and a submitted role; if either is missing, nothing happens and the
        // page gets no reply.
        if(SmartData.loginInfo != null && SmartData.roleInfo != null){
            BonusConfig config = new BonusConfig();
            config.setOpenId(SmartData.loginInfo.getOpenId());
            config.setServerId(SmartData.roleInfo.getServerId());
            config.setServerName(SmartData.roleInfo.getServerName());
            config.setRoleId(SmartData.roleInfo.getRoleId());
            config.setRoleName(SmartData.roleInfo.getRoleName());
            SuperPlatform.getInstance().showBonusPoints(this, config);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; it always goes through
        // the SDK's exit flow in logoutSDK.
        logoutSDK();
    }

    /**
     *  生命周期通知
     *
     */

    @Override
    protected void onStart() {
        super.onStart();
        SuperPlatform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hideVirtualBtn();
        SuperPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideVirtualBtn();
        SuperPlatform.getInstance().onResume(this);
        if (webView != null){
            // The WebView is paused and resumed together with the activity.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SuperPlatform.getInstance().onPause(this);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SuperPlatform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SuperPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hideVirtualBtn();
        SuperPlatform.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideVirtualBtn();
        SuperPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        hideVirtualBtn();
        SuperPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideVirtualBtn();
        SuperPlatform.getInstance().onWindowFocusChanged(hasFocus);
    }

    private void preLoadRewardVideo(final String key){
        // 已加载无需再加载
        if(ElnoDexSdk.getInstance().isRewardVideoLoaded(SmartActivity.this, key)){
            return;
        }
        // Loading needs the logged-in openId. With no login, nothing is loaded and no event
        // reaches the page.
        if(SmartData.loginInfo != null) {
            RewardVideoConfig config = new RewardVideoConfig.Builder()
                    .setKey(key)
                    .setOpenId(SmartData.loginInfo.getOpenId())
                    .setShowWhenLoaded(false)
                    .build();
            ElnoDexSdk.getInstance().loadRewardVideo(SmartActivity.this, config, getRewardVideoListener());
        }
    }

    private void showRewardVideo(final String key){
        // Like preloading, showing needs a login; the config keeps the builder's default show
        // behaviour.
        if(SmartData.loginInfo != null) {
            RewardVideoConfig config = new RewardVideoConfig.Builder()
                    .setKey(key)
                    .setOpenId(SmartData.loginInfo.getOpenId())
                    .build();
            ElnoDexSdk.getInstance().showRewardVideo(SmartActivity.this, config, getRewardVideoListener());
        }
    }

    private RewardVideoListener getRewardVideoListener(){
        // A new listener is made for each load or show, and each outcome is sent to the page as
        // its own event. Only a finished play carries data: the key as codeId, the reward name and
        // amount, and the verify flag.
        return new RewardVideoListener() {
            @Override
            public void onLoaded() {
                Log.d(LOG_TAG, "加载完成：RewardVideo onLoaded");
                callJsFunc("rewardVideoLoaded");
            }

            @Override
            public void onLoadFailed(String msg) {
                Log.d(LOG_TAG, "加载失败：RewardVideo onLoadFailed: " + msg);
                callJsFunc("rewardVideoLoadFail");
            }

            @Override
            public void onPlayFinished(RewardVideoResult result) {
                Log.d(LOG_TAG, "播放完成：RewardVideo onPlayFinished: " + result);
                JSONObject data = new JSONObject();
                try {
                    data.put("codeId", result.getKey());
                    data.put("rewardName", result.getRewardName());
                    data.put("rewardAmount", result.getRewardAmount());
                    data.put("rewardVerify", result.isRewardVerify());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonStr = data.toString();
                callJsFunc("rewardVideoPlayFinish", jsonStr);
            }

            @Override
            public void onPlayFailed(String msg) {
                Log.w(LOG_TAG, "播放失败：RewardVideo onPlayFailed: " + msg);
                callJsFunc("rewardVideoPlayFail");
            }

            @Override
            public void onSkipped() {
                // Tells the page the user skipped the video, so no rewardVideoPlayFinish event
                // follows for this play.
                Log.w(LOG_TAG, "\u2f64\u6237点击跳过：RewardVideo onSkipped");
                callJsFunc("rewardVideoSkip");
            }
        };
    }
}
