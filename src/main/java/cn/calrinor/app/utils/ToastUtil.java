/*
 * Shows toasts for an Activity: plain text ones with short or long duration, and vertically
 * centred custom ones for operation success or failure built from inflated layouts. The custom
 * toasts catch any exception and only print its stack trace, so a failure to inflate or show does
 * not reach the caller.
 */
package cn.calrinor.app.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.calrinor.app.R;

public class ToastUtil {
	
	public static void toastShort(Activity activity, String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void toastLong(Activity activity, String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void operateSuccess(Activity activity){
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, null);
			// Only the loading_view child becomes the toast's view, not the whole inflated layout.
			LinearLayout linearView = (LinearLayout)layout.findViewById(R.id.loading_view);
			
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.CENTER_VERTICAL, 1, 0);
			toast.setView(linearView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void operateFailed(Activity activity){
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_fail_layout, null);
			LinearLayout linearView = (LinearLayout)layout.findViewById(R.id.loading_view);
			
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.CENTER_VERTICAL, 1, 0);
			toast.setView(linearView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
