// Stand-in for the LoadingView library, which no package registry serves: a spinner beside a text,
// with the two members that the SDK calls.
package org.buraktamturk.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        addView(progressBar);
        addView(textView);
        setLoading(false);
    }

    /** Shows the spinner and its text while loading, hides both otherwise. */
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        textView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
