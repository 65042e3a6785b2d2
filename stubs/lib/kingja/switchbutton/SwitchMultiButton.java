/*
 * Stand-in for KingJA's SwitchButton library, which no reachable registry serves: a row of tabs,
 * at most one selected (the first at start), that reports each selection to its listener.
 */
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps each tab as a child TextView that can be found by its text and clicked, unlike the
 * library's class, which is a single View that draws its tabs itself.
 */
public class SwitchMultiButton extends LinearLayout {
    private int selectedTab = 0;
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SwitchMultiButton setText(String... texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelection();
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
        return this;
    }

    public SwitchMultiButton setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        showSelection();
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(selectedTab, ((TextView) getChildAt(selectedTab)).getText().toString());
        }
        return this;
    }

    /** Leaves no tab selected. */
    public void clearSelection() {
        selectedTab = -1;
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == selectedTab);
            tab.setBackgroundColor(i == selectedTab ? Color.rgb(25, 118, 210) : Color.rgb(224, 224, 224));
            tab.setTextColor(i == selectedTab ? Color.WHITE : Color.rgb(33, 33, 33));
        }
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
