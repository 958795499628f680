/*
 * Returns a URL's body as an InputStream, either from a per-URL cache file given by FileDataCache
 * or from a GET request whose body is first saved to that file. getData keeps the resolved file in
 * the shared file field and picks cache or network by network state and file age. getDataFromWeb
 * writes to that same field, so a getData call must have set it first.
 */
package com.galvelor.hairshow.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataLoader {
	/**
	 * 移动网络模式下，缓存文件的有效时间
	 */
	public final static int CONFIG_CACHE_MOBILE_TIMEOUT = 30 * 60 * 1000;
	/**
	 * WIFI网络模式下，缓存文件的有效时间
	 */
	public final static int CONFIG_CACHE_WIFI_TIMEOUT = 1*60 * 1000;
	private FileDataCache fileDataCache;
	private Context context = null;
	private File file = null;

	public DataLoader(Context context) {
		this.context = context;
		this.fileDataCache = new FileDataCache(context);
	}

	// 网络类型为1或2时按缓存时间决定读缓存还是请求网络，否则只读缓存
	public InputStream getData(String url) throws Exception{
		if(url == null)
			return null;
		file = this.fileDataCache.getFile(url);
		int networkType = UtilTool.getNetworkState(this.context);
		// Network states other than 1 and 2 only ever read an existing file, whatever its age, and
		// give null when there is none.
		if(networkType != 1 && networkType != 2){
			if(file.exists() && file.isFile()){
				return new FileInputStream(file);
			}
		}else{
			if(file.exists() && file.isFile()){
				long delta = System.currentTimeMillis() - file.lastModified();
				// A modification time ahead of the clock gives a negative age, which returns null
				// instead of using either source.
				if(delta < 0)
					return null;
				// State 1 allows 60,000 ms and state 2 allows 1,800,000 ms, so a file 5 minutes
				// old is refetched under 1 but served from cache under 2.
				if(delta > (networkType == 1 ? CONFIG_CACHE_WIFI_TIMEOUT : CONFIG_CACHE_MOBILE_TIMEOUT)){
					return getDataFromWeb(url);
				}
				else{
					return new FileInputStream(file);
				}
			}else{
				return getDataFromWeb(url);
			}
		}
		return null;
	}
	
	
	public InputStream getData(String url,int cacheMode) throws Exception{
		if(url == null)
			return null;
		file = this.fileDataCache.getFile(url);
		int networkType = UtilTool.getNetworkState(this.context);
		if(networkType != 1 && networkType != 2){
			if(file.exists() && file.isFile()){
				return new FileInputStream(file);
			}
		}else{
			if(file.exists() && file.isFile()){
				//缓存判断
				if( cacheMode == 0 ){
					long delta = System.currentTimeMillis() - file.lastModified();
					if(delta < 0)
						return null;
					// cacheMode 0 allows 480,000 ms for state 1 and twice the mobile timeout,
					// 3,600,000 ms, for state 2, so a 10-minute-old file is refetched only under
					// state 1.
					if(networkType == 1 && delta > 8 * 60 * 1000){
						return getDataFromWeb(url);
					}
					else if( networkType == 2 && delta > (CONFIG_CACHE_MOBILE_TIMEOUT * 2) ){
						return getDataFromWeb(url);
					}
					else{
						return new FileInputStream(file);
					}
				}
				//从网络获取
				else if( cacheMode == 1 ){
					return getDataFromWeb(url);
				}
				//读取缓存
				else if( cacheMode == 2 ){
					return new FileInputStream(file);
				}
			}else{
				return getDataFromWeb(url);
			}
		}
		// Also reached when the file exists and cacheMode is not 0, 1 or 2.
		return null;
	}
	
	
	

	public InputStream getDataFromWeb(String url) {
		InputStream iStream = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(6 * 1000);
			iStream = connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			OutputStream os = new FileOutputStream(file);
			UtilTool.copyStream(iStream, os);
			os.close();
			iStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A copy broken off part way leaves no truncated file to be served as the cache.
			e.printStackTrace();
			file.delete();
			return null;
		}
		return iStream;
	}

}
