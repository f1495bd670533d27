/*
 * Shows a paged list of AskModel items requested for the current user's id. It loads page 1 the
 * first time the fragment becomes visible, reloads page 1 on a pull to refresh, and appends the
 * next page when scrolling stops at the bottom. Each load goes through initData, which signs the
 * request and sends it; the callback passes the parsed JSON to handleResponseData, which replaces
 * or extends dataList and hands it to setAdapter. The fields page and isLoadMore are shared by the
 * scroll listener, the callback and setAdapter, and decide which page is fetched and whether
 * results are appended. Tapping a row opens AskDetail with that row's id.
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

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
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

public class MyAnswerFragment extends Fragment {
    /**
     * Filled by ViewUtils.inject in onCreateView, so these two views are null until that call has
     * run.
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
     * Read once when the fragment object is built; its id is sent as user_id in every request.
     */
    private User user = MobileUser.getInstance().getUser();
    /**
     * Only ever read, so the first load passes true and shows the loading dialog instead of the
     * refresh spinner.
     */
    private boolean isFirstLoad = true;
    private boolean isPull = false;
    /**
     * The scroll listener sets this before a load-more request, and setAdapter or a failed
     * load-more clears it. handleResponseData reads this field, not the initData parameter of the same name, to
     * choose between replacing and appending.
     */
    private boolean isLoadMore = false;
    /**
     * Makes setUserVisibleHint request page 1 only on the first visible call.
     */
    private boolean firstCome = true;

    /**
     * The next page to request, counted from 1. Pull-to-refresh resets it to 1, and each load-more
     * increments it before the request goes out and decrements it again if it fails.
     */
    private int page = 1;
    /**
     * Rows asked for per page and sent as per_page, so each successful load-more adds up to 20
     * rows.
     */
    private int per_page = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.my_answer_fragment, null);
        // Must run before initView, which onActivityCreated calls and which dereferences both
        // injected views.
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are attached here because the injected views exist by now.
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Later visibility changes do nothing, so after the first load, new data comes
                // only from a pull or from scrolling to the end.
                if (firstCome) {
                    initData(isFirstLoad, false, false, 1);
                    firstCome = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        swipeRefreshLayout.setColorScheme(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Starting over at page 1 means handleResponseData replaces dataList when the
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
                // Positions count from 0, so with 20 rows the last is 19. This equals getCount()
                // only when a row past the data, at position 20, is visible and scrolling has
                // stopped.
                // Only once a list is loaded and while no load-more is under way.
                if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    listview.setState(LoadingFooter.State.Loading);
                    try {
                        // Incremented before the request so initData asks for the next page, e.g.
                        // 1 becomes 2; a failed load-more steps it back to 1.
                        page++;
                        // Set before sending so further idle events at the end are ignored until
                        // setAdapter or a failure path clears it.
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
                // Reads the id from dataList at the clicked position and passes it on as the
                // ask_id extra.
                it.putExtra("ask_id", dataList.get(position).getId());
                startActivity(it);
            }
        });
    }


    /**
     * Builds and sends one request for the given page and returns before any data arrives; the
     * result is handled later in the callback. The flags only pick the progress indicator to show
     * and, through the captured isLoadMore, whether a failure must undo the page step.
     */
    private void initData(final boolean isFirstLoad, final boolean isPull, final boolean isLoadMore, int page) throws IOException {
        if (isFirstLoad) {
            // getDialog builds the dialog on its first call.
            getDialog().show();
        } else {
            if (isPull) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (isLoadMore) {
                listview.setState(LoadingFooter.State.Loading);
            }
        }
        String url = URLManager.myAnswerURL;
        HashMap<String, String> map = new HashMap<>();
        // Whole seconds since the epoch, e.g. 12345678 ms becomes "12345".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("user_id", "" + user.getId());
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        // The signature is computed over the same four map entries and appended as its own query
        // parameter afterwards, so sign is not part of the map it signs.
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestLink(TAG, url, map, sign);

        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Both indicators are cleared whatever kind of request this was; getDialog creates
                // a dialog here if none was made yet.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A null body skips parsing but still reaches the load-more check below.
                if(responseInfo.result != null){
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        // Parse and mapping errors are only printed, and no message reaches the
                        // user.
                        handleResponseData(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A load-more that did not reach setAdapter (error status, unparsable body) ends
                // as a failed one.
                if (isLoadMore && MyAnswerFragment.this.isLoadMore) {
                    listview.setState(LoadingFooter.State.TheEnd);
                    MyAnswerFragment.this.page--;
                    MyAnswerFragment.this.isLoadMore = false;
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
                // This isLoadMore is the captured parameter. The field is cleared and the page
                // rolled back so that the next scroll to the end asks for the same page again.
                if(isLoadMore){
                    listview.setState(LoadingFooter.State.TheEnd);
                    MyAnswerFragment.this.page--;
                    MyAnswerFragment.this.isLoadMore = false;
                }
            }
        });
    }

    /**
     * A return_status of 1 means the data array is used. Any other value shows the tip for
     * error_code and leaves the list as it is. A missing key throws JSONException, which onSuccess
     * catches.
     */
    private void handleResponseData(JSONObject info) throws JSONException, JsonParseException, JsonMappingException, IOException {
        int return_status = info.getInt("return_status");
        if (return_status != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code,getActivity());
        } else {
            JSONArray dataArray = info.getJSONArray("data");
            // A first load or a refresh replaces the whole list.
            if(!isLoadMore){
                if(dataList != null){
                    // The old list is emptied before the reference is pointed at the newly parsed
                    // one.
                    dataList.clear();
                }
                // If this parse yields null, setAdapter is skipped and dataList stays null.
                dataList =  ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<AskModel>>() {
                });
                if(dataList != null){
                    setAdapter();
                }
            }else{
                nextDataList =  ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<AskModel>>() {
                });
                // A null parse skips setAdapter, and onSuccess ends the load-more as a failed
                // one.
                if(nextDataList != null){
                    setAdapter();
                }
            }

        }

    }

    /**
     * On load-more this appends nextDataList. It creates the adapter on the first result and
     * updates it afterwards. An empty list gets no setDataChange call; the adapter is only
     * notified.
     */
    private void setAdapter(){
        if(isLoadMore){
            // dataList is non-null here, because a load-more can only start once mAdapter exists,
            // and that needs an earlier setAdapter call with a parsed list. E.g. 20 rows plus a
            // page of 20 gives 40.
            dataList.addAll(nextDataList);
        }
        if (mAdapter == null) {
            mAdapter = new AskAdapter(getActivity(), getActivity(), 1, dataList);
            listview.setAdapter(mAdapter);
        }else {
            if(dataList.size()>0){
                mAdapter.setDataChange(getActivity(), getActivity(), 0, dataList);
            }else {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Every successful update resets the footer and clears the flag, which lets the scroll
        // listener start the next page.
        listview.setState(LoadingFooter.State.TheEnd);
        MyAnswerFragment.this.isLoadMore = false;
    }
    /**
     * Created on first use and reused afterwards, so show, isShowing and dismiss all act on one
     * instance.
     */
    private Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(getActivity());
        }
        return mDialog;
    }

}
