package com.soldanix.zapbuddy.theme;

import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.sync.AppSettings;

/**
 * The theme the user picked in the settings.
 */
public class ThemeUtils {

    public static boolean isDarkTheme() {
        return AppSettings.getInstance().getCurrentTheme() == ChatSettings.Theme.Dark;
    }

    public static boolean isNightMode() {
        return isDarkTheme();
    }
}
