/*
 * Reads length-prefixed frames from the connection's input stream on a daemon thread, parses each
 * and passes it to every collector, sending any reply back through the connection. init captures
 * the current input stream and creates a new thread, so it must follow opening the streams; start
 * then blocks until the loop begins or 15 seconds pass. A read, parse or dispatch error ends the
 * loop and, unless stop was called first, triggers the connection's onError.
 */
package cn.evledex.pns.connection;

import cn.evledex.pns.packet.DeviceInfo;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.storage.Bytes;

import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 数据接收
 */
public class PacketReader {

    private Thread readerThread;
    private ExecutorService processor;

    private AbstractConnection connection;
    private boolean closing;

    private InputStream input;
    
    private Semaphore startSignal;

    /**
     * Creates a new packet reader for the specified connection.
     * 
     * @param connection
     *            the connection to read packets for.
     */
    protected PacketReader(AbstractConnection connection) {
        this.connection = connection;
        init();
    }

    /**
     * Starts the packet reader thread, then waits up to 15 seconds for it to begin reading.
     */
    public void start() {
    	startSignal = new Semaphore(1);
    	 readerThread.start();
         try {
             // the first permit is free; the second comes when readLoop begins, or the timeout ends the wait
             startSignal.acquire();
             startSignal.tryAcquire(15000, TimeUnit.MILLISECONDS);
         }
         catch (InterruptedException ie) {
             // Ignore.
         }
    }

    public void stop() {
        // With closing set, the exception raised when shutdown closes the socket is only logged,
        // not reported as a connection error.
        this.closing = true;
        processor.shutdown();
        cleanup();
    }

    void cleanup() {
    	// Clears the shared collector list; the next dispatched packet then adds a default
    	// collector again.
    	connection.collectors.clear();
    	PNSLoger.d("packreader", "cleanup-----"+connection.collectors);
    }

    protected void init() {
        this.closing = false;
        this.input = connection.inputStream;

        this.readerThread = new ReaderThread(this);
        this.readerThread.setName("Rich push Packet Reader");
        this.readerThread.setDaemon(true);


        this.processor = Executors.newSingleThreadExecutor(new ProcessorThreadFactory(this));
    }
    
 

    public void readLoop(Thread thread) {
        startSignal.release();
		
     
		  
		 // Frame layout: a 2-byte length that counts itself, then the body; for example a header
		 // of 10 gives a 10-byte frame with 8 more bytes read.
		 byte[] cache = new byte[2];
		 int offset = 0;
		  
		  try{    	
			  
			     while(true){    	
					 
			    	 offset = 0;
			         int returnCode = 0;
			         // Read returns -1 at end of stream, which stops this loop short of 2 bytes
			         // and fails the check below.
			         while (offset < cache.length && returnCode >= 0) {
			             returnCode = input.read(cache, offset, cache.length - offset);
			             if (returnCode > 0) {
			                 offset += returnCode;
			             }
			         }
			      if((offset) != cache.length){
			             throw new Exception("read is error");
			          }
			          
			         int length = Bytes.readShortAt(cache,offset-2);
			         // A length under 2 could not even hold the header, so it is rejected as
			         // corrupt.
			         if (length < cache.length) {
			             throw new Exception("packet length is error");
			         }
			         byte[] recdata = new byte[length];           
			         System.arraycopy(cache,0,recdata,0,2);             
			       
			          while(offset < length) {
			              int count = input.read(recdata, offset, length - offset);
			              if (count < 0) {
			                  throw new Exception("read is error");
			              }
			              offset += count;
			           }
			          
			         DeviceInfo	packet = PacketParser.parse(recdata);
	                    dispatchPacket(packet);
			         
					 // When init has replaced readerThread, the old loop exits after finishing its
					 // current frame.
					 if (thread != readerThread) {
			                break;
			           }
			 }
		  }catch (Exception e) {
			  PNSLoger.mustShowMsg("packreader", "error:" + e);
			  e.printStackTrace();
			  if (!closing) {

		                // 服务器异常，SOCKET 断开重连
				  connection.onError(e);
		           }
					
		}
    }
  
    
    private void dispatchPacket(DeviceInfo packet){
        if (packet == null) { return; }
        
     // Loop through all collectors and try to process the packet.
        PNSLoger.d("packreader", "process:" + packet.type);
        
     // An empty list means cleanup ran, so a default collector is restored before dispatch.
     if(connection.getCollectors().size() == 0)
     {
    	 PNSLoger.d("packreader", "connection.addCollector");
    	 connection.addDefaultCollector();
     }
		
		for (Iterator it = connection.getCollectors().iterator(); it
				.hasNext();) {
			PacketCollector collector = ((PacketCollector) it.next());
			
			DeviceInfo resp = collector.process(packet);
			
			if(resp != null){
				connection.send(resp);
				PNSLoger.d("packreader", "sendresp:");
			}
		}
    	
    }

}
