/*
 * Runs a batch of Runnables on separate threads. Call start or run once only: Thread.start throws
 * on a second call. After an interrupt, the remaining joins return at once.
 */
package jp.co.milarix.util;

import java.util.ArrayList;

public class SimultaneousRunner {

	private final ArrayList<Thread> mThreads = new ArrayList<Thread>();
	
	public synchronized void add(Runnable runnable) {
		mThreads.add(new Thread(runnable));
	}
	
	public synchronized void start() {
		for (Thread t : mThreads) {
			t.start();
		}
	}
	
	public synchronized void run() {
		start();
		join();
	}
	
	public synchronized void join() {
		for (Thread t : mThreads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
