package com.tellaren.i3cam.net;

/**
 * The result type of TokAsyncTask's background work.
 */
public class AsyncTaskResult<T> {
}
