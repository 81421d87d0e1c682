/*
 * Names each log-writer thread and marks it as a daemon, so pending log writes do not keep the
 * process alive.
 */
package cn.evledex.pns.helper;

import java.util.concurrent.ThreadFactory;

final class LogThreadFactory implements ThreadFactory {
	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "PNS log Processor");
		t.setDaemon(true);
		return t;
	}
}
