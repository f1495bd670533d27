/*
 * Loads one order from the server using the "id" intent extra, and lets the user finish a paid
 * order or cancel an unpaid one. The three requests are built the same way: a map with a time
 * stamp in seconds becomes RequestParams, a sign computed over that map is appended, and
 * XutilsHttp sends a GET while a shared loading dialog is shown. The detail response fills model
 * and the views. finishOrder and cancleOrder read model's id, so they rely on the detail having
 * loaded first. A successful finish or cancel returns result 278 and closes, and plain back
 * navigation returns RESULT_OK.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.OrderModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	/**
	 * Shared MobileUser instance, and its user id is sent with the finish and cancel requests.
	 */
	private MobileUser user = MobileUser.getInstance();
	private String orderID;// 订单id
	/**
	 * Stays empty until the detail loads, and is passed to ServiceDetail.
	 */
	private String service_id = "";
	/**
	 * Stays null until the detail loads, and is passed to MapLocate.
	 */
	private String addr;

	@ViewInject(R.id.head_status_text)
	TextView head_status_text;// 头部状态文字

	// 服务信息
	@ViewInject(R.id.img)
	ImageView img;
	@ViewInject(R.id.serve_title)
	TextView serve_title;
	@ViewInject(R.id.price)
	TextView price;
	@ViewInject(R.id.serve_time)
	TextView serve_time;// 作业时间
	// 服务对象信息
	@ViewInject(R.id.order_phone)
	TextView order_phone;// 电话

	@ViewInject(R.id.order_addr)
	TextView order_addr;// 地址
	@ViewInject(R.id.car_type)
	TextView car_type;// 车型
	@ViewInject(R.id.car_color)
	TextView car_color;// 颜色
	@ViewInject(R.id.order_people_name)
	TextView order_people_name;// 订车人信息
	@ViewInject(R.id.order_type)
	TextView order_type;// 订单类型
	/**
	 * Created on first use by getDialog and shared by all three requests, so a single dialog
	 * covers whichever one is running.
	 */
	private Dialog mDialog;

	/**
	 * Filled by handleOrderDetailData, and read by finishOrder and cancleOrder for the order id.
	 */
	private OrderModel model;
	@ViewInject(R.id.special_layout)
	LinearLayout special_layout;
	/**
	 * The two action buttons are only made visible by handleOrderDetailData (finish for status
	 * "0", cancel for "2") and are never hidden in this class.
	 */
	@ViewInject(R.id.finish_order)
	View finish_order;
	@ViewInject(R.id.cancel_order)
	View cancel_order;

	private String service_type;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions circleOptions = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory
			.getInstance(1);


	@OnClick(R.id.order_phone)
	public void order_phone(View v) {
		// Dials whatever phone text the detail response put into the view.
		BaseApp.call(this, order_phone.getText().toString());
	}

	@OnClick(R.id.serve_header_detail)
	public void serve_header_detail(View v) {
		Intent it = new Intent(OrderDetail.this, ServiceDetail.class);
		it.putExtra("service_id", service_id);
		// The "from" extra tells ServiceDetail that it was opened from an order.
		it.putExtra("from", "order");
		startActivity(it);
	}

	@OnClick(R.id.top_left)
	public void back(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@OnClick(R.id.top_left_layout)
	public void top_left_layout(View v) {
		Intent it = new Intent(OrderDetail.this, MapLocate.class);
		it.putExtra("addr", addr);
		startActivity(it);
	}

	@OnClick(R.id.finish_order)
	public void onFinishOrder(View v) throws IOException {
		finishOrder();
	}

	@OnClick(R.id.cancel_order)
	public void onCancleOrder(View v) throws IOException {
		cancleOrder();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);
		ViewUtils.inject(this);
		// Null if the caller passed no "id" extra, and in that case the request is still sent.
		orderID = getIntent().getStringExtra("id");
		initView();
		try {
			initOrderDetailData(orderID);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(OrderDetail.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(OrderDetail.this);
	}

	@Override
	public void initView() {

	}

	public void initOrderDetailData(String orderId) throws IOException {
		// The dialog is shown before the request and dismissed in both onSuccess and onFailure.
		getDialog().show();
		String url = URLManager.orderDetailURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Milliseconds are divided down to whole seconds, so 1234567 ms gives "1234".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		map.put("time_stamp", time_stamp);
		map.put("id", orderId);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		// The sign goes only into params and not into map, so the map that was signed is the same
		// one the params were built from.
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// A null body is ignored, and parse errors are only printed, which leaves the
				// views as laid out.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleOrderDetailData(info);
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
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	public void handleOrderDetailData(JSONObject info) throws JSONException, JsonParseException,
			JsonMappingException, IOException {
		// Any return_status other than 1 is treated as an error, and its error_code is turned into
		// a user tip.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			JSONObject obj = info.getJSONObject("detail");
			// Jackson maps the "detail" object onto OrderModel.
			model = ObjectMapperUtil.getInstance().readValue(obj.toString(),
					OrderModel.class);
			if (model != null) {
				// 内容头部
				addr = model.getAddress();
				service_id = model.getService_id();
				String imgurl = model.getImage_1();
				// The relative image path is joined to URL_IMAGE_BASE, and when it is missing an
				// empty URI is passed so the loader still handles the view with the same options.
				if (imgurl != null) {
					imageLoader.displayImage(
							URLManager.URL_IMAGE_BASE
									+ imgurl, img, circleOptions, listener);
				}else{
					imageLoader.displayImage("",img, circleOptions, listener);
				}
				
				service_type = model.getService_type();
				// Service type "4" is the only value that shows special_layout.
				if(service_type.equals("4")){
					special_layout.setVisibility(View.VISIBLE);
				}else {
					special_layout.setVisibility(View.GONE);
				}
				serve_title.setText(model.getService_name());
				price.setText(model.getPrice());
				// service_time must be a numeric string, because Long.valueOf throws
				// NumberFormatException otherwise.
				serve_time.setText(DateTimeFormatUtil.billTimeShow(Long
						.valueOf(model.getService_time())));
				order_phone.setText(model.getPhone());
				order_addr.setText(model.getAddress());
				// 车型、颜色等信息
				car_type.setText(model.getVehicle_name());
				car_color.setText(model.getColor());
				order_people_name.setText(model.getOrder_name());
				String ordertype = model.getOrder_type();
				// Only order types "1" and "2" set a label, and any other value leaves the text as
				// laid out.
				if (ordertype.equals("1")) {
					order_type.setText("预约上门");
				} else if (ordertype.equals("2")) {
					order_type.setText("预约到店");
				}
				String status = model.getStatus();
				// Status codes are mapped as follows: "0" paid shows the finish button, "1" or "3"
				// finished, "-1" cancelled, and "2" unpaid shows the cancel button. Any other code
				// leaves the header unchanged.
				if (status.equals("0")) {// 0-已付款
					head_status_text.setText("已付款");
					finish_order.setVisibility(View.VISIBLE);
				} else if (status.equals("1") || status.equals("3")) {
					head_status_text.setText("已完成");
				} else if (status.equals("-1")) {
					head_status_text.setText("已取消");
				} else if (status.equals("2")) {// 未付款
					head_status_text.setText("未付款");
					cancel_order.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	private void finishOrder() throws IOException {
		// Shown only if not already visible, so a tap during the detail load does not show the
		// dialog twice.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.orderFinishURL;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		map.put("time_stamp", time_stamp);
		// The empty-string prefix turns the ids into strings for the map.
		map.put("user_id", "" + user.getUser().getId());
		map.put("order_id", "" + model.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleFinshedRes(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	private void handleFinshedRes(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// Success needs both return_status 1 and info "success", and with any other info value
			// nothing happens and the screen stays open.
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(this, "已提交");
				// 278 is returned only after a finish or cancel has succeeded, which separates it
				// from the RESULT_OK of plain back navigation.
				setResult(278);
				finish();
			}
		}
	}

	private void cancleOrder() throws IOException {
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.cancleOrderURL;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		map.put("time_stamp", time_stamp);
		map.put("user_id", "" + user.getUser().getId());
		map.put("order_id", "" + model.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleCancleOrderRes(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	private void handleCancleOrderRes(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// Same rule as handleFinshedRes: only return_status 1 with info "success" closes the
			// screen.
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(this, "已取消");
				setResult(278);
				finish();
			}
		}
	}

	@Override
	public void dataRequest() throws IOException {

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Builds the loading dialog on first call and returns the same one afterwards.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is consumed here and returns RESULT_OK. Key repeats and all
		// other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
