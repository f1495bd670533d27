/*
 * Binds a list of CircleModel entries to the rows of a circle comment list. Each row shows the
 * poster's name, location, certification badge, text content, a grid of images, avatar and posting
 * time. The image grid gets its own UrlCoverImageAdapter per row, and its column count and width
 * depend on how many comma-separated image paths the entry holds. toPraiseRequest sends a signed
 * GET request with the current user and the row's article id. Its callback parses the JSON reply
 * and passes it to handlePraiseResult, which casts the context to Activity to show a toast, so the
 * adapter must be built with an Activity context when praise is used.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.model.CircleModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.view.CircleImageView;
import cn.calrinor.app.view.EmoticonsTextView;
import cn.calrinor.app.view.NoScrollGridView;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功  能：圈子的评论Adapter-子项
 */
public class CircleCommAdapter extends BaseAdapter {
	private String TAG = this.getClass().getSimpleName();
	private Context context;
	/**
	 * Backs every row; getCount reads its size directly, so this list must not be null.
	 */
	private List<CircleModel> dataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
	/**
	 * Holds the grid adapter of the row bound most recently; each getView call for an entry with
	 * images replaces it.
	 */
	private UrlCoverImageAdapter imageAdapter;
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	/**
	 * The logged-in user is read once, when the adapter is built, and toPraiseRequest sends its
	 * id.
	 */
	private User user = MobileUser.getInstance().getUser();
	public CircleCommAdapter(Context c,List<CircleModel> dataList) {
		this.context = c;
		this.dataList =  dataList;
		
	}
	
