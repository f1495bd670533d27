/*
 * Shows a paged list of circle posts fetched with signed GET requests, with pull-to-refresh and
 * loading of further pages when the user scrolls to the bottom. The first request goes out from
 * onResume the first time the fragment resumes, with a loading dialog; visibility changes only
 * log. The fragment is itself the refresh listener. Responses pass from the xUtils callback
 * through handleCircleListData into setAdapter. The page and isLoadMore fields are shared: a
 * load-more raises page and sets isLoadMore before sending, and setAdapter or the failure paths
 * reset them.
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
import cn.calrinor.app.activity.CircleDetail;
import cn.calrinor.app.adapter.CircleAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CircleModel;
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

public class CircleFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private String TAG = this.getClass().getSimpleName();
	public CircleAdapter mAdapter;
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.listview)
	PageListView listview;
	private View mFragmentView;
	private Dialog mDialog;
	private boolean isFirstLoad = true;
	private boolean isPull = false;
	private boolean isLoadMore = false;
	/**
	 * Cleared once the first request has been sent, so later resumes do not reload.
	 */
	public boolean firstCome = true;
	/**
	 * Page number of the latest request. onRefresh resets it to 1, and each load-more raises it
	 * before sending and lowers it again when that load fails.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int per_page = 20;
	/**
	 * Rows shown in the list. It is null until the first successful load, and item clicks index
	 * into it by position.
	 */
	public List<CircleModel> dataList;
	/**
	 * Rows of the latest load-more page, held only until setAdapter appends them.
	 */
	public List<CircleModel> nextDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mFragmentView = inflater.inflate(R.layout.circle_fragment_layout, null);
		// Fills the @ViewInject fields from the inflated view; they stay null until this runs.
		ViewUtils.inject(this, mFragmentView);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);
		}

	}

	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		try {
			if (firstCome) {
				// isFirstLoad is still true, so initData shows the loading dialog. firstCome is
				// cleared only if the call does not throw.
				initData(isFirstLoad, false, false, 1);
				firstCome = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		// A pull gesture calls onRefresh below, which resets page to 1 and reloads.
		swipeRefreshLayout.setOnRefreshListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// This fires only once scrolling has stopped and the last
				// visible position equals the adapter's item count, with no load-more under way.
				if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					listview.setState(LoadingFooter.State.Loading);
					try {
						// Both fields change before the request, so repeated idle events cannot
						// start a second load; after the first load, page goes from 1 to 2.
						page++;
						isLoadMore = true;
						initData(false, false, true, page);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(), CircleDetail.class);
				// The clicked position indexes dataList directly, and that row's id goes to
				// CircleDetail as the post_id extra.
				it.putExtra("post_id", dataList.get(position).getId());
				getActivity().startActivity(it);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds and sends one signed GET for the given page. The parameters shadow the fields, so the
	 * callback keeps the flags of this call.
	 */
	public void initData(final boolean isFirstLoad, final boolean isPull,
			final boolean isLoadMore, int page) throws IOException {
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
		String url = URLManager.bbsListURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch, put in the map before signing so that it is covered by the
		// signature.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(this.per_page));
		// The signature is computed over this same map, so every parameter must be put before this
		// point; sign is then added on its own.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// Indicators are stopped before parsing, so an error response still clears them.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						handleCircleListData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A load-more that did not reach setAdapter (error status, unreadable body) ends
				// as a failed one.
				if (isLoadMore && CircleFragment.this.isLoadMore) {
					listview.setState(LoadingFooter.State.TheEnd);
					CircleFragment.this.page--;
					CircleFragment.this.isLoadMore = false;
				}
			}

			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// This is the captured parameter. The field is cleared too, so the next successful
				// load replaces rather than appends, and the page is rolled back, so the next
				// load-more asks for the same page.
				if (isLoadMore) {
					listview.setState(LoadingFooter.State.TheEnd);
					CircleFragment.this.page--;
					CircleFragment.this.isLoadMore = false;
				}
			}
		});
	}

	/**
	 * Parses the list response into dataList on a refresh, or into nextDataList on a load-more,
	 * depending on the isLoadMore field, and then binds through setAdapter.
	 */
	private void handleCircleListData(JSONObject info) throws JSONException {
		// Any return_status other than 1 is an error. error_code goes to ErrorCodeUtils, the
		// current list stays unchanged; onSuccess then ends a load-more as a failed one.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {

			// 动态列表数据
			JSONArray dataArray = info.getJSONArray("data");
			if (!isLoadMore) {
				// dataList is null before the first success, hence the check.
				if (dataList != null) {
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getObjects(dataArray.toString(),
						new TypeReference<List<CircleModel>>() {
						});
				// A null parse result skips setAdapter and leaves dataList null until a later
				// success.
				if (dataList != null) {
					setAdapter();
				}
			} else {
				nextDataList = ObjectMapperUtil.getObjects(
						dataArray.toString(),
						new TypeReference<List<CircleModel>>() {
						});
				// A null page skips setAdapter, so isLoadMore stays set and onSuccess rolls page
				// back.
				if (nextDataList != null) {
					setAdapter();
				}
			}
		}
	}

	/**
	 * When loading more, nextDataList is appended. The first result creates the adapter, and later
	 * ones update it. The method always finishes with the footer set to TheEnd and isLoadMore
	 * reset.
	 */
	private void setAdapter() {
		if (isLoadMore) {
			// dataList already holds the earlier pages; for example, 20 rows plus 20 new ones give
			// 40.
			dataList.addAll(nextDataList);
		}
		if (mAdapter == null) {
			mAdapter = new CircleAdapter(getActivity(), getActivity(), dataList,
					0);
			listview.setAdapter(mAdapter);
		} else {
			// Every later result goes to setDataChanged, including an empty list after a refresh.
			mAdapter.setDataChanged(dataList, 0);
		}

		// The footer returns to TheEnd after every bind, so the next idle scroll at the bottom can
		// start another load.
		listview.setState(LoadingFooter.State.TheEnd);
		this.isLoadMore = false;

	}

	/**
	 * The loading dialog is created lazily and reused, including by the callbacks that check
	 * isShowing.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}

	@Override
	public void onRefresh() {
		try {
			page = 1;
			initData(false, true, false, page);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
