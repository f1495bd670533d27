/*
 * Lets the user bind a bank card, or edit an already bound card passed as the "model" extra, by
 * filling a form and submitting it with an SMS verification code. Province, city and county are
 * picked in separate activities that return an AreaModel to onActivityResult, and each pick clears
 * the lower levels. The title-bar button runs filter() and, if it passes, dataRequest(), which
 * sends a signed request with the form fields. On success parseResponseInfo stores the bound flag
 * and opens BindBankCard. The verification-code button goes through getVerCodeRequest, whose
 * TimeCount keeps the button disabled for 60 seconds.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AreaModel;
import cn.calrinor.app.model.BankCardModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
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

public class MyCardInfoAndEdit extends BaseActivity {

	private String TAG = getClass().getSimpleName();

	private Dialog mDialog;
	/**
	 * Captured once, when the activity is constructed, from the MobileUser singleton; it supplies
	 * user_id and the phone number for the code request.
	 */
	private User user = MobileUser.getInstance().getUser();

	@ViewInject(R.id.card_number)
	EditText card_number;

	@ViewInject(R.id.host_name)
	EditText host_name;

	@ViewInject(R.id.id_num)
	EditText id_num;

	@ViewInject(R.id.province)
	TextView province;
	// 省id
	private String province_id;
	// 省名称
	private String province_name;
	private AreaModel areaModel;

	@ViewInject(R.id.city)
	TextView city;
	// 市id
	private String city_id;
	// 市名称
	private String city_name;

	@ViewInject(R.id.county)
	TextView county;
	// 县id
	private String county_id;
	// 县名称
	private String county_name;

	@ViewInject(R.id.zhihang)
	EditText zhihang;

	@ViewInject(R.id.ver_code)
	EditText ver_code;

	@ViewInject(R.id.get_ver_code)
	TextView get_ver_code;

	@ViewInject(R.id.id_layout)
	RelativeLayout id_layout;

	/**
	 * Null means no card is bound yet; this decides whether the ID-number field is shown, whether
	 * filter() checks it, and where dataRequest takes id_card from.
	 */
	private BankCardModel model;

	/**
	 * Created on the first code request and restarted on each later one.
	 */
	private TimeCount timer;

	private String[] circlesArray;

	@OnClick(R.id.get_ver_code)
	public void get_ver_code(View v) {
		try {
			getVerCodeRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.title_right)
	public void title_right(View v) {
		// dataRequest runs only when every required field is filled; otherwise filter() has
		// already shown a toast for the first empty field.
		if (filter()) {
			try {
				dataRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_card_info_and_edit);
		ViewUtils.inject(this);

		// Read before initView, which branches on it.
		model = (BankCardModel) getIntent().getSerializableExtra("model");

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(MyCardInfoAndEdit.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyCardInfoAndEdit.this);
	}

	@Override
	public void initView() {
		// For a bound card the ID-number row is hidden, and dataRequest later takes id_card from
		// the model instead.
		if (model != null) { // 已绑定银行卡
			id_layout.setVisibility(View.GONE);
			card_number.setText(model.getBank_card());
			host_name.setText(model.getRealname());
			String circles = model.getCircles();
			Log.i(TAG, "" + circles);
			// circles is the comma-joined province, city and county that dataRequest sends, for
			// example "A,B,C" fills the three labels with A, B and C; without a comma the whole
			// string goes to province. The ids stay null here, so the city picker asks for a
			// province until one is picked again.
			if (circles != null && circles.contains(",")) {
				circlesArray = circles.split(",");
				province.setText(circlesArray[0]);
				city.setText(circlesArray[1]);
				county.setText(circlesArray[2]);
			} else {
				province.setText(circles);
			}

			zhihang.setText(model.getAddress());
		} else {
			id_layout.setVisibility(View.VISIBLE);
		}

		province.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyCardInfoAndEdit.this,
						ProvinceForCard.class);
				// Request codes 288, 289 and 290 tell onActivityResult which level was picked.
				startActivityForResult(it, 288);

			}
		});

		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (province_id == null) {
					Toast.makeText(MyCardInfoAndEdit.this, "请选择省份",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(MyCardInfoAndEdit.this,
							CityActivity.class);
					it.putExtra("id", province_id);
					// The same CityActivity serves both the city and county levels, opened with
					// the parent's id and a level string.
					it.putExtra("level", "city");
					startActivityForResult(it, 289);
				}
			}
		});

		county.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (city_id == null) {
					Toast.makeText(MyCardInfoAndEdit.this, "请选择城市",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(MyCardInfoAndEdit.this,
							CityActivity.class);
					it.putExtra("id", city_id);
					it.putExtra("level", "county");
					startActivityForResult(it, 290);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picking a province clears city and county, and picking a city clears county, so a lower
		// level never stays from an earlier parent. A cleared one shows its hint and fails filter().
		if (resultCode == RESULT_OK
				&& requestCode == 288) {
			if (data != null) {
				AreaModel provinceModel = (AreaModel) data
						.getSerializableExtra("model");
				province_id = provinceModel.getProvince_id();
				province_name = provinceModel.getProvince_name();
				province.setText(province_name);
				city_id = null;
				city.setText("");
				county_id = null;
				county.setText("");
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == 289) {
			if (data != null) {
				AreaModel cityModel = (AreaModel) data
						.getSerializableExtra("model");
				city_id = cityModel.getCity_id();
				city_name = cityModel.getCity_name();
				city.setText(city_name);
				county_id = null;
				county.setText("");
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == 290) {
			if (data != null) {
				AreaModel countyModel = (AreaModel) data
						.getSerializableExtra("model");
				// The county level is read through the region getters rather than county ones.
				county_id = countyModel.getRegion_id();
				county_name = countyModel.getRegion_name();
				county.setText(county_name);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dataRequest() throws IOException {
		// The dialog is dismissed in both callbacks.
		getDialog().show();
		String url = URLManager.bindBandCardURL;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String
				.valueOf(System.currentTimeMillis() / 1000L);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user.getId());
		map.put("realname", host_name.getText().toString());
		map.put("bank_card", card_number.getText().toString());
		// A new binding sends the typed ID number; an edit sends the one already on the model,
		// because the field is hidden.
		if (model == null) {
			map.put("id_card", id_num.getText().toString());
		} else {
			map.put("id_card", model.getId_card());
		}

		// Sends the label text, not the ids, joined in the same comma format that initView splits.
		map.put("circles", province.getText().toString() + ","
				+ city.getText().toString() + "," + county.getText().toString());
		map.put("address", zhihang.getText().toString());
		map.put("ver_code", ver_code.getText().toString());
		// As with the other requests, the signature is computed over the map and appended as the
		// "sign" query parameter.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getDialog().dismiss();
				Log.i(TAG, responseInfo.result);
				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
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
				Log.i(TAG, msg);

			}
		});
	}

	@Override
	public boolean filter() {
		// Only an exactly empty string fails, so text made of spaces passes; the checks run in
		// form order and stop at the first failure.
		if (card_number.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写银行卡号");
			return false;
		}
		if (host_name.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写开户名");
			return false;
		}
		// The ID number is only required when no card is bound.
		if (model == null) {
			if (id_num.getText().toString().equals("")) {
				ToastUtil.toastShort(this, "请填写身份证号码");
				return false;
			}
		}
		if (province.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请选择支行所在省份");
			return false;
		}
		if (city.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请选择支行所在市");
			return false;
		}
		if (county.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请选择支行所在区县");
			return false;
		}
		if (zhihang.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写银行支行名称");
			return false;
		}
		if (ver_code.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写验证码");
			return false;
		}
		return true;
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		if (info.getInt("return_status") == 1) {
			// Stores "1" under user_is_bind_card in BaseApp before leaving, so later screens that
			// read this key see the card as bound.
			BaseApp.set("user_is_bind_card", "1");
			ToastUtil.toastShort(this, "绑定成功");
			// a new BindBankCard reads the bound state and loads the card
			startActivity(new Intent(this, BindBankCard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		} else {
			String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	/**
	 * The countdown starts before the request is sent, so the button is locked for the full minute
	 * whether the request succeeds or fails.
	 */
	private void getVerCodeRequest() throws IOException {
		if (timer == null) {
			timer = new TimeCount(60000, 1000);
		}
		timer.start();
		getDialog().show();
		String url = URLManager.getVerCodeURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The code is requested for the phone number of the current user, not for any number typed
		// into the form.
		map.put("reset_method", "phone");
		map.put("phone", user.getPhone());
		String time_stamp = String
				.valueOf(System.currentTimeMillis() / 1000L);
		map.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getDialog().dismiss();
				Log.i(TAG, responseInfo.result);
				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						handleVerCodeResult(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				Log.i(TAG, msg);
			}
		});
	}

	private void handleVerCodeResult(JSONObject info) throws JSONException {
		if (info.getInt("return_status") == 1) {
			// On success a toast is shown only when the info text ends with "success"; otherwise
			// nothing is shown.
			if ((info.getString("info")).endsWith("success")) {
				ToastUtil.toastShort(this, "发送成功，请注意查收！");
			}
		} else {
			String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}
	}

	/**
	 * Drives the code button. Each tick shows whole seconds left, with truncating division, so
	 * 42999 ms shows "42秒", and keeps the button grey and unclickable. onFinish restores its text,
	 * its background and its clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_ver_code.setText("重新验证");
			get_ver_code.setClickable(true);
			get_ver_code.setBackgroundResource(R.drawable.yanzhengma);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_ver_code.setText(new StringBuilder().append(
					millisUntilFinished / 1000).append("秒").toString());
			get_ver_code
					.setBackgroundResource(R.drawable.get_prize_unenable_btn);
			get_ver_code.setClickable(false);
		}
	}
}
