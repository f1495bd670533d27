/*
 * Binds a list of AreaModel entries into rows for a province, city or district picker. The type
 * value picks which name field each row shows and whether the right arrow appears. setDataChanged
 * replaces the list, the type and both contexts together, then refreshes, so one adapter can step
 * through the levels.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.model.AreaModel;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private List<AreaModel> dataList;

    private Context context;

    private Activity acitvity;

    /**
     * 0 shows province names, 1 city names and 2 district names; any other value leaves each row's
     * text as inflated from the layout.
     */
    private int type = 0;

    public AreaAdapter(Context context, Activity acitvity, List<AreaModel> dataList, int type) {
        super();
        this.context = context;
        this.acitvity = acitvity;
        this.dataList = dataList;
        this.type = type;
    }

    public void setDataChanged(Context context, Activity acitvity, List<AreaModel> dataList, int type) {
        this.context = context;
        this.acitvity = acitvity;
        this.dataList = dataList;
        this.type = type;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns the position, not the AreaModel, so callers must read dataList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // 每次都重新创建条目视图
        if (true) {
            convertView = LayoutInflater.from(context).inflate(R.layout.area_list_child_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 0: 省, 1: 市, 2: 区县
        if (type == 0) {
            // The right arrow appears only at province level; city and district rows hide it.
            viewHolder.right.setVisibility(View.VISIBLE);
            // The "" prefix turns a null name into the text "null" instead of throwing.
            viewHolder.area.setText("" + dataList.get(position).getProvince_name());
        } else if (type == 1) {
            viewHolder.right.setVisibility(View.GONE);
            viewHolder.area.setText("" + dataList.get(position).getCity_name());
        } else if (type == 2) {
            viewHolder.right.setVisibility(View.GONE);
            viewHolder.area.setText("" + dataList.get(position).getRegion_name());
        }

        return convertView;
    }

    class ViewHolder {
        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.area)
        TextView area;
        @ViewInject(R.id.child_layout)
        RelativeLayout child_layout;
        @ViewInject(R.id.right)
        ImageView right;
    }
}
