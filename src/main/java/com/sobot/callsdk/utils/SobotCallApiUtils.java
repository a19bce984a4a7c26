/*
 * Wraps calls to the agent service. It provides a lazily created shared SobotCallService, two
 * status-list fetches that cache the server's list in shared preferences, a lookup of a V6 status
 * name in that cache, and appGetAgentStatus, which rewrites the reported agent status into local
 * codes before caching it. Each fetch writes its cache first and then calls the caller's callback,
 * and does so only on a usable success. Failures are dropped without a callback.
 * getLoginStatusV6(Context, String) reads what the fetching getLoginStatusV6 stored under the same
 * key.
 */
package com.sobot.callsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.model.SobotCall3Response;
import com.sobot.callsdk.model.SobotCallCenterStatus;
import com.sobot.callsdk.v1.activity.SobotCallStatusActivity;
import com.sobot.callsdk.v1.entity.v1.SobotCallSeatCurrentStatus;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class SobotCallApiUtils {

    /**
     * Public and mutable. getZhiChiApi fills it once, and later calls reuse it.
     */
    public static SobotCallService zhiChiApi;

    /**
     * Double-checked creation using the SobotCallBaseActivity class lock. Only the context from
     * the first call is used to build the service.
     */
    public static SobotCallService getZhiChiApi(Context context) {
        if (zhiChiApi == null) {
            synchronized (SobotCallBaseActivity.class) {
                if (zhiChiApi == null) {
                    zhiChiApi = SobotCallServiceFactory.createZhiChiApi(context);
                }
            }
        }
        return zhiChiApi;
    }
    /**
     * 获取坐席登录状态代码名称【V6版本】
     *
     * @param context
     * @param statueCode
     * @return
     */
    public static String getLoginStatusV6(Context context,String statueCode) {
        List<SobotLoginStatusEntity> list = CallSharedPreferencesUtils.getInstance(context).get("sobot_call_StatusList_V6", ArrayList.class);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // statueCode must be non-null, since equals is called on it. The first entry with
                // a matching code wins, and no match returns an empty string.
                if (statueCode.equals(list.get(i).getCode())) {
                    return list.get(i).getName();
                }
            }
        }
        return "";
    }

    /**
     * 获取座席状态列表【V6版本】
     *
     * @param zhiChiApi
     * @param tag
     */
    public static void getLoginStatusV6(SobotCallService zhiChiApi, Object tag, Context context, final SobotResultCallBack<List<SobotLoginStatusEntity>> callback) {
        zhiChiApi.getLoginStatus(tag, new SobotResultCallBack<List<SobotLoginStatusEntity>>() {
            @Override
            public void onSuccess(List<SobotLoginStatusEntity> sobotLoginStatusEntities) {
               if(sobotLoginStatusEntities!=null){
                   // Remove-then-put replaces the whole cached list. An empty list from the server
                   // is stored too, and the callback still runs.
                   CallSharedPreferencesUtils.getInstance(context).remove("sobot_call_StatusList_V6");
                   CallSharedPreferencesUtils.getInstance(context).put("sobot_call_StatusList_V6",   sobotLoginStatusEntities);
                   if(callback != null){
                       callback.onSuccess(sobotLoginStatusEntities);
                   }
               }
            }

            // On failure, the callback is not invoked and the cache keeps its previous list.
            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }
    /**
     * 获取座席状态列表【旧版本】
     * @param zhiChiApi
     * @param tag
     */
    public static void getCallServiceStatusList(SobotCallService zhiChiApi, Object tag, Context context, final SobotResultCallBack<SobotCall3Response<SobotCallCenterStatus>> callback) {
        zhiChiApi.getCallServiceStatus(tag, context,new SobotResultCallBack<SobotCall3Response<SobotCallCenterStatus>>() {
            @Override
            public void onSuccess(SobotCall3Response<SobotCallCenterStatus> call3Response) {

                // Both item and item.getData() must be non-null. The list that is cached comes
                // from getResult, not getData.
                if(call3Response!=null && call3Response.item!=null){
                    if(call3Response.item.getData()!=null){

                        ArrayList<SobotCallCenterStatus> statusArrayList = call3Response.item.getResult();
                        CallSharedPreferencesUtils.getInstance(context).remove("sobot_call_StatusList_v1");
                        CallSharedPreferencesUtils.getInstance(context).put("sobot_call_StatusList_v1", statusArrayList);
                        if(callback != null){
                            // The callback receives the whole response, not the cached list.
                            callback.onSuccess(call3Response);
                        }
                    }


                }

            }

            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }

    /**
     * 获取坐席当前状态并缓存
     * @param zhiChiApi
     * @param context
     */
    public static void appGetAgentStatus(SobotCallService zhiChiApi, Context context, final SobotResultCallBack<SobotCallSeatCurrentStatus> callback) {
        // A null service makes this a no-op, with no callback.
        if(zhiChiApi!=null){
            zhiChiApi.appGetAgentStatus(context, new SobotResultCallBack<SobotCallSeatCurrentStatus>() {
                @Override
                public void onSuccess(SobotCallSeatCurrentStatus seatCurrentStatus) {
                    if(seatCurrentStatus!=null){
                        // An empty agentStatus skips all caching, the event and the callback.
                        if(!TextUtils.isEmpty(seatCurrentStatus.getAgentStatus())){
                            // Status "2" with a direction is turned into an internal code.
                            // Direction "1" gives interior_dialing_a ("425"), and direction "0"
                            // gives interior_ringing_b ("445"). The literal text "null" counts as
                            // no direction.
                            if("2".equals(seatCurrentStatus.getAgentStatus()) && (!"null".equals(seatCurrentStatus.getDirection()))
                                    && (!TextUtils.isEmpty(seatCurrentStatus.getDirection()))) {
                                if("1".equals(seatCurrentStatus.getDirection())){
                                    seatCurrentStatus.setAgentStatus(CallStatusUtils.interior_dialing_a);
                                }
                                if("0".equals(seatCurrentStatus.getDirection())) {
                                  // For direction "0" with callWay "2", the call status screen is
                                  // opened unless it is already the current activity.
                                  // FLAG_ACTIVITY_NEW_TASK is set because the given context need
                                  // not be an activity.
                                  if (!TextUtils.isEmpty(seatCurrentStatus.getCallWay()) &&   "2".equals(seatCurrentStatus.getCallWay()) && SobotGlobalContext.getAppContext()!=null) {
                                      Activity currentActivity = SobotGlobalContext.getInstance().currentActivity();
                                      if(currentActivity==null){
                                          Intent intent = SobotCallStatusActivity.initCallMeIntent(context, "","", "", "", 0, 2);
                                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                          context.startActivity(intent);
                                      }else if (currentActivity instanceof SobotCallStatusActivity) {

                                      } else {
                                          Intent intent = SobotCallStatusActivity.initCallMeIntent(context, "","", "", "", 0, 2);
                                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                          context.startActivity(intent);
                                      }
                                    }
                                    seatCurrentStatus.setAgentStatus(CallStatusUtils.interior_ringing_b);
                                }
                            }
                            // Runs after the rewrite above, so it only sees a status still equal
                            // to "3". Example: status "3" with callout "0" is cached as "425".
                            if("3".equals(seatCurrentStatus.getAgentStatus()) && ("0".equals(seatCurrentStatus.getCallout()))){
                                seatCurrentStatus.setAgentStatus(CallStatusUtils.interior_dialing_a);
                            }
                         // The rewritten code, not the server's, is what gets cached.
                         CallSharedPreferencesUtils.getInstance(context).put("sobot_call_loginStatus", seatCurrentStatus.getAgentStatus());
                            // An empty or non-numeric callWay keeps the cached one; the writes below
                            // and the callback still run.
                            try {
                                // Integer.parseInt throws on null, empty or non-numeric text. The
                                // empty catch keeps that from stopping the steps below.
                                CallSharedPreferencesUtils.getInstance(context).put("sp_key_call_model_type_v1", Integer.parseInt(seatCurrentStatus.getCallWay()));
                            } catch (NumberFormatException e) {
                            }
                            CallSharedPreferencesUtils.getInstance(context).put("userPhone", seatCurrentStatus.getAgentNumber());
                            // Listeners on set_call_seat_status are told after all caching is
                            // done, and the caller's callback runs last.
                            SobotLiveEventBus.get("set_call_seat_status").post(true);
                            if(callback!=null){
                                callback.onSuccess(seatCurrentStatus);
                            }

                        }

                    }
                }

                // Failures are silent: nothing is cached and no callback runs.
                @Override
                public void onFailure(Exception e, String s) {

                }
            });
        }

    }
}
