/*
 * Shows a paged list of orders for the signed-in engineer, filtered by the "status" extra, and
 * opens an order's detail screen on tap. onCreate loads page 1 behind a loading dialog,
 * pull-to-refresh reloads from page 1, and stopping the scroll on the footer asks for the next
 * page. Each request is a signed GET whose JSON reply goes to handleOrderListRes, which either
 * replaces the list or appends to it through setAdapter. The page and isLoadMore fields are shared
 * by the scroll listener, the request callbacks and the handler, and each of them moves or resets
 * these values.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.MyOrderAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.model.OrderModel;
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

public class ServiceForBalance extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = getClass().getSimpleName();

    @ViewInject(R.id.listview)
    PageListView listview;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null until the first successful load, so the scroll listener does nothing before any data
     * has arrived.
     */
    private MyOrderAdapter mAdapter;

    /**
     * The same list instance is handed to the adapter, and item clicks index straight into it by
     * position.
     */
    private List<OrderModel> dataList;
    /**
     * Holds only the most recently fetched extra page until setAdapter appends it to dataList.
     */
    private List<OrderModel> nextDataList;

    /**
     * Read once when the activity is constructed; its user id is sent as engineer_id in every
     * request.
     */
    private CertificateModel engineerCertificationModel = MobileUser.getInstance().getEngineerInfo();

    private Dialog mDialog;

    private boolean isFirstLoad = true;
    private boolean isPull = false;
    /**
     * Set by the scroll listener before it asks for a page, and cleared by setAdapter or by a
     * failed or rejected load more, so only one next-page request is pending at a time.
     */
    private boolean isLoadMore = false;
    /**
     * Makes sure onCreate issues the first load only once.
     */
    public boolean firstCome = true;

    /**
     * One-based page number; it is incremented before a load more and decremented if that load
     * fails, e.g. a failed request for page 2 puts it back to 1, so the next scroll asks for page
     * 2 again.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int per_page = 20;

    private String status;
    private String orderType;

    @OnClick(R.id.ib_title_back)
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_for_balance);
        ViewUtils.inject(this);

        // Read before the first request, because the same value is put into every request map.
        status=getIntent().getStringExtra("status");
        initView();
        try {
            if (firstCome) {
                initData(isFirstLoad, false, false, 1);
                firstCome = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load more only when the scroll stops with the last visible position equal to the
                // adapter count. That index is one past the last order, so only a row after the
                // data, the loading footer, can be there. While a next page is pending, no other
                // is asked for.
                if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    listview.setState(LoadingFooter.State.Loading);
                    try {
                        page++;
                        isLoadMore = true;
                        initData(false, false, true, page);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole order and its id separately to the detail screen.
                Intent it=new Intent(ServiceForBalance.this, OrderDetail.class);
                it.putExtra("model", dataList.get(position));
                it.putExtra("id", dataList.get(position).getId());
                startActivity(it);
            }
        });
    }
    @Override
    public void dataRequest() throws IOException {
    }

    /**
     * The flags only choose which progress indicator to show. isLoadMoreLocal is final so the
     * failure callback can tell whether this call was a load more and must roll back page.
     */
    public void initData(boolean isFirstLoad, boolean isPull, final boolean isLoadMoreLocal, int page) throws IOException {
        if (isFirstLoad) {
            getDialog().show();
        } else {
            if (isPull) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (isLoadMoreLocal) {
                listview.setState(LoadingFooter.State.Loading);
            }
        }

        String url = URLManager.techManOrdersURL;
        HashMap<String, String> map = new HashMap<String, String>();
        // Timestamp in whole seconds, e.g. 1234567 ms becomes "1234".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
        map.put("engineer_id", engineerCertificationModel.getUser_id());
        map.put("status", status);

        // Params are built from the map first, then the signature is computed over that same map
        // and appended as "sign", so the sign value is not one of the signed fields.
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        String sign = SignatureAlgorithm.getSignature(map, "SIGN_KEY_PLACEHOLDER");
        params.addQueryStringParameter("sign", sign);

        Log.getRequestLink(TAG, url, map, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);

                // Both indicators are cleared on every reply, whichever of them this call turned
                // on.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (responseInfo.result != null) {
                    try {
                        // A body that is not valid JSON is only printed, and the list is left as
                        // it was.
                        JSONObject info = new JSONObject(responseInfo.result);
                        handleOrderListRes(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.i(TAG, "onFailure: " + msg);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // On failure, only a load more resets its flag and footer and rolls its page back.
                if (isLoadMoreLocal) {
                    listview.setState(LoadingFooter.State.TheEnd);
                    ServiceForBalance.this.page--;
                    isLoadMore = false;
                }
            }
        });
    }

    public void handleOrderListRes(JSONObject info) throws JSONException {
        // A return_status of 1 means success. Any other value shows the tip for the error code and
        // leaves the list unchanged; a load more ends as on failure.
        if (info.getInt("return_status") != 1) {
            // error_code is read as a string and mapped to a user-facing tip.
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
            if (isLoadMore) {
                listview.setState(LoadingFooter.State.TheEnd);
                page--;
                isLoadMore = false;
            }
        } else {
            JSONArray dataArray = info.getJSONArray("data");
            // A first load or refresh empties the old list before it is replaced by the freshly
            // parsed one.
            if (!isLoadMore) {
                if (dataList != null) {
                    dataList.clear();
                }
                dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
                });
                if (dataList != null) {
                    setAdapter();
                }
            } else {
                // A next page is parsed into its own list so setAdapter can append it.
                nextDataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
                });
                if (nextDataList != null) {
                    setAdapter();
                }
            }
            // After a successful reply the footer leaves the Loading state.
            listview.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * adapter只设置一次
     */
    private void setAdapter() {
        // For a load more, the new page goes at the end, e.g. 20 shown orders plus 20 fetched
        // gives 40.
        if (isLoadMore) {
            dataList.addAll(nextDataList);
        }
        // The adapter is created once, and later results are passed to it with setDataChanged
        // instead of creating a new one.
        if (mAdapter == null) {
            mAdapter = new MyOrderAdapter(this, this, dataList, 2, 2);
            listview.setAdapter(mAdapter);
        } else {
            mAdapter.setDataChanged(this, this, dataList, 2, 2);
        }

        listview.setState(LoadingFooter.State.TheEnd);
        // Clearing the flag lets the next idle scroll on the footer request another page.
        isLoadMore = false;
    }

    @Override
    public boolean filter() {
        return false;
    }

    @Override
    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
    }

    /**
     * 获取dialog对象
     */
    private Dialog getDialog() {
        // Created lazily and reused, so every show and dismiss acts on the same dialog.
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        try {
            // Resetting page to 1 means this reply replaces the list, and the next load more asks
            // for page 2.
            page = 1;
            initData(false, true, false, page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
