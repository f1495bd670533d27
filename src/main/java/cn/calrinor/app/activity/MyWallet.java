/*
 * Shows the user's balance and hosts two tabs, a mall and an exchange record, as fragments in a
 * ViewPager. onCreate injects the views and fetches the balance with a signed GET.
 * parseResponseInfo writes data.charges both to silver_num and to amount, and amount is passed on
 * when the balance row opens MyBillList. The recharge button opens PayActivity with request code
 * 277 for a logged-in user, and onActivityResult reloads the balance. changeSelectedStatus keeps
 * the tab headers matched to the pager, and it is called from the header clicks and from
 * onPageSelected.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.fragment.ExchangeRecordFragment;
import cn.calrinor.app.fragment.MallFragment;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWallet extends FragmentActivity {

    private String TAG = this.getClass().getSimpleName();

    @OnClick(R.id.backTitle)
    public void back(View v) {
        // Only this back button sets RESULT_OK; leaving through the system back key does not reach
        // this handler.
        setResult(RESULT_OK);
        this.finish();
    }

    @OnClick(R.id.silver_layout)
    public void silver_layout(View v) {
        // amount is the string last parsed from "charges", or "0" before any successful response.
        Intent it = new Intent(MyWallet.this, MyBillList.class);
        it.putExtra("amount", amount);
        startActivity(it);
    }

    @OnClick(R.id.chongzhi)
    public void chongzhi(View v) {
        // If isUserLogin returns false, nothing is started here.
        if (UserUtil.isUserLogin(MyWallet.this)) {
            Intent it = new Intent(MyWallet.this, PayActivity.class);
            // 277 must match the request code checked in onActivityResult, or a paid recharge will
            // not trigger a reload.
            startActivityForResult(it, 277);
        }
    }

    //交易记录
    @OnClick(R.id.right_title)
    public void right_title(View v) {

    }

    @ViewInject(R.id.silver_num)
    TextView silver_num;

    @ViewInject(R.id.viewpager)
    ViewPager viewpager;

    //商城
    @ViewInject(R.id.mall_layout)
    RelativeLayout mall_layout;
    @OnClick(R.id.mall_layout)
    public void mall_layout(View v) {
        // The header is updated at once; the smooth scroll then fires onPageSelected, which
        // applies the same index again.
        changeSelectedStatus(0);
        viewpager.setCurrentItem(0, true);
    }
    @ViewInject(R.id.mall_text)
    TextView mall_text;
    @ViewInject(R.id.mall_indicator)
    View mall_indicator;

    //兑换记录
    @ViewInject(R.id.record_layout)
    RelativeLayout record_layout;
    @OnClick(R.id.record_layout)
    public void record_layout(View v) {
        changeSelectedStatus(1);
        viewpager.setCurrentItem(1, true);
    }

    @ViewInject(R.id.record_text)
    TextView record_text;
    @ViewInject(R.id.record_indicator)
    View record_indicator;

    @ViewInject(R.id.chongzhi)
    TextView chongzhi;

    private MallFragment mallFrg;
    private ExchangeRecordFragment exFrg;

    private Dialog mDialog;

    private MobileUser user = MobileUser.getInstance();

    /**
     * Mirrors the pager's page index, 0 for the mall and 1 for the records, and is updated both
     * from header clicks and from swipes.
     */
    private int currentSelectedPosition = 0;

    private String amount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet);
        ViewUtils.inject(this);
        initView();
        try {
            dataRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayActivity answers RESULT_OK only for a paid recharge, which changes the balance.
        if (requestCode == 277 && resultCode == RESULT_OK) {
            try {
                dataRequest();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void initView() {
        // The adapter is set before the listener, so attaching it does not trigger a header
        // update.
        viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // A swipe reaches this path without a header click, so the headers are refreshed
                // here.
                currentSelectedPosition = i;
                changeSelectedStatus(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Only 0 and 1 are handled, and any other value leaves the headers as they were. Each case
     * colors the chosen header base_blue and shows its indicator, and sets the other header to
     * ask_indicator_text with its indicator gone.
     */
    private void changeSelectedStatus(int position) {
        currentSelectedPosition = position;
        switch (position) {
            case 0:
                mall_text.setTextColor(getResources().getColor(R.color.base_blue));
                mall_indicator.setVisibility(View.VISIBLE);

                record_text.setTextColor(getResources().getColor(R.color.ask_indicator_text));
                record_indicator.setVisibility(View.GONE);
                break;
            case 1:
                record_text.setTextColor(getResources().getColor(R.color.base_blue));
                record_indicator.setVisibility(View.VISIBLE);

                mall_text.setTextColor(getResources().getColor(R.color.ask_indicator_text));
                mall_indicator.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 数据请求
     */
    public void dataRequest() throws IOException {
        // Unlike a refresh in the prize list, every call shows the modal dialog, including the
        // reload after a paid recharge.
        getDialog().show();
        final String url = URLManager.myWalletURL;
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // Seconds since the epoch as a decimal string, e.g. 12345678 ms gives "12345".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);

        paramsMap.put("time_stamp", time_stamp);
        paramsMap.put("user_id", user.getUser().getId() + "");

        // Signed the same way as the prize list: the signature covers paramsMap and is then
        // appended as "sign".
        RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
        String sign = SignatureAlgorithm.getSignature(paramsMap, "SIGN_KEY_PLACEHOLDER");
        params.addQueryStringParameter("sign", sign);

        Log.getRequestLink(TAG, url, paramsMap, sign);

        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                // A null body leaves silver_num and amount unchanged, and parse errors are only
                // printed.
                if (responseInfo.result != null) {
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        parseResponseInfo(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.i(TAG, "onFailure: " + msg);
                // On failure only the dialog is hidden, and the shown balance and amount keep
                // their previous values.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
            }
        });
    }

    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
        int returnStatus = info.getInt("return_status");
        // When the status is not 1, the tip is shown and execution still reaches the data read
        // below; if that response has no "data" object, getJSONObject throws JSONException, which
        // onSuccess prints.
        if (returnStatus != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
        }
        JSONObject data = info.getJSONObject("data");
        // org.json getString turns a numeric value into text, e.g. {"charges":120} gives "120",
        // and the same string is stored in amount for MyBillList.
        silver_num.setText(data.getString("charges") + "");
        amount = data.getString("charges") + "";
    }


    public boolean filter() {
        return false;
    }

    /**
     * Lazily creates a single loading dialog that is reused by every request and callback.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }

    /**
     * Two fixed pages. getItem caches each fragment in an activity field, so a repeated call for
     * the same position returns the same instance.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            // Positions other than 0 and 1 would return null, and getCount keeps the pager to
            // those two.
            switch (i) {
                case 0:
                    if (mallFrg == null) {
                        mallFrg = new MallFragment();
                    }
                    fragment = mallFrg;
                    break;
                case 1:
                    if (exFrg == null) {
                        exFrg = new ExchangeRecordFragment();
                    }
                    fragment = exFrg;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
