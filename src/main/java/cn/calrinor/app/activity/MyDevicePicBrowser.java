/*
 * Shows a list of local images full screen in a pager, where the user marks images as chosen up to
 * choosableCount and then hands both lists back to the caller. The lists, the start page and the
 * limit come from saved state or from the intent extras. The adapter builds one PhotoFragment per
 * image, and this screen exposes itself through the static PhotoFragment.mContent, which is
 * cleared in onDestroy. Page changes move position, and position drives the index text and the
 * selection mark. Zoom changes write the pager's static scrollDirection, and the back key and both
 * bar buttons leave through backWithResult.
 */
package cn.calrinor.app.activity;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrinor.app.R;
import cn.calrinor.app.fragment.PhotoFragment;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.utils.StringUtil;
import cn.calrinor.app.view.ImgBrowserViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 本地图片查看
 */
public class MyDevicePicBrowser extends FragmentActivity {
	public static final String TAG = "MyDevicePicBrowser";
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
	 * 发送
	 */
	private Button btnSend;
	/**
	 * 菜单内容的显示和关闭
	 */
	private boolean isShowMenu = true;
	
	/**
	 * 缩放部件
	 */
	public static PhotoViewAttacher mAttacher;
	
	/**
	 * 图片数量
	 */
	private int picsCount;
	/**
	 * 选择的数量
	 */
	private int selectedCount;
	/**
	 * 可以选择的数量
	 */
	private int choosableCount;
	/**
	 * 显示图片的宽度
	 */
	public static int DISPLAY_WIDTH = 0;

	/**
	 * 图片路径的集合
	 */
	private ArrayList<ImageInfo>  imageInfoList;
	/**
	 * 以选择照片
	 */
	private ArrayList<ImageInfo> selectedList;
	
	/**
	 * 显示图片
	 */
	private ImgBrowserViewPager mViewPager;
	/**
	 * 显示图片集合的适配器
	 */
	private ImageViewPagerAdapter mAdapter;
	/**
	 * 当前页数
	 */
	private int position;
	
	/**
	 * 底部导航
	 */
	private View bottomView;
	/**
	 * 表示是否选中
	 */
	private ImageButton imgbSelect;
	
