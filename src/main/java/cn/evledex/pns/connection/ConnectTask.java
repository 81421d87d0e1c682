/*
 * Sets the connecting flag when built; each run starts a new thread so the blocking connect stays
 * off the posting thread.
 */
package cn.evledex.pns.connection;

class ConnectTask implements Runnable {

    final SocketConnection connection;

    public ConnectTask(final SocketConnection connection) {
        this.connection = connection;
        connection.connecting.set(true);
    }

    public void run() {
        Thread thd = new Thread(new ConnectRunnable(this));
        thd.start();
    }
}
