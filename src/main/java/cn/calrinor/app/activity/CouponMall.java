/*
 * Lists coupons that can be bought with the user's coins and lets the user exchange one. onCreate
 * builds a header that shows the coin count and links to MyCoupon, then requests the list.
 * parseResponseInfo maps the "list" array into dataList and attaches the inner adapter. A row's
 * exchange button opens a confirm dialog, and its OK button sends a signed exchange request.
 * handleExchangeResult shows the server's message and, when the result status is "0", lowers the
 * stored coin count by the coupon's value and rewrites the header. All requests share one lazily
 * created loading dialog.
 */
package cn.calrinor.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CouponModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ToastUtil;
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
 * 优惠商城
 *
 */
public class CouponMall extends BaseActivity{
	
	@ViewInject(R.id.listview)
	ListView listview;
	private Dialog mDialog;
	private View headView;
	private ImageView ivLeftTitle;
	private TextView myCoupon;
	private TextView title;
	private String TAG = getClass().getSimpleName();
	/**
	 * Read once when the activity is constructed. The header text and the exchange request's
	 * user_id both come from this object.
	 */
	private User user = MobileUser.getInstance().getUser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_mall);
		ViewUtils.inject(this);
		initView();
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		// Inflated without a parent and then attached to the list as a header.
		headView = LayoutInflater.from(this).inflate(R.layout.coupon_header_view, null);
		ivLeftTitle = (ImageView) headView.findViewById(R.id.left_title);
		myCoupon = (TextView) headView.findViewById(R.id.right_title);
		title = (TextView) headView.findViewById(R.id.title);
		// The first count comes from the User object. After a successful exchange the header is
		// rewritten from the stored user_coins value instead.
		title.setText("我的元宝："+user.getCoins());
		ivLeftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MyCoupon opens only when UserUtil reports a logged-in user.
				if(UserUtil.isUserLogin(CouponMall.this)){
					Intent it = new Intent(CouponMall.this,MyCoupon.class);
					startActivity(it);
				}
			}
		});
		// The header is added here, before parseResponseInfo calls setAdapter. Older Android
		// versions of ListView require that order.
		listview.addHeaderView(headView);
	}


	/**
	 * parseResponseInfo fills this list, and CouponMallAdapter reads its size and items from it.
	 */
	private List<CouponModel> dataList;
	
	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.couponMallList;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,"YOUR_SIGN_KEY") ;	
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// The dialog is closed before the body is checked, so a null result or unparsable
				// JSON still removes it.
				getDialog().dismiss();
				if(responseInfo.result != null){
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// The coupons are read from the "list" array of the response.
			JSONArray dataArray = info.getJSONArray("list");
			dataList = ObjectMapperUtil.getInstance().getObjects(
					dataArray.toString(),
					new TypeReference<List<CouponModel>>() {
					});
			// When mapping yields null, no adapter is set.
			if(dataList != null){
				CouponMallAdapter mAdapter = new CouponMallAdapter();
				listview.setAdapter(mAdapter);
			}
		}
	}
	
	@Override
	public boolean filter() {
		return false;
	}
	/**
	 * Reads dataList directly, so it is created only after dataList is assigned. ListView adds the
	 * header row itself, and this count does not include it.
	 */
	class CouponMallAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Keeps a row's text views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		class Holder {
			TextView value_text;
			TextView name;
			TextView yuanbao_value;
			TextView exchange;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(CouponMall.this).inflate(R.layout.coupon_mall_item_layout, null);
				holder.value_text = (TextView) convertView.findViewById(R.id.value_text);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.yuanbao_value = (TextView) convertView.findViewById(R.id.yuanbao_value);
				holder.exchange = (TextView) convertView.findViewById(R.id.exchange);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// ListView wraps this adapter when a header is present and passes positions that
			// already leave the header out, so position indexes dataList directly.
			final CouponModel model = dataList.get(position);
			if(model != null){
				holder.value_text.setText(model.getPrice());
				holder.name.setText(model.getName());
				holder.yuanbao_value.setText(model.getValue());
				// id and value are copied into finals for the listener. The listener is replaced
				// on every bind, so a recycled row triggers the exchange for its current coupon
				// only.
				final String id = model.getId();
				final String value = model.getValue();
				holder.exchange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exchangeDialog(id,value);
					}
				});
			}
			return convertView;
		}
		
	}

	/**
	 * Only asks for confirmation. The request is sent from the OK button, and the cancel button
	 * just closes the dialog.
	 */
	public void exchangeDialog(final String id,final String value) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("将扣除相应元宝，是否确认兑换？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					exchangeCoupon(id,value);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The confirm dialog closes as soon as the request is queued. The result arrives
				// later in the request callback.
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * value is not sent to the server. It is passed through to handleExchangeResult to adjust the
	 * local coin count.
	 */
	public void exchangeCoupon(String couponId,final String value) throws IOException{
		getDialog().show();
		String url = URLManager.exchangeCoupon;
		HashMap<String, String> map = new HashMap<String, String>();
		// user_id comes from the User object captured when the activity was created.
		map.put("user_id", user.getId());
		map.put("id",couponId);
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,"YOUR_SIGN_KEY") ;	
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				getDialog().dismiss();
				if(responseInfo.result != null){
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleExchangeResult(info,value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				getDialog().dismiss();
			}
		});
	}
	
	/**
	 * A return_status of 1 means the request was handled. The inner result.status then says
	 * whether the exchange went through, and only "0" changes the coin count. The result.msg text
	 * is shown in both outcomes.
	 */
	public void handleExchangeResult(JSONObject info,final String value) throws JSONException{
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			JSONObject result = info.getJSONObject("result");
			String msg = result.getString("msg");
			ToastUtil.toastShort(this, msg);
			if (result.getString("status").equals("0")){
				BaseApp.get("user_coins", "0");
				// Subtracts the coupon value from the stored count, which defaults to "0". For
				// example, a stored "120" and a value of "50" give "70". Integer.valueOf throws
				// NumberFormatException if either string is not a decimal integer.
				String newNum = (Integer.valueOf(BaseApp.get("user_coins", "0")) - Integer.valueOf(value)) + "";
				title.setText("我的元宝："+newNum);
				// Saves the new count so later reads of user_coins see it.
				BaseApp.set("user_coins", newNum);
			}
		}
	}
	
	/**
	 * Creates the loading dialog on first use, so the list request and the exchange request show
	 * and hide the same instance.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
