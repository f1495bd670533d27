/*
 * Shows another user's car-owner profile screen and offers a chat button for that user. onCreate
 * reads the "user_id" extra and calls initData, which shows a loading dialog and sends a signed
 * GET request; the success callback parses the body and hands it to parseResponseInfo, which maps
 * the "data" object into a BusinessUser and fills the injected views. initView fills the same
 * views from a CircleModel passed as the "model" extra, but leaves the level badge alone.
 * getDialog creates one loading dialog lazily, shared by the request start and both callbacks.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.BaseApp;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.BusinessUser;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.model.CircleModel;
import cn.calrinor.app.utils.AlertDialogUtil;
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

public class OtherView_CarOwer_Profile_Activity extends BaseActivity {
	
	@ViewInject(R.id.nickname)
	TextView nickname;
	@ViewInject(R.id.avatar)
	CircleImageView avatar;
	@ViewInject(R.id.level_img)
	ImageView level_img;
	@ViewInject(R.id.gender)
	TextView gender;
	@ViewInject(R.id.car_logo)
	ImageView car_logo;
	@ViewInject(R.id.car_type)
	TextView car_type;
	@ViewInject(R.id.signature)
	TextView signature;
	@ViewInject(R.id.certificate_icon)
	ImageView certificate_icon;
	
	/**
	 * Holds the profile last parsed from a server response; initView declares a local of the same
	 * name that shadows this field.
	 */
	private BusinessUser buser;
	
	private Dialog mDialog;
	private CircleModel model;
	/**
	 * Read from the "user_id" extra in onCreate and used both as the request parameter and as the
	 * chat peer; it is null if the extra is absent.
	 */
	private String user_id;
	private String TAG = getClass().getSimpleName();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);
	/**
	 * One listener instance is shared by every displayImage call in this class.
	 */
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	
	
	@OnClick(R.id.chat_btn)
	public void chat_btn(View v)
	{
		// Uses the user_id stored in onCreate, so the chat target is the same user whose profile
		// was requested.
		Intent intent = BaseApp.mIMKit.getChattingActivityIntent(user_id, "YOUR_IM_APP_KEY");
		startActivity(intent);
	}
	
	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_view_car_ower_profile_layout);
		// Injection must come before initData, because the response callbacks write into the
		// injected views.
		ViewUtils.inject(this);
		user_id = getIntent().getStringExtra("user_id");
		
		// An IOException from initData is only logged, and the views keep their layout defaults.
		try {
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
		// Fills the views from a model passed in by the caller rather than from the network;
		// unlike parseResponseInfo it never sets level_img.
		model = (CircleModel) getIntent().getSerializableExtra("model");
		if(model!=null)
		{
			BusinessUser buser = model.getUser_info();
			if(buser!=null)
			{
				nickname.setText(buser.getUser_name());
				signature.setText(buser.getSlogan());
				String avaUrl = buser.getAvatar();
				if(avaUrl!=null)
				{
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE+avaUrl, avatar, options,listener);
				}
				else
				{
					// When the avatar path is null, an empty URI is still passed, so the view goes
					// through the loader with the same options and listener instead of keeping an
					// old image.
					imageLoader.displayImage("", avatar, options,listener);
				}
				String genderStr = buser.getGender();
				// Only the exact string "1" shows 男; any other value, including null, shows 女.
				if(genderStr!=null&&genderStr.equals("1"))
				{
					gender.setText("男");
				}
				else
				{
					gender.setText("女");
				}
				String userDiff = buser.getUser_diff();
				// The icon is hidden only for exactly "0", and INVISIBLE keeps its layout space;
				// null or any other value shows it.
				if(userDiff!=null&&userDiff.equals("0"))
				{
					certificate_icon.setVisibility(View.INVISIBLE);
				}
				else
				{
					certificate_icon.setVisibility(View.VISIBLE);
				}
				
				CertificateModel cModel = buser.getSigned_info();
				// Without signed_info, car_type and car_logo keep whatever they showed before.
				if(cModel!=null)
				{
					car_type.setText(cModel.getVehicle_model());
					String carLogoUrl = cModel.getVehicle_logo();
					if(carLogoUrl!=null)
					{
						imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE+carLogoUrl, car_logo, carLogoOptions,listener);
					}
					else
					{
						imageLoader.displayImage("", car_logo, carLogoOptions,listener);
					}
				}
			}
		}
	}
	/**
	 * Maps "1" through "7" to the badge drawables; any other string (for example "8") leaves the
	 * current image unchanged, while the caller has already made the view VISIBLE.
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
		
		// The dialog is shown before the request is sent, and both onSuccess and onFailure dismiss
		// it.
		getDialog().show();
		
		String url = URLManager.getCarOwnerUserInfoURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Integer division turns milliseconds into whole seconds, e.g. 12345 ms gives "12".
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user_id);
		// The params and the signature are both built from the same map, so a new field must go
		// into map before these two calls to be both sent and signed.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,"YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign",sign);
		
		Log.getRequestLink(TAG,url,map,sign);
		
		XutilsHttp.get(params,url,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG,"onSuccess: "+responseInfo.result);
				// Dismissing before parsing means a parse error cannot leave the dialog on screen.
				if(getDialog().isShowing()){getDialog().dismiss();}
				// JSON or mapping errors are only logged, so the views keep their previous
				// contents.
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
		// Any status other than 1 is treated as an error, and its error_code is handed to
		// ErrorCodeUtils with this Activity.
		if(return_status != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			JSONObject data = info.getJSONObject("data");
			// The "data" object is turned back into a string and mapped into a BusinessUser,
			// replacing any earlier value of the field.
			buser = ObjectMapperUtil.getInstance().readValue(data.toString(), BusinessUser.class);
			if(buser!=null)
			{
				nickname.setText(buser.getUser_name());
				signature.setText(buser.getSlogan());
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
					// A null level hides the badge with GONE, so it takes no layout space.
					level_img.setVisibility(View.GONE);
				}
				
				CertificateModel cModel = buser.getSigned_info();
				if(cModel!=null)
				{
					car_type.setText(cModel.getVehicle_model());
					String carLogoUrl = cModel.getVehicle_logo();
					if(carLogoUrl!=null)
					{
						imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE+carLogoUrl, car_logo, carLogoOptions,listener);
					}
					else
					{
						imageLoader.displayImage("", car_logo, carLogoOptions,listener);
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
	 * Creates the dialog on first use and then returns that same instance, so show and dismiss
	 * always act on one dialog.
	 */
	private Dialog getDialog(){
		if(mDialog == null){
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
