/*
 * Hosts an Egret native game view and links it to Android features and a reward-video ad SDK.
 * onCreate records any launch-link query, then waits for the privacy agreement before startGame
 * configures and initializes the native player, registers message handlers, and adds its root view
 * at alpha 0. Messages from the game arrive as JSON on the "callNative" interface. Each goes first
 * to every listener in egretEvent, then is matched on its "f" field for clipboard, query and
 * reward-video actions. Replies and ad events go back as JSON strings through callEgret, and
 * reward videos are preloaded into the reward_ad queue that showRewardAd drains oldest first.
 */
package com.lannenor.game.ssll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Set;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate stores the instance in the static main, and TapTapSdk, the ad callbacks and the message
 * handlers reach the activity only through that field.
 */
public class MainActivity extends Activity {
    
    /**
     * Empty until onCreate finds a query; get_query sends whatever is held, even the empty
     * default.
     */
    public static String queryString = "";

    //广告开关
    public static boolean showvideo = true;

    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Null until onCreate runs; it is assigned before anything that might call back into it is set
     * up.
     */
    public static MainActivity main = null;

    private int resumecount = 0;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Created in onCreate before the agreement check so lifecycle methods and callEgret find it
     * non-null, but it is initialized only in startGame.
     */
    private EgretNativeAndroid nativeAndroid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐私检查
        main = this;
        // A link that opens the app hands its query on to the game through get_query.
        Uri data = getIntent().getData();
        // Both checks are needed: an intent without data gives a null Uri, and a Uri without a
        // query gives a null query, and in either case the empty default stays.
        if (data != null && data.getEncodedQuery() != null) {
            queryString = data.getEncodedQuery();
        }

