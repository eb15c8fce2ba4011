// Stand-in for an unidentified helper library (obfuscated com.github.a.a.a_2) that TabsActivity starts once with the activity; what it showed is unknown, so it does nothing; not the real library.
package com.github.oneshot;

import android.app.Activity;

public class TutorialManager {

    public TutorialManager(Activity activity) {
    }

    public void show() {
    }
}
