/*
 * Shows a paged list of news items loaded by signed GET requests, with pull-to-refresh and
 * load-more on scroll. initData picks a progress indicator and sends the request; its callbacks
 * hide the indicators and pass the JSON to parseResponseInfo, which either replaces dataList or
 * parses the next page into nextDataList, and setAdapter merges and displays it. The page and
 * isLoadMore fields are shared between the scroll handler, the parser and both callbacks: the
 * scroll handler raises them before a request, setAdapter clears isLoadMore on success, and every
 * failed load-more rolls page back. Tapping an item opens WebPage with a signed detail URL and a
 * short plain-text summary.
 */
package cn.calrinor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.calrinor.app.BaseActivity;
import cn.calrinor.app.R;
import cn.calrinor.app.adapter.NewsAdapter;
import cn.calrinor.app.config.URLManager;
import cn.calrinor.app.model.NewsModel;
import cn.calrinor.app.utils.AlertDialogUtil;
import cn.calrinor.app.utils.ErrorCodeUtils;
import cn.calrinor.app.utils.Log;
import cn.calrinor.app.utils.ObjectMapperUtil;
import cn.calrinor.app.view.LoadingFooter;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表
 */
public class NewsActvity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

	private String TAG = this.getClass().getSimpleName();
	@ViewInject(R.id.listview)
	PageListView listview;
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	private NewsAdapter mAdapter;
	private List<NewsModel> dataList,nextDataList;
	private Dialog mDialog;
	private boolean isFirstLoad = true;
	private boolean isPull=false; 
	private boolean isLoadMore=false; // 上拉加载标识
	private boolean firstCome=true; 
	/**
	 * page is the last page requested; it is reset to 1 by a refresh and moved forward by
	 * load-more.
	 */
	private int page=1,per_page=20; // 加载第一页，每页20条

	@OnClick({R.id.back})
	public void back(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);   
		ViewUtils.inject(this);
		initView();
		try
		{
			initData(isFirstLoad,false,false,1);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		listview.setOnScrollListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try
				{
					Intent intent = new Intent(NewsActvity.this,WebPage.class);	
					HashMap<String, String> paramsMap = new HashMap<>();
					// Seconds since the epoch, not milliseconds.
					String time_stamp = String.valueOf(System.currentTimeMillis()/1000); 
					paramsMap.put("time_stamp", time_stamp);
					paramsMap.put("news_id", dataList.get(position).getId());
					// The signature covers exactly the time_stamp and news_id pair that is then
					// written into the detail URL's query.
					String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_APP_SECRET");
					String url = URLManager.newsDetailURL+"news_id="+dataList.get(position).getId()+"&time_stamp="+time_stamp+"&sign="+sign;
					Log.i(TAG, url);
					// Drops anything shaped like an HTML tag, so "<p>Hi</p>" becomes "Hi".
					String content=dataList.get(position).getContent().replaceAll("</?[^<]+>", "");
					// A plain, non-regex replace that removes the two-character text backslash-n,
					// not real line breaks.
					content=content.replace("\\n", "");
					// Caps the summary at 20 characters: a 35-character text keeps its first 20.
					if(content.length()>20)
					{
						content = content.substring(0, 20);
					}
					intent.putExtra("content", ""+content);
					intent.putExtra("url", ""+url);
					intent.putExtra("title", dataList.get(position).getTitle());
					intent.putExtra("type", "news");
					startActivity(intent); 
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * The flags choose which indicator appears: the loading dialog on first load, the swipe
	 * spinner on pull, the list footer on load-more. The page argument, not the field, is what
	 * goes into the query.
	 */
	private void initData(boolean isFirstLoad,boolean isPull,boolean isLoadMoreLocal,int page) throws IOException {
		if (isFirstLoad) {
			getDialog().show();
		} else {
			if (isPull) {
				swipeRefreshLayout.setRefreshing(true); 
			}
			if (isLoadMoreLocal) {
				listview.setState(LoadingFooter.State.Loading); // 显示“加载中”
			}
		}
		final String url=URLManager.newsListURL;
		HashMap<String, String> map = new HashMap<>();
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000); 
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		map.put("time_stamp",time_stamp);
		// The sign is added after the params are built, so it is computed over page, per_page and
		// time_stamp only.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign=SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign",sign); 

		Log.i(TAG, url+"page="+String.valueOf(page)+"&per_page="+String.valueOf(per_page)+"&time_stamp="+time_stamp+"&sign="+sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// Both indicators are hidden whichever one was shown, so this callback does not
				// need to know how the request started.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false); // 隐藏刷新进度
				}
				if (responseInfo.result!=null) {
					try
					{ 
						JSONObject info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A load-more that did not reach setAdapter (error status, unreadable body) ends
				// as a failed one.
				if (isLoadMoreLocal && isLoadMore) {
					listview.setState(LoadingFooter.State.TheEnd);
					NewsActvity.this.page--;
					isLoadMore = false;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);

				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false); // 隐藏刷新进度
				}
				// On a network failure during load-more, the page moved forward by
				// onScrollStateChanged is taken back so the next scroll retries it.
				if (isLoadMoreLocal) {
					listview.setState(LoadingFooter.State.TheEnd); // 加载失败，显示为空闲状态
					NewsActvity.this.page--;
					isLoadMore = false;
				}
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
	JSONException {
		// Only a return_status of 1 is treated as success; any other value shows the tip for the
		// returned error_code.
		if (info.getInt("return_status") == 1) {
			JSONArray dataArray = info.getJSONArray("news");
			// The isLoadMore field, set by the scroll handler, decides whether this response
			// replaces the list or is appended to it.
			if (!isLoadMore) { // 非上拉加载
				if (dataList != null) {
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getObjects(dataArray.toString(),
						new TypeReference<List<NewsModel>>() {
				});
				if (dataList != null) {
					setAdapter();
				}
			} else { // 上拉加载
				nextDataList = ObjectMapperUtil.getObjects(
						dataArray.toString(),
						new TypeReference<List<NewsModel>>() {
						});
				// When the parsed result is null, setAdapter is skipped and onSuccess ends the
				// load-more as a failed one.
				if (nextDataList != null) {
					setAdapter();
				}
			}
		} else {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}
	}

	private void setAdapter() {
		// On load-more the new page is appended in place to dataList, which the adapter already
		// holds.
		if (isLoadMore) { 
			dataList.addAll(nextDataList);
		}
		// The adapter is created on the first successful load and reused after that through
		// setDataChanged.
		if (mAdapter == null) {
			mAdapter = new NewsAdapter(NewsActvity.this, dataList);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.setDataChanged(NewsActvity.this, dataList);
		}
		listview.setState(LoadingFooter.State.TheEnd);
		// Clearing isLoadMore here marks the load-more as done, so the check in onSuccess skips
		// its rollback of page.
		isLoadMore = false;
	}
	
	

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Created lazily once and shared by all requests of this screen.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public void onRefresh() {
		try
		{
			// Starting again at page 1 means the next load-more asks for page 2.
			page=1;
			initData(false,true,false,page);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 上拉加载更多当状态改变是空闲状态下的时候，加载更多
		if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			try
			{
				// Page and flag are raised before the request; the callbacks undo both if no data
				// arrives.
				page++;
				isLoadMore = true;  
				initData(false,false,true,page);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
