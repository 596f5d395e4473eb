/*
 * Runs as a sticky started service that keeps a binding to RemoteForegroundService and restarts
 * and rebinds that service whenever the connection drops. onCreate creates the AIDL binder
 * returned from onBind and decides the foreground notification once, from the business status and
 * hours in the "hsps" preferences. Each onStartCommand then binds to the remote service again.
 * Only the latest connection is kept, and onDestroy unbinds it.
 */
package com.dalvovel.erp.keep_alive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalvovel.erp.IMyAidlInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalForegroundService extends Service {
    private static String TAG = "LocalForegroundService";
    /**
     * Returned to every client that binds here; its single method is empty, so the binding carries
     * no data.
     */
    private MyBinder myBinder;
    /**
     * The currently bound connection, replaced on each rebind and null until the first start
     * command.
     */
    private Connection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        myBinder = new MyBinder();
        // Foreground state is decided only here, so later changes to hours or status take effect
        // the next time the service is created.
        startService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Binds again on every start command, in place of the last binding, and START_STICKY asks
        // the system to recreate the service after it is killed.
        bindService();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * 绑定远程进程服务
     */
    private void bindService() {
        // The new binding is made before the previous one is released, so there is no gap with no
        // binding to the remote service.
        Connection previous = connection;
        connection = new Connection();
        Intent intent = new Intent(this, RemoteForegroundService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (previous != null) {
            unbindService(previous);
        }
    }

    /**
     * 远程服务断开时重新启动并绑定
     */
    class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected");
            // Starting the remote service as well as binding keeps it running as a started service
            // after this side unbinds.
            startService(new Intent(LocalForegroundService.this, RemoteForegroundService.class));
            // Each rebind replaces the stored connection and releases the old one.
            bindService();
        }
    }

    class MyBinder extends IMyAidlInterface.Stub {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    }


    private void startService() {
        Log.i(TAG, "本地进程开启");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = null;
            SharedPreferences sharedPreferences = null;
            // Uses the module's context once the JS side has called beginKeepAliveService in this
            // process, otherwise this service; both open the same "hsps" file.
            if(KeepAliveModule.context!=null){
                builder = new NotificationCompat.Builder(KeepAliveModule.context, "service");
                sharedPreferences = KeepAliveModule.context.getSharedPreferences("hsps", Context.MODE_PRIVATE);
            }else {
                builder = new NotificationCompat.Builder(this, "service");
                sharedPreferences = this.getSharedPreferences("hsps", Context.MODE_PRIVATE);
            }
            String businessHours = sharedPreferences.getString("businessHours","");
            String businessStatus = sharedPreferences.getString("businessStatus","");
            Log.i("营业时间",businessHours);
            Log.i("营业状态",businessStatus);
            Boolean isStay = false;
            // Status "1" means closed, so the notification is removed whatever the hours.
            if(businessStatus.equals("1")){
                isStay = false;
            }else {
                String[] times = new String[]{};
                // Without a comma the whole string is one range; an empty string gives a single
                // empty entry with no dash, so isStay stays false.
                if(businessHours.contains(",")){
                    times = businessHours.split(",");
                }else {
                    times = new String[]{businessHours};
                }
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                String time = formatter.format(new Date());
                for (String val : times) {
                    if(val.contains("-")){
                        String start = val.split("-")[0];
                        String end = val.split("-")[1];
                        // 时间大小比较
                        if(start.compareTo(time)<0 && end.compareTo(time)>0){
                            isStay = true;
                            break;
                        }
                    }
                }
            }
            // The channel id matches the "service" id the builder was created with.
            NotificationChannel channel = new NotificationChannel("service", "service", NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = builder
                    .setOngoing(true)
                    .setContentTitle("运行状态")
                    .setContentText("后台运行中")
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory("service")
                    .build();
            // startForeground runs even outside business hours and is only then undone; every
            // branch uses notification id 10.
            startForeground(10, notification);
            // 不在营业时间内时移除前台通知
            if(!isStay){
                // Passing true removes the notification, and the service keeps running as a
                // started service.
                stopForeground(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(10, new Notification());
            // Used only on API 18 through 25.
            startService(new Intent(this, CancelNotificationService.class));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(10, new Notification());
        }
    }

    public static class CancelNotificationService extends Service {
        public CancelNotificationService() {
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Uses the outer service's id 10 and stops itself right away, so it is in the
            // foreground only during onCreate.
            startForeground(10, new Notification());
            stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
