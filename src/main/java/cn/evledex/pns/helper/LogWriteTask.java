/*
 * Carries one log record's tag, message and throwable to the executor thread, where run passes
 * them to PNSLoger.write.
 */
package cn.evledex.pns.helper;

final class LogWriteTask implements Runnable {
	final String tag;
	final String msg;
	final Throwable tr;

	LogWriteTask(String tag, String msg, Throwable tr) {
		this.tag = tag;
		this.msg = msg;
		this.tr = tr;
	}

	@Override
	public void run() {
		PNSLoger.write(this.tag, this.msg, this.tr);
	}
}
