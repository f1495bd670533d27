/*
 * Backs a grid of locally picked images whose last entry is a placeholder ImageInfo that acts as
 * an add tile. Tapping the last tile while its id is 0 opens the camera, the album picker or a
 * chooser dialog, depending on checkType. Tapping any other tile removes the trailing placeholder
 * and opens MyPicRemoveActivity with the list and the position, asking for result REQUEST_REMOVE.
 * Results go to the hosting Activity, which the constructor casts from the context. The camera
 * file name is kept in the static theLarge, and MAX_IMGSIZE is static too, so the adapter built
 * most recently sets the limit for all instances.
 */
package cn.calrinor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.MyDevicePhotoActivity;
import cn.calrinor.app.activity.MyPicRemoveActivity;
import cn.calrinor.app.model.ImageInfo;
import cn.calrinor.app.utils.CameraUtil;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

public class LocalImageAdapter extends ArrayAdapter<ImageInfo>{
	
	/**
	 * Values for checkType: 111 opens only the camera, 112 only the album, and 113 offers both
	 * through a dialog.
	 */
	public static final int CAMERA_CHECK = 111;
	public static final int ALBUM_CHECK = CAMERA_CHECK + 1;
	public static final int ALL_CHECK = CAMERA_CHECK + 2;
	
	public static final int REQUEST_REMOVE = 4;//移除图片的请求码
	public Uri photoUri;
	public static String imageTitle;
	public static String theLarge;
	private String TAG = getClass().getSimpleName();
	private int checkType = ALL_CHECK;
	private ViewHolder itemHolder;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions picOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_THUMB_FINAL);
	public int choosableCount = 9;//可以选择图片的数量
	public String camerPath;
	/**
	 * 最多能选择多少张图片
	 */
	public static int MAX_IMGSIZE;
	private LinkedList<ImageInfo> imageList;
	private int resourceId;
	private Activity mContext;
	public ImageInfo imageAdd;
	
	
	/**
	 * Leaves imageList, resourceId and mContext unset; only the four-argument constructor prepares
	 * what getView and the pickers use.
	 */
	public LocalImageAdapter(Context context, int resource) {
		super(context, resource);
	}
	
	public LocalImageAdapter(Context context, int resource, LinkedList<ImageInfo> objects, int pictureCount) {
		super(context, resource, objects);
		// MAX_IMGSIZE is static, so it is shared with every other instance of this adapter.
		MAX_IMGSIZE = pictureCount;
		choosableCount = MAX_IMGSIZE;
		resourceId = resource;
		imageList = objects;
		imageAdd = new ImageInfo();
		mContext = (Activity) context;
		// The data-less placeholder is appended to the caller's own list, so that list grows by
		// one and its last element becomes the add tile.
		objects.add(imageAdd);
	}
	
	public void setCheckType(int type) {
		checkType = type;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view, and convertView is not reused.
		convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
		final ImageView image = (ImageView)convertView.findViewById(R.id.image);
		final ImageInfo imageInfo = imageList.get(position);
		if(imageInfo != null && !StringUtil.empty(imageInfo.getData())) {
			Log.i(TAG, "-------imgurl---------:"+imageInfo.getData() +"  ||  position: "+position);
			imageLoader.displayImage("file://" +imageInfo.getData(), image, picOptions);
		}else{
			Log.i(TAG, "-------aaa-----position: "+position);
			image.setBackgroundResource(R.drawable.ask_add_img);
			image.setVisibility(View.GONE);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add action runs only at the last position when that entry's id is 0, so a
				// real image that happens to be last opens the removal screen instead.
				if (position == imageList.size() - 1 && imageInfo.getId() == 0) {
					switch (checkType) {
					case CAMERA_CHECK:
						startActionCamera();
						break;
					case ALBUM_CHECK:
						startImagePick();
						break;
					case ALL_CHECK:
						selectPicDilog();
						break;
					}
				}else{
					// The placeholder is removed before the list is serialized, so the removal
					// screen receives only real images; this changes the adapter's list in place.
					if( imageList.size()>0 && imageList.getLast().getId()==0){
		            	imageList.removeLast();
		            }
					Intent intent = new Intent(mContext,MyPicRemoveActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					// LinkedList is Serializable, so the whole list can go into the Bundle.
					bundle.putSerializable("selectedList", imageList);
					intent.putExtras(bundle);
					mContext.startActivityForResult(intent, REQUEST_REMOVE);
				}
			}
		});
		return convertView;
	}
	
	public void selectPicDilog() {
		CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0: // 拍照
							startActionCamera();
							break;
						case 1:
							startImagePick();
							break;
						}
					}
				}).create();
		dialog.show();
	}
	
	public void startImagePick() {
		Log.e(TAG, "choosableCount:" + choosableCount);
		Intent intent = new Intent(mContext, MyDevicePhotoActivity.class);
		intent.putExtra("choosableCount", choosableCount);
		// Request code 0 tells the album result apart from REQUEST_REMOVE (4).
		mContext.startActivityForResult(intent,0 );
	}
	
	@SuppressLint("SimpleDateFormat")
	public void startActionCamera() {
		// The file name goes into the static theLarge before the camera starts, so it outlives
		// this adapter instance.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera((Activity) getContext(), theLarge);
	}
	
	public void setChoosableCount(){
		// Example: with MAX_IMGSIZE 9 and getCount 4 (three images plus the placeholder), this
		// gives 5; the count includes the placeholder whenever it is in the list.
		choosableCount = MAX_IMGSIZE-this.getCount();
	}
	
	public int getChoosableCount(){
		return choosableCount;
	}
	
	static class ViewHolder {
		ImageView image;
	}

}
