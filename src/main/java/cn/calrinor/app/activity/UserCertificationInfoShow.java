/*
 * Shows the signed-in user's engineer certification details without any request of its own. The
 * data is read from the MobileUser singleton: name, phone, company and title go into text views,
 * and the personal photo, certificate and employee card are loaded from URL_IMAGE_BASE plus each
 * stored path. Views are found through xUtils annotations, and analytics sessions follow the
 * resume and pause callbacks.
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
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCertificationInfoShow extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	@ViewInject(R.id.work_img)
	ImageView work_img;
	@ViewInject(R.id.qc_img)
	ImageView qc_img;
	@ViewInject(R.id.my_photo_img)
	ImageView my_photo_img;
	@ViewInject(R.id.title_et)
	TextView title_et;
	@ViewInject(R.id.post)
	TextView post;
	@ViewInject(R.id.comp)
	TextView comp;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.name)
	TextView name;
	private Dialog mDialog;
	private MobileUser user = MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);
	
	@OnClick(R.id.back_btn)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_man_certification_info_show_layout);
		// Injection must follow setContentView so the annotated fields are bound before initView
		// uses them.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		CertificateModel model = user.getEngineerInfo();
		// When no engineer record is held, every view keeps its layout default.
		if (model != null) {
			name.setText(model.getReal_name());
			phone.setText(model.getPhone());
			comp.setText(model.getCompany());
			title_et.setText(model.getTitle());
			
			// All three images share the same display options and animation listener.
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+model.getPersonal_photo(), my_photo_img, options, listener);
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+model.getCertificates_image(), qc_img, options, listener);
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+model.getEmployee_card_image(), work_img, options, listener);
		}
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records the time this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
