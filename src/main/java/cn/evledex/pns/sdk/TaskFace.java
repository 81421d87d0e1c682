package cn.evledex.pns.sdk;

import android.os.Bundle;

/**
 * Callback that the host app may set (PushManager.setTaskCallback) to hear of each heartbeat.
 */
public interface TaskFace {

	void sendTaskSignal(long time, Bundle bundle);
}
