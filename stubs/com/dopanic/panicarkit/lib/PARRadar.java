// Stand-in for PanicAR (com.dopanic.panicarkit): the radar of the AR fragment, which draws nothing; not the real library.
package com.dopanic.panicarkit.lib;

public class PARRadar {

    private float radarRange;

    PARRadar() {
    }

    public void setRadarRange(float range) {
        radarRange = range;
    }
}
