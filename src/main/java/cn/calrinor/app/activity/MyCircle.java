/*
 * Shows the signed-in user's own posts as a paged list. onCreate, pull-to-refresh, the
 * scroll-to-end listener and a return from PubCircle all call initData. initData sends a signed
 * GET for one page and passes the JSON reply to handleCircleListData. That method either replaces
 * dataList or parses a next page, and setAdapter merges and binds the result. The fields page and
 * isLoadMore are shared between the scroll listener, the request callbacks and setAdapter, so
 * their updates must stay paired: set before a load-more request, then cleared or rolled back when
 * it ends.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.CircleAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CircleModel;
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

public class MyCircle extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Log tag taken from the runtime class name.
	 */
	private String TAG =  getClass().getSimpleName();
    @ViewInject(R.id.listview)
    PageListView listview;
    private MobileUser user = MobileUser.getInstance();
    private Dialog mDialog;
    /**
     * Only read, as arguments to initData from onCreate and onActivityResult.
     */
    private boolean isFirstLoad = true;
    private boolean isPull = false;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Guards against a second load-more while one is pending; only the scroll listener sets it,
     * and setAdapter or a failed request clears it.
     */
    private boolean isLoadMore = false;
    public boolean firstCome = true;

    /**
     * dataList holds every row on screen; nextDataList holds only the latest page until setAdapter
     * appends it.
     */
    public List<CircleModel> dataList;
    public List<CircleModel> nextDataList;
    public CircleAdapter mAdapter;

    /**
     * One-based page index sent to the server, with per_page rows per request: the first load-more
     * asks for page 2, rows 21 to 40.
     */
    private int page = 1;
    private int per_page = 20;

    private PopupWindow rightMenuBtn;
    private View menuLayoutView;
    private LinearLayout circleAll;
    private LinearLayout circleMy;
    @ViewInject(R.id.title)
	TextView title;

    @OnClick(R.id.right_image)
    public void new_post(View view){
		Intent it = new Intent(this,PubCircle.class);
		startActivityForResult(it,273);
    }

    @OnClick(R.id.left)
    public void back(View view){
        finish();
    }
    
    @OnClick(R.id.content)
    public void title(View view){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_circle);
        ViewUtils.inject(this);
        initView();
        try {
            initData(isFirstLoad, isPull, false, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
    }
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both codes must be 273; the reload shows the loading dialog and requests page 1.
    	if(resultCode == 273 && requestCode == 273){
		    try {
				initData(true, isPull, false, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    		
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(this);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling has stopped and the last visible position equals the
                // adapter count, one past the last data row, with no load-more under way.
                if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() &&
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    listview.setState(LoadingFooter.State.Loading);
                    try {
                        // The page number goes up before the request is sent. onRefresh sets it
                        // back to 1, and a failed load-more takes it back down.
                        page = page + 1;
                        isLoadMore = true;
                        initData(false, false, true, page);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }

    @Override
    public void dataRequest() throws IOException {

    }

    /**
     * Shows one indicator chosen by the flags: the dialog on a first load, otherwise the swipe
     * spinner for a pull or the footer for a load-more. The page argument, not the field, is what
     * gets sent. The final isLoadMore parameter is captured by the callbacks so they know which
     * kind of request they belong to.
     */
    public void initData(boolean isFirstLoad, boolean isPull, final boolean isLoadMore, int page) throws IOException {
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
        String url = URLManager.myPostListURL;
        HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp;
		// Seconds since the epoch, e.g. 1234567 ms becomes "1234".
		time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
        map.put("time_stamp", time_stamp);
        // Concatenating with "" turns the id into a string whatever its type.
        map.put("user_id",""+this.user.getUser().getId());
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
        // The query parameters and the signature are both built from the same map, so the sign
        // covers exactly these four entries.
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"YOUR_SIGNATURE_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "onSuccess: " + responseInfo.result);
						// Every indicator is stopped regardless of which one was shown, so the
						// callback needs no record of it.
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
                                handleCircleListData(info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
						// A load-more that did not reach setAdapter (error status, unreadable body)
						// ends as a failed one.
						if (isLoadMore && MyCircle.this.isLoadMore) {
							listview.setState(LoadingFooter.State.TheEnd);
							MyCircle.this.page--;
							MyCircle.this.isLoadMore = false;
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
                        // A failed load-more ends the footer, rolls the page back and clears the
                        // field flag, so the next success replaces the list instead of appending to
                        // it and scrolling again asks for the same page.
                        if (isLoadMore) {
                            listview.setState(LoadingFooter.State.TheEnd);
                            MyCircle.this.page--;
                            MyCircle.this.isLoadMore = false;
                        }
					}

				});
    }

    @Override
    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {

    }

    /**
     * A return_status other than 1 shows the tip for error_code; onSuccess then ends a load-more as
     * a failure does. On success, the isLoadMore field, not the request's parameter, decides between
     * replace and append.
     */
    private void handleCircleListData(JSONObject info) throws JSONException {
        // A missing return_status or error_code throws JSONException, which onSuccess catches and
        // prints.
        if (info.getInt("return_status") != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, MyCircle.this);
        } else {
            JSONArray dataArray = info.getJSONArray("data");
            // A null parse result skips setAdapter; for a load-more this leaves the field set, so
            // onSuccess rolls the page back.
            if (!isLoadMore) {
                if (dataList != null) {
                    dataList.clear();
                }
                dataList = ObjectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<CircleModel>>() {});
                if (dataList != null) {
                    setAdapter();
                }
            } else {
                nextDataList = ObjectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<CircleModel>>() {});
                if (nextDataList != null) {
                    setAdapter();
                }
            }
        }
    }

    private void setAdapter() {
        // dataList is non-null here on a load-more, because the scroll listener needs mAdapter,
        // and mAdapter only exists after a first page was bound.
        if(isLoadMore) dataList.addAll(nextDataList);
        // The adapter is created once; later binds hand it the current list again with the same
        // mode 1.
        if (this.mAdapter == null) {
            this.mAdapter = new CircleAdapter(this, MyCircle.this, this.dataList, 1);
            listview.setAdapter(this.mAdapter);
        } else {
            this.mAdapter.setDataChanged(this.dataList, 1);
        }

        // The footer is set to TheEnd after every bind, and isLoadMore is cleared so the next
        // scroll to the end can start another page.
        listview.setState(LoadingFooter.State.TheEnd);
        this.isLoadMore = false;
    }

    private Dialog getDialog() {
        // Created lazily on first use and reused, so show and dismiss always act on the same
        // dialog.
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }
    
    @Override
    public boolean filter() {
    	return false;
    }
    
    @Override
    public void onRefresh() {

        try {
            // Resetting page before the request means the next scroll to the end asks for page 2.
            this.page = 1;
            initData(false, true, false, this.page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
