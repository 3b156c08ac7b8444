/*
 * Runs TimeAsyncTask instances on a bounded thread pool and tracks them in a list so long-running
 * ones can be cancelled. Once the list holds at least checkForTimeoutTaskCount tasks, each
 * submission first sweeps it for tasks that started, have not finished and have run past
 * timeOutMillis; those are cancelled and untracked. Tasks call remove themselves when they finish
 * or are cancelled. The list is unsynchronized, relying on AsyncTask running execute and its
 * result callbacks on the main thread.
 */
package com.weltarix.p2p.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final String TAG = "TaskExecutor";
    private ArrayList<TimeAsyncTask> tasks = new ArrayList<>();
    private ThreadPoolExecutor executor;
    private int checkForTimeoutTaskCount = 4;
    private long timeOutMillis = 4000;


    public TaskExecutor() {
        // Six core threads, up to 20, and a queue of 20: tasks queue once six threads are busy,
        // extra threads start only when the queue is full, and with 20 running and 20 queued the
        // pool throws RejectedExecutionException.
        executor = new ThreadPoolExecutor(6, 20,
                5, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(20));
        // Lets even core threads exit after 5 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(TimeAsyncTask task) {
        if (tasks.size() >= checkForTimeoutTaskCount) {
            List<TimeAsyncTask> tasksForCancel = new ArrayList<>();
            for (int i = 0; i < tasks.size(); i++) {
                TimeAsyncTask t = tasks.get(i);
                // Queued tasks report 0 ms from getExecutedMillis, so only tasks that have begun
                // running can time out.
                if (!t.isCancelled() && !t.isEndExecuted() && t.getExecutedMillis() > timeOutMillis) {
                    tasksForCancel.add(t);
                }
            }
            for (TimeAsyncTask task1 : tasksForCancel) {
                // cancel(true) interrupts the running thread; the later onCancelled call to remove
                // finds nothing, because removeAll below already dropped the task.
                task1.cancel(true);
            }
            Log.e(TAG, "cancel sizes :" + tasksForCancel.size());
            tasks.removeAll(tasksForCancel);
        }

        try {
            tasks.add(task);
            task.executeOnExecutor(executor);
        } catch (Exception e) {
            // A pool rejection or a task that was already executed lands here; untracking it keeps
            // it out of later timeout sweeps.
            if (tasks.remove(task)) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "task sizes :" + tasks.size());
    }

    public int getTasksCount() {
        return tasks.size();
    }

    /**
     * 从Tasks中移除指定任务
     */
    public void remove(TimeAsyncTask task) {
        if (tasks.contains(task)) {
            tasks.remove(task);
        }
    }
}
