/*
 * Shows another user's technician profile, with a level badge, a certificate icon, position,
 * description and a formatted start time. onCreate reads the "user_id" extra and calls initData,
 * which shows a loading dialog and sends a signed GET request; the success callback passes the
 * parsed body to parseResponseInfo. The response's "data" holds a required "user" object that
 * fills name, avatar, gender, level and certificate views, and an optional "engineer" object whose
 * photo then replaces the avatar and which fills position, description and time. initView fills
 * the same views from a CircleModel extra, taking everything technician-specific from the user's
 * signed_info. getDialog shares one lazily created loading dialog between the request start and
 * both callbacks.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.BusinessUser;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.model.CircleModel;
import cn.calrinor.app.model.EngineerModel;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.view.CircleImageView;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherView_Tech_Profile_Activity extends BaseActivity {
	
	/**
	 * These views are null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.nickname)
	TextView nickname;
	@ViewInject(R.id.avatar)
	CircleImageView avatar;
	@ViewInject(R.id.level_img)
	ImageView level_img;
	
	@ViewInject(R.id.certificate_icon)
	ImageView certificate_icon;
	
	@ViewInject(R.id.gender)
	TextView gender;
	/**
	 * Only written when a usable start_time exists; otherwise it keeps its previous text.
	 */
	@ViewInject(R.id.time)
	TextView time;
	@ViewInject(R.id.post)
	TextView post;
	@ViewInject(R.id.tech)
	TextView tech;
	
	private BusinessUser buser;
	/**
	 * Set only when a response contains an "engineer" object; it stays null otherwise.
	 */
	private EngineerModel engineer;
	
	private String TAG = getClass().getSimpleName();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	private Dialog mDialog;
	private CircleModel model;
	private String user_id;
	
	
	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_view_tech_man_profile_layout);
		ViewUtils.inject(this);
		// Null if the extra is missing; it is still put into the request map and the signature.
		user_id = getIntent().getStringExtra("user_id");
		
		try {
			// An IOException is only logged; the views keep their layout defaults.
			initData(user_id);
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
		// Works from a caller-supplied model, not the network response.
		model = (CircleModel) getIntent().getSerializableExtra("model");
		if(model!=null)
		{
			BusinessUser buser = model.getUser_info();
			if(buser!=null)
			{
				nickname.setText(buser.getUser_name());
				// The avatar here comes from signed_info's personal_photo, not getAvatar; the null
				// check stops a NullPointerException when signed_info is absent.
				String avaUrl = buser.getSigned_info()!=null ? buser.getSigned_info().getPersonal_photo() : null;
				if(avaUrl!=null)
				{
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE+avaUrl, avatar, options,listener);
				}
				else
				{
					imageLoader.displayImage("", avatar, options,listener);
				}
				String genderStr = buser.getGender();
				if(genderStr!=null&&genderStr.equals("1"))
				{
					gender.setText("男");
				}
				else
				{
					gender.setText("女");
				}
				String userDiff = buser.getUser_diff();
				if(userDiff!=null&&userDiff.equals("0"))
				{
					certificate_icon.setVisibility(View.INVISIBLE);
				}
				else
				{
					certificate_icon.setVisibility(View.VISIBLE);
				}
				/*等级*/
				String level = buser.getLevel();
				if(level!=null){
					level_img.setVisibility(View.VISIBLE);
					updateLevel(level);
				}else{
					level_img.setVisibility(View.GONE);
				}
				CertificateModel cModel = buser.getSigned_info();
				if(cModel!=null)
				{
					post.setText(cModel.getPosition());
					tech.setText(cModel.getAbout());
					String start_time = cModel.getStart_time();
					// Null, "" and "0" are skipped, so "0" leaves the time view untouched; any
					// other value must be a decimal number, or Long.valueOf throws
					// NumberFormatException.
					if(start_time!=null&&!start_time.equals("")&&!start_time.equals("0"))
					{
						String formatTime = DateTimeFormatUtil.setStartTime(Long.valueOf(start_time));
						time.setText(formatTime);
					}
				}
			}
		}
	}
	/**
	 * Maps "1" through "7" to badge drawables; any other string leaves the current image while the
	 * view stays VISIBLE.
	 */
	private void updateLevel(String level) {
		if(level!=null)
		{
			if(level.equals("1"))
			{
				level_img.setImageResource(R.drawable.lv_one);
			}
			else if(level.equals("2"))
			{
				level_img.setImageResource(R.drawable.lv_two);
			}
			else if(level.equals("3"))
			{
				level_img.setImageResource(R.drawable.lv_three);
			}
			else if(level.equals("4"))
			{
				level_img.setImageResource(R.drawable.lv_fout);
			}
			else if(level.equals("5"))
			{
				level_img.setImageResource(R.drawable.lv_five);
			}
			else if (level.equals("6")) 
			{
				level_img.setImageResource(R.drawable.lv_six);
			}
			else if (level.equals("7")) 
			{
				level_img.setImageResource(R.drawable.lv_seven);
			}
		}
	}

	@Override
	public void dataRequest() throws IOException {
		
	}

	public void initData(String user_id) throws IOException {
		
		// Shown before sending; both callbacks dismiss it.
		getDialog().show();
		
		String url = URLManager.getTechManUserInfoURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Whole seconds, e.g. 12345 ms becomes "12".
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user_id);
		// Params and signature come from the same map, so a new field must be added to map before
		// both calls.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,"YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign",sign);
		
		Log.getRequestLink(TAG,url,map,sign);
		
		XutilsHttp.get(params,url,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG,"onSuccess: "+responseInfo.result);
				// Dismissed before parsing so a parse failure cannot leave it showing.
				if(getDialog().isShowing()){getDialog().dismiss();}
				if(responseInfo.result!=null){
					try {
						JSONObject info = new JSONObject(responseInfo.result);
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
				Log.i(TAG,"onFailure: "+msg);
				if(getDialog().isShowing()){getDialog().dismiss();}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		int return_status = info.getInt("return_status");
		if(return_status != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			JSONObject data = info.getJSONObject("data");
			//for user
			JSONObject userJson = data.getJSONObject("user");
			buser = ObjectMapperUtil.getInstance().readValue(userJson.toString(), BusinessUser.class);
			if(buser!=null)
			{
				nickname.setText(buser.getUser_name());
				// The user avatar is drawn first and may be replaced by the engineer photo below.
				String avaUrl = buser.getAvatar();
				if(avaUrl!=null)
				{
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE+avaUrl, avatar, options,listener);
				}
				else
				{
					imageLoader.displayImage("", avatar, options,listener);
				}
				String genderStr = buser.getGender();
				if(genderStr!=null&&genderStr.equals("1"))
				{
					gender.setText("男");
				}
				else
				{
					gender.setText("女");
				}
				/*等级*/
				String level = buser.getLevel();
				if(level!=null){
					level_img.setVisibility(View.VISIBLE);
					updateLevel(level);
				}else{
					level_img.setVisibility(View.GONE);
				}
				
				String userDiff = buser.getUser_diff();
				if(userDiff!=null&&userDiff.equals("0"))
				{
					certificate_icon.setVisibility(View.INVISIBLE);
				}
				else
				{
					certificate_icon.setVisibility(View.VISIBLE);
				}
			}
			//for engineer
			if(data.has("engineer"))
			{
				JSONObject engineerJson = data.getJSONObject("engineer");
				engineer = ObjectMapperUtil.getInstance().readValue(engineerJson.toString(), EngineerModel.class);
				if(engineer!=null)
				{
					// The second displayImage on the same avatar view replaces the user avatar; a
					// null photo passes "", so a user avatar "a.png" with no engineer photo ends
					// with the "" call.
					String avaUrl = engineer.getPersonal_photo();
					if(avaUrl!=null)
					{
						Log.i(TAG,URLManager.URL_IMAGE_BASE+avaUrl);
						imageLoader.displayImage(URLManager.URL_IMAGE_BASE+avaUrl, avatar, options,listener);
					}
					else
					{
						imageLoader.displayImage("", avatar, options,listener);
					}
					post.setText(engineer.getPosition());
					tech.setText(engineer.getAbout());
					String start_time = engineer.getStart_time();
					// The same rule as in initView: null, "" and "0" leave the time view
					// unchanged, and other values must parse as a long.
					if(start_time!=null&&!start_time.equals("")&&!start_time.equals("0"))
					{
						String formatTime = DateTimeFormatUtil.setStartTime(Long.valueOf(start_time));
						time.setText(formatTime);
					}
				}
			}
		}
	}
	@Override
	public boolean filter() {
		return false;
	}
	
	/**
	 * Creates the dialog once and returns that instance on every later call.
	 */
	private Dialog getDialog(){
		if(mDialog == null){
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
