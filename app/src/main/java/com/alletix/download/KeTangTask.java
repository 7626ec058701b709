/*
 * Runs a request on an AsyncTask background thread and delivers the result on the main thread. The
 * constructor picks one of two modes: an IRequest whose result goes to an IRequestCallback, or an
 * IDownLoadRequest that reports through an IDownloadListener.
 */
package com.alletix.download;

import android.os.AsyncTask;

import java.io.File;

public class KeTangTask extends AsyncTask<String, Void, Object> {

	private IRequest request;
	private IRequestCallback callback;
	private IDownLoadRequest downLoadRequest;
	private IDownloadListener listener;

	
	public KeTangTask(IRequest request, IRequestCallback callback) {
		// Both arguments are required, so onPostExecute always has a callback in this mode.
		if(request == null || callback == null) {
			throw new NullPointerException("IRequest request, IRequestCallback callback cann't be null");
		}
		this.request = request;
		this.callback = callback;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		// A null request means the download-mode constructor was used.
		if(request == null)
			return downLoadRequest.doRequest(listener);
		else
			return request.doRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		// In download mode, a non-null result goes to listener.completed and must be a File, while
		// a null result triggers no callback. In request mode, null goes to error and anything
		// else goes to success.
		if(callback == null && result != null) {
			listener.completed((File) result);
		}else if(result == null && callback != null){
			callback.error("请求失败了...");
		}else if(callback != null){
			callback.success(result);
		}
	}
	
	public interface IRequest {
		/**
		 * 在后台线程中发起请求
		 * @return	请求结果，为null时回调error
		 */
		Object doRequest();
	}
	
	public interface IRequestCallback {

		/**
		 * 请求成功后回调返回接口
		 * @param result 请求结果
		 */
		void success(Object result);
		
		/**
		 * 请求失败后回调返回接口
		 * @param error 错误信息
		 */
		void error(String error);
	}

	public KeTangTask() {	
	}
	
	public KeTangTask(IDownLoadRequest downLoadRequest,IDownloadListener listener) {	
		if(downLoadRequest ==null || listener == null)
			throw new NullPointerException("IDownLoadRequest or IDownloadListener can not be null !!!");
		this.downLoadRequest = downLoadRequest;
		this.listener = listener;
	}
	
	public interface IDownloadListener{
		/**
		 * 每一个ts文件下载完成后的回调进度
		 * @param percent 下载进度
		 * @param lastFileName 最新下载完成的文件名
		 */
		void upgradeProgress(float percent, String lastFileName);
		
		/**
		 * 一课时课程全部下载完成后回调
		 * @param m3u8File 本地m3u8文件
		 */
		void completed(File m3u8File);
		
		/**
		 * 下载失败回调
		 * @param errorInfo 错误信息
		 */
		void error(String errorInfo);
		
		/**
		 *开始下载回调
		 */
		void start();
	}

	public interface IDownLoadRequest{
		Object doRequest(IDownloadListener listener);
	}

}
