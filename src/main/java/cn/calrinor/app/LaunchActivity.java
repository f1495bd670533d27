/*
 * Splash screen that records screen metrics, starts auto-login when online, and then routes the
 * user. A first launch goes straight to Guide. Otherwise, when online it requests a signed launch
 * ad and shows its image, and when offline it shows a default image. A Timer fires after
 * LAUNCH_TIME ms and posts to mHandler, which opens MainActivity on the UI thread. Tapping a
 * loaded ad with a valid URL cancels the timer and opens it in WebPage instead.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.calrinor.app.activity.WebPage;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AdModel;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.utils.StringUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {

    private static final String TAG = LaunchActivity.class.getSimpleName();
    private Intent intent;

    /**
     * One per launch screen. The offline branch raises it to 3000 for that launch only.
     */
    private int LAUNCH_TIME = 1000;
    /**
     * The what code of the message the timer posts to mHandler.
     */
    private static final int TIMER_START_ACTIVITY_CODE = 1;

    /**
     * Both exits cancel and null the timer before leaving, so opening the ad stops the scheduled
     * jump to MainActivity.
     */
    private Timer timer;// 定时跳转主页面
    /**
     * Stays null until an ad response with return_status 1 is handled. Until then, taps on the
     * launch image do nothing.
     */
    private AdModel adModel;

    @ViewInject(R.id.launch_img)
    ImageView launchImg;
    @ViewInject(R.id.top)
    RelativeLayout top;

    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_LAUNCH);
    private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch);

        // Must follow setContentView so the @ViewInject fields launchImg and top resolve to views
        // in the launch layout.
        ViewUtils.inject(this);

        //初始化基础配置
        baseInitConfig();
        //启动页广告位
        initLaunchAdSize();
        //判断是否是第一次使用
        if (isFirstUseApp()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Intent intent = new Intent(LaunchActivity.this, Guide.class);
            startActivity(intent);
            finish();
        } else {
            //有网络
            if (BaseApp.isNetworkConnected(this)) {

                // Registered before the request starts. It acts only once adModel holds a URL that
                // StringUtil.isUrl accepts.
                launchImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adModel != null && StringUtil.isUrl(adModel.getUrl())) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            Intent intent = new Intent(LaunchActivity.this, WebPage.class);
                            // Passed as the string "true", not a boolean, so WebPage must read it
                            // as a String extra.
                            intent.putExtra("launch", "true");
                            intent.putExtra("title", adModel.getTitle());
                            intent.putExtra("url", adModel.getUrl());
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                // 初始化启动页广告数据
                try {
                    initData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without network there is no ad request, and the default image stays for 3000 ms
                // instead of 1000.
                LAUNCH_TIME = 3000;
                launchImg.setBackgroundResource(R.drawable.default_launch);
            }

            // The TimerTask runs on the Timer's own thread, so it only posts a message. The
            // Activity switch happens in mHandler on the main thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(TIMER_START_ACTIVITY_CODE);
                }
            }, LAUNCH_TIME);

        }
    }

    /**
     * @方法说明：基础初始化设置
     */
    private void baseInitConfig() {
        //初始化屏幕高度
        BaseApp.H = ScreenUtil.getScreenHeight(this);
        //初始化屏幕宽带
        BaseApp.W = ScreenUtil.getScreenWidth(this);
        //初始化屏幕类型
        BaseApp.screenTypes = ScreenUtil.getLevel(BaseApp.W, BaseApp.H);
        // Auto-login is tried only with a network. An IOException is only printed, and the launch
        // continues.
        if (BaseApp.isNetworkConnected(this)) {
            // 自动登录
            try {
                Log.i(TAG, "begin auto login!");
                UserUtil.autoLogin();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @方法说明：初始化设置launch广告位尺寸
     */
    private void initLaunchAdSize() {
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
        // The top area takes 87% of the screen height. For example, H = 800 gives (int)(800 *
        // 0.87) = 696 px.
        topParams.height = (int) (BaseApp.H * 0.87);
        top.setLayoutParams(topParams);
    }

    /**
     * 是不是首次使用
     */
    private boolean isFirstUseApp() {
        // A null or empty stored value counts as first use.
        String isFirst = BaseApp.get("is_first_launch", "");
        if (isFirst == null || isFirst.equals("")) return true;
        else return false;
    }

    /**
     * 进入主页面
     */
    public void startToMain() {
        intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng can time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() throws IOException {
        // 请求地址
        String url = URLManager.splashAdURL;
        // 请求参数
        HashMap<String, String> map = new HashMap<String, String>();
        // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("type", ScreenUtil.getAdImgType(BaseApp.screenTypes));
        map.put("time_stamp", time_stamp);
        // 这个MAP只有参数
        // 针对上面的参数生成签名
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_API_SECRET");
        params.addQueryStringParameter("sign", sign);

        // LOG请求链接
        Log.getRequestLink(TAG, url, map, sign);
        // 网路请求数据
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.i(TAG, responseInfo.result);
                // JSON and IO errors are only printed. With no ad, the timer still leads to
                // MainActivity.
                if (null != responseInfo.result) {
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        LaunchActivity.this.handleAdResponseInfo(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A failed request shows nothing. The splash keeps its current image until the
                // timer fires.
                Log.i(TAG, msg);

            }
        });
    }

    private void handleAdResponseInfo(JSONObject info) throws JSONException, IOException {

        if (info.getInt("return_status") == 1) {
            // Set to an empty model first, so a success without a data array still leaves adModel
            // non-null.
            adModel = new AdModel();
            if (info.has("data")) {
                JSONArray data_array = info.getJSONArray("data");
                // Only the first element is read, because the loop breaks at i == 0. An empty
                // array leaves the empty model in place.
                for (int i = 0; i < data_array.length(); i++) {
                    if (i == 0) {
                        JSONObject msg = data_array.getJSONObject(i);
                        adModel = ObjectMapperUtil.getInstance().readValue(msg.toString(), AdModel.class);
                        break;
                    }
                }
                // The image path is appended to the image base URL. Universal Image Loader loads
                // it asynchronously into launchImg with the launch options.
                ImageLoader.getInstance().displayImage((URLManager.URL_IMAGE_BASE + adModel.getImage()), launchImg, options, animateFirstListener);
            }
        } else {
            // Any status other than 1 must carry error_code, or getString throws a JSONException
            // to the caller.
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first Back press so the splash cannot be left early. Repeated events from
        // holding Back go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created on the main thread together with the Activity, so handleMessage runs there and may
     * start activities.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_START_ACTIVITY_CODE:
                    // The timer has already fired, so cancelling it here only releases its thread
                    // before leaving.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    startToMain();
                    break;
                default:
                    break;
            }
        }
    };

}
