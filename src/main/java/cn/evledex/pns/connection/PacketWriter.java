/*
 * Sends outbound packets in order from a bounded queue on a daemon writer thread. enqueue adds a
 * packet and wakes the writer, which waits on the queue's monitor while it is empty; stop sets
 * closing and wakes it so it can drain what is left and exit. The first write failure while not
 * closing marks the writer closed and reports to the connection's onError.
 */
package cn.evledex.pns.connection;

import cn.evledex.pns.packet.DeviceInfo;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PacketWriter {

    private AbstractConnection connection;

	/**
	 * Holds up to 100 packets in fair order; enqueue blocks the sender when it is full.
	 */
	private final BlockingQueue queue = new ArrayBlockingQueue<DeviceInfo>(100, true);

    private Thread writerThread;
    private OutputStream output;
    private boolean closing;

    /**
     * 发送连接
     * 
     * @param connection
     */
    protected PacketWriter(AbstractConnection connection) {
        this.connection = connection;
        init();
    }

    public void start() {
    	 writerThread.start();
    }

    void cancel(){
    	
    }
    
    public void stop() {
        closing = true;
        synchronized (queue) {
            // Wakes a writer waiting in takePacket so it sees closing and leaves the main loop.
            queue.notifyAll();
           }
    }

	void writeLoop(Thread thread) {
        try{
			 while(!closing && writerThread == thread){
				 DeviceInfo packet = takePacket();
					 if (packet != null && packet.isWritable()) {
						 synchronized (output) {
							 output.write(packet.data);
                             output.flush();
						 }
		        	 
					}
		          
				}
			    // After closing, anything still queued is written in one pass; on failure the rest
			    // is discarded.
			    try {
	                synchronized (output) {
	                    while (!queue.isEmpty()) {
	                    	DeviceInfo packet = (DeviceInfo)queue.remove();
	                    	if(packet != null && packet.isWritable()){
                        	 output.write(packet.data);
	                          }
	                          }
	                    output.flush();
	                   }
	            	}
	                catch (Exception e) {
	                	e.printStackTrace();
	                	queue.clear();
	                   }
	                  }
	                  catch (Exception e) {
	                     if (!closing) {
	                         // Setting closing first means only the first failure reaches onError.
	                         closing = true;
	                         this.connection.onError(e); }
	                  }

           }

	  private DeviceInfo takePacket() {
		  DeviceInfo packet = null;
	         while (!closing) {
	        	  packet = (DeviceInfo)queue.poll(); 
	        	  
	        	  if(packet != null){
	        		  break;
	        	  }
	        	  try {
	                synchronized (queue) {
	                    // Checking emptiness under the lock, where enqueue also notifies, avoids
	                    // waiting after a packet has already arrived.
	                    if (queue.isEmpty()) {
	                        queue.wait();
	                    }
	                       }
	            }
	                catch (InterruptedException ie) {
	
	                     }
	           
	            }
	              // Null is returned only once closing is set; interrupts just restart the wait.
	              return packet;
	       }

	  
    protected void init() {
        // Captures the stream present now, so init must follow opening the socket's streams.
        this.output = connection.outputStream;
        this.closing = false;
        
        this.writerThread = new WriterThread(this);
        this.writerThread.setName("Rich push Packet Writer ");
        this.writerThread.setDaemon(true);
    }

    public void enqueue(DeviceInfo packet) {
    	
		 if(!closing){ 
             try {
               	queue.put(packet);
                }
             catch (InterruptedException  e) {
                  e.printStackTrace();
                  return;}
		 synchronized (queue) {
			 queue.notifyAll();
		 }
	}
   
		}

}
