/*
 * Lists prizes in rows of R.layout.prize_child_item, with an image, the name, the remaining stock
 * and the coin cost. The list is set only at construction, and no method here replaces it. getView
 * inflates a fresh row on each call, binds it through the inner ViewHolder by id, and fills it
 * from the PrizeModel at that position, showing "0" when the stock or cost is missing.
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
import cn.calrinor.app.model.PrizeModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PrizeAdapter extends BaseAdapter {
	private Context context;
	private int type = 0;
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Held by reference; a null list yields zero rows, and edits the caller makes only appear
	 * after notifyDataSetChanged.
	 */
	private List<PrizeModel> dataList;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_PRIZE);
	 private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	 
	public PrizeAdapter(Context context, 
			List<PrizeModel> dataList,
			int type) {
		this.context = context;
		this.type = type;
		this.dataList = dataList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// a new item view is inflated every time
		if(true){
			convertView = LayoutInflater.from(context).inflate(R.layout.prize_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		PrizeModel model = dataList.get(position);
		if(model != null){
			String imgURL = model.getImage();
			// A null or empty path becomes "", so the request goes to URL_IMAGE_BASE alone rather
			// than to an empty URI.
			if(imgURL == null||imgURL.equals("")){
				imgURL = "";
			}
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+imgURL, holder.img, options, listener);
			holder.name.setText(model.getPrize());
			String RemainStr = model.getPrize_storage();
			// Missing stock shows "0"; any other string is shown as given, without parsing, so
			// "12" appears as "12".
			if(RemainStr==null||RemainStr.equals("")){
				holder.remaining.setText("0");
			}else{
				holder.remaining.setText(model.getPrize_storage());
			}
			String needCoins = model.getNeed_coins();
			// The coin cost follows the same rule as the stock: null or empty becomes "0".
			if(needCoins==null||needCoins.equals("")){
				holder.value.setText("0");
			}else{
				holder.value.setText(model.getNeed_coins());
			}
			
		}
		return convertView;
	}
	
	/**
	 * Each field is filled by ViewUtils.inject from the view with the matching id in the inflated
	 * row.
	 */
	class ViewHolder{
        @ViewInject(R.id.img)
        ImageView img;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.remaining)
        TextView remaining;
        @ViewInject(R.id.value)
        TextView value;

		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}

	}

}
