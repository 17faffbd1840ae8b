/*
 * Runs doInBackground on its own looper thread and hands results to the thread that built the
 * task, or to the main thread. Once execute starts the thread, work hops main, worker, main:
 * setRunning, then doInBackground, then onResult, after which the worker quits. cancel only sets a
 * flag and posts onFinished; work already running goes on, but its onResult is skipped.
 */
package app.image;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public abstract class BackgroundTask extends HandlerThread
{
    private Handler mainHandler = null;
    private Handler workerHandler = null;
    private Object[] args = new Object[0];
    private boolean started = false;
    private boolean cancelled = false;
    private boolean running = false;


    public BackgroundTask(String name)
    {
        super(name);
        // Threads without a prepared looper get the callbacks on the main thread instead.
        Looper looper = Looper.myLooper();
        if(looper==null)
            looper = Looper.getMainLooper();
        mainHandler = new Handler(looper);
    }

    public void cancel()
    {
        cancelled=true;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onFinished();
            }
        });
    }

    public BackgroundTask execute(Object... args)
    {
        // Only the first call starts the thread; later calls and their args are ignored, since a
        // thread can be started only once.
        if(!started)
        {
            started = true;
            this.args = args;
            start();
        }
        return this;
    }

    @Override
    protected void onLooperPrepared()
    {
        super.onLooperPrepared();
        // Built here because the thread's looper exists only once it is prepared, so
        // doInBackground cannot be posted earlier.
        workerHandler = new Handler(getLooper());
        workerHandler.post(new Runner());
    }

    private class Runner implements Runnable
    {

        @Override
        public void run()
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setRunning();
                    workerHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Object[] result = doInBackground(args);
                            // Cleared on the worker before onResult is posted, so isRunning is
                            // already false while the result waits on the main looper.
                            running=false;
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(!cancelled)
                                        onResult(result);
                                }
                            });
                            // Ends the worker looper after its pending messages; the onResult post
                            // sits on the other looper and still runs.
                            quitSafely();
                        }
                    });
                }
            });
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    public abstract Object[] doInBackground(Object[] args);

    public void onFinished()
    {
        running = false;
    }

    public void onResult(Object[] results)
    {
        running = false;
    }

    public void setRunning()
    {
        running = true;
    }

}