	/**
	 * 动画监听
	 */
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	/**
	 * 图片加载器
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 低分辩率显示图片配置
	 */
	private DisplayImageOptions thumbOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_THUMB);
	/**
	 * 高分辨率显示图片配置
	 */
	private DisplayImageOptions picOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_LOCAL);
	/**
	 * Target size for the thumbnail decode in loadSmallBitmap; the full image is loaded separately
	 * with picOptions.
	 */
	private ImageSize imgSize = new ImageSize(240, 400);
	
	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.nav_left_btn)
	public void nav_left_btn_click(View view){
		finish();
	}
	
	/**
	 * 页面创建
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_browser_v);
		
		ViewUtils.inject(this);
		
		// bundView must run first, because initBase already writes to txtIndex, btnSend and
		// mViewPager.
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
		btnSend = (Button)findViewById(R.id.nav_right_btn);
		
		mViewPager = (ImgBrowserViewPager)findViewById(R.id.view_pager);
		bottomView = findViewById(R.id.layout_bottom);
		imgbSelect = (ImageButton)findViewById(R.id.cover_ib);
		
		
	}
	
	/**
	 * 初始化基本数据及视图
	 * @param savedInstanceState
	 */
	private void initBase(Bundle savedInstanceState){
		//初始化参数
		imageInfoList = new ArrayList<ImageInfo>();
		if (savedInstanceState != null) {
			// Saved state takes precedence over the extras, so selections made before a recreation
			// are kept.
			imageInfoList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageInfoList");
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			position = savedInstanceState.getInt("position");
			choosableCount = savedInstanceState.getInt("choosableCount");
		} else {
			Bundle mBundle = getIntent().getExtras();
			if (mBundle != null) {
				imageInfoList = (ArrayList<ImageInfo>) mBundle.getSerializable("imageInfoList");
				selectedList = (ArrayList<ImageInfo>) mBundle.getSerializable("selectedList");
				position = mBundle.getInt("position");
				choosableCount = mBundle.getInt("choosableCount");
			}
		}
		// selectedList gets no default, so the saved state or the extras must supply both lists.
		picsCount = imageInfoList.size();
		selectedCount = selectedList.size();
		
		// initPage reads imageInfoList.get(position), so position must lie in 0..picsCount-1.
		initPage();
		setSendButton();
		
		initDisplayWidth(getResources().getConfiguration());
		
		mAdapter = new ImageViewPagerAdapter(getSupportFragmentManager());
		// Set before setAdapter, so fragments created by the adapter can already reach this
		// screen.
		PhotoFragment.mContent = this;
		mViewPager.setAdapter(mAdapter);
		// Called after the adapter is set; for example, position 3 of 10 opens on the fourth image
		// with the index "4/10".
		mViewPager.setCurrentItem(position);
		
	}
	
	private void initData() {
	}
	

	/**
	 * 设置发送按钮的显示 
	 */
	private void setSendButton() {
		// The count is re-read from the list after every toggle; for example, 2 picked with a
		// limit of 9 shows "发送(2/9)", and 0 picked disables the button.
		selectedCount = selectedList.size();
		btnSend.setText("发送("+selectedCount+"/"+choosableCount+")");
		if (selectedCount == 0) {
			btnSend.setEnabled(false);
		} else {
			btnSend.setEnabled(true);
		}
	}
	/**
	 * 显示页数
	 */
	private void setIndexText() {
		// The index is one-based: position 0 of 5 images shows "1/5".
		txtIndex.setText(new StringBuilder(String.valueOf(position + 1))
					.append("/").append(picsCount).toString());
	}
	
	/**
	 * 是否显示导航条
	 */
	public void setMenu(){
		// Each call flips both bars together; it is reached by a tap on the zoomed image.
		if (isShowMenu) {
			
			topView.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			
			isShowMenu = false;
		} else {
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			
			isShowMenu = true;
		}
	}
	
	/**
	 * 初始化页面显示
	 */
	private void initPage() {
		setIndexText();
		// The mark follows the item's own selected flag, not whether the item is in selectedList.
		if (imageInfoList.get(position).isSelected()) {
			imgbSelect.setImageResource(R.drawable.select_src);
		} else {
			imgbSelect.setImageDrawable(null);
		}
	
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
					// Leaving by back still hands the edited lists to the caller with RESULT_OK.
					// Sending uses RESULT_OK_SEND instead.
					backWithResult(RESULT_OK);
					break;
				case R.id.nav_right_btn:
					backWithResult(MyDevicePhotoActivity.RESULT_OK_SEND);
					break;
				case R.id.cover_ib:
					if (imageInfoList.get(position).isSelected()) {
						Log.d(TAG, "取消");
						imageInfoList.get(position).setSelected(false);
						imgbSelect.setImageDrawable(null);
						// remove(Object) matches by equals, so the entry equal to the current item
						// is dropped from selectedList.
						selectedList.remove(imageInfoList.get(position));
					} else {
						Log.d(TAG, "选中");
						
						// selectedCount is refreshed by setSendButton after each toggle; with a
						// limit of 9 and 9 picked, the toast shows 9 and the return skips
						// setSendButton.
						if (selectedCount == choosableCount) {
							Toast.makeText(MyDevicePicBrowser.this, "最多只能选择"+selectedCount+"张照片", Toast.LENGTH_SHORT).show();
							return;
						} else {
							imageInfoList.get(position).setSelected(true);
							imgbSelect.setImageResource(R.drawable.select_src);
							selectedList.add(imageInfoList.get(position));
						}
					}
					setSendButton();
					break;
				default:
					break;
				}
			}
		};
		imgbSelect.setOnClickListener(myListener);
		btnBack.setOnClickListener(myListener);
		btnSend.setOnClickListener(myListener);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.e(TAG, "----onPageSelected-----");
				// The parameter hides the field, so the field is assigned through the outer
				// instance.
				MyDevicePicBrowser.this.position = position;
				initPage();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.e(TAG, "----onPageScrollStateChanged-----");
			}});
	}
	
	/**
	 * 初始化容器宽度
	 * @param config
	 */
	private void initDisplayWidth(Configuration config) {
		// DISPLAY_WIDTH is taken from getScreenHeight in landscape and from getScreenWidth in
		// portrait; any other orientation value keeps the previous width. It serves as the right
		// edge in onMatrixChanged.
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
		
		// The width is recomputed on rotation when the activity handles the change itself.
		initDisplayWidth(config);

		
		super.onConfigurationChanged(config);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The same keys as the intent extras, so initBase reads either bundle the same way.
		outState.putInt("position", position);
		outState.putInt("choosableCount", choosableCount);
		outState.putSerializable("imageInfoList", imageInfoList);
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
			// Each item is stamped with its page index, so loadSmallBitmap can tell whether it
			// belongs to the current page.
			imageInfoList.get(position).setPosition(position);
			return PhotoFragment.newInstance(imageInfoList.get(position));
		}

		@Override
		public int getCount() {
			return imageInfoList.size();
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
	 * 低分辨率显示
	 * @param imageInfo 图片数据
	 * @param image 显示图片控件
	 */
	public void loadSmallBitmap (ImageInfo imageInfo, final ImageView image) {
		if (!StringUtil.empty(imageInfo.getData())) {
			imageLoader.loadImage("file://"+imageInfo.getData(), imgSize, thumbOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap bitmap) {
					
					image.setImageBitmap(bitmap);
				}
				
			});
			
			// Only the page that is current when it loads gets a new attacher and the full image;
			// the static mAttacher therefore points at the latest such page.
			if (imageInfo.getPosition() == position ) {
				mAttacher = new PhotoViewAttacher(image);
				loadBitmap(imageInfo, image);
			}
		}
		
	}
	
	
	
	
	/**
	 * 高分辨率显示
	 * @param imageInfo 图片数据
	 * @param imageView 图片控件
	 */
	public void loadBitmap(ImageInfo imageInfo, ImageView imageView) {
		
		// mAttacher must already be set; loadSmallBitmap creates it just before this call.
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		imageLoader.displayImage("file://"+imageInfo.getData(), imageView, picOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				// Refreshes the attacher once the full bitmap is in place, and then installs the
				// tap handler that toggles the bars.
				mAttacher.update();
				//单击事件
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View view, float x, float y) {
						
						setMenu();
					}
				});
			}
		});
		
		
	}
	
	/**
	 * 缩放图片
	 */
	class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		

		/**
		 * 通过判断图片显示的距离，有没有到达所需要的距离，来决定获取动作
		 * 
		 * 	2: 左右都已到边
		 * 	1: 左边已到边
		 * 	-1: 右边已到边
		 * 	0: 都未到边
		 * 
		 */
		@Override
		public void onMatrixChanged(RectF rect) {
			// With DISPLAY_WIDTH 720: left 0 and right 720 gives 2; left 0 and right 1440 gives 1;
			// left -720 and right 720 gives -1; left -100 and right 1000 gives 0.
			if (rect.left >= 0 && rect.right <= DISPLAY_WIDTH) {
				ImgBrowserViewPager.scrollDirection = 2;
			} else if (rect.left >= 0) {
				ImgBrowserViewPager.scrollDirection = 1;
			} else if (rect.right <= DISPLAY_WIDTH) {
				ImgBrowserViewPager.scrollDirection = -1;
			} else {
				ImgBrowserViewPager.scrollDirection = 0;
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
		
		// The key press is consumed, so the default back handling does not finish the screen
		// without a result.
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
		// The caller receives both lists and the limit; the result code tells a send from a plain
		// return.
		Intent intent = new Intent();
		Bundle  bundle = new Bundle();
		bundle.putSerializable("imageInfoList", imageInfoList);
		bundle.putSerializable("selectedList", selectedList);
		bundle.putInt("choosableCount", choosableCount);
		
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
		if (PhotoFragment.mContent == this) {
			PhotoFragment.mContent = null;
		}
	}
	
}
