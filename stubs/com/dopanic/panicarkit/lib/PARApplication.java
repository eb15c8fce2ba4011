// Stand-in for PanicAR (com.dopanic.panicarkit): the Application base that names the licence key; the stand-in accepts no key; not the real library.
package com.dopanic.panicarkit.lib;

import android.app.Application;

public abstract class PARApplication extends Application {

    /** The licence key. The stand-in never accepts it, so its AR view shows nothing. */
    public abstract String getApiKey();
}
