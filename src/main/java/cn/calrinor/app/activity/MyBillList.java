/*
 * Shows the user's bill records as a paged list under a header that displays the amount passed in
 * the intent. initData builds a signed request for one page, and its callback hides whichever
 * loading indicator is up and hands the JSON to parseResponseInfo. That method either replaces
 * dataList (first load or pull) or parses the next page into nextDataList, then setAdapter appends
 * and pushes the list to the adapter. The fields page and isLoadMore are shared between the scroll
 * listener, the callbacks and setAdapter: a load-more raises page and sets the flag, and success
 * or failure clears the flag again.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.BillAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.BillModel;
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

public class MyBillList extends BaseActivity {
	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.listview)
	PageListView listview;

	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	private BillAdapter mAdapter;

	/**
	 * The list the adapter displays; it is replaced on a first load or pull and grown by
	 * nextDataList on a load-more.
	 */
	private List<BillModel> dataList;
	/**
	 * Holds only the most recently parsed page during a load-more, until setAdapter appends it to
	 * dataList.
	 */
	private List<BillModel> nextDataList;

	private Dialog mDialog;

	private MobileUser user = MobileUser.getInstance();

	private boolean isFirstLoad = true;
	private boolean isPull = false;
	private boolean isLoadMore = false;
	public boolean firstCome = true;

	/**
	 * Starts at 1, is reset to 1 by a pull, is raised by one per load-more, and is lowered again
	 * when a load-more fails or is refused.
	 */
	private int page = 1;
	/**
	 * Sent as the page size on every request.
	 */
	private int per_page = 20;

	/**
	 * The initial "0" is overwritten in initView by the intent extra "amount".
	 */
	private String amount = "0";
	private View headView;

	private HeadView myHead;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_bill_list);
		ViewUtils.inject(this);

		initView();

		try {
			// The first load passes isFirstLoad so the modal loading dialog is shown instead of
			// the refresh spinner; an IOException is only printed.
			initData(true, false, false, page);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(MyBillList.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyBillList.this);
	}

	@Override
	public void initView() {
		// Must be read before the header text is set below.
		amount = getIntent().getStringExtra("amount");

		headView = LayoutInflater.from(this).inflate(
				R.layout.bill_list_head_view, null);
		myHead = new HeadView(headView);
		myHead.amount = (TextView) headView.findViewById(R.id.amount);
		myHead.guide = (TextView) headView.findViewById(R.id.guide);
		myHead.chongzhi_shuo = (TextView) headView
				.findViewById(R.id.chongzhi_shuo);

		myHead.amount.setText(amount);

		// The header is added before any adapter exists, since mAdapter is only created after the
		// first successful response.
		listview.addHeaderView(headView);

		myHead.guide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyBillList.this,
						YinliangDescriptionActivity.class);
				startActivity(it);
			}
		});

		myHead.chongzhi_shuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyBillList.this,
						RechargingInstructions.class);
				startActivity(it);
			}
		});

		swipeRefreshLayout
				.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {

						try {
							// Resetting to page 1 makes the server return the first page, which
							// parseResponseInfo uses to replace dataList rather than append to it.
							page = 1;
							initData(false, true, false, page);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.i("listview.getLastVisiblePosition()", ""
						+ listview.getLastVisiblePosition());
				Log.i("mAdapter.getCount()", "" + (mAdapter == null ? 0 : mAdapter.getCount()));
				// The header sits at position 0, so rows take positions 1 to count and count + 1
				// is the position after the last row. With 20 rows, the check fires once position
				// 21 is visible and scrolling has stopped. mAdapter stays null until a first load
				// succeeds, and until then there is no next page; while one is pending, no other
				// is asked for.
				if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == (mAdapter.getCount() + 1)
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					try {
						// The page is raised before the request goes out, so the failure paths can
						// roll it back by one.
						page += 1;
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
	}

	@Override
	public void dataRequest() throws IOException {

	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		// A return_status of 1 is the only case that touches the list; any other value shows the
		// tip for error_code.
		if (info.getInt("return_status") == 1) {
			JSONArray dataArray = info.getJSONArray("data");
			// This reads the field set by the scroll listener, not the initData parameter of the
			// same name.
			if (!isLoadMore) {
				if (dataList != null) {
					// Clearing empties the old list object before dataList is pointed at the newly
					// parsed one.
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getInstance().getObjects(
						dataArray.toString(),
						new TypeReference<List<BillModel>>() {
						});
				if (dataList != null) {
					setAdapter();
				}
			} else {
				nextDataList = ObjectMapperUtil.getInstance().getObjects(
						dataArray.toString(),
						new TypeReference<List<BillModel>>() {
						});
				if (nextDataList != null) {
					setAdapter();
				}
			}
		} else {
			String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
			// A refused next page ends as a failed one.
			if (isLoadMore) {
				listview.setState(LoadingFooter.State.TheEnd);
				page--;
				isLoadMore = false;
			}
		}
	}

	/**
	 * The three flags only choose which loading indicator to show; the parameters shadow the
	 * fields of the same names, and page is sent as given.
	 */
	public void initData(boolean isFirstLoad, boolean isPull,
			boolean isLoadMore, int page) throws IOException {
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
		// A final copy lets onFailure know whether this particular request was a load-more.
		final boolean isLoadMoreLocal = isLoadMore;
		String url = URLManager.chargeRecordsURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch, sent as time_stamp and covered by the signature.
		String time_stamp = String
				.valueOf(System.currentTimeMillis() / 1000L);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user.getUser().getId());
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		// The signature is computed over the same map and added separately as the "sign" query
		// parameter, so "sign" itself is not part of the signed map.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// Both indicators are checked, so whichever one this request raised is taken down.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}

				// Malformed JSON is only printed, which leaves the list and flags as they were.
				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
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
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}

				// Rolling the page back and clearing the flag let a later scroll request the same
				// page again.
				if (isLoadMoreLocal) {
					listview.setState(LoadingFooter.State.TheEnd);
					MyBillList.this.page--;
					MyBillList.this.isLoadMore = false;
				}
			}
		});

	}

	/**
	 * When appending, the next page is added to the existing list. The adapter is created on the
	 * first result, and after that each list is pushed to it.
	 */
	private void setAdapter() {
		// Appending needs dataList to exist already; the scroll listener only starts a load-more
		// once mAdapter exists, which means a first load has already set dataList.
		if (isLoadMore) {
			dataList.addAll(nextDataList);
		}
		if (mAdapter == null) {
			mAdapter = new BillAdapter(MyBillList.this, MyBillList.this,
					dataList);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.setDataChanged(MyBillList.this, MyBillList.this,
					dataList);
		}

		// Every successful load ends with the footer at TheEnd and the flag cleared, so a later
		// scroll can request the following page.
		listview.setState(LoadingFooter.State.TheEnd);
		isLoadMore = false;
	}

	/**
	 * The loading dialog is created lazily once and then reused for every request.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	/**
	 * Holds the header's three text views, bound by annotation injection on the inflated header
	 * view; initView also assigns them directly with findViewById.
	 */
	public class HeadView {

		public HeadView(View view) {
			ViewUtils.inject(this, view);
		}

		@ViewInject(R.id.chongzhi_shuo)
		TextView chongzhi_shuo;

		@ViewInject(R.id.guide)
		TextView guide;

		@ViewInject(R.id.amount)
		TextView amount;
	}

}
