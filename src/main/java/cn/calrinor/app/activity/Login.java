/*
 * Signs a user in with phone and password through a signed POST, then logs the same user into the
 * Alibaba mobile IM service before the login takes effect. dataRequest validates the input with
 * filter and sends phone, password, a fixed user type and the cached location. parseResponseInfo
 * maps the returned data to a User held in model, and loginAliIM uses it to log into IM. Only when
 * the IM login succeeds is the user stored in MobileUser and the screen closed. The loading dialog
 * stays up across both steps, and fromLaunch hides the back arrow and decides whether MainActivity
 * is started afterwards.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.MainActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.DigitalUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.StringUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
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

public class Login extends BaseActivity {
	private Dialog mDialog;
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.psd)
	EditText psd;
	@ViewInject(R.id.left_title)
	ImageView left_title;
	/**
	 * Taken from the "fromLaunch" extra and compared as a string, so any value other than "true",
	 * or no extra at all, counts as false.
	 */
	private String fromLaunch;
	/**
	 * Set in parseResponseInfo and read in the IM success callback, so it must be assigned before
	 * loginAliIM runs.
	 */
	private User model;
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Read once when the activity object is created; this value, not model, is what goes into the
	 * result intent after login.
	 */
	private User user = MobileUser.getInstance().getUser();
	private String userId;

	@OnClick(R.id.left_title)
	public void back(View v) {
		// The back arrow and the back key both finish with RESULT_OK and no data, which callers
		// can tell apart from the 256 result sent after a successful login.
		setResult(RESULT_OK);
		finish();
	}

	@OnClick(R.id.forget_pwd)
	public void forget_pwd(View v) {
		Intent it = new Intent(this, ResetPassword.class);
		startActivity(it);
	}

	@OnClick(R.id.to_reg)
	public void toReg(View v) {
		Intent it = new Intent(this, Register.class);
		startActivity(it);
	}

	@OnClick(R.id.login)
	public void login(View v) {
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(this);
		fromLaunch = getIntent().getStringExtra("fromLaunch");
		initView();
	}

	@Override
	public void initView() {
		if (fromLaunch != null && fromLaunch.equals("true")) {
			left_title.setVisibility(View.GONE);
		} else {
			left_title.setVisibility(View.VISIBLE);
		}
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
	public void dataRequest() throws IOException {
		if (filter()) {
			getDialog().show();
			String url = URLManager.userLogin;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", name.getText().toString());
			map.put("password", psd.getText().toString());
			map.put("user_type", "2");

			// Location is read from app-wide storage and is sent as empty when it was never saved.
			map.put("longitude", BaseApp.get("longitude", ""));
			map.put("latitude", BaseApp.get("latitude", ""));

			String time_stamp = String.valueOf((System.currentTimeMillis()) / 1000);
			map.put("time_stamp", time_stamp);

			RequestParams params = SignatureAlgorithm.getRequestParams(map);
			String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestLink(TAG, url, map, sign);
			XutilsHttp.post(params, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Unlike onFailure, this callback leaves the dialog showing: parseResponseInfo
					// dismisses it on a server error, and the IM callbacks dismiss it on the
					// success path.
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
				public void onFailure(HttpException e, String msg) {
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
					Log.e(TAG, msg);
				}
			});
		}
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		if (info.getInt("return_status") != 1) {
			// The dialog is dismissed here only on the error branch; the success branch keeps it
			// up for the IM login.
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			JSONObject data = info.getJSONObject("data");
			model = ObjectMapperUtil.getInstance().readValue(data.toString(), User.class);
			userId = model.getId();
			loginAliIM(model);
		}
	}

	private void loginAliIM(final User userModel) {
		IYWLoginService loginService = BaseApp.mIMKit.getLoginService();
		// The IM account is the server's user id, and the IM password is the md5 of the trimmed
		// password followed by reg_time; e.g. "secret1" with reg time "100" hashes "secret1100".
		YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, DigitalUtil.md5(psd.getText().toString().trim() + userModel.getReg_time()));
		loginService.login(loginParam, new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// The password text is saved app-wide under "user_password" as typed, untrimmed.
				BaseApp.set("user_password", psd.getText().toString());
				MobileUser.getInstance().setUserInfo(model);
				ToastUtil.toastShort(Login.this, "已登录");
				// When started with fromLaunch "true", the main screen is opened before this one
				// finishes; in every case the caller then receives result 256.
				if (fromLaunch != null && fromLaunch.equals("true")) {
					startActivity(new Intent(Login.this, MainActivity.class));
				}
				Intent it = new Intent();
				it.putExtra("result", user);
				setResult(256, it);
				finish();
			}

			@Override
			public void onProgress(int i) {
			}

			@Override
			public void onError(int errCode, String description) {
				Log.i(TAG, description);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// On an IM failure the server login is not applied: MobileUser is not updated and
				// the screen stays open for another try.
				ToastUtil.toastShort(Login.this, "登录失败，请稍候再试");
			}
		});
	}

	@Override
	public boolean filter() {
		boolean result = false;
		// The checks run in order and stop at the first failure, so each tap shows only one toast.
		if (TextUtils.isEmpty(name.getText().toString())) {
			ToastUtil.toastShort(this, "请输入手机号");
		} else if (TextUtils.isEmpty(psd.getText().toString())) {
			ToastUtil.toastShort(this, "请输入密码");
		} else if (!StringUtil.isMobile(name.getText().toString())) {
			ToastUtil.toastShort(this, "请输入正确的手机号");
		} else if (psd.getText().toString().length() < 6 || psd.getText().toString().length() > 18) {
			ToastUtil.toastShort(this, "请输入6-18位的密码");
		} else {
			result = true;
		}
		return result;
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key acts like the back arrow and returns RESULT_OK, even when the
		// screen was started from launch.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
