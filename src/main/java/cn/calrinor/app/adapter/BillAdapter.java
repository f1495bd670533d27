/*
 * Shows account bill entries as list rows, one per BillModel, each with a reason, an optional
 * formatted time and a signed amount. The amount's sign and colour come from the entry type.
 * setDataChanged swaps the inputs and triggers a redraw.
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
import cn.calrinor.app.model.BillModel;
import cn.calrinor.app.utils.DateTimeFormatUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 账单adapter
 *
 */

public class BillAdapter extends BaseAdapter{
	private Context context;
	private Activity activity;
	private List<BillModel> dataList;
	
	/**
	 * activity must be non-null, since getView reads colour resources through it.
	 */
	public BillAdapter(Context context, Activity activity, List<BillModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
	}
	
	public void setDataChanged(Context context, Activity activity, List<BillModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.bill_child_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final BillModel model = dataList.get(position);
		
		if(model != null){
			holder.reazon.setText(model.getReason());
			
			String timeStr = model.getLog_time();
			if(timeStr != null && !timeStr.equals("")){
				holder.time.setVisibility(View.VISIBLE);					
				// log_time is a numeric string handed to billTimeShow as a long; a non-numeric
				// value makes Long.valueOf throw.
				String formatStr = DateTimeFormatUtil.billTimeShow(Long.valueOf(timeStr));
				holder.time.setText(formatStr);
			} else{
				holder.time.setVisibility(View.GONE);
			}
			String type=model.getType();
			// A null or empty type leaves the amount view as inflated, with no sign or colour set.
			if(type!=null&&!type.equals("")){
				// Type "1" means an increase shown with a plus sign; any other non-empty type is
				// shown as a decrease with a minus sign.
				if(type.equals("1")){
					holder.change.setTextColor(activity.getResources().getColor(R.color.bill_change_add));
					String  changeNum=model.getCharge_change();
					// A missing amount is shown as zero, for example "+0".
					if(changeNum==null||changeNum.equals("")){
						changeNum="0";
					}
					holder.change.setText("+"+changeNum);
				}else{
					holder.change.setTextColor(activity.getResources().getColor(R.color.bill_change_reduced));	
					String  changeNum=model.getCharge_change();
					if(changeNum==null||changeNum.equals("")){
						changeNum="0";
					}
					holder.change.setText("-"+changeNum);
				}
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		@ViewInject(R.id.reazon) TextView reazon;
		@ViewInject(R.id.time) TextView time;
		@ViewInject(R.id.change) TextView change;
		@ViewInject(R.id.balance) TextView balance;
		
		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}
	}
}
