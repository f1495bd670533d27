/*
 * Shows the current user's prize list in a paged list view with pull-to-refresh. onCreate injects
 * the views, wires the refresh listener and sends one signed GET, and onRefresh sends the same
 * request again. The callback hides whichever progress indicator is up and hands the JSON to
 * parseResponseInfo. That method either shows an error tip chosen by error code, or turns "data"
 * into PrizeModel objects, building the adapter on the first success and refreshing it afterwards.
 * isPullDown decides whether a request shows the modal dialog from getDialog or the swipe
 * indicator.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.MyPrizeAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.PrizeModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.view.LoadingFooter;
import cn.calrinor.app.view.PageListView;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.fasterxml.jackson.core.type.TypeReference;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的奖品
 */
public class MyPrize extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Runtime simple class name, used to label the log lines and the logged request link.
     */
    private String TAG = this.getClass().getSimpleName();

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @OnClick(R.id.backTitle)
    public void back(View v) {
        this.finish();
    }

    @ViewInject(R.id.listview)
    PageListView listview;

    private MyPrizeAdapter mAdapter;

    private Dialog mDialog;

    /**
     * The user_id sent with each request is read from this shared instance when the request is
     * built, not when the activity starts.
     */
    private MobileUser user = MobileUser.getInstance();

    private List<PrizeModel> dataList;

    /**
     * Stays false until the first swipe, so the first load uses the modal dialog; once onRefresh
     * sets it true, nothing in this class sets it back, so every later request uses the swipe
     * indicator.
     */
    private boolean isPullDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_prize);
        ViewUtils.inject(this);
        initView();
        // An IOException here is only printed, and the list stays empty until a refresh succeeds.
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

    public void initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * 数据请求
     */
    public void dataRequest() throws IOException {

        if (!isPullDown) {
            getDialog().show();
        } else {
            swipeRefreshLayout.setRefreshing(true);
        }
        final String url = URLManager.myPrizeListURL;
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // Unix time in whole seconds, e.g. 12345678 ms gives "12345".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);

        paramsMap.put("time_stamp", time_stamp);
        paramsMap.put("user_id", user.getUser().getId() + "");

        // The signature is computed over exactly the entries in paramsMap and then appended as
        // "sign", so "sign" itself is not among the signed values.
        RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
        String sign = SignatureAlgorithm.getSignature(paramsMap, "SIGN_KEY_PLACEHOLDER");
        params.addQueryStringParameter("sign", sign);

        Log.getRequestLink(TAG, url, paramsMap, sign);

        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Both indicators are checked rather than only the one chosen at send time,
                // because isPullDown can change while the request is in flight.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // A null body leaves the list as it was, and JSON or IO errors from parsing are
                // only printed.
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
                if (URLManager.DEBUG) {
                    e.printStackTrace();
                }
                // On failure the footer is set to TheEnd, so the paging list stops showing a
                // loading state.
                listview.setState(LoadingFooter.State.TheEnd);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
        // getInt throws JSONException when "return_status" is missing, and that exception is
        // caught and printed in onSuccess.
        int returnStatus = info.getInt("return_status");
        if (returnStatus != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
            listview.setState(LoadingFooter.State.TheEnd);
        } else {
            JSONArray data = info.getJSONArray("data");
            // The previous list is emptied before the field is pointed at the newly parsed list.
            if (dataList != null) {
                dataList.clear();
            }
            dataList = ObjectMapperUtil.getInstance().getObjects(data.toString(), new TypeReference<List<PrizeModel>>() {
            });
            if (dataList != null) {
                // The adapter is created once, and later responses go through setDataChanged with
                // the same arguments.
                if (mAdapter == null) {
                    mAdapter = new MyPrizeAdapter(this, this, dataList, 0);
                    listview.setAdapter(mAdapter);
                } else {
                    mAdapter.setDataChanged(this, this, dataList, 0);
                }
            }

            // Both branches end at TheEnd because the whole list arrives in one response and no
            // further page is requested.
            listview.setState(LoadingFooter.State.TheEnd);
        }

    }


    public boolean filter() {
        return false;
    }

    /**
     * Lazily creates one dialog and reuses it, so the isShowing checks in the callbacks always
     * refer to the dialog that was shown.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }

    @Override
    public void onRefresh() {
        // Set before the reload so that it uses the swipe indicator. A reload is sent also when
        // no list has been parsed yet.
        isPullDown = true;
        try {
            dataRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
