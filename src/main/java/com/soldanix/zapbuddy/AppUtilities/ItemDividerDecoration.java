package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;

/**
 * The row separator lines of ItemSpacingDecoration, under the name some lists use.
 */
public class ItemDividerDecoration extends ItemSpacingDecoration {

    public ItemDividerDecoration(Context context, int orientation, int insetDp) {
        super(context, orientation, insetDp);
    }
}
