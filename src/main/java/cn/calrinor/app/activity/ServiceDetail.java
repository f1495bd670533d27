/*
 * Shows one service's title, price and description. onCreate reads the "service_id" extra and
 * calls dataRequest at once. dataRequest shows the loading dialog and sends a signed GET to
 * serviceDetailURL. The success callback dismisses the dialog and passes the reply to
 * parseResponseInfo, which maps its "detail" object to a TechServeModel with the shared mapper and
 * fills the three views. initView and filter have no part in this flow.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.TechServeModel;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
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
 * 服务详情：由"service_id"取得服务的名称、价格和介绍
 */
public class ServiceDetail extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	private String service_id;
	private Dialog mDialog;

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.price)
	TextView price;
	@ViewInject(R.id.description)
	TextView description;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_detail);
		ViewUtils.inject(this);
		// Read before dataRequest, which puts it into the signed map.
		service_id = getIntent().getStringExtra("service_id");
		try {
			// The details are loaded once each time the activity is created, with no later
			// refresh.
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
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
	public void initView() {
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.serviceDetailURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000L));
		// Concatenation turns a missing extra into the text "null", which is still sent and
		// signed.
		map.put("service_id", "" + service_id);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature covers both fields; sign itself is added to the query after signing.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {
						// A JSON error and a mapping IOException both only print a stack trace;
						// the views keep the text they had.
						parseResponseInfo(new JSONObject(responseInfo.result));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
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
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// Any status other than 1 shows the tip for error_code and leaves the views unchanged.
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			// The "detail" object is turned back into text, and the shared mapper reads that text
			// into a TechServeModel; a mapping failure surfaces as the declared IOException.
			TechServeModel model = ObjectMapperUtil.getInstance().readValue(
					info.getJSONObject("detail").toString(), TechServeModel.class);
			title.setText(model.getTitle());
			// The price is prefixed with the yuan sign and a space; for example, a price of 50
			// shows as "¥ 50".
			price.setText("¥ " + model.getPrice());
			description.setText(model.getDescription());
		}
	}

	@Override
	public boolean filter() {
		// Nothing in this class calls filter; dataRequest sends the request without it.
		return false;
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
