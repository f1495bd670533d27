/*
 * Collects a technician's real name, phone and a photo, then submits them in two network steps: a
 * signed multipart upload of a thumbnail built from the photo, followed by a signed GET that
 * carries the server's saved image path. The photo comes either from the camera, which writes to a
 * temp file at orignPath that onActivityResult compresses into a new file, or from the gallery,
 * whose file is used as picked; both routes leave the file to send in afterCropCompressFile. After
 * validation, submit runs uploadImageRequestHeader, uploadImageOperate, handleUploadImageData and
 * dataRequest in that order. These steps share image_url and one lazily created loading dialog,
 * and on success parseResponseInfo opens the next step with the returned id.
 */
package cn.calrinor.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.ImageUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.MyTime;
import cn.calrinor.app.utils.StringUtil;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TechManCertification extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.my_photo_img)
	ImageView my_photo_img;
	@ViewInject(R.id.my_photo_layout)
	RelativeLayout id_card_layout;
	private User user = MobileUser.getInstance().getUser();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);

	private Dialog mDialog;
	/**
	 * Set by getCameraTempFile and read when the camera result (request code 1) returns;
	 * compression runs only when it is non-empty.
	 */
	private String orignPath;//原始图片地址
	private File orignFile;
	private Uri orignUri;

	private String compressName = "";
	private String compressPath;
	/**
	 * The file that submit uploads: for camera shots it is the compressed copy under the temp
	 * image directory, for gallery picks it is the picked file itself, and submit goes no further
	 * unless it exists.
	 */
	private File afterCropCompressFile;

	public static final int REQUEST_CODE_LOCAL = 19;//发图
	private String cropPath;//裁剪的图片地址
	private Uri cropUri;
	private File cropFile;

	private File currentThumbFile;
	/**
	 * Server path of the uploaded photo, joined from savepath and savename in
	 * handleUploadImageData and sent as personal_photo; it stays empty until an upload reports
	 * status 1.
	 */
	private String image_url = "";

	@OnClick(R.id.back_cb)
	public void back(View view) {
		// Reports RESULT_OK even when nothing was submitted, the same as the hardware back key in
		// onKeyDown.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 提交
	 *
	 * @param view
	 */
	@OnClick(R.id.step_one_btn)
	public void submit(View view) {
		// filter shows its own toast, so a false result needs no further handling here.
		if (filter()) {
			// Only an existing photo file starts the chain; the text fields are sent later from
			// the upload callback, never directly from here.
			if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
				try {
					uploadImageRequestHeader();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.toastShort(this, "请添加工作证照片");
			}
		}
	}

	@OnClick(R.id.my_photo_layout)
	public void id_card_layout(View view) {
		selectPicDilog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_man_certification_layout);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		// Only the phone field is prefilled from the logged-in user; the name must be typed.
		if (user != null) {
			if (user.getPhone() != null) {
				phone.setText(user.getPhone());
			}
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

	/**
	 * Shows the shared loading dialog, which stays up through both upload and submit until a
	 * failure, an unreadable upload reply, an error status or the submit response dismisses it.
	 */
	private void uploadImageRequestHeader() throws Exception {
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.uploadImageURL;
		RequestParams params = new RequestParams();
		// The timestamp is in seconds, not milliseconds: for example, 1500999 ms becomes "1500".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time_stamp", time_stamp);
		// Only time_stamp goes into the signature map; the media part is not signed.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("time_stamp", time_stamp);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_SECRET");
		params.addBodyParameter("sign", sign);

		// A separate thumbnail built from the chosen file is uploaded, not the file itself; it is
		// deleted only after the server reports status 1.
		currentThumbFile = ImageUtils.getUploadThumbFileForCertificate(TechManCertification.this, afterCropCompressFile, 3, 6);
		params.addBodyParameter("media", currentThumbFile, "image/jpeg");

		uploadImageOperate(params, url);
	}

	private void uploadImageOperate(RequestParams params, String url) {
		XutilsHttp.uploadFile(params, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "upload image res: " + responseInfo.toString());
				// A null or empty body dismisses the dialog with no message, and a body that is
				// not JSON does the same through the catch.
				if (responseInfo.result != null && !responseInfo.result.equals("")) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						handleUploadImageData(json);
					} catch (JSONException e) {
						e.printStackTrace();
						if (getDialog().isShowing()) {
							getDialog().dismiss();
						}
					}
				} else if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, msg.toString());
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	private void handleUploadImageData(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		// Any status other than 1 is an error: the dialog closes and error_code is turned into a
		// tip.
		if (return_status != 1) {
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			//出错处理
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			JSONObject mediaObj = info.getJSONObject("info").getJSONObject("media");
			// The two parts are joined with no separator, so "uploads/" and "a.jpg" give
			// "uploads/a.jpg".
			image_url = mediaObj.getString("savepath") + mediaObj.getString("savename");
			ImageUtils.deleteFile(currentThumbFile);

			try {
				// Chains straight into the info submit while the loading dialog is still showing.
				dataRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dataRequest() throws IOException {
		// Shows the dialog only if it is closed, since the upload path normally keeps it open.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}

		String url = URLManager.techManCertificateInfoSubmitURL;

		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("step", "1");
		map.put("user_id", user.getId() + "");
		map.put("real_name", name.getText().toString() + "");
		map.put("personal_photo", image_url + "");
		map.put("phone", phone.getText().toString());
		// The same map supplies both the query parameters and the signature, so every value sent
		// except sign itself is covered by the signature.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// The dialog is dismissed before parsing, whatever the outcome.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// A body that fails to parse is only logged, so the user sees no message.
				if (responseInfo.result != null) {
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
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			//出错处理
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);

		} else {

			//认证信息提交成功后，进入下一步
			JSONObject data = info.getJSONObject("data");
			// The returned data id goes to the next step as a string extra named id; finishing
			// here means back does not return to the filled form.
			Intent it = new Intent(this, TechManCertificationNextStep.class);
			it.putExtra("id", "" + data.getString("id"));
			startActivity(it);
			ToastUtil.toastShort(this, "下一步");
			finish();
		}
	}

	@Override
	public boolean filter() {
		boolean res = false;
		// Checks the name first, then the phone, so only the first missing field is reported; the
		// phone format is not checked.
		if (TextUtils.isEmpty(name.getText().toString())) {
			ToastUtil.toastShort(this, "请填写真实姓名");
		} else if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.toastShort(this, "请填写手机号");
		} else {
			res = true;
		}
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request code 1 is the capture started by startActionCamera; the photo was
				// written to orignPath, and a fresh timestamped compressed copy becomes the file
				// to upload.
				case 1:
					compressName = "compress_" + MyTime.getCurTime() + ".jpg";
					compressPath = ImageUtils.getTmpImgPath() + compressName;
					afterCropCompressFile = new File(compressPath);
					try {
						if (!StringUtil.empty(orignPath)) {
							ImageUtils.createImageThumbnail(this, orignPath, compressPath, 720, 80);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If compression failed or no camera path was set, the file does not exist and
					// the preview stays as it was.
					if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
						String afterCropCompressPath = "file:///" + compressPath;
						imageLoader.displayImage(afterCropCompressPath, my_photo_img, options, animateFirstListener);
						if (!getDialog().isShowing()) {
							getDialog().isShowing();
						}
					}
					break;
				case REQUEST_CODE_LOCAL://发送本地图片
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							// sendPicByUri assigns afterCropCompressFile only when it resolves an
							// existing path, so the preview below may show an earlier file when
							// resolution fails.
							sendPicByUri(selectedImage);
							if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
								String afterCropCompressPath = "file:///" + afterCropCompressFile.getAbsolutePath();
								imageLoader.displayImage(afterCropCompressPath, my_photo_img, options, animateFirstListener);
							}
						}
					}
					break;
			}
		}
	}

	private void sendPicByUri(Uri selectedImage) {
		// Content URIs are resolved to a filesystem path through the media DATA column; when the
		// query gives no cursor, the URI's own path is treated as a file path.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String cantFindPicturesMsg = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// No row or no DATA column counts as a missing path.
			String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// The literal string "null" is treated the same as a missing path.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, cantFindPicturesMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The picked file is used directly, with no compressed copy, unlike the camera route.
			afterCropCompressFile = new File(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, cantFindPicturesMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			afterCropCompressFile = file;
		}
	}

	private void selectPicDilog() {
		// Index 0 opens the camera and index 1 the gallery; the switch below depends on this
		// order.
		final CharSequence[] items = {"相机拍摄", "手机相册"};
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0://拍摄
								startActionCamera();
								break;
							case 1://从本地
								selectPicFromLocal();
								break;
						}
					}
				})
				.create();
		dlg.setTitle("选择");
		dlg.show();
	}

	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile returns null when external storage is not mounted, and the intent then
		// carries that null as its output extra.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	private Uri getCameraTempFile() {
		Uri uri = null;
		// The temp directory is created only when storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.toastShort(this, "无法保存上传的图片，请检查SD卡");
			return uri;
		}
		String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";

		// Records orignPath as a side effect; the camera branch of onActivityResult compresses
		// from it.
		orignPath = ImageUtils.getTmpImgPath() + tempFileName;
		orignFile = new File(orignPath);
		orignUri = Uri.fromFile(orignFile);
		uri = orignUri;
		return uri;
	}

	/**
	 * 从本地选取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Before KitKat a generic image content picker is used; from KitKat on, the media store
		// image picker is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * One loading dialog is created on first use and reused by both requests, so every show and
	 * dismiss check refers to the same instance.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key down and consumed, so the default back handling never runs; like
		// the back view, it reports RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
