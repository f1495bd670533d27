/*
 * Lists the device's photo albums in a grid and returns the photos chosen inside one of them to
 * the caller. On first start, initdata queries album covers on a pool thread, and mHandler adds
 * them on the main thread to coverInfoList, the same list CoverListAdapter renders. Tapping an
 * album opens MyDevicePicActivity with that album and the choosable count. When that screen comes
 * back with RESULT_OK, backWithResult passes its selection on and this screen finishes.
 * onSaveInstanceState keeps the count and both lists, so a recreated screen can skip the query.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.adapter.LocalImageAdapter;
import cn.calrinor.app.model.CoverInfo;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.MediaStoreDao;
import cn.calrinor.app.utils.MyThreadPool;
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
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 手机相册展示
 * 
 * @ClassName:  MyDevicePhotoActivity   
 */
public class MyDevicePhotoActivity extends Activity {
	
	@ViewInject(R.id.nav_left_btn)
	Button btnBack;
	
	@ViewInject(R.id.ntv_loading_pb)
	ProgressBar prsBar;
	
	@ViewInject(R.id.grid)
	GridView gridView;
	
	/**
	 * Replaced by each getView call with the thumbnail display options before a cover is loaded.
	 */
	private DisplayImageOptions picOptions;
	public static final String	TAG				= "MyDevicePhotoActivity";
	/**
	 * Message code that mHandler matches to know the album query has finished.
	 */
	public static final int		LOAD_OVER		= 101;
	/**
	 * Request code for MyDevicePicActivity; onActivityResult ignores results with any other code.
	 */
	public static final int		REQUEST_PIC		= 2;
	/**
	 * MyDevicePicActivity checks for this code in its own results to send the selection at once;
	 * this class never sets it.
	 */
	public static final int		RESULT_OK_SEND	= 3;
	
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, 
			MediaStore.Images.Media.DATA, 
			MediaStore.Images.Media._ID,
			};
	/** 可选择的张数 */
	private int choosableCount = LocalImageAdapter.MAX_IMGSIZE;
	private CoverListAdapter mAdapter;
	private ArrayList<CoverInfo> coverInfoList = null;
	/**
	 * Stays null until the first result with data arrives from MyDevicePicActivity, then grows by
	 * each returned list.
	 */
	private ArrayList<ImageInfo> selectedList = null;// 已经选择的图片的列表

	private ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@OnClick(R.id.nav_left_btn)
	public void nav_left_btn_click(View view){
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_album_v);
		ViewUtils.inject(this);

		initBase(savedInstanceState);
		initListen();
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

	public void initUi() {
		// Nothing
	}


	public void initListener() {
	}

	/**
	 * Restores state when the screen is recreated; otherwise it reads the limit from the launching
	 * intent, 0 if absent. It then binds the adapter and starts the query only when no albums are
	 * present. Example: after rotation with 5 albums saved, the grid fills from the bundle and no
	 * query runs; with an empty saved list the progress bar shows and the query runs again.
	 */
	@SuppressWarnings("unchecked")
	private void initBase(Bundle savedInstanceState) {
		/*
		 * 界面需要重新（横竖屏切换）
		 */
		coverInfoList = new ArrayList<CoverInfo>();
		if (savedInstanceState != null) {
			// Hidden first on recreation; it is shown again below only if the restored list is
			// empty.
			prsBar.setVisibility(View.GONE);
			coverInfoList = (ArrayList<CoverInfo>) savedInstanceState.getSerializable("coverInfoList");
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			choosableCount = savedInstanceState.getInt("choosableCount");
		} else {
			choosableCount = getIntent().getIntExtra("choosableCount", 0);// 选取张数
		}
		Log.e(TAG, "choosableCount:" + choosableCount);
		// The adapter holds this same list instance; mHandler appends the loaded albums to it
		// rather than replacing it, so notifyDataSetChanged sees the new rows.
		mAdapter = new CoverListAdapter(this, R.layout.albums_item_v, coverInfoList);
		gridView.setAdapter(mAdapter);
		if (coverInfoList == null || coverInfoList.size() == 0) {
			prsBar.setVisibility(View.VISIBLE);
			initdata();
		}
	}

	private void initdata() {
		// The query runs on the pool thread; the albums are posted back through mHandler, which
		// was created on the main thread, and added to the list there.
		myThreadPool.execute(new Thread() {
			// The Thread object serves only as a Runnable here: the pool calls its run method, and
			// the thread itself is never started.
			public void run() {
				super.run();
				Log.d(TAG, "---------run----------");
				List<CoverInfo> found = MediaStoreDao.queryCoverInfo( //
						MyDevicePhotoActivity.this, //
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, //
						MediaStoreDao.COVER_INFO, null, null, null);
				Log.d(TAG, "coverInfoList:" + String.valueOf(found));
				// obtainMessage ties the message to mHandler, so sendToTarget delivers the found
				// list as msg.obj to handleMessage on the main thread.
				mHandler.obtainMessage(LOAD_OVER, found).sendToTarget();
			}
		});

	}

	/**
	 * Handles only LOAD_OVER; any other message code is ignored.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_OVER:
					// Hidden once the query has delivered, whether or not any album was found.
					prsBar.setVisibility(View.GONE);
					coverInfoList.addAll((List<CoverInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();

					break;

			}
		}

	};

	private void initListen() {
		// A tap passes the tapped row's CoverInfo, read back from the adapter, plus the current
		// limit to MyDevicePicActivity.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyDevicePhotoActivity.this, MyDevicePicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("coverInfo", (CoverInfo) parent.getAdapter().getItem(position));
				bundle.putInt("choosableCount", choosableCount);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_PIC);// 取得图片
			}
		});
	}

	/**
	 * Finishes only when the view given is the back button; any other view does nothing.
	 */
	public void btnClick(View v) {
		if (v == btnBack) {
			finish();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match those read in initBase; saving coverInfoList lets a rotation skip
		// the MediaStore query.
		outState.putInt("choosableCount", choosableCount);
		outState.putSerializable("coverInfoList", coverInfoList);
		outState.putSerializable("selectedList", selectedList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PIC && data != null) {
			if (selectedList == null) {
				selectedList = new ArrayList<ImageInfo>();
			}
			selectedList.addAll((ArrayList<ImageInfo>) data.getExtras().getSerializable("selectedList"));
			Log.e(TAG, "-----1---selectedList.size:" + selectedList.size());
			if (resultCode == RESULT_OK) {
				backWithResult();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands the collected selection back to the activity that started this one under the key
	 * "selectedList", then closes.
	 */
	private void backWithResult() {
		Log.e(TAG, "-----2---selectedList.size:" + selectedList.size());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedList", selectedList);// 选择的图片
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);// 回调方法
		finish();
	}

	/**
	 * Binds each album to a row of cover, name and photo count, reusing recycled rows through a
	 * ViewHolder stored as the view's tag.
	 */
	class CoverListAdapter extends ArrayAdapter<CoverInfo> {
		ImageSize imgSize=new ImageSize(100, 100);
		private int resourceId;

		private class ViewHolder {
			ImageView	imgCover;
			TextView	txtCount, txtName;

		}

		public CoverListAdapter(Context context, int resource, List<CoverInfo> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(this.resourceId,null);
				itemHolder = new ViewHolder();

				convertView.setTag(itemHolder);

				itemHolder.imgCover = (ImageView) convertView.findViewById(R.id.cover_iv);
				itemHolder.txtCount = (TextView) convertView.findViewById(R.id.covercount_tv);
				itemHolder.txtName = (TextView) convertView.findViewById(R.id.covername_tv);

			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			// turn the url into a bitmap
			itemHolder.imgCover.setImageResource(R.drawable.pic_loading_s);
			// The placeholder set just above shows first, so a recycled row never keeps the
			// previous album's cover while the new one loads.
			CoverInfo coverInfo = getItem(position);
			if (coverInfo != null && coverInfo.getImageInfo() != null) {
				ImageInfo imgInfo = coverInfo.getImageInfo();
				// Albums whose cover has no file path keep the placeholder but still show their
				// name and count.
				if (!StringUtil.empty(imgInfo.getData())) {
					// Sets fields on the shared ImageDisplayOptionFactory.decodingOptions object
					// on every bind, before the thumbnail options are fetched.
					ImageDisplayOptionFactory.decodingOptions.inPurgeable=true;
					ImageDisplayOptionFactory.decodingOptions.inInputShareable=true;
					ImageDisplayOptionFactory.decodingOptions.inSampleSize=10;
					ImageDisplayOptionFactory.decodingOptions.outWidth=120;
					ImageDisplayOptionFactory.decodingOptions.outHeight=120;
					picOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_THUMB);
					imageLoader.displayImage("file://" + imgInfo.getData(), itemHolder.imgCover, picOptions);
				}
				itemHolder.txtName.setText(coverInfo.getName());
				// The count text is the album size followed by 张; for example, 12 gives "12张".
				itemHolder.txtCount.setText(new StringBuilder().append(coverInfo.getSize()).append("张").toString());
			}

			return convertView;
		}
	}
}
