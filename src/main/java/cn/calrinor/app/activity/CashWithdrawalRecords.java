/*
 * Lists the user's cash withdrawal records. A signed GET request returns a JSON "list" that is
 * mapped to CashRecordsModel objects and shown through a new CashRecordsAdapter. The request runs
 * on creation and on each swipe refresh. Both callbacks dismiss the shared, lazily created loading
 * dialog and stop the refresh spinner. Each successful response replaces the whole adapter and
 * sets the footer to its end state; the request carries no page fields.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.CashRecordsAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CashRecordsModel;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录列表
 */
public class CashWithdrawalRecords extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	
	private Dialog mDialog;
	/**
	 * Holds the MobileUser singleton rather than a User, so the user id is read again at each
	 * request.
	 */
	public MobileUser user = MobileUser.getInstance();
	
	/**
	 * Filled by ViewUtils.inject in onCreate; initView runs after that call, otherwise these views
	 * would still be null.
	 */
	@ViewInject(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.listview) PageListView listview;
	private CashRecordsAdapter mAdapter;
	
	private boolean isFirstLoad = true;
	private boolean isPull = false;
	private boolean isLoadMore = false;
	private boolean firstCome = true;
	private int page = 1;
	private int per_page = 20;
	
	@OnClick(R.id.records_back)
	public void back(View v){
		finish();
	}
	
	private List<CashRecordsModel> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_drawal_records);
		ViewUtils.inject(this);
		initView();
		try {
			// The list is requested on creation and again on each pull.
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initView() {
		// A pull runs the same request as creation, so the loading dialog also shows on top of the
		// refresh spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					dataRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		
		String url = URLManager.getBalanceRecordURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The timestamp is in whole seconds, e.g. 1700000000123 ms becomes "1700000000", and it is
		// signed along with user_id.
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000L);
		map.put("time_stamp", time_stamp);
		// Only time_stamp and user_id are put in the map; the page and per_page fields are not
		// sent.
		map.put("user_id", user.getUser().getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// The spinner is stopped in both callbacks, so after a pull it stops whether the
				// request succeeds or fails.
				swipeRefreshLayout.setRefreshing(false);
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
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// Any return_status other than 1 sends the error_code string to ErrorCodeUtils and leaves
		// the current list in place.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
        }else{
        	JSONArray dataArray = info.getJSONArray("list");
        	// The array is turned back into a string so ObjectMapperUtil can read it with a
        	// TypeReference to List<CashRecordsModel>.
        	dataList = ObjectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<CashRecordsModel>>(){});
        	
        	// A new adapter is built from each response and set on the list, so a refresh replaces
        	// the rows rather than appending to them.
        	mAdapter = new CashRecordsAdapter(this,this,dataList);
        	listview.setAdapter(mAdapter);
        	// The footer is set to TheEnd right after the data is shown, so the list shows no
        	// further page loading.
        	listview.setState(LoadingFooter.State.TheEnd);
        }
	}
	
	@Override
	public boolean filter() {
		return false;
	}
	
	/**
	 * Creates one loading dialog on first use and returns that same instance afterwards, so show
	 * and dismiss act on the same dialog.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
