/*
 * Shows the chosen images full screen in a pager, lets the user delete them one at a time, and
 * returns the remaining list to the caller. The list and the start page come from saved state or
 * from the extras. SelPhotoFragment pages reach this screen through its static mContent.
 * loadBitmap serves a bitmap from an LRU cache that is created on first use, or decodes it on an
 * AsyncTask and caches the result. A deletion rebuilds every page; deleting the last image empties
 * the list and returns.
 */
package cn.calrinor.app.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.fragment.SelPhotoFragment;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.utils.ImageUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.view.ImgBrowserViewPager;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 本地图片查看
 */
public class MyPicRemoveActivity extends FragmentActivity {
	public static final String TAG = "MyPicRemoveActivity";
	/**
	 * 导航条
	 */
	private View topView;
	
	/**
	 * 返回
	 */
	private ImageView btnBack;
	/**
	 * 编号
	 */
	private TextView txtIndex;
	/**
	 * 删除
	 */
	private ImageView btnDelete;
	/**
	 * 菜单内容的显示和关闭
	 */
	private boolean isShowMenu = true;
	
	/**
	 * 显示图片集合的适配器
	 */
	private ImageViewPagerAdapter mAdapter;
	
	/**
	 * 图片数量
	 */
	private int picsCount;
	/**
	 * 显示图片的宽度
	 */
	public static int DISPLAY_WIDTH = 0;

	/**
	 * 以选择照片
	 */
	private ArrayList<ImageInfo> selectedList;
	
