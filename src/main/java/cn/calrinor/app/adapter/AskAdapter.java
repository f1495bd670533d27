/*
 * Shows a list of question records as rows in a list view, one row per AskModel. The constructor
 * picks the image display options and the animation listener once. setDataChange swaps the
 * context, activity, type and list together and then asks the view to redraw. For each row,
 * getView inflates the layout, fills a ViewHolder by annotation injection, then sets the poster's
 * avatar, the grid of attached pictures, the name and verification badge, the reward, the text,
 * the answer count and a relative posting time. A tap on the avatar opens a profile screen chosen
 * by the poster's user type, and a tap on the row opens the question detail screen.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.activity.AskDetail;
import cn.calrinor.app.activity.OtherView_CarOwer_Profile_Activity;
import cn.calrinor.app.activity.OtherView_Tech_Profile_Activity;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AskModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.view.CircleImageView;
import cn.calrinor.app.view.EmoticonsTextView;
import cn.calrinor.app.view.NoScrollGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AskAdapter extends BaseAdapter{
	private Context context;
	private Activity activity;
	private int type = 0;
	private List<AskModel> dataList;
	/**
	 * Reassigned for every row that has pictures, so it only refers to the picture adapter made
	 * for the row bound most recently.
	 */
	private UrlCoverImageAdapter imageAdapter;
	private String TAG = getClass().getSimpleName();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options_avatar;
	private DisplayImageOptions options_img;
	private ImageLoadingListener listener;
	
	private User user;
	
	public AskAdapter(Context context, Activity activity,int type, List<AskModel> dataList){
		this.context = context;
		this.activity = activity;
		this.type=type;
		this.dataList = dataList;
		options_avatar=ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
		options_img=ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
		listener=ImageAnimateDisplayFactory.getInstance(1);
		this.user = MobileUser.getInstance().getUser();
	}
	
	/**
	 * Assigns the caller's list itself rather than a copy, so later changes to that list appear
	 * after the next notifyDataSetChanged.
	 */
	public void setDataChange(Context context, Activity activity,int type, List<AskModel> dataList){
		this.context = context;
		this.activity = activity;
		this.type=type;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {	
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed index, not the AskModel; code that needs the record reads dataList, as
		// getView does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// a fresh row is inflated every time; the tag holds the row view itself
		if(true){
			convertView = LayoutInflater.from(context).inflate(R.layout.ask_list_child_item_layout, null);		
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		// A null entry skips all binding and leaves the freshly inflated row as the layout defines
		// it.
		final AskModel model = dataList.get(position);

		if(model != null){
           
            // Only user_type "1" reads the avatar field; any other value, and a missing user, fall
            // through to personal_photo.
            if(model.getUser()!=null && model.getUser().getUser_type()!=null && model.getUser().getUser_type().equals("1")){
            	//车主
            	if(model.getUser()!=null && model.getUser().getAvatar()!=null){
            		Log.i(TAG, URLManager.URL_IMAGE_BASE + model.getUser().getAvatar());
            		imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getUser().getAvatar(), holder.avatar,options_avatar, listener);  	
            	}else{
            		// An empty URI still hands the view to the loader, so options_avatar governs
            		// what is shown when there is no avatar.
            		imageLoader.displayImage("", holder.avatar,options_avatar, listener); 
            	}
            	
            }else{
            	//技师
            	if(model.getUser()!=null && model.getUser().getPersonal_photo()!=null){
            		Log.i(TAG, URLManager.URL_IMAGE_BASE + model.getUser().getPersonal_photo());
            		imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getUser().getPersonal_photo(), holder.avatar,options_avatar, listener);  	
            	}
            }
            
            holder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only types "1" and "2" navigate; any other or missing type makes the tap do
					// nothing. The model travels as an extra, so AskModel must be Serializable or
					// Parcelable for putExtra to accept it.
					if(model.getUser()!=null && model.getUser().getUser_type()!=null&&model.getUser().getUser_type().equals("1")){
						//车主
						Intent intent = new Intent();
						intent.setClass(context, OtherView_CarOwer_Profile_Activity.class);
						intent.putExtra("model", model);
						intent.putExtra("user_id", model.getUser_id());
						context.startActivity(intent);
					}else if(model.getUser()!=null && model.getUser().getUser_type()!=null&&model.getUser().getUser_type().equals("2")){
						//技师
						Intent intent = new Intent();
						intent.setClass(context, OtherView_Tech_Profile_Activity.class);
						intent.putExtra("model", model);
						intent.putExtra("user_id", model.getUser_id());
						context.startActivity(intent);
					}
				}
			});	
			String pics = model.getImage();	
			// A null or empty image string hides the grid entirely.
			if(pics!=null&&!pics.equals("")){
			    holder.imgs_gv.setVisibility(View.VISIBLE);
				String[] picsArray;
				if(pics.contains(",")){
					// String.split drops trailing empty strings, so "a.jpg," yields one entry and
					// gets the one-column layout.
					picsArray = pics.split(",");
				}else {
					picsArray = new String[1];
					picsArray[0] = pics;
				}
				int postRelayoutId = 0;
				// Column count and width follow the picture count: 1 gives one 100dp column, 2 or
				// 4 give two 86dp columns, and 3 or 5 and more give three 70dp columns.
				switch(picsArray.length){
				    case 1:
					    holder.imgs_gv.setNumColumns(1);
					    postRelayoutId = R.layout.faq_gv_item_one;
					    holder.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 100));
					    break;
					case 2:
					case 4:
					    holder.imgs_gv.setNumColumns(2);
					    postRelayoutId = R.layout.faq_gv_item_two;
					    holder.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 86));
					    break;
					default:
					    holder.imgs_gv.setNumColumns(3);
					    postRelayoutId = R.layout.faq_gv_item_three;
					    holder.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 70));
					    break;					 
				}
				// The item layout passed in matches the column count chosen above.
				imageAdapter = new UrlCoverImageAdapter(context, postRelayoutId, picsArray);
				holder.imgs_gv.setAdapter(imageAdapter);
				
			}else {
				holder.imgs_gv.setVisibility(View.GONE);
			}
			
			if(model.getUser()!=null&&model.getUser().getUser_name()!=null){
				holder.name.setText(model.getUser().getUser_name());
			}else{
				holder.name.setText("");
			}
			
			if(model.getUser()!=null&&model.getUser().getUser_diff()!=null){
				String isCertificate = model.getUser().getUser_diff();
				// The badge shows only when user_diff is "1"; its icon then depends on whether
				// user_type is "1".
				if(isCertificate.equals("1")){
					holder.yellow_v.setVisibility(View.VISIBLE);
					if(model.getUser().getUser_type()!=null&&model.getUser().getUser_type().equals("1")){
						holder.yellow_v.setImageResource(R.drawable.identity_v);
					}else{
						holder.yellow_v.setImageResource(R.drawable.blue_v);
					}
					
				}else{
					holder.yellow_v.setVisibility(View.GONE);
				}
			}else{
				holder.yellow_v.setVisibility(View.GONE);
			}
		
			
			String ask_type = model.getAsk_type();
			// Only "0" hides the reward; a null ask_type still shows the charge.
			if(ask_type!=null&&ask_type.equals("0")){
				holder.award_text.setVisibility(View.GONE);
			}else{
				holder.award_text.setText(""+model.getCharge());
				holder.award_text.setVisibility(View.VISIBLE);
			}
			
			holder.content.setText(""+model.getContent());
			holder.answer_num.setText(model.getAnswer_number()+"");
			
			// create_time is a string of seconds, multiplied by 1000 below to compare with the
			// millisecond clock; Long.valueOf throws NumberFormatException if it is null or not
			// numeric.
			long tempTimeL = Long.valueOf(model.getCreate_time());
			long currentTimeL = System.currentTimeMillis();
			long disTime = currentTimeL - tempTimeL * 1000;
			String tempTime = "";
			// Integer division floors each bucket: a difference of 90000 ms shows 1 with the
			// minute suffix, and 7200000 ms shows 2 with the hour suffix. A create_time in the
			// future gives a negative difference and lands in the first case.
			if(disTime < 30000L){
				tempTime = "刚刚";
				holder.time.setText(tempTime);
			}else if(disTime < 60000L){
				tempTime = String.valueOf(disTime/1000L);
				holder.time.setText(tempTime + "秒前");
			}else if(disTime < 3600000L){
				tempTime = String.valueOf(disTime/60000L);
				holder.time.setText(tempTime + "分钟前");
			}else if(disTime < 86400000L){
				tempTime = String.valueOf(disTime/3600000L);
				holder.time.setText(tempTime + "小时前");
			}else{
				tempTime = String.valueOf(disTime/86400000L);
				holder.time.setText(tempTime + "天前");
			}
			
			
			holder.child_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//问答详情
					Intent it=new Intent(activity, AskDetail.class);
					// Reads the list when clicked, not when bound, so after setDataChange the id
					// comes from whatever record is now at this position.
					it.putExtra("ask_id", dataList.get(position).getId());
					activity.startActivity(it);
				}
			});
						
		}
		
		return convertView;
	}
	
	class ViewHolder{
		@ViewInject(R.id.avatar) CircleImageView avatar;
		@ViewInject(R.id.post_cover_rl) RelativeLayout post_cover_rl;
		@ViewInject(R.id.imgs_gv) NoScrollGridView imgs_gv;
		@ViewInject(R.id.name) TextView name;
		@ViewInject(R.id.yellow_v) ImageView yellow_v;
		@ViewInject(R.id.award_text) TextView award_text;
		@ViewInject(R.id.content) EmoticonsTextView content;
		@ViewInject(R.id.time) TextView time;
		@ViewInject(R.id.answer_num) TextView answer_num;
		@ViewInject(R.id.to_answer) TextView to_answer;
		@ViewInject(R.id.img) ImageView img;
		@ViewInject(R.id.child_layout) LinearLayout child_layout;
		
		public ViewHolder(View view){
			// ViewUtils fills each @ViewInject field by looking up its id inside the inflated row.
			ViewUtils.inject(this, view);
		}
	}

}
