/*
 * Shows one tab of an engineer's order list and loads it in pages of 20 through signed GET
 * requests. The tab index positionInFarther picks the status filter for each request and decides
 * where the first load starts: onResume for tab 0, the first visible hint for the other tabs.
 * Pull-to-refresh reloads page 1 and replaces the list, while stopping the scroll at the bottom
 * asks for the next page and appends it. Responses go from initData to handleOrderListRes and then
 * setAdapter, which share the isLoadMore, page and dataList fields to tell an append from a
 * replace. cancleOrder sends a separate signed request and refreshes the list when the server
 * reports success.
 */
package cn.calrinor.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.activity.OrderDetail;
import cn.calrinor.app.adapter.MyOrderAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.model.OrderModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ToastUtil;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public int getPositionInFarther() {
        return positionInFarther;
    }

    public void setPositionInFarther(int positionInFarther) {
        this.positionInFarther = positionInFarther;
    }

    private String TAG = getClass().getSimpleName();
    /**
     * Read once, when the fragment object is constructed; its user id fills engineer_id on every
     * list request.
     */
    private CertificateModel engineerCertificationModel = MobileUser.getInstance().getEngineerInfo();
    /**
     * isFirstLoad is never changed here, so each initial load shows the modal dialog. The
     * isLoadMore field is true only between a scroll-triggered page request and its response, and
     * it tells the response handlers to append rather than replace.
     */
    private boolean isFirstLoad = true, isPull = false, isLoadMore = false;
    /**
     * Both initial-load paths test this flag, so each fragment instance makes one first load.
     */
    public boolean firstCome = true;
    /**
     * One-based number of the last page requested; it goes up on load-more, goes back down when a
     * load-more fails, and returns to 1 on refresh.
     */
    private int page = 1;
    private int per_page = 20;

    private MyOrderAdapter mAdapter;
    /**
     * Rows shown by the adapter, indexed directly by the item-click position; a full reload
     * replaces it and load-more grows it.
     */
    public List<OrderModel> dataList;
    /**
     * Holds only the latest extra page until setAdapter appends it to dataList.
     */
    public List<OrderModel> nextDataList;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listview)
    PageListView listview;

    /**
     * Tab index 0 to 3 that selects the status filter in initData; any other value sends a null
     * status.
     */
    public int positionInFarther = 0;

    private View mFragmentView;
    private Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mFragmentView = inflater.inflate(R.layout.tech_man_order_list_fragment, null);
        // Fills the @ViewInject fields from this view; initView in onActivityCreated depends on
        // them and runs after this.
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        initView(); // 初始设置
    }

    /**
     * 填充每一页的数据的时候会调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tab 0 loads from onResume instead, so this branch covers only the other tabs.
        if (positionInFarther != 0) {
            if (isVisibleToUser) {
                Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);
                if (firstCome) {
                    try {
                        initData(isFirstLoad, false, false, 1);
                        // Cleared only when initData returns without throwing, so a failed call
                        // leaves the next visible hint free to retry.
                        firstCome = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 第一个标签页在这里首次加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // For tab 0, only the first resume loads; later resumes keep the list already shown.
        if (positionInFarther == 0) {
            try {
                if (firstCome) {
                    initData(isFirstLoad, false, false, 1);
                    firstCome = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Fires only in the idle state, when the last visible position equals the adapter
            // count; with 20 orders (indices 0 to 19) the list must show position 20, and page
            // then goes from 1 to 2.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 判断滚动到底部
                if (listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否是最后一个
                    listview.setState(LoadingFooter.State.Loading);
                    // Reached only when scrolling has stopped at the bottom. page is advanced here
                    // and rolled back if the load fails; the next refresh resets it to 1.
                    try {
                        page++;
                        isLoadMore = true;
                        initData(false, false, true, page);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getActivity(), OrderDetail.class);
                // The clicked position indexes dataList directly, so the list rows must keep the
                // same order as dataList.
                it.putExtra("model", dataList.get(position));
                it.putExtra("id", dataList.get(position).getId());
                startActivity(it);
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData(boolean isFirstLoad, boolean isPull, boolean isLoadMore, int page) throws IOException {
        // The parameters shadow the fields of the same names. Here page is the page to request,
        // and isLoadMore is the value the failure callback tests. A first load shows only the
        // modal dialog; otherwise a pull shows the refresh spinner and a load-more shows the
        // loading footer.
        if (isFirstLoad) {
            getDialog().show();
        } else {
            if (isPull) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (isLoadMore) {
                listview.setState(LoadingFooter.State.Loading);
            }
        }

        String url = URLManager.techManOrdersURL;
        // Unix time in whole seconds; for example, 1234567 ms becomes "1234".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("time_stamp", time_stamp);
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
        map.put("engineer_id", engineerCertificationModel.getUser_id());
        map.put("city_code", BaseApp.get("city_code", ""));
        String status = null;
        // Example: tab 3 sends status "1,3", and tab 0 sends all five codes "-1,0,1,2,3".
        if (positionInFarther == 0) {
            status = "-1,0,1,2,3";
        } else if (positionInFarther == 1) {   //进行中的订单
            status = "2";
        } else if (positionInFarther == 2) {   //待联系的订单
            status = "0";
        } else if (positionInFarther == 3) {   //已经结束的订单
            status = "1,3";
        }
        map.put("status", status);
        // The signature is computed over the map, and sign is added to the query afterward, so
        // sign is not one of the signed fields.
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestLink(TAG, url, map, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Each outcome dismisses both the dialog and the spinner, whichever one this call
                // showed.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A null body or malformed JSON leaves the list unchanged; JSON errors are only
                // printed.
                if (responseInfo.result != null) {
                    try {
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
                // Tests the isLoadMore argument of this call. Resetting the field makes the next
                // response count as a full reload; a failed scroll load-more gives its page back.
                if (isLoadMore) {
                    listview.setState(LoadingFooter.State.TheEnd);
                    if (OrderDetailFragment.this.isLoadMore) {
                        OrderDetailFragment.this.page--;
                    }
                    OrderDetailFragment.this.isLoadMore = false;
                }
            }
        });
    }

    /**
     * 处理订单列表返回数据
     */
    public void handleOrderListRes(JSONObject info) throws JSONException {
        // Any return_status other than 1 is reported through its error code, and the current
        // list stays as it is; a refused load-more ends as a failed one does.
        if (info.getInt("return_status") != 1) {
            if (isLoadMore) {
                listview.setState(LoadingFooter.State.TheEnd);
                page--;
                isLoadMore = false;
            }
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
        } else {
            JSONArray dataArray = info.getJSONArray("data");
            // A full reload empties the previous list object, then points dataList at the newly
            // parsed list.
            if (!isLoadMore) {
                if (dataList != null) {
                    dataList.clear();
                }
                dataList = ObjectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
                });
                // A null parse result skips setAdapter, which leaves dataList null and the adapter
                // untouched.
                if (dataList != null) {
                    setAdapter();
                }
            } else {
                // Example: page 2 of a tab that already holds 20 orders parses its rows here, and
                // setAdapter appends them.
                nextDataList = ObjectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
                });
                if (nextDataList != null) {
                    setAdapter();
                }
            }
            // Every accepted response ends with the footer in the TheEnd state.
            listview.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * 设置adapter
     */
    private void setAdapter() {
        // Append example: 20 rows already shown plus a 5-row page gives 25 rows, all handed to the
        // adapter.
        if (isLoadMore) {
            dataList.addAll(nextDataList);
        }
        // The adapter is built on the first successful load and reused after that, receiving the
        // same trailing arguments each time.
        if (mAdapter == null) {
            mAdapter = new MyOrderAdapter(getActivity(), getActivity(), dataList, 2, 2);
            listview.setAdapter(mAdapter);
        } else {
            // An empty dataList is pushed too, so the adapter never keeps a cleared list unnotified.
            mAdapter.setDataChanged(getActivity(), getActivity(), dataList, 2, 2);
        }
        listview.setState(LoadingFooter.State.TheEnd);
        // Clearing the field here makes the next response count as a full reload unless a new
        // scroll sets it again.
        OrderDetailFragment.this.isLoadMore = false;
    }

    /**
     * 取消订单
     */
    public void cancleOrder(String order_id) throws IOException {
        // Shares the lazily built dialog with the list loads and shows it only if it is not
        // already visible.
        if (!getDialog().isShowing()) {
            getDialog().show();
        }
        String url = URLManager.cancleOrderURL;
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("time_stamp", time_stamp);
        // String concatenation turns a null order_id into the text "null".
        map.put("order_id", "" + order_id);
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestLink(TAG, url, map, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (responseInfo.result != null) {
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        handleCancleOrderRes(info);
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
            }
        });
    }

    /**
     * 处理取消订单返回数据
     */
    private void handleCancleOrderRes(JSONObject info) throws JSONException {
        if (info.getInt("return_status") != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
        } else {
            String msg = info.getString("info");
            // Only the literal info "success" triggers the toast and refresh; other info values
            // with status 1 show nothing.
            if (msg.equals("success")) {
                ToastUtil.toastShort(getActivity(), "已取消");
                //刷新订单列表
                onRefresh();
            }
        }
    }

    /**
     * 进度条
     */
    private Dialog getDialog() {
        // Built from the current activity on first use, then reused for every later load and
        // cancel.
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(getActivity());
        }
        return mDialog;
    }

    @Override
    public void onRefresh() {
        try {
            // The page is reset before the request, so the next scroll load-more asks for page 2.
            page = 1;
            initData(false, true, false, page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
