/*
 * Tracks thumbnail-fetch tasks by asset id in a least-recently-used cache, so at most one task per
 * id is cached. A task is cancelled whenever its entry leaves the cache. addThumbFetchTask stores
 * a new task and starts it with the id and list position only when no task is cached for that id.
 * The cache size is the item count passed to the constructor. The class also holds its own
 * six-thread pool, which shutDownExecutorService stops.
 */
package com.adobe.creativeapps.colorapp.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AssetRequestCache extends LruCache<String, AsyncTask<ThumbFetchParameters, Void, Bitmap>> {

    int _maxNumberOfThreads = 6;
    int _maxItems;
    private final transient ExecutorService _executorService;

    public AssetRequestCache(int numberOfItems) {
        super(numberOfItems);
        _maxItems = numberOfItems;
        // Core and maximum size are both six and the queue is unbounded, so extra work waits in
        // the queue instead of adding threads.
        _executorService = new ThreadPoolExecutor(_maxNumberOfThreads, _maxNumberOfThreads, 10,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>());
    }

    public void addThumbFetchTask(String id, int position, AsyncTask<ThumbFetchParameters, Void, Bitmap> newTask) {
        // The lookup also marks an existing task as most recently used.
        AsyncTask<ThumbFetchParameters, Void, Bitmap> task = get(id);

        if (task == null) {
            put(id, newTask);
            ThumbFetchParameters thumbFetchParameters = new ThumbFetchParameters(id, position);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, tasks run on the shared AsyncTask pool, so several fetches
                // can run at once.
                newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbFetchParameters);
            } else {
                newTask.execute(thumbFetchParameters);
            }
        } else {
            Log.d("Task Already Started" + id, "OK");
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, AsyncTask<ThumbFetchParameters, Void, Bitmap> oldValue, AsyncTask<ThumbFetchParameters, Void, Bitmap> newValue) {
        // Runs on eviction, removal or replacement. Cancelling with interrupt stops a fetch whose
        // entry is gone, and a task that is already cancelled is left alone.
        if(oldValue.isCancelled() == false) {
            oldValue.cancel(true);
        }
    }

    public void shutDownExecutorService() {
        // shutdownNow interrupts running work and drops queued work. The wait after it is brief,
        // and an interrupt during the wait is only logged.
        _executorService.shutdownNow();
        Log.d("Executor Shutting Down", "OK");
        try {
            _executorService.awaitTermination(100, TimeUnit.MICROSECONDS);
            Log.d("Executor Shut Down", "OK");

        } catch (InterruptedException e) {
            Log.d("Executor Exception", "OK");

        }
    }


}
