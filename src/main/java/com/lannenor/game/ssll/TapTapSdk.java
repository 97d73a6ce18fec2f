/*
 * Links the game's tap_* messages to the TapTap SDKs through a listener that install adds to
 * MainActivity.egretEvent. tap_init reveals the game view and sets up the bootstrap, moment and
 * anti-addiction SDKs from the settings in p. tap_login then signs in or reuses the current user,
 * and answers through MainActivity.sendEgretReturn with the request's callindex. Every call goes
 * through the static MainActivity.main, so the activity must already exist.
 */
package com.lannenor.game.ssll;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.moment.TapMoment;
import com.tds.common.entities.TapConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapSdk {
    /**
     * Set from p.clientId on each tap_init and shared by the bootstrap, moment and anti-addiction
     * setup.
     */
    static String clientId;
    static String clientToken;



    /**
     * Each call adds a new listener; names other than the three tap_* ones are ignored here and
     * left to MainActivity's own dispatch.
     */
    public  static  void  install(){
        MainActivity.egretEvent.add(new EgretListener() {
            @Override
            public void egretCall(String callFunc, JSONObject calljson) throws JSONException {
                if(callFunc.equals("tap_init")){
                    // showEgret runs first, so the view is revealed even if init then throws on
                    // missing settings.
                    MainActivity.main.showEgret();
                    TapTapSdk.init(calljson);
                }else if(callFunc.equals("tap_login")){
                    tapTapLogin(calljson);
                }else if(callFunc.equals("tap_show_bbs")){
                    // 打开当前游戏论坛
                    TapMoment.open(TapMoment.ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * p must hold string fields clientId, clientToken, serverUrl, gameChannel and gameVersion. Any
     * missing one throws JSONException before any SDK is set up, and the listener loop in
     * MainActivity logs it. The last two are read and their values discarded.
     */
    public static void init(JSONObject calljson) throws JSONException {

        if ((MainActivity.main.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true); // 调试包开放webview调试
        }

        JSONObject property = calljson.getJSONObject("p");
        //初始化
        clientId  = property.getString("clientId");
        String clientToken = property.getString("clientToken");
        String serverUrl = property.getString("serverUrl");
        property.getString("gameChannel");
        property.getString("gameVersion");

        TapConfig config = new TapConfig.Builder()
                .withAppContext(MainActivity.main.getApplicationContext())
                .withClientId(clientId)
                .withClientToken(clientToken)
                .withServerUrl(serverUrl)
                .withRegionType(0)
                .build();
        // 初始化 SDK
        TapBootstrap.init(MainActivity.main, config);

        //论坛
        TapMoment.init(MainActivity.main, clientId);

        // 初始化防沉迷
        Config antiConfig = new Config.Builder()
                // 配置 ClientId
                .withClientId(clientId)
                // 通过此开关开启 TapTap 登陆功能，默认情况下会 true
                // 如果游戏已经接入 TapTap 登陆功能，需要关闭，以免重复弹出 TapTap 登陆
                // 可选参数
                .enableTapLogin(true)
                // 是否显示切换账号按钮，默认为 true
                // 可选参数，设置 false 时可以隐藏切换账号按钮
                .showSwitchAccount(false)
                .build();


        // 防沉迷回调
        AntiAddictionUIKit.init(MainActivity.main, antiConfig, (code, extra) -> {
            // On 1001 the user is logged out before the game exits, so a later tap_login finds no
            // current user and opens the TapTap login again.
            if (code == 500) {
                // 玩家登录后判断当前玩家可以进行游戏
                Log.d("TapTap-AntiAddiction","玩家登录后判断当前玩家可以进行游戏");
            } else if (code == 1001) {
                // 处理退出登陆-因为需要及时关闭相关游戏界面，所以该回调为强制回调
                TDSUser.logOut();
                MainActivity.main.reloadEgret();
            }
            else {
                Log.d("TapTap-AntiAddiction","不能进游戏");
            }
        });
    }

    /**
     * p.relogin is optional and defaults to false. A fresh login runs when there is no current
     * user or relogin is true; otherwise the cached user is reported at once. Both success paths
     * send errCode 0 and start anti-addiction with the user's object id, and a failure sends -1
     * with no data.
     */
    public static void tapTapLogin(JSONObject calljson) throws JSONException {
        JSONObject property = calljson.getJSONObject("p");
        boolean relogin = false;
        if(property.has("relogin")){
            relogin = property.getBoolean("relogin");
        }

        if(TDSUser.getCurrentUser()==null||relogin) {
            TDSUser.loginWithTapTap(MainActivity.main, new Callback<TDSUser>() {
                @Override
                public void onSuccess(TDSUser currentUser) {
                    Toast.makeText(MainActivity.main, "登入成功.", Toast.LENGTH_SHORT).show();
                    tapTapLoginResult(calljson,0,currentUser);
                    // 启动防沉迷实名
                    AntiAddictionUIKit.startup(MainActivity.main, currentUser.getObjectId());

                }


                @Override
                public void onFail(TapError error) {
                    Toast.makeText(MainActivity.main, "err:" + error.getMessage() + "(" + error.code + ")" + "\n登入需要安装 TAPTAP 客户端应用", Toast.LENGTH_SHORT).show();
                    tapTapLoginResult(calljson,-1,null);
                }
            }, TapTapSdk.TAPTAP_PROFILE);
        }else {
            Toast.makeText(MainActivity.main, "已经登入过.", Toast.LENGTH_SHORT).show();
            TDSUser user = TDSUser.getCurrentUser();
            tapTapLoginResult(calljson,0,user);

            // 启动防沉迷实名
            AntiAddictionUIKit.startup(MainActivity.main, user.getObjectId());

        }
    }

    //------------登录回调--------------



    private static  final String TAPTAP_PROFILE = "public_profile";

    /**
     * A non-null user's JSON info becomes the reply data, and enterGame is called only after that
     * reply is sent.
     */
    public static void tapTapLoginResult(JSONObject calljson, int ret, TDSUser user) {

        if(user != null){
            String userinfo = user.toJSONInfo();
            try {
                JSONObject userjson = new JSONObject(userinfo);

                sendLoginResult(calljson,ret,userjson);
                AntiAddictionUIKit.enterGame();


            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }else {
            sendLoginResult(calljson,ret,null);
        }


    }

    public static void sendLoginResult(JSONObject calljson, int ret, JSONObject data) {
        MainActivity.main.sendEgretReturn(calljson,ret,data);
    }
}
