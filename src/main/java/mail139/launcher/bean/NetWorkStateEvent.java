/*
 * Carries no data beyond a fixed eventName of network_state, so every instance is identical.
 */
package mail139.launcher.bean;

import java.io.Serializable;

public class NetWorkStateEvent implements Serializable {

    private String eventName = "network_state";

    public NetWorkStateEvent(){

    }
}
