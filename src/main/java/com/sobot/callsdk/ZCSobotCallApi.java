/*
 * Static entry point for the call SDK: the host app runs init once from its Application, may
 * override server addresses with setHost, then logs an agent in by account and password or by
 * token, which fetches agent status and can open SobotCallActivity. Login state lives in the
 * service info held by SobotLoginTools. Its CallV6Flag, 1 or anything else, picks between the V6
 * status and SIP paths and the older ones, in the login callbacks, in disConnnet and in
 * updateLoginUserInfo. init stores a "sobot_call_key_init" flag in SobotApplication that both
 * start methods require. Language, call-version and feature-switch helpers write to shared
 * preferences or SobotMarkConfig.
 */
package com.sobot.callsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callsdk.activity.SobotCallActivity;
import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.model.SobotCallConfigEntity;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.MyActivityLifeCycle;
import com.sobot.callsdk.utils.SobotApplication;
import com.sobot.callsdk.utils.SobotCallApiUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotSharedPreferencesUtil;
import com.sobot.utils.SobotStringUtils;
import com.sobot.utils.SobotSystemUtils;
import com.sobot.widget.SobotWidgetApi;
import com.sobot.widget.ui.SobotMarkConfig;

import java.util.Locale;

/**
 * 智齿云呼叫中心入口类
 */
public class ZCSobotCallApi {

    /**
     * 初始化接口<br>
     * @param application 请在 application oncreat 中调用：例如MyApplication extends Application
     */
    public static void init(final Application application) {
        // Without an Application nothing is registered or initialized, so the init flag stays
        // unset and both start methods will refuse to log in.
        if(null == application){
            SobotLogUtils.e("init 参数 application不能为空");
            return;
        }
        application.registerActivityLifecycleCallbacks(MyActivityLifeCycle.getInstance());
        // The common layer gets the open API host, call API host and STOMP URI joined into one
        // string, using whatever values SobotCallBaseUrl holds now; setHost repeats this call
        // after changing them.
        SobotCommonApi.init(application, SobotCallBaseUrl.getOpenApiHost() + SobotCallBaseUrl.getCallApiHost()+SobotCallBaseUrl.getStompSocketUri());
        // Tears down any STOMP connection and running SIP service left from an earlier session
        // before the cache is wiped.
        disConnnet(application);
        //清空缓存
        CallSharedPreferencesUtils.getInstance(application).clearAll();
        // This is the flag that startWithAcount and startWithToken check; setHost does not set it,
        // so init must have run in this process before either start method can log in.
        SobotApplication.getmInstance().put("sobot_call_key_init",true);
        // Switch 16 is turned on through the widget API each time init runs.
        SobotWidgetApi.setSwitchMarkStatus(16, true);
    }

