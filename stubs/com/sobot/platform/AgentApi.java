/*
 * Stand-in for the call-center platform: the HTTP paths about the agent itself. For v1 agents
 * (call-data, basic-set, basic): answer mode, SIP account, statuses, log-in/out, the polled
 * status, call-out and hang-up, run through CallCenter. For v6 agents (callservice/v6):
 * extensions, phone types, queues, status lists, sign-in binding, outbound caller-ID rules
 * and the calling-code region.
 */
package com.sobot.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.sobot.platform.PlatformData.integer;
import static com.sobot.platform.PlatformData.isEmpty;
import static com.sobot.platform.PlatformData.list;
import static com.sobot.platform.PlatformData.nonNull;
import static com.sobot.platform.PlatformData.obj;
import static com.sobot.platform.PlatformData.str;

/**
 * The v1 status that appGetAgentStatusNew gives ("agentStatus"), computed from the one agent
 * state that the STOMP half also uses:
 * <pre>
 * offline -1 | ready 1 | not ready: its reason ("0" busy, "114".."119") | after-call work 115
 * outbound call: dialing 2 + direction 1, then (customer ringing) 3 + callout 0, talking 3 + callout 1
 * inbound call: ringing 2 + direction 0, talking 3 + callout 1 + direction 0
 * </pre>
 * callWay: 2 SIP, 3 the agent's own phone (as logged in; before the first log-in, SIP when the agent has an
 * extension).
 */
final class AgentApi {

    /** Code that appSetAgentStatus's caller reads as "not logged in". */
    static final String ERR_V1_NOT_LOGGED_IN = "200011";

    private final HttpApiServer server;
    private final PlatformData data;
    private final PlatformState state;
    private final CallCenter callCenter;

    AgentApi(HttpApiServer server) {
        this.server = server;
        this.data = server.data;
        this.state = server.state;
        this.callCenter = server.callCenter;
    }

    void register() {
        server.route("call-data/getAppCallModelFlag/4", this::callModelFlag);
        server.route("call-data/getAppAgentNumber/4", this::sipAccount);
        server.route("basic-set/getCallServiceStatus/4", this::serviceStatuses);
        server.route("basic/queryGroupListByServiceId/4", this::group);
        server.route("call-data/appAgentLogin", this::v1Login);
        server.route("call-data/appAgentLogout", this::v1Logout);
        server.route("call-data/appSetAgentStatus", this::v1SetStatus);
        server.route("call-data/appGetAgentStatusNew", this::v1Status);
        server.route("call-data/appAgentCallOut", this::v1CallOut);
        server.route("call-data/appAgentReleaseCall", this::v1Hangup);

        server.route("callservice/v6/cc-config/exts/idle/search", this::idleExts);
        server.route("callservice/v6/cc-config/exts/idle/page/search", this::idleExtsPage);
        server.route("callservice/v6/cc-config/exts/langCode", this::extLangCode);
        server.route("callservice/v6/cc-config/work-benchs/login-status", this::loginStatuses);
        server.route("callservice/v6/cc-config/agents/phoneTypes", this::phoneTypes);
        server.route("callservice/v6/cc-config/api/agent/available-login-queues", this::availableQueues);
        server.route("callservice/v6/cc-config/work-benchs/call-function/queue-checkin", this::queueCheckin);
        server.route("callservice/v6/cc-config/api/agent/login-binding-info", this::bindingInfo);
        server.route("callservice/v6/cc-config/api/agent/available-exts", this::availableExts);
        server.route("callservice/v6/cc-config/api/agent/busy-statuses", this::busyStatuses);
        server.routePattern("callservice/v6/cc-config/agents/{agentID}/outbound-routes/rules", this::outboundRules);
        server.route("callservice/v6/cc-config/api/agents/outbound-routes/rules", this::switchOutboundRule);
        server.route("callservice/v6/cc-config/regionalGroup/callingCode/_search", this::callingCode);
        server.route("callservice/v6/cc-config/regionalGroup/area/search/list", this::regions);
    }

    /** The agent a parameter names, else the one asking. */
    private PlatformState.Agent target(HttpApiServer.Req req, String key) throws HttpApiServer.Unauthorized {
        PlatformState.Agent asking = server.agent(req);
        PlatformState.Agent named = data.liveAgent(req.p(key));
        return named != null ? named : asking;
    }

