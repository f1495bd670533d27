/*
 * Shows every entry of BaseApp.mEmoticons as an image in a seven-column grid. Once setEditText has
 * been called, a tap inserts the tapped entry into that EmoticonsEditText; taps before then do
 * nothing. The adapter reads BaseApp's collections on each call, so an empty mEmoticons gives an
 * empty grid.
 */
package cn.calrinor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.calrinor.app.BaseApp;

/**
 * The emoticon panel: a grid of the emoticons; a tap puts the emoticon's code into its EditText.
 */
public class EmoteInputView extends GridView {

    private EmoticonsEditText editText;

    public EmoteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(new BaseAdapter() {
            public int getCount() {
                return BaseApp.mEmoticons.size();
            }

            public Object getItem(int position) {
                return BaseApp.mEmoticons.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                // convertView is reused when one is offered, so each call sets the image again.
                // The padding of 8 is in pixels, not dip.
                image.setImageResource(BaseApp.mEmoticonsId.get(BaseApp.mEmoticons.get(position)));
                image.setPadding(8, 8, 8, 8);
                return image;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editText != null) {
                    // The grid position indexes mEmoticons directly, the same list the adapter
                    // draws its images from, so the inserted code belongs to the tapped image.
                    editText.insertEmoticon(BaseApp.mEmoticons.get(position));
                }
            }
        });
    }

    public void setEditText(EmoticonsEditText editText) {
        this.editText = editText;
    }
}
