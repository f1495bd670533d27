/*
 * Shows withdrawal records as list rows, one per CashRecordsModel, with a settlement status, a
 * formatted time and the price. setDataChanged replaces the inputs and redraws the list.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.model.CashRecordsModel;
import cn.calrinor.app.utils.DateTimeFormatUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 
 * 提现记录adapter
 *
 */

public class CashRecordsAdapter extends BaseAdapter{
	private Context context;
	private Activity activity;
	private List<CashRecordsModel> dataList;
	
	public CashRecordsAdapter(Context context, Activity activity, List<CashRecordsModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
	}
	
	public void setDataChanged(Context context, Activity activity, List<CashRecordsModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return dataList != null ? dataList.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// a fresh row is inflated every time; the tag holds the row view itself
		if(true){
			convertView = LayoutInflater.from(context).inflate(R.layout.cash_records_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CashRecordsModel model = dataList.get(position);
		
		if(model != null){
			// Status "1" shows the settled label and every other value shows the pending label;
			// getStatus must not return null, or this call throws.
			if(model.getStatus().equals("1")){
				holder.status.setText("已结算");
			}else{
				holder.status.setText("等待结算");
			}
			
			String timeStr = model.getB_time();
			// b_time must be a numeric string; it is parsed to a long and formatted by
			// setStartTime.
			String finaltime=DateTimeFormatUtil.setStartTime(Long.valueOf(timeStr));
			
			holder.time.setText(finaltime);
			// The price string is shown exactly as stored, with no formatting.
			holder.price.setText(model.getPrice());
		}
		
		return convertView;
	}

	class ViewHolder{
		@ViewInject(R.id.status) TextView status;
		@ViewInject(R.id.time) TextView time;
		@ViewInject(R.id.price) TextView price;
		
		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}
	}
}
