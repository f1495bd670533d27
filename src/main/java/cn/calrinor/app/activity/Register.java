/*
 * Registers a new account by phone. The user first asks for an SMS verification code, then submits
 * the phone, the code and a password that must pass local checks. Both requests put their
 * parameters in a map with a seconds-based time_stamp, sign that map through SignatureAlgorithm,
 * and send the result as the sign query parameter via XutilsHttp. Replies are parsed as JSON:
 * return_status 1 counts as success, and any other value passes error_code to ErrorCodeUtils. A
 * shared TimeCount locks the code button for sixty seconds, and one lazily built loading dialog is
 * shown during each request.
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
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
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
 * 手机注册
 * 
 */

public class Register extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	private User user = MobileUser.getInstance().getUser();
	@ViewInject(R.id.passoword)
	EditText passoword;
	@ViewInject(R.id.confirm_psd)
	EditText confirm_psd;
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.ver_code)
	EditText ver_code;
	@ViewInject(R.id.get_ver_code)
	TextView get_ver_code;
	/**
	 * Created on the first code-button click and cleared after a successful registration;
	 * getVerCodeRequest calls start() on it, so it must be set before that method runs.
	 */
	private TimeCount timer;
	/**
	 * Built by getDialog on first use and reused by both requests.
	 */
	private Dialog mDialog;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	/* 注册 */
	@OnClick(R.id.registerSubmit)
	public void registerSubmit(View v) {
		// An IOException from dataRequest is only printed, so the user gets no message for it.
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 获取验证码 */
	@OnClick(R.id.get_ver_code)
	public void get_ver_code(View v) {
		// Built here rather than in getVerCodeRequest: 60000 ms in total with 1000 ms ticks. The
		// same timer is reused on later clicks unless parseResponseInfo has cleared it.
		if (timer == null) {
			timer = new TimeCount(60000, 1000);
		}
		try {
			getVerCodeRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must follow setContentView so the @ViewInject fields and @OnClick handlers can
		// find their views.
		setContentView(R.layout.register);
		ViewUtils.inject(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics SDK can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 获取验证码 */
	private void getVerCodeRequest() throws IOException {
		// Both checks return before the timer starts, so a rejected number leaves the code button
		// clickable.
		if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.toastShort(this, "请输入手机号");
			return;
		}
		if (!StringUtil.isMobile(phone.getText().toString())) {
			ToastUtil.toastShort(this, "请输入正确的手机号");
			return;
		}

		// The countdown starts before the request is sent, so the button stays locked for the full
		// minute even if the request fails.
		timer.start();
		getDialog().show();
		String url = URLManager.getVerCodeURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("reset_method", "phone");
		map.put("phone", phone.getText().toString());
		// Seconds since the epoch, truncated; for example, 12345678 ms becomes "12345".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		// The sign value is computed over the same map and added afterwards, so sign itself is not
		// one of the signed fields.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm
				.getSignature(map, "APP_SECRET_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed unconditionally here, while onFailure dismisses only if the dialog is
				// showing.
				getDialog().dismiss();
				Log.i(TAG, responseInfo.result);
				// A malformed body or a missing field throws JSONException, which is only printed.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleVerCodeResult(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				Log.i(TAG, msg);
			}

		});
	}

	private void handleVerCodeResult(JSONObject info) throws JSONException {
		// getInt throws JSONException when return_status is absent; the network callback catches
		// and prints it.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, Register.this);
		} else {
			// The success toast appears only when info ends with "success"; other successful
			// replies give no feedback.
			if (info.getString("info").endsWith("success")) {
				ToastUtil.toastShort(Register.this, "发送成功，请注意查收！");
			}
		}
	}

	/** 手机注册 */
	@Override
	public void dataRequest() throws IOException {
		// filter shows its own toast on the first failing check, so nothing is sent and no dialog
		// opens when it returns false.
		if (filter()) {
			getDialog().show();
			String url = URLManager.userRegister;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", phone.getText().toString());
			map.put("password", passoword.getText().toString());
			map.put("user_type", "2");
			map.put("ver_code", "" + ver_code.getText().toString());
			// Falls back to an empty city_id when no city_code has been stored.
			map.put("city_id", BaseApp.get("city_code", ""));
			String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
			map.put("time_stamp", time_stamp);
			RequestParams params = SignatureAlgorithm.getRequestParams(map);
			String sign = SignatureAlgorithm.getSignature(map, "APP_SECRET_PLACEHOLDER");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestLink(TAG, url, map, sign);
			// Registration is posted, while the code request uses GET.
			XutilsHttp.post(params, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					getDialog().dismiss();
					Log.i(TAG, responseInfo.result);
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
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
					Log.i(TAG, msg);
				}

			});

		}
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, Register.this);
		} else {
			// Cancelling and nulling stops the countdown, and a later code click builds a fresh
			// timer.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// Only a reply whose info ends with "ok" toasts and closes the screen; other
			// successful replies leave it open.
			if (info.getString("info").endsWith("ok")) {
				ToastUtil.toastShort(Register.this, "注册成功，请登录");
				finish();
			}
		}
	}

	@Override
	public boolean filter() {
		// The checks run in order (phone, format, code, password, confirmation, length, match),
		// and only the first failure is shown.
		if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.toastShort(Register.this, "请输入手机号");
			return false;
		}
		if (!StringUtil.isMobile(phone.getText().toString())) {
			ToastUtil.toastShort(Register.this, "请输入正确的手机号");
			return false;
		}
		if (TextUtils.isEmpty(ver_code.getText().toString())) {
			ToastUtil.toastShort(Register.this, "请输入验证码");
			return false;
		}
		if (TextUtils.isEmpty(passoword.getText().toString())) {
			ToastUtil.toastShort(Register.this, "请输入密码");
			return false;
		}
		if (TextUtils.isEmpty(confirm_psd.getText().toString())) {
			ToastUtil.toastShort(Register.this, "请确认密码");
			return false;
		}
		// The allowed range is 6 to 18 characters inclusive: 5 is rejected, 18 accepted, 19
		// rejected.
		if (passoword.getText().toString().length() < 6
				|| passoword.getText().toString().length() > 18) {
			ToastUtil.toastShort(Register.this, "请输入6-18位的密码");
			return false;
		}
		if (!passoword.getText().toString()
				.equals(confirm_psd.getText().toString())) {
			ToastUtil.toastShort(Register.this, "密码确认不一致");
			return false;
		}

		return true;
	}

	@Override
	public void initView() {
	}

	/**
	 * A non-static inner class, so its callbacks update this activity's get_ver_code button
	 * directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the retry label, the clickable state and the normal background once 60
			// seconds have passed.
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

	/**
	 * One dialog per activity instance, created on first use and shared by show and dismiss calls.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

}
