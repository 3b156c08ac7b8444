/*
 * AsyncTask base that timestamps when its background work starts and when its result is delivered,
 * so TaskExecutor can find tasks that run too long. Subclasses implement doInBackground_ and
 * onPostExecute_, while the final overrides record the times and untrack the task in the owning
 * TaskExecutor. The no-argument executeOnExecutor starts the task through that TaskExecutor and
 * its timeout sweep.
 */
package com.weltarix.p2p.utils;

import android.os.AsyncTask;
import android.os.SystemClock;

public abstract class TimeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * volatile because these are written on the pool thread and read on the main thread during the
     * sweep.
     */
    private volatile boolean startExecuted = false;
    private volatile boolean endExecuted = false;
    private volatile long startExecutedMillis = -1;
    private volatile long endExecutedMillis = -1;
    private TaskExecutor taskExecutor;

    public TimeAsyncTask(TaskExecutor executor) {
        taskExecutor = executor;
    }

    public void executeOnExecutor() {
        taskExecutor.execute(this);
    }

    public boolean isStartExecuted() {
        return startExecuted;
    }

    public boolean isEndExecuted() {
        return endExecuted;
    }

    /**
     * Not started gives 0, finished gives the fixed duration, running gives time so far; e.g. a
     * start at 10000 read at 14500 returns 4500, past TaskExecutor's 4000 limit.
     */
    public long getExecutedMillis() {
        if (startExecutedMillis >= 0) {
            if (endExecutedMillis > 0) {
                return endExecutedMillis - startExecutedMillis;
            } else {
                // uptimeMillis stops during deep sleep, so time asleep does not count toward the
                // timeout.
                return (SystemClock.uptimeMillis() - startExecutedMillis);
            }
        } else {
            return 0;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final Result doInBackground(Params... params) {
        startExecuted = true;
        startExecutedMillis = SystemClock.uptimeMillis();
        return doInBackground_();
    }

    @Override
    protected final void onPostExecute(Result result) {
        endExecuted = true;
        endExecutedMillis = SystemClock.uptimeMillis();
        // Untracking happens before onPostExecute_, so the subclass callback runs with the task
        // already out of the list.
        taskExecutor.remove(this);
        onPostExecute_(result);
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask's default onCancelled(Result) calls this, so a cancelled task is untracked,
        // onPostExecute_ never runs and endExecuted stays false.
        taskExecutor.remove(this);
    }

    abstract protected Result doInBackground_();

    abstract protected void onPostExecute_(Result result);
}