	/**
	 * Replaces the backing list with the one given and asks attached views to redraw from it.
	 */
	public void setDataChanged(List<CircleModel> dataList ) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the CircleModel, so callers must read dataList
		// to get the model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 每次都重新加载布局
		if (true) {
			// A new row is inflated on every call, so the convertView passed in is never reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_comm_child_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CircleModel model = dataList.get(position);
		if(model != null){
			holder.name.setText(model.getUser_info() == null ? "" : ""+model.getUser_info().getUser_name());
			holder.location.setText(""+model.getLocation());
			// isCertificate is null when user_info is missing; the check below only dereferences
			// it when both user_info and user_diff are non-null.
			String isCertificate = model.getUser_info() == null ? null : model.getUser_info().getUser_diff();
			if(model.getUser_info() != null && model.getUser_info().getUser_diff() != null){
				// user_diff "1" shows the badge, using identity_v when user_type is "1" and blue_v
				// for any other type; any other user_diff hides the badge.
				if(isCertificate.equals("1")){
					holder.identity_v.setVisibility(View.VISIBLE);
					if(model.getUser_info().getUser_type() != null && model.getUser_info().getUser_type().equals("1")){
						holder.identity_v.setImageResource(R.drawable.identity_v);
					}else{
						holder.identity_v.setImageResource(R.drawable.blue_v);
					}
				}else{
					holder.identity_v.setVisibility(View.GONE);
				}
			}else{
				holder.identity_v.setVisibility(View.GONE);
			}
			//内容为若是为空则隐藏
	  		String contentStr = model.getContent();
			if(contentStr != null && !contentStr.equals("")){
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(contentStr);
			}else{
				holder.content.setVisibility(View.GONE);
			}
			//设置图片银蛇的相关随
			String pics = model.getImages();
			if(pics != null && !pics.equals("")){
				holder.imgs_gv.setVisibility(View.VISIBLE);
				String pic[] = null;
				// Example: "a.jpg,b.jpg,c.jpg" gives three entries, while a value with no comma
				// becomes a one-element array; split drops trailing empty strings, so "a.jpg,"
				// gives one entry.
				if(pics.contains(",")){
					pic = pics.split(",");
				}else{
					pic = new String[]{pics};
				}
				int layoutID;
				// One picture gives 1 column of 100dp. Two or four pictures give 2 columns of
				// 86dp, so four form a 2x2 block. Three, or five and more, give 3 columns of 60dp.
				switch (pic.length) {
				case 1:
					holder.imgs_gv.setNumColumns(1);
					layoutID = R.layout.faq_gv_item_one;
					holder.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 100));
					break;
				case 2:
				case 4:
					holder.imgs_gv.setNumColumns(2);
					layoutID = R.layout.faq_gv_item_two;
					holder.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 86));
					break;
				default:
					holder.imgs_gv.setNumColumns(3);
					layoutID = R.layout.faq_gv_item_three;
					holder.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 60));
					break;
				}
				// Each row gets its own adapter over its own pic array, so rows never share image
				// data.
				imageAdapter = new UrlCoverImageAdapter(context, layoutID, pic);
				holder.imgs_gv.setAdapter(imageAdapter);
			}else{
				holder.imgs_gv.setVisibility(View.GONE);
			}
			//点赞数量和评论数量均隐藏
			holder.praise_num.setVisibility(View.GONE);
			holder.comm_num.setVisibility(View.GONE);
			//头像设置
			
			if(model.getUser_info() != null && "1".equals(model.getUser_info().getUser_type()) ){
				String carAvaUrl = model.getUser_info().getAvatar();
				if (carAvaUrl != null) {
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE + carAvaUrl, holder.avatar, avatarOptions,
							animateFirstListener);
				} else {
					// A null avatar loads an empty URI, so the loader shows whatever
					// avatarOptions give for an empty URI.
					imageLoader.displayImage("", holder.avatar, avatarOptions, animateFirstListener);
				}
			}else if(model.getUser_info() != null){
				
				CertificateModel signModel= model.getUser_info().getSigned_info();
				// Without user_info or signed_info the avatar is not touched and keeps the freshly
				// inflated default.
				if(signModel != null){
					String avaUrl = signModel.getPersonal_photo();
					if(avaUrl != null){
						Log.i(TAG, URLManager.URL_IMAGE_BASE+avaUrl);
						imageLoader.displayImage(URLManager.URL_IMAGE_BASE+avaUrl, holder.avatar, avatarOptions,animateFirstListener);
					}else{
						imageLoader.displayImage("", holder.avatar, avatarOptions, animateFirstListener);
					}
				}
			}
			//时间的设置
			String timeStr = model.getAdd_time();
			if(timeStr != null && !timeStr.equals("")){
				holder.time.setVisibility(View.VISIBLE);
				// add_time is parsed with Long.valueOf, so a non-numeric value throws
				// NumberFormatException while the row is being bound.
				String showTime = DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(timeStr));
				holder.time.setText(showTime);
			}else{
				holder.time.setVisibility(View.GONE);
			}
			
			holder.child_layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				}
			});
			
		}
		return convertView;
	}
	
	class ViewHolder {
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.car_icon)
		ImageView car_icon;
   		@ViewInject(R.id.identity_v)
    	ImageView identity_v;
   		
   		@ViewInject(R.id.location)
		TextView location;
   		@ViewInject(R.id.praise_num)
		TextView praise_num;
   		@ViewInject(R.id.comm_num)
		TextView comm_num;
   		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.content)
		EmoticonsTextView content;
   		
   		@ViewInject(R.id.imgs_gv)
   		NoScrollGridView imgs_gv;
   		@ViewInject(R.id.post_cover_rl)
   		RelativeLayout post_cover_rl;
   		@ViewInject(R.id.child_layout)
   		LinearLayout child_layout;
   		
		public ViewHolder(View view){
			 ViewUtils.inject(this, view);
		}
		
	}
	
	
	//点赞
	//点赞的数据请求 @position 列表中的位置 @holder 对应的视图
	public void toPraiseRequest(final int position,final ViewHolder holder) throws IOException {
		// The parameters time_stamp, user_id and article_id are all signed together, and the
		// signature is then added as the sign query parameter.
		String url = URLManager.postPraiseURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Whole seconds since the epoch; for example, 1700000000123 ms becomes "1700000000".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", ""+user.getId());
		map.put("article_id", dataList.get(position).getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature is computed over the same map that built params, so all three values must
		// be in the map before this call.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: "+responseInfo.result);
				// A null body is ignored, and a body that is not valid JSON only prints a stack
				// trace.
				if(responseInfo.result != null){
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						// A missing return_status throws JSONException inside
						// handlePraiseResult; it is only printed here, and no toast appears.
						handlePraiseResult(info,holder);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request is only logged; the view and the praise state stay as they
				// were.
				Log.i(TAG, "onFailure: "+msg);
			}
		});
	}
	
	/**
	 * 处理接口回来的数据
	 * 点赞后,视图进行相应的变化
	 * @throws JSONException 
	 */
	private void handlePraiseResult(JSONObject info, ViewHolder holder) throws JSONException {
		// return_status 1 means success; any other number shows the failure toast and leaves the
		// view unchanged.
		int return_status = info.getInt("return_status");
		if(return_status != 1){
			ToastUtil.operateFailed((Activity) context);
		}else{
			// On success, praise_num is disabled so that this holder's counter no longer reacts.
			holder.praise_num.setEnabled(false);
			ToastUtil.operateSuccess((Activity) context);
		}
		
	}
	
	
}
