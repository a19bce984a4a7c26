package com.sobot.callsdk.core;

import android.app.Application;

import com.sobot.callbase.Loopback;
import com.sobot.callbase.api.SobotCallBaseResult;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.SobotCallListSecondEntity;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.entity.v1.SobotCallContactPlan;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.LoginUserEntity;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.network.http.callback.SobotResultCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SobotCallServiceImpl against two loopback HTTP servers (open-API host and call-API host): the host, path and
 * parameters that a job's call sends, where callers pass arguments in other places than the parameter names say,
 * and the model the answer is parsed into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SobotCallServiceImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Loopback.Http open;
    private Loopback.Http call;
    private SobotCallService api;

    @Before
    public void startHosts() throws Exception {
        SobotCommonApi.init(app, "service-test");
        LoginUserEntity user = new LoginUserEntity();
        user.setToken("tk-1");
        user.setAccess_token("at-1");
        SobotLoginTools.getInstance().setLoginUser(user);
        open = new Loopback.Http();
        call = new Loopback.Http();
        SobotCallBaseUrl.setOpenApiHost(open.host() + "/");
        SobotCallBaseUrl.setCallApiHost(call.host());
        api = SobotCallServiceFactory.createZhiChiApi(app);
    }

    @After
    public void stopHosts() {
        open.stop();
        call.stop();
    }

    /** Runs one call; what its callback got: the value, or "failure: " and the text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T answer(Consumer<SobotResultCallBack> request) throws InterruptedException {
        Object pending = new Object();
        Object[] got = {pending};
        request.accept(new SobotResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                got[0] = result;
            }

            @Override
            public void onFailure(Exception e, String des) {
                got[0] = "failure: " + des;
            }
        });
        assertTrue(Loopback.waitUntil(() -> got[0] != pending, 5000));
        return (T) got[0];
    }

    @Test
    public void v6CallsReachTheCallHostWithTheCallersMeaning() throws Exception {
        CallSharedPreferencesUtils.getInstance(app).put("SobotLanguageStr", "en");
        call.answers.put("/callservice/v6/cc-config/exts/idle/search",
                "{\"retCode\":\"000000\",\"data\":[{\"ext\":\"6001\",\"password\":\"pw\",\"domain\":\"sip.example\",\"bindStatus\":1}]}");
        List<SobotExtensionEntity> exts = answer(cb -> api.getExtensionList(this, "agent-1", "1", cb));
        Loopback.Http.Req req = call.last();
        assertEquals("GET /callservice/v6/cc-config/exts/idle/search", req.method + " " + req.path);
        assertEquals("agent-1", req.params().get("agentID"));
        assertEquals("1", req.params().get("agentType"));
        assertEquals("Bearer at-1", req.headers.get("authorization"));
        assertEquals("tk-1", req.headers.get("temp-id"));
        assertEquals("en", req.headers.get("language"));
        assertEquals("6001", exts.get(0).getExt());
        assertEquals("pw", exts.get(0).getPassword());
        assertEquals("sip.example", exts.get(0).getDomain());
        assertEquals(1, exts.get(0).getBindStatus());

        call.answers.put("/callservice/v6/cc-outbound/console/campaigns/camp-1/contacts",
                "{\"retCode\":\"000000\",\"data\":{\"count\":7,\"contacts\":[{\"recordId\":\"r-1\",\"contactName\":\"王芳\"}]}}");
        SobotCallListSecondEntity<CallTaskDetailsModel> contacts =
                answer(cb -> api.getTaskDetailsV6(this, app, "camp-1", "2", "139", "ALL_UNTALK", 2, 20, cb));
        Map<String, String> params = call.last().params();
        assertEquals("2", params.get("mode"));
        assertEquals("139", params.get("keyword"));
        assertEquals("ALL_UNTALK", params.get("filter"));
        assertEquals("2", params.get("pageNo"));
        assertEquals(7, contacts.getCount());
        assertEquals("r-1", contacts.getContacts().get(0).getRecordId());

        answer(cb -> api.editTaskDetail(app, "camp-1", "r-1", "[{\"templateFieldId\":\"f1\",\"fieldValue\":\"v\"}]", cb));
        req = call.last();
        assertEquals("PATCH /callservice/v6/cc-outbound/campaigns/camp-1/template-summary/r-1", req.method + " " + req.path);
        assertEquals("f1", new JSONObject(req.body).getJSONArray("dataFields").getJSONObject(0).getString("templateFieldId"));

        call.answers.put("/callservice/v6/cc-outbound/campaigns/_makecall", "{\"retCode\":\"000000\",\"retMsg\":\"正在呼叫\"}");
        assertEquals("正在呼叫", answer(cb -> api.taskCallV6(this, app, "r-1", "camp-1", cb)));
        JSONObject body = new JSONObject(call.last().body);
        assertEquals("camp-1", body.getString("campaignId"));
        assertEquals("r-1", body.getString("recordId"));

        call.answers.put("/callservice/v6/cc-config/work-benchs/login-status", "{\"retCode\":\"100001\",\"retMsg\":\"无权限\"}");
        assertEquals("failure: 无权限", answer(cb -> api.getLoginStatus(this, cb)));
        assertEquals(0, ((List<?>) answer(cb -> api.getSummaryTemplates(app, 1, 50, cb))).size());
        assertTrue(open.requests.isEmpty());
    }

    @Test
    public void v1CallsReachTheOpenHostWithTheCallersMeaning() throws Exception {
        open.answers.put("/call-data/appAgentCallOut", "{\"retCode\":\"200011\",\"retMsg\":\"坐席未登录\"}");
        SobotCallBaseResult result = answer(cb -> api.callOut(this, app, 1, "td-1", "task-1", "13900000000", "g-1", cb));
        Loopback.Http.Req req = open.last();
        assertEquals("POST /call-data/appAgentCallOut", req.method + " " + req.path);
        Map<String, String> params = req.params();
        assertEquals("1", params.get("hiddenFlag"));
        assertEquals("td-1", params.get("taskDetailId"));
        assertEquals("task-1", params.get("taskId"));
        assertEquals("13900000000", params.get("destinationNumber"));
        assertEquals("g-1", params.get("groupId"));
        assertEquals("200011", result.getRetCode());

        answer(cb -> api.appAgentLogin(this, app, 2, "8101", cb));
        assertEquals("2", open.last().params().get("callWay"));
        assertEquals("8101", open.last().params().get("agentNumber"));

        SobotCallContactPlan plan = new SobotCallContactPlan();
        plan.setCustomerPhoneNo("13900000000");
        answer(cb -> api.addCallContactPlanInfo(this, app, "回访任务", "td-1", plan, cb));
        params = open.last().params();
        assertEquals("回访任务", params.get("taskIdName"));
        assertEquals("td-1", params.get("taskDetailId"));
        assertEquals("13900000000", params.get("customerPhoneNo"));

        open.answers.put("/crm-user-service/user/listByPage", "{\"retCode\":\"000000\",\"items\":[{\"id\":\"c-1\",\"nick\":\"李明\"}]}");
        List<SobotCallCustomerModel> customers = answer(cb -> api.searchCustom(app, "4", "13900000000", cb));
        req = open.last();
        assertEquals("GET /crm-user-service/user/listByPage", req.method + " " + req.path);
        assertEquals("4", req.params().get("searchType"));
        assertEquals("13900000000", req.params().get("content"));
        assertEquals("李明", customers.get(0).getNick());
        assertTrue(call.requests.isEmpty());
    }
}
