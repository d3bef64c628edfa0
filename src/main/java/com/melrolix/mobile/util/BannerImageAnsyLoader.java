/*
 * Loads banner images for a listener by trying a soft-reference memory map, then a file in the
 * app's image directory, then an HTTP download on a two-thread pool. The download thread fills
 * both caches and posts the result through a Handler built in loadImage, so the listener runs on
 * the thread that called loadImage. File entries are keyed by version plus URL, so a new version
 * string forces a fresh download, while the memory map is keyed by URL alone.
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

public class BannerImageAnsyLoader {
	private Context context; 
	/**
	 * Soft references let the VM clear bitmaps under memory pressure; a cleared entry stays in the
	 * map and reads as null.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache; 
	 private ImageCacheDao cacheDao;
	 private String imageDir = null; 
     /**
      * At most two downloads run at once; further submissions queue.
      */
     private ExecutorService executorService = Executors.newFixedThreadPool(2); 
	public BannerImageAnsyLoader(Context context){
		this.context = context;
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(); 
		cacheDao = new ImageCacheDao(context);
		// Same directory path as ImageAnsyLoader, so both loaders keep their files there.
		imageDir = new StringBuilder(context.getFilesDir().getAbsolutePath()).append(
				File.separator).append("image").toString();		
		File imageDirFile = new File(imageDir);
		if(!imageDirFile.exists()){
			imageDirFile.mkdirs();
		}
	}
	/**
	 * Returns a bitmap at once on a memory or file hit; otherwise returns null and reports later
	 * through the listener, so callers must handle both routes.
	 */
	public Bitmap loadImage(final String imageURL,final String version,final ImageAnsyLoadListener listener){
		
		 // The no-argument Handler binds to the calling thread's Looper, so loadImage must run on
		 // a thread that has one, such as the main thread.
		 final Handler handler = new Handler(){ 

             // Success hands the bitmap on; a failed download calls OnImageLoadError.
             public void handleMessage(Message message) { 
            	 if(message.what == HandlerWhat.ImageAnsyLoaderSuccessWhat){
            		 if (message.obj != null) { 
            			  listener.OnImageLoadComplete(imageURL, (Bitmap) message.obj); 
            			         } 
            	 }else if(message.what == HandlerWhat.ImageAnsyLoaderErrorWhat){
            		 listener.OnImageLoadError(imageURL);
            	 }

             } 

         }; 
		if (imageCache.containsKey(imageURL)) { 
            
            SoftReference<Bitmap> softReference = imageCache.get(imageURL); 
            Bitmap bitmap = softReference.get(); 
            // A cleared reference falls through to the file cache instead of returning null.
            if (bitmap != null) { 
                return bitmap; 
            } 

         } 
		//如果本地缓存中有
		try {
			// A file hit is decoded and returned but not put into the memory map, so each such
			// call rereads the file.
			InputStream ins = cacheDao.getCacheFileInputStream(version+imageURL, imageDir);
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
                 // An undecodable file falls through to the download below.
                 Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length); 
                 if(bm != null){
                	 return bm;
                 }			
			}
		} catch (Exception e) {
			// Any read error is logged and the download still runs.
			Log.e("BannerImageAnsyLoader", "本地读取有错误");
		}
         //开线程下载图片
         executorService.submit(new Runnable() { 

             @Override 

             public void run() { 
                  try { 
                	  Log.i("BannerImageAnsyLoader","访问了一次网络请求图片资源");
                      HttpParams params = new BasicHttpParams();      
     	            // 15-second connect and read timeouts; expiry throws into the catch and
     	            // reports an error.
     	            HttpConnectionParams.setConnectionTimeout(params, 15000);        
     	            HttpConnectionParams.setSoTimeout(params, 15000); 
     	            HttpClient httpClient = new  DefaultHttpClient(params);   
     	            APNUtil.setProxy(context, httpClient);
                       HttpGet get = new HttpGet(imageURL); 
                       HttpResponse response = httpClient.execute(get);                  
                       // Any status but 200 is turned into an exception so it takes the same error
                       // path.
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
                          // If the bytes do not decode, bm is null; handleMessage then skips the
                          // listener because obj is null.
                          imageCache.put(imageURL, new SoftReference<Bitmap>(bm)); 
                          //添加到本地缓存
                          if(imageDir != null){
                        	  // Free space is in whole megabytes, so writing needs at least 1 MB
                        	  // free; an exception here skips the success message and reports an
                        	  // error instead.
                        	  int freeSpace = cacheDao.getFreeSpaceOnCache(imageDir);
                        	  if(freeSpace >= 1){
                        		  // Stored under version + imageURL, matching the lookup above.
                        		  cacheDao.cacheImageFromByteArray(data, version + imageURL, imageDir);
                        	  }
                          }
                          Message message = handler.obtainMessage(HandlerWhat.ImageAnsyLoaderSuccessWhat, bm); 
                          handler.sendMessage(message); 
                       } else { 
                    	   throw new RuntimeException();
                       } 
                  } catch (Exception e) { 
                      Log.e("BannerImageAnsyload","获取网络图片失败："+imageURL+"   错误信息："+e.getMessage()); 
                      handler.sendMessage(handler.obtainMessage(HandlerWhat.ImageAnsyLoaderErrorWhat));
                  } 
             } 

         }); 
		return null;
		
	}
	public interface ImageAnsyLoadListener{ 
        public void OnImageLoadComplete(final String imageURL,Bitmap bitmap); 
        public void OnImageLoadError(final String imageURL); 
   } 
}
