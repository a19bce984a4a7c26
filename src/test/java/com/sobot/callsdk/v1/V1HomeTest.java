package com.sobot.callsdk.v1;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.SobotCallApiUtils;
import com.sobot.callsdk.v1.entity.v1.SobotCallSeatCurrentStatus;
import com.sobot.callsdk.v1.sipphonelibrary.SobotPhoneService;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.platform.PlatformState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The home task list; signing in with answer mode and status; changing status and going offline. */
public class V1HomeTest extends V1TestCase {

    @Test
    public void homeListsTasksWithTheirStatesByPagesAndRefreshes() throws Exception {
        home();
        expect("[sobot_call_title_status] 离线，点击签入");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[call_task_btn] 执行中") && screen.contains("[call_task_btn] 未开始")
                && screen.contains("[call_task_btn] 已过期") && screen.contains("[call_task_time] 永久有效"));
        // 21 tasks: a pull at the end of the first page of 20 loads the second
        RecyclerView list = (RecyclerView) device.find("sobot_rv_call_list");
        assertEquals(20, list.getAdapter().getItemCount());
        device.swipe("sobot_rv_call_list", 0, -700);
        expect("[call_task_name] 生日关怀");
        assertEquals(21, list.getAdapter().getItemCount());
        // a full page turned loading more on; the short second page turns it off
        device.swipe("sobot_rv_call_list", 0, -700);
        device.waitMs(1000);
        assertEquals(21, list.getAdapter().getItemCount());
        // pulling down at the top starts again from the first page
        list.scrollToPosition(0);
        device.waitMs(100);
        device.swipe("sobot_rv_call_list", 0, 500);
        device.waitMs(1500);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheHomeEndsItsStatusPoll() throws Exception {
        home();
        signInSip();
        device.back();
        expect("== SobotCallStartActivity");
        device.waitMs(1000);
        ShadowLog.clear();
        device.waitMs(6000);
        assertFalse(ShadowLog.getLogsForTag("sobot_net").stream()
                .anyMatch(log -> log.msg.startsWith("请求URL") && log.msg.contains("appGetAgentStatusNew")));
    }

    /** A status answer without its call way (the poll's own check allows one) is still cached and handed on. */
    @SuppressWarnings("unchecked")
    @Test
    public void aStatusWithoutItsCallWayStillReachesItsCaller() {
        SobotCallSeatCurrentStatus answer = new Gson().fromJson("{\"agentStatus\":\"1\",\"callWay\":\"\",\"agentNumber\":\"8101\"}",
                SobotCallSeatCurrentStatus.class);
        SobotCallService api = (SobotCallService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SobotCallService.class},
                (proxy, method, args) -> {
                    ((SobotResultCallBack<SobotCallSeatCurrentStatus>) args[1]).onSuccess(answer);
                    return null;
                });
        SobotCallSeatCurrentStatus[] reached = new SobotCallSeatCurrentStatus[1];
        SobotCallApiUtils.appGetAgentStatus(api, RuntimeEnvironment.getApplication(), new SobotResultCallBack<SobotCallSeatCurrentStatus>() {
            @Override
            public void onSuccess(SobotCallSeatCurrentStatus status) {
                reached[0] = status;
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
        assertSame(answer, reached[0]);
        assertEquals("8101", CallSharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).get("userPhone", ""));
    }

    @Test
    public void signsInOverSipThenChangesStatusAndGoesOffline() throws Exception {
        home();
        // the agent looks over the task list first: the next status poll (it says offline) comes while the SIP line
        // signs in
        device.waitMs(3500);
        signInSip();
        // the SIP phone registered with the agent's extension and the platform has the agent ready on it
        assertTrue(SobotPhoneService.isReady() && SobotRegistrationListener.getInstance().isRegistrationOk());
        assertEquals("sip", agent().phoneType);
        assertEquals("8101", agent().bindExt);
        assertEquals(PlatformState.STATE_READY, agent().agentState);
        // the title turning 空闲 has the home sign the SIP line in once more; the agent reads the title meanwhile
        device.waitMs(4000);

        device.tap("sobot_call_title_status");
        device.tap("text:小休");
        expect("[sobot_call_title_status] 小休(SIP话机)");
        assertEquals(PlatformState.STATE_NOT_READY, agent().agentState);
        assertEquals("114", agent().reasonCode);

        device.tap("sobot_call_title_status");
        device.tap("text:离线");
        expect("[sobot_call_title_status] 离线，点击签入");
        device.waitMs(500);
        assertEquals(PlatformState.STATE_OFFLINE, agent().agentState);
        assertFalse(SobotPhoneService.isReady());
    }

    @Test
    public void onThePhoneABusyAgentCannotDialARefusedCallClosesAndALostLogInShowsOffline() throws Exception {
        home();
        device.tap("sobot_call_title_status");
        expect("接听方式");
        device.tap("sit_answer_mode");
        device.tap("tv_answer_mode_phone");
        device.tap("tv_submit");
        expect("toast: 请选择登录状态");
        device.tap("sit_login_status");
        expect("[tv_name] 忙碌");
        device.tap("text:忙碌");
        device.tap("tv_submit");
        expect("[sobot_call_title_status] 忙碌(手机)");
        assertEquals("pstn", agent().phoneType);
        assertEquals("13812345678", agent().bindMobile);
        assertEquals("0", agent().reasonCode);
        // busy: the call screen refuses and closes
        device.tap("sobot_call_title_more");
        device.tap("text:拨号");
        device.tap("ll_num_1");
        device.tap("ll_call");
        expect("toast: 当前为离线或忙碌状态，无法呼叫");
        assertNull(call());
        // free: a number the platform cannot call is refused with its message and the call screen closes
        device.back();
        device.tap("sobot_call_title_status");
        device.tap("text:空闲");
        expect("[sobot_call_title_status] 空闲(手机)");
        device.tap("sobot_call_title_more");
        device.tap("text:拨号");
        device.tap("ll_num_10");
        device.tap("ll_num_12");
        device.tap("ll_call");
        expect("toast: 号码*#无法呼叫");
        expect("== SobotCallNumberActivity");
        assertNull(call());
        // logged out on the platform's side: the next status change says so and the title goes offline
        device.back();
        platform.callCenter().logout("A1001", false);
        device.tap("sobot_call_title_status");
        device.tap("text:忙碌");
        expect("toast: 坐席未登录，请先登录");
        expect("[sobot_call_title_status] 离线，点击签入");
    }
}
