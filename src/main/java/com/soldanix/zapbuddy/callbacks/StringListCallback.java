/*
 * Receives a list of strings through its one method, onStringList.
 */
package com.soldanix.zapbuddy.callbacks;

import java.util.ArrayList;

public interface StringListCallback {
    void onStringList(ArrayList<String> values);
}
