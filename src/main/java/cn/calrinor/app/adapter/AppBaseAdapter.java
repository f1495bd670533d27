/*
 * An abstract adapter base that gives subclasses protected context and activity fields, which the
 * subclasses must set themselves.
 */
package cn.calrinor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 列表adapter的基类：保存context和activity
 */
public abstract class AppBaseAdapter extends BaseAdapter {
	protected Context context;
	protected Activity activity;
}
