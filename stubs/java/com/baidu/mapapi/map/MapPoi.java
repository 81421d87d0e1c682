// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry): a place of the map's own. The stand-in
// map has no places of its own, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {
    private String name;

    public String getName() {
        return name;
    }
}
