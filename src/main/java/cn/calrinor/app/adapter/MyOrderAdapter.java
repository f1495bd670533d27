/*
 * Binds a list of OrderModel entries to rows of R.layout.my_order_child_list_item_layout for an
 * AdapterView. The list comes in through the constructor or setDataChanged, which swaps it and
 * calls notifyDataSetChanged so the view asks again for getCount and getView. getView inflates a
 * fresh row, binds its widgets through the inner ViewHolder, and fills in a status label, the
 * formatted order time, an image, the price and the title from the model at that position. Images
 * go through the shared ImageLoader with options from ImageDisplayOptionFactory and the listener
 * from ImageAnimateDisplayFactory.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.OrderModel;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	private int type;
	private int tech_type_status = 0;
	/**
	 * Held by reference, not copied, so edits the caller makes to this list show after the next
	 * notifyDataSetChanged; null means an empty list.
	 */
	private List<OrderModel> dataList ;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	 private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	
	public MyOrderAdapter(Context context,Activity activity, 
			List<OrderModel> dataList,
			int type,int tech_type_status) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.type = type;
		this.tech_type_status =tech_type_status;
	}
	
	/**
	 * Replaces every stored argument, then notifies observers so the list redraws its rows from
	 * the new data.
	 */
	public void setDataChanged(Context context,Activity activity, 
			List<OrderModel> dataList,
			int type,int tech_type_status) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.type = type;
		this.tech_type_status = tech_type_status;
		MyOrderAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list counts as zero rows, so getView is not asked for any position.
		return dataList!=null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position rather than the OrderModel; callers that need the model must index
		// dataList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// a new item view is inflated every time
		if(true){
			// Inflating with a null parent drops the row root's XML layout params, and the list
			// supplies its own defaults.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order_child_list_item_layout, null);
			holder = new ViewHolder(convertView);
			// The tag is set to the row view itself; binding below uses the local holder, not the
			// tag.
			convertView.setTag(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The position must be below getCount(); a null entry returns the freshly inflated row
		// untouched.
		OrderModel model = dataList.get(position);
		if(model != null){
			String status =model.getStatus();
			// Codes "0", "2" and "-1" each get their own label, while "1" and "3" share one; null
			// or any other code keeps the text the layout was inflated with.
			if(status!=null&&status.equals("0")){
				holder.status.setText("已付款：");
			}else if(status!=null&&(status.equals("1")||status.equals("3"))){
				holder.status.setText("已完成：");
			}else if(status!=null&&status.equals("-1")){
				holder.status.setText("已取消：");
			}else if(status!=null&&status.equals("2")){
				holder.status.setText("未付款：");
			}
			String orderTimeStr = model.getOrder_time();
			// A non-empty time must be a decimal long string, since Long.valueOf throws
			// NumberFormatException on anything else; null or empty clears the field.
			if(orderTimeStr!=null&&!orderTimeStr.equals("")){
				holder.order_time.setText(DateTimeFormatUtil.long2StringRecord(Long.valueOf(orderTimeStr)));
			}else{
				holder.order_time.setText("");
			}
			String imgUrl = model.getImage_1();
			// A null path passes an empty URI, so the loader falls back to its empty-URI handling
			// instead of requesting the base URL alone.
			if(imgUrl != null){
				imageLoader.displayImage(URLManager.URL_IMAGE_BASE+imgUrl, holder.img, options, animateFirstListener);
			}else{
				imageLoader.displayImage("", holder.img, options, animateFirstListener);
			}
			
			// String concatenation turns a price of "30" into "¥ 30".
			holder.price.setText("¥ "+model.getPrice());
			holder.name.setText(model.getTitle());
			
			
		}
		return convertView;
	}
 
	class ViewHolder{
        @ViewInject(R.id.status)
        TextView status;
        @ViewInject(R.id.order_time)
        TextView order_time;
        @ViewInject(R.id.img)
        ImageView img;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.price)
        TextView price;

		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}

	}
}
