/*
 * Publishes a circle post made of text and up to MAX_PICTURES pictures. imageList backs the grid,
 * and after each onActivityResult it ends with the adapter's add tile; pictures() gives the list
 * without the tile. publish checks the text, shows the loading dialog and starts uploadNext.
 * uploadNext uploads one thumbnail at a time, adds the server path to uploaded, and is called
 * again from the success callback until uploaded is as long as the picture list. Then dataRequest
 * sends the post with the joined paths. A failure at any point dismisses the dialog and stops the
 * chain.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.LocalImageAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageUtils;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new circle post: its text and up to nine pictures. The pictures are uploaded one after another,
 * then the post goes out with their paths; MyCircle gets 273 back and reloads.
 */
public class PubCircle extends BaseActivity {

	/**
	 * The cap on pictures; it is passed to the adapter and applied again in onActivityResult.
	 */
	private static final int MAX_PICTURES = 9;
	@ViewInject(R.id.post_content)
	EditText post_content;
	@ViewInject(R.id.pics_gv)
	GridView pics_gv;
	/**
	 * Backs the grid and is shared with the adapter, which reads it for display.
	 */
	private final LinkedList<ImageInfo> imageList = new LinkedList<ImageInfo>();
	private LocalImageAdapter mAdapter;
	/**
	 * Server paths of the pictures uploaded during the current publish. Its size is also the index
	 * of the next picture to upload.
	 */
	private final List<String> uploaded = new ArrayList<String>();
	/**
	 * The thumbnail now being uploaded. It is kept in a field so the success callback can delete
	 * it.
	 */
	private File currentThumbFile;
	private Dialog mDialog;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.add_img)
	public void add_img(View v) {
		// Recomputes how many more pictures may be picked before the check; at zero the picker is
		// not opened.
		mAdapter.setChoosableCount();
		if (mAdapter.getChoosableCount() > 0) {
			mAdapter.selectPicDilog();
		}
	}

	@OnClick(R.id.publish)
	public void publish(View v) {
		if (filter()) {
			getDialog().show();
			// Cleared first, so a retry after a failed chain uploads every picture again instead
			// of reusing paths from the earlier attempt.
			uploaded.clear();
			uploadNext();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_circle);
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
		mAdapter = new LocalImageAdapter(this, R.layout.faq_gv_item_three, imageList, MAX_PICTURES);
		pics_gv.setAdapter(mAdapter);
	}

	/** The pictures picked, without the add tile. */
	private List<ImageInfo> pictures() {
		List<ImageInfo> pictures = new ArrayList<ImageInfo>(imageList);
		// Drops the add tile from the copy; if the tile is not in the list, the copy is returned
		// unchanged.
		pictures.remove(mAdapter.imageAdd);
		return pictures;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the pictures unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Starts from the current pictures without the tile, so the tile is added back only once,
		// at the end.
		List<ImageInfo> pictures = pictures();
		if (requestCode == 0 && data != null) {
			// Request 0 brings a "selectedList" of pictures, which are added after the current
			// ones.
			pictures.addAll((ArrayList<ImageInfo>) data.getExtras().getSerializable("selectedList"));
		} else if (requestCode == 1 && new File(LocalImageAdapter.theLarge).exists()) {
			// Request 1 uses the file at LocalImageAdapter.theLarge, and adds it only if that file
			// exists.
			ImageInfo photo = new ImageInfo();
			// The id is the current time in milliseconds, negated, so photos added in different
			// milliseconds get different ids.
			photo.setId(-System.currentTimeMillis());
			photo.setData(LocalImageAdapter.theLarge);
			pictures.add(photo);
		} else if (requestCode == LocalImageAdapter.REQUEST_REMOVE && data != null) {
			// REQUEST_REMOVE replaces the whole list with the one sent back.
			pictures = (ArrayList<ImageInfo>) data.getExtras().getSerializable("selectedList");
		}
		imageList.clear();
		// Keeps at most MAX_PICTURES. With 7 current pictures and 5 picked, the 12 are cut to the
		// first 9 and the last 3 are dropped.
		imageList.addAll(pictures.subList(0, Math.min(pictures.size(), MAX_PICTURES)));
		// The add tile is appended after the pictures even when nine are present.
		imageList.add(mAdapter.imageAdd);
		mAdapter.notifyDataSetChanged();
	}

	/** Uploads the next picture not yet uploaded; after the last one the post goes out. */
	private void uploadNext() {
		List<ImageInfo> pictures = pictures();
		// This also holds with no pictures (0 == 0), so a post with text only goes straight to
		// dataRequest.
		if (uploaded.size() == pictures.size()) {
			try {
				dataRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		RequestParams params = new RequestParams();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Each upload is signed over the time stamp alone, using a map that holds only that field.
		params.addBodyParameter("time_stamp", time_stamp);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("time_stamp", time_stamp);
		try {
			params.addBodyParameter("sign", SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_SECRET"));
			// Makes the thumbnail for the picture at index uploaded.size(); that index and 3 are
			// passed through to ImageUtils.
			currentThumbFile = ImageUtils.getUploadThumbFileForCertificate(this,
					new File(pictures.get(uploaded.size()).getData()), uploaded.size(), 3);
		} catch (IOException e) {
			// If the picture cannot be read or its thumbnail cannot be made, the chain stops with
			// a message and nothing is posted.
			getDialog().dismiss();
			ToastUtil.toastShort(this, getString(R.string.cant_find_pictures));
			return;
		}
		params.addBodyParameter("media", currentThumbFile, "image/jpeg");
		XutilsHttp.uploadFile(params, URLManager.uploadImageURL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "upload image res: " + responseInfo.result);
				try {
					JSONObject info = new JSONObject(responseInfo.result);
					if (info.getInt("return_status") != 1) {
						getDialog().dismiss();
						ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), PubCircle.this);
						return;
					}
					JSONObject media = info.getJSONObject("info").getJSONObject("media");
					// The path is savepath joined directly to savename. For example, "img/" and
					// "a.jpg" give "img/a.jpg".
					uploaded.add(media.getString("savepath") + media.getString("savename"));
					// The thumbnail is deleted after its path is recorded and before the next
					// upload replaces currentThumbFile.
					ImageUtils.deleteFile(currentThumbFile);
					// Calling uploadNext from the callback keeps the uploads one at a time and in
					// list order, so uploaded keeps the pictures' order.
					uploadNext();
				} catch (JSONException e) {
					getDialog().dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				// A network failure ends the chain. uploaded keeps the paths collected so far
				// until the next publish clears it.
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {
		String url = URLManager.publishPostURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", "" + MobileUser.getInstance().getUser().getId());
		map.put("content", post_content.getText().toString());
		// The paths are joined with commas; for example, "a.jpg" and "b.jpg" give "a.jpg,b.jpg".
		map.put("images", TextUtils.join(",", uploaded));
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// The dialog is dismissed before parsing, so a reply that cannot be parsed leaves
				// the screen open with no message.
				getDialog().dismiss();
				try {
					parseResponseInfo(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			ToastUtil.toastShort(this, "发布成功");
			// Result code 273 tells MyCircle to reload; it is set without an Intent.
			setResult(273);
			finish();
		}
	}

	@Override
	public boolean filter() {
		// Pictures alone do not make a post: text made only of whitespace is rejected.
		if (TextUtils.isEmpty(post_content.getText().toString().trim())) {
			ToastUtil.toastShort(this, "帖子内容不能为空");
			return false;
		}
		return true;
	}

	/**
	 * Built once on first use and shared by the upload chain and the post request.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
