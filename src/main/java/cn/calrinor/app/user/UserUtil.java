/*
 * Answers whether a user is logged in and re-authenticates a stored user in the background. Both
 * isUserLogin overloads only check whether BaseApp holds a non-empty user_id; the Activity
 * overload also shows a toast and starts the Login screen. autoLogin runs only when that check
 * passes. It posts the stored phone, password and location with a timestamp and signature, then
 * either refreshes the stored user through MobileUser or clears it, depending on the server's
 * return_status.
 */
package cn.calrinor.app.user;

import android.app.Activity;
import android.content.Intent;

import cn.calrinor.app.BaseApp;
import cn.calrinor.app.activity.Login;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录相关
 */
public class UserUtil {
	/**
	 * Taken when the class loads. Because getUser returns MobileUser's shared object, this refers
	 * to the same User that later getUser calls refresh.
	 */
	private static User user = MobileUser.getInstance().getUser();
	public static final String TAG = "UserUtil";
	
	/**
	 * @return 用户是否登录
	 */
	public static boolean isUserLogin(){
		// A null user_id and an empty user_id both count as logged out.
		if (BaseApp.get("user_id", null) == null || BaseApp.get("user_id", null).equals("")){
			return false;
		}
		return true;
	}
	
	/**
	 * @return 用户是否登录，未登录时跳转到登录页
	 */
	public static boolean isUserLogin(Activity activity){
		boolean result = true;
		if (BaseApp.get("user_id", null) == null || BaseApp.get("user_id", null).equals("")){
			ToastUtil.toastShort(activity, "请登录");
			result = false;
			
			Intent intent = new Intent();
			intent.setClass(activity, Login.class);
			// Request code 265 lets the caller's onActivityResult recognize the return from Login.
			activity.startActivityForResult(intent, 265);
		} 
		return result;
	}
	
	/**
	 * 自动登录，如果之前登录过
	 */
	public static void autoLogin() throws IOException{
		// 用户没有登录时，不用自动登录
		if(!isUserLogin()){
			Log.i(TAG, "auto login cancle!");
			return;
		}
		
		String requestURL = URLManager.userLogin;
		// 请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		// 用户账号
		params.put("phone", BaseApp.get("user_phone", ""));
		// 用户密码
		params.put("password", BaseApp.get("user_password", ""));
		// 用户类型
		params.put("user_type", "2");
		// 经度
		params.put("longitude", BaseApp.get("longitude", ""));
		// 纬度
		params.put("latitude", BaseApp.get("latitude", ""));
		// Whole seconds since the epoch, for example 1700000000123 ms becomes "1700000000".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		// It must be in the map before the next two lines, so that it is both sent and included in
		// the signature.
		params.put("time_stamp", time_stamp);
		
		RequestParams requestParams = SignatureAlgorithm.getRequestParams(params);
		String signature = SignatureAlgorithm.getSignature(params, "YOUR_SIGN_SECRET");
		// The signature covers the same map the request parameters were built from and is sent as
		// the "sign" query parameter.
		requestParams.addQueryStringParameter("sign", signature);
		Log.getRequestLink(TAG, requestURL, params, signature);
		
		XutilsHttp.post(requestParams, requestURL, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "Auto login success -->" + responseInfo.result);
				if(responseInfo.result != null){
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(responseInfo.result);
						int return_status = jsonObject.getInt("return_status");
						// Only status 1 updates the stored user with the returned data.
						if(return_status == 1){
							JSONObject data = jsonObject.getJSONObject("data");
							User model = ObjectMapperUtil.getInstance().readValue(data.toString(), User.class);
							MobileUser.getInstance().setUserInfo(model);
						}else {
							// 清空本地用户信息
							String error_code = jsonObject.getString("error_code");
							Log.i(TAG, "Auto login error_code: " + error_code);
							// Any other status wipes the local login, so isUserLogin returns false
							// afterwards.
							MobileUser.getInstance().clearUserInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures also leave the stored login untouched.
				Log.i(TAG, "Auto login failure: " + msg);
			}
		});
	}
}
