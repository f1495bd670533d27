/*
 * Hands out one lazily created shared thread pool; the synchronized factory builds only one
 * instance even when first called concurrently.
 */
package cn.calrinor.app.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool {
	private static ThreadPoolExecutor myThreadPool = null;
	private MyThreadPool() {
		
	}
	
	public synchronized static ThreadPoolExecutor createThreadPool(){
		if(myThreadPool == null){
			//coreSize, int max, long keep, TimeUnit timeUnit, Queue queue, RejectPolicy policy  
			myThreadPool = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new ArrayBlockingQueue(10), new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return myThreadPool;
	}
}
