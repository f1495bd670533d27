/*
 * Requests a withdrawal from the user's balance. The balance passed in as the "balance_price"
 * extra is shown, the user types an amount, and submit sends a signed GET to withdrawURL.
 * dataRequest checks the field with filter and shows a loading dialog. The callbacks dismiss the
 * dialog, and parseResponseInfo then updates the shown balance from the reply. filter checks only
 * that the amount is not empty.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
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

/**
 * 余额提现：显示"balance_price"，提现不超过余额的金额，可查看提现记录
 */
public class BalanceSettlement extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	/**
	 * This is the MobileUser singleton; dataRequest reads the user id from it on each submit.
	 */
	private MobileUser user = MobileUser.getInstance();
	/**
	 * getDialog creates it on first use and reuses it for every later request.
	 */
	private Dialog mDialog;

	@ViewInject(R.id.balance)
	TextView balance;
	@ViewInject(R.id.amount)
	EditText amount;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.records)
	public void records(View v) {
		startActivity(new Intent(this, CashWithdrawalRecords.class));
	}

	@OnClick(R.id.submit)
	public void submit(View v) throws IOException {
		dataRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_settlement);
		ViewUtils.inject(this);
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
		// Shows the extra as given; with no extra the text is null and the view shows nothing.
		balance.setText(getIntent().getStringExtra("balance_price"));
	}

	@Override
	public void dataRequest() throws IOException {
		if (!filter()) {
			return;
		}
		getDialog().show();
		String url = URLManager.withdrawURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch. For example, 1234567890123 ms becomes "1234567890". The value
		// is part of the signed map.
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000L));
		map.put("user_id", user.getUser().getId());
		// The trimmed amount is sent as typed; nothing here checks that it is a number.
		map.put("price", amount.getText().toString().trim());
		// The parameters are built from the same map that is signed next, so every signed field is
		// sent. sign is added afterwards, so it is not part of what it signs.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// isShowing guards dismiss, so a dialog that is already closed is not dismissed
				// again.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// A null body is ignored, and a body that is not JSON or lacks a field only prints
				// a stack trace, so the user gets no message in either case.
				if (responseInfo.result != null) {
					try {
						parseResponseInfo(new JSONObject(responseInfo.result));
					} catch (JSONException e) {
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
	public void parseResponseInfo(JSONObject info) throws JSONException {
		// Any status other than 1 is shown as the tip for error_code. With status 1, the balance
		// and the field change only when info is exactly "success"; otherwise nothing changes.
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else if (info.getString("info").equals("success")) {
			// The new balance comes from the reply's "blance_price" key, which is spelled
			// differently from the "balance_price" extra that initView reads.
			balance.setText(info.getString("blance_price"));
			// Clearing the field means a second tap fails filter instead of sending the same
			// amount again.
			amount.setText("");
			ToastUtil.toastShort(this, "提现申请已提交");
		}
	}

	@Override
	public boolean filter() {
		// Input made only of whitespace counts as empty.
		if (TextUtils.isEmpty(amount.getText().toString().trim())) {
			ToastUtil.toastShort(this, "请输入提现金额");
			return false;
		}
		return true;
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
