package com.obrirex.allinsensorreceiver;

import android.os.AsyncTask;

public class Utils {

    /**
     * Runs the task on the thread pool, so that one slow request does not hold up the others.
     */
    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
