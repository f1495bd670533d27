/*
 * Builds one share session with the social sharing SDK and opens its share board. A single
 * ShareModel feeds separate content objects for WeChat friends, WeChat Moments, QQ, QZone and SMS.
 * Each platform is registered with its handler and then given its own content, and the board is
 * opened only after all of them are set. The Context is cast to Activity for the QQ handlers and
 * for openShare, so callers must pass an Activity.
 */
package cn.calrinor.app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.calrinor.app.R;
import cn.calrinor.app.config.AppConstant;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper 
{	
	/**
	 * Chooses between an image-only share and a link share that carries text, title and target
	 * URL.
	 */
	public static enum ShareType
	{
		SHARE_IMG,
		SHARE_URL
	};
	public static void begin(final Context mContext, ShareModel shareInfo)
	{
				
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// Drops these three platforms so they do not appear on the share board.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT);
		//微信
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mContext, AppConstant.wxAppID);
		wxHandler.addToSocialSDK();
		
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// In image mode only the picture is set for WeChat friends; no text, title or link is
		// attached.
		if (ShareType.SHARE_IMG == shareInfo.type) {
			// 创建图片类型的对象
			if (shareInfo.imgUrl != null) {
				// A "file:" URI is turned into a local path and decoded into a Bitmap, while any
				// other string is passed on as a network URL. BitmapFactory.decodeFile returns
				// null if the file cannot be decoded.
				if (shareInfo.imgUrl.startsWith("file:")) {
					weixinContent.setShareImage(new UMImage(mContext, BitmapFactory.decodeFile(Uri.parse(shareInfo.imgUrl).getPath())));
				}else{
				// 设置网络图片
				weixinContent.setShareImage(new UMImage(mContext, shareInfo.imgUrl));
				}

			} else {
				// With no image URL, the app launcher icon is shared instead.
				weixinContent.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));

			}
		} else {
			weixinContent.setShareContent(shareInfo.shareStr);
			// 设置title
			weixinContent.setTitle(shareInfo.title);
			// 设置分享内容跳转URL
			weixinContent.setTargetUrl(shareInfo.url);
			// 设置分享图片
			if (shareInfo.imgUrl != null) {
				// In link mode the image string goes to UMImage directly, without the "file:"
				// check used in image mode.
				weixinContent.setShareImage(new UMImage(mContext, shareInfo.imgUrl));

			} else {
				weixinContent.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));

			}

		}
		mController.setShareMedia(weixinContent);

		// ---------------------
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, AppConstant.wxAppID);
		// 必须指定UMWXHandler的setToCircle属性为true，否则是分享到微信好友
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();

		// 设置微信朋友圈分享内容
		if (ShareType.SHARE_IMG == shareInfo.type) {
			if (shareInfo.imgUrl != null) {
				if (shareInfo.imgUrl.startsWith("file:")) {
					circleMedia.setShareImage(new UMImage(mContext, BitmapFactory.decodeFile(Uri.parse(shareInfo.imgUrl).getPath())));
				}else{
					// 设置网络图片
					circleMedia.setShareImage(new UMImage(mContext, shareInfo.imgUrl));
				}
			} else {
				circleMedia.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
			}

		} else {
			circleMedia.setShareContent(shareInfo.shareStr);
			// 设置朋友圈title
			circleMedia.setTitle(shareInfo.title);
			circleMedia.setTargetUrl(shareInfo.url);
			// 设置图片
			if (shareInfo.imgUrl != null) {
				circleMedia.setShareImage(new UMImage(mContext, shareInfo.imgUrl));
			} else {
				circleMedia.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
			}
		}
		// Set again after both branches, so Moments gets shareInfo.url even in image mode, unlike
		// WeChat friends.
		circleMedia.setTargetUrl(shareInfo.url);
		mController.setShareMedia(circleMedia);

		// ----------------------
		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 设置分享内容
		QQShareContent qqShareContent = new QQShareContent();
		// 设置分享文字
		qqShareContent.setShareContent(shareInfo.shareStr);
		// 设置分享title
		qqShareContent.setTitle(shareInfo.title);
		// 设置分享图片
		qqShareContent.setShareImage(new UMImage((Activity) mContext, R.drawable.ic_launcher));
		// 设置点击分享内容的跳转链接
		qqShareContent.setTargetUrl(shareInfo.url);
		mController.setShareMedia(qqShareContent);
		
		// ----------------------
		// 添加QQ空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		qzone.setShareContent(shareInfo.shareStr);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(shareInfo.url);
		// 设置分享内容的标题
		qzone.setTitle(shareInfo.title);
		// 设置分享图片
		qzone.setShareImage(new UMImage((Activity) mContext, R.drawable.ic_launcher));
		mController.setShareMedia(qzone);
		
		// --------------------
		//添加短信
		 SmsHandler smsHandler = new SmsHandler(); 
	     smsHandler.addToSocialSDK(); 
	     
	     SmsShareContent smsMedia = new SmsShareContent();
	     // SMS carries only the text, with no title, link or image.
	     smsMedia.setShareContent(shareInfo.shareStr);
		 mController.setShareMedia(smsMedia);
		//---------------------
			//清空移除所有监听器
		mController.getConfig().cleanListeners();
		// Shows the board with every platform content registered above.
		mController.openShare((Activity) mContext, false);

		// After the board is opened, the controller also gets shareStr and an image, with the
		// launcher icon used when imgUrl is null.
		mController.setShareContent(shareInfo.shareStr);
		// 设置分享图片, 参数2为图片的url地址
		if (shareInfo.imgUrl != null) {
			mController.setShareMedia(new UMImage(mContext, shareInfo.imgUrl));

		} else {
			mController.setShareMedia(new UMImage(mContext, R.drawable.ic_launcher));
		}
		
	}
}