    /**
     * 初始换服务器地址
     * @param application
     * @param entity
     */
    public static void setHost(final Application application, SobotCallConfigEntity entity) {
        if (null == application) {
            SobotLogUtils.e("initWithHost 参数 application不能为空");
            return;
        }
        // Each address is replaced only when the entity supplies a non-empty value, so a partly
        // filled entity keeps the current values for the rest; a null entity changes nothing but
        // still re-runs the common init below.
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.getOpenApiHost())) {
                SobotCallBaseUrl.setOpenApiHost(entity.getOpenApiHost());
            }
            if (!TextUtils.isEmpty(entity.getCallApiHost())) {
                SobotCallBaseUrl.setCallApiHost(entity.getCallApiHost());
            }
            if (!TextUtils.isEmpty(entity.getStompSocketUri())) {
                SobotCallBaseUrl.setStompSocketUri(entity.getStompSocketUri());
            }
            if (!TextUtils.isEmpty(entity.getSipProxy())) {
                SobotCallBaseUrl.setSipProxy(entity.getSipProxy());
            }
            if (!TextUtils.isEmpty(entity.getJanusSocketUri())) {
                SobotCallBaseUrl.setJanusSocketUri(entity.getJanusSocketUri());
            }
        }
        SobotCommonApi.init(application, SobotCallBaseUrl.getOpenApiHost() + SobotCallBaseUrl.getCallApiHost()+SobotCallBaseUrl.getStompSocketUri());
    }

    /**
     *
     * @param context ：建议传application
     * @param loginAcount: 客服账号
     * @param loginPassword：客服账号密码
     * @param block 登录结果回调
     */
    public static void startWithAcount(final Context context,final String loginAcount, final String loginPassword, final SobotResultBlock block) {
        // A missing flag and a false flag both only log an error; the block is not called, so the
        // caller gets no result in either case.
        if(SobotApplication.getmInstance().get("sobot_call_key_init") != null){
            if( (boolean) SobotApplication.getmInstance().get("sobot_call_key_init")){
                // isGoToActivity is always true here, so a successful login from this method opens
                // the call screen.
                loginUser(context, loginAcount, loginPassword,true, block);
            }else{
                SobotLogUtils.e("请在Application中调用【ZCSobotCallApi.initWithHost()】来初始化SDK!");
            }
        }else{
            SobotLogUtils.e("请在Application中调用【ZCSobotCallApi.initWithHost()】来初始化SDK!");
        }

    }

    /**
     * @param context:建议传application
     * @param loginToken  ：由控制台生成
     * @param block       登录结果回调
     */
    public static void startWithToken(final Context context,final String loginToken, final SobotResultBlock block) {
        // Same init gate as startWithAcount; on success the token login also opens the call
        // screen.
        if(SobotApplication.getmInstance().get("sobot_call_key_init") != null){
            if( (boolean) SobotApplication.getmInstance().get("sobot_call_key_init")){
                loginUser(context, loginToken,true, block);
            }else{
                SobotLogUtils.e("请在Application中调用【ZCSobotCallApi.initWithHost()】来初始化SDK!");
            }
        }else{
            SobotLogUtils.e("请在Application中调用【ZCSobotCallApi.initWithHost()】来初始化SDK!");
        }

    }

    /**
     * @param context          context
     * @param msgAccount     客服账号
     * @param loginPassword 客服账号密码
     */
    public static void loginUser(final Context context, final String msgAccount,final String loginPassword, final boolean isGoToActivity, final SobotResultBlock block) {
        // Inputs are checked in the order context, account, password; the first failure is
        // reported to the block as CODE_FAILED with its message and logged, and no request is
        // made.
        if(null == context){
            if (block != null) {
                block.resultBolok(SobotResultCode.CODE_FAILED, "startAuthWithAcount 参数 context不能为空", null);
            }
            SobotLogUtils.e("startAuthWithAcount 参数 context不能为空");
            return;
        }
        if (TextUtils.isEmpty(msgAccount)) {
            if (block != null) {
                block.resultBolok(SobotResultCode.CODE_FAILED, "客服账户不能为空", null);
            }
            SobotLogUtils.e("客服账户不能为空");
            return;
        }
        if (TextUtils.isEmpty(loginPassword)) {
            if (block != null) {
                block.resultBolok(SobotResultCode.CODE_FAILED, "登录密码不能为空", null);
            }
            SobotLogUtils.e("登录密码不能为空");
            return;
        }
        // The service is created before login so the callback can use it for the agent-status
        // request.
        final SobotCallService zhiChiApi = SobotCallServiceFactory.createZhiChiApi(context);
        SobotLoginTools.getInstance().doLogin(context, context, SobotCallBaseUrl.getOpenApiHost(), SobotCallBaseUrl.getCallApiHost(), msgAccount, loginPassword, "", new SobotResultBlock() {
            @Override
            public void resultBolok(SobotResultCode resultCode, String resultMsg, Object resultObject) {
                // A non-success result and a success with no stored service info both end as
                // CODE_FAILED with the same failure message, carrying the login's resultObject.
                if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                    //用于获取坐席状态接口和坐席状态版本
                    SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
                    // Language is applied first, then CallV6Flag 1 picks the V6 login-status
                    // request and any other value the older status-list request; the callback
                    // object itself is passed as the second argument.
                    if (null != infoModel) {
                        updateLanguage(context, infoModel);
                        //判断呼叫版本
                        if (infoModel.getCallV6Flag() == 1) {
                            //坐席状态V6版本
                            SobotCallApiUtils.getLoginStatusV6(zhiChiApi, this, context, null);
                        } else {
                            //获取坐席状态接口
                            SobotCallApiUtils.getCallServiceStatusList(zhiChiApi, this, context, null);
                        }
                        // 打开通话页面
                        if (isGoToActivity) {
                            Intent intent = new Intent(context, SobotCallActivity.class);
                            // SobotCallActivity receives the flag as the "callV6Flag" extra so it
                            // can follow the same version branch.
                            intent.putExtra("callV6Flag", infoModel.getCallV6Flag());
                            // If context is not an Activity, FLAG_ACTIVITY_NEW_TASK is added so
                            // the activity can be started from it.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                        if (block != null) {
                            // Success is reported after the status request is issued and the
                            // activity started, with an empty string as the result object rather
                            // than the login's own resultObject.
                            block.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", "");
                        }
                    } else {
                        if (block != null) {
                            block.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", resultObject);
                        }
                    }
                } else {
                    if (block != null) {
                        block.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", resultObject);
                    }
                }
            }
        });
    }


    /**
     * @param context          context
     * @param loginToken 由控制台生成
     * @param block          回调
     */
    public static void loginUser(final Context context,String loginToken, final boolean isGoToActivity, final SobotResultBlock block) {
        // Unlike the account variant, a null context is only logged here; the block is not called.
        if(null == context){
            SobotLogUtils.e("startAuthWithAcount 参数 context不能为空");
            return;
        }
        if (TextUtils.isEmpty(loginToken)) {
            if (block != null) {
                block.resultBolok(SobotResultCode.CODE_FAILED, "登录token不能为空", null);
            }
            SobotLogUtils.e("登录token不能为空");
            return;
        }

        final SobotCallService zhiChiApi = SobotCallServiceFactory.createZhiChiApi(context);
        // Account and password go in as empty strings with the token filled in; the callback below
        // handles each outcome the same way as the account variant.
        SobotLoginTools.getInstance().doLogin(context, context, SobotCallBaseUrl.getOpenApiHost(), SobotCallBaseUrl.getCallApiHost(), "","",loginToken, new SobotResultBlock() {
            @Override
            public void resultBolok(SobotResultCode resultCode, String resultMsg, Object resultObject) {
                if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                    //用于获取坐席状态接口和坐席状态版本
                    SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
                    if (null != infoModel) {
                        updateLanguage(context, infoModel);
                        //判断呼叫版本
                        if (infoModel.getCallV6Flag() == 1) {
                            //坐席状态V6版本
                            SobotCallApiUtils.getLoginStatusV6(zhiChiApi, this, context, null);
                        } else {
                            //获取坐席状态接口
                            SobotCallApiUtils.getCallServiceStatusList(zhiChiApi, this, context, null);
                        }
                        // 打开通话页面
                        if (isGoToActivity) {
                            Intent intent = new Intent(context, SobotCallActivity.class);
                            intent.putExtra("callV6Flag", infoModel.getCallV6Flag());
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                        if (block != null) {
                            block.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", "");
                        }
                    } else {
                        if (block != null) {
                            block.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", resultObject);
                        }
                    }
                } else {
                    if (block != null) {
                        block.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", resultObject);
                    }
                }
            }
        });
    }

    /**
     * 更新sdk中语言
     */
    public static void updateLanguage(Context context, SobotServiceInfoModel serviceVoModel) {
        // serviceLanguage wins over language; if both are empty, nothing is written and earlier
        // settings stay.
        if (serviceVoModel != null) {
            String language = "";
            if (!SobotStringUtils.isEmpty(serviceVoModel.getServiceLanguage())) {
                language = serviceVoModel.getServiceLanguage();
            }else if (!SobotStringUtils.isEmpty(serviceVoModel.getLanguage())){
                language = serviceVoModel.getLanguage();
            }

            if (!TextUtils.isEmpty(language) && !"".equals(language)) {

                Locale locale = null;
                // Only "zh" and "en" get their own Locale; any other code falls back to Chinese.
                // For example "fr" stores Locale zh under SobotLanguage while SobotLanguageStr
                // still stores "fr".
                if ("zh".equals(language)) {
                    locale = new Locale("zh");
                } else if ("en".equals(language)) {
                    locale = new Locale("en");
                } else {
                    locale = new Locale("zh");
                }

                CallSharedPreferencesUtils.getInstance(context).put(
                        "SobotLanguage", locale);
                CallBaseSharedPreferencesUtils.getInstance(context).put(
                        "SobotLanguageStr", language);
            }
        }
    }

    /**
     * 修改语言版本
     * @param context
     * @param language
     */
    public static void updateLanguage(Context context, String language){
        // Same mapping as the service-info overload: empty input is ignored, and unknown codes
        // store Locale zh alongside the raw string.
        if (!TextUtils.isEmpty(language)) {
            Locale locale = null;
            if ("zh".equals(language)) {
                locale = new Locale("zh");
            }else if("en".equals(language)) {
                locale = new Locale("en");
            }else{
                locale = new Locale("zh");
            }

            CallSharedPreferencesUtils.getInstance(context).put(
                    "SobotLanguage", locale);
            CallBaseSharedPreferencesUtils.getInstance(context).put(
                    "SobotLanguageStr", language);
        }
    }

    /**
     * 退出登录
     * @param context
     */
    public static void out(final Context context, String loginAcount, final SobotResultBlock block) {
        // disConnnet and the cache clear below run right after logOut is called, without waiting
        // for its callback; disConnnet reads the service info to pick the SIP variant, so which
        // one it stops depends on whether clearLoginInfo in the callback has already run.
        final Context mContext = context;
        SobotLoginTools.getInstance().logOut(context, SobotCallBaseUrl.getOpenApiHost(), loginAcount, new SobotResultBlock() {

            @Override
            public void resultBolok(SobotResultCode resultCode, String resultMsg, Object resultObject) {
                // Login info is cleared whatever the logout result, and the result is then
                // forwarded unchanged.
                SobotLoginTools.getInstance().clearLoginInfo();
                if(null != block){
                    block.resultBolok(resultCode,resultMsg,resultObject);
                }
            }
        });
        // 关闭长连接
        disConnnet(mContext);
        //清空缓存
        CallSharedPreferencesUtils.getInstance(context).clearAll();
    }

    /**
     * 释放资源
     * @param context
     */
    public static void disConnnet(Context context) {
        //关闭长连接
        if (SobotStompClient.getInstance(context) != null) {
            // The STOMP disconnect is attempted before the context check; only the SIP steps below
            // are skipped when context is null.
            SobotStompClient.getInstance(context).disconnect();
        }

        if (context == null) return;
        boolean isEnable = false;
        SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
        if (null != infoModel) {
            // CallV6Flag 1 selects the V6 SIP service and any other value the older one. Logout,
            // clearing isLogin and stopping the service happen only if that service is running, in
            // that order.
            isEnable = SobotSipUtils.isServiceRun(infoModel.getCallV6Flag() == 1 ? true : false);
            if (isEnable) {
                //退出登录
                SobotSipUtils.logoutUser(infoModel.getCallV6Flag() == 1 ? true : false);
                //修改登录状态
                SobotRegistrationListener.getInstance().isLogin = false;
                //关闭服务
                SobotSipUtils.stopService(infoModel.getCallV6Flag() == 1 ? true : false, context);
            }
        } else {
            // With no service info the older SIP service is assumed.
            isEnable = SobotSipUtils.isServiceRun(false);
            if (isEnable) {
                //退出登录
                SobotSipUtils.logoutUser(false);
                //修改登录状态
                SobotRegistrationListener.getInstance().isLogin = false;
                //关闭服务
                SobotSipUtils.stopService(false, context);
            }
        }
    }

    /**
     * 设置是否打开接口日志
     * @param isShowDebug
     */
    public static void setShowLogDebug(boolean isShowDebug) {
        // Switches logging in the common layer and in the SIP utilities together.
        SobotCommonApi.setShowLogDebug(isShowDebug);
        SobotSipUtils.isOpenLog(isShowDebug);
    }


    /**
     * 会话窗口中，android6.0以上手机在使用语音通话功能时，建议Activity中开启录音权限
     *
     * @return true:有权限 false:无权限
     *
     */
    public static boolean checkAudioPermission(Activity activity) {
        // Below Android 6.0, or when the app targets an older SDK, the permission is granted at
        // install, so this returns true without checking.
        if (Build.VERSION.SDK_INT >= 23 && SobotSystemUtils.getTargetSdkVersion(activity) >= 23) {
            int checkAudioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (checkAudioPermission != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous: false means the dialog was shown with request code
                // 1000, and the grant result arrives in the activity's onRequestPermissionsResult.
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
                return false;
            }
        }
        return true;
    }

    /**
     * 查询功能开关状态
     *
     * @param markConfig : SobotMarkConfig 常量
     * @return true:功能开启 false:功能关闭
     */
    public static boolean getSwitchMarkStatus(int markConfig) {
        // 保证功能模式开关为2的n次幂
        if ((markConfig - 1 & markConfig) != 0) {
            // (markConfig - 1) & markConfig clears the lowest set bit, so it is zero only for a
            // power of two or for zero: 16 gives 15 & 16 = 0 and passes, 12 gives 11 & 12 = 8 and
            // throws. Zero also passes.
            throw new Resources.NotFoundException("markConfig 必须为2的指数次幂");
        }
        return SobotMarkConfig.getON_OFF(markConfig);
    }

    /**
     * 设置开关状态
     *
     * @param markConfig : SobotMarkConfig 常量
     * @param isOpen     true：功能开启 false：功能关闭
     */
    public static void setSwitchMarkStatus(int markConfig, boolean isOpen) {
        // 保证功能模式开关为2的n次幂
        if ((markConfig - 1 & markConfig) != 0) {
            // Same power-of-two rule as getSwitchMarkStatus; a value with more than one bit set
            // throws before SobotMarkConfig is touched.
            throw new Resources.NotFoundException("markConfig 必须为2的指数次幂");
        }
        SobotMarkConfig.setON_OFF(markConfig, isOpen);
    }

    /**
     *  1是旧版本通话，6是新版本sip通话
     *  userId 是客服id
     * */
    public static void setCallVersion(Context context, String userId, int call_version){
        // Stored per agent under userId + "_email"; getCallVersion and deleteCallVersion use the
        // same key.
        SobotSharedPreferencesUtil.getInstance(context).put(userId+"_email", call_version);
    }

    /**
     * 1 旧版本，6是新版本
     * */
    public static int getCallVersion(Context context, String userId){
        // Returns 0 when nothing is stored, and updateLoginUserInfo then leaves the current flag
        // as it is.
        return SobotSharedPreferencesUtil.getInstance(context).get(userId+"_email",0);
    }

    public static void deleteCallVersion(Context context,String userId){
        // After removal getCallVersion falls back to 0 for this agent.
        SobotSharedPreferencesUtil.getInstance(context).remove(userId+"_email");
    }

    /**
     * Re-selects the call version for the logged-in agent and re-fetches agent status; with a null
     * context or no service info it does nothing and never calls the block.
     */
    public  static  void updateLoginUserInfo(Context context,int calllV6flag,SobotResultBlock block){
        if(null == context){
            SobotLogUtils.e("appLoginUser 参数 context不能为空");
            return;
        }
        final SobotCallService zhiChiApi = SobotCallServiceFactory.createZhiChiApi(context);
        SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
        if (null != infoModel) {
            // 0 表示使用本地保存的版本
            if(calllV6flag == 0){
                calllV6flag = getCallVersion(context,infoModel.getServiceId());
            }
            // Version 1 maps to CallV6Flag 0 and version 6 to CallV6Flag 1; any other value keeps
            // the current flag. For example, passing 0 with a saved 6 ends with flag 1 and the V6
            // status request.
            if(calllV6flag == 1){
                infoModel.setCallV6Flag(0);
            }else if(calllV6flag == 6){
                infoModel.setCallV6Flag(1);
            }
            // The updated model is written back so later reads of the service info, including in
            // disConnnet, see the new flag.
            SobotLoginTools.getInstance().setServiceInfo(infoModel);
            if(infoModel.getCallV6Flag() == 1){
                SobotCallApiUtils.getLoginStatusV6(zhiChiApi, context, context, null);
                // The block gets success as soon as the status request is issued; nothing from
                // that request is passed to it.
                if (block != null) {
                    block.resultBolok(SobotResultCode.CODE_SUCCEEDED, "", "");
                }
            }else{
                SobotCallApiUtils.getCallServiceStatusList(zhiChiApi, context, context, null);
                if (block != null) {
                    block.resultBolok(SobotResultCode.CODE_SUCCEEDED, "", "");
                }
            }

        }
    }
}
