/*
 * Resets a forgotten password by phone. The user asks for an SMS verification code, then submits
 * the phone, the code and a new password checked by filter. Each request builds a map with a
 * seconds time_stamp, signs it through SignatureAlgorithm, and adds the signature as the sign
 * query parameter before XutilsHttp sends it. A JSON reply with return_status 1 succeeds, and any
 * other value passes error_code to ErrorCodeUtils. A TimeCount locks the code button for sixty
 * seconds, and onDestroy cancels it so that no tick touches the views after the activity is gone.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.StringUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码-手机号码
 * 
 */
public class ResetPassword extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.new_psd)
	EditText new_psd;
	@ViewInject(R.id.ver_code)
	EditText ver_code;
	@ViewInject(R.id.get_ver_code)
	TextView get_ver_code;
	/**
	 * Created on the first code-button click; cleared after a successful reset and in onDestroy.
	 */
	private TimeCount timer;
	private Dialog mDialog;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	/**
	 * A click on the right view submits the reset; an IOException is only printed.
	 */
	@OnClick(R.id.right)
	public void right(View view) {
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.get_ver_code)
	public void get_ver_code(View view) {
		// The timer is 60000 ms in total with 1000 ms ticks and must exist before getVerCode calls
		// start() on it.
		if (timer == null) {
			timer = new TimeCount(60000, 1000);
		}
		try {
			getVerCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		ViewUtils.inject(this);
		// Runs after injection, so any view setup placed here could use the injected fields.
		initView();
	}

	@Override
	public void initView() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 重置密码
	 */
	@Override
	public void dataRequest() throws IOException {
		// No dialog is opened here; both callbacks dismiss only when a dialog is showing, so they
		// work either way.
		if (filter()) {
			String url = URLManager.resetPasswordByVerifyCodeURL;
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// Whole seconds since the epoch; for example, 12345678 ms gives "12345".
			String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
			paramsMap.put("time_stamp", time_stamp);
			paramsMap.put("phone", "" + phone.getText().toString());
			paramsMap.put("password", "" + new_psd.getText().toString());
			paramsMap.put("ver_code", "" + ver_code.getText().toString());
		    // The signature covers the map's fields and is appended separately, so sign is not one
		    // of the signed fields.
		    RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		    String sign = SignatureAlgorithm.getSignature(paramsMap, "APP_SECRET_PLACEHOLDER");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestLink(TAG, url, paramsMap, sign);
			XutilsHttp.post(params, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, responseInfo.result);
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
					// JSON or IO errors from parsing are printed only, and the screen stays open.
					if (responseInfo.result != null) {
						try {
							JSONObject info = new JSONObject(responseInfo.result);
							parseResponseInfo(info);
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
					Log.i(TAG, msg);
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
				}

			});
		}
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, ResetPassword.this);
		} else {
			// Stops the countdown, so a later code click builds a new timer.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// Requires info to equal "ok" exactly before toasting and closing; any other
			// successful reply leaves the screen open.
			if (info.getString("info").equals("ok")) {
				ToastUtil.toastShort(ResetPassword.this, "密码已重置");
				finish();
			}
		}
	}

	/** 获取验证码 */
	private void getVerCode() throws IOException {

		// Validation returns before timer.start(), so a rejected number leaves the button
		// clickable.
		if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.toastShort(ResetPassword.this, "请输入手机号");
			return;
		}
		if (!StringUtil.isMobile(phone.getText().toString())) {
			ToastUtil.toastShort(ResetPassword.this, "请输入正确的手机号");
			return;
		}
		// 启动定时器
		timer.start();
		// Any open loading dialog is closed; the countdown started just above keeps running
		// whatever the request's outcome.
		if (getDialog().isShowing()) {
			getDialog().dismiss();
		}
		String url = URLManager.getVerCodeURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("phone", "" + phone.getText().toString());
		paramsMap.put("reset_method", "phone");
		// The request is signed the same way as the reset, then sent with GET.
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "APP_SECRET_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// A malformed body or a missing field throws JSONException, which is only printed.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleVerCodeRes(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	private void handleVerCodeRes(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, ResetPassword.this);
		} else {
			// The toast needs info to equal "success" exactly; other successful replies show
			// nothing.
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(ResetPassword.this, "验证码已发送，请注意查收短信");
			}
		}
	}

	/**
	 * A non-static inner class, so its callbacks change this activity's get_ver_code button
	 * directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the retry label, the clickable state and the normal background after 60
			// seconds.
			get_ver_code.setText("重新验证");
			get_ver_code.setClickable(true);
			get_ver_code.setBackgroundResource(R.drawable.yanzhengma);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates; for example, 42500 ms left shows as "42秒".
			get_ver_code.setText(millisUntilFinished / 1000 + "秒");
			get_ver_code
					.setBackgroundResource(R.drawable.get_prize_unenable_btn);
			get_ver_code.setClickable(false);
		}
	}

	@Override
	public boolean filter() {
		// The checks run in order, and only the first failure's toast is shown; there is no
		// confirmation field to compare.
		if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.toastShort(ResetPassword.this, "请输入手机号");
			return false;
		}
		if (!StringUtil.isMobile(phone.getText().toString())) {
			ToastUtil.toastShort(ResetPassword.this, "请输入正确的手机号");
			return false;
		}
		if (TextUtils.isEmpty(ver_code.getText().toString())) {
			ToastUtil.toastShort(ResetPassword.this, "请输入验证码");
			return false;
		}
		if (TextUtils.isEmpty(new_psd.getText().toString())) {
			ToastUtil.toastShort(ResetPassword.this, "请设置密码");
			return false;
		}
		// The allowed range is 6 to 18 characters inclusive: 5 is rejected, 18 accepted.
		if (new_psd.getText().toString().length() < 6
				|| new_psd.getText().toString().length() > 18) {
			ToastUtil.toastShort(ResetPassword.this, "请设置6-18位的密码");
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onTick and onFinish from touching the button after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * One loading dialog per activity instance, created on first use.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

}
