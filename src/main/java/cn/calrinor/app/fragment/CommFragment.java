/*
 * Shows the signed-in engineer's name and avatar, and the counts of good, general and bad ratings
 * the server returns for that engineer. Views are injected in onCreateView, and the name and
 * avatar are filled in onActivityCreated. The counts are fetched by initData the first time the
 * page is visible with an activity attached. initData sends a signed, time-stamped request behind
 * a shared loading dialog. Its callback closes the dialog and passes the parsed JSON to
 * parseResponseInfo, which either shows an error tip or writes the three counts.
 */
package cn.calrinor.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.view.CircleImageView;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价
 */
public class CommFragment extends Fragment {

	/**
	 * Built from the runtime simple class name, so a subclass would log under its own name.
	 */
	private String TAG = getClass().getSimpleName();

	/**
	 * These fields stay null until ViewUtils.inject runs in onCreateView, so every method that
	 * touches them must run after that.
	 */
	@ViewInject(R.id.img)
	CircleImageView img;

	@ViewInject(R.id.blue_v)
	ImageView blue_v;

	@ViewInject(R.id.name)
	TextView name;

	@ViewInject(R.id.eva_satisfy_text)
	TextView eva_satisfy_text;

	@ViewInject(R.id.eva_general_text)
	TextView eva_general_text;

	@ViewInject(R.id.eva_not_satisf_text)
	TextView eva_not_satisf_text;

	private View mFragmentView;
	/**
	 * Read from the MobileUser singleton when the fragment object is constructed. Both initView
	 * and initData use this record, and its id is the engineer_id sent to the server.
	 */
	private CertificateModel manModel = MobileUser.getInstance()
			.getEngineerInfo();

	private boolean isFirstLoad = true;

	/**
	 * Created lazily by getDialog and reused, so show and dismiss always act on the same dialog.
	 */
	private Dialog mDialog;
	private boolean firstCome = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// The layout is inflated with a null parent, so no container layout params are applied to
		// its root here.
		mFragmentView = inflater.inflate(R.layout.comm_fragment_layout, null);
		// Binds every @ViewInject field to its view in this layout; this must come before
		// initView.
		ViewUtils.inject(this, mFragmentView);

		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");

		// Runs after injection, so name and img are non-null here.
		initView();
		// A pager's first page is made visible before it is attached; it loads here instead.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	private void initView() {

		name.setText(manModel.getReal_name());
		// The avatar URL is the configured image base followed by the photo path. The loader
		// fetches it asynchronously into img, using the avatar options and the first-display
		// listener.
		imageLoader.displayImage(
				URLManager.URL_IMAGE_BASE + manModel.getPersonal_photo(), img,
				avatarOptions, animateFirstListener);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && getActivity() != null) {
			Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);

			// Loads the first time this page becomes visible while attached; a page made visible
			// before it is attached loads from onActivityCreated. firstCome is cleared only when
			// initData returns without an IOException, so a failed attempt runs again the next
			// time the page is shown.
			if (firstCome) {
				try {
					initData();
					firstCome = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void initData() throws IOException {
		// The dialog is shown before the request starts and is dismissed in both callbacks.
		getDialog().show();
		String url = URLManager.getTechManCommInfoURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The time stamp is in whole seconds, e.g. 12345678 ms becomes "12345".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		map.put("time_stamp", time_stamp);
		map.put("engineer_id", manModel.getId());
		// The map must hold every signed parameter before both calls. The sign value is added to
		// the query afterwards and is not itself in the signed map.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"YOUR_SIGNATURE_KEY");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestLink(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);

				// The isShowing guard skips dismiss when the dialog is already closed.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				// A null body only closes the dialog, so the count labels keep their layout text.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);

						// A JSONException from a missing or mistyped key is only printed; labels
						// already set keep their values.
						parseResponseInfo(info);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);

				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

			}
		});
	}

	private void parseResponseInfo(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		// A return_status of 1 means success; any other value is turned into a user tip from
		// error_code.
		if (return_status != 1) {
			String error_code = info.getString("error_code");

			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {

			JSONObject data = info.getJSONObject("data");
			
			// Each count is read with getInt, e.g. good_num 7 shows the label followed by 7. A
			// non-numeric value throws, and the labels after it are not set.
			eva_satisfy_text.setText("满意："+data.getInt("good_num"));
			eva_general_text.setText("一般："+data.getInt("general_num"));
			eva_not_satisf_text.setText("不满意："+data.getInt("bad_num"));
		}

	}

	/**
	 * The dialog is built on first use with the current activity, so the first call needs the
	 * fragment to be attached.
	 */
	private Dialog getDialog() {
		if (this.mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());

		}
		return this.mDialog;
	}

	/**
	 * Field initializers run at construction, before any lifecycle callback, so initView can rely
	 * on these three being set.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);

	/**
	 * Passed to displayImage so that the avatar's display goes through this listener.
	 */
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
}
