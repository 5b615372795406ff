/* Stand-in for the SimpleTooltip library (not served): a popup with the text beside the anchor view. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Wraps the text in a yellow PopupWindow at the anchor and, unlike the library, draws no arrow and
 * drops every gravity but TOP below the anchor, where the library also places tooltips at start,
 * end or centre.
 */
public final class SimpleTooltip {

    private final PopupWindow popupWindow;
    private final View anchorView;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.parseColor("#FFF59D"));
        textView.setPadding(16, 8, 16, 8);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(builder.animated ? android.R.style.Animation_Dialog : 0);
        anchorView = builder.anchorView;
        gravity = builder.gravity;
    }

    /** Pops the text up above the anchor for Gravity.TOP, else below it. */
    public void show() {
        View content = popupWindow.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yoff = gravity == Gravity.TOP ? -(anchorView.getHeight() + content.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchorView, 0, yoff);
    }

    public static final class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** The popup never dims the screen behind it. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
