/*
 * Lazily creates one shared cached thread pool for background tasks and holds the Application,
 * passing it on to BLEManager when it is set.
 */
package com.zalvelio.sportwatch.com;

import android.app.Application;

import com.zalvelio.sportwatch.ble.BLEManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CommonThreadPool {
	private static CommonThreadPool mInstance =null;
	private ExecutorService mThreadPool = null;
	private CommonThreadPool(){
		mThreadPool = Executors.newCachedThreadPool();
	}
	public static CommonThreadPool getInstance(){
		if(mInstance==null){
			mInstance = new CommonThreadPool();
		}
		return mInstance;
	}
	public WeakReference<Future<?>> submit(Runnable runable){
		// Only a weak reference to the Future is returned, so a caller that needs to cancel or
		// query the task must keep its own strong reference.
		return new WeakReference<Future<?>>(mThreadPool.submit(runable));
	}
	
	public void shundown(){
		if(mThreadPool!=null){
			mThreadPool.shutdown();
			// Clearing the instance makes the next getInstance build a fresh pool.
			mInstance = null;
		}
	}
	
	private static Application mApplication;
	public static void initApplication(Application app){
		mApplication = app;
		BLEManager.initApplication(mApplication);
	}
	public static Application getApplication(){
		return mApplication;
	}
}
