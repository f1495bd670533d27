/*
 * Lists the current user's exchange records in a pull-to-refresh list. The first load runs once,
 * when the page is visible and its view exists, either from setUserVisibleHint or from
 * onActivityCreated; later loads come from pulling the SwipeRefreshLayout. initData sends a
 * signed, time-stamped request carrying the user id and shows either the refresh spinner or the
 * loading dialog. The callback clears both indicators, marks the list footer as ended and passes
 * the JSON to parseResponseInfo. On success, the whole list is replaced by a freshly parsed
 * List<MallModel> behind a new adapter.
 */
package cn.calrinor.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.calrinor.app.R;
import cn.calrinor.app.adapter.ExchangeRecordAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.MallModel;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class ExchangeRecordFragment extends Fragment {

	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.listview)
	PageListView listview;
	
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	private View mFragmentView;

	/**
	 * This singleton is read at construction; user.getUser().getId() supplies the user_id for
	 * every request.
	 */
	private MobileUser user = MobileUser.getInstance();
	
	private ExchangeRecordAdapter mAdapter;

	private boolean isFirstLoad = true;
	
	/**
	 * Holds the list given to the current adapter; it is replaced on each successful parse.
	 */
	private List<MallModel> dataList;
	/**
	 * 下拉刷新操作
	 */
	private boolean isPullDown = false;
	/**
	 * 加载更多操作
	 */
	private boolean isLoadMore = false;

	private Dialog mDialog;
	/**
	 * Guards the one-time first load in setUserVisibleHint.
	 */
	private boolean firstCome = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mFragmentView = inflater
				.inflate(R.layout.exchange_record_layout, null);
		// Binds the @ViewInject fields; listview and swipeRefreshLayout are null before this.
		ViewUtils.inject(this, mFragmentView);

		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");

		// Only installs listeners; data arrives through setUserVisibleHint.
		initView();
		// A page made visible before it had a view loads now.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Before onCreateView there is neither view nor activity, so the load waits for
		// onActivityCreated.
		if (isVisibleToUser && mFragmentView != null) {
			Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);
			if (firstCome) {
				try {
					initData();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The flag is cleared even when initData threw. A failed first attempt is
				// therefore not retried when the page is shown again, and later loads come only
				// from a pull.
				firstCome = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

	}

	private void initView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The flag is set before initData so that it picks the swipe indicator.
				isPullDown = true;
				try {
					initData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The tap handler is empty, so tapping a record does nothing.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	private void initData() throws IOException {

		// Only one of the two indicators is shown per request. Each callback checks and clears
		// both, so either choice gets closed.
		if (isPullDown) {
			swipeRefreshLayout.setRefreshing(true);
		} else {
			getDialog().show();
		}
		String url = URLManager.exchangeRecordURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The time stamp is in whole seconds, e.g. 12345678 ms becomes "12345".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		paramsMap.put("time_stamp", time_stamp);
		// Concatenating with "" turns the id into a string whatever its numeric type, e.g. 42
		// becomes "42".
		paramsMap.put("user_id", "" + user.getUser().getId());
		// The signature covers exactly time_stamp and user_id; any new parameter must go into
		// paramsMap before these two calls.
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"YOUR_SIGNATURE_KEY");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestLink(TAG, url, paramsMap, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);

				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// The request has no page parameters and each response is the full list, so the
				// footer is set to its end state in both callbacks.
				listview.setState(LoadingFooter.State.TheEnd);
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// A null body leaves the current list and adapter unchanged.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);

						parseResponseInfo(info);
					} catch (JSONException e) {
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

	private void parseResponseInfo(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		// A return_status of 1 means success; anything else shows a tip for error_code and keeps
		// the current list.
		if (return_status != 1) {
			String error_code = info.getString("error_code");

			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			JSONArray data = info.getJSONArray("data");
			// The previous list is cleared before the field points at the newly parsed one.
			if (dataList != null) {
				dataList.clear();
			}
			dataList = ObjectMapperUtil.getObjects(data.toString(),
							new TypeReference<List<MallModel>>() {
							});

			// If parsing gives null, the list view keeps its current adapter.
			if(dataList!=null){
				// A new adapter is built on every successful load, with 0 as its third argument.
				mAdapter = new ExchangeRecordAdapter(getActivity(), dataList,0);
				listview.setAdapter(mAdapter);
			}
		}

	}

	/**
	 * The loading dialog is created on first use with the current activity and then reused.
	 */
	private Dialog getDialog() {
		if (this.mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());

		}
		return this.mDialog;
	}
}
