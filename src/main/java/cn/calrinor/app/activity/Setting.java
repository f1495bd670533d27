/*
 * Settings screen that switches between a login and a logout entry depending on whether a user is
 * signed in, opens the about, password and login screens, checks for a new app version and signs
 * the user out of the IM service. Views and click handlers are bound by ViewUtils.inject in
 * onCreate, so the injected TextViews are usable only after that call. The version check and the
 * logout share one lazily created loading dialog from getDialog, which is shown before the
 * asynchronous work and dismissed in its callbacks. onResume decides which of the two entries is
 * visible each time the screen comes back to the foreground.
 */
package cn.calrinor.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.channel.event.IWxCallback;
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
 * @ClassName: Setting
 * @Description: 设置
 */
public class Setting extends BaseActivity {
	
	private String TAG = getClass().getSimpleName();
	//登录
	@ViewInject(value=R.id.login)
	TextView login;
	//登出
	@ViewInject(value=R.id.logout)
	TextView logout;

	/**
	 * Shared user singleton; exitUser clears its stored info once the IM logout reports success.
	 */
	private MobileUser user = MobileUser.getInstance();
	
	@OnClick(value=R.id.login)
	public void login(View v){
		Intent it = new Intent(Setting.this,Login.class);
		startActivity(it);
	}
	
	@OnClick(value=R.id.logout)
	public void logout(View v){
		exitUser();
	}
	
	@OnClick(value=R.id.about_layout)
	public void about_layout(View v){
		Intent it = new Intent(Setting.this,About.class);
		startActivity(it);
	}
	@OnClick(value=R.id.about_layout_2)
	public void about_layout_2(View v){
		Intent it = new Intent(Setting.this,AboutActivity.class);
		startActivity(it);
	}
	
	@OnClick(value=R.id.back)
	public void back(View v){
		finish();
	}
	
	@OnClick(value=R.id.modify_password_layout)
	public void modify_password_layout(View v){
		// The password screen opens only when the login check passes; otherwise this handler
		// starts nothing.
		if(UserUtil.isUserLogin(this)){
			Intent it = new Intent(Setting.this,ModifyPassword.class);
			startActivity(it);
		}
	}
	
	@OnClick(value=R.id.check_version_layout)
	public void check_version_layout(View v){
		// getUpdate declares IOException; here it is only printed, and no message is shown to the
		// user.
		try {
			getUpdate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Must run after setContentView so the annotated views and click handlers can be found in
		// the inflated layout.
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	public void initView() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Checked again on every resume, so coming back from the Login screen shows logout instead
		// of login.
		if(UserUtil.isUserLogin()){
			login.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);
		}else{
			logout.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void getUpdate() throws IOException {
		getDialog().show();
		String url = URLManager.getUpdateVersionInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Timestamp in whole seconds: for example, 1700000000123 ms becomes "1700000000". It is
		// one of the signed parameters.
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("plate", "1");
		// The same map builds both the request parameters and the signature, so "sign" is added as
		// a separate query parameter afterwards and is not part of the signed set.
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"YOUR_API_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG,url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed before parsing, so a malformed body still clears it;
				// JSON, number and package-lookup errors are only printed.
				getDialog().dismiss();
				Log.i(TAG, responseInfo.result);
				if (responseInfo.result !=null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						handleUpdataData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (PackageManager.NameNotFoundException e) {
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
	
	private void handleUpdataData(JSONObject info) throws JSONException, NumberFormatException, PackageManager.NameNotFoundException{
		// Any return_status other than 1 is treated as an error, and its error_code is passed to
		// ErrorCodeUtils to produce the tip.
		if(info.getInt("return_status") != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			
			JSONObject dataObj = info.getJSONObject("data");
			String version = dataObj.getString("version");
			// This is plain string inequality, so any server version that differs from the
			// installed name, whether older or newer, offers the download; equal strings show the
			// up-to-date toast.
			if(!version.equals(BaseApp.getVersionName())){
				String url = dataObj.getString("url");
				updateDialog(url);
			}else{
				ToastUtil.toastShort(Setting.this, "已经是最新版本");
			}
		}
	}
	private void updateDialog(String url){
		AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);  
	    builder.setTitle("提示");  
	    // The dialog cannot be cancelled, so the user has to choose one of the two buttons.
	    builder.setMessage("有新版本，点击确定下载。").setCancelable(false);
	    Uri uri = Uri.parse(url);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	            // ACTION_VIEW on the returned URL hands the link to whichever installed app
	            // handles that URI.
	            Intent bindIntent = new Intent(Intent.ACTION_VIEW, uri);  
	            startActivity(bindIntent);  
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
	
	private void exitUser(){
		if(!getDialog().isShowing()){
			getDialog().show();
		}
		// The IM logout starts 1500 ms after the loading dialog appears; the Handler is bound to
		// the thread that calls exitUser, which is the click-handling thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				IYWLoginService loginService = BaseApp.imCore.getLoginService();
			    loginService.logout(new IWxCallback() {
					
					@Override
					public void onSuccess(Object... arg0) {
						// Local user data is cleared only after the IM service confirms logout; on
						// error it is kept and the login and logout entries stay as they were.
						user.clearUserInfo();
						login.setVisibility(View.VISIBLE);
						logout.setVisibility(View.GONE);
						getDialog().dismiss();
						ToastUtil.toastShort(Setting.this, "已退出");
					}
					
					@Override
					public void onProgress(int arg0) {
						
					}
					
					@Override
					public void onError(int errCode, String description) {
						getDialog().dismiss();
						ToastUtil.toastShort(Setting.this, "退出失败");
					}
				});
				
			}
		}, 1500);
	}
	
	

	@Override
	public void dataRequest() throws IOException {

	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}
	private Dialog mDialog;
	/**
	 * Builds one loading dialog on first use and reuses it, so the show and dismiss calls from
	 * getUpdate and exitUser all act on the same instance.
	 */
	private Dialog getDialog() {
		if (mDialog == null)
			mDialog = AlertDialogUtil.loading(this);
		return mDialog;
	}
}
