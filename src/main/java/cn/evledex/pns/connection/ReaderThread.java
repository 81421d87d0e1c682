/*
 * Passes itself to readLoop, letting the loop exit once the reader has replaced it.
 */
package cn.evledex.pns.connection;

class ReaderThread extends Thread {

    final PacketReader reader;

    ReaderThread(PacketReader reader) {
        super();
        this.reader = reader;
    }

    public void run() {
        reader.readLoop(this);
    }

}
