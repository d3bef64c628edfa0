/*
 * Loads images for a listener: a soft-reference memory hit returns at once, otherwise a download
 * on a three-thread pool posts its result to a Handler made in loadImage. Unlike the banner
 * loader, the file cache is read only after a download fails, so a cached image serves as a
 * fallback when the network or server fails. Files and memory entries are both keyed by URL alone;
 * downloads write the file that the error path later reads.
 */
package com.melrolix.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrolix.mobile.net.APNUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageAnsyLoader{
	private Context context; 
	private Map<String, SoftReference<Bitmap>> imageCache; 
	 private ImageCacheDao cacheDao;
	 private String imageDir = null; 
    /**
     * Up to three concurrent downloads; more tasks wait in the queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3); 
	public ImageAnsyLoader(Context context){
		this.context = context;
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(); 
		cacheDao = new ImageCacheDao(context);
		// Same path as BannerImageAnsyLoader; files from both loaders sit side by side, with
		// banner file names carrying the version's letters and digits as a prefix.
		imageDir = new StringBuilder(context.getFilesDir().getAbsolutePath()).append(
				File.separator).append("image").toString();		
		File imageDirFile = new File(imageDir);
		if(!imageDirFile.exists()){
			imageDirFile.mkdirs();
		}
	}
	/**
	 * Returns a memory-cached bitmap or null; on null the listener is told later on the thread
	 * that called this method, which must have a Looper because of the no-argument Handler.
	 */
	public Bitmap loadImage(final String imageURL,final ImageAnsyLoadListener listener){
       final Handler handler = new Handler(){ 

            public void handleMessage(Message message) { 
           	 // A success with a null bitmap, as from bytes that would not decode, calls neither
           	 // listener method.
           	 if(message.what == HandlerWhat.ImageAnsyLoaderSuccessWhat){
           		 if (message.obj != null) { 
           			  listener.OnImageLoadComplete(imageURL, (Bitmap) message.obj); 
           			         } 
           	 }else if(message.what == HandlerWhat.ImageAnsyLoaderErrorWhat){
    				//取本地缓存 
           		try {
    				 // The error path reads the file cache on the handler's thread, keyed by
    				 // imageURL alone. A missing or undecodable file calls OnImageLoadError.
    				 InputStream ins = cacheDao.getCacheFileInputStream(imageURL, imageDir);
    				 if(ins != null){
    					 ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    					 byte[] buffer = new byte[1024];
     		             int len = 0;			
     		             while ((len = ins.read(buffer)) != -1) {
     		                 outStream.write(buffer, 0, len);
     		             }
     		            byte[] data = outStream.toByteArray();
     		            outStream.close(); 
                        ins.close(); 
     		            // Decode failure leaves cacheBm null and falls through to
     		            // OnImageLoadError.
     		            Bitmap cacheBm = BitmapFactory.decodeByteArray(data, 0, data.length); 
     		            if(cacheBm != null){
     		            	listener.OnImageLoadComplete(imageURL, cacheBm); 
     		            	// Returning keeps a cache hit from also reporting an error.
     		            	return;
     		            }
    				 }
    			} catch (Exception e) {
    				// Read errors are logged and end in OnImageLoadError below.
    				Log.e("examplesoft", "获取本地图片失败："+imageURL+"   错误信息："+e.getMessage());
    			}                           		
           		listener.OnImageLoadError(imageURL);
           	 }

            } 

        }; 
		// Memory hits skip the network; a cleared SoftReference falls through to a fresh download.
		if (imageCache.containsKey(imageURL)) { 
            
                SoftReference<Bitmap> softReference = imageCache.get(imageURL); 
                Bitmap bitmap = softReference.get(); 
                if (bitmap != null) { 
                    return bitmap; 
                } 
 
             } 
        

		executorService.submit(new Runnable() { 
              @Override 
              public void run() { 
                   try { 
                	   Log.i("ImageAnsyLoader","访问了一次网络请求图片资源");
                       HttpParams params = new BasicHttpParams();      
      	            // 5-second connect and read timeouts; a timeout leads to the cached-file
      	            // fallback.
      	            HttpConnectionParams.setConnectionTimeout(params, 5000);        
      	            HttpConnectionParams.setSoTimeout(params, 5000); 
      	            HttpClient httpClient = new  DefaultHttpClient(params);   
      	            APNUtil.setProxy(context, httpClient);
                        HttpGet get = new HttpGet(imageURL); 
                        HttpResponse response = httpClient.execute(get);                  
                        // Non-200 responses throw so they reach the same fallback as network
                        // errors.
                        if (response.getStatusLine().getStatusCode() == 200) { 
                           HttpEntity httpEntity = response.getEntity(); 
                           InputStream is = httpEntity.getContent(); 
                           BufferedInputStream br = new BufferedInputStream(is); 
                           ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                           byte[] buffer = new byte[1024];
                        	 int len = 0;			
                         		while ((len = br.read(buffer)) != -1) {
                         			outStream.write(buffer, 0, len);
                         		}
                         		byte[] data = outStream.toByteArray();
                         		outStream.close(); 
                         		br.close(); 
                         		is.close(); 
                            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length); 
                            // Caches whatever decode returned, possibly null; a null soft entry
                            // later reads as a miss.
                            imageCache.put(imageURL, new SoftReference<Bitmap>(bm)); 
                            //添加到本地缓存
                            if(imageDir != null){
                            	// Needs at least one whole megabyte free before writing the file
                            	// copy.
                            	int freeSpace = cacheDao.getFreeSpaceOnCache(imageDir);
                            	if(freeSpace >= 1){
                            		// This write is what the error path reads back when a later
                            		// download of the same URL fails.
                            		cacheDao.cacheImageFromByteArray(data, imageURL, imageDir);
                            	}
                            }
                              Message message = handler.obtainMessage(HandlerWhat.ImageAnsyLoaderSuccessWhat, bm); 
                              handler.sendMessage(message); 
                        } else { 
                             throw new RuntimeException();
                        } 
                   } catch (Exception e) { 
                        Log.e("examplesoft","获取网络图片失败："+imageURL+"   错误信息："+e.getMessage()); 
                        // The error message carries no bitmap; the handler then tries the file
                        // cache itself.
                        Message message = handler.obtainMessage(HandlerWhat.ImageAnsyLoaderErrorWhat); 
                        handler.sendMessage(message); 
                   } 
              } 
 
         }); 
              // Null means the outcome arrives through the listener.
              return null;
	}			 			
	public interface ImageAnsyLoadListener{ 
        public void OnImageLoadComplete(final String imageURL,Bitmap bitmap); 
        public void OnImageLoadError(final String imageURL); 
   } 
}
