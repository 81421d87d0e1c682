// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry): the map's controls. The stand-in map
// draws no compass, so there is none to show or hide.
package com.baidu.mapapi.map;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }
}
