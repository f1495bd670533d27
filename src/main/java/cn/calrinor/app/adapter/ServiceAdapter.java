/*
 * Shows technician service entries as rows of R.layout.tech_serve_list_child_item_layout, with an
 * image, title, price, booking count and two tag views. It extends AppBaseAdapter, whose context
 * and activity fields the constructor and setDataChanged assign. setDataChanged swaps the list and
 * engineer id, then notifies observers so the rows redraw. getView inflates a new row, binds it
 * through the inner ViewHolder, and sets each tag's visibility from a string flag on the
 * TechServeModel.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.TechServeModel;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ServiceAdapter extends AppBaseAdapter{
	
	/**
	 * A per-instance tag taken from the runtime class, so a subclass logs under its own name.
	 */
	public String TAG = this.getClass().getSimpleName();
	
	/**
	 * Held by reference; null means zero rows.
	 */
	private List<TechServeModel> dataList ;
	private String engineer_id;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_TECH_SERVE_IMG);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	
	public ServiceAdapter(Context context,Activity activity, 
			List<TechServeModel> dataList,String engineer_id) {
		// context and activity are inherited AppBaseAdapter fields; getView inflates with context,
		// so it has to be set here.
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.engineer_id = engineer_id;
	}
	
	public void setDataChanged(Context context,Activity activity,
			List<TechServeModel> dataList,String engineer_id){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.engineer_id = engineer_id;
		// Notifying after all four assignments makes the redraw see the new list and id together.
		ServiceAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList!=null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// a new item view is inflated every time
		if(true){
			convertView = LayoutInflater.from(context).inflate(R.layout.tech_serve_list_child_item_layout, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		TechServeModel model = dataList.get(position);
		if(model != null){
			// The image path is appended to URL_IMAGE_BASE as it stands.
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+model.getImage_1(), viewHolder.img, options, animateFirstListener);
			viewHolder.name.setText(model.getTitle()); 
			viewHolder.price.setText(model.getPrice());
			// The booking count is concatenated with a fixed suffix, so 5 becomes "5" followed by
			// that suffix.
			viewHolder.order_num.setText(model.getOrder_number()+"人已预约");
			
			//0否 1是
			
			if(model.getIstostore().equals("0")){
				viewHolder.tag_to_shop.setVisibility(View.GONE);
			}else{
				viewHolder.tag_to_shop.setVisibility(View.VISIBLE);
			}
			
			if(model.getIsvisit().equals("0")){
				viewHolder.tag_to_gate.setVisibility(View.GONE);
			}else{
				viewHolder.tag_to_gate.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Fields are bound by ViewUtils.inject from matching ids in the row; tag_to_gate and
	 * tag_to_shop change only through their visibility.
	 */
	class ViewHolder{
        @ViewInject(R.id.img)
        ImageView img;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.price)
        TextView price;
        @ViewInject(R.id.order)
        TextView order;
        @ViewInject(R.id.order_num)
        TextView order_num;
        @ViewInject(R.id.tag_to_gate)
        TextView tag_to_gate;
        @ViewInject(R.id.tag_to_shop)
        TextView tag_to_shop;

		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}

	}

}
