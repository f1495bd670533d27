/*
 * Shows a paged list of AskModel items requested for the current user's id. It loads page 1 on the
 * first onResume, reloads page 1 on a pull to refresh, and appends the next page when scrolling
 * stops at the bottom. initData signs and sends each request; its callback passes the JSON to
 * handleResponseData, which replaces or extends dataList and gives it to setAdapter. The page and
 * isLoadMore fields link the scroll listener, the callback and setAdapter: together they pick the
 * page to fetch and whether results are appended. Tapping a row opens AskDetail with that row's
 * id.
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

import cn.calrinor.app.R;
import cn.calrinor.app.activity.AskDetail;
import cn.calrinor.app.adapter.AskAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AskModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAskFragment extends Fragment {
    /**
     * ViewUtils.inject in onCreateView fills this field and listview; both stay null until then.
     */
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listview)
    PageListView listview;

    private View mFragmentView;
    private Dialog mDialog;
    private String TAG = getClass().getSimpleName();
    private AskAdapter mAdapter;
    private List<AskModel> dataList;
    private List<AskModel> nextDataList;
    /**
     * Taken once at construction; its id becomes user_id in every request.
     */
    private User user = MobileUser.getInstance().getUser();
    /**
     * Never changed, so the first load in onResume always shows the loading dialog.
     */
    private boolean isFirstLoad = true;
    private boolean isPull = false;
    /**
     * The scroll listener sets this before a load-more request, and setAdapter or a failed
     * load-more clears it. handleResponseData reads this field, not the initData parameter, to choose between
     * replacing and appending.
     */
    private boolean isLoadMore = false;
    /**
     * Limits the automatic load in onResume to the first resume of this fragment instance.
     */
    private boolean firstCome = true;

    /**
     * The next page to request, counted from 1. A refresh resets it, and a load-more increments it
     * before sending and decrements it again if it fails.
     */
    private int page = 1;
    /**
     * Sent as per_page, so a successful load-more adds up to 20 rows.
     */
    private int per_page = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.my_ask_fragment, null);
        // initView runs later from onActivityCreated and uses both injected views, so this call
        // has to come first.
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only after the views have been injected.
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes trigger no loading here; the first load happens in onResume instead.
        super.setUserVisibleHint(isVisibleToUser);


    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume runs on every return to the fragment, but the flag restricts the request to
            // the first time; later data comes from a pull or from scrolling.
            if (firstCome) {
                initData(isFirstLoad, false, false, 1);
                firstCome = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        swipeRefreshLayout.setColorScheme(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Going back to page 1 means the response replaces dataList, as long as the
                    // isLoadMore field is false.
                    page = 1;
                    initData(false,true,false,page);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Positions start at 0, so with 40 rows this matches only when position 40, one
                // past the data, is visible and scrolling has stopped.
                // Only once a list is loaded and while no load-more is under way.
                if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    listview.setState(LoadingFooter.State.Loading);
                    try {
                        // Advanced before sending so the request asks for the next page, e.g. 2
                        // after 1; a failed load-more restores 1.
                        page++;
                        // Raised before the request so repeated idle events at the bottom are
                        // ignored until setAdapter or a failure clears it.
                        isLoadMore = true;
                        initData(false,false,true,page);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), AskDetail.class);
                // The clicked position indexes dataList, and the id found there goes to AskDetail
                // as ask_id.
                it.putExtra("ask_id", dataList.get(position).getId());
                startActivity(it);
            }
        });
    }


    /**
     * Builds one signed request for the given page and returns at once; results arrive later in
     * the callback. The flags select the progress indicator, and the captured isLoadMore tells the
     * callback whether to undo the page step on failure.
     */
    private void initData(final boolean isFirstLoad, final boolean isPull, final boolean isLoadMore, int page) throws IOException {
        if (isFirstLoad) {
            // The first call to getDialog also creates the dialog.
            getDialog().show();
        } else {
            if (isPull) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (isLoadMore) {
                listview.setState(LoadingFooter.State.Loading);
            }
        }
        String url = URLManager.askListURl;
        HashMap<String, String> map = new HashMap<>();
        // Whole seconds, e.g. 12345678 ms gives "12345".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("ask_type", "");
        map.put("user_id", "" + user.getId());
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        // The signature covers the map built above and is added separately as a query parameter,
        // so it is not one of the signed entries.
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestLink(TAG, url, map, sign);

        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Indicators are cleared regardless of which kind of request finished; getDialog
                // may create a dialog here just to check it.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Without a body nothing is parsed, but the load-more check below still runs.
                if(responseInfo.result != null){
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        handleResponseData(info);
                    } catch (JSONException e) {
                        // A malformed body or a missing key is only printed, and the list is left
                        // unchanged.
                        e.printStackTrace();
                    }
                }
                // A load-more that did not reach setAdapter (error status, unparsable body) ends
                // as a failed one.
                if (isLoadMore && MyAskFragment.this.isLoadMore) {
                    listview.setState(LoadingFooter.State.TheEnd);
                    MyAskFragment.this.page--;
                    MyAskFragment.this.isLoadMore = false;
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
                // This is the captured parameter. Clearing the field and rolling the page back lets
                // a later scroll request the same page again.
                if(isLoadMore){
                    listview.setState(LoadingFooter.State.TheEnd);
                    MyAskFragment.this.page--;
                    MyAskFragment.this.isLoadMore = false;

                }

            }
        });
    }

    /**
     * Only a return_status of 1 leads to the data array being read. Other values show the tip for
     * error_code through ErrorCodeUtils.
     */
    private void handleResponseData(JSONObject info) throws JSONException {
        int return_status = info.getInt("return_status");
        if (return_status != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code,getActivity());
        } else {
            JSONArray dataArray = info.getJSONArray("data");
            // A first load or refresh replaces the whole list.
            if(!isLoadMore){
                if(dataList != null){
                    // The previous list is cleared before the reference switches to the newly
                    // parsed result.
                    dataList.clear();
                }
                // A null parse result here skips setAdapter and leaves dataList null.
                dataList =  ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<AskModel>>() {
                });
                if(dataList != null){
                    setAdapter();
                }
            }else{
                nextDataList =  ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<AskModel>>() {
                });
                // A null result skips setAdapter, and onSuccess ends the load-more as a failed
                // one.
                if(nextDataList != null){
                    setAdapter();
                }
            }
        }

    }

    /**
     * On load-more this appends nextDataList. It creates the adapter once and updates it on later
     * results. An empty list is not passed to setDataChange; the adapter is only notified.
     */
    private void setAdapter(){
        if(isLoadMore){
            // A load-more only starts after mAdapter exists, which requires an earlier setAdapter
            // call, so dataList is non-null here. E.g. 40 rows plus 20 parsed rows gives 60.
            dataList.addAll(nextDataList);
        }
        if (mAdapter == null) {
            mAdapter = new AskAdapter(getActivity(), getActivity(), 1, dataList);
            listview.setAdapter(mAdapter);
        }else {
            if(dataList.size()>0){
                mAdapter.setDataChange(getActivity(), getActivity(), 1, dataList);
            }else {
                mAdapter.notifyDataSetChanged();
            }
        }
        // After any successful update the footer is reset and the flag cleared, so the next scroll
        // to the end can request another page.
        listview.setState(LoadingFooter.State.TheEnd);
        isLoadMore = false;

    }


    /**
     * Lazily creates the loading dialog and then keeps returning that same instance, so show and
     * dismiss always affect one dialog.
     */
    private Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(getActivity());
        }
        return mDialog;
    }


}
