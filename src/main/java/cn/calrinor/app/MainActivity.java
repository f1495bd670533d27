/*
 * Builds the home screen in code. For each row of ENTRIES it adds a button to the entries layout,
 * and the button starts that row's screen for a result. A row with a third element is gated on the
 * login check, so its button does nothing while no user is logged in. Umeng analytics is told each
 * time this screen resumes and pauses.
 */
package cn.calrinor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.calrinor.app.activity.CouponMall;
import cn.calrinor.app.activity.Msg;
import cn.calrinor.app.activity.MyCircle;
import cn.calrinor.app.activity.MyPrize;
import cn.calrinor.app.activity.MyWallet;
import cn.calrinor.app.activity.NewsActvity;
import cn.calrinor.app.activity.OpenCityActivity;
import cn.calrinor.app.activity.Order;
import cn.calrinor.app.activity.QuestionsAndAnswers;
import cn.calrinor.app.activity.Setting;
import cn.calrinor.app.activity.UserCertificationInfoShow;
import cn.calrinor.app.activity.UserProfile;
import cn.calrinor.app.user.UserUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * Home screen: one entry for each top-level screen.
 */
public class MainActivity extends Activity {

    /** Request code of the entries; OpenCityActivity answers 280 with the chosen city. */
    public static final int REQUEST_ENTRY = 1;

    /** Rows: title, screen, and "login" for a screen that shows the logged-in user only. */
    private static final Object[][] ENTRIES = {
            {"订单", Order.class},
            {"问答", QuestionsAndAnswers.class},
            {"消息", Msg.class},
            {"新闻", NewsActvity.class},
            {"我的钱包", MyWallet.class},
            {"我的帖子", MyCircle.class},
            {"我的奖品", MyPrize.class},
            {"优惠商城", CouponMall.class},
            {"个人资料", UserProfile.class, "login"},
            {"认证信息", UserCertificationInfoShow.class},
            {"开通城市", OpenCityActivity.class},
            {"设置", Setting.class},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        LinearLayout entries = (LinearLayout) findViewById(R.id.entries);
        // entry is final so that each click listener keeps its own row. The rows are Object
        // arrays, so the title and the class are cast back where they are used.
        for (final Object[] entry : ENTRIES) {
            Button button = new Button(this);
            button.setText((String) entry[0]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any row longer than two elements counts as gated, whatever its third element
                    // holds. For example, the 个人资料 row has length 3 and does nothing while
                    // UserUtil reports no login, while the 订单 row has length 2 and always opens.
                    if (entry.length > 2 && !UserUtil.isUserLogin(MainActivity.this)) {
                        return;
                    }
                    // Each screen is started for a result so that one such as OpenCityActivity can
                    // answer with its own result code; every entry shares REQUEST_ENTRY.
                    startActivityForResult(new Intent(MainActivity.this, (Class<?>) entry[1]), REQUEST_ENTRY);
                }
            });
            entries.addView(button);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below are paired on this activity, so Umeng can
        // time each visit to the screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
