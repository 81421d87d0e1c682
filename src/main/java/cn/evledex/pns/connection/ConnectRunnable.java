/*
 * Performs the blocking connect on its own thread, always plain (non-SSL), using host and port
 * from the connection's settings.
 */
package cn.evledex.pns.connection;

class ConnectRunnable implements Runnable {

    final ConnectTask task;

    ConnectRunnable(ConnectTask task) {
        this.task = task;
    }

    public void run() {
        task.connection.connectTo(task.connection.settings.getHost(),
                task.connection.settings.getPort(), false);
    }
}
