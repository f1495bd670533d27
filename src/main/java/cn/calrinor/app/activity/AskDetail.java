/*
 * Displays one question with its answers, and lets the signed-in user answer it, send a follow-up
 * on an answer, accept an answer, and pick a picture from the camera or the gallery. Each network
 * action builds a parameter map with a timestamp in seconds, signs it through SignatureAlgorithm,
 * sends a GET via XutilsHttp and passes the JSON reply to a matching parse method that checks
 * return_status before acting. A successful answer, follow-up or acceptance triggers a new
 * dataRequest, whose reply rebuilds the header from the question and refills the list adapter. The
 * loading dialog from getDialog, the follow-up flag and the chosen image file are shared by these
 * callbacks.
 */
package cn.calrinor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.Toast;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.AnswerAdapter;
import cn.calrinor.app.adapter.UrlCoverImageAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.AnswerModel;
import cn.calrinor.app.model.AskModel;
import cn.calrinor.app.model.BusinessUser;
import cn.calrinor.app.user.MobileUser;
import cn.calrinor.app.user.User;
import cn.calrinor.app.user.UserUtil;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.DateTimeFormatUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.ImageAnimateDisplayFactory;
import cn.calrinor.app.utils.ImageDisplayOptionFactory;
import cn.calrinor.app.utils.ImageUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.MyTime;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.utils.ScreenUtil;
import cn.calrinor.app.utils.StringUtil;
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

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the text field's touch listener and as the pull-to-refresh listener, so a swipe
 * reloads the question through onRefresh.
 */
public class AskDetail extends BaseActivity implements View.OnTouchListener,SwipeRefreshLayout.OnRefreshListener{

	//common
	private String TAG = getClass().getSimpleName();
	private PostHeadView myHead;
	private Context context;
	/**
	 * Read when the activity is constructed; the answer and follow-up requests use its id at send
	 * time.
	 */
	private User user = MobileUser.getInstance().getUser();
	/**
	 * Filled from the "ask_id" intent extra in onCreate; if that extra is absent it becomes null,
	 * and string concatenation then sends it as the text "null".
	 */
	private String ask_id = "";
	/**
	 * Chooses which endpoint the publish button uses; set by continueAskEventBegin and cleared in
	 * both callbacks of continueAskRequest.
	 */
	private boolean isContinueAsk = false;
	@ViewInject(R.id.listview)PageListView listview;
	@ViewInject(R.id.swipeRefreshLayout)SwipeRefreshLayout swipeRefreshLayout;
	private boolean isPullDown = false;
	private List<AnswerModel> dataList;
	private AnswerAdapter mAdapter;
	private AskModel model;
	private Dialog mDialog;
	private View headView;
	/**
	 * Id of the accepted answer, taken from the loaded question and passed to the adapter with the
	 * list; it stays "0" until a detail reply succeeds.
	 */
	private String accept_answer_id="0";
	//PublishQuestion
	@ViewInject(R.id.qst_editor_container_ll)LinearLayout qst_editor_container_ll;
	@ViewInject(R.id.qst_content_et)EmoticonsEditText qst_content_et;
	@ViewInject(R.id.chat_textditor_ib_keyboard)ImageButton chat_textditor_ib_keyboard;
	@ViewInject(R.id.chat_textditor_ib_emote)ImageButton chat_textditor_ib_emote;
	@ViewInject(R.id.chat_add_img_btn)ImageButton chat_add_img_btn;
	@ViewInject(R.id.qst_pub_btn)TextView qst_pub_btn;
	@ViewInject(R.id.chat_layout_emote)FrameLayout chat_layout_emote;	
	@ViewInject(R.id.chat_eiv_inputview)EmoteInputView chat_eiv_inputview;
	//ADD Picture
	@ViewInject(R.id.add_img_layout)RelativeLayout add_img_layout;
	@ViewInject(R.id.camera)ImageView select_img;
	@ViewInject(R.id.from_camera)LinearLayout from_camera;
	@ViewInject(R.id.from_photo)LinearLayout from_photo;
	private UrlCoverImageAdapter imageAdapter;
	private String cropPath;
	private String orignPath;
	private String compressPath;
	private File cropFile;
	private File orignFile;
	/**
	 * The image file last prepared for display: the compressed camera shot, or for a gallery pick
	 * the picked file itself.
	 */
	private File afterCropCompressFile;
	private Uri cropUri;
	private Uri orignUri;
	
//ADD Picture
	@OnClick(R.id.from_camera)
	public void from_camera(View view){
		startActionCamera();	
	}
	@OnClick(R.id.from_photo)
	public void from_photo(View view){
		selectPicFromLocal();
	}
	
