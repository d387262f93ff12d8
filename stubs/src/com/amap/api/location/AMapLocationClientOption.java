// Stand-in for the AMap location SDK (com.amap.api:location): the options of one client. Only needAddress counts
// here: each startLocation locates once, from the device's own fixes, with no server to time out.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean needAddress = true;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        return this;
    }
}
