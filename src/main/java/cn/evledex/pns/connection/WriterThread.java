/*
 * Passes itself to writeLoop, which runs only while it remains the writer's current thread.
 */
package cn.evledex.pns.connection;

class WriterThread extends Thread {

    final PacketWriter writer;

    WriterThread(PacketWriter writer) {
        super();
        this.writer = writer;
    }

    public void run() {
        writer.writeLoop(this);
    }

}
