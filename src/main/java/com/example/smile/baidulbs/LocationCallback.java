/*
 * Receives each location fix that LocationHelper accepts as usable.
 */
package com.example.smile.baidulbs;

import com.baidu.location.BDLocation;

public interface LocationCallback {
    void onLocationReceived(BDLocation location);
}
