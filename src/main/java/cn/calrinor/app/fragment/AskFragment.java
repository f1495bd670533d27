/*
 * Shows a paged list of questions fetched with signed GET requests, with pull-to-refresh and
 * loading of further pages when the user scrolls to the bottom. The first request goes out the
 * first time the fragment becomes visible and shows a loading dialog. Refresh and load-more reuse
 * initData, with flags that choose the spinner or the footer indicator. Each response passes from
 * the xUtils callback into handleResponseData, which replaces or extends dataList, and then into
 * setAdapter, which binds it. The scroll listener and the callbacks share the page and isLoadMore
 * fields: a load-more raises page and sets isLoadMore before sending, and setAdapter or the
 * failure paths reset them.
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

public class AskFragment extends Fragment {

	private String TAG = this.getClass().getSimpleName();
	public AskAdapter mAdapter;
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
	 * Guards the initial request, so it is sent only the first time the fragment becomes visible.
	 */
	private boolean firstCome = true;
	/**
	 * Page number of the latest request. Refresh resets it to 1, and each load-more raises it
	 * before sending and lowers it again if it fails.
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
	private List<AskModel> dataList;
	/**
	 * Rows of the latest load-more page, held only until setAdapter appends them to dataList.
	 */
	private List<AskModel> nextDataList;
	// 问答类型
	public int position = -1;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.ask_child_layout, null);
		// Fills the @ViewInject fields from the inflated view; swipeRefreshLayout and listview
		// stay null until this runs.
		ViewUtils.inject(this, mFragmentView);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here, after onCreateView has injected the views they use.
		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);
			if (firstCome) {
				try {
					// isFirstLoad is still true here, so initData shows the loading dialog for
					// page 1. firstCome is cleared only if the call returns without throwing.
					initData(isFirstLoad, false, false, 1);
					firstCome = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onResume() {
		super.onResume();
	}

	private void initView() {
		swipeRefreshLayout.setColorScheme(R.color.base_blue);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						try {
							// The page is reset before the request, so a later load-more continues
							// from page 2.
							page = 1;
							initData(false, true, false, page);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// This fires only once scrolling has stopped and the last
				// visible position equals the adapter's item count, with a list loaded and no
				// load-more under way.
				if (mAdapter != null && !isLoadMore
						&& listview.getLastVisiblePosition() == mAdapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					listview.setState(LoadingFooter.State.Loading);
					try {
						// page and isLoadMore change before the request, so a second idle event
						// cannot start a duplicate load. For example, after the first load page
						// goes from 1 to 2 and page 2 is requested.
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
				Intent it = new Intent(getActivity(), AskDetail.class);
				// The clicked row's position indexes dataList directly, and that row's id goes to
				// AskDetail as the ask_id extra.
				it.putExtra("ask_id", dataList.get(position).getId());
				getActivity().startActivity(it);
			}
		});
	}

	/**
	 * Builds and sends one signed GET for the given page. The parameters shadow the fields of the
	 * same names, so the callback sees the flags of this call even if the fields change before the
	 * response arrives.
	 */
	private void initData(final boolean isFirstLoad, final boolean isPull,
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
		String url = URLManager.askListURl;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch. It is put in the map before signing, so it is covered by the
		// signature.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(this.per_page));
		// Only position 1 adds ask_type=1; any other value, including the default -1, sends no
		// type filter.
		if (position == 1) {
			map.put("ask_type", String.valueOf(1));
		}
		// The signature is computed over this same map, so every parameter must be put before this
		// point. sign itself is then added as a separate query parameter.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// Both indicators are stopped before parsing, whichever call started them, so an
				// error response still clears them.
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
						handleResponseData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A load-more that did not reach setAdapter (error status, unparsable body) ends
				// as a failed one.
				if (isLoadMore && AskFragment.this.isLoadMore) {
					listview.setState(LoadingFooter.State.TheEnd);
					AskFragment.this.page--;
					AskFragment.this.isLoadMore = false;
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
				// This is the parameter captured at call time. The field is cleared too, so a
				// later refresh is not treated as an append, and the page is rolled back, so the
				// next scroll asks for it again.
				if (isLoadMore) {
					listview.setState(LoadingFooter.State.TheEnd);
					AskFragment.this.page--;
					AskFragment.this.isLoadMore = false;
				}
			}
		});
	}

	/**
	 * Reads return_status: 1 means success with the rows in data, and any other value passes
	 * error_code to ErrorCodeUtils and leaves the list as it was. The method branches on the
	 * isLoadMore field, which the load-more path sets before sending. A missing key throws
	 * JSONException, which onSuccess catches.
	 */
	private void handleResponseData(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			// 列表数据
			JSONArray dataArray = info.getJSONArray("data");
			if (!isLoadMore) {
				// dataList is null before the first success, hence the check before clearing.
				if (dataList != null) {
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getObjects(dataArray.toString(),
						new TypeReference<List<AskModel>>() {
						});
				// If parsing yields null, setAdapter is skipped and dataList stays null until a
				// later success.
				if (dataList != null) {
					setAdapter();
				}
			} else {
				nextDataList = ObjectMapperUtil.getObjects(
						dataArray.toString(),
						new TypeReference<List<AskModel>>() {
						});
				// A null page skips setAdapter, so isLoadMore stays set and onSuccess then rolls
				// page back.
				if (nextDataList != null) {
					setAdapter();
				}
			}
		}
	}

	/**
	 * When loading more, nextDataList is appended to dataList. The first result creates the
	 * adapter, and later results update it if the list is non-empty; an empty one (whose old list
	 * was cleared) only notifies it. The method always ends with the footer set to TheEnd and
	 * isLoadMore cleared.
	 */
	private void setAdapter() {
		if (isLoadMore) {
			// dataList holds the earlier pages here; for example, 20 rows plus a 20-row second
			// page give 40 rows.
			dataList.addAll(nextDataList);
		}
		if (mAdapter == null) {
			mAdapter = new AskAdapter(getActivity(), getActivity(), 0, dataList);
			listview.setAdapter(mAdapter);
		} else {
			if (dataList.size() > 0) {
				mAdapter.setDataChange(getActivity(), getActivity(), 0,
						dataList);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}

		// The footer returns to TheEnd after every bind, so a later idle scroll at the bottom can
		// start another load.
		listview.setState(LoadingFooter.State.TheEnd);
		this.isLoadMore = false;
	}

	/**
	 * The loading dialog is created lazily on first use and reused after that. The callbacks call
	 * this too, so they may create one only to check isShowing.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}
}