	@OnClick(R.id.head_left_layout)
	public void back(View view){
		finish();
	}
	//PublishQuestion
	@OnClick(R.id.chat_textditor_ib_emote)
	public void chat_textditor_ib_emote(View view){
    	// Switches to the keyboard icon and hides the picture chooser. The soft keyboard is hidden
    	// in both branches, and the emoji panel is made visible only when it was not already
    	// shown.
    	chat_textditor_ib_keyboard.setVisibility(View.VISIBLE);
    	chat_textditor_ib_emote.setVisibility(View.GONE);
    	add_img_layout.setVisibility(View.GONE);
    	qst_content_et.requestFocus();
    	if (chat_eiv_inputview.isShown()) {
    		hideKeyBoard();
		}else {
			hideKeyBoard();
			chat_eiv_inputview.setVisibility(View.VISIBLE);
		}	
	}
	
	@OnClick(R.id.chat_textditor_ib_keyboard)
	public void chat_textditor_ib_keyboard(View view){
		// Returns the composer to typing mode; showKeyBoard also closes the emoji panel.
		chat_textditor_ib_keyboard.setVisibility(View.GONE);
    	chat_textditor_ib_emote.setVisibility(View.VISIBLE);
    	add_img_layout.setVisibility(View.GONE);
    	showKeyBoard();	
	}
	
	@OnClick(R.id.chat_add_img_btn)
	public void chat_add_img_btn(View view){
		// Closes the emoji panel and the keyboard so the picture chooser is the only thing shown
		// below the field.
		chat_eiv_inputview.setVisibility(View.GONE);
		hideKeyBoard();
		add_img_layout.setVisibility(View.VISIBLE);
	}
	
