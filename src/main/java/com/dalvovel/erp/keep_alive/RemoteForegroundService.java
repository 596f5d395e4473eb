/*
 * Holds a binding to LocalForegroundService and answers binds with an IMyAidlInterface stub whose
 * one method does nothing. The stub exists so the other side has a binding whose loss it can see.
 * Each start command swaps in a fresh binding, and START_STICKY asks the system to recreate this
 * service after it is killed. onDestroy releases whichever connection is current.
 */
package com.dalvovel.erp.keep_alive;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dalvovel.erp.IMyAidlInterface;

/**
 * Service in the ":remote" process; together with LocalForegroundService each side restarts and
 * rebinds the other. The notification stays LocalForegroundService's alone.
 */
public class RemoteForegroundService extends Service {
    private static String TAG = "RemoteForegroundService";
    private MyBinder myBinder;
    private Connection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        myBinder = new MyBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // connection stays null only if no start command ever arrived, because bindService always
        // sets it.
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * 绑定本地进程服务
     */
    private void bindService() {
        // The new connection is bound before the old one is released, so at least one binding to
        // LocalForegroundService is held throughout the swap.
        Connection previous = connection;
        connection = new Connection();
        Intent intent = new Intent(this, LocalForegroundService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (previous != null) {
            unbindService(previous);
        }
    }

    /**
     * 本地服务断开时重新启动并绑定
     */
    class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected");
            // Starting LocalForegroundService as well as binding it keeps it running even when no
            // binding is left. bindService then replaces the lost connection with a new one.
            startService(new Intent(RemoteForegroundService.this, LocalForegroundService.class));
            bindService();
        }
    }

    class MyBinder extends IMyAidlInterface.Stub {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    }
}
