/*
 * Collects a delivery address, a recipient name and a phone number for redeeming a gift, and
 * submits them to the exchange endpoint. The gift id and price arrive as intent extras. The
 * right_tag button opens AmapAddressList for a result, and that result fills the map address
 * field. Pressing submit runs filter, and only when filter passes does dataRequest send a signed
 * request with the form values and the current user's id. A reply with return_status 1 and info
 * "success" stores the returned charges and closes the screen; an error code shows a tip instead.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AddressModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeMall extends BaseActivity{
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.amap_addr)
	EditText amap_addr;
	@ViewInject(R.id.addr)
	EditText addr;
	private String TAG = getClass().getSimpleName();
	/**
	 * Holds the MobileUser singleton. Its user is read when the form is submitted, not when the
	 * activity is created.
	 */
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Replaced in onCreate by the "mall_id" extra. A missing extra leaves null, which the + ""
	 * concatenation below sends as the text "null".
	 */
	private String mall_id = "";
	private String price = "";
	private Dialog mDialog;
	
	@OnClick(R.id.right_tag)
	public void right_tag(View v){
		Intent it = new Intent(this,AmapAddressList.class);
		// 0x114 is the request code that onActivityResult checks to recognise the address pick.
		startActivityForResult(it, 0x114);
	}
	
	@OnClick(R.id.back)
	public void back(View v){
		finish();
	}
	
	@OnClick(R.id.submit)
	public void submit(View v){
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_mall);
		ViewUtils.inject(this);
		mall_id = getIntent().getStringExtra("mall_id");
		price = getIntent().getStringExtra("price");
		initView();
	}
	
	public void initView() {
		
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Cancelled results are ignored. The address pick fills only amap_addr, so addr stays free for
	 * details typed by hand.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 0x114) {
			if (data != null) {
				AddressModel model = (AddressModel) data.getSerializableExtra("address");
				if(model != null){
					amap_addr.setText(model.getAddress());
				}
			}
		}
	}
	@Override
	public void dataRequest() throws IOException {
		// When a field is missing, filter shows its own toast, and no dialog or request follows.
		if (filter()) {
			getDialog().show();		
			String url = URLManager.exchangeURL;	
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
			paramsMap.put("time_stamp", time_stamp);
			paramsMap.put("gift_id", mall_id + "");
			// Each submission requests exactly one gift.
			paramsMap.put("gift_number", "1");
			paramsMap.put("price", price + "");
			// The two address fields are joined with no separator. For example, "Main St 5" and
			// "Room 2" become "Main St 5Room 2".
			paramsMap.put("address", amap_addr.getText().toString() + addr.getText().toString());
			paramsMap.put("consignee", name.getText().toString() + "");
			paramsMap.put("phone", phone.getText().toString() + "");
			paramsMap.put("user_id", user.getUser().getId() + "");
			RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
			String sign = SignatureAlgorithm.getSignature(paramsMap,"YOUR_SIGN_KEY");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestLink(TAG, url, paramsMap, sign);
			XutilsHttp.get(params, url, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "onSuccess: " + responseInfo.result);
					if(getDialog().isShowing()){
						getDialog().dismiss();
					}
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
					// The stack trace is printed only when URLManager.DEBUG is set.
					if(URLManager.DEBUG)
						e.printStackTrace();
					if(getDialog().isShowing()){
						getDialog().dismiss();
					}
				}
			});
		}
	}
	
	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			String result = info.getString("info");
			// Only "success" stores charges under "user_charges" and closes the screen; any
			// other info leaves the form open for another try.
			if(result.equals("success")){
				String charges = info.getString("charges");
				BaseApp.set("user_charges", charges);
				ToastUtil.toastShort(this, "兑换信息已提交");
				finish();
			}
		}
	}
	
	@Override
	public boolean filter() {
		boolean valid = false;
		// The address check passes if either field has text, so a hand-typed addr alone is enough.
		// The checks run in order, and only the first missing field is reported.
		if (TextUtils.isEmpty(amap_addr.getText().toString()) && TextUtils.isEmpty(addr.getText().toString())) {
			ToastUtil.toastShort(this, "请填写收货地址");
		} else if (TextUtils.isEmpty(name.getText().toString())) {
			ToastUtil.toastShort(this, "请填写收件人姓名");
		} else if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.toastShort(this, "请填写收件人联系电话");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Creates the loading dialog on first use, so both request callbacks dismiss the same instance
	 * that was shown.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

}
