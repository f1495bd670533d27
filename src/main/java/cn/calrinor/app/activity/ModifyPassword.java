/*
 * Lets the signed-in user change their password. Tapping the right button runs filter over the
 * three inputs, and only if they pass does dataRequest send a signed POST with the old and new
 * passwords. The callback dismisses the loading dialog and hands the parsed JSON to
 * parseResponseInfo. On success that method clears the user singleton and the user values kept in
 * BaseApp, then closes the screen. The mDialog field is shared by both callbacks and is created on
 * first use.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 修改密码
 */
public class ModifyPassword extends BaseActivity {
	/**
	 * Filled by ViewUtils.inject in onCreate, so the three inputs are null before that call.
	 */
	@ViewInject(R.id.old_psd)
	EditText old_psd;
	@ViewInject(R.id.new_psd)
	EditText new_psd;
	@ViewInject(R.id.confirm_new_psd)
	EditText confirm_new_psd;
	
	/**
	 * Closes the screen without sending anything.
	 */
	@OnClick(R.id.left)
	public void back(View v) {
		finish();
	}

	/**
	 * Submits the form; an IOException from dataRequest is only printed, so the user sees no
	 * message for it.
	 */
	@OnClick(R.id.right)
	public void right(View v) {
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String TAG = this.getClass().getSimpleName();
	private Dialog mDialog;
	/**
	 * The id of this user is sent with the request, and the object is cleared after a successful
	 * change.
	 */
	private MobileUser user=MobileUser.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		// Must come after setContentView so the annotated views exist, and before initView.
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Umeng session tracking; each onResume call is paired with the onPause call below.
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
	public void dataRequest() throws IOException {
		// When validation fails no request is made, because filter has already shown the reason as
		// a toast.
		if (!filter())
			return;
		String url = URLManager.modifyPasswordURL;
		HashMap<String, String> paramsMap=new HashMap<String, String>();
		// The timestamp is in whole seconds, so 12345678 ms becomes "12345".
		String time_stamp=String.valueOf(System.currentTimeMillis()/1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", ""+user.getUser().getId());
		paramsMap.put("password", ""+old_psd.getText().toString());
		paramsMap.put("new_password", ""+new_psd.getText().toString());
		// The signature is computed over the same map the params were built from, and "sign" is
		// added afterwards, so it is not part of the signed values.
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, paramsMap, sign);
		XutilsHttp.post(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// getDialog creates the dialog if it does not exist yet, so the check never sees a
				// null dialog.
				if (getDialog().isShowing())
					getDialog().dismiss();
				// A null body skips parsing, and a parse error is only printed, so the screen
				// stays open with no message.
				if (responseInfo.result != null)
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

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, msg);
				if (getDialog().isShowing())
					getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// Any return_status other than 1 is treated as an error, and its error_code is turned into
		// a tip by ErrorCodeUtils.
		if(info.getInt("return_status")!=1){
			String error_code=info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			// Only an info value of "ok" counts as success; status 1 with any other info does
			// nothing.
			if(info.getString("info").equals("ok")){
				ToastUtil.toastShort(this, "修改成功");
				// After the change the stored id, name, password and profile values are all set to
				// null, so the user is no longer held locally.
				user.clearUserInfo();
				BaseApp.set("user_id", null);
				BaseApp.set("user_name", null);
				BaseApp.set("user_password", null);
				BaseApp.set("user_phone", null);
				BaseApp.set("user_avatar", null);
				BaseApp.set("user_mail", null);
				BaseApp.set("certification", null);
				finish();
			}
		}
	}

	@Override
	public boolean filter() {
		if(TextUtils.isEmpty(old_psd.getText().toString())){
			ToastUtil.toastShort(this, "请输入原密码");
			return false;
		}else if(TextUtils.isEmpty(new_psd.getText().toString())){
			ToastUtil.toastShort(this, "请输入新密码");
			return false;
		}else if(new_psd.getText().toString().length()<6 || new_psd.getText().toString().length()>18){
			ToastUtil.toastShort(this, "请输入6-18位的密码");
			return false;
		}else if(TextUtils.isEmpty(confirm_new_psd.getText().toString())){
			ToastUtil.toastShort(this, "请确认新密码");
			return false;
		}else if(!new_psd.getText().toString().equals(confirm_new_psd.getText().toString())){
			ToastUtil.toastShort(this, "密码确认不一致");
			return false;
		}
		return true;
	}
	private Dialog getDialog(){
		if(mDialog==null)
			mDialog=AlertDialogUtil.loading(this);
		return mDialog;
	}

}
