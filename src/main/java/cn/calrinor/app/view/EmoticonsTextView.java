/*
 * Shows emoticon codes inside text as pictures. setText sends every text through emoticons, which
 * covers each code found in BaseApp.mEmoticonsId with an ImageSpan sized to the line height. The
 * code characters stay under the spans, so the text read back still holds the codes.
 */
package cn.calrinor.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.calrinor.app.BaseApp;

/**
 * A TextView that shows the emoticon codes [f_001]..[f_104] as their pictures.
 */
public class EmoticonsTextView extends TextView {

    private static final Pattern CODE = Pattern.compile("\\[f_\\d{3}\\]");

    public EmoticonsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(emoticons(getContext(), text, getLineHeight()), type);
    }

    /** text with each known emoticon code covered by its picture, sized to the line. */
    public static CharSequence emoticons(Context context, CharSequence text, int size) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            // The whole match, such as "[f_001]", is the key. The pattern takes any three digits,
            // so a code that the map lacks, or maps to 0, stays plain text.
            Integer id = BaseApp.mEmoticonsId.get(matcher.group());
            if (id != null && id != 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
