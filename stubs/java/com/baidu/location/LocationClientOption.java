// Stand-in for the location SDK (com.baidu.location, not served by any registry): the options of a LocationClient.
// Only the satellite receiver and the scan span change what it does; it has no address, place or cache service, so
// the other options are taken and have nothing to act on.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /** Satellite and network fixes. */
        Hight_Accuracy
    }

    boolean openGps;
    /** Milliseconds between fixes; less than 1000 asks for one fix. */
    int scanSpan;

    /** The one mode there is: satellite and network fixes. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The stand-in gives the device's own coordinates, whatever system is asked for. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
