// Stand-in for PanicAR (com.dopanic.panicarkit): keeps the points of interest, which the unlicensed AR view never shows; not the real library.
package com.dopanic.panicarkit.lib;

import java.util.ArrayList;
import java.util.List;

public class PARController {

    private static final PARController INSTANCE = new PARController();

    private final List<PARPoiLabel> pois = new ArrayList<>();

    private PARController() {
    }

    public static PARController getInstance() {
        return INSTANCE;
    }

    public void addPoi(PARPoiLabel poi) {
        pois.add(poi);
    }
}
