/*
 * Shows and edits a technician's profile: avatar, gender, nickname, bank card state, certification
 * state, area, start date and skills. initView fills these from values stored in BaseApp and from
 * the MobileUser singleton. Tapping a row either opens another activity or opens a dialog. Gender
 * and start date are sent straight from their dialogs, while the area comes back through
 * onActivityResult. Each of the three update requests builds a parameter map with a seconds time
 * stamp and the user id, signs it, sends it with XutilsHttp.get and passes the JSON reply to a
 * matching handler. The handlers write to BaseApp only when the reply reports success.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AreaModel;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.view.CircleImageView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends BaseActivity{

	/**
	 * Log tag used when printing request links and raw replies.
	 */
	private String TAG = this.getClass().getSimpleName();
	
	/**
	 * Shared user singleton; initView reads the bind-card flag and engineer info from it, and
	 * every request reads the user id from it.
	 */
	private MobileUser user = MobileUser.getInstance();
	
	@ViewInject(R.id.avatar)
	CircleImageView avatar;
	
	@ViewInject(R.id.gender)
	TextView gender;
	
	@ViewInject(R.id.nickname)
	TextView nickname;
	
	@ViewInject(R.id.bank_card_text)
	TextView bank_card_text;
	
	@ViewInject(R.id.tech)
	TextView tech;
	
	@ViewInject(R.id.time)
	TextView time;
	
	@ViewInject(R.id.post)
	TextView post;
	
	@ViewInject(R.id.certificate)
	TextView certificate;
	
	@ViewInject(R.id.certificate_layout)
	RelativeLayout certificate_layout;
	
	@ViewInject(R.id.certificate_icon)
	ImageView certificate_icon;
	
	@ViewInject(R.id.province_area)
	TextView province_area;

	@ViewInject(R.id.city_area)
	TextView city_area;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	
	/**
	 * Rebuilt on each date pick; afterwards it holds the last chosen date as year-month-day text.
	 */
	private StringBuilder sb;
	/**
	 * Item order must match the rest of the class: item 0 pairs with the stored "1" and the label
	 * "男", item 1 with the stored "2" and the label "女".
	 */
	private CharSequence[] genderArray = { "男", "女" };
	
	// 0-based index into genderArray; the server and stored value are 1-based
	private int genderSelectedIndex = 0;
	
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	
	@OnClick(R.id.nickname_layout)
	public void nickname_layout(View view){
		Intent nit = new Intent(this,ModifyNickname.class);
		// Request code 275 makes onActivityResult reload the nickname label from the stored
		// "user_name".
		startActivityForResult(nit,275);
	}
	
	@OnClick(R.id.gender_layout)
	public void gender_layout(View view){
		genderSelectDialog();
	}
	
	@OnClick(R.id.time_layout)
	public void time_layout(View view){
		dateSettingDialog();
	}
	
	@OnClick(R.id.tech_layout)
	public void tech_layout(View view){
		Intent it = new Intent(this,ModifyTechManSkills.class);
		// Passes the current skills text to the editor; request code 279 makes onActivityResult
		// reload the label from the stored "user_skills".
		it.putExtra("skills",tech.getText().toString());
		startActivityForResult(it,279);
	}
	
	@OnClick(R.id.place_layout)
	public void place_layout(View view){
		Intent it = new Intent(this,ProvinceActivity.class);
		// Request code 263 makes onActivityResult read the returned "area" extra and send it on to
		// setTechManPlace.
		startActivityForResult(it, 263);
	}
	
	@OnClick(R.id.bind_card_layout)
	public void bind_card_layout(View view){
		Intent it = new Intent(this,BindBankCard.class);
		// Started without a request code, so returning from it does not refresh the bind label,
		// which is set only in initView.
		startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_profile_layout);
		// Injection must run before initView, because initView writes to the @ViewInject fields,
		// which are filled in by this call.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls are paired: onResume starts the page session and onPause ends
		// it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {
		
		if (user != null) {
			
			if(BaseApp.get("personal_photo","") != null){
				// The avatar URL is the image base URL followed by the stored photo path.
				imageLoader.displayImage(URLManager.URL_IMAGE_BASE + BaseApp.get("personal_photo",""), avatar, avatarOptions, listener);
			}else{
				imageLoader.displayImage("", avatar, avatarOptions, listener);
			}
			
			if(BaseApp.get("user_gender","").equals("1")){
				gender.setText("男");
			}else{
				gender.setText("女");
			}
			// Converts the stored 1-based gender into the dialog index, so a stored "2" preselects
			// item 1; like the row above, anything but "1" (an unset gender too) counts as item 1.
			genderSelectedIndex = BaseApp.get("user_gender","").equals("1") ? 0 : 1;
			nickname.setText(BaseApp.get("user_name",""));

			if(user.getUser().getIs_bind_card().equals("1")){
				bank_card_text.setText("已绑定");
			}else {
				bank_card_text.setText("未绑定");
			}
			
			// Audit codes: "0" and "-2" show a waiting toast, "1" opens the certificate info, and
			// "2" and "-1" open the certification form under request code 272. Any other value
			// sets no click listener and leaves the layout's text.
			String authStr = BaseApp.get("user_audit_status", "");
			
			if(authStr.equals("0")){
				certificate_icon.setVisibility(View.GONE);
				certificate.setText("认证信息审核中");
				certificate_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtil.toastShort(UserProfile.this,"审核中，请耐心等待");
					}
				});
			}else if(authStr.equals("1")){
				certificate.setText("已认证");
				certificate_icon.setVisibility(View.VISIBLE);
				certificate_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent cit = new Intent(UserProfile.this,TechManCertificationInfoShow.class);
						startActivity(cit);
					}
				});
			}else if(authStr.equals("2")){
				certificate_icon.setVisibility(View.GONE);
				certificate.setText("认证失败，请重新认证");
				certificate_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent cit = new Intent(UserProfile.this,TechManCertification.class);
						startActivityForResult(cit,272);
					}
				});
			}else if(authStr.equals("-1")){
				certificate_icon.setVisibility(View.GONE);
				certificate.setText("未认证");
				certificate_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent cit = new Intent(UserProfile.this,TechManCertification.class);
						startActivityForResult(cit,272);
					}
				});
			}else if(authStr.equals("-2")){
				certificate_icon.setVisibility(View.GONE);
				certificate.setText("认证信息审核中");
				certificate_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtil.toastShort(UserProfile.this,"审核中，请耐心等待");
					}
				});
			}
			
			// When engineer info is null, the area, post, time and skills views keep whatever text
			// the layout gave them.
			CertificateModel signed_info = user.getEngineerInfo();
			if(signed_info != null){
				province_area.setText(signed_info.getProvince());
				city_area.setText(signed_info.getCity());
				post.setText(""+ signed_info.getPosition());
				
				String timeStr = signed_info.getStart_time();
				// An empty or "0" start time counts as unset and clears the label. Any other value
				// is parsed as a long stamp and formatted by DateTimeFormatUtil.setStartTime.
				if(timeStr != null && !timeStr.equals("") && !timeStr.equals("0")){
					String formatTime = DateTimeFormatUtil.setStartTime(Long.valueOf(timeStr));
					time.setText(formatTime);
				}else{
					time.setText("");
				}
				
				String prof = signed_info.getAbout();
				if(prof != null && !prof.equals("")){
					tech.setText(prof);
				}else{
					tech.setText("");
				}
			}
		}
	}

	private void genderSelectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Preselects the current index; tapping an item both chooses it and closes the dialog, and
		// there is no confirm button.
		builder.setSingleChoiceItems(genderArray,genderSelectedIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index must change before dataRequest, which sends genderSelectedIndex + 1.
				// The label changes at once, but the stored "user_gender" changes only after the
				// server answers "ok".
				genderSelectedIndex = which;
				if(which == 0){
					gender.setText("男");
				}else{
					gender.setText("女");
				}
				
				try {
					dataRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				dialog.dismiss();
			}
		});

		builder.setTitle("选择性别");
		builder.create().show();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// These branches run on a non-OK result code; the area branch also needs data, because the
		// area is read from its extras.
		if(resultCode != Activity.RESULT_OK){
			if(requestCode == 275){
				nickname.setText(BaseApp.get("user_name",""));
			}else if(requestCode == 279){
				tech.setText(BaseApp.get("user_skills",""));
			}else if(requestCode == 263 && data != null){
				// The cast expects the picker to return an AreaModel under the key "area".
				AreaModel areaModel = (AreaModel) data.getSerializableExtra("area");
				try {
					setTechManPlace(areaModel.getProvince_id(),areaModel.getProvince_name(),areaModel.getCity_id(),areaModel.getCity_name());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void dateSettingDialog() {

		Calendar calendar = Calendar.getInstance();
		// The picker opens on today's date from Calendar, not on the saved start time.
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {

						sb = new StringBuilder(String.valueOf(year));
						
						sb.append("-");
						
						// DatePicker months are 0-based, so month 2 with day 5 becomes "-03-05";
						// single digits get a leading zero, so the text always has two-digit
						// parts.
						if ((month + 1) < 10) {
							sb.append("0");
							sb.append(String.valueOf(month + 1));
						} else {
							sb.append(String.valueOf(month + 1));
						}
						
						sb.append("-");
						
						if (day < 10) {
							sb.append("0");
							sb.append(String.valueOf(day));
						} else {
							sb.append(String.valueOf(day));
						}
						
						// The label must be set before setStartTime, which reads the date back
						// from this view instead of taking it as an argument.
						time.setText(sb.toString());
						
						try {
							setStartTime();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("设置日期");
		dialog.show();
	}
	
	public void setStartTime() throws IOException {
		
		// Shows the shared loading dialog; both reply callbacks close it.
		this.getDialog().show();
		
		String url = URLManager.startTimeURL;
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The time stamp is in whole seconds, e.g. 1,700,000,123,456 ms becomes "1700000123".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getUser().getId());
		
		String dateStr = time.getText().toString();
		
		// The request sends the chosen date as a seconds stamp computed by DateTimeFormatUtil, not
		// as the displayed text.
		long start_time = DateTimeFormatUtil.dateStringToStampSecondDate(dateStr);
		
		paramsMap.put("start_time", "" + String.valueOf(start_time));
		// The request params are built from the map before the signature is computed, so the
		// signature covers every map entry but not itself; it is then appended as the "sign" query
		// parameter.
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);

		String sign = SignatureAlgorithm.getSignature(paramsMap,"SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestLink(TAG, url, paramsMap, sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);

				// Checked before dismissing because all requests share one dialog, which may
				// already have been closed.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				if (responseInfo.result != null) {
					JSONObject info;
					try {
						// A reply that is not valid JSON is only printed, and nothing is stored.
						info = new JSONObject(responseInfo.result);
						handleStartTime(info);
					} catch (JSONException e) {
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
	
	public void handleStartTime(JSONObject info) throws JSONException {
		// A return_status of 1 means the server accepted the request. Any other status passes
		// error_code to ErrorCodeUtils, which shows the matching tip.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(UserProfile.this, "设置成功");
				// Recomputes the stamp from the label text instead of reusing the value that was
				// sent; both come from the same text, so they match unless the label changed in
				// between.
				BaseApp.set("engnieer_start_time", "" + DateTimeFormatUtil.dateStringToStampSecondDate(time.getText().toString()));
			}
		}
	}
	
	@Override
	public void dataRequest() throws IOException {
		
		this.getDialog().show();
		
		String url = URLManager.modifyUserInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getUser().getId());
		// The nickname and an empty email are sent along with the gender, so a gender change also
		// resubmits these fields.
		paramsMap.put("user_name", "" + nickname.getText());
		paramsMap.put("email", "");
		// Converts the 0-based dialog index back to the server's 1-based value: index 1 is sent as
		// "2".
		paramsMap.put("gender", "" + (genderSelectedIndex + 1));
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);

		String sign = SignatureAlgorithm.getSignature(paramsMap,"SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestLink(TAG, url, paramsMap, sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);

				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						// Parsing exceptions from parseResponseInfo are printed and swallowed, so
						// a failed parse leaves the label changed but nothing stored.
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
	public void parseResponseInfo(JSONObject info) throws IOException,
	JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// This endpoint reports success with "ok", while the start-time and area endpoints use
			// "success".
			if (info.getString("info").equals("ok")) {
				// The index is read when the reply arrives, so a second pick made before this
				// reply is the one that gets stored.
				BaseApp.set("user_gender", "" + (genderSelectedIndex + 1));
				ToastUtil.toastShort(UserProfile.this, "修改成功");
			}
		}
	}
	
	public void setTechManPlace(String province_id,String province,String city_id,String city) throws IOException {
		
		this.getDialog().show();
		
		String url = URLManager.setTechManPlaceURL;
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getUser().getId());

		// Both the ids and the display names come from the AreaModel returned by the picker.
		paramsMap.put("province_id", province_id);
		paramsMap.put("province", province);
		paramsMap.put("city_id", city_id);
		paramsMap.put("city", city);
		
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);

		String sign = SignatureAlgorithm.getSignature(paramsMap,"SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestLink(TAG, url, paramsMap, sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);

				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				if (responseInfo.result != null) {
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						// The values that were sent are passed through, so the handler stores
						// exactly what the server accepted, not what the views show.
						handleTechManPlace(info,province_id,province,city_id,city);
					} catch (JSONException e) {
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
	
	public void handleTechManPlace(JSONObject info,String province_id,String province,String city_id,String city) throws JSONException {

		if(info.getInt("return_status") != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		}else{
			if(info.getString("info").equals("success")){
				// The keys keep the "engnieer_" spelling; other readers must use the same keys.
				// The values are stored first and then read back for the labels.
				BaseApp.set("engnieer_province",province);
				BaseApp.set("engnieer_province_id",province_id);
				BaseApp.set("engnieer_city",city);
				BaseApp.set("engnieer_city_id",city_id);
				
				province_area.setText(BaseApp.get("engnieer_province", ""));
				city_area.setText(BaseApp.get("engnieer_city", ""));
				
				ToastUtil.toastShort(this,"修改成功");
			}
		}
	}
	
	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Loading dialog shared by all three requests; it is created on first use.
	 */
	private Dialog mDialog;
	
	/**
	 * Creates the dialog lazily through AlertDialogUtil.loading and returns the same instance
	 * after that. Overlapping requests share it, so the first reply to arrive closes it for all of
	 * them.
	 */
	public Dialog getDialog() {

		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
