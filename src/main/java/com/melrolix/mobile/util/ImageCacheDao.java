/*
 * Stores image bytes as files named from a URL's letters and digits, and opens them again; reads
 * and writes both refresh a file's modified time, which removeCache uses to delete the least
 * recently used files first. removeExpiredCache deletes one named file untouched for over seven
 * days.
 */
package com.melrolix.mobile.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageCacheDao {
	private Context context;
	
	public ImageCacheDao(Context context){
		this.context = context;
	}
	public InputStream getCacheFileInputStream(String imageURL,String dirPath)throws Exception{		 
		File file = null;
		InputStream ins = null;
		File imageDir = new File(dirPath);
		if(!imageDir.exists()){
			imageDir.mkdirs();
		}
		file = new File(imageDir,URLConvertFileName(imageURL));		        			 
         if(!file.exists()){
        	return null;
         }        
         ins = new FileInputStream(file);         
         // Touching the file on read marks it recently used for removeCache's oldest-first order.
         long newModifiedTime = System.currentTimeMillis();
         file.setLastModified(newModifiedTime);         
 		return ins;
	}
	//获取缓存目录所在分区的剩余空间，单位为M
	public int getFreeSpaceOnCache(String dirPath)throws Exception{
		StatFs sf = new StatFs(dirPath);        
        // Available blocks times block size in bytes, divided down to megabytes; e.g. 1000 blocks
        // of 4096 bytes is about 3.9 MB, returned as 3.
        double  sdFreeMB =  ((double)sf.getAvailableBlocks() * (double)sf.getBlockSize()) / 1024 / 1024;        
        return (int)sdFreeMB;
	}
	public String URLConvertFileName(String imageURL) throws Exception{
        String filename = "";
        // Inside the brackets '|' is a literal, so pipe characters are kept along with letters and
        // digits.
        Pattern p = Pattern.compile("[a-z|A-Z|0-9]");
        for(int i = 0;i < imageURL.length();i++){
        		Matcher m = p.matcher(String.valueOf(imageURL.charAt(i)));
        		if(m.find()){
        			filename = filename + imageURL.charAt(i);
        		}
        }
        return filename;
	}
	/**
	 * Copies in to the file and closes only the output; the caller keeps ownership of in.
	 */
	public void cacheImage(InputStream in,String imageURL,String dirPath) throws Exception{
		File file = new File(dirPath,URLConvertFileName(imageURL));		
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
        int len = 0;			
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);	        
	}
	public void cacheImageFromByteArray(byte[] data,String imageURL,String dirPath) throws Exception{
		File file = new File(dirPath,URLConvertFileName(imageURL));		
		FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data, 0, data.length);
        } finally {
            out.close();
        }
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);	        
	}
	public void removeCache(String dirPath) throws Exception{
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            dirSize += files[i].length();
        }		 
        // Nothing is deleted unless the files total over 30 MB.
        if (dirSize > 30*1024*1024) {
            // Deletes 30% of the files plus one, truncated; with 10 files that is (int)(3.0+1) = 4
            // oldest files.
            int removeFactor = (int) ((0.3*files.length) + 1);
            Arrays.sort(files, new FileLastModifiedSort());
            for(int i = 0; i < removeFactor; i++){					    	
                files[i].delete();
            }
        }
	}
	public void removeExpiredCache(String dirPath,String filename) throws Exception{
		File file = new File(dirPath,filename);
		// Seven days in milliseconds; a missing file has lastModified 0, so it counts as expired
		// and delete simply does nothing.
		if(System.currentTimeMillis() - file.lastModified() > 7L*24*60*60*1000){
			file.delete();
		}
	}	
	/**
	 * Orders by ascending modified time, so index 0 is the oldest file.
	 */
	class FileLastModifiedSort implements Comparator<File> {
		 
        @Override
        public int compare(File file, File newFile) {		 
            if (file.lastModified() > newFile.lastModified()) {		 
                return 1;
            } else if (file.lastModified() == newFile.lastModified()) {		 
                return 0;
            } else {		 
                return -1;
            }
        }
    }
}
