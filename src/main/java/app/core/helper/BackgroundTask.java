/*
 * Gives a task one run: execute calls onPreExecute on the calling thread, runs doInBackground on
 * the shared executor, then posts the result to the main looper, where the status becomes FINISHED
 * and onPostExecute runs unless cancel came first.
 */
package app.core.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and hands its result to onPostExecute on the main
 * thread, in the manner of AsyncTask. A task runs once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /** Where doInBackground runs. */
    public static Executor executor = Executors.newCachedThreadPool();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because execute, the main-thread post and cancel may read and write these from
     * different threads.
     */
    private volatile TaskStatus status = TaskStatus.PENDING;
    private volatile boolean cancelled;

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the cancelled check, so a cancel from here on returns false.
                        status = TaskStatus.FINISHED;
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    public final TaskStatus getStatus() {
        return status;
    }

    /**
     * Only keeps onPostExecute from running; doInBackground still runs to its end, as the flag is
     * never passed to it. Returns true while the result is not yet delivered.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return status != TaskStatus.FINISHED;
    }
}
