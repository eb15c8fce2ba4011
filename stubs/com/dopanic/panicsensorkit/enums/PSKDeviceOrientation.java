// Stand-in for PanicAR's sensor kit (com.dopanic): the device orientation that the AR fragment reports; no sensors here; not the real library.
package com.dopanic.panicsensorkit.enums;

public enum PSKDeviceOrientation {
}
