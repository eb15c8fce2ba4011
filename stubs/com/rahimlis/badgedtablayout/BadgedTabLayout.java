// Stand-in for BadgedTabLayout (com.rahimlis.badgedtablayout): a small working replacement; a material TabLayout whose tabs show an icon and a badge; not the real library.
package com.rahimlis.badgedtablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class BadgedTabLayout extends TabLayout {

    private static final int BADGE_ID = View.generateViewId();

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int index, int iconResId) {
        Tab tab = getTabAt(index);
        if (tab == null) {
            return;
        }
        tabView(tab);
        tab.setIcon(iconResId);
    }

    /** A null or empty text hides the badge. */
    public void setBadgeText(int index, String text) {
        Tab tab = getTabAt(index);
        if (tab == null) {
            return;
        }
        TextView badge = tabView(tab).findViewById(BADGE_ID);
        badge.setText(text);
        badge.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The tab's custom view, made on first use. TabLayout fills its android.R.id.icon and
     * android.R.id.text1 from the tab; the badge sits after the title.
     */
    private View tabView(Tab tab) {
        View custom = tab.getCustomView();
        if (custom != null) {
            return custom;
        }
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);
        icon.setId(android.R.id.icon);
        layout.addView(icon);

        TextView title = new TextView(context);
        title.setId(android.R.id.text1);
        title.setAllCaps(true);
        title.setMaxLines(1);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ColorStateList colors = getTabTextColors();
        if (colors != null) {
            title.setTextColor(colors);
        }
        layout.addView(title);

        TextView badge = new TextView(context);
        badge.setId(BADGE_ID);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth((int) (18 * density));
        badge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(9 * density);
        badge.setBackground(background);
        badge.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (18 * density));
        params.leftMargin = (int) (4 * density);
        layout.addView(badge, params);

        tab.setCustomView(layout);
        return layout;
    }
}
