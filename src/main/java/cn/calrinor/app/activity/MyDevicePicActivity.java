/*
 * Shows the photos of one album in a grid, lets the user tick up to choosableCount of them, and
 * returns the ticked ones in selectedList. initBase builds a MediaStore selection from the album's
 * bucket id, a worker thread queries the images, and mHandler fills imageInfoList on the main
 * thread. Tapping a photo opens MyDevicePicBrowser with both lists. Its result replaces
 * selectedList and then either refreshes the grid or sends at once. setButtonText drives the send
 * button from selectedList, and the tick handler checks selectedCount against choosableCount
 * before it allows a tick.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrinor.app.R;
import cn.calrinor.app.model.CoverInfo;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.MediaStoreDao;
import cn.calrinor.app.utils.StringUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyDevicePicActivity extends Activity {
	@ViewInject(R.id.nav_left_btn)
	Button btnBack;
	
	@ViewInject(R.id.nav_right_btn)
	Button btnSend;

	
	@ViewInject(R.id.ntv_loading_pb)
	ProgressBar prsBar;

	@ViewInject(R.id.nav_title_tv)
	TextView txtTitle;
	
	@ViewInject(R.id.grid)
	GridView gridView;

	public static final String	TAG		= "MyDevicePicActivity";
	/**
	 * Message code for the finished image query, matched in mHandler.
	 */
	public static final int		LOAD_OVER		= 101;
	
	private DisplayImageOptions picOptions;
	private ImageListAdapter mAdapter;
	private CoverInfo coverInfo;
	/**
	 * Kept in step with selectedList by the tick handler, and reset to that list's size by
	 * setButtonText.
	 */
	private int selectedCount = 0;// 当前选择张数
	/**
	 * Read from the launching intent with a default of 0, or restored from saved state.
	 */
	private int choosableCount = 0;// 允许选择的张数
	/**
	 * Read back in initSavedInstance; when it is true, the saved lists and limit are not restored.
	 */
	private boolean isSkip = false;
	private boolean isRemoving = false;
	private ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
	private ArrayList<ImageInfo> selectedList = new ArrayList<ImageInfo>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Stays null when no album was passed; initBase sets it to limit the query to one bucket.
	 */
	private String selection = null;
	@OnClick(R.id.nav_left_btn)
	public void nav_left_btn(View view){
		finish();
	}
	/**
	 * Returns the current selection with RESULT_OK. onActivityResult also calls it with a null
	 * view, which this method never reads.
	 */
	@OnClick(R.id.nav_right_btn)
	public void rightSend(View view){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedList", selectedList);// 选择的图片
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_pics_v);
		ViewUtils.inject(this);

		initBase(savedInstanceState);
	}

	/**
	 * On recreation the saved state is used and no query runs; otherwise the album and the limit
	 * come from the launching intent.
	 */
	private void initBase(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			initSavedInstance(savedInstanceState);
		} else {
			Log.e(TAG, "----bbbbbbb----");
			prsBar.setVisibility(View.VISIBLE);
			coverInfo = (CoverInfo) getIntent().getExtras().getSerializable("coverInfo");
			choosableCount = getIntent().getIntExtra("choosableCount", 0);

			if (coverInfo != null) {
				txtTitle.setText(coverInfo.getName());
				// For an album with id 123, the selection reads _id in (select _id from images
				// where bucket_id='123'), which keeps only that album's rows.
				selection = MediaStore.Images.Media._ID + " in (select " + MediaStore.Images.Media._ID + " from images where " + MediaStore.Images.Media.BUCKET_ID + "='"
						+ coverInfo.getId() + "')";
			}
		}
		// Runs before the adapter exists, so the button shows the restored or empty count at once,
		// e.g. "发送(0/9)" and disabled on a fresh start.
		setButtonText();
		mAdapter = new ImageListAdapter(MyDevicePicActivity.this, R.layout.pics_item_v, imageInfoList);
		gridView.setAdapter(mAdapter);

		if (savedInstanceState == null) {
			initdata();
		}
		// Cleared after every create, so the flag only marks a browser opened from this instance.
		isSkip = false;
	}

	/**
	 * The query thread starts only when an album was passed; without one, no rows load.
	 */
	private void initdata() {
		Thread t = new Thread() {
			public void run() {
				Log.d(TAG, "---------run----------");
				// Queries on the worker thread, newest first by DATE_TAKEN; the rows go to mHandler,
				// which adds them to the list the adapter holds on the main thread.
				List<ImageInfo> found = MediaStoreDao.queryImageInfo( //
						MyDevicePicActivity.this, //
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, //
						MediaStoreDao.IMAGE_INFO, //
						selection, null, //
						MediaStore.Images.Media.DATE_TAKEN + " desc");
				Log.d(TAG, "imageInfoList:" + String.valueOf(found));
				mHandler.obtainMessage(LOAD_OVER, found).sendToTarget();
			}
		};
		if (coverInfo != null) {
			t.start();
		}
	}

	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_OVER:
					prsBar.setVisibility(View.GONE);
					// Rows are added to the list instance the adapter holds, and setButtonText
					// then refreshes the count.
					imageInfoList.addAll((List<ImageInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
					setButtonText();

					break;

			}
		}

	};

	/**
	 * Derives selectedCount from selectedList, writes "发送(n/limit)" and enables the button only
	 * when n is above zero. Example: 2 ticked of 9 gives "发送(2/9)", enabled.
	 */
	public void setButtonText() {
		selectedCount = selectedList.size();
		btnSend.setText( "发送(" + selectedCount + "/" + choosableCount + ")");
		if (selectedCount == 0) {
			btnSend.setEnabled(false);
		} else {
			btnSend.setEnabled(true);
		}
	}

	@SuppressWarnings("unchecked")
	private void initSavedInstance(Bundle savedInstanceState) {
		Log.e(TAG, "----aaaaaaaaaa----");
		prsBar.setVisibility(View.GONE); // setVisibility 设置View可见性
		isSkip = savedInstanceState.getBoolean("isSkip");
		if (!isSkip) {
			imageInfoList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageInfoList");
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			choosableCount = savedInstanceState.getInt("choosableCount");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in initSavedInstance. isSkip is not saved, so
		// the lists are always restored; a result from the browser then replaces them.
		outState.putInt("choosableCount", choosableCount);
		outState.putSerializable("imageInfoList", imageInfoList);
		outState.putSerializable("selectedList", selectedList);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The browser hands back its lists: RESULT_OK after back (keep its ticks here),
		// RESULT_OK_SEND to send them.
		if (requestCode == 2 && data != null) {
			// The browser's selection replaces this screen's whenever data comes back, whatever
			// the result code.
			selectedList = (ArrayList<ImageInfo>) data.getExtras().getSerializable("selectedList");
			// RESULT_OK_SEND is the constant 3 from MyDevicePhotoActivity; rightSend passes the
			// selection on as RESULT_OK.
			if (resultCode == MyDevicePhotoActivity.RESULT_OK_SEND) {
				rightSend(null);
			} else if (resultCode == RESULT_OK) {
				// Cleared and refilled rather than reassigned, so the adapter, which holds this
				// list instance, sees the browser's rows.
				imageInfoList.clear();
				imageInfoList.addAll((ArrayList<ImageInfo>) data.getExtras().getSerializable("imageInfoList"));
				mAdapter.notifyDataSetChanged();
				setButtonText();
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
	 * Binds each image to a row with a thumbnail, a tick button and a cover button. Both listeners
	 * are set again on every bind, so a recycled row acts on its current item and position.
	 */
	class ImageListAdapter extends ArrayAdapter<ImageInfo> {
		ImageSize imgSize=new ImageSize(100, 100);
		private int resourceId;

		private class ViewHolder {
			ImageView		imgCover;
			ImageButton	coverImgb;
			Button			coverView;

		}

		public ImageListAdapter(Context context, int resource, List<ImageInfo> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(this.resourceId, null);
				itemHolder = new ViewHolder();

				convertView.setTag(itemHolder);

				itemHolder.imgCover = (ImageView) convertView.findViewById(R.id.cover_iv);
				itemHolder.coverView = (Button) convertView.findViewById(R.id.cover_v);
				itemHolder.coverImgb = (ImageButton) convertView.findViewById(R.id.cover_ib);
				
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			// turn the url into a bitmap
			final ImageInfo imageInfo = imageInfoList.get(position);
			itemHolder.imgCover.setImageResource(R.drawable.pic_loading_s);

			// Tick state comes from each ImageInfo, so a recycled row shows the tick and the
			// 0x66000000 shade only when its current image is selected.
			if (imageInfo != null) {
				if (!StringUtil.empty(imageInfo.getData())) {
					ImageDisplayOptionFactory.decodingOptions.inPurgeable=true;
					ImageDisplayOptionFactory.decodingOptions.inInputShareable=true;
					ImageDisplayOptionFactory.decodingOptions.inSampleSize=10;
					ImageDisplayOptionFactory.decodingOptions.outWidth=120;
					ImageDisplayOptionFactory.decodingOptions.outHeight=120;
					picOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_THUMB);
					imageLoader.displayImage("file://" + imageInfo.getData(), itemHolder.imgCover, picOptions);
				}
				if (imageInfo.isSelected()) {
					itemHolder.coverImgb.setImageResource(R.drawable.select_src);
					itemHolder.coverView.setBackgroundColor(0x66000000);
				} else {
					itemHolder.coverImgb.setImageDrawable(null);
					itemHolder.coverView.setBackgroundColor(0x00000000);
				}
				// 浏览原图片
				itemHolder.coverView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e(TAG, "-----click-----");
						// Opens the browser at the tapped position with both lists and the limit;
						// its answer reaches onActivityResult under request code 2.
						Intent intent = new Intent(MyDevicePicActivity.this, MyDevicePicBrowser.class);
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);// 开始位置
						bundle.putSerializable("imageInfoList", imageInfoList);
						bundle.putSerializable("selectedList", selectedList);
						bundle.putInt("choosableCount", choosableCount);
						intent.putExtras(bundle);

						// Marks that the browser was opened. onSaveInstanceState saves no flag, so
						// initSavedInstance always restores the lists.
						isSkip = true;
						startActivityForResult(intent, 2);
					}
				});

				// Final copy of the holder so the listener below can update this row's views.
				final ViewHolder holder = itemHolder;
				// 按钮点击取消或者选择图片
				itemHolder.coverImgb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Log.d(TAG, "------click---------");

						// Unticking removes the image from selectedList and lowers the count;
						// ticking is refused once selectedCount reaches choosableCount.
						if (imageInfo.isSelected()) {
							Log.d(TAG, "取消");
							imageInfo.setSelected(false);
							holder.coverImgb.setImageDrawable(null);
							holder.coverView.setBackgroundColor(0x00000000);
							selectedList.remove(imageInfo);
							selectedCount--;
						} else {
							Log.d(TAG, "选中");
							// With choosableCount 0 nothing can be selected. At the limit
							// selectedCount equals choosableCount, so the toast names the limit.
							if(selectedCount == choosableCount){
								Toast.makeText(getContext(), "最多只能选择"+selectedCount+"张照片", Toast.LENGTH_SHORT).show();
								return;
							}
							imageInfo.setSelected(true);
							holder.coverImgb.setImageResource(R.drawable.select_src);
							holder.coverView.setBackgroundColor(0x66000000);
							selectedList.add(imageInfo);
							selectedCount++;
						}
						// Recomputes selectedCount from selectedList and refreshes the button
						// label and enabled state after either change.
						setButtonText();
					}
				});
			}
			return convertView;
		}
	}
}
