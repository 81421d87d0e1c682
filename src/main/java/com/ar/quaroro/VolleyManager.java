/*
 * Process-wide holder, created eagerly, for one Volley RequestQueue and one ImageLoader. Each is
 * built lazily on its first request, under the instance lock.
 */
package com.ar.quaroro;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private RequestQueue requestQueue;
    private static VolleyManager instance = new VolleyManager();
    private ImageLoader imageLoader;
    
    private VolleyManager() {
       
    }
    
    public static VolleyManager getInstance() {
        return instance;
    }
  
    public synchronized RequestQueue getRequestQueue(Context context) {
        if(requestQueue == null) {
            // Only the first caller's context builds the queue; contexts passed on later calls are
            // ignored.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
    
    public synchronized ImageLoader getImageLoader(Context context) {
        if(imageLoader == null) {
            // Shares the single queue and the BitmapMemoryCache singleton for decoded images.
            imageLoader = new ImageLoader(getRequestQueue(context), BitmapMemoryCache.getInstance());
        }
        return imageLoader;
    }
 
}
