/*
 * Collects a shipping address, recipient name and phone for the prize named by the "my_prize_id"
 * intent extra, and submits them in one signed GET request. The first address field is filled by
 * picking an entry in AmapAddressList, which returns an AddressModel through onActivityResult. The
 * second address field is free text appended to the first. submit runs filter before the request
 * is built, one shared loading dialog covers the call, and parseResponseInfo closes the screen
 * once the server reports success.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.calrinor.app.BaseActivity;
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

public class ExchangePrize extends BaseActivity {
	private String TAG = this.getClass().getSimpleName();
	@ViewInject(R.id.amap_addr)
	EditText amap_addr;
	@ViewInject(R.id.addr)
	EditText addr;
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.phone)
	EditText phone;
	private Dialog mDialog = null;
	/**
	 * Shared user holder whose user id is sent with the request, so a user must already be loaded
	 * before submitting.
	 */
	private MobileUser user=MobileUser.getInstance();
	/**
	 * Replaced in onCreate by the launching intent's extra; if that extra is absent the field is
	 * null and the "" + concatenation in dataRequest sends the text "null".
	 */
	private String my_prize_id="";
	@OnClick(R.id.right_tag)
	public void right_tag(View v){
		Intent it = new Intent(ExchangePrize.this, AmapAddressList.class);
		// Request code 276 must match the check in onActivityResult, or the picked address is
		// ignored.
		startActivityForResult(it,276);
	}
	@OnClick(R.id.left_title)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.submit)
	public void submit(View v) {
			try {
				// An IOException from building the request is only printed; the user sees no
				// message.
				dataRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_prize);
		ViewUtils.inject(this);
		my_prize_id=getIntent().getStringExtra("my_prize_id");
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes, and picks that did not end with RESULT_OK, are dropped
		// and leave the field unchanged.
		if(resultCode!=RESULT_OK||requestCode!=276)
			return;
		if(data!=null){
			AddressModel model=(AddressModel) data.getSerializableExtra("address");
			if(model!=null){
				amap_addr.setText(model.getAddress());
			}
		}
	}
	@Override
	public void dataRequest() throws IOException {
		if(filter()){
					getDialog().show();
					String url = URLManager.prizeRealizeURL;
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					// Whole seconds since the epoch, e.g. 1234567 ms becomes "1234"; it is one of
					// the signed parameters.
					String time_stamp = String.valueOf((System.currentTimeMillis()) / 1000);
					paramsMap.put("time_stamp", time_stamp);
					paramsMap.put("my_prize_id", "" + my_prize_id);
					// The picked address and the typed detail are joined with no separator; either
					// one may be empty, because filter only demands one of them.
					paramsMap.put("address", "" + amap_addr.getText().toString()+addr.getText().toString());
					paramsMap.put("consignee", "" + name.getText().toString());
					paramsMap.put("phone", "" + phone.getText().toString());
					paramsMap.put("user_id", "" + user.getUser().getId());
					
					RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
					// The signature covers exactly the entries of paramsMap; it is added after
					// params were built, so the sign value is not itself part of the signed set.
					String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
					params.addQueryStringParameter("sign", sign);
					Log.getRequestLink(TAG, url, paramsMap, sign);
					XutilsHttp.get(params, url, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, "onSuccess: " + responseInfo.result);
							// The dialog is dismissed before parsing so that it closes even when
							// parsing throws.
							if (getDialog().isShowing()) {
								getDialog().dismiss();
							}
							if (responseInfo.result != null) {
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
							if (URLManager.DEBUG) {
								e.printStackTrace();
							}
							if (getDialog().isShowing()) {
								getDialog().dismiss();
							}
						}
					});
		}
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// Any status other than 1 shows a tip chosen by error_code; status 1 with an info other
		// than "success" does nothing and leaves the screen open.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
		
				if(info.getString("info").equals("success")){
					ToastUtil.toastShort(this,"兑奖信息已提交");
					finish();
				}
		}
	}

	@Override
	public boolean filter() {
		boolean result = false;
		// The address check passes when either field has text; the checks stop at the first empty
		// field, so each tap shows at most one toast.
		if(TextUtils.isEmpty(amap_addr.getText().toString())&&TextUtils.isEmpty(addr.getText().toString())){
			ToastUtil.toastShort(this, "请填写收货地址");
		}else if(TextUtils.isEmpty(name.getText().toString())){
			ToastUtil.toastShort(this, "请填写收件人姓名");
		}else if(TextUtils.isEmpty(phone.getText().toString())){
			ToastUtil.toastShort(this, "请填写收件人联系电话");
		}else{
			result=true;
		}
		return result;
	}
	private Dialog getDialog() {
		// Created lazily once and then reused, so show and the dismiss calls in the callbacks act
		// on the same dialog.
		if (mDialog == null)
			mDialog = AlertDialogUtil.loading(this);
		return mDialog;
	}
}
