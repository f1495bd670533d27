/*
 * Lets the signed-in user change their nickname. The field starts with the current name, and
 * tapping the right button sends a signed GET with the user id, the new name, an empty email and
 * the existing gender. On an "ok" reply the new name is written to the in-memory user and to
 * app-wide storage, result 275 is set and the screen closes. No input check runs before sending,
 * because filter is never called.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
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

public class ModifyNickname extends BaseActivity {
	private String TAG = this.getClass().getSimpleName();
	@ViewInject(R.id.nickname)
	EditText nickname;
	private Dialog mDialog = null;
	private MobileUser user=MobileUser.getInstance();
	@OnClick(R.id.left_title)
	public void back(View v) {
		finish();
	}
	@OnClick(R.id.right)
	public void right(View v) throws IOException {
			dataRequest();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		// The "" + concatenation turns a null name into the text "null" instead of passing null to
		// setText.
		nickname.setText(""+user.getUser().getUser_name());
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
		getDialog().show();
		String url = URLManager.modifyUserInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf((System.currentTimeMillis()) / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getUser().getId());
		paramsMap.put("user_name", "" + nickname.getText().toString());
		// Email is always sent empty and gender is sent unchanged; only user_name takes a new
		// value.
		paramsMap.put("email", "");
		paramsMap.put("gender", "" + user.getUser().getGender());
		
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		// The signature covers exactly the entries of paramsMap and is added after params were
		// built.
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// The dialog is dismissed before parsing so that it closes even when parsing
				// throws.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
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
				Log.i(TAG, msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// Any status other than 1 shows a tip chosen by error_code; status 1 with an info other
		// than "ok" leaves the screen open with no message.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			if(info.getString("info").equals("ok")){
				ToastUtil.toastShort(this,"修改成功");
				// The local copies are updated only after the server confirms, so the in-memory
				// user and the stored "user_name" both match what was sent.
				user.getUser().setUser_name(nickname.getText().toString());
				BaseApp.set("user_name", nickname.getText().toString());
				// The caller sees code 275 only on success; the back arrow finishes without
				// setting a result.
				setResult(275);
				finish();
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	public Dialog getDialog() {
		if (mDialog == null)
			mDialog = AlertDialogUtil.loading(this);
		return mDialog;
	}
}
