package it.normelor.pod.customViews;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTMLStyledTextView extends TextView {

    public HTMLStyledTextView(Context context) {
        super(context);
    }

    public HTMLStyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLStyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // All text, whatever its source, is parsed as HTML before display; a null text is passed
        // on as is, and TextView shows it empty.
        if(text != null)
            text= Html.fromHtml(text.toString());
         super.setText(text, type);
    }
}
