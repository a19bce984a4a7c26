/*
 * Runs an Android service that owns the Linphone core for the process and turns its events into
 * app callbacks. onCreate starts the manager, stores itself in the static instance, attaches a
 * listener that maps call and registration states to two static callbacks, and then makes itself a
 * foreground service. Other classes poll isReady() or instance() to learn whether the service is
 * up. The callbacks are static and set through static methods, so they can be installed on any
 * thread before or after the service exists; onDestroy clears them, the instance and the manager.
 */
package com.sobot.callsdk.v1.sipphonelibrary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.sobot.callsdk.sip.callback.SobotPhoneCallback;
import com.sobot.callsdk.sip.callback.SobotRegistrationCallback;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreFactoryImpl;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

public class SobotPhoneService extends Service {
    /**
     * Notification id passed to startForeground by this service and by AssistService. Because both
     * use the same id, the helper's stopForeground(true) on API 18–24 removes the notification
     * this service posted.
     */
    private final int PID = 99998;

    private static final String SOBOT_CHANNEL_NAME = "重要通知";
    private static final String SOBOT_CHANNEL_ID = "sobot_custom_channel_id";


    /**
     * Static, so they outlive any one service object. They are written by the add methods, read by
     * the listener and nulled in onDestroy.
     */
    private static SobotRegistrationCallback sRegistrationCallback;
    private static SobotPhoneCallback sPhoneCallback;

    // 此处需要用来监听 phone 当前状态 和 注册状态
    private LinphoneCoreListenerBase mListener;

    /**
     * Non-null only between the end of createAndStart in onCreate and onDestroy. isReady() and
     * instance() both read it.
     */
    private static SobotPhoneService instance;
    private AssistServiceConnection mAssistConnection;

    /**
     * Replaces rather than adds: only one callback is held, so the last caller wins.
     */
    public static void addPhoneCallback(SobotPhoneCallback callback){
        sPhoneCallback=callback;
    }


   public static void addRegistrationCallback(SobotRegistrationCallback callback){
        sRegistrationCallback=callback;
    }
    /**
     * Sets both callbacks at once. Either may be null, since the listener checks each one before
     * use.
     */
    public static void addPhoneCallStatesback(SobotRegistrationCallback registrationCallback,SobotPhoneCallback callback) {
        sRegistrationCallback=registrationCallback;
        sPhoneCallback=callback;
    }

    /**
     * Returns the running service as a Context, or null when it has not been created or has been
     * destroyed.
     */
    public static Context instance() {
        if (instance != null)
            return instance;
        return null;
    }

    /**
     * Used only as a started service; returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SobotLogUtil.i("-----------SobotPhoneService  onCreate");
        // The log path and factory are set up before the manager is created below.
        LinphoneCoreFactory.instance().setLogCollectionPath(getFilesDir().getAbsolutePath());
        LinphoneCoreFactoryImpl.instance();
        // 创建 LinphoneManager
        SobotPhoneManager.createAndStart(this);
        // Assigned after createAndStart returns, so isReady() turns true only once the manager has
        // been started.
        instance = this;

        mListener = new LinphoneCoreListenerBase() {

            /**
             *
             * @param lc  核心对象
             * @param call 当前通话对象
             * @param cstate  通话状态
             * @param message  状态描述
             */
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
                SobotLogUtil.i("callState: --->  " + cstate);
                SobotLogUtil.i("callState message: --->  " + message);

