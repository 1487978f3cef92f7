// Stand-in for the Baidu location SDK's LocationClientOption: location request settings (stored only).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "bd09ll";
    private int scanSpan;
    private boolean needAddress, openGps, locationNotify, needLocationDescribe, needLocationPoiList,
            ignoreKillProcess = true, ignoreCacheException = true, enableSimulateGps;

    public LocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    /**
     * Ignored here: in the Baidu SDK a span of at least 1000 ms makes the client report
     * repeatedly, but this stub's client reports once.
     */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean value) { needAddress = value; }
    public void setOpenGps(boolean value) { openGps = value; }
    public void setLocationNotify(boolean value) { locationNotify = value; }
    public void setIsNeedLocationDescribe(boolean value) { needLocationDescribe = value; }
    public void setIsNeedLocationPoiList(boolean value) { needLocationPoiList = value; }
    public void setIgnoreKillProcess(boolean value) { ignoreKillProcess = value; }
    public void SetIgnoreCacheException(boolean value) { ignoreCacheException = value; }
    public void setEnableSimulateGps(boolean value) { enableSimulateGps = value; }
}
