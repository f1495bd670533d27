/*
 * Displays the engineer certification details that the current user session already holds, read
 * once when the screen is created. It fills text views and three images, each loaded from the
 * image base URL followed by a stored path. It sends no request: the request, parse and validation
 * hooks that the base activity requires are empty or constant, and back only finishes.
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

public class TechManCertificationInfoShow extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.comp)
	TextView comp;
	@ViewInject(R.id.title_et)
	TextView title_et;
	@ViewInject(R.id.post)
	TextView post;
	@ViewInject(R.id.my_photo_img)
	ImageView my_photo_img;
	@ViewInject(R.id.qc_img)
	ImageView qc_img;
	@ViewInject(R.id.work_img)
	ImageView work_img;
	/**
	 * Holds the session singleton rather than a copy of the user, so initView reads whatever
	 * engineer info the session carries at creation time.
	 */
	private MobileUser user = MobileUser.getInstance();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);

	private Dialog mDialog;

	@OnClick(R.id.back_cb)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_man_certification_info_show_layout);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		// If the session has no certificate model, every view keeps its layout default.
		CertificateModel certificateModel = user.getEngineerInfo();
		if (certificateModel != null) {
			name.setText(certificateModel.getReal_name());
			phone.setText(certificateModel.getPhone());
			comp.setText(certificateModel.getCompany());
			title_et.setText(certificateModel.getTitle());
			// Stored paths are appended to URL_IMAGE_BASE as they are; all three images share the
			// same display options and loading listener.
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + certificateModel.getPersonal_photo(), my_photo_img, options, listener);
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + certificateModel.getCertificates_image(), qc_img, options, listener);
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + certificateModel.getEmployee_card_image(), work_img, options, listener);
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
	public void dataRequest() throws IOException {
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {

	}

	@Override
	public boolean filter() {
		// Always false, since this screen submits nothing.
		return false;
	}
}
