package com.soldanix.zapbuddy.fonts;

import com.soldanix.zapbuddy.R;

/**
 * The story text fonts, each under the name a text story stores (DialogUtils.resolveFontRes looks
 * a name up here).
 */
public class FontFamily {

    public static final int caveat_regular = R.font.caveat_regular;
    public static final int dancing_script_regular = R.font.dancing_script_regular;
    public static final int kaushan_script_regular = R.font.kaushan_script_regular;
    public static final int opensans_regular = R.font.opensans_regular;
    public static final int permanent_marker_regular = R.font.permanent_marker_regular;
    public static final int roboto_slab_regular = R.font.roboto_slab_regular;
    public static final int satisfy_regular = R.font.satisfy_regular;
}
