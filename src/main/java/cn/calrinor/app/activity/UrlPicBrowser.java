/*
 * Shows a swipeable, zoomable gallery of remote pictures and lets the user save or rotate the one
 * on screen. The picture list and starting page come from the saved state or the launching intent,
 * and each page is a PicFragment made by the inner adapter. Pages call back into this activity
 * through the static PicFragment.mContent to load a low-quality cover first and, for the current
 * page only, the full picture with a progress wheel. The static mAttacher and DISPLAY_WIDTH are
 * shared state: the save, rotate and matrix-change code read them, and
 * ImgBrowserViewPager.scrollDirection is set from them.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.fragment.PicFragment;
import cn.calrinor.app.model.ImageInfoModel;
import cn.calrinor.app.utils.DepthPageTransformer;
import cn.calrinor.app.utils.FileUtil;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.view.CirclePageIndicator;
import cn.calrinor.app.view.ImgBrowserViewPager;
import cn.calrinor.app.view.ProgressWheel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UrlPicBrowser extends FragmentActivity {
	public static final String TAG = "UrlPicBrowser";
	/**
	 * Replaced each time loadSmallBitmap runs for the current page, so rotate, update and tap
	 * handling act on the most recently attached image.
	 */
	public static PhotoViewAttacher mAttacher;
	/**
	 * Right-hand bound that MatrixChangeListener compares picture edges against; set by
	 * initDisplayWidth.
	 */
	public static int DISPLAY_WIDTH = 0;
	private ImgBrowserViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ProgressWheel progressWheel;
	private FragmentManager fm;
	private ImageViewPagerAdapter mAdapter;
	private int picsCount;
	private ArrayList<ImageInfoModel> imagelList=new ArrayList<ImageInfoModel>();
	/**
	 * Keys are page positions as strings, values are picture paths; an entry means a save was
	 * already started for that page.
	 */
	private HashMap<String,String> loadedMap=new HashMap<String,String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_BUSINESS);
	private DisplayImageOptions picOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_PRO_IMG);
	private int position;
	/**
	 * Degrees last applied by the rotate button; reset to 0 whenever a new page is selected.
	 */
	private int rotation=0;
	private Button saveButton,rotateButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urlpic_browser_v);
		// Views are bound first because initBase and initData use mIndicator and mViewPager.
		bundView();
		initBase(savedInstanceState);
		initData();
		initListent();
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
	protected void onDestroy() {
		super.onDestroy();
		// The pages reach this screen through a static field; a closed screen is let go here,
		// unless a newer one has already taken its place.
		if (PicFragment.mContent == this) {
			PicFragment.mContent = null;
		}
	}

	private void loadImage(String picUrl) {
		// The key is recorded before the download starts, so a second tap on Save for the same
		// page only shows the toast.
		loadedMap.put(position+"", picUrl);
		Log.e(TAG, "------------"+picUrl);
		String curImgUrl= URLManager.URL_IMAGE_BASE+picUrl;
		downloadImg(UrlPicBrowser.this,curImgUrl);
	}

	private void bundView() {
		mViewPager = (ImgBrowserViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		saveButton=(Button) findViewById(R.id.save_btn);
		rotateButton=(Button) findViewById(R.id.rotate_btn);
	}

	private void initBase(Bundle savedInstanceState) {
		// Saved state takes priority over the intent, so after recreation the list and page come
		// from onSaveInstanceState rather than the extras.
		if (savedInstanceState != null) {
			imagelList = (ArrayList<ImageInfoModel>) savedInstanceState
					.getSerializable("ImageInfoModelList");
			position = savedInstanceState.getInt("position");
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				imagelList = (ArrayList<ImageInfoModel>) bundle
						.getSerializable("ImageInfoModelList");
				position = bundle.getInt("position");
			}
		}

		// With zero or one picture there is nothing to page through, so the dots are hidden.
		if (imagelList == null || imagelList.size() < 2) {
			mIndicator.setVisibility(View.GONE);
		}
	}

	private void initData() {
		picsCount = imagelList.size();
		//获取默认显示宽度
		initDisplayWidth(getResources().getConfiguration());
		/**
		 * Fragment 放入ViewPager
		 */
		fm = getSupportFragmentManager();
		mAdapter = new ImageViewPagerAdapter(fm);

		// Assigned before the adapter and current item are set on the pager.
		PicFragment.mContent = this;// Fragment中需要使用Activity资源

		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mViewPager.setAdapter(mAdapter);
		// The indicator and the pager are both moved to the starting page so the dots match the
		// picture shown.
		mIndicator.setViewPager(mViewPager, position);
		mViewPager.setCurrentItem(position);
		initPage();
	}
	
	public void exitActivity() {
		this.finish();
	}

	private void initPage() {

	}

	private void initListent() {
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the page currently shown, which onPageSelected keeps in position.
				if(loadedMap.containsKey(position+"")){
					ToastUtil.toastShort(UrlPicBrowser.this, "图片已下载");
				}else{
					loadImage(imagelList.get(position).url);
				}
			}
		});
		rotateButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mAttacher!=null){
							if(mAttacher.canZoom()){
								// Each tap adds 90 degrees, wrapping after a full turn: 0, 90,
								// 180, 270, 360, then back to 90.
								if(rotation<360){
									rotation+=90;
								}else{
									rotation=90;
								}
								mAttacher.setPhotoViewRotation(rotation);
							}
						}
					}
				});
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Save and rotate both act on position, and the new page starts unrotated.
				position = index;
				rotation=0;
			}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initDisplayWidth(Configuration config) {
		// In landscape the value comes from ScreenUtil.getScreenHeight; any other orientation
		// leaves the previous width in place.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DISPLAY_WIDTH = ScreenUtil.getScreenHeight(this);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DISPLAY_WIDTH = ScreenUtil.getScreenWidth(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "-------onConfigurationChanged----config:"
				+ newConfig);
		initDisplayWidth(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same keys that initBase reads back.
		outState.putInt("position", position);
		outState.putSerializable("ImageInfoModelList", imagelList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			backWithResult(RESULT_OK);
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 退回主界面
	private void backWithResult(int resultCode) {
		this.finish();
	}

	public void loadSmallBitmap(ImageInfoModel imageInfo, ImageView image) {
		String curImg=URLManager.URL_IMAGE_BASE
				+ imageInfo.url;
		// Loads the cover-quality version; when it finishes the wheel is hidden and the current
		// attacher, if any, re-measures the image.
		imageLoader.displayImage(curImg, image,coverOptions, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressWheel.setVisibility(View.GONE);
				if(mAttacher!=null){
					mAttacher.update();
				}
			}
		});
		// index was stamped by the adapter's getItem, so only the page matching the current
		// position gets a zoom attacher and the full picture.
		if (imageInfo.index == position) {
			mAttacher = new PhotoViewAttacher(image);
			loadBitmap(imageInfo, image);
		}
	}

	public void loadBitmap(final ImageInfoModel imageInfo,final ImageView image) {
		// Depends on mAttacher being set beforehand, as loadSmallBitmap does just before calling
		// this.
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());		
		String bigImg=URLManager.URL_IMAGE_BASE
				+ imageInfo.url;
	    progressWheel.setVisibility(View.GONE);
		imageLoader.displayImage(bigImg, image, picOptions, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressWheel.setVisibility(View.GONE);
				// After the full bitmap arrives the attacher re-measures it, and from then on a
				// single tap closes the viewer.
				mAttacher.update();
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View view, float x, float y) {
						exitActivity();
					}
				});
			}
		},new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
				Log.i(TAG, "----------ok------:"+current+" || "+total);
				// A zero total is skipped to avoid dividing by zero; otherwise bytes are mapped to
				// degrees, e.g. 512 of 1024 gives 180.
				if(total!=0){
					progressWheel.setProgress(current*360/total);
					progressWheel.incrementProgress();
				}
			}
		});
	}
	
	
	class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			// With DISPLAY_WIDTH 1080: left 0, right 1080 gives 2; left 0, right 2000 gives 1;
			// left -900, right 1000 gives -1; left -100, right 2000 gives 0.
			if (rect.left >= 0 && rect.right <= UrlPicBrowser.DISPLAY_WIDTH) {
				// 图片全部展示在屏幕内
				ImgBrowserViewPager.scrollDirection = 2;
			} else if (rect.left >= 0) {
				// 图片左边缘已在屏幕内
				ImgBrowserViewPager.scrollDirection = 1;
			} else if (rect.right <= UrlPicBrowser.DISPLAY_WIDTH) {
				// 图片右边缘已在屏幕内
				ImgBrowserViewPager.scrollDirection = -1;
			} else {
				ImgBrowserViewPager.scrollDirection = 0;
			}		
		}
	}

	class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
		public ImageViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Writes the page number into the model before the fragment is built, which is what
			// loadSmallBitmap later compares with position.
			imagelList.get(index).index = index;
			return PicFragment.newInstance(imagelList.get(index));
		}

		@Override
		public int getCount() {
			return imagelList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
	/**
	 * Loads the picture and writes it into FileUtil.FILE_MY_DOWN_IMG under its own file name.
	 */
	public static void downloadImg(Context context, String curImgUrl) {
		Log.e(TAG, "-----下载图片----");
        // The failure, start and cancel callbacks are empty, so the user only gets a message once
        // a bitmap has loaded.
        ImageLoader.getInstance().loadImage(curImgUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String name, View view, Bitmap bitmap) {
                // The file takes its name from the image URL, so saving the same picture again
                // writes to the same file.
                File file = new File(FileUtil.FILE_MY_DOWN_IMG, FileUtil.getFileName(name));
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is kept for URLs whose format is "png" in any case and everything else
                    // is written as JPEG; quality 100 only affects JPEG.
                    bitmap.compress("png".equalsIgnoreCase(FileUtil.getFileFormat(name)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // The context is cast to Activity for the toast, so callers must pass an
                    // Activity.
                    ToastUtil.toastShort((Activity) context, "图片已保存到" + file.getPath());
                } catch (IOException e) {
                    ToastUtil.toastShort((Activity) context, "图片保存失败");
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
}
