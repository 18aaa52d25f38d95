package com.talnevik.app.android.DroID3Tagger.gui.helper;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One worker thread that runs each task's executeNonGuiTask() in the order they were added, then
 * hands the task to the GUI thread's handler: HANDLE_AFTER_EXECUTE on success, HANDLE_EXCEPTION
 * with a GUITaskWithThrowable when it throws.
 */
public class GUITaskQueue {

	private static final GUITaskQueue instance = new GUITaskQueue();
	/**
	 * This is written from the GUI thread and read by the worker. It must be set before the first
	 * task finishes.
	 */
	private static volatile Handler handler;

	private final BlockingQueue<GUITask> tasks = new LinkedBlockingQueue<GUITask>();
	private Thread worker;

	public static void setHandler(final Handler _handler) {
		handler = _handler;
	}

	public static GUITaskQueue getInstance() {
		return instance;
	}

	/**
	 * Starts the worker; later calls, made each time the file list is created, do nothing.
	 */
	public synchronized void start() {
		if (worker != null) {
			return;
		}
		worker = new Thread("GUITaskQueue") {
			@Override
			public void run() {
				while (true) {
					GUITask task;
					try {
						task = tasks.take();
					} catch (InterruptedException e) {
						// An interrupt does not end the worker. It goes back to waiting for the
						// next task.
						continue;
					}
					try {
						// Any Throwable, even an Error, is reported, and the worker goes on to the
						// next task.
						task.executeNonGuiTask();
					} catch (final Throwable t) {
						handler.obtainMessage(DroID3Handler.HANDLE_EXCEPTION,
								new GUITaskWithThrowable(task, t)).sendToTarget();
						continue;
					}
					handler.obtainMessage(DroID3Handler.HANDLE_AFTER_EXECUTE, task).sendToTarget();
				}
			}
		};
		// The thread is a daemon, so this endless loop does not keep the process alive.
		worker.setDaemon(true);
		worker.start();
	}

	public void addTask(final GUITask task) {
		tasks.add(task);
	}
}
