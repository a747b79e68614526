/*
 * Downloads one URL on its own thread into a temp file under the SDK root directory, then renames
 * it into a done directory. It reports percent progress and a final success flag to a listener.
 * run makes up to three attempts. It shares retryCount and running with destroy, which another
 * thread may call to stop the transfer and delete both the temp and done copies.
 */
package com.netease.avg.util;

import android.text.TextUtils;

import com.netease.avg.sdk.download.config.DownloadPaths;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {
	public String url;
	HttpURLConnection connection;
	InputStream stream;
	
	String fileName = "";
	
	/**
	 * Shared with destroy, which sets it to 3 to end the retry loop; volatile so the change is
	 * seen across threads.
	 */
	volatile int retryCount = 0;
	volatile boolean running = false;
	
	/**
	 * Both directories are built from DownloadPaths.sRootDir as it stands when this class is first
	 * loaded.
	 */
	private static String doneDir = DownloadPaths.sRootDir + "/app/filedone";
	private static String tempDir = DownloadPaths.sRootDir + "/app/filetemp";
	
	private long totalLength = 0;
	
	public interface DownloadListener{
		public void onProgress(int percent);
		
		public void onComplete(boolean success);
	}
	
	DownloadListener listener;

	public FileDownloader(String url, DownloadListener listener) {
		this.url = url;
		this.listener = listener;
	}

	/**
	 * Runs the cleanup on a fresh thread so the caller never blocks on file deletion or closing
	 * the network stream; all exceptions are dropped.
	 */
	public void destroy(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					retryCount = 3;
					running = false;
					File file = new File(tempDir + File.separator + fileName);
					if(file.exists()){
						file.delete();
					}
					
					file = new File(doneDir + File.separator + fileName);
					if(file.exists()){
						file.delete();
					}
					
					if(stream != null){
						stream.close();
					}
					
					if(connection != null){
						connection.disconnect();
					}
					
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public void run() {
		while (retryCount < 3) {
			running = true;
			boolean success = false;
			RandomAccessFile saveFile = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(500000);
				connection.setReadTimeout(1000000);
				connection.disconnect();
				if (url.contains("?")) {
					fileName = url.substring(0, url.indexOf("?"));
				} else {
					fileName = url;
				}
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
				
				totalLength = connection.getContentLength();
				ensureTempDir();
				
				long downloadedLength = 0;
				
				saveFile = new RandomAccessFile(
						tempDir + File.separator + fileName, "rwd");
				
				// Preallocates the temp file to the reported length, or empties it when the server
				// gives none (-1); "rwd" writes content synchronously to storage.
				saveFile.setLength(Math.max(totalLength, 0));
				
				stream = connection.getInputStream();
				
				int length = -1;
				byte[] buffer = new byte[1024 * 4];
				// Also stops as soon as running is cleared, leaving a short file that fails the
				// completeness check below.
				while ((length = stream.read(buffer)) != -1 && running) {
					saveFile.write(buffer, 0, length);
					downloadedLength += length;
					// Integer percent of the reported length, e.g. 2048 of 8192 bytes gives 25.
					int  percent = (int) (downloadedLength * 100 / totalLength);
					if (listener != null && totalLength > 0) {
						listener.onProgress(percent);
					}
				}
				// 如果下载长度等于文件长度，则说明下载完整; with no length given, reading to the end is complete
				if (downloadedLength == totalLength || (totalLength < 0 && running)) {
					String fileType = connection.getHeaderField("Content-Type");
					
					String doneName = fileName;
					// Audio served as MPEG gets an ".mp3" suffix unless it already has one, so
					// "song" becomes "song.mp3" in the done directory.
					if(!TextUtils.isEmpty(fileType) 
							&& (fileType.contains("audio/mpeg") || fileType.contains("audio/mpeg3") || fileType.contains("audio/mp3") || fileType.contains("audio/x-mpeg-3"))
							&& !fileName.endsWith(".mp3")){
						doneName = fileName + ".mp3";
					}
					
					success = moveToDone(fileName, doneName);
				}
			} catch (Exception e) {
				// counted as a failed attempt below
			} finally {
				try {
					if (saveFile != null) {
						saveFile.close();
					}
					if (stream != null) {
						stream.close();
					}
					connection.disconnect();
				} catch (Exception e) {
				}
				// A good attempt jumps the counter to 3; a failed one uses up one of the three
				// tries, and the listener is told only when the counter lands on 3.
				if (success && running) {// 如果请求中没有被终止并下载成功
					retryCount = 3;
				} else {
					retryCount++;
				}
				if (retryCount == 3 && listener != null) {
					listener.onComplete(success);
				}
			}
		}
	}
	
	/**
	 * Replaces any existing done file of the target name and creates the done directory if needed;
	 * returns File.renameTo's result, false when the move fails.
	 */
	public static boolean moveToDone(String fromFn, String toFn){
		File doneFile  = new File(doneDir + File.separator + toFn);
		if(doneFile.exists()){
			doneFile.delete(); 
		}

		File tempFile = new File(tempDir + File.separator + fromFn);
		
		File doneDirFile = new File(doneDir);
		if(!doneDirFile.exists()){
			doneDirFile.mkdirs();
		}
		
		return tempFile.renameTo(doneFile);
	}
	
	
	/**
	 * True when the temp directory exists or was created, false on failure or exception.
	 */
	private static boolean ensureTempDir(){
		try{
			File dir = new File(tempDir);
			if(dir.exists()){
				return true;
			}else{
				if(dir.mkdirs()){
					return true;
				}else{
					return false;
				}
			}
		}catch (Exception exc){
			return false;
		}
	}
	
}
