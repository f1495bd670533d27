/*
 * Runs the second step of a technician's certification: it collects company, position and
 * technical title, plus a work-card photo and a qualification-certificate photo taken by camera or
 * picked from the gallery. The field currentUploadStep is shared state: 0 means the work card and
 * 1 means the certificate. Tapping a photo area sets it, and the camera, gallery and upload code
 * all read it to choose which set of path fields to use. On submit the form is validated, then the
 * work card is uploaded, then the certificate, each in the success callback of the one before. The
 * two returned server paths are then sent with the form fields in one signed GET request. A single
 * lazily created loading dialog stays on screen across that whole chain.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CarModel;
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

public class TechManCertificationNextStep extends BaseActivity{

	private String TAG = getClass().getSimpleName();

	/**
	 * company, position, the two photo previews, and the two title widgets, of which only one is
	 * meant to be visible at a time.
	 */
	@ViewInject(R.id.comp)EditText comp;
	@ViewInject(R.id.post)EditText post;
	@ViewInject(R.id.work_img) ImageView work_img;     // 工作证照片
	@ViewInject(R.id.qc_img) ImageView qc_img;         // 资格证书照片
	@ViewInject(R.id.title_et) EditText title_et;   
	@ViewInject(R.id.title_tv) TextView title_tv;
	@ViewInject(R.id.drive_arrow_tech_level) ImageView drive_arrow_tech_level;
	@ViewInject(R.id.tech_title_layout) RelativeLayout tech_title_layout;

	/**
	 * Read once, when the activity object is built; dataRequest later sends its id as user_id.
	 */
	private User user = MobileUser.getInstance().getUser();
	/**
	 * Set from the "id" intent extra in onCreate; if the extra is absent, ""+stepId in dataRequest
	 * sends the text "null".
	 */
	private String stepId = "";

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);

	private CarModel carModel;
	/**
	 * Request code for gallery picks; the camera uses the literal request code 1.
	 */
	public static final int REQUEST_CODE_LOCAL = 19;
	/**
	 * Camera output location for the certificate slot (step 1), filled by getCameraTempFile and
	 * compressed in onActivityResult.
	 */
	private String orignPath_pc;
	private File orignFile_pc;
	private Uri orignUri_pc;
	private String cropPath;
	private File cropFile;
	private Uri cropUri;
	/**
	 * Target of the most recent compression, shared by both slots and overwritten on every camera
	 * result.
	 */
	private String compressPath;
	/**
	 * For either slot, the file submit checks and uploads is the compressed camera copy or the
	 * gallery file itself.
	 */
	private File afterCropCompressFile_qc; // current compress to be uploaded,
	// image file of qualification certificate 
	private File afterCropCompressFile_work; // 工作证 

	/**
	 * Camera output location for the work-card slot (step 0).
	 */
	private String orignPath_work;
	private File orignFile_work;
	private Uri orignUri_work;

	/**
	 * Tap handlers set it; submit resets it to 0; handleUploadImageData moves it 0 → 1 → 0 as each
	 * upload succeeds.
	 */
	private int currentUploadStep = 0;   // 0:work_card  1: certificate

	private String compressName = "";
	private Dialog mDialog;

	/**
	 * Both URLs are built as savepath + savename from the upload response and sent in dataRequest.
	 */
	private String qcImageURL = "";      // 资格证书图片服务端地址
	private String workImageURL = "";    // 工作证图片服务端地址 

	private InputMethodManager imm;
	/**
	 * Temporary upload copies, deleted once their upload succeeds.
	 */
	private File currentThumbFile_qc;
	private File currentThumbFile_work;


	/**
	 * The last entry (index 5 = length - 1) switches the title to free text instead of a fixed
	 * level.
	 */
	private String[] techLevelArray = new String[]{"初级","中级","高级","技师", "高级技师", "手动填写"}; // 6
	/**
	 * Remembered so the dialog reopens with the previous choice checked.
	 */
	private int techLevelSelectedIndex = 0;
	private String techLevelString = "初级";

	@OnClick(R.id.tech_title_layout)
	public void tech_title_layout(View v){
		techLevelSelectedDialog();
	}

	@OnClick(R.id.drive_arrow_tech_level)
	public void drive_arrow_tech_level(View v){
		techLevelSelectedDialog();
	}

	/**
	 * Back reports RESULT_OK to the caller whether or not anything was submitted.
	 */
	@OnClick(R.id.back) public void back(View v){ setResult(RESULT_OK); finish();}

	@OnClick(R.id.work_layout)
	public void work_layout(View v){
		// Must be set before the source dialog, because getCameraTempFile and onActivityResult
		// pick the slot from it.
		currentUploadStep = 0;
		selectPicDilog();
	}

	@OnClick(R.id.qc_layout)
	public void qc_layout(View v){
		currentUploadStep = 1;
		selectPicDilog();
	}

	@OnClick(R.id.submit)
	public void submit(View v) {

		if(filter()){
			// Reset so the upload chain always starts with the work card, even if the certificate
			// area was tapped last.
			currentUploadStep =  0;
			// Photos are checked after filter(), so only the first missing field or photo is
			// reported.
			if(afterCropCompressFile_work == null || !afterCropCompressFile_work.exists()){
				ToastUtil.toastShort(this, "请添加工作证照片");
				return;
			}

			if(afterCropCompressFile_qc == null || !afterCropCompressFile_qc.exists()){
				ToastUtil.toastShort(this, "请添加资格证书照片");
				return;
			}

			// Exceptions here are only logged; no upload starts.
			try {
				// 第一步： 上传工作证，第二步： 上传资格证
				uploadImageRequestHeader();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tech_man_certification_next_layout);
		ViewUtils.inject(this);

		// Identifies the first certification step record on the server; sent back as "id".
		stepId = getIntent().getStringExtra("id");
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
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

	/**
	 * Choosing a fixed level shows it in title_tv and clears title_et; choosing the last entry
	 * shows the empty title_et instead. For example, which = 2 shows the third label, while which
	 * = 5 opens free entry. filter and dataRequest read the title from whichever view is visible.
	 */
	private void techLevelSelectedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 最后一项为手动填写，显示输入框
		builder.setSingleChoiceItems(techLevelArray, techLevelSelectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TechManCertificationNextStep.this.techLevelSelectedIndex = which;
				if(which != techLevelArray.length - 1){
					title_et.setVisibility(View.GONE);
					title_tv.setVisibility(View.VISIBLE);
					title_tv.setText(techLevelArray[which]);
					title_et.setText("");
				}else{
					title_et.setVisibility(View.VISIBLE);
					title_tv.setVisibility(View.GONE);
					title_tv.setText("");

					// Makes the revealed edit field accept typing.
					title_et.setFocusable(true);
					title_et.setFocusableInTouchMode(true);
				}
				dialog.dismiss();
			}
		});
		builder.setTitle("选择");
		builder.create().show();
	}

	/** 隐藏输入法 */
	private void hideKeyboard(){
		if(imm == null)
			imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 显示选取图片来源的对话框 */
	private void selectPicDilog() {

		CharSequence[] items = { "相机拍摄", "手机相册" };

		AlertDialog dialog =  new AlertDialog.Builder(this)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch(item){
				case 0: startActionCamera();break;
				case 1: selectPicFromLocal();break;
				default:
					break;
				}
			}
		}).create();

		dialog.setTitle("选择");
		dialog.show();
	}


	///////////////////////////////////////////////camera local start/////////////////////////////////////////////////
	private void startActionCamera() {
		// The photo is written to the Uri from getCameraTempFile; onActivityResult then reads the
		// path stored for the slot, not the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		Uri orignUri = getCameraTempFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, orignUri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Builds a timestamped "camera_" path in the temp image directory and stores path, File and
	 * Uri in the fields of the current slot. Returns null with a toast when external storage is
	 * not mounted.
	 */
	private Uri getCameraTempFile() {

		Uri orignUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File savedir = new File(ImageUtils.getTmpImgPath());
			// The temp directory may not exist yet on first use.
			if (!savedir.exists()) 
				savedir.mkdirs();

			String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";

			if(currentUploadStep == 1){
				orignPath_pc = ImageUtils.getTmpImgPath() + tempFileName;
				orignFile_pc = new File(orignPath_pc);
				orignUri_pc = Uri.fromFile(orignFile_pc);

				orignUri = orignUri_pc;

			}else if(currentUploadStep == 0){
				orignPath_work = ImageUtils.getTmpImgPath() + tempFileName;
				orignFile_work = new File(orignPath_work);
				orignUri_work = Uri.fromFile(orignFile_work);

				orignUri = orignUri_work;
			}

		} else {
			ToastUtil.toastShort(this, "无法保存上传的图片，请检查SD卡");
		}
		return orignUri;
	}

	/**
	 * go local picture
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}

		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks change nothing, so earlier photos stay in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera result: the original is compressed into a new "compress_" file by
			// createImageThumbnail with arguments 720 and 80, and the preview shows it only if
			// that file now exists.
			case 1:

				if(currentUploadStep == 1){
					compressName = "compress_"+MyTime.getCurTime()+".jpg";
					compressPath = ImageUtils.getTmpImgPath() + compressName;
					// Assigned before compressing, so if compression fails the field points to a
					// missing file and submit asks for the photo again.
					afterCropCompressFile_qc = new File(compressPath);

					// image compress
					try {
						if(!StringUtil.empty(orignPath_pc)){
							// 根据新尺寸压缩图片
							ImageUtils.createImageThumbnail(TechManCertificationNextStep.this, orignPath_pc, compressPath, 720, 80);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (afterCropCompressFile_qc != null && afterCropCompressFile_qc.exists()) {

						// The image loader takes local files as file: URIs, hence the prefix.
						String afterCropCompressPath = "file:///" + compressPath;
						imageLoader.displayImage(afterCropCompressPath, qc_img, options, animateFirstListener);

						if (!getDialog().isShowing())
							getDialog().isShowing();

					}

				}else if(currentUploadStep == 0){

					// Same flow as above for the work-card slot.
					compressName = "compress_"+MyTime.getCurTime()+".jpg";
					compressPath = ImageUtils.getTmpImgPath() + compressName;
					afterCropCompressFile_work = new File(compressPath);

					// image compress
					try {
						if(!StringUtil.empty(orignPath_work)){
							// 根据新尺寸压缩图片
							ImageUtils.createImageThumbnail(TechManCertificationNextStep.this, orignPath_work, compressPath, 720, 80);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (afterCropCompressFile_work != null && afterCropCompressFile_work.exists()) {

						String afterCropCompressPath = "file:///" + compressPath;
						imageLoader.displayImage(afterCropCompressPath, work_img, options, animateFirstListener);

						if (!getDialog().isShowing())
							getDialog().isShowing();
					}
				}

				break;
			// Gallery result: sendPicByUri resolves the Uri and sets the slot's file directly,
			// with no compression step here.
			case REQUEST_CODE_LOCAL: //go local

				if (data != null) {
					Uri selectedImage = data.getData();

					if (selectedImage != null) {
						sendPicByUri(selectedImage);

						if(currentUploadStep == 1){

							if (afterCropCompressFile_qc != null && afterCropCompressFile_qc.exists()) {
								imageLoader.displayImage("file:///"+ afterCropCompressFile_qc.getAbsolutePath(), qc_img, options, animateFirstListener);
							}

						}else if(currentUploadStep == 0){

							if (afterCropCompressFile_work != null && afterCropCompressFile_work.exists()) {
								imageLoader.displayImage("file:///" + afterCropCompressFile_work.getAbsolutePath(), work_img, options, animateFirstListener);
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Looks up the file path for a picked Uri through the DATA column and stores it as the current
	 * slot's file. If no path is found, it shows a toast and returns, leaving the slot's earlier
	 * file unchanged.
	 */
	private void sendPicByUri(Uri selectedImage) {

		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);                
		String cantFindPicturesTip = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// No row or no DATA column counts as a missing path.
			String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
			cursor.close();

			// A literal "null" text is treated like a missing path.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, cantFindPicturesTip, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if(currentUploadStep == 1){
				afterCropCompressFile_qc = new File(picturePath);
			}else if(currentUploadStep == 0){
				afterCropCompressFile_work = new File(picturePath);
			}

		} else {
			// With no cursor, the Uri's path is taken as a file path, which suits file: Uris.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, cantFindPicturesTip, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if(currentUploadStep == 1){
				afterCropCompressFile_qc = file;
			}else if(currentUploadStep == 0){
				afterCropCompressFile_work = file;
			}
		}
	}


	/** 图片上传申请  */
	private void uploadImageRequestHeader() throws Exception {

		// Shown here and kept up through the whole chain; later callbacks dismiss it only when the
		// chain stops.
		if (!getDialog().isShowing()) 
			getDialog().show();

		String url = URLManager.uploadImageURL;
		RequestParams params = new RequestParams();

		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time_stamp", time_stamp);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("time_stamp", time_stamp);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_APP_SECRET");
		params.addBodyParameter("sign", sign);

		if(currentUploadStep == 1){

			currentThumbFile_qc = ImageUtils.getUploadThumbFileForCertificate(TechManCertificationNextStep.this, afterCropCompressFile_qc, currentUploadStep, 6);

			params.addBodyParameter("media", currentThumbFile_qc, "image/jpeg");

		}else if(currentUploadStep == 0){

			currentThumbFile_work = ImageUtils.getUploadThumbFileForCertificate(TechManCertificationNextStep.this, afterCropCompressFile_work, currentUploadStep, 6);

			params.addBodyParameter("media", currentThumbFile_work, "image/jpeg");
		}

		uploadImageOperate(params, url);
	}


	/** 处理图片上传 */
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

				if(responseInfo.result != null && (!responseInfo.result.equals(""))){

					try {
						JSONObject json = new JSONObject(responseInfo.result);
						handleUploadImageData(json);
					} catch (JSONException e) {
						e.printStackTrace();
						if (getDialog().isShowing())
							getDialog().dismiss();
					}

				} else if (getDialog().isShowing())
					getDialog().dismiss();
			}

			@Override
			public void onFailure(HttpException error,String msg) {  //图片上传失败
				Log.i(TAG, msg.toString());
				if (getDialog().isShowing())
					getDialog().dismiss();
			}
		});
	}

	/** 处理图片上传返回json解析  */
	private void handleUploadImageData(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			if(getDialog().isShowing())
				getDialog().dismiss();

			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, TechManCertificationNextStep.this);

		} else {
			JSONObject mediaObj = info.getJSONObject("info").getJSONObject("media");

			if ((currentUploadStep == 1)) { // upload certificate image successful
				ImageUtils.deleteFile(currentThumbFile_qc);

				// Reset before dataRequest so a later submit starts again from the work card.
				currentUploadStep = 0;//表示上传完成

				// pc路径
				qcImageURL =  mediaObj.getString("savepath") + mediaObj.getString("savename");

				try {
					dataRequest();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}else if(currentUploadStep ==  0){ // work image url
				// Must come before uploadImageRequestHeader, which picks the certificate file from
				// this value.
				currentUploadStep ++ ;
				
				ImageUtils.deleteFile(currentThumbFile_work);

				// pc路径
				workImageURL = mediaObj.getString("savepath") + mediaObj.getString("savename");

				// 完成一步，并开始下一步： 上传资格证
				try {
					uploadImageRequestHeader();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void dataRequest() throws IOException {
		if(!getDialog().isShowing())
			getDialog().show();

		String url = URLManager.techManCertificateInfoSubmitURL;
		HashMap<String,String> map = new HashMap<String, String>();

		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);  // 10
		map.put("time_stamp", time_stamp);
		map.put("user_id",""+user.getId());
		map.put("id", ""+ stepId);
		map.put("step", "2");
		map.put("company", comp.getText().toString());
		map.put("position", post.getText().toString());

		String techTitle = "";
		// The title comes from whichever widget is visible; if neither visible/gone pair holds, an
		// empty title is sent.
		if(title_tv.getVisibility() == View.VISIBLE && title_et.getVisibility() == View.GONE){
			techTitle = title_tv.getText().toString();
		}else if(title_et.getVisibility() == View.VISIBLE && title_tv.getVisibility() == View.GONE){
			techTitle = title_et.getText().toString();
		}
		map.put("title", ""+ techTitle);   
		map.put("employee_card_image", ""+ workImageURL);  
		map.put("certificates_image", ""+ qcImageURL);

		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestLink(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if(getDialog().isShowing())
					getDialog().dismiss();

				// A null body is ignored, and parse errors are only logged, leaving the user on
				// the form.
				if(responseInfo.result != null){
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
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: "+ msg);
				if(getDialog().isShowing())
					getDialog().dismiss();

			}
		});
	}


	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
	JSONException {
		int code = info.getInt("return_status");
		if (code != 1) { //failure
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,TechManCertificationNextStep.this);

		} else { // success

			ToastUtil.toastShort(this, "已提交，请等待审核通知");
			finish();
		}
	}

	@Override
	public boolean filter() {
		boolean valid = false;

		if (TextUtils.isEmpty(comp.getText().toString())) {
			ToastUtil.toastShort(this, "请填写单位名称");

		}else { 
			
			if(title_et.getVisibility() == View.VISIBLE){
				if(TextUtils.isEmpty(title_et.getText().toString())){
					ToastUtil.toastShort(this, "请填写职称");
					return valid;
				}
			}else if((title_tv.getVisibility() == View.VISIBLE)){
				if(TextUtils.isEmpty(title_tv.getText().toString())){
					ToastUtil.toastShort(this, "请填写职称");
					return valid;
				}
			}
			
			if(TextUtils.isEmpty(post.getText().toString())){
				ToastUtil.toastShort(this, "请填写职业工种");
			}else{
				valid = true;
			}
		}

		return valid;
	}

	/**
	 * One loading dialog is created on first use and reused by every show and dismiss call, so the
	 * upload and submit steps share a single instance.
	 */
	private Dialog getDialog(){
		if (mDialog == null)
			mDialog = AlertDialogUtil.loading(this);
		return mDialog;
	}

}
