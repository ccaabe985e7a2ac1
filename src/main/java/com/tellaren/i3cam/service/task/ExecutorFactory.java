package com.tellaren.i3cam.service.task;

import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * AsyncTask.executeOnExecutor (API 11 and later) looked up once, and the executor TokAsyncTask
 * runs on through it. The method stays null where it does not exist.
 */
public class ExecutorFactory {
	public static Method executeOnExecutorMethod;

	static {
		try {
			executeOnExecutorMethod = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
		} catch (NoSuchMethodException ignore) {
		}
	}

	public static Executor getExecutor() {
		return AsyncTask.THREAD_POOL_EXECUTOR;
	}
}
