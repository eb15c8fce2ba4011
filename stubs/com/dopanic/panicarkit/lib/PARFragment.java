// Stand-in for PanicAR (com.dopanic.panicarkit): the AR fragment; with no licence it shows only its layout, no camera and no labels; not the real library.
package com.dopanic.panicarkit.lib;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dopanic.panicsensorkit.enums.PSKDeviceOrientation;

public class PARFragment extends Fragment {

    /** The layout that onCreateView inflates; a subclass sets it first. */
    protected int viewLayoutId;

    private final PARRadar radar = new PARRadar();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(viewLayoutId, container, false);
    }

    public PARRadar getRadarView() {
        return radar;
    }

    /** There are no sensors, so this is never called. */
    public void onDeviceOrientationChanged(PSKDeviceOrientation orientation) {
    }
}
