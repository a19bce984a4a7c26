/*
 * Gives the app one static entry point to the SIP service and core. startService and stopService
 * control the service. setAccount stores the credentials, and login() waits on a new thread,
 * polling once a second, until the service is ready, then registerUser clears old accounts and
 * adds the new proxy and auth info. Callbacks pass through addPhoneCallStatesback, which installs
 * them at once or through a ServiceWaitThread that polls every 80 ms. The call-control methods
 * fetch the core through getLcIfManagerNotDestroyOrNull and do nothing when it is null. All state
 * lives in static fields shared between the caller's thread and these worker threads.
 */
package com.sobot.callsdk.v1.sipphonelibrary;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sobot.callsdk.sip.callback.SobotPhoneCallback;
import com.sobot.callsdk.sip.callback.SobotRegistrationCallback;
import com.sobot.callsdk.v1.sipphonelibrary.permission.ZCPermission;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

public class SobotPhoneUtils {
    /**
     * The incoming call chosen by accept. It is static, so it is kept between calls.
     */
    private static LinphoneCall mCall;

    /**
     * The latest pending wait thread. The thread clears this field itself when it finishes, and
     * logoutUser flags it to stop.
     */
    private static ServiceWaitThread mServiceWaitThread;
    private static String mUsername;
    private static String mPassword;
    private static String mServerIP;

    /**
     * 1 means UDP, 2 TCP, 3 TLS; registerUser rejects any other value.
     */
    private static int mTransportType;


    public static void startService(Context c) {
        // Does nothing once the service is ready. On API 26 and up, startForegroundService
        // requires a startForeground call, which the service makes from onCreate via
        // setForeground.
        if (!SobotPhoneService.isReady()) {
            Intent serviceIntent = new Intent(Intent.ACTION_MAIN);
            serviceIntent.setClass(c, SobotPhoneService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                c.startForegroundService(serviceIntent);
            } else {
                c.startService(serviceIntent);
            }

        }
    }

    public static void stopService(Context c) {
        // Only sends a stop when isReady() is true, so a service that is still starting is not
        // stopped.
        if (SobotPhoneService.isReady()) {
            Intent serviceIntent = new Intent(Intent.ACTION_MAIN);
            serviceIntent.setClass(c, SobotPhoneService.class);
            c.stopService(serviceIntent);
        }
    }


    /**
     * 设置回调 建议用这个
     *
     * @param registrationCallback
     * @param phoneCallback
     */
    public static void addPhoneCallStatesback(SobotRegistrationCallback registrationCallback, SobotPhoneCallback phoneCallback) {
        // When the service is not ready, each call starts a new thread and overwrites
        // mServiceWaitThread, so logoutUser can flag only the most recent one.
        if (SobotPhoneService.isReady()) {
            SobotPhoneService.addRegistrationCallback(registrationCallback);
            SobotPhoneService.addPhoneCallback(phoneCallback);
        } else {
            mServiceWaitThread = new ServiceWaitThread(registrationCallback, phoneCallback);
            mServiceWaitThread.start();
        }
    }

    /**
     * 配置账号信息
     *
     * @param userName     账号名
     * @param password     密码
     * @param serverIP     IP地址端口号
     * @param transportType 传输协议 1:UDP 2:TCP 3:TLS
     */
    public static void setAccount(String userName, String password, String serverIP,int transportType) {
        // Only stores the values. Nothing is checked until registerUser runs, so setAccount must
        // be called before login().
        mUsername = userName;
        mPassword = password;
        mServerIP = serverIP;
        mTransportType = transportType;
    }

