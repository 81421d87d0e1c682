/*
 * Builds the reader's single-thread executor threads as named daemons, so they never keep the
 * process alive on their own.
 */
package cn.evledex.pns.connection;

import java.util.concurrent.ThreadFactory;

class ProcessorThreadFactory implements ThreadFactory {

    final PacketReader reader;

    ProcessorThreadFactory(PacketReader reader) {
        this.reader = reader;
    }

    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Rich push Listener Processor");
        thread.setDaemon(true);
        return thread;
    }

}
