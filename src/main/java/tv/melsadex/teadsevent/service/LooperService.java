/*
 * Service base class that runs each start request, in arrival order, on one dedicated
 * HandlerThread. onStartCommand passes the Intent and start id to onStart, which wraps them in a
 * Message for ServiceHandler; ServiceHandler runs on the thread's looper and calls the subclass's
 * onHandleMessage. onCreate must run before onStart so that the handler exists, and onDestroy
 * quits the looper.
 */
package tv.melsadex.teadsevent.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;

public abstract class LooperService extends Service {
    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private String threadName;
    private boolean redelivery;

    public LooperService(String name)
    {
        this.threadName = name;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
        thread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // never built on a null looper.
        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(this.looper);
    }

    public void onStart(Intent intent, int startId)
    {
        Message msg = this.handler.obtainMessage();
        // The start id travels in arg1 so that a subclass can pass it to stopSelfResult.
        msg.arg1 = startId;
        msg.obj = intent;
        this.handler.sendMessage(msg);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        onStart(intent, startId);
        // With redelivery false, the system does not restart the service after it is killed.
        return redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    public void onDestroy()
    {
        // quit discards any messages still queued, so start requests that have not been handled
        // yet are dropped.
        this.looper.quit();
    }

    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to the service; it is only started.
        return null;
    }

    @WorkerThread
    protected abstract void onHandleMessage(Message msg);

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        public void handleMessage(Message msg)
        {
            onHandleMessage(msg);
        }
    }
}
