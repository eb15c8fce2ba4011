/*
 * Moves the status viewer forward or back, or closes it.
 */
package com.soldanix.zapbuddy.StatusViewer.screen;

public interface StatusNavigator {

    void next();
    void previous();
    void close();
}
