/*
 * Shows the exchangeable goods in a grid with pull-to-refresh, and opens MallDetail for a tapped
 * item. The first load runs in onResume, once, whether or not the page is visible;
 * setUserVisibleHint only logs. initData sends a signed, time-stamped request with no user
 * parameter and shows the dialog or the refresh spinner. The callback clears both and passes the
 * JSON to parseResponseInfo, which on success replaces dataList and installs a new MallAdapter.
 * Item clicks read the same dataList.
 */
package cn.calrinor.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.MallDetail;
import cn.calrinor.app.adapter.MallAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.MallModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.view.CustomGridView;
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
 * 积分商城
 */
public class MallFragment extends Fragment {

	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.gridview)
	CustomGridView gridview;

	/**
	 * Captured in onCreate from getActivity and later handed to each MallAdapter.
	 */
	private Context context;
	
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	private View mFragmentView;

	private MobileUser user = MobileUser.getInstance();
	
	private MallAdapter mAdapter;

	private boolean isFirstLoad = true;
	/**
	 * 下拉刷新操作
	 */
	private boolean isPullDown = false;
	/**
	 * 加载更多操作
	 */
	private boolean isLoadMore = false;

	private Dialog mDialog;
	private boolean firstCome = true;
	private int page = 1;
	private int per_page = 20;
	/**
	 * Backs the current adapter and is indexed by item clicks.
	 */
	private List<MallModel> dataList;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onCreate");
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		mFragmentView = inflater.inflate(R.layout.wallet_mall_fragment, null);
		ViewUtils.inject(this, mFragmentView);

		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");

		// Only installs listeners; the first data load is triggered from onResume.
		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Loading here does not depend on visibility; this override only logs.
		if (isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		// The first onResume loads the goods. The flag is cleared even if initData threw, so later
		// resumes never reload; only a pull does.
		if(firstCome){
			try {
				initData();
			} catch (IOException e) {
				e.printStackTrace();
			}
			firstCome = false;
		}
	}

	private void initView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isPullDown = true;
				try {
					initData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MallDetail receives the whole MallModel under "mall", so MallModel must be
				// Serializable or Parcelable for putExtra to accept it. The price is also passed
				// separately under "price".
				Intent it = new Intent(getActivity(),MallDetail.class);
				// position indexes dataList directly, so the grid must show exactly that list;
				// parseResponseInfo replaces both together.
				it.putExtra("mall", dataList.get(position));
				it.putExtra("price", dataList.get(position).getPrice());
				startActivity(it);
			}
		});

	}



	private void initData() throws IOException {

		// Only one of the two indicators is shown per request; both are cleared in either
		// callback.
		if (isPullDown) {
			swipeRefreshLayout.setRefreshing(true);
		} else {
			getDialog().show();
		}
		String url = URLManager.exchangeGoodListURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The time stamp is in whole seconds, e.g. 12345678 ms becomes "12345".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		paramsMap.put("time_stamp", time_stamp);
		// Only time_stamp is signed; this request carries no user id.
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
				// The spinner is cleared here as well as the dialog, so a pull-triggered load also
				// ends its indicator.
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// A null body leaves the grid and dataList as they were.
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
		// the current goods.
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

			// If parsing gives null, the grid keeps its current adapter.
			if(dataList!=null){
				// A new adapter is built on every successful load, using the context from onCreate
				// and 1 as the third argument.
				mAdapter = new MallAdapter(context, dataList,1);
				gridview.setAdapter(mAdapter);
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