        nativeAndroid = new EgretNativeAndroid(this);
        // The game only starts from the accept callback; on reject the dialog's only button
        // finishes the activity.
        AgreementDialog.pravicyCheck(new AgreementCallBack() {

            @Override
            public void argee() {
                startGame();
            }

            @Override
            //不同意协议
            public void reject() {
                new AlertDialog.Builder(main).setTitle("提示").setMessage("你需要同意相关服务协议再可以继续使用").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                }).show();
            }
        });


    }

    /**
     * TapTap and agreement listeners are registered first, and setExternalInterfaces runs before
     * initialize so handlers exist when the game starts. If either check fails, a toast is shown
     * and no content view is set.
     */
    public void startGame() {

        // Adds the listener that handles tap_init, tap_login and tap_show_bbs to egretEvent.
        TapTapSdk.install();
        AgreementDialog.install();
        if (!this.nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        this.nativeAndroid.config.showFPS = false;
        this.nativeAndroid.config.fpsLogTime = 30;
        /*** 是否禁用在原生层自动渲染 */
        this.nativeAndroid.config.disableNativeRender = false;
        /** 清理缓存 */
        this.nativeAndroid.config.clearCache = false;
        /** loading超时时间 */
        this.nativeAndroid.config.loadingTimeout = 0;
        /*** 是否使用沉浸模式 */
        this.nativeAndroid.config.immersiveMode = true;
        /** 是否开启刘海屏幕的适配 */
        this.nativeAndroid.config.useCutout = true;

        this.setExternalInterfaces();
        if (!this.nativeAndroid.initialize("https://game.example/xxl/app.html?pf=tapgame&td_channelid=tap")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The whole root, background included, stays invisible at alpha 0 until showEgret sets it
        // to 1, which happens when the game sends tap_init.
        View root = nativeAndroid.getRootFrameLayout();
        root.setBackgroundColor(0xFFE1A746);
        root.setAlpha(0);
        setContentView(root);
        
    }

    /**
     * douyin sdk 初始化
     */
    public TTAdNative mTTAdNative ;
    /**
     * Set by configAd from ad_codeids; loadRewardAd walks it using codeid_load_index.
     */
    public JSONArray code_ids;//场景广告id
    public JSONArray open_ad_id;
    public JSONArray screen_ad_id;
    public JSONArray ad_banner_id;

    /**
     * Reads the settings sent with ttad_init on the UI thread. ad_codeids and ad_appid are
     * required and throw JSONException if absent, while ad_screen, ad_open and ad_banner are
     * optional and stay null. It starts the ad SDK, creates the loader for this activity, stores
     * the id lists and starts the preload chain.
     */
    public void configAd(JSONObject ad_conf, boolean _debug) throws JSONException {
        JSONArray codeids = ad_conf.getJSONArray("ad_codeids");
        String ad_appid = ad_conf.getString("ad_appid");
        JSONArray screen_ad_ids = null;
        if(ad_conf.has("ad_screen")){
            screen_ad_ids = ad_conf.getJSONArray("ad_screen");
        }
        JSONArray open_ad_ids = null;
        if(ad_conf.has("ad_open")){
            open_ad_ids = ad_conf.getJSONArray("ad_open");
        }
        JSONArray ad_banner = null;
        if(ad_conf.has("ad_banner")){
            ad_banner = ad_conf.getJSONArray("ad_banner");
        }
        Log.i("ssll","========"+ad_appid );
        //初始化穿山甲SDK
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(ad_appid)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("食神来了")
                .titleBarTheme(1)
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 5, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)
                .build();

        // The callback only logs; configAd goes on to create the loader and start loading without
        // waiting for it.
        TTAdSdk.InitCallback initCallback = new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.i("ssll","穿山甲SDK初始化成功");
            }

            @Override
            public void fail(int code, String msg) {
                Log.i("ssll","穿山甲SDK初始化失败");
            }
        };

        //初始化sdk
        TTAdSdk.init(main, config,initCallback);
        // Must be set before loadRewardAd below, which calls it directly.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        code_ids = codeids;

        //广告配置
        open_ad_id = open_ad_ids;
        screen_ad_id = screen_ad_ids;
        ad_banner_id = ad_banner;
        // Starts loading from the current codeid_load_index, which is 0 on the first call.
        loadRewardAd();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The native player is paused and resumed in step with the activity.
        this.nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.nativeAndroid.resume();

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The back key asks before leaving. super.onKeyDown is skipped for it, so the default back
        // handling is not started from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("退出游戏");
            builder.setMessage("确定退出游戏?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.nativeAndroid.exitGame();
                    // Ends the process straight after exitGame, so onDestroy and later callbacks
                    // may not run.
                    System.exit(0);

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Next position in code_ids to load; it is reset to 0 once it equals the array length.
     */
    public int codeid_load_index = 0;
    /**
     * Queue of loaded, unshown ads: each loaded ad is appended, and showRewardAd takes from the
     * front.
     */
    public  ArrayList<TTRewardVideoAd> reward_ad = new ArrayList<>();

    /**
     * Requires configAd to have run, since it reads code_ids and mTTAdNative. Each call loads at
     * most one slot and advances the index, and callbacks continue the chain. For ids [a, b], one
     * pass loads a, then b on cache or error, then a call at index 2 only resets to 0. The next
     * pass starts from showRewardAd.
     */
    public void loadRewardAd() throws JSONException {
        if(codeid_load_index == code_ids.length()){
            codeid_load_index = 0;
        }else{
            AdSlot slot = new AdSlot.Builder().setCodeId(code_ids.getString(codeid_load_index))
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
            // Advanced before the asynchronous load, so a callback that calls back in moves to the
            // next id instead of retrying the same one.
            codeid_load_index++;
            mTTAdNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    // A failed id is skipped and the next is tried at once; after the last one,
                    // the following call only resets the index.
                    Log.e("andytest", s);
                    try {
                        loadRewardAd();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    reward_ad.add(ttRewardVideoAd);
                    // Playback events are sent to the game as
                    // {"f":"CGNativeAppEvent.RewardVideoAd","data":event name}. Reward verify and
                    // arrive results are only logged.
                    ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.i("ssl","rewardVideoAd onAdShow");
                            // Each forwarded event is posted to the UI thread before callEgret, as
                            // in the callbacks below.
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        JSONObject toegret = new JSONObject();
                                        toegret.put("f", "CGNativeAppEvent.RewardVideoAd");
                                        toegret.put("data", "onAdShow");
                                        callEgret(toegret.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                        @Override
                        public void onAdVideoBarClick() {
                            Log.i("andytest", "rewardVideoAd close");
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        JSONObject toegret = new JSONObject();
                                        toegret.put("f", "CGNativeAppEvent.RewardVideoAd");
                                        toegret.put("data", "onAdVideoBarClick");
                                        callEgret(toegret.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onAdClose() {
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        JSONObject toegret = new JSONObject();
                                        toegret.put("f", "CGNativeAppEvent.RewardVideoAd");
                                        toegret.put("data", "onAdClose");
                                        callEgret(toegret.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.i("andytest", "rewardVideoAd complete");
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        JSONObject toegret = new JSONObject();
                                        toegret.put("f", "CGNativeAppEvent.RewardVideoAd");
                                        toegret.put("data", "onVideoComplete");
                                        callEgret(toegret.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onVideoError() {
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        JSONObject toegret = new JSONObject();
                                        toegret.put("f", "CGNativeAppEvent.RewardVideoAd");
                                        toegret.put("data", "onVideoError");
                                        callEgret(toegret.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
                            Log.i("andytest","verify:"+b+" amount:"+i+" name:"+s+" amount2:"+i1+" name2:"+s1);
                        }
                        @Override
                        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle bundle) {
                            Log.i("andytest","Arrived:"+isRewardValid+" amount:"+rewardType);
                        }
                        @Override
                        public void onSkippedVideo() {
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        JSONObject toegret = new JSONObject();
                                        toegret.put("f", "CGNativeAppEvent.RewardVideoAd");
                                        toegret.put("data", "onSkippedVideo");
                                        callEgret(toegret.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    });

                    // showCall is 1 only when showRewardAd found the queue empty. The ad that
                    // loads next is shown at once through showRewardAd, which now finds it queued,
                    // and the flag is cleared so one request plays one ad.
                    if (showCall == 1) {
                        try {
                            showRewardAd();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showCall = 0;
                    }

                }

                @Override
                public void onRewardVideoCached() {

                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                    // Each cached video starts the next slot load, so loads run one after another
                    // rather than in parallel.
                    Log.i("andytest","rewardVideoAd video cached");
                    try {
                        loadRewardAd();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 1 while a show request waits for an ad to load, otherwise 0.
     */
    public int showCall = 0;
    /**
     * Runs on the UI thread via ttad_show or from the load callback. With ads queued, the oldest
     * is removed, shown, and a replacement load starts. With none, a load starts and showCall
     * marks the request for the load callback.
     */
    public void showRewardAd() throws JSONException {
        if(reward_ad.isEmpty()){
            loadRewardAd();
            showCall = 1;
        }else{
            TTRewardVideoAd cur_ad = reward_ad.get(0);
            reward_ad.remove(cur_ad);
            cur_ad.showRewardVideoAd(this);
            loadRewardAd();
        }
    }

    /**
     * Answers one game call. The reply copies the request's callindex so the game can match it,
     * carries errCode as given (TapTapSdk sends 0 or -1), and a null data leaves the data key out,
     * because org.json's put removes a key whose value is null. A request without an integer
     * callindex throws, wrapped in RuntimeException.
     */
    public void sendEgretReturn(JSONObject calljson,int ret,JSONObject data){
        JSONObject todata = new JSONObject();
        try {
            int index = calljson.getInt("callindex");
            todata.put("errCode",ret);
            todata.put("callindex",index);
            todata.put("data",data);
            callEgret(todata.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every message to the game goes through the single "callEgret" interface as a JSON string.
     */
    public void callEgret(String data){
        nativeAndroid.callExternalInterface("callEgret",data);
    }

    /**
     * Listeners that see every callNative message before the built-in dispatch; they are stored as
     * EventListener and cast to EgretListener when called.
     */
    static Set<EventListener> egretEvent = new HashSet<EventListener>();
    private void setExternalInterfaces() {

        this.nativeAndroid.setExternalInterface("callNative", new INativePlayer.INativeInterface() {

            // The message must parse as JSON with a string f, or the exception is only printed.
            // Each listener runs in its own try, so one that throws does not stop the others or
            // the dispatch below.
            public void callback(String message) {
                
		

                Log.i("CallNative", "message : " + message);

                try{
                    JSONObject json = new JSONObject(message);
                    String f =  json.getString("f");
                    //指定回调
                    for (EventListener event : egretEvent) {
                        try {
                            ((EgretListener) event).egretCall(f, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("CallNative", e.getMessage());
                        }
                    }
                    // Names with no branch or an empty branch are ignored here; tap_* names are
                    // handled only by the listener.
                    if("get_location".equals(f)){

                    }else if("set_login_type".equals(f)){
                        json.getString("p").equals("1");

                    }else if("copytext".equals(f)){
                        // Expects p to be an object with a string text, which becomes the
                        // plain-text clipboard contents.
                        JSONObject parm = json.getJSONObject("p");
                        String text = parm.getString("text");
                        ClipboardManager cm = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cd = ClipData.newPlainText("text", text);
                        cm.setPrimaryClip(cd);
                        
                    }else if("wx_login".equals(f)||"local_login".equals(f)){

                    }else if("qq_login".equals(f)){
                        Toast.makeText(main, "尚末开放", Toast.LENGTH_LONG).show();
                    }else if("GetNetWorkType".equals(f)) {

                    }else if("wx_share".equals(f)||"wx_pay".equals(f)){

                    }
                    else if("get_query".equals(f)){
                        // data is the nested object serialized as a string, so the game receives
                        // {"f":"CGNativeAppEvent.OnQuery","data":"{\"param\":...}"} and must parse
                        // data a second time.
                        JSONObject todata = new JSONObject();
                        todata.put("param",queryString);
                        JSONObject toegret = new JSONObject();
                        toegret.put("f", "CGNativeAppEvent.OnQuery");
                        toegret.put("data", todata.toString());

                        callEgret(toegret.toString());
                    }else if("mpsdk_init".equals(f)){

                        
                    }else if("ttad_init".equals(f)){

                        if(showvideo){
                            // p and debug are read before the hop to the UI thread, so a missing
                            // one ends the message here, while a missing conf is caught inside the
                            // Runnable.
                            JSONObject p = json.getJSONObject("p");
                            boolean _debug = p.getBoolean("debug");
                            //获得准备,预加载广告
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                        try {
                                            main.configAd(p.getJSONObject("conf"),_debug);
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                }
                            });
                        }
                    }else if("ttad_show".equals(f)){
                        if(showvideo){
                            main.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        main.showRewardAd();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            Toast.makeText(MainActivity.this, "当前版本不支持视频观看", Toast.LENGTH_SHORT).show();
                        }

                    }else if("ttad_banner".equals(f)){

                    }
                    else if("rangers_app_log".equals(f)){

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }


            }
        });

        // State, error and script-error reports from the player are only logged.
        this.nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.i("MainActivity", "Get @onState: " + message);
            }
        });

        this.nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.i("MainActivity", "Get @onError: " + message);
            }
        });

        this.nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.i("MainActivity", "Get @onJSError: " + message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Reverses the alpha 0 set in startGame; tap_init calls it.
     */
    public void showEgret() {
        nativeAndroid.getRootFrameLayout().setAlpha(1);
    }

    /**
     * Only calls exitGame; the anti-addiction logout handling calls it right after TDSUser.logOut.
     */
    public void reloadEgret() {
        this.nativeAndroid.exitGame();
    }
}