    private static HttpApiServer.Reply refused(CallCenter.Refused refused) {
        return HttpApiServer.failure(refused.code, refused.getMessage());
    }

    // ------------------------------------------------------------------ v1: account and statuses

    private HttpApiServer.Reply callModelFlag(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject body = HttpApiServer.envelope(HttpApiServer.OK, "");
            body.addProperty("item", integer(data.agents.get(agent.agentId), "callModelFlag"));
            return HttpApiServer.Reply.json(body);
        }
    }

    private HttpApiServer.Reply sipAccount(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject sip = obj(data.agents.get(agent.agentId), "sip");
            if (sip == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "该坐席未分配SIP分机");
            }
            return HttpApiServer.item(sip.deepCopy());
        }
    }

    private HttpApiServer.Reply serviceStatuses(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonObject item = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject status : data.serviceStatuses) {
                list.add(status.deepCopy());
            }
            item.add("data", list);
            JsonObject body = HttpApiServer.envelope(HttpApiServer.OK, "");
            body.add("item", item);
            return HttpApiServer.Reply.json(body);
        }
    }

    private HttpApiServer.Reply group(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            String groupId = str(data.agents.get(agent.agentId), "groupId");
            if (isEmpty(groupId)) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "该坐席不属于任何技能组");
            }
            JsonObject body = HttpApiServer.envelope(HttpApiServer.OK, "");
            body.addProperty("item", groupId);
            return HttpApiServer.Reply.json(body);
        }
    }

    private HttpApiServer.Reply v1Login(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject agentData = data.agents.get(agent.agentId);
            int callWay = req.i("callWay", 3);
            try {
                if (callWay == 2) {
                    JsonObject sip = obj(agentData, "sip");
                    String number = req.p("agentNumber");
                    if (sip == null) {
                        return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "该坐席未分配SIP分机");
                    }
                    if (!isEmpty(number) && !number.equals(str(sip, "agentNumber"))) {
                        return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "分机号" + number + "不属于该坐席");
                    }
                    callCenter.login(agent.agentId, PlatformState.STATE_READY, "sip", str(sip, "agentNumber"), "", new ArrayList<String>());
                } else if (callWay == 3) {
                    String phone = str(agentData, "phone");
                    if (isEmpty(phone)) {
                        return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "坐席未绑定手机号");
                    }
                    callCenter.login(agent.agentId, PlatformState.STATE_READY, "pstn", "", phone, new ArrayList<String>());
                } else {
                    return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "不支持的接听方式");
                }
            } catch (CallCenter.Refused refused) {
                return refused(refused);
            }
            return HttpApiServer.ok("登录成功");
        }
    }

    private HttpApiServer.Reply v1Logout(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            try {
                callCenter.logout(agent.agentId, false);
            } catch (CallCenter.Refused refused) {
                return refused(refused);
            }
            return HttpApiServer.ok("退出成功");
        }
    }

    private HttpApiServer.Reply v1SetStatus(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            String status = nonNull(req.p("agentStatus")).trim();
            if (PlatformState.STATE_OFFLINE.equals(agent.agentState)) {
                return HttpApiServer.failure(ERR_V1_NOT_LOGGED_IN, "坐席未登录，请先登录");
            }
            try {
                if ("1".equals(status)) {
                    callCenter.ready(agent.agentId);
                } else if ("-1".equals(status) || "-2".equals(status)) {
                    callCenter.logout(agent.agentId, false);
                } else if ("0".equals(status) || (PlatformData.find(data.serviceStatuses, "dictId", status) != null && !"115".equals(status))) {
                    callCenter.notReady(agent.agentId, status);
                } else {
                    return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "不支持的坐席状态：" + status);
                }
            } catch (CallCenter.Refused refused) {
                return refused(refused);
            }
            return HttpApiServer.ok("修改成功");
        }
    }

    private HttpApiServer.Reply v1Status(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            return HttpApiServer.item(v1Status(agent));
        }
    }

    private JsonObject v1Status(PlatformState.Agent agent) {
        String status;
        String direction = "";
        String callout = "";
        PlatformState.Call call = agent.call;
        if (PlatformState.STATE_OFFLINE.equals(agent.agentState)) {
            status = "-1";
        } else if (call != null) {
            boolean outbound = "Outbound".equals(call.callType);
            direction = outbound ? "1" : "0";
            if ("talking".equals(call.stage)) {
                status = "3";
                callout = "1";
            } else if (outbound && System.currentTimeMillis() - call.createTime >= server.customerAnswerMs / 2) {
                status = "3";
                callout = "0";
            } else {
                status = "2";
            }
        } else if (PlatformState.STATE_AFTER_CALL_WORK.equals(agent.agentState)) {
            status = "115";
        } else if (PlatformState.STATE_READY.equals(agent.agentState)) {
            status = "1";
        } else {
            String reason = agent.reasonCode;
            status = PlatformData.find(data.serviceStatuses, "dictId", reason) != null ? reason : "0";
        }
        boolean sip = "sip".equals(agent.phoneType)
                || (isEmpty(agent.phoneType) && obj(data.agents.get(agent.agentId), "sip") != null);
        JsonObject item = new JsonObject();
        item.addProperty("agentStatus", status);
        item.addProperty("direction", direction);
        item.addProperty("callWay", sip ? "2" : "3");
        item.addProperty("callout", callout);
        item.addProperty("agentNumber", sip ? agent.bindExt : agent.bindMobile);
        item.addProperty("userPhone", call == null ? "" : call.otherDN);
        return item;
    }

    private HttpApiServer.Reply v1CallOut(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            String number = req.p("destinationNumber");
            if (isEmpty(number)) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "外呼号码不能为空");
            }
            Map<String, String> userData = new LinkedHashMap<>();
            for (String key : new String[]{"taskId", "taskDetailId", "hiddenFlag", "groupId"}) {
                if (!isEmpty(req.p(key))) {
                    userData.put(key, req.p(key));
                }
            }
            try {
                PlatformState.Call call = callCenter.makeCall(agent.agentId, number, userData);
                if (call == null) {
                    return HttpApiServer.failure(CallCenter.ERR_NO_NUMBER, "号码" + number + "无法呼叫");
                }
            } catch (CallCenter.Refused refused) {
                return refused(refused);
            }
            return HttpApiServer.ok("外呼成功");
        }
    }

    private HttpApiServer.Reply v1Hangup(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            try {
                callCenter.hangup(agent.agentId);
            } catch (CallCenter.Refused refused) {
                return refused(refused);
            }
            return HttpApiServer.ok("挂断成功");
        }
    }

    // ------------------------------------------------------------------ v6: extensions

    private JsonObject extension(PlatformState.Extension extension, String agentId) {
        JsonObject entity = new JsonObject();
        entity.addProperty("companyId", str(data.company, "companyId"));
        entity.addProperty("ext", extension.ext);
        entity.addProperty("password", extension.password);
        entity.addProperty("bindStatus", agentId.equals(extension.agentId) ? 1 : 0);
        entity.addProperty("domain", extension.domain);
        entity.addProperty("langCodeTxt", nonNull(data.extLangCodes.get(extension.ext)));
        return entity;
    }

    /** Extensions free to the agent: its own first, then the ones bound to no one. */
    private List<JsonObject> idleExts(PlatformState.Agent agent, String keyword) {
        data.syncBindings();
        List<JsonObject> own = new ArrayList<>();
        List<JsonObject> free = new ArrayList<>();
        for (PlatformState.Extension extension : state.extensions.values()) {
            if (!isEmpty(keyword) && !extension.ext.contains(keyword.trim())) {
                continue;
            }
            if (agent.agentId.equals(extension.agentId)) {
                own.add(extension(extension, agent.agentId));
            } else if (extension.agentId == null) {
                free.add(extension(extension, agent.agentId));
            }
        }
        own.addAll(free);
        return own;
    }

    private HttpApiServer.Reply idleExts(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            return HttpApiServer.data(PlatformData.array(idleExts(target(req, "agentID"), null)));
        }
    }

    private HttpApiServer.Reply idleExtsPage(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            List<JsonObject> all = idleExts(target(req, "agentID"), req.p("ext"));
            return HttpApiServer.data(PlatformData.array(PlatformData.page(all, req.i("pageNo", 1), req.i("pageSize", 0))));
        }
    }

    private HttpApiServer.Reply extLangCode(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = target(req, "agentID");
            PlatformState.Extension extension = state.extensions.get(nonNull(req.p("ext")));
            if (extension == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "分机不存在");
            }
            String langCode = req.p("langCode");
            if (isEmpty(langCode)) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "语音编码不能为空");
            }
            data.extLangCodes.put(extension.ext, langCode);
            return HttpApiServer.data(extension(extension, agent.agentId));
        }
    }

    private HttpApiServer.Reply availableExts(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            data.syncBindings();
            JsonArray list = new JsonArray();
            for (PlatformState.Extension extension : state.extensions.values()) {
                JsonObject entity = new JsonObject();
                entity.addProperty("ext", extension.ext);
                entity.addProperty("bindStatus", extension.agentId == null ? "0" : "1");
                list.add(entity);
            }
            return HttpApiServer.data(list);
        }
    }

    // ------------------------------------------------------------------ v6: statuses, phone types, queues

    private HttpApiServer.Reply loginStatuses(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonArray list = new JsonArray();
            for (JsonObject status : data.loginStatuses) {
                list.add(status.deepCopy());
            }
            return HttpApiServer.data(list);
        }
    }

    /** The busy reasons: the enabled statuses other than offline, ready, after-call work and system busy. */
    private HttpApiServer.Reply busyStatuses(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonArray list = new JsonArray();
            for (JsonObject status : data.loginStatuses) {
                String code = str(status, "code");
                if (integer(status, "enabled") == 1 && !"0".equals(code) && !"1".equals(code) && !"4".equals(code) && !"98".equals(code)) {
                    JsonObject entity = new JsonObject();
                    entity.addProperty("code", code);
                    entity.addProperty("name", str(status, "name"));
                    list.add(entity);
                }
            }
            return HttpApiServer.data(list);
        }
    }

    private String currentPhoneType(PlatformState.Agent agent) {
        if (!isEmpty(agent.phoneType) && !PlatformState.STATE_OFFLINE.equals(agent.agentState)) {
            return agent.phoneType;
        }
        for (JsonObject type : list(data.agents.get(agent.agentId), "phoneTypes")) {
            if (PlatformData.bool(type, "default")) {
                return str(type, "phoneType");
            }
        }
        return "";
    }

    private String phone(PlatformState.Agent agent) {
        return !isEmpty(agent.bindMobile) ? agent.bindMobile : nonNull(str(data.agents.get(agent.agentId), "phone"));
    }

    private HttpApiServer.Reply phoneTypes(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = target(req, "agentID");
            String current = currentPhoneType(agent);
            JsonObject entity = new JsonObject();
            entity.addProperty("agentID", agent.agentId);
            entity.addProperty("agentName", agent.agentName);
            entity.addProperty("currentPhoneType", current);
            entity.addProperty("serviceId", agent.agentId);
            entity.addProperty("ext", data.boundExt(agent.agentId));
            JsonArray types = new JsonArray();
            for (JsonObject type : list(data.agents.get(agent.agentId), "phoneTypes")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("phoneType", str(type, "phoneType"));
                entry.addProperty("defaultPhoneType", str(type, "phoneType").equals(current));
                entry.addProperty("isDefault", PlatformData.bool(type, "default"));
                types.add(entry);
            }
            entity.add("phoneTypes", types);
            entity.addProperty("phone", phone(agent));
            return HttpApiServer.data(entity);
        }
    }

    private HttpApiServer.Reply availableQueues(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = target(req, "agentID");
            return HttpApiServer.data(PlatformData.array(data.agentQueues(agent.agentId)));
        }
    }

    private HttpApiServer.Reply queueCheckin(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonObject body = HttpApiServer.envelope(HttpApiServer.OK, "");
            body.addProperty("data", integer(data.company, "queueCheckin"));
            return HttpApiServer.Reply.json(body);
        }
    }

    /** What the agent signed in with; while offline, what it would sign in with. */
    private HttpApiServer.Reply bindingInfo(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = target(req, "agentID");
            boolean online = !PlatformState.STATE_OFFLINE.equals(agent.agentState);
            String current = currentPhoneType(agent);
            JsonObject entity = new JsonObject();
            entity.addProperty("agentUuid", agent.agentId);
            entity.addProperty("agentID", agent.agentId);
            entity.addProperty("agentName", agent.agentName);
            entity.addProperty("ext", data.boundExt(agent.agentId));
            entity.addProperty("phone", phone(agent));
            JsonArray types = new JsonArray();
            for (JsonObject type : list(data.agents.get(agent.agentId), "phoneTypes")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("phoneType", str(type, "phoneType"));
                entry.addProperty("defaultPhoneType", str(type, "phoneType").equals(current));
                types.add(entry);
            }
            entity.add("phoneTypes", types);
            JsonArray queues = new JsonArray();
            for (JsonObject queue : data.agentQueues(agent.agentId)) {
                boolean signedIn = online && !agent.queues.isEmpty()
                        ? agent.queues.contains(str(queue, "queueID"))
                        : integer(queue, "checkin") == 0;
                if (signedIn) {
                    queues.add(queue);
                }
            }
            entity.add("receptionQueues", queues);
            return HttpApiServer.data(entity);
        }
    }

    // ------------------------------------------------------------------ v6: outbound caller-ID rules

    private JsonObject outboundRoutes(PlatformState.Agent agent) {
        JsonObject route = obj(data.agents.get(agent.agentId), "outboundRoute");
        String rule = route == null ? "1" : nonNull(str(route, "rule"));
        String code = route == null ? "" : nonNull(str(route, "code"));
        String number = route == null ? "" : nonNull(str(route, "number"));
        JsonObject entity = new JsonObject();
        entity.addProperty("agentUuid", agent.agentId);
        entity.addProperty("agentID", agent.agentId);
        entity.addProperty("agentName", agent.agentName);
        JsonArray rules = new JsonArray();
        for (JsonObject item : list(data.outboundRoutes, "explicitRule")) {
            JsonObject copy = item.deepCopy();
            copy.addProperty("hasSet", rule.equals(str(item, "code")));
            rules.add(copy);
        }
        JsonArray schema = new JsonArray();
        for (JsonObject item : list(data.outboundRoutes, "explicitSchema")) {
            JsonObject copy = item.deepCopy();
            copy.addProperty("hasSet", "2".equals(rule) && code.equals(str(item, "code")));
            schema.add(copy);
        }
        JsonArray numbers = new JsonArray();
        for (JsonObject item : list(data.outboundRoutes, "explicitNumbers")) {
            JsonObject copy = item.deepCopy();
            copy.addProperty("hasSet", "3".equals(rule) && number.equals(str(item, "number")));
            numbers.add(copy);
        }
        entity.add("explicitRule", rules);
        entity.add("explicitSchema", schema);
        entity.add("explicitNumbers", numbers);
        return entity;
    }

    private HttpApiServer.Reply outboundRules(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent asking = server.agent(req);
            PlatformState.Agent named = data.liveAgent(req.group(0));
            return HttpApiServer.data(outboundRoutes(named != null ? named : asking));
        }
    }

    private HttpApiServer.Reply switchOutboundRule(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = target(req, "agentID");
            String rule = nonNull(req.p("explicitRule"));
            String code = nonNull(req.p("explicitCode"));
            String number = nonNull(req.p("explicitNumber"));
            if (PlatformData.find(list(data.outboundRoutes, "explicitRule"), "code", rule) == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "外显规则不存在");
            }
            JsonObject route = new JsonObject();
            route.addProperty("rule", rule);
            if ("2".equals(rule)) {
                if (PlatformData.find(list(data.outboundRoutes, "explicitSchema"), "code", code) == null) {
                    return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "外显方案不存在");
                }
                route.addProperty("code", code);
                route.addProperty("number", "");
            } else if ("3".equals(rule)) {
                JsonObject chosen = PlatformData.find(list(data.outboundRoutes, "explicitNumbers"), "number", number);
                if (chosen == null) {
                    chosen = PlatformData.find(list(data.outboundRoutes, "explicitNumbers"), "code", code);
                }
                if (chosen == null) {
                    return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "外显号码不存在");
                }
                route.addProperty("code", str(chosen, "code"));
                route.addProperty("number", str(chosen, "number"));
            } else {
                route.addProperty("code", "");
                route.addProperty("number", "");
            }
            data.agents.get(agent.agentId).add("outboundRoute", route);
            return HttpApiServer.data(outboundRoutes(agent));
        }
    }

    // ------------------------------------------------------------------ v6: calling-code region

    private HttpApiServer.Reply callingCode(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            String code = str(data.agents.get(agent.agentId), "callingCode");
            JsonObject body = HttpApiServer.envelope(HttpApiServer.OK, "");
            body.addProperty("data", isEmpty(code) ? nonNull(str(data.company, "defaultCallingCode")) : code);
            return HttpApiServer.Reply.json(body);
        }
    }

    private HttpApiServer.Reply regions(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonArray list = new JsonArray();
            for (JsonObject region : data.regions) {
                list.add(region.deepCopy());
            }
            return HttpApiServer.data(list);
        }
    }
}
