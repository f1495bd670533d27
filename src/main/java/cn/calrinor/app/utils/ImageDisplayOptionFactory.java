/*
 * Builds Universal Image Loader display options for each kind of picture in the app, pairing a
 * placeholder drawable with caching settings. getInstance maps a TYPE_ constant to one of the
 * builder methods, and each call creates a fresh options object. Launch page, splash ad and local
 * image options are reached only by calling their methods directly. Most builders use one drawable
 * while loading, for an empty URI and on failure, and cache in both memory and on disc.
 */
package cn.calrinor.app.utils;

import android.graphics.BitmapFactory;

import cn.calrinor.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageDisplayOptionFactory {
	public static BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

	/**
	 * Type codes passed to getInstance; only some of them have a branch there.
	 */
	public static final int TYPE_LAUNCH = 0;		// 启动页
	public static final int TYPE_AVATAR = 1;		// 头像
	public static final int TYPE_BUSINESS = 2;		// 商家图片
	public static final int TYPE_SPLASH_AD = 3;		// 广告

	public static final int TYPE_USEDCAR = 4;		// 二手车
	public static final int TYPE_PRO_IMG = 5;		// 从网络加载的渐进式图片
	public static final int TYPE_THUMB = 6;			// 从网络加载的图片，获取缩略图
	public static final int TYPE_LOCAL = 7;			// 从本地加载的图片（获取缩略图）
	public static final int TYPE_THUMB_FINAL = 8;	// 从网络加载的图片（获取普通显示的图片）
	public static final int TYPE_CICLE_DEFAULT_IMG = 9;
	
	public static final int TYPE_TECH_SERVE_IMG = 11;
	public static final int TYPE_TECH_SERVE_DETAIL = 12;
	public static final int TYPE_NEWS = 13;	
	public static final int TYPE_CAR_SELECT = 14;
	public static final int TYPE_PRIZE = 15;
	
	/*获取图片实例*/
	public static DisplayImageOptions getInstance(int type){
		DisplayImageOptions option = null;
		// Types with no branch here, such as TYPE_LAUNCH, TYPE_THUMB or TYPE_LOCAL, leave option
		// null, and null is returned to the caller.
		if (type == TYPE_CICLE_DEFAULT_IMG) {
			option = creatCircleImgOption();
		}else if(type == TYPE_AVATAR){
			option = creatAvatarImgOption();
		}else if(type == TYPE_TECH_SERVE_IMG){
			option = creatTechServeImgOption();
		}else if(type == TYPE_TECH_SERVE_DETAIL){
			option = creatTechServeDetailOption();
		}else if(type == TYPE_NEWS){
			option = creatNewsImgOption();
		}else if (type == TYPE_PRO_IMG) {
			option = creatProImgOption();
		}else if (type == TYPE_CAR_SELECT) {
			option = createCarSelectImgOption();
		}else if (type == TYPE_PRIZE) {
			option = creatPrizeImgOption();
		}
		return option;
	}
	
	/**
	 * 奖池图标配置
	 * @return
	 */
	public static DisplayImageOptions creatPrizeImgOption() {
		// The same drawable stands in while the image loads, when the URI is empty and when
		// loading fails, so one placeholder covers all three cases.
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.prize_default)
		.showImageForEmptyUri(R.drawable.prize_default)
		.showImageOnFail(R.drawable.prize_default)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	/**
	 * Uses the same default_circle placeholder as creatCircleImgOption, so news and circle images
	 * look alike until loaded.
	 */
	public static DisplayImageOptions creatNewsImgOption(){
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_circle)
		.showImageForEmptyUri(R.drawable.default_circle)
		.showImageOnFail(R.drawable.default_circle)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	/**
	 * 技术比试详情页图片配置图片配置
	 */
	public static DisplayImageOptions creatTechServeDetailOption(){
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ad_pager_default)
		.showImageForEmptyUri(R.drawable.ad_pager_default)
		.showImageOnFail(R.drawable.ad_pager_default)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	/**
	 * 用户头像图片配置
	 * @return
	 */
	public static DisplayImageOptions creatAvatarImgOption(){
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head)
		.showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	/**
	 * 技术优势头像图片配置
	 * @return
	 */
	public static DisplayImageOptions creatTechServeImgOption(){
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.tech_serve_default_img)
		.showImageForEmptyUri(R.drawable.tech_serve_default_img)
		.showImageOnFail(R.drawable.tech_serve_default_img)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	/**
	 * 启动页图片配置
	 * @return
	 */
	public static DisplayImageOptions launchPageOptions() {
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_launch)
		.showImageForEmptyUri(R.drawable.default_launch)
		.showImageOnFail(R.drawable.default_launch)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	
	/**
	 * 汽车品牌选择克隆对话框logo图片配置
	 * @return
	 */
	public static DisplayImageOptions createCarSelectImgOption() {
		// A transparent placeholder leaves the logo slot visually empty while loading, for an
		// empty URI and after a failure.
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_transparent)
		.showImageForEmptyUri(R.drawable.default_transparent)
		.showImageOnFail(R.drawable.default_transparent)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	/**
	 * 关注圈图片配置
	 * @return
	 */
	public static DisplayImageOptions creatCircleImgOption(){
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_circle)
		.showImageForEmptyUri(R.drawable.default_circle)
		.showImageOnFail(R.drawable.default_circle)
		.cacheInMemory()					// 启用程序缓存
		.cacheOnDisc()						// 启用sdcard缓存
		.build();
	}
	
	/**
	 * 广告图片配置
	 * @return
	 */
	public static DisplayImageOptions creatSplashAdOption() {
		// Caches on disc only, keeps nothing in memory and sets no placeholder drawables.
		return new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.build();
	}
	
	/**
	 * Url 加载图片配置
	 * @return
	 */
	public static DisplayImageOptions creatProImgOption() {
		// Uses the boolean forms of the cache setters and applies the EXIF orientation so rotated
		// photos display upright; no placeholders are set.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}
	
	/**
	 * 从本地加载图片配置
	 * @return
	 */
	public static DisplayImageOptions creatLocalImgOption() {
		// For images already on the device: no caching, only the EXIF orientation is applied.
		return new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.build();
	}
	
}
