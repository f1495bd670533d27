/*
 * Lists the user's coupons. When the activity is opened with the boolean extra "type" set, it also
 * lets the user pick an unused coupon and returns it to the caller. onCreate calls dataRequest,
 * which shows the loading dialog and sends a signed GET with a timestamp and the user id.
 * parseResponseInfo reads the reply's "list" array into dataList and binds a new
 * CouponMallAdapter. That inner adapter reads dataList directly, so each successful reply replaces
 * the whole list.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CouponModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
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

public class MyCoupon extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	@ViewInject(R.id.listview)
	ListView listview;
	private Dialog mDialog;
	/**
	 * The user is read once, when the activity is constructed.
	 */
	private User user = MobileUser.getInstance().getUser();
	private List<CouponModel> dataList;
	private Context context;
	private boolean isSelected = false;//是否开启选择模块

	@OnClick(R.id.left)
	public void back(View view){
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		this.context = this;
		ViewUtils.inject(this);
		// The extra defaults to false when absent, leaving the list view-only.
		isSelected = getIntent().getBooleanExtra("type", false);
		try {
			dataRequest();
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
	public void initView() {
		
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.myCouponList;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp;
		time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", user.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		// The signature is computed over the same two entries that become query parameters.
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"YOUR_SIGNATURE_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "onSuccess: " + responseInfo.result);
						// The dialog is dismissed on both success and failure; a failure shows
						// nothing else and leaves the list as it was.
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
					public void onFailure(HttpException e, String msg) {
						Log.i(TAG, "onFailure: " + msg);
						getDialog().dismiss();
					}

				});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
	JSONException {
		// A status other than 1 shows the tip for error_code and keeps whatever adapter is already
		// set.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, MyCoupon.this);
		} else {
			JSONArray dataArray = info.getJSONArray("list");
			ObjectMapperUtil objectMapperUtil = ObjectMapperUtil.getInstance();
			// A null result from getObjects means no adapter is set for this reply.
			dataList = objectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<CouponModel>>(){});
			if (dataList != null) {
				CouponMallAdapter mAdapter = new CouponMallAdapter();
				listview.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	class CouponMallAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is read from dataList on each call; the adapter is only created after
			// dataList was checked non-null.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the coupon model.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// Holder stored as the row's tag.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(MyCoupon.this).inflate(R.layout.my_coupon_mall_item_layout, null);
				holder.value_text = (TextView) convertView.findViewById(R.id.value_text);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tag = (ImageView) convertView.findViewById(R.id.tag);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			final CouponModel model = dataList.get(position);
			if(model!=null){
				holder.value_text.setText(model.getPrice());
				holder.name.setText(model.getName());
				// The deadline is a numeric string; a non-numeric value makes Long.valueOf throw
				// NumberFormatException.
				holder.time.setText(DateTimeFormatUtil.long2StringScorer(Long.valueOf(model.getDeadline())));
				final String status = model.getStatus();
				// Status "0" gets the plain background and hides the tag; any other status gets
				// the used background and shows the tag.
				if(status.equals("0")){
					holder.value_text.setBackgroundResource(R.drawable.couponbg);
					holder.tag.setVisibility(View.GONE);
				}else{
					holder.value_text.setBackgroundResource(R.drawable.couponbg_has_used);
					holder.tag.setVisibility(View.VISIBLE);
				}
				// A new listener is attached on every bind, capturing this row's model and status,
				// so a recycled row never acts on its previous coupon.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With selection off, tapping a row does nothing.
						if(isSelected){
							if(status.equals("0")){
								// Returns the coupon's name, id and price under the keys "name",
								// "id" and "value" with RESULT_OK, then closes the list.
								Intent it = new Intent();
								it.putExtra("name", model.getName());
								it.putExtra("id", model.getId());
								it.putExtra("value", model.getPrice());
								setResult(RESULT_OK, it);
								finish();
							}else{
								// Coupons whose status is not "0" show the toast 已使用 ("used")
								// instead of being returned.
								Toast.makeText(context, "已使用", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches the four child views of a row so getView skips findViewById on recycled rows.
		 */
		class Holder{
			TextView value_text;
			TextView name;
			TextView time;
			ImageView tag;
		}
	}
}