                // 服务已销毁时忽略状态变化
                if (instance() == null) {
                    SobotLogUtil.i("Service not ready, discarding call state change to" + cstate);
                    return;
                }
                // 来电
                if (cstate == LinphoneCall.State.IncomingReceived) {
                    if (sPhoneCallback != null) {
                        sPhoneCallback.incomingCall("", false);
                    }
                }
                // Error is reported the same way as a normal end, so the app sees one callEnd for
                // both.
                if (cstate == LinphoneCall.State.CallEnd || cstate == LinphoneCall.State.Error) {
                    if (sPhoneCallback != null) {
                        sPhoneCallback.callEnd();
                    }
                }
                if (cstate == LinphoneCall.State.Connected) {
                    if (sPhoneCallback != null) {
                        sPhoneCallback.callConnected();
                    }
                }
            }

            /**
             *
             * @param lc  核心对象
             * @param state global state (first argument) can be GlobalOff, Startup, On, Shutdown, Configuring.
             * @param message
             */
            @Override
            public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
                // Global state changes are only logged; no callback is fired.
                SobotLogUtil.i("GlobalState: --->  " + state);
                SobotLogUtil.i("GlobalState message: --->  " + message);

            }

            /**
             *
             * @param lc 核心对象
             * @param cfg  代理配置
             * @param cstate   注册状态
             * @param smessage  状态描述
             *
             *
             * 注册回调
             */
            @Override
            public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {
                SobotLogUtil.i("registrationState:--->  " + cstate);
                SobotLogUtil.i("registrationState message:---> " + smessage);

                // Nothing is reported while no registration callback is set. RegistrationOk is
                // passed on only if the default proxy config exists and reports itself registered.
                // States such as RegistrationProgress match no branch and are dropped.
                if (sRegistrationCallback != null) {
                    if (cstate == LinphoneCore.RegistrationState.RegistrationOk && SobotPhoneManager.getLc().getDefaultProxyConfig() != null && SobotPhoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
                        //开启心跳
                        SobotPhoneManager.getLc().enableKeepAlive(true);
                        sRegistrationCallback.registrationOK();
                    } else if (cstate == LinphoneCore.RegistrationState.RegistrationFailed) {
                        sRegistrationCallback.registrationFailed();
                    } else if (cstate == LinphoneCore.RegistrationState.RegistrationCleared) {
                        sRegistrationCallback.registrationCleared();
                    } else if (cstate == LinphoneCore.RegistrationState.RegistrationNone) {
                        // RegistrationNone 也按已清除处理
                        sRegistrationCallback.registrationCleared();
                    }
                }

            }
        };

        // The listener is attached after the manager has started. The same object is kept in
        // mListener so onDestroy can remove it.
        SobotPhoneManager.getLc().addListener(mListener);
        // Foreground promotion comes last, after the core and listener are in place.
        setForeground();

    }

    /**
     * 设置服务为前台服务
     */
    public void setForeground() {
        // Below API 18 and from API 25 up, the service calls startForeground directly. Between
        // them, it binds AssistService, and the startForeground call happens later in
        // onServiceConnected.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            // 4.3 以下
            startForeground(PID, getNotification());
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= 25) {
            // 7.1 以上
            startForeground(PID, getNotification());
            return;
        }

        // 4.3 ~ 7.0 借助辅助服务取消通知小图标
        if (mAssistConnection == null) {
            mAssistConnection = new AssistServiceConnection();
        }
        // BIND_AUTO_CREATE creates AssistService if needed. The connection callback arrives later,
        // on the main thread.
        bindService(new Intent(this, AssistService.class), mAssistConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * From Android O up, the notification is built with the channel id and the channel is then
     * created. If NotificationManager is null, the method returns null. Below O, it returns an
     * empty Notification.
     */
    private Notification getNotification() {
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                notification = new Notification.Builder(getApplicationContext(), SOBOT_CHANNEL_ID).build();
                NotificationChannel channel = new NotificationChannel(SOBOT_CHANNEL_ID, SOBOT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

                // Runs on every call. Creating a channel whose id already exists does not add a
                // second channel.
                mNotificationManager.createNotificationChannel(channel);

            }
        } else {
            notification = new Notification();
        }
        return notification;
    }

    /**
     * Both services go foreground with the same PID, then the helper calls stopForeground(true),
     * which removes that notification while this service stays foreground. It then unbinds and
     * drops the connection, so a later setForeground builds a fresh one.
     */
    private class AssistServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to LocalBinder works because AssistService runs in this process and returns
            // that binder from onBind.
            AssistService assistService = ((AssistService.LocalBinder) service).getService();
            SobotPhoneService.this.startForeground(PID, getNotification());
            assistService.startForeground(PID, getNotification());

            assistService.stopForeground(true);

            unbindService(mAssistConnection);
            mAssistConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * A static nested class, so the system can instantiate it as its own service. Its binder hands
     * back the service object directly.
     */
    public static class AssistService extends Service {
        public AssistService() {
        }

        @Override
        public IBinder onBind(Intent intent) {
            return new LocalBinder();
        }

        public class LocalBinder extends Binder {
            public AssistService getService() {
                return AssistService.this;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Polled by SobotPhoneUtils, which loops on it; every poll writes a log line.
     */
    public static boolean isReady() {
        SobotLogUtil.i("------isReady===" + instance);
        return instance != null;
    }

    @Override
    public void onDestroy() {
        // 关闭
        stopForeground(true);
        SobotLogUtil.i("-----------SobotPhoneService  destroy");
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        // getLcIfManagerNotDestroyOrNull may return null, in which case there is no listener to
        // remove.
        if (lc != null) {
            // 移除监听
            lc.removeListener(mListener);
        }
        if (sRegistrationCallback != null) {
            sRegistrationCallback = null;
        }
        if (sPhoneCallback != null) {
            sPhoneCallback = null;
        }
        // Clearing instance before SobotPhoneManager.destroy() makes any listener event fired
        // during teardown return at the instance() check.
        instance = null;
        SobotPhoneManager.destroy();
        super.onDestroy();
    }

}
