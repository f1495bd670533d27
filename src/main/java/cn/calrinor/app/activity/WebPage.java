/*
 * Shows a web page in a ProgressWebView and handles sharing it and leaving it. onCreate reads the
 * url, title, launch, content and type extras from the starting intent, fills in defaults, sets up
 * JavaScript and zoom, then loads the url. The share button builds a ShareModel from the same
 * fields and passes it to ShareHelper. The back button and the hardware back key share one routing
 * rule: a launch value of "true" replaces this screen with Login or MainActivity, and otherwise
 * the WebView history is used. onResume and onPause report to MobclickAgent.
 */
package cn.calrinor.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.MainActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.model.ShareHelper;
import cn.calrinor.app.model.ShareModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.view.ProgressWebView;
import cn.calrinor.app.xutils.SignatureAlgorithm;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

public class WebPage extends Activity {

    private String TAG = getClass().getSimpleName();

    @ViewInject(R.id.webview)
    ProgressWebView webView;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right_title)
    ImageView right_title;

    /**
     * Filled from intent extras in onCreate; after that url and titleStr are never null, and the
     * share handler reads them.
     */
    private String url;
    private String titleStr;
    /**
     * Only the exact string "true" switches back navigation to the Login/MainActivity route; null
     * or any other value uses WebView history.
     */
    private String launch;
    private Intent intent;
    private String contentStr;
    /**
     * Only presence matters: any non-null value makes the share button visible, whatever the value
     * is.
     */
    private String type;
    private MobileUser user = MobileUser.getInstance();

    /**
     * The share string is the content followed directly by the url, with no separator; content
     * "abc" and url "xyz" give "abcxyz".
     */
    @OnClick({ R.id.right_title})
    public void right_title(View view) {
        ShareModel shareInfo;
        // An IOException from either signature call skips building the share entirely; the error
        // is only printed.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            String userId = user.getUser().getId();
            // A missing user id is sent as an empty string, so the params map never holds null.
            if (userId == null) {
                userId = "";
            }
            params.put("user_id", userId);
            // Whole seconds, with integer division dropping the milliseconds: 1700000000999 ms
            // gives "1700000000".
            String currentDate = String.valueOf(System.currentTimeMillis() / 1000);
            params.put("time_stamp", currentDate);
            SignatureAlgorithm.getRequestParams(params);
            SignatureAlgorithm.getSignature(params, "YOUR_SIGNATURE_KEY");
            shareInfo = new ShareModel();
            shareInfo.setUrl(url);
            shareInfo.setDialogTitle("分享");
            shareInfo.setTitle(titleStr);
            shareInfo.setContent(contentStr);
            shareInfo.setType(ShareHelper.ShareType.SHARE_URL);
            shareInfo.setShareStr(shareInfo.getContent() + shareInfo.getUrl());
            ShareHelper.begin(this, shareInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick({ R.id.back })
    public void back(View view) {
        // With launch "true", back never walks history: logged-out users go to Login with
        // fromLaunch set, others go to MainActivity, and this activity is finished either way.
        if (launch != null && launch.equals("true")) {
            if (UserUtil.isUserLogin() == false) {
                Intent intent = new Intent();
                intent.setClass(this, Login.class);
                intent.putExtra("fromLaunch", "true");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // Otherwise earlier web pages are revisited first, and the activity finishes only when
            // there is no previous page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * NewApi lint is suppressed for setDisplayZoomControls, which needs API 11 or later.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        ViewUtils.inject(this);

        this.url = getIntent().getStringExtra("url");
        this.titleStr = getIntent().getStringExtra("title");
        this.launch = getIntent().getStringExtra("launch");
        this.contentStr = getIntent().getStringExtra("content");
        this.type = getIntent().getStringExtra("type");

        // An empty string replaces a missing url, so loadUrl and the share model never receive
        // null.
        if (url == null) {
            url = "";
        }

        // A fixed default title is used when the intent carries none.
        if (titleStr == null) {
            titleStr = "e点到";
        }

        title.setText(titleStr);

        // Visibility is only ever turned on here; no code path hides the share button again.
        if (type != null) {
            right_title.setVisibility(View.VISIBLE);
        }

        // Pinch zoom works through the built-in controls while their on-screen buttons stay
        // hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Downloads are handed to another app through ACTION_VIEW; a URI that no app handles is
        // only logged.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(url);
    }

    // 下载链接交给外部应用打开
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // The url parameter shadows the activity field, so the download's own address is
            // opened, not the page url.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so each visible period of this
        // activity is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;
        // Only the ACTION_DOWN of BACK is handled, with the same routing as back(); returning true
        // consumes it so the default back handling does not also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (launch != null && launch.equals("true")) {
                if (UserUtil.isUserLogin() == false) {
                    Intent intent = new Intent();
                    intent.setClass(this, Login.class);
                    intent.putExtra("fromLaunch", "true");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
            // Other keys and actions fall through to the default Activity handling.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