	/**
	 * 显示图片
	 */
	private ImgBrowserViewPager mViewPager;
	/**
	 * 当前页数
	 */
	private int position;
	/**
	 * 缩放部件
	 */
	public static PhotoViewAttacher mAttacher;
	
	
	/**
	 * 图片缓存
	 */
    private LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.nav_left_btn)
	public void nav_left_btn_click(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_browser_remove_v);
		
		// bundView must run before initBase, which writes the index text and the pager.
		bundView();
		initBase(savedInstanceState);
		initData();
		initListent();
	}
	
	/**
	 * 绑定页面控件
	 */
	private void bundView() {
		
		topView = findViewById(R.id.nav_container_rl);
		btnBack = (ImageView)findViewById(R.id.nav_left_btn);
		txtIndex = (TextView)findViewById(R.id.nav_index);
		btnDelete = (ImageView)findViewById(R.id.nav_right_btn);
		
		mViewPager = (ImgBrowserViewPager)findViewById(R.id.view_pager);
		
	}
	
	/**
	 * 初始化基本数据及视图
	 * @param savedInstanceState
	 */
	private void initBase(Bundle savedInstanceState){
		//初始化参数
		selectedList = new ArrayList<ImageInfo>();
		if (savedInstanceState != null) {
			
			// Saved state takes precedence over the extras; selectedList has no default, so one of
			// the two bundles must supply it.
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			position = savedInstanceState.getInt("position");
			
		} else {
			Bundle mBundle = getIntent().getExtras();
			if (mBundle != null) {
				
				selectedList = (ArrayList<ImageInfo>) mBundle.getSerializable("selectedList");
				position = mBundle.getInt("position");
				
			}
		}
		picsCount = selectedList.size();
		
		initPage();
		
		initDisplayWidth(getResources().getConfiguration());
		
		mAdapter = new ImageViewPagerAdapter(getSupportFragmentManager());
		// Set before setAdapter, so the pages the adapter creates can reach this screen.
		SelPhotoFragment.mContent = this;
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
	}
	
	private void initData() {
	}
	
	/**
	 * 显示页数
	 */
	private void setIndexText() {
		txtIndex.setText(new StringBuilder(String.valueOf(position + 1))
					.append("/").append(picsCount).toString());
	}
	
	/**
	 * 是否显示导航条
	 */
	public void setMenu(){
		Log.e(TAG, "-----setMenu-------");
		if (isShowMenu) {
			
			topView.setVisibility(View.GONE);
			
			isShowMenu = false;
		} else {
			topView.setVisibility(View.VISIBLE);
			
			isShowMenu = true;
		}
	}
	
	/**
	 * 初始化页面显示
	 */
	private void initPage() {
		setIndexText();
	
	}

	/**
	 * 数据处理
	 */
	private void initListent() {
		View.OnClickListener myListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.nav_left_btn:
					backWithResult(RESULT_OK);
					break;
				case R.id.nav_right_btn:
					
					// Example: with 3 items at position 2, the removal leaves 2 items, so position
					// becomes 1; at position 1 of 3, position stays 1 and now shows the former
					// third image.
					if (selectedList.size() > 1) {
						Log.e(TAG, "selectedList.size():"+selectedList.size());
						Log.e(TAG, "position:"+position);
						selectedList.remove(position);
						
						if (position == selectedList.size()) {
							position = position -1;
						}
						
						// getItemPosition returns POSITION_NONE, so this call makes every page be
						// rebuilt against the shrunken list.
						mAdapter.notifyDataSetChanged();
						
						picsCount = selectedList.size();
						setIndexText() ;
						
					} else {
						// Removing the last image empties the list and returns at once, so the
						// pager is never left with zero pages.
						selectedList.clear();
						backWithResult(RESULT_OK);
					}
					
					break;
				
				default:
					break;
				}
			}
		};
		
		btnBack.setOnClickListener(myListener);
		btnDelete.setOnClickListener(myListener);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.e(TAG, "----onPageSelected-----");
				MyPicRemoveActivity.this.position = position;
				initPage();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}});
	}
	
	/**
	 * 初始化容器宽度
	 * @param config
	 */
	private void initDisplayWidth(Configuration config) {
		// DISPLAY_WIDTH is taken from getScreenHeight in landscape and from getScreenWidth in
		// portrait; any other orientation value keeps the previous width.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			DISPLAY_WIDTH = ScreenUtil.getScreenHeight(this);
		}else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			DISPLAY_WIDTH = ScreenUtil.getScreenWidth(this);
		}
	}
	
	/**
	 * 屏幕方向改变
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.e(TAG, "-------onConfigurationChanged----config:"+config);
		
		initDisplayWidth(config);

		
		super.onConfigurationChanged(config);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The same keys as the extras, so initBase reads either bundle alike.
		outState.putInt("position", position);
		outState.putSerializable("selectedList", selectedList);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * viewpager适配器
	 */
	class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
		public ImageViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SelPhotoFragment.newInstance(selectedList.get(position));
		}

		@Override
		public int getCount() {
			return selectedList.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			
			return super.instantiateItem(container, position);
		}
		@Override
		public int getItemPosition(Object object) {
			// Treating each page as gone makes notifyDataSetChanged recreate all pages, so indexes
			// after a deleted item show the shifted images.
			return POSITION_NONE;
		}
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
			// The cache is created lazily, so it may still be null; the size check skips indexes
			// that are past the end of the list after a deletion.
			if (mMemoryCache != null) {
				if ((position < selectedList.size()) && (mMemoryCache.get(selectedList.get(position).getData()) != null)) {
					mMemoryCache.get(selectedList.get(position).getData()).recycle();
					mMemoryCache.remove(selectedList.get(position).getData());
				}
			}
            super.destroyItem(container, position, object);
            
        }
	}
	
	/**
	 * 图片缓存
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A key that is already cached keeps its first bitmap; later puts for it are ignored.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
	/**
	 * 获取缓存图片
	 * @param key
	 * @return
	 */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
	
	/**
	 * 图片加载
	 * @param imageInfo
	 * @param imageView
	 */
	public void loadBitmap(ImageInfo imageInfo, ImageView imageView) {
		if (mMemoryCache == null) {
			// 取应用可用内存的1/8作为缓存大小
			int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// The memory class is in megabytes; for example, 64 gives 1024*1024*64/8 = 8388608, an
			// 8 MB cap, which sizeOf counts in bytes.
			final int cacheSize = 1024 * 1024 * memClass / 8;
	        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	            @SuppressLint("NewApi")
				@Override
	            protected int sizeOf(String key, Bitmap bitmap) {
	                    return bitmap.getRowBytes() * bitmap.getHeight();
	            }
	        };
		}
		
		// The key is the image data value, the same value destroyItem and onPostExecute use to
		// reach the entry.
		final String imageKey = String.valueOf(imageInfo.getData());
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
		if (bitmap != null) {
			((PhotoView) imageView).setImageBitmap(bitmap);
		} else {
			// The caller must pass a PhotoView, since the view is cast to one here.
			BitmapWorkerTask task = new BitmapWorkerTask((PhotoView) imageView);
	        task.execute(imageInfo);
		}
		
	}

	/**
	 * 异步加载图片
	 */
	class BitmapWorkerTask extends AsyncTask<ImageInfo, String, Bitmap> {
		private final WeakReference imageViewReference;
		/**
		 * Set on the worker thread in doInBackground and read in onPostExecute to key the cache.
		 */
		private ImageInfo data = null;

		public BitmapWorkerTask(PhotoView imageView) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference(imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(ImageInfo... params) {
			data = params[0];
			return ImageUtils.getBrowseBitmap(data);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null decode result, or a view that has already been collected, leaves both the
			// view and the cache untouched.
			if (imageViewReference != null && bitmap != null) {
				final PhotoView imageView = (PhotoView) imageViewReference.get();
				if (imageView != null) {
				    imageView.setImageBitmap(bitmap);
				    addBitmapToMemoryCache(data.getData(), bitmap);
				}
			}
		}
	}
	
	/**
	 * 监听返回键，判断是否需要返回结果
	 * @param keyCode 
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The key press is consumed, so the screen leaves only through backWithResult with
		// RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backWithResult(RESULT_OK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回处理数据
	 * @param resultCode
	 */
	private void backWithResult(int resultCode) {
		Intent intent = new Intent();
		Bundle  bundle = new Bundle();
		// Only the list is returned, possibly emptied; the caller reads the deletions from it.
		bundle.putSerializable("selectedList", selectedList);
		
		intent.putExtras(bundle);
		setResult(resultCode, intent);
		Log.e(TAG, "return");
		finish();
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pages reach this screen through a static field; a closed screen is let go here,
		// unless a newer one has already taken its place.
		if (SelPhotoFragment.mContent == this) {
			SelPhotoFragment.mContent = null;
		}
	}
	
}
