/*
 * Settlement screen that fetches the signed-in user's balance, pending-service amount and total
 * amount from the server and shows them in three TextViews. dataRequest runs from onResume, so the
 * figures are fetched again every time the screen comes to the foreground. parseResponseInfo
 * stores the returned strings in fields, and the balance click handler later forwards the balance.
 * The other two clickable rows open ServiceForBalance with different status filter strings.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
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

/**
 * @ClassName: Settlement
 * @Description: 结算
 */
public class Settlement extends BaseActivity {
	
	public String TAG = getClass().getSimpleName();
	//用户信息
	public MobileUser user = MobileUser.getInstance();
	
	@OnClick(value=R.id.back)
	public void back(View v){
		finish();
	}
	
	@OnClick(value=R.id.yue_layout)
	public void yue_layout(View v){
		Intent it = new Intent(this,BalanceSettlement.class);
		// Falls back to "0.00" when the last response gave null, the literal text "null" or an
		// empty string, so BalanceSettlement always receives a value.
		if(balance_price == null || balance_price.equals("null") || balance_price.equals("")){
			it.putExtra("balance_price", "0.00");
		}else{
			it.putExtra("balance_price", balance_price);
		}
		startActivity(it);
	}
	@OnClick(value=R.id.daifuwu_layout)
	public void daifuwu_layout(View v){
		Intent it = new Intent(this,ServiceForBalance.class);
		it.putExtra("status", "0");
		startActivity(it);
	}
	@OnClick(value=R.id.zonge_layout)
	public void zonge_layout(View v){
		Intent it = new Intent(this,ServiceForBalance.class);
		it.putExtra("status", "0,1,3");
		startActivity(it);
		
	}
	//余额
	@ViewInject(value=R.id.yue)
	TextView yue;
	//待服务
	@ViewInject(value=R.id.daifuwu)
	TextView daifuwu;
	//总额
	@ViewInject(value=R.id.zonge)
	TextView zonge;

	/**
	 * These start at "0.00" and are overwritten by each successful response, even with empty or
	 * "null" values; only the display and forwarding steps filter those out.
	 */
	private String balance_price = "0.00";
	private String service_price = "0.00";
	private String total_price = "0.00";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlement);
		ViewUtils.inject(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		// Runs on every resume, including the first one after onCreate, so returning from another
		// screen reloads the amounts.
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void initView() {
		
	}
	
	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.getAllowBalanceURL;
		HashMap<String,String> map = new HashMap<String,String>();
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		map.put("time_stamp", time_stamp);
		// Assumes user.getUser() returns a user here; its id is sent and signed together with the
		// timestamp.
		map.put("user_id", user.getUser().getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_API_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// The dialog is dismissed before parsing, so it closes even when the body fails to
				// parse.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (IOException e) {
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
	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,JSONException {
		
		// Any return_status other than 1 shows an error tip for error_code and leaves the previous
		// amounts on screen.
		if(info.getInt("return_status") != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			// The balance is read from the key "blance_price", spelled as it appears in the
			// response. getString throws JSONException for a missing key; the caller's catch
			// prints it, and the remaining fields are skipped.
			balance_price = info.getString("blance_price");
			service_price = info.getString("service_price");
			total_price = info.getString("total_price");
			// Each amount is shown only if it is non-null, not the text "null" and not empty;
			// otherwise the TextView keeps its earlier text. A valid balance is also saved in
			// BaseApp under "tixian".
			if(balance_price != null && !balance_price.equals("null") && !balance_price.equals("")){
				yue.setText(balance_price);
				BaseApp.set("tixian", balance_price);
			}
			if(service_price != null && !service_price.equals("null") && !service_price.equals("")){
				daifuwu.setText(service_price);
			}
			if(total_price != null && !total_price.equals("null") && !total_price.equals("")){
				zonge.setText(total_price);
			}
			
		}
		
	}
	@Override
	public boolean filter() {
		return false;
	}


	private Dialog mDialog;
	/**
	 * Creates the loading dialog on first use and returns the same instance afterwards, so
	 * repeated resumes reuse one dialog.
	 */
	public Dialog getDialog(){
		if (mDialog == null)
			mDialog = AlertDialogUtil.loading(this);
		return mDialog;
	}
}
