/*
 * Feeds an array of image paths into an AdapterView whose rows come from a layout the caller
 * supplies, holding an ImageView with id image. Each path is shown by prefixing URL_IMAGE_BASE and
 * loading it through the shared ImageLoader. Tapping an image opens UrlPicBrowser with the full
 * list of ImageInfoModel entries and the tapped position. getView reuses convertView when one is
 * given, keeping the ImageView in an ImageHolder tag.
 */
package cn.calrinor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.UrlPicBrowser;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.ImageInfoModel;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class UrlCoverImageAdapter extends BaseAdapter {
	private static final String TAG = "UrlCoverImageAdapter";
	private Context context;
    private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
    /**
     * The layout for each cell; it must contain a view with id image, which getView casts to
     * ImageView.
     */
    private int layoutResId;
    private String [] pics;
    /**
     * Built once in the constructor with one ImageInfoModel per path, in the same order, so an
     * index into pics also indexes this list; its urls hold the raw paths without URL_IMAGE_BASE.
     */
    private ArrayList<ImageInfoModel> imgList;
    
	public UrlCoverImageAdapter(Context mContext, int resource, String [] picInfos) {
		this.context = mContext;
		this.layoutResId = resource;
		if(pics!=null) pics =null;
		// picInfos must be non-null, since its length drives both the loop below and getCount.
		this.pics = picInfos;
		imgList = new ArrayList<ImageInfoModel>();
		for(int i=0;i<pics.length;i++){
			ImageInfoModel model = new ImageInfoModel();
			model.url = pics[i];
			imgList.add(model);
		}
	}

	@Override
	public int getCount() {
		// The count is the array length, so three paths give three cells.
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw path, without URL_IMAGE_BASE.
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ImageHolder itemHolder;
		// With no recycled view, a new cell is inflated and its ImageView is cached in the tag;
		// otherwise the cached holder is reused.
		if(view == null){
			view = LayoutInflater.from(context).inflate(layoutResId, null);
			itemHolder = new ImageHolder();
			itemHolder.image = (ImageView)view.findViewById(R.id.image);
			view.setTag(itemHolder);
		}else{
			itemHolder = (ImageHolder)view.getTag();
		}
		if(pics != null){
			String curImg = URLManager.URL_IMAGE_BASE+pics[position];
			// The listener is replaced on every bind, so a recycled view opens the browser at its
			// current position; tapping the cell at position 2 passes 2 along with the whole list.
			itemHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new  Intent(context,UrlPicBrowser.class);
					Bundle bundle = new Bundle();
					// The whole list travels, not just the tapped path, together with the index to
					// start from.
					bundle.putSerializable("ImageInfoModelList", imgList);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			Log.i(TAG, curImg+"**pics:"+pics.length);
			imageLoader.displayImage(curImg, itemHolder.image, coverOptions, animateFirstListener);
		}
		return view;
	}

	/**
	 * Caches the ImageView so recycled cells skip findViewById.
	 */
	public static class ImageHolder {
		ImageView image;
	}

}
