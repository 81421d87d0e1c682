// Stand-in for the location SDK (com.baidu.location, not served by any registry): what LocationClient tells.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** The SDK's news of the Wi-Fi hotspot the device is on; the stand-in has none to give. */
    void onConnectHotSpotMessage(String message, int connectType);
}
