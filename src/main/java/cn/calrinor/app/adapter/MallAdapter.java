/*
 * Lists the mall's gifts. Each MallModel gets a newly inflated row showing its image, remaining
 * stock, title and price. The image path is appended to URL_IMAGE_BASE and displayed with the
 * prize options and the shared animate-first listener.
 */
package cn.calrinor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.MallModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 描述 ： 商品列表
 */
public class MallAdapter extends BaseAdapter {
	private int type = 0;
	private Context context;
	private List<MallModel> dataList;
	private MobileUser user = MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_PRIZE);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	
	public MallAdapter(Context context, List<MallModel> dataList, int type) {
		this.context = context; 
		this.type = type;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MallModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 每次都重新加载布局
		if (true) {
			// A new row is inflated on every call, so convertView is never reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.mall_product_list_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MallModel model =  dataList.get(position);
		if (model != null) {
			String imgURL = model.getImage();
			// A null or empty path becomes "", so the bare base URL is requested.
			if(imgURL == null || imgURL.equals("")){
				imgURL = "";
			}
			//图片设置
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+imgURL, holder.img, options, listener);
			
			//剩余数量是否为空
			String RemainStr = model.getGift_number();
			// A missing gift_number shows "0"; any other value, including an empty string, is
			// shown as given.
			if(RemainStr != null){
				holder.remaining.setText(RemainStr);
			}else{
				holder.remaining.setText("0");
			}
			
			holder.name.setText(model.getGift_title());
			// The field named gold is bound to R.id.value and shows the price string.
			holder.gold.setText(model.getPrice());
		}
		return convertView;
	}
	
	class ViewHolder{
		@ViewInject(R.id.img)
		ImageView img;
		@ViewInject(R.id.remaining)
		TextView remaining;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.value)
		TextView gold;
		
		public ViewHolder(View view){
			 ViewUtils.inject(this, view);
		}
	}
	

}