    public static void login() {
        // Each call starts a new thread. It has no timeout: it sleeps 1 s per loop until the
        // service is ready, and an interrupt is only logged before the loop goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!SobotPhoneService.isReady()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                registerUser();//SobotPhoneService 已经启动后 执行登录方法
            }
        }).start();
    }

    /**
     * 注册账号
     */
    private static void registerUser() {
        // Clears previous proxy configs and auth infos, so repeated logins leave only one account
        // registered. This also flags any pending ServiceWaitThread to stop, and such a thread
        // still installs its callbacks as it leaves its loop.
        logoutUser();//退出之前的连接

        if (TextUtils.isEmpty(mUsername)) {
            SobotLogUtil.i("账号名 userName  不能为空  ");
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            SobotLogUtil.i("密码 password 不能为空  ");
            return;
        }
        if (TextUtils.isEmpty(mServerIP)) {
            SobotLogUtil.i("IP地址端口号 serverIP 不能为空 ");
            return;
        }

        // Range check for transportType: a value of 0 or 4 is logged and registration is skipped.
        if(mTransportType> 3|| mTransportType< 1){
            SobotLogUtil.i("传输协议 transportType  只能为 1，2，3");
            return;
        }

        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc == null) {
            return;
        }

        SobotLogUtil.i("registerUser userName = " + mUsername);
        SobotLogUtil.i("registerUser serverIP = " + mServerIP);


        // 主叫号码
        String identity = "sip:" + mUsername + "@" + mServerIP;
        // 注册地址
        String proxy = "sip:" + mServerIP;

        try {
            LinphoneAddress proxyAddr = LinphoneCoreFactory.instance().createLinphoneAddress(proxy);

            if (mTransportType == 1) {
                // UDP
                proxyAddr.setTransport(LinphoneAddress.TransportType.LinphoneTransportUdp);
            } else if (mTransportType== 2) {
                // TCP
                proxyAddr.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);
            } else if (mTransportType == 3) {
                // TLS
                proxyAddr.setTransport(LinphoneAddress.TransportType.LinphoneTransportTls);
            } else {
                // 默认UDP
                proxyAddr.setTransport(LinphoneAddress.TransportType.LinphoneTransportUdp);
            }

            LinphoneAddress linIdentity = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
            // The credentials use the username and password, with serverIP as the domain.
            LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(mUsername, null, mPassword, null, null, mServerIP);
            // The proxy URI, with its transport, is used both as the proxy and as the route, and
            // the final true enables registration.
            LinphoneProxyConfig prxCfg = lc.createProxyConfig(linIdentity.asString(), proxyAddr.asStringUriOnly(), proxyAddr.asStringUriOnly(), true);

            prxCfg.enableAvpf(false); // 禁用 AVPF
            prxCfg.setAvpfRRInterval(0); // 设置 AVPF RR 间隔
            prxCfg.enableQualityReporting(false); // 禁用通话质量报告
            prxCfg.setQualityReportingCollector(null); // 设置接收质量报告的服务器地址
            prxCfg.setQualityReportingInterval(0); // 设置质量报告的时间间隔

            prxCfg.enableRegister(true);  // 启用注册
            // Asks the server for a 31-second registration lifetime.
            prxCfg.setExpires(31);  // 设置注册到期多久（秒）
            lc.addProxyConfig(prxCfg);
            lc.addAuthInfo(authInfo);
            // Made the default only after both the proxy config and the auth info have been added
            // to the core.
            lc.setDefaultProxyConfig(prxCfg);   // 开始连接到该注册Sip服务

        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    public static void logoutUser() {
        // Clears every proxy config and auth info in the core, not only the ones registerUser
        // added.
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc == null) {
            return;
        }
        lc.clearProxyConfigs();
        lc.clearAuthInfos();
        if (mServiceWaitThread != null) {
            mServiceWaitThread.stopThread(true);
        }
    }

    /**
     * 发起呼叫（单呼）
     *
     * @param numCall 号码
     */
    public static void startSingleCallingTo(String numCall) {
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc == null) {
            return;
        }
        LinphoneAddress lAddress = null;
        try {
            // If interpretation fails, no call is placed.
            lAddress = lc.interpretUrl(numCall);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
            SobotLogUtil.i(" LinphoneCoreException0:" + e.toString());
            return;
        }

        // Passing null gives default call parameters, with video then turned off.
        LinphoneCallParams params = lc.createCallParams(null);
        params.setVideoEnabled(false); //禁用视频
        try {
            lc.inviteAddressWithParams(lAddress, params);
        } catch (LinphoneCoreException lce) {
            //号码或地址无效
            lce.printStackTrace();
            SobotLogUtil.i(" LinphoneCoreException1:" + lce.toString());

        }
    }

    /**
     * 接电话
     */
    public static void accept(Context context) {

        // 在接听 之前验证是否有麦克风权限
        String[] permi = new String[]{"android.permission.RECORD_AUDIO"};
        // Without microphone permission, the method returns after a log line; no toast is shown
        // and the call is left ringing.
        if (!ZCPermission.checkPermissions(context, permi)) {
            SobotLogUtil.e("没有麦克风危险权限: Manifest.permission.RECORD_AUDIO  ");

            return;
        }

        // 查找第一个来电
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc != null) {
            // Takes the first call in IncomingReceived state.
            for (LinphoneCall call : phoneUtils.getLinphoneCalls(SobotPhoneManager.getLc())) {
                if (LinphoneCall.State.IncomingReceived == call.getState()) {
                    mCall = call;
                    break;
                }
            }
        }


        if (mCall == null) {
            SobotLogUtil.i("Couldn't find incoming call");
            return;
        }
        LinphoneCall call = mCall;
        // Accept the call
        LinphoneCallParams params = SobotPhoneManager.getLc().createCallParams(call);

        // The low-bandwidth flag is the negation of the high-bandwidth check on the application
        // context.
        boolean isLowBandwidthConnection = !phoneUtils.isHighBandwidthConnection(context.getApplicationContext());

        if (params != null) {
            params.enableLowBandwidth(isLowBandwidthConnection);
        } else {
            SobotLogUtil.i("Could not create call params for call");
        }
        // A null params or a failed accept shows a toast. On success, the speaker is turned off.
        if (params == null || !SobotPhoneManager.getInstance().acceptCallWithParams(call, params)) {
            Toast.makeText(context, "接电话时发生错误", Toast.LENGTH_LONG).show();

        } else {
            SobotPhoneManager.getLc().enableSpeaker(false);
        }
    }


    /**
     * 挂断
     */
    public static void hangUp() {
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc == null) {
            return;
        }
        // Precedence: the current call first, then a running conference, and otherwise every call.
        LinphoneCall currentCall = lc.getCurrentCall();
        if (currentCall != null) {
            lc.terminateCall(currentCall);
        } else if (lc.isInConference()) {
            lc.terminateConference();
        } else {
            lc.terminateAllCalls();
        }
    }

    /**
     * 静音
     */
    public static void toggleMicro(boolean isMicMuted) {
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc == null) {
            return;
        }
        // true mutes the microphone, false unmutes it.
        lc.muteMic(isMicMuted);
    }


    /**
     * 扬声器 状态
     */
    public static boolean isSpeakerStates() {
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc == null) {
            // With no core, the speaker is reported as off.
            return false;
        }
        return lc.isSpeakerEnabled();
    }

    /**
     * 扬声器 开关
     */
    public static void toggleSpeaker(boolean isSpeakerEnabled) {
        LinphoneCore lc = SobotPhoneManager.getLcIfManagerNotDestroyOrNull();
        if (lc == null) {
            return;
        }
        lc.enableSpeaker(isSpeakerEnabled);
    }


    /**
     * 是否显示日志  showI
     */
    public static void isOpenLog(boolean isOpenLog) {
        // Sets the showI flag on SobotLogUtil, which this class logs its informational messages
        // through.
        if (isOpenLog) {
            SobotLogUtil.showI = true;
        } else {
            SobotLogUtil.showI = false;
        }

    }

    public static boolean isServiceRun() {
        if (SobotPhoneService.isReady()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Polls every 80 ms until the service is ready or stopThread is called, then installs both
     * callbacks either way and clears the static reference. An interrupt throws a
     * RuntimeException, which ends the thread without installing anything.
     */
    private static class ServiceWaitThread extends Thread {
        private SobotRegistrationCallback mRegistrationCallback;
        private SobotPhoneCallback mPhoneCallback;
        /**
         * volatile because stopThread is called from another thread while run() reads the flag.
         */
        private volatile boolean isStop;

        ServiceWaitThread(SobotRegistrationCallback registrationCallback, SobotPhoneCallback callback) {
            this.mRegistrationCallback = registrationCallback;
            this.mPhoneCallback = callback;
        }

        @Override
        public void run() {
            super.run();
            while (!SobotPhoneService.isReady() && !isStop) {
                try {
                    sleep(80);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // The phone callback is installed before the registration callback.
            SobotPhoneService.addPhoneCallback(mPhoneCallback);
            SobotPhoneService.addRegistrationCallback(mRegistrationCallback);
            mServiceWaitThread = null;
        }

        /**
         * Cancels the waiting thread if it wasn't done already.
         */
        public void stopThread(boolean isTrue) {
            isStop = isTrue;
        }

    }


}