	@OnClick(R.id.qst_pub_btn)
	public void qst_pub_btn(View view){
		// Does nothing unless UserUtil reports a login. In follow-up mode the text goes out as a
		// reply tied to continesAnswerModel; otherwise the emoji panel, chooser and keyboard are
		// closed and an answer is posted, after filter confirms the text is not empty.
		if (UserUtil.isUserLogin(this)) {
			if (isContinueAsk) {
				try {
					continueAskRequest(continesAnswerModel);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				try {
					if(chat_eiv_inputview.isShown()){
						chat_eiv_inputview.setVisibility(View.GONE);
						}
					add_img_layout.setVisibility(View.GONE);
					hideKeyBoard();
					CommentPosting();					
				}	catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * circleOptions draws the picked-picture preview and avatarOptions the header avatar; both are
	 * passed to imageLoader together with the shared animation listener.
	 */
	private DisplayImageOptions circleOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_CICLE_DEFAULT_IMG);
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_AVATAR);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_detail_layout);
		context = this;
		// Injection must run before initView and before any click handler, since they all use the
		// injected views.
		ViewUtils.inject(this);
		ask_id = this.getIntent().getStringExtra("ask_id");
		initView();
	try {
		// The dialog is shown before the request; the success path of parseResponseInfo, its error
		// branch and onFailure (also reached for an unreadable reply) each dismiss it.
		getDialog().show();
		dataRequest();
	} catch (IOException e) {
		e.printStackTrace();
	}
}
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
	/**
	 * Holds the question header's views, which ViewUtils injects from the inflated header layout
	 * rather than from the activity's content view.
	 */
	public class PostHeadView {
		public PostHeadView(View view) {
			ViewUtils.inject(this, view);
		}
		@ViewInject(R.id.avatar)CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.content)
		EmoticonsTextView content;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.location)
		TextView location;
		@ViewInject(R.id.comm_num)
		TextView comm_num;
		@ViewInject(R.id.car_icon)
		ImageView car_icon;
		@ViewInject(R.id.img)
		ImageView img;	
		@ViewInject(R.id.post_cover_rl)
		RelativeLayout post_cover_rl;	
		@ViewInject(R.id.award_text)
		TextView award_text;
		@ViewInject(R.id.identity_v)
		ImageView identity_v;
		@ViewInject(R.id.imgs_gv)
		NoScrollGridView imgs_gv;
	}

	
	@Override
	public void initView()
	{	
		chat_eiv_inputview.setEditText(qst_content_et);
		// The header is inflated with no parent and added to the list here, before setCommAdapter
		// sets any adapter, so it scrolls together with the answers.
		headView = LayoutInflater.from(this).inflate(R.layout.ask_detail_header_layout, null);
		myHead = new PostHeadView(headView);
		listview.addHeaderView(headView);
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		// With this listener, touching the field switches the composer back to keyboard mode.
		qst_content_et.setOnTouchListener(this);
	    qst_content_et.addTextChangedListener(textWatcher);
	}
	
	@Override
	public void dataRequest() throws IOException {
	 	// Fetches the question with its answers. The map holds only time_stamp and ask_id; the
	 	// signature is computed over that map and then added as a separate "sign" query parameter,
	 	// so sign is not part of what is signed.
	 	String url = URLManager.askDetailURl;
	 	HashMap<String, String> map = new HashMap<String, String>();
		// Seconds, truncated: 12345678 ms puts "12345" into the map.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp",time_stamp);
		map.put("ask_id",""+ask_id);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.i(TAG,url+"ask_id="+
				ask_id+"&time_stamp="+time_stamp+"&sign="+sign);
		XutilsHttp.get(params, url,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: "+responseInfo.result);
                if (responseInfo.result != null) {
     				JSONObject info = null;
					try {
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
						
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparsable body, or a failure while mapping the reply, is routed to
						// onFailure so the footer, dialog and refresh spinner are reset just as
						// for a network error.
						onFailure(null, e.toString());
					} catch (IOException e) {
						e.printStackTrace();
						onFailure(null, e.toString());
					}
                }
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				// Marks the list footer as finished, so no further loading is shown.
				listview.setState(LoadingFooter.State.TheEnd);
				if (getDialog().isShowing()) getDialog().dismiss();
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException  
	{
		// Any return_status other than 1 is an error: the indicators are cleared and error_code is
		// shown through ErrorCodeUtils, while the header and list keep their previous content.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			if (getDialog().isShowing()) getDialog().dismiss();
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else {
			JSONObject data = info.getJSONObject("data");
			JSONObject ask = data.getJSONObject("ask");
			// Jackson maps the "ask" object onto AskModel; its accept_answer value becomes the
			// accepted id passed to the adapter.
			model = ObjectMapperUtil.getInstance().readValue(ask.toString(), AskModel.class);
				
			if (model!=null) {
				accept_answer_id =  model.getAccept_answer();
				final BusinessUser bUser = model.getUser();
				if (bUser!=null) {
					String avatar = "";
					String isCertificate =bUser.getUser_diff();
					String userType =bUser.getUser_type();
					// The avatar source depends on user_type. Type "1" uses getAvatar with the
					// identity_v badge, and "2" uses personal_photo when it is non-null with the
					// blue_v badge. Any other type leaves avatar empty, so only the image base URL
					// is requested and the badge keeps its previous visibility.
					if ("1".equals(userType)) {
						avatar =bUser.getAvatar();
						if (isCertificate.equals("1")) {
							myHead.identity_v.setVisibility(View.VISIBLE);
							myHead.identity_v.setImageResource(R.drawable.identity_v);
						}else {
							myHead.identity_v.setVisibility(View.GONE);
						}
						
					}else if ("2".equals(userType)) {
						if (bUser.getPersonal_photo()!=null) {
							avatar =bUser.getPersonal_photo();
						}
						if (isCertificate.equals("1")) {
							myHead.identity_v.setVisibility(View.VISIBLE);
							myHead.identity_v.setImageResource(R.drawable.blue_v);
						}else {
							myHead.identity_v.setVisibility(View.GONE);
						}
						
					}
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE+avatar,
							myHead.avatar, avatarOptions, listener);
					myHead.name.setText(bUser.getUser_name());
					myHead.content.setText(model.getContent());

					// The listener captures bUser and model, so a tap opens the car-owner or
					// technician profile by user type; types other than "1" and "2" do nothing.
					myHead.avatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						if (bUser.getUser_type()!=null&&bUser.getUser_type().equals("1")) {
							Intent intent = new Intent();
							intent.setClass(context, OtherView_CarOwer_Profile_Activity.class);
							intent.putExtra("model", model);
							intent.putExtra("user_id",model.getUser_id());
							context.startActivity(intent);
						}else if (bUser.getUser_type()!=null&&bUser.getUser_type().equals("2")) {
							Intent intent = new Intent();
							intent.setClass(context, OtherView_Tech_Profile_Activity.class);
							intent.putExtra("model", model);
							intent.putExtra("user_id",model.getUser_id());
							context.startActivity(intent);
						}
					}
				});
				}
				// Ask type "0" hides the reward label; any other type shows the charge.
				if (model.getAsk_type().equals("0")) {
					myHead.award_text.setVisibility(View.GONE);
				}else {
					myHead.award_text.setText(""+model.getCharge());
					myHead.award_text.setVisibility(View.VISIBLE);
				}
				String pics = model.getImage();
				if (pics!=null&&!pics.equals("")) {
					 myHead.imgs_gv.setVisibility(View.VISIBLE);
					 String [] picsArray = null;
					 int resId = 0;
					 // Splits the comma-separated image list. "a.jpg" becomes a one-element array,
					 // and because String.split drops trailing empty strings, "a.jpg," also yields
					 // one item.
					 if (pics.contains(",")) {
						 picsArray = pics.split(",");
					 }else {
						 picsArray = new String[] {pics};
					 }
					 // Grid shape by picture count: 1 gives one 100dp column; 2 or 4 give two 86dp
					 // columns, so four pictures form a 2x2 block; 3, or 5 and more, give three
					 // 70dp columns.
					 switch (picsArray.length) {						
						case 1:
							myHead.imgs_gv.setNumColumns(1);
							resId = R.layout.faq_gv_item_one ;
							myHead.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 100));
							break;
						case 2:
						case 4:
							myHead.imgs_gv.setNumColumns(2);
							resId = R.layout.faq_gv_item_two ;
							myHead.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 86));
							break;
						default:
							myHead.imgs_gv.setNumColumns(3);
							resId = R.layout.faq_gv_item_three ;
							myHead.imgs_gv.setColumnWidth(ScreenUtil.dip2px(context, 70));
							break;
						}
					 imageAdapter = new UrlCoverImageAdapter(context, 
								resId, picsArray);
					 myHead.imgs_gv.setAdapter(imageAdapter);
				}else {
					 myHead.imgs_gv.setVisibility(View.GONE);
				}
				String timeStr = model.getCreate_time();
				if (timeStr != null && !timeStr.equals("")) {
					myHead.time.setVisibility(View.VISIBLE);
					// The stored time string is parsed as a long and formatted by
					// DateTimeFormatUtil.
					String showTime = DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(timeStr));
					myHead.time.setText(showTime);
				}else {
					myHead.time.setVisibility(View.GONE);
				}		
			}
			// The answers are read even if the ask object mapped to null; a missing "answers" key
			// throws JSONException, which the callback routes to onFailure.
			JSONArray ansArray = data.getJSONArray("answers");
			answerDataList = ObjectMapperUtil.getObjects(ansArray.toString(), new TypeReference<List<AnswerModel>>() {
					});
			if (answerDataList !=null) {
				setCommAdapter(answerDataList);
			}		
			// On success the footer, dialog and spinner are reset only after the header and list
			// are filled.
			listview.setState(LoadingFooter.State.TheEnd);
			if (getDialog().isShowing()) getDialog().dismiss();
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}
	/**
	 * The latest parsed answers. This same list goes to the adapter, so reversing it in
	 * setCommAdapter reorders what the adapter shows.
	 */
	private List <AnswerModel> answerDataList;
	private void setCommAdapter(List<AnswerModel> dataList)
	{
		// Reverses in place, so answers received as [a, b, c] are shown as [c, b, a]. Each reload
		// parses a new list, so the order is flipped once per load. The adapter is created on the
		// first load and updated on later loads, together with the accepted answer id.
		Collections.reverse(dataList);
		if (mAdapter == null) {	
			mAdapter = new AnswerAdapter(this,this,answerDataList,accept_answer_id);
			listview.setAdapter(mAdapter);
		}else{
			mAdapter.setDataChanged(answerDataList,accept_answer_id);
		}
	}

	/**
	 * 评论
	 * @throws IOException
	 */
    private void CommentPosting() throws IOException
    {
    	// Sends only non-empty text, and shows the dialog only when it is not already up.
    	if(filter()){
    	if (!getDialog().isShowing()) {
 			getDialog().show();   			
   			}
    	String url = URLManager.answerQuestionsURl;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp",time_stamp);
		// The question's id from the intent, so an answer can be sent even if the detail failed to
		// load.
		map.put("ask_id",""+ask_id);
		map.put("content",""+qst_content_et.getText().toString());
		map.put("user_id",""+user.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: "+responseInfo.result);
                // The dialog is dismissed before parsing, so it closes even when the reply cannot
                // be read.
                if (getDialog().isShowing()) getDialog().dismiss();
                if (responseInfo.result != null) {
     				JSONObject info = null;
					try {
						info = new JSONObject(responseInfo.result);						
						parseCommRes(info);						
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) getDialog().dismiss();
			}
		});
    }
    }
    private void parseCommRes(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else {
			String resContent = info.getString("info");
			// Only an info value of "success" clears the field and reloads; that reload shows
			// neither the dialog nor the spinner.
			if (resContent.equals("success")) {
				qst_content_et.setText("");
		    	ToastUtil.toastShort(this, "已回答" );
		    	if (swipeRefreshLayout.isRefreshing()) {
		    		swipeRefreshLayout.setRefreshing(false);
				}
		    	try {
					dataRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
	}

  @Override
	public boolean filter() {
		boolean result = true;
		// TextUtils.isEmpty counts only the empty string, so whitespace-only text passes the
		// check.
		if (TextUtils.isEmpty(qst_content_et.getText().toString())) {
			ToastUtil.toastShort(this, "回答内容不能为空");
			result = false;
		}
		return result;
	}
    
	protected void showKeyBoard() {
		// Closes the emoji panel first so the panel and the keyboard are never open together here.
		if (chat_eiv_inputview.isShown()) {
			chat_eiv_inputview.setVisibility(View.GONE);
		}
		qst_content_et.requestFocus();
		cn.calrinor.app.utils.ViewUtils.setKeyboardVisible(qst_content_et, true);
	}
	protected void hideKeyBoard() {
	cn.calrinor.app.utils.ViewUtils.setKeyboardVisible(qst_content_et, false);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With the emoji panel open, Back only hides it and consumes the key; otherwise the
            // activity finishes and super still receives the key.
            if (chat_eiv_inputview.isShown()) {
            	chat_eiv_inputview.setVisibility(View.GONE);
                return true;
            } else {
            	finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


	@Override
	public void onRefresh() {
		try {
			// parseContineAskRes and parseAcceptRes call this directly, so the spinner has to be
			// turned on; a swipe has already set it.
			if (!swipeRefreshLayout.isRefreshing()) 
			swipeRefreshLayout.setRefreshing(true);
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
    public Dialog getDialog(){
    	// Created lazily, once per activity, so every show, isShowing and dismiss across the
    	// requests refers to the same dialog.
    	if (mDialog == null)
    		mDialog = AlertDialogUtil.loading(this);
		return mDialog;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.qst_content_et:
			Log.e(TAG, "---------touch editext -----------");
			chat_textditor_ib_keyboard.setVisibility(View.GONE);
	    	chat_textditor_ib_emote.setVisibility(View.VISIBLE);
	    	add_img_layout.setVisibility(View.GONE);
	    	showKeyBoard();
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the EditText still takes focus and
		// places the cursor.
		return false;
	}
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private AnswerModel continesAnswerModel;
	/**
	 * Enters follow-up mode for the given answer: it stores the answer, sets the flag and opens
	 * the keyboard. The flag stays set until a reply to continueAskRequest arrives, so the next
	 * publish press goes to the follow-up endpoint.
	 */
	public void continueAskEventBegin(AnswerModel model)
	{
		isContinueAsk = true;
		continesAnswerModel = model;
		chat_textditor_ib_keyboard.setVisibility(View.GONE);
    	chat_textditor_ib_emote.setVisibility(View.VISIBLE);
    	add_img_layout.setVisibility(View.GONE);
    	showKeyBoard();
	}
	
	public void continueAskEventEnd()
	{
		// Restores the emoji-icon state and hides the keyboard; it does not clear isContinueAsk
		// itself.
		chat_textditor_ib_keyboard.setVisibility(View.GONE);
    	chat_textditor_ib_emote.setVisibility(View.VISIBLE);
    	add_img_layout.setVisibility(View.GONE);
    	hideKeyBoard();
	}
	
	public void continueAskRequest(AnswerModel model) throws IOException
    {
    	if (!getDialog().isShowing()) {
    				getDialog().show();    			
   			}
    	String url = URLManager.continueURl;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp",time_stamp);
		map.put("user_id",""+user.getId());
		// The question id is taken from the answer model rather than ask_id, and relate_answer_id
		// links the follow-up to that answer.
		map.put("ask_id",""+model.getAsk_id());
		map.put("content",""+qst_content_et.getText().toString());
		map.put("relate_answer_id",""+model.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: "+responseInfo.result);
                if (getDialog().isShowing()) getDialog().dismiss();
                // Cleared on any reply, successful or not, so the next publish press posts a plain
                // answer.
                isContinueAsk = false;
                if (responseInfo.result != null) {
     				JSONObject info = null;
					try {
						info = new JSONObject(responseInfo.result);						
						parseContineAskRes(info);						
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) getDialog().dismiss();
				isContinueAsk = false;
				continueAskEventEnd();
			}
		});
    }

		public void parseContineAskRes(JSONObject info) throws JSONException
		{
			int return_status = info.getInt("return_status");
			if (return_status != 1) {
				String error_code = info.getString("error_code");
				ErrorCodeUtils.getErrorTipByCode(error_code, this);
			}else {
				String resContent = info.getString("info");
				if (resContent.equals("success")) {
					ToastUtil.toastShort(this, "已追问" );
					continueAskEventEnd();
					qst_content_et.setText("");
					// onRefresh shows the spinner and reloads, so the new follow-up appears in the
					// list.
					onRefresh();
				}			
			}
		}



	  /**
	   * Marks an answer as accepted; only answer_id and the timestamp are sent. On success a toast
	   * is shown and the page refreshes, which updates accept_answer_id in the adapter.
	   */
	  public void acceptBestAnswer(AnswerModel model) throws IOException
	  {
	  	if (!getDialog().isShowing()) {
	  				getDialog().show();    			
	 			}
	  	String url = URLManager.acceptAnswerURl;
	  	
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp",time_stamp);
		map.put("answer_id",""+model.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestLink(TAG, url, map, sign);
		XutilsHttp.get(params, url,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
	              Log.i(TAG, "onSuccess: "+responseInfo.result);
	              if (getDialog().isShowing()) getDialog().dismiss();
	              if (responseInfo.result != null) {
	   				JSONObject info = null;
							try {
								info = new JSONObject(responseInfo.result);						
								parseAcceptRes(info);						
							} catch (JSONException e) {
								e.printStackTrace();
							}
	              }
			}
				
			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) getDialog().dismiss();
			}
			});
	  	}

    public void parseAcceptRes(JSONObject info) throws JSONException
    {
  	int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
				}else {
					String resContent = info.getString("info");
					if (resContent.equals("success")) {
						ToastUtil.toastShort(this, "已采纳" );
						onRefresh();
					}			
				}
    }
  		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results other than RESULT_OK, such as a cancelled picker, are ignored.
    	if (resultCode == Activity.RESULT_OK) {
    		// 0: cropped image, 1: camera capture, 3: picked from gallery
    		switch (requestCode) {
    		case 0:
				// When cropPath is set, writes a compressed copy of it into a new compress_ file
				// in the temporary image directory.
				String compressName = "compress_" + MyTime.getCurTime() + ".jpg";
				compressPath = ImageUtils.getTmpImgPath() + compressName;
				afterCropCompressFile = new File(compressPath);
				try {
					if (!StringUtil.empty(cropPath)) {
						ImageUtils.createImageThumbnail(AskDetail.this,cropPath,compressPath,720, 80);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
					String fileUri = "file:///"+ compressPath;
				} 
				break;

			case 1:
				// Compresses the shot that getCameraTempFile placed at orignPath into a
				// timestamped compress_ file, and shows it in select_img only if that file exists.
				this.compressName = "compress_" + MyTime.getCurTime() + ".jpg";
				compressPath = ImageUtils.getTmpImgPath() + this.compressName;
				afterCropCompressFile = new File(compressPath);
				try {
					if (!StringUtil.empty(orignPath)) {	
						ImageUtils.createImageThumbnail(AskDetail.this,orignPath,compressPath,720, 80);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
					String afterCropCompressPath = "file:///"+ compressPath;
					imageLoader.displayImage(afterCropCompressPath, select_img, circleOptions,
							listener);
					if (!getDialog().isShowing()) getDialog().isShowing();
				} 
			break;

			case 3:
			
				// sendPicByUri resolves the picked uri to a file and stores it in
				// afterCropCompressFile; the gallery picture is then shown without compression.
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
						if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
							imageLoader.displayImage("file:///"+afterCropCompressFile.getAbsolutePath(), 
									select_img, circleOptions,listener);					
						}
					}
				}
				break;
			
    		}
    	}
	}
	/**
	 * 调用照相机
	 */
	private void startActionCamera() {
		// EXTRA_OUTPUT makes the camera write the full image to that uri, which case 1 reads back
		// through orignPath.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * check sdcard is available or not
	 */
	private Uri getCameraTempFile() {
		// When external storage is mounted, ensures the temporary directory exists and names a
		// timestamped camera_ file, storing its path, File and file uri in fields. Otherwise it
		// shows a toast and returns null.
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.toastShort(this, "无法保存上传的图片，请检查SD卡是否挂载");
			return uri;
		}
		String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";
		orignPath = ImageUtils.getTmpImgPath() + tempFileName;
		orignFile = new File(orignPath);
		orignUri = Uri.fromFile(orignFile);
		uri = orignUri;
		return uri;
	}

	/**
	 * 选择本地图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Before KitKat a GET_CONTENT chooser filtered to image types is used; from KitKat onward
		// the gallery is opened with ACTION_PICK. Both return under request code 3.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 3);
	}
	
	/**
	 * try to get pic info by original uri(Often come from the local gallery)
	 */
	private void sendPicByUri(Uri selectedImage) {
		// Gallery uris are resolved through the content resolver by reading the DATA column of the
		// first row. When the query returns no cursor, the uri's path is used directly as a file
		// path, with a toast if that file does not exist.
		Cursor cursor = getContentResolver().query(selectedImage,
				null, null, null, null);
		String picturePath = "";
		String notFoundMsg = this.getResources().getString(
				R.string.cant_find_pictures);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// The path may come back as null or as the literal text "null", or be missing (no row
			// or no data column); all count as not found.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, notFoundMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			afterCropCompressFile = new File(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, notFoundMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			afterCropCompressFile = file;

		}
	}
	/**
	 * Name of the last compressed camera image, written in case 1 of onActivityResult; case 0 uses
	 * a local variable instead.
	 */
	private String compressName = "";
}
