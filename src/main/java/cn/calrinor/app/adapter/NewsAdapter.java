/*
 * Fills list rows from a list of NewsModel, each row showing its item's title and content. The
 * adapter holds the list by reference: setDataChanged swaps it and notifies the view. Rows are
 * inflated once and filled again when they are recycled.
 */
package cn.calrinor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calrinor.app.R;
import cn.calrinor.app.model.NewsModel;

import java.util.List;

/**
 * 资讯adapter: one row per NewsModel, its title and content.
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<NewsModel> dataList;

	public NewsAdapter(Context context, List<NewsModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * Replaces both the context and the list, then notifies, so the next layout pass uses the new
	 * data.
	 */
	public void setDataChanged(Context context, List<NewsModel> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
		}
		// Both texts are set every time, so a recycled row never keeps the previous item's text.
		NewsModel model = dataList.get(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(model.getTitle());
		((TextView) convertView.findViewById(R.id.news_content)).setText(model.getContent());
		return convertView;
	}
}
