/*
 * Shows the user's prizes as rows of R.layout.my_prize_list_child_item, each with an image, the
 * prize name, a status label, a deadline and a get_prize control. Data comes in through the
 * constructor or setDataChanged, which replaces the list and notifies observers. getView inflates
 * a new row, binds it with the inner ViewHolder, maps the status code to a label and the control's
 * enabled state, and wires the control to open ExchangePrize for that prize's id. The stored
 * activity is the one used to start that screen.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.ExchangePrize;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.PrizeModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyPrizeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Used to launch ExchangePrize from row clicks; the listener reads this field at click time,
	 * so after setDataChanged replaces it, later clicks use the new activity.
	 */
	private Activity activity;
	private int type = 0;
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Kept by reference; null yields zero rows.
	 */
	private List<PrizeModel> dataList ;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_PRIZE);
	 private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1); 
	 
	public MyPrizeAdapter(Context context,Activity activity, 
			List<PrizeModel> dataList,
			int type) {
		this.context = context;
		this.activity = activity;
		this.type = type;
		this.dataList = dataList;
	}
	
	/**
	 * Swaps context, activity, type and list together, then calls notifyDataSetChanged so the
	 * visible rows are rebuilt from the new list.
	 */
	public void setDataChanged(Context context,Activity activity, 
			List<PrizeModel> dataList,
			int type){
		this.context = context;
		this.activity = activity;
		this.type = type;
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList!=null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the PrizeModel.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_prize_list_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Declared final so the click listener below can capture this row's model; a null entry
		// leaves the freshly inflated row as it is.
		final PrizeModel model = dataList.get(position);
		if(model != null){
			String url = model.getImage();
			if(url != null){
				// A null image path passes an empty URI, so the empty-URI handling of the
				// TYPE_PRIZE options applies.
				imageLoader.displayImage(URLManager.URL_IMAGE_BASE+url, holder.img, options, listener);
			}else{
				imageLoader.displayImage("", holder.img, options, listener);
			}
			// Prefixing "" turns the prize value into a String before it is set on the TextView.
			holder.name.setText(""+model.getPrize());
			String status = model.getStatus();
			// "0" enables the button and "-1" disables it. "-2" leaves the button as inflated. Any
			// other code, or none, is treated like "1".
			if("0".equals(status)){
				holder.status.setText("未兑奖");
				// The enabled state gates clicks, because Android does not run the click listener
				// of a disabled view, so only enabled rows open ExchangePrize.
				holder.get_prize.setEnabled(true);
			}else if("1".equals(status)){
				holder.status.setText("已兑奖");
				holder.get_prize.setEnabled(false);
			}else if("-2".equals(status)){
				holder.status.setText("申请兑奖");
			}else if ("-1".equals(status)) {
				holder.status.setText("已放弃");
				holder.get_prize.setEnabled(false);
			}else {
				holder.status.setText("已兑奖");
				holder.get_prize.setEnabled(false);
			}
			
			String endTime = model.getDead_line();
			// A non-empty dead_line must be a decimal long string; a null or empty one shows no time.
			String time = "";
			if(endTime!=null&&!endTime.equals("")){
				time = DateTimeFormatUtil.long2StringScorer(Long.valueOf(endTime));
			}
			
			holder.get_end_time.setText(""+time);
			
			// A new listener is set on every bind; for example, a prize id of 7 is sent as the
			// string "7" under "my_prize_id".
			holder.get_prize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(activity,ExchangePrize.class);
					it.putExtra("my_prize_id", ""+model.getId());
					activity.startActivity(it);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * get_prize is a TextView used as a button; inject binds each annotated field to the view with
	 * that id in the row.
	 */
	class ViewHolder{
        @ViewInject(R.id.img)
        ImageView img;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.status)
        TextView status;
        @ViewInject(R.id.get_end_time)
        TextView get_end_time;
        @ViewInject(R.id.get_prize)
        TextView get_prize;

		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}

	}
}
