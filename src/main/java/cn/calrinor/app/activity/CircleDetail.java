/*
 * Shows one post with its replies and lets a logged-in user add a reply. onCreate injects the
 * views, builds a header for the post and shows a loading dialog. It then requests the post
 * detail, signed with a seconds time stamp; parseResponseInfo fills the header with author, time
 * and images, and fills the list with replies. Sending a reply makes a second signed request, and
 * on success it reloads the page through onRefresh, the same path a pull-to-refresh takes. Both
 * requests share one lazily built dialog and the swipe spinner, which every end of a request
 * closes, while the input area switches between the soft keyboard and an emoticon panel.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.CircleCommAdapter;
import cn.calrinor.app.adapter.UrlCoverImageAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.BusinessUser;
import cn.calrinor.app.model.CertificateModel;
import cn.calrinor.app.model.CircleModel;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.utils.ToastUtil;
import cn.calrinor.app.view.CircleImageView;
import cn.calrinor.app.view.EmoteInputView;
import cn.calrinor.app.view.EmoticonsEditText;
import cn.calrinor.app.view.EmoticonsTextView;
import cn.calrinor.app.view.LoadingFooter;
import cn.calrinor.app.view.NoScrollGridView;
import cn.calrinor.app.view.PageListView;
import cn.calrinor.app.xutils.SignatureAlgorithm;
import cn.calrinor.app.xutils.XutilsHttp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch listener for the reply box and its own refresh listener for the
 * swipe layout; initView registers both.
 */
public class CircleDetail extends BaseActivity implements View.OnTouchListener,SwipeRefreshLayout.OnRefreshListener{
	
	private String TAG = getClass().getSimpleName();
	
	@ViewInject(R.id.listview)
	PageListView listview;
	
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	
	@ViewInject(R.id.qst_editor_container_ll)
	LinearLayout qst_editor_container_ll;
	
	@ViewInject(R.id.qst_pub_btn)
	TextView qst_pub_btn;
	
	@ViewInject(R.id.qst_content_et)
	EmoticonsEditText qst_content_et;
	
	@ViewInject(R.id.chat_textditor_ib_emote)
	ImageButton chat_textditor_ib_emote;
	
	@ViewInject(R.id.chat_layout_emote)
	FrameLayout chat_layout_emote;
	
	@ViewInject(R.id.chat_eiv_inputview)
	EmoteInputView chat_eiv_inputview;
	
	@ViewInject(R.id.chat_textditor_ib_keyboard)
	ImageButton chat_textditor_ib_keyboard;
	
	/**
	 * The reply is sent only for a logged-in user. The emoticon panel and the keyboard are closed
	 * first, and then CommentPosting checks the text itself.
	 */
	@OnClick(R.id.qst_pub_btn)
	public void qst_pub_btn(View v) {
		if (UserUtil.isUserLogin(this)) {
			try {
				if(chat_eiv_inputview.isShown()){
					chat_eiv_inputview.setVisibility(View.GONE);
				}
				hideKeyBoard();
				CommentPosting();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Swaps the toggles so only the emoticon button shows, then showKeyBoard hides the panel and
	 * raises the keyboard.
	 */
	@OnClick(R.id.chat_textditor_ib_keyboard)
	public void chat_textditor_ib_keyboard(View v){
		chat_textditor_ib_keyboard.setVisibility(View.GONE);
		chat_textditor_ib_emote.setVisibility(View.VISIBLE);
		showKeyBoard();
	}
	
	/**
	 * Switches to emoticon mode. The keyboard is hidden on both branches, and the panel is made
	 * visible only when it was not shown, so a second tap leaves an open panel open.
	 */
	@OnClick(R.id.chat_textditor_ib_emote)
	public void chat_textditor_ib_emote(View v){
		chat_textditor_ib_keyboard.setVisibility(View.VISIBLE);
		chat_textditor_ib_emote.setVisibility(View.GONE);
		qst_content_et.requestFocus();
		if(chat_eiv_inputview.isShown()){
			hideKeyBoard();
		}else{
			hideKeyBoard();
			chat_eiv_inputview.setVisibility(View.VISIBLE);
		}
	}
	
	@OnClick({R.id.back})
	public void back(View v){
		finish();
	}
	
	/**
	 * Shared session user; CommentPosting reads its id as the reply's author.
	 */
	private MobileUser user = MobileUser.getInstance();
	
	/**
	 * Built by getDialog on first use and shared by the post load and the reply send. Whichever
	 * callback finishes first dismisses it.
	 */
	private Dialog mDialog;

	/**
	 * Read once from the launching intent. The load sends it as "id" and the reply as
	 * "article_id". With no extra, the string concatenation sends the text "null".
	 */
	private String post_id;
	
	private View headView;
	
	/**
	 * Holds the views inside headView, which becomes the list's header.
	 */
	private PostHeadView myHead;
	
	/**
	 * Replaced on each successful load; the avatar click listener reads it at click time.
	 */
	private CircleModel postModel;
	
	private List<CircleModel> replyDataList;
	
	private CircleCommAdapter commAdapter;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Options for the car logo; avatarOptions below serves the author's avatar.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CAR_SELECT);
	
	private DisplayImageOptions circleOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
	
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	
	private UrlCoverImageAdapter imageAdapter;
	
	private Context context;
	
	/**
	 * Injection runs after setContentView and before initView, because initView uses the injected
	 * views. The dialog is shown before the first request so that the request's callbacks have
	 * something to dismiss.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail_layout);
		context = this;
		ViewUtils.inject(this);
		
		post_id = getIntent().getStringExtra("post_id");
		initView();
		try {
			getDialog().show();
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs with onPause so the analytics agent can track this screen's session.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Binds the header layout's views by id. inject(this, view) searches the inflated header
	 * rather than the activity's content view.
	 */
	public class PostHeadView {
		@ViewInject(R.id.name)
		TextView name;

		@ViewInject(R.id.time)
		TextView time;
		
		@ViewInject(R.id.location)
		TextView location;

		@ViewInject(R.id.praise_num)
		TextView praise_num;

		@ViewInject(R.id.comm_num)
		TextView comm_num;

		@ViewInject(R.id.content)
		EmoticonsTextView content;
		
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		
		@ViewInject(R.id.identity_v)
		ImageView identity_v;
		
		@ViewInject(R.id.gender)
		ImageView gender;
		
		@ViewInject(R.id.car_icon)
		ImageView car_icon;
		
		@ViewInject(R.id.imgs_gv)
		NoScrollGridView imgs_gv;
		
		@ViewInject(R.id.post_cover_rl)
		RelativeLayout post_cover_rl;

		public PostHeadView(View view) {
			ViewUtils.inject(this, view);
		}
	}
	
	@Override
	public void initView() {
		// Links the emoticon panel to the reply box so picked emoticons go into it.
		chat_eiv_inputview.setEditText(qst_content_et);
		headView = LayoutInflater.from(this).inflate(R.layout.circle_detail_head_view, null);
		myHead = new PostHeadView(headView);
		// The praise and reply counts stay hidden on this screen; comm_num is still filled later
		// but never shown.
		myHead.praise_num.setVisibility(View.GONE);
		myHead.comm_num.setVisibility(View.GONE);
		// The header is added before any adapter exists, which older ListView versions require.
		// setCommAdapter sets the adapter only after replies arrive.
		listview.addHeaderView(headView);
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Touching the reply box returns it to keyboard mode through onTouch.
		qst_content_et.setOnTouchListener(this);
		qst_content_et.addTextChangedListener(textWatcher);
	}

	@Override
	public void dataRequest() throws IOException {
		// The footer shows Loading until onFailure or the success path of parseResponseInfo sets
		// TheEnd.
		listview.setState(LoadingFooter.State.Loading);
		String url = URLManager.postDetailURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch, by integer division: 1234567 ms gives "1234".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("id", "" + post_id);

		// The signature covers the same map that becomes the query, and is then appended as
		// "sign". An entry put into the map after this point would not be signed.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException | IOException e) {
						e.printStackTrace();
						// A body that cannot be read ends the load as a failure does.
						onFailure(null, e.toString());
					}
				}
			}

			// Closes each indicator this load opened: footer, dialog and refresh spinner. It gets
			// a null exception when onSuccess calls it for an unreadable body.
			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				listview.setState(LoadingFooter.State.TheEnd);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
	JSONException {
		
		// A return_status other than 1 counts as an error. The dialog and spinner are closed, and
		// the server's error_code is turned into a tip by ErrorCodeUtils.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			if(getDialog().isShowing()){
				getDialog().dismiss();
			}
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		} else {
			JSONObject article = info.getJSONObject("article");
			// The article object is turned back into text and mapped onto CircleModel by the
			// shared mapper.
			postModel = ObjectMapperUtil.getInstance().readValue(
					article.toString(), CircleModel.class);
			if (postModel != null) {
			
				myHead.content.setText(postModel.getContent());
				myHead.comm_num.setText(postModel.getReplay_num());
				myHead.location.setText(postModel.getLocation());
				// This local shadows the activity's user field; here it is the post's author.
				BusinessUser user = postModel.getUser_info();
				if(user != null){
					myHead.name.setText(user.getUser_name());
					// The avatar source depends on the user type. Type "1" uses the user's own
					// avatar, and every other type uses the personal photo from the signed info.
					// An empty URI is passed when either is missing, so the view does not keep an
					// image from an earlier load.
					if("1".equals(user.getUser_type())){
						String avaUrl = user.getAvatar();
						if(avaUrl != null){
							imageLoader.displayImage(URLManager.URL_IMAGE_BASE + avaUrl, myHead.avatar,
									avatarOptions, listener);
						}else{
							imageLoader.displayImage("", myHead.avatar,
									avatarOptions, listener);
						}
					}else{
						CertificateModel signModel = user.getSigned_info();
						if( signModel != null){
							String cUrl = signModel.getPersonal_photo();
							if(cUrl != null){
								imageLoader.displayImage(URLManager.URL_IMAGE_BASE + cUrl, myHead.avatar,
										avatarOptions, listener);
							}else{
								imageLoader.displayImage("", myHead.avatar,
										avatarOptions, listener);
							}
						}else{
							imageLoader.displayImage("", myHead.avatar,
									avatarOptions, listener);
						}
					}
					
					// The badge shows only when user_diff is "1": the identity_v drawable for type
					// "1" and blue_v for type "2". For any other type the badge keeps its previous
					// state.
					String isCertificate = user.getUser_diff();
					String userType = user.getUser_type();
					if ("1".equals(userType)) {
						if (isCertificate.equals("1")) {
							myHead.identity_v.setVisibility(View.VISIBLE);
							myHead.identity_v.setImageResource(R.drawable.identity_v);
						} else {
							myHead.identity_v.setVisibility(View.GONE);
						}

					}else if("2".equals(userType)){
						if (isCertificate.equals("1")) {
							myHead.identity_v.setVisibility(View.VISIBLE);
							myHead.identity_v.setImageResource(R.drawable.blue_v);
						} else {
							myHead.identity_v.setVisibility(View.GONE);
						}
					}
					
					// Car logos use their own base URL and come only from the signed info.
					// Otherwise an empty URI resets the icon.
					if(user.getSigned_info() != null&&user.getSigned_info().getVehicle_logo() != null){
						String carUrl = user.getSigned_info().getVehicle_logo();
						imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE + carUrl, myHead.car_icon,
								options, listener);
					}else{
						imageLoader.displayImage("", myHead.car_icon,
								options, listener);
					}
					// Gender null or "0" hides the icon, and "1" or "2" selects the male or female
					// drawable. Any other value leaves the icon as it was.
					if(user.getGender() != null){
						if(user.getGender().equals("0")){
							myHead.gender.setVisibility(View.GONE);
						}else if(user.getGender().equals("1")){
							myHead.gender.setVisibility(View.VISIBLE);
							myHead.gender.setBackgroundResource(R.drawable.male);
						}else if(user.getGender().equals("2")){
							myHead.gender.setVisibility(View.VISIBLE);
							myHead.gender.setBackgroundResource(R.drawable.female);
						}
					}else{
						myHead.gender.setVisibility(View.GONE);
					}
					
				}else{
					myHead.gender.setVisibility(View.GONE);
				}
				
				myHead.avatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(postModel.getUser_type() != null&&postModel.getUser_type().equals("1")){
						}else if(postModel.getUser_type() != null&&postModel.getUser_type().equals("2")){
						}
					}
				});
				
				// add_time is parsed as a number and passed to DateTimeFormatUtil for display; a
				// null or empty value hides the time view.
				String timeStr = postModel.getAdd_time();
				if(timeStr != null&&!timeStr.equals("")){
					myHead.time.setVisibility(View.VISIBLE);
					String showTime = DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(timeStr));
					myHead.time.setText(showTime);
				}else{
					myHead.time.setVisibility(View.GONE);
				}
				
				// images is a comma-separated list. split drops trailing empty strings, so "a,b,"
				// yields two entries.
				String pics = postModel.getImages();
				if(pics != null&&!pics.equals("")){
					myHead.imgs_gv.setVisibility(View.VISIBLE);
					String[] picsArray;
					if(pics.contains(",")){
						picsArray = pics.split(",");
					}else{
						picsArray = new String[]{pics};
					}
					int resId = R.layout.faq_gv_item_three;
					// The grid shape follows the image count. One image gets a single 100dp
					// column. Two or four images get two 86dp columns, so four form a 2x2 block.
					// Three, five or more use three 60dp columns.
					switch (picsArray.length) {
					case 1:
						myHead.imgs_gv.setNumColumns(1);
						resId = R.layout.faq_gv_item_one;
						myHead.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 100));
						break;
					case 4:
					case 2:
						myHead.imgs_gv.setNumColumns(2);
						resId = R.layout.faq_gv_item_two;
						myHead.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 86));
						break;

					default:
						myHead.imgs_gv.setNumColumns(3);
						resId = R.layout.faq_gv_item_three;
						myHead.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 60));
						break;
					}
					// A new adapter is built on every load with the item layout chosen above.
					imageAdapter = new UrlCoverImageAdapter(context, resId, picsArray);
					myHead.imgs_gv.setAdapter(imageAdapter);
				}else{
					myHead.imgs_gv.setVisibility(View.GONE);
				}

			}
			// Replies are read even when postModel is null. A missing "replies" key throws
			// JSONException and skips the dismiss steps below; dataRequest's catch takes them.
			JSONArray replies = info.getJSONArray("replies");
			// The TypeReference carries the element type List<CircleModel> to the mapper, so each
			// reply becomes a CircleModel.
			replyDataList = ObjectMapperUtil.getInstance().getObjects(
					replies.toString(), new TypeReference<List<CircleModel>>() {
					});
			if (replyDataList != null) {
				setCommAdapter();
			}
			// The success path closes the same three indicators as onFailure.
			listview.setState(LoadingFooter.State.TheEnd);
			if(getDialog().isShowing()){
				getDialog().dismiss();
			}
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}
	
	private void setCommAdapter(){
		// The first load creates the adapter and attaches it to the list. Later loads hand the new
		// list to that adapter, so the list view keeps one adapter.
		if (commAdapter == null) {
			commAdapter = new CircleCommAdapter(this,
					replyDataList);
			listview.setAdapter(commAdapter);
		} else {
			commAdapter.setDataChanged(replyDataList);
		}
	}

	/**
	 * 发布评论
	 * @throws IOException 
	 */
	private void CommentPosting() throws IOException {
		// Nothing is sent when filter rejects the text, and filter shows its own toast. The dialog
		// is shown only if it is not already up, because a load may be running and the two share
		// it.
		if (filter()) {
			if (!getDialog().isShowing()) {
				getDialog().show();
			}
			String url = URLManager.replyPostURL;
			HashMap<String, String> map = new HashMap<String, String>();
			String time_stamp = String
					.valueOf(System.currentTimeMillis() / 1000);
			map.put("time_stamp", time_stamp);
			// The post's id comes from the intent, so a reply can be sent before the post has loaded
			// or after its load failed.
			map.put("article_id", "" + post_id);
			// The text is sent as typed. add_time repeats the time stamp, and at_user is always
			// empty.
			map.put("content", "" + qst_content_et.getText().toString());
			map.put("user_id", "" + user.getUser().getId());
			map.put("add_time", time_stamp);
			map.put("at_user", "");
			
			RequestParams params = SignatureAlgorithm.getRequestParams(map);
			String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestLink(TAG, url, map, sign);

			XutilsHttp.get(params, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "onSuccess: " + responseInfo.result);
					// The dialog is dismissed before parsing, so any tip or toast from
					// parseCommRes appears after it closes.
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
					if (responseInfo.result != null) {
						try {
							JSONObject info = new JSONObject(responseInfo.result);
							parseCommRes(info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					Log.i(TAG, "onFailure: " + msg);
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}

				}
			});
		}
	}

	/**
	 * 处理服务器回传数据
	 * @param info
	 * @throws JSONException 
	 */
	private void parseCommRes(JSONObject info) throws JSONException {
		// Status 1 with message "OK" shows a short confirmation and calls onRefresh to reload the
		// post and its replies. Any status-1 response clears the reply box, even with another
		// message. Other statuses show the server's error tip and keep the typed text.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		} else {
			String message = info.getString("message");
			if (message.equals("OK")) {
				ToastUtil.toastShort(this, "已回复");
				onRefresh();
			}
			qst_content_et.setText("");
		}
	}
	
	@Override
	public boolean filter() {
		boolean flag = true;
		if (TextUtils.isEmpty(qst_content_et.getText().toString())) {
			ToastUtil.toastShort(this, "回复不能为空");
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Builds one loading dialog on first use; every later call returns that same instance, so show
	 * and dismiss from either request act on it.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}

		return mDialog;
	}
	
	/**
	 * Returns false so the EditText still handles the touch itself, placing the cursor and taking
	 * focus.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		
		case R.id.qst_content_et:
			Log.e(TAG, "---------touch editext -----------");
			chat_textditor_ib_keyboard.setVisibility(View.GONE);
			chat_textditor_ib_emote.setVisibility(View.VISIBLE);
			showKeyBoard();
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Hides the emoticon panel before focusing the box and opening the keyboard, so this path
	 * never leaves both up together.
	 */
	protected void showKeyBoard(){
		if(chat_eiv_inputview.isShown()){
			chat_eiv_inputview.setVisibility(View.GONE);
		}
		qst_content_et.requestFocus();
		cn.calrinor.app.utils.ViewUtils.setKeyboardVisible(qst_content_et, true);
	}
	
	protected void hideKeyBoard(){
		cn.calrinor.app.utils.ViewUtils.setKeyboardVisible(qst_content_et, false);
	}
	
	/**
	 * Back closes an open emoticon panel and consumes the key. Without a panel, the activity
	 * finishes here and the event still goes on to the superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
                if (chat_eiv_inputview.isShown()) {
                	chat_eiv_inputview.setVisibility(View.GONE);
                    return true;
                } else
                    finish();
        }
            return super.onKeyDown(keyCode, event);
    }

	/**
	 * Also called from parseCommRes after a reply. Turning the spinner on when it is off lets the
	 * load's callbacks switch it off with the same isRefreshing check used after a pull.
	 */
	@Override
	public void onRefresh() {
		try {
			if (!swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(true);
			}
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
