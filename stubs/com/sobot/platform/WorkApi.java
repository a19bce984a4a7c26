/*
 * Stand-in for the call-center platform: the HTTP paths about the agent's work. v1 call tasks,
 * contact plans and call records; v6 outbound campaigns with their contacts, call records and
 * call details, service summaries (settings, templates, classifications, progress, submit), the
 * recordings, and the per-call extras (number area, customer link).
 */
package com.sobot.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.sobot.platform.PlatformData.integer;
import static com.sobot.platform.PlatformData.isEmpty;
import static com.sobot.platform.PlatformData.list;
import static com.sobot.platform.PlatformData.nonNull;
import static com.sobot.platform.PlatformData.number;
import static com.sobot.platform.PlatformData.obj;
import static com.sobot.platform.PlatformData.str;

/**
 * Call results. A call record of the agent (party) has callResult 3 answered, 2 not answered,
 * 1 failed; the main record of a call has 8 both answered, 6 agent did not answer (inbound),
 * 7 customer did not answer (outbound), 1 failed. v1 records: "10" answered, "1" missed
 * inbound, "2" outbound not answered.
 *
 * <p>A campaign contact's dialCount and answerCount are its counts in the data file plus the
 * calls made to it during the run; its state is 2 once answered, 1 once dialled, else 0.
 */
final class WorkApi {

    private final HttpApiServer server;
    private final PlatformData data;
    private final PlatformState state;
    private final CallCenter callCenter;

    WorkApi(HttpApiServer server) {
        this.server = server;
        this.data = server.data;
        this.state = server.state;
        this.callCenter = server.callCenter;
    }

    void register() {
        server.route("call-data/getAppAllTaskDetails/4", this::v1Tasks);
        server.route("call-data/getAppOneTaskDetails/4", this::v1TaskDetails);
        server.route("call-data/getAppCallContactPlanList/4", this::plans);
        server.route("call-data/addAppCallContactPlanInfo/4", this::addPlan);
        server.route("call-data/updateAppCallContactPlanInfo/4", this::updatePlan);
        server.route("call-data/deleteAppCallContactPlanInfo/4", this::deletePlan);
        server.route("call-data/getAppServiceCallRecord", this::v1Records);
        server.route("call-data/getAppServiceCallRecordByPhone", this::v1RecordsByPhone);

        server.route("callservice/v6/cc-outbound/agents/campaigns", this::campaigns);
        server.routePattern("callservice/v6/cc-outbound/console/campaigns/{campaignId}/contacts", this::contacts);
        server.routePattern("callservice/v6/cc-outbound/campaigns/{campaignId}/details/{recordId}", this::contactDetail);
        server.routePattern("callservice/v6/cc-outbound/campaigns/{campaignId}/template-summary/{recordId}", this::editContact);
        server.route("callservice/v6/cc-outbound/campaigns/_makecall", this::callContact);
        server.route("callservice/v6/cc-reports/campaigns/maincdrs/_search", this::contactCalls);
        server.route("callservice/v6/cc-console/party/agents/list", this::records);
        server.routePattern("callservice/v6/cc-reports/maincdrs/{callID}/partycdrs", this::partyRecords);
        server.routePattern("callservice/v6/cc-reports/statistics/{callID}/details/_search", this::callDetails);
        server.routePattern("callservice/v6/cc-console/call/{callID}/customer/number/info", this::numberInfo);
        server.route("callservice/v6/cc-console/workbench-screen/cdrinfo", this::linkCustomer);

        server.route("callservice/v6/cc-config/summary/config", this::summaryConfig);
        server.route("callservice/v6/cc-config/summary/handleProgress", this::summaryProgress);
        server.route("callservice/v6/cc-config/summary-classifies", this::classifies);
        server.route("callservice/v6/cc-config/templates", this::templates);
        server.route("callservice/v6/cc-console/workbench-screen/cdr/service-summary", this::submitSummary);
        server.routePattern("callservice/v6/cc-console/workbench-screen/cdr/{callID}/service-summary", this::summary);
        server.route("callservice/v6/cc-console/workbench-screen/main/cdr/agent", this::canSubmitSummary);

        server.routePattern("recordings/{file}", this::recording);
    }

    private static HttpApiServer.Reply refused(CallCenter.Refused refused) {
        return HttpApiServer.failure(refused.code, refused.getMessage());
    }

    private static boolean assigned(JsonObject task, String agentId) {
        JsonElement ids = task.get("agentIds");
        if (ids == null || !ids.isJsonArray()) {
            return true;
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            if (agentId.equals(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private String agentName(String agentId) {
        PlatformState.Agent agent = agentId == null ? null : data.liveAgent(agentId);
        return agent == null ? "" : nonNull(agent.agentName);
    }

    // ------------------------------------------------------------------ v1 tasks

    private HttpApiServer.Reply v1Tasks(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject task : data.v1Tasks) {
                if (!assigned(task, agent.agentId)) {
                    continue;
                }
                JsonObject model = new JsonObject();
                model.addProperty("taskId", str(task, "taskId"));
                model.addProperty("taskName", str(task, "taskName"));
                model.addProperty("status", integer(task, "status"));
                model.addProperty("taskStartTime", number(task, "taskStartTime"));
                model.addProperty("taskEndTime", number(task, "taskEndTime"));
                result.add(model);
            }
            return HttpApiServer.items(PlatformData.array(PlatformData.page(result, req.i("pageNo", 1), req.i("pageSize", 0))));
        }
    }

    private HttpApiServer.Reply v1TaskDetails(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject task = PlatformData.find(data.v1Tasks, "taskId", req.p("taskId"));
            if (task == null || !assigned(task, agent.agentId)) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "任务不存在");
            }
            List<PlatformData.CallView> calls = data.calls(true);
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject detail : list(task, "details")) {
                String id = str(detail, "taskDetailId");
                int times = integer(detail, "contactTimes");
                for (PlatformData.CallView call : calls) {
                    if (call.live && id.equals(call.taskDetailId)) {
                        times++;
                    }
                }
                JsonObject model = new JsonObject();
                model.addProperty("taskDetailId", id);
                model.addProperty("taskName", str(task, "taskName"));
                model.addProperty("callNO", str(detail, "callNO"));
                model.addProperty("hiddenFlag", integer(task, "hiddenFlag"));
                model.addProperty("serviceGroupId", str(task, "serviceGroupId"));
                model.addProperty("contactTimes", times);
                result.add(model);
            }
            return HttpApiServer.items(PlatformData.array(PlatformData.page(result, req.i("pageNo", 1), req.i("pageSize", 0))));
        }
    }

    // ------------------------------------------------------------------ v1 contact plans

    private static JsonObject planModel(JsonObject plan) {
        JsonObject model = new JsonObject();
        model.addProperty("id", str(plan, "id"));
        model.addProperty("taskName", str(plan, "taskName"));
        model.addProperty("customerPhoneNo", str(plan, "customerPhoneNo"));
        model.addProperty("hiddenFlag", integer(plan, "hiddenFlag"));
        model.addProperty("planTime", String.valueOf(number(plan, "planTime") / 1000));
        model.addProperty("remindTime", nonNull(str(plan, "remindTime")));
        model.addProperty("remarks", nonNull(str(plan, "remarks")));
        return model;
    }

    private HttpApiServer.Reply plans(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject plan : data.v1Plans) {
                if (agent.agentId.equals(str(plan, "agentId"))) {
                    own.add(plan);
                }
            }
            own.sort(Comparator.comparingLong(plan -> number(plan, "planTime")));
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject plan : PlatformData.page(own, req.i("pageNo", 1), req.i("pageSize", 0))) {
                result.add(planModel(plan));
            }
            return HttpApiServer.items(PlatformData.array(result));
        }
    }

    /** Fills a plan from the request; returns an error text or null. */
    private static String readPlan(HttpApiServer.Req req, JsonObject plan) {
        String name = req.p("taskName");
        if (isEmpty(name)) {
            return "计划名称不能为空";
        }
        long planTime = PlatformData.parseTime(req.p("planTime"));
        if (planTime < 0) {
            return "预约时间格式不正确";
        }
        plan.addProperty("taskName", name.trim());
        if (req.p("customerPhoneNo") != null) {
            plan.addProperty("customerPhoneNo", req.p("customerPhoneNo"));
        }
        if (req.p("hiddenFlag") != null) {
            plan.addProperty("hiddenFlag", req.i("hiddenFlag", 0));
        }
        plan.addProperty("planTime", planTime);
        plan.addProperty("remindTime", nonNull(req.p("remindTime")));
        plan.addProperty("remarks", nonNull(req.p("remarks")));
        return null;
    }

    private HttpApiServer.Reply addPlan(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            if (isEmpty(req.p("customerPhoneNo"))) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "客户电话不能为空");
            }
            JsonObject plan = new JsonObject();
            plan.addProperty("id", data.newId("P"));
            plan.addProperty("agentId", agent.agentId);
            String error = readPlan(req, plan);
            if (error != null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, error);
            }
            plan.addProperty("taskIdName", nonNull(req.p("taskIdName")));
            plan.addProperty("taskDetailId", nonNull(req.p("taskDetailId")));
            data.v1Plans.add(plan);
            return HttpApiServer.ok("保存成功");
        }
    }

    private JsonObject ownPlan(PlatformState.Agent agent, String id) {
        JsonObject plan = PlatformData.find(data.v1Plans, "id", id);
        return plan != null && agent.agentId.equals(str(plan, "agentId")) ? plan : null;
    }

    private HttpApiServer.Reply updatePlan(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject plan = ownPlan(agent, req.p("id"));
            if (plan == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "联系计划不存在");
            }
            JsonObject changed = plan.deepCopy();
            String error = readPlan(req, changed);
            if (error != null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, error);
            }
            for (Map.Entry<String, JsonElement> entry : changed.entrySet()) {
                plan.add(entry.getKey(), entry.getValue());
            }
            return HttpApiServer.ok("保存成功");
        }
    }

    private HttpApiServer.Reply deletePlan(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject plan = ownPlan(agent, req.p("id"));
            if (plan == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "联系计划不存在");
            }
            data.v1Plans.remove(plan);
            return HttpApiServer.ok("删除成功");
        }
    }

    // ------------------------------------------------------------------ v1 call records

    /** A v1 record: direction 1 out / 0 in, the customer's number, start, talk seconds. */
    private static final class V1Record {
        int direction;
        String number;
        long startTime;
        int talkSeconds;
        int hiddenFlag;
    }

    private List<V1Record> v1Records(PlatformState.Agent agent) {
        List<V1Record> records = new ArrayList<>();
        for (JsonObject source : data.v1Records) {
            if (!agent.agentId.equals(str(source, "agentId"))) {
                continue;
            }
            V1Record record = new V1Record();
            record.direction = integer(source, "direction");
            record.number = str(source, "number");
            record.startTime = number(source, "start");
            record.talkSeconds = integer(source, "talkSeconds");
            records.add(record);
        }
        for (PlatformState.Call call : state.callHistory) {
            if (!agent.agentId.equals(call.agentId)) {
                continue;
            }
            V1Record record = new V1Record();
            record.direction = "Outbound".equals(call.callType) ? 1 : 0;
            record.number = call.otherDN;
            record.startTime = call.createTime;
            record.talkSeconds = call.answerTime > 0 ? (int) Math.max(1, (call.endTime - call.answerTime) / 1000) : 0;
            String hidden = call.attachedData.get("hiddenFlag");
            record.hiddenFlag = hidden != null && hidden.matches("\\d+") ? Integer.parseInt(hidden) : 0;
            records.add(record);
        }
        records.sort((a, b) -> Long.compare(b.startTime, a.startTime));
        return records;
    }

    private String customerNick(String number) {
        List<JsonObject> found = data.customersByNumber(number);
        return found.isEmpty() ? "" : nonNull(str(found.get(0), "nick"));
    }

    private HttpApiServer.Reply v1Records(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject sip = obj(data.agents.get(agent.agentId), "sip");
            String own = sip != null && "sip".equals(agent.phoneType) ? str(sip, "agentNumber") : str(data.agents.get(agent.agentId), "phone");
            JsonArray items = new JsonArray();
            for (V1Record record : PlatformData.page(v1Records(agent), req.i("pageNo", 1), req.i("pageSize", 0))) {
                JsonObject model = new JsonObject();
                model.addProperty("startTime", record.startTime);
                model.addProperty("direction", record.direction);
                model.addProperty("callResult", v1Result(record));
                boolean out = record.direction == 1;
                model.addProperty("caller", out ? own : record.number);
                model.addProperty("callerName", out ? agent.agentName : customerNick(record.number));
                model.addProperty("callee", out ? record.number : own);
                model.addProperty("calleeName", out ? customerNick(record.number) : agent.agentName);
                model.addProperty("hiddenFlag", record.hiddenFlag);
                items.add(model);
            }
            return HttpApiServer.items(items);
        }
    }

    private static String v1Result(V1Record record) {
        return record.talkSeconds > 0 ? "10" : record.direction == 0 ? "1" : "2";
    }

    private HttpApiServer.Reply v1RecordsByPhone(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            String phone = req.p("phone");
            List<V1Record> matching = new ArrayList<>();
            for (V1Record record : v1Records(agent)) {
                if (PlatformData.sameNumber(record.number, phone)) {
                    matching.add(record);
                }
            }
            JsonArray items = new JsonArray();
            for (V1Record record : PlatformData.page(matching, req.i("pageNo", 1), req.i("pageSize", 0))) {
                JsonObject model = new JsonObject();
                model.addProperty("startTime", record.startTime);
                model.addProperty("direction", record.direction);
                String result = v1Result(record);
                model.addProperty("callResult", result);
                model.addProperty("callResultStr", "10".equals(result) ? "已接通" : "1".equals(result) ? "未接听" : "未接通");
                model.addProperty("callDuration", record.talkSeconds);
                items.add(model);
            }
            return HttpApiServer.items(items);
        }
    }

    // ------------------------------------------------------------------ v6 campaigns

    /** A campaign contact with its counts from the data file plus this run's calls. */
    private static final class Contact {
        JsonObject campaign;
        JsonObject source;
        int dialCount;
        int answerCount;

        String recordId() {
            return str(source, "recordId");
        }

        String name() {
            return nonNull(str(obj(source, "data"), "contactName"));
        }

        String phone() {
            return nonNull(str(obj(source, "data"), "phoneNumber"));
        }

        int state() {
            return answerCount > 0 ? 2 : dialCount > 0 ? 1 : 0;
        }
    }

    private List<Contact> contacts(JsonObject campaign, List<PlatformData.CallView> calls) {
        List<Contact> result = new ArrayList<>();
        String campaignId = str(campaign, "campaignId");
        for (JsonObject source : list(campaign, "contacts")) {
            Contact contact = new Contact();
            contact.campaign = campaign;
            contact.source = source;
            contact.dialCount = integer(source, "dialCount");
            contact.answerCount = integer(source, "answerCount");
            for (PlatformData.CallView call : calls) {
                if (call.live && campaignId.equals(call.campaignId) && contact.recordId().equals(call.recordId)) {
                    contact.dialCount++;
                    if (call.answered()) {
                        contact.answerCount++;
                    }
                }
            }
            result.add(contact);
        }
        return result;
    }

    private JsonObject campaignFor(PlatformState.Agent agent, String campaignId) {
        JsonObject campaign = PlatformData.find(data.campaigns, "campaignId", campaignId);
        return campaign != null && assigned(campaign, agent.agentId) ? campaign : null;
    }

    private Contact contact(JsonObject campaign, String recordId) {
        for (Contact contact : contacts(campaign, data.calls(true))) {
            if (contact.recordId().equals(recordId)) {
                return contact;
            }
        }
        return null;
    }

    private HttpApiServer.Reply campaigns(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            String keyword = nonNull(req.p("keyword")).trim();
            List<PlatformData.CallView> calls = data.calls(true);
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject campaign : data.campaigns) {
                if (!assigned(campaign, agent.agentId) || !nonNull(str(campaign, "campaignName")).contains(keyword)) {
                    continue;
                }
                List<Contact> contacts = contacts(campaign, calls);
                int executed = 0;
                for (Contact contact : contacts) {
                    if (contact.dialCount > 0) {
                        executed++;
                    }
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("campaignId", str(campaign, "campaignId"));
                entity.addProperty("campaignName", str(campaign, "campaignName"));
                entity.addProperty("state", integer(campaign, "state"));
                entity.addProperty("timed", integer(campaign, "timed"));
                entity.addProperty("scheduleStartTime", number(campaign, "scheduleStartTime"));
                entity.addProperty("scheduleEndTime", number(campaign, "scheduleEndTime"));
                entity.addProperty("contactRecordCount", contacts.size());
                entity.addProperty("contactRecordExecuteCount", executed);
                entity.addProperty("contactExecuteRate", (contacts.isEmpty() ? 0 : Math.round(executed * 100.0 / contacts.size())) + "%");
                result.add(entity);
            }
            return HttpApiServer.data(PlatformData.array(PlatformData.page(result, req.i("pageNo", 1), req.i("pageSize", 0))));
        }
    }

    private static boolean passes(Contact contact, String filter) {
        String value = filter == null ? "ALL" : filter.trim().toUpperCase();
        switch (value) {
            case "ALL_UNTALK":
                return contact.answerCount == 0;
            case "ALL_ENTALK":
            case "ENEXECUTE_ENTALK":
                return contact.answerCount > 0;
            case "ENEXECUTE":
                return contact.dialCount > 0;
            case "ENEXECUTE_UNTALK":
                return contact.dialCount > 0 && contact.answerCount == 0;
            default:
                if (value.startsWith("UNEXECUTE")) {
                    return contact.dialCount == 0;
                }
                return true;
        }
    }

    private String area(String number) {
        String[] area = data.numberArea(number);
        if (area[0].isEmpty()) {
            return area[1];
        }
        return area[1].isEmpty() || area[1].equals(area[0]) ? area[0] : area[0] + " " + area[1];
    }

    private HttpApiServer.Reply contacts(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject campaign = campaignFor(agent, req.group(0));
            if (campaign == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "外呼任务不存在");
            }
            String keyword = nonNull(req.p("keyword")).trim();
            boolean byNumber = "2".equals(req.p("mode"));
            List<Contact> matching = new ArrayList<>();
            for (Contact contact : contacts(campaign, data.calls(true))) {
                if (!keyword.isEmpty() && !(byNumber ? contact.phone() : contact.name()).contains(keyword)) {
                    continue;
                }
                if (passes(contact, req.p("filter"))) {
                    matching.add(contact);
                }
            }
            JsonArray page = new JsonArray();
            for (Contact contact : PlatformData.page(matching, req.i("pageNo", 1), req.i("pageSize", 0))) {
                JsonObject model = new JsonObject();
                model.addProperty("campaignId", str(campaign, "campaignId"));
                model.addProperty("recordId", contact.recordId());
                model.addProperty("contactName", contact.name());
                model.addProperty("screenNumber", contact.phone());
                model.addProperty("encryptCustomerNumber", contact.phone());
                model.addProperty("area", area(contact.phone()));
                model.addProperty("dialCount", contact.dialCount);
                model.addProperty("state", contact.state());
                page.add(model);
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", matching.size());
            result.add("contacts", page);
            return HttpApiServer.data(result);
        }
    }

    /** A field's value as text; times in the data file show as dates (type 3) or date and time (type 4). */
    private static String fieldValue(JsonObject values, String key, int fieldType) {
        JsonElement value = values == null ? null : values.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() && (fieldType == 3 || fieldType == 4)) {
            return new SimpleDateFormat(fieldType == 3 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(value.getAsLong());
        }
        return value.getAsString();
    }

    private JsonArray templateFields(List<JsonObject> template, JsonObject values) {
        JsonArray fields = new JsonArray();
        for (JsonObject field : template) {
            JsonObject entity = new JsonObject();
            String id = str(field, "templateFieldId");
            int type = integer(field, "fieldType");
            entity.addProperty("templateFieldId", id);
            entity.addProperty("fieldName", str(field, "fieldName"));
            entity.addProperty("fieldType", type);
            entity.addProperty("fieldValue", fieldValue(values, id, type));
            entity.addProperty("fillFlag", integer(field, "fillFlag"));
            entity.add("cusFieldDataInfoList", data.options(field));
            fields.add(entity);
        }
        return fields;
    }

    private HttpApiServer.Reply contactDetail(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject campaign = campaignFor(agent, req.group(0));
            Contact contact = campaign == null ? null : contact(campaign, req.group(1));
            if (contact == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "任务联系人不存在");
            }
            String[] area = data.numberArea(contact.phone());
            JsonObject model = new JsonObject();
            model.addProperty("contactName", contact.name());
            model.addProperty("screenNumber", contact.phone());
            model.addProperty("phoneNumber", contact.phone());
            model.addProperty("areaProvince", area[0]);
            model.addProperty("areaCity", area[1]);
            model.add("dataFields", templateFields(list(campaign, "dataFields"), obj(contact.source, "data")));
            JsonArray execute = new JsonArray();
            String[][] counts = {{"dialCount", "拨打次数", String.valueOf(contact.dialCount)},
                    {"answerCount", "接通次数", String.valueOf(contact.answerCount)}};
            for (String[] count : counts) {
                JsonObject field = new JsonObject();
                field.addProperty("templateFieldId", count[0]);
                field.addProperty("fieldName", count[1]);
                field.addProperty("fieldType", 5);
                field.addProperty("fieldValue", count[2]);
                execute.add(field);
            }
            model.add("executeFields", execute);
            model.add("wrapUpFields", templateFields(list(campaign, "wrapUpFields"), obj(contact.source, "wrapUp")));
            model.addProperty("wrapUpAgent", nonNull(str(contact.source, "wrapUpAgent")));
            return HttpApiServer.data(model);
        }
    }

    /** PATCH {dataFields: [...]} edits the contact's information; {wrapUpFields: [...]} its task summary. */
    private HttpApiServer.Reply editContact(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject campaign = campaignFor(agent, req.group(0));
            Contact contact = campaign == null ? null : contact(campaign, req.group(1));
            if (contact == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "任务联系人不存在");
            }
            if (req.body == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "请求内容为空");
            }
            boolean summary = req.body.has("wrapUpFields");
            String key = summary ? "wrapUpFields" : "dataFields";
            List<JsonObject> template = list(campaign, key);
            Map<String, String> values = new LinkedHashMap<>();
            for (JsonObject field : list(req.body, key)) {
                String id = str(field, "templateFieldId");
                if (PlatformData.find(template, "templateFieldId", id) == null) {
                    return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "字段不存在：" + str(field, "fieldName"));
                }
                values.put(id, nonNull(str(field, "fieldValue")).trim());
            }
            for (JsonObject field : template) {
                String value = values.get(str(field, "templateFieldId"));
                if (integer(field, "fillFlag") == 1 && value != null && value.isEmpty()) {
                    return HttpApiServer.failure(HttpApiServer.ERR_PARAM, str(field, "fieldName") + "不能为空");
                }
            }
            String target = summary ? "wrapUp" : "data";
            JsonObject stored = obj(contact.source, target);
            if (stored == null) {
                stored = new JsonObject();
                contact.source.add(target, stored);
            }
            for (Map.Entry<String, String> value : values.entrySet()) {
                stored.addProperty(value.getKey(), value.getValue());
            }
            if (summary) {
                contact.source.addProperty("wrapUpAgent", agent.agentName);
            }
            return HttpApiServer.data(new JsonObject());
        }
    }

    private HttpApiServer.Reply callContact(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent agent = server.agent(req);
            JsonObject campaign = campaignFor(agent, req.p("campaignId"));
            Contact contact = campaign == null ? null : contact(campaign, req.p("recordId"));
            if (contact == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "任务联系人不存在");
            }
            if (integer(campaign, "state") != 2) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "任务不在执行中，不能外呼");
            }
            Map<String, String> userData = new LinkedHashMap<>();
            userData.put("campaignId", str(campaign, "campaignId"));
            userData.put("campaignRecordId", contact.recordId());
            try {
                if (callCenter.makeCall(agent.agentId, contact.phone(), userData) == null) {
                    return HttpApiServer.failure(CallCenter.ERR_NO_NUMBER, "号码" + contact.phone() + "无法呼叫");
                }
            } catch (CallCenter.Refused refused) {
                return refused(refused);
            }
            return HttpApiServer.ok("");
        }
    }

    private HttpApiServer.Reply contactCalls(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            String campaignId = nonNull(req.p("campaignId"));
            String recordId = nonNull(req.p("recordId"));
            List<PlatformData.CallView> matching = new ArrayList<>();
            for (PlatformData.CallView call : data.calls(false)) {
                if (campaignId.equals(call.campaignId) && recordId.equals(call.recordId)) {
                    matching.add(call);
                }
            }
            matching.sort((a, b) -> Long.compare(b.startTime, a.startTime));
            JsonArray list = new JsonArray();
            for (PlatformData.CallView call : matching) {
                list.add(mainRecord(call, req.baseUrl));
            }
            return HttpApiServer.data(list);
        }
    }

    // ------------------------------------------------------------------ v6 call records

    private static int partyResult(PlatformData.CallView call) {
        return call.answered() ? 3 : call.failed ? 1 : 2;
    }

    private static int mainResult(PlatformData.CallView call) {
        if (call.answered()) {
            return 8;
        }
        if (call.failed) {
            return 1;
        }
        return call.callType == 2 ? 6 : 7;
    }

    private String nickOf(PlatformData.CallView call) {
        JsonObject customer = data.customer(call.customerId);
        if (customer != null) {
            return nonNull(str(customer, "nick"));
        }
        return call.customerId == null ? customerNick(call.number) : "";
    }


    private static boolean listed(String list, int value) {
        if (isEmpty(list)) {
            return true;
        }
        return Arrays.asList(list.replace(" ", "").split(",")).contains(String.valueOf(value));
    }

    /** The agent's finished calls, newest first, filtered by time range, type, result and keyword. */
    private HttpApiServer.Reply records(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            PlatformState.Agent asking = server.agent(req);
            PlatformState.Agent named = data.liveAgent(req.p("agentId"));
            String agentId = (named != null ? named : asking).agentId;
            long from = req.l("startTime", 0);
            long to = req.l("endTime", 0);
            String keyword = nonNull(req.p("keyword")).trim();
            List<PlatformData.CallView> matching = new ArrayList<>();
            for (PlatformData.CallView call : data.calls(false)) {
                if (!agentId.equals(call.agentId)) {
                    continue;
                }
                if ((from > 0 && call.startTime < from) || (to > 0 && call.startTime > to)) {
                    continue;
                }
                if (!listed(req.p("callType"), call.callType) || !listed(req.p("callStatus"), partyResult(call))) {
                    continue;
                }
                if (!keyword.isEmpty() && !nonNull(call.number).contains(keyword) && !nickOf(call).contains(keyword)) {
                    continue;
                }
                matching.add(call);
            }
            matching.sort((a, b) -> Long.compare(b.startTime, a.startTime));
            JsonArray list = new JsonArray();
            for (PlatformData.CallView call : PlatformData.page(matching, req.i("pageNo", 1), req.i("pageSize", 0))) {
                String[] area = data.numberArea(call.number);
                JsonObject entity = new JsonObject();
                entity.addProperty("callID", call.callID);
                entity.addProperty("customerId", nonNull(call.customerId));
                entity.addProperty("callType", call.callType);
                entity.addProperty("callResult", partyResult(call));
                entity.addProperty("startTime", call.startTime);
                entity.addProperty("bridgeTime", call.bridgeTime);
                entity.addProperty("customerNick", nickOf(call));
                entity.addProperty("screenNumber", call.number);
                entity.addProperty("areaProvince", area[0]);
                entity.addProperty("areaCity", area[1]);
                entity.addProperty("dialType", call.dialType);
                entity.addProperty("fromAgentName", agentName(call.fromAgentId));
                list.add(entity);
            }
            return HttpApiServer.data(list);
        }
    }

    private JsonObject mainRecord(PlatformData.CallView call, String baseUrl) {
        String[] area = data.numberArea(call.number);
        JsonObject info = new JsonObject();
        info.addProperty("callID", call.callID);
        info.addProperty("callType", call.callType);
        info.addProperty("startTime", call.startTime);
        info.addProperty("screenNumber", call.number);
        info.addProperty("areaProvince", area[0]);
        info.addProperty("areaCity", area[1]);
        info.addProperty("gatewayNumber", nonNull(call.gatewayNumber));
        info.addProperty("belongAgentName", agentName(call.agentId));
        info.addProperty("belongAgentID", call.agentId);
        info.addProperty("duration", call.talkSeconds + call.fromTalkSeconds);
        info.addProperty("callResult", mainResult(call));
        info.addProperty("satisfyResult", nonNull(call.satisfyResult));
        info.addProperty("recordUrl", call.answered() && !call.inProgress ? baseUrl + "recordings/" + call.callID + ".wav" : "");
        return info;
    }

    /** The legs of a call: the agent's, and before it the agent's who transferred it. */
    private List<JsonObject> parties(PlatformData.CallView call) {
        List<JsonObject> parties = new ArrayList<>();
        long start = call.startTime;
        if (call.fromAgentId != null) {
            JsonObject from = new JsonObject();
            from.addProperty("dialType", 1);
            from.addProperty("agentName", agentName(call.fromAgentId));
            from.addProperty("startTime", start);
            from.addProperty("duration", call.fromTalkSeconds);
            from.addProperty("callResult", 3);
            parties.add(from);
            start += call.fromTalkSeconds * 1000L;
        }
        JsonObject party = new JsonObject();
        party.addProperty("dialType", call.dialType);
        party.addProperty("agentName", agentName(call.agentId));
        party.addProperty("startTime", start);
        party.addProperty("duration", call.talkSeconds);
        party.addProperty("callResult", partyResult(call));
        parties.add(party);
        return parties;
    }

    private HttpApiServer.Reply partyRecords(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            PlatformData.CallView call = data.call(req.group(0));
            if (call == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "通话记录不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject party : parties(call)) {
                JsonObject entity = new JsonObject();
                entity.addProperty("startTime", PlatformData.number(party, "startTime"));
                entity.addProperty("callType", call.callType);
                entity.addProperty("callResult", integer(party, "callResult"));
                entity.addProperty("duration", integer(party, "duration"));
                list.add(entity);
            }
            return HttpApiServer.data(list);
        }
    }

    private HttpApiServer.Reply callDetails(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            PlatformData.CallView call = data.call(req.group(0));
            if (call == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "通话记录不存在");
            }
            JsonObject entity = new JsonObject();
            entity.add("mainCDR", mainRecord(call, req.baseUrl));
            entity.add("partyCDRs", PlatformData.array(parties(call)));
            return HttpApiServer.data(entity);
        }
    }

    private HttpApiServer.Reply numberInfo(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            PlatformData.CallView call = data.call(req.group(0));
            if (call == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "通话不存在");
            }
            String[] area = data.numberArea(call.number);
            JsonObject city = new JsonObject();
            city.addProperty("areaProvince", area[0]);
            city.addProperty("areaCity", area[1]);
            return HttpApiServer.data(city);
        }
    }

    private HttpApiServer.Reply linkCustomer(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            String callID = req.p("callID");
            if (data.call(callID) == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "通话不存在");
            }
            JsonObject customer = data.customer(req.p("customerID"));
            if (customer == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "客户不存在");
            }
            data.callCustomers.put(callID, str(customer, "id"));
            return HttpApiServer.data(new JsonObject());
        }
    }

    // ------------------------------------------------------------------ service summary

    private JsonArray progressList() {
        JsonArray list = new JsonArray();
        for (JsonObject progress : data.summaryProgress) {
            list.add(progress.deepCopy());
        }
        return list;
    }

    private HttpApiServer.Reply summaryConfig(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonObject config = data.summaryConfig.deepCopy();
            config.add("summaryHandleProgressList", progressList());
            return HttpApiServer.data(config);
        }
    }

    private HttpApiServer.Reply summaryProgress(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            return HttpApiServer.data(progressList());
        }
    }

    private HttpApiServer.Reply classifies(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            String callPlan = req.p("callPlan");
            String parentId = req.p("parentId");
            List<JsonObject> plan = new ArrayList<>();
            for (JsonObject classify : data.summaryClassifies) {
                if (isEmpty(callPlan) || callPlan.equals(str(classify, "callPlan"))) {
                    plan.add(classify);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject classify : plan) {
                if (!isEmpty(parentId) && !parentId.equals(str(classify, "classifyParentId"))) {
                    continue;
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("id", str(classify, "id"));
                entity.addProperty("classifyCode", str(classify, "classifyCode"));
                entity.addProperty("classifyName", str(classify, "classifyName"));
                entity.addProperty("classifyParentId", str(classify, "classifyParentId"));
                entity.addProperty("classifyLevel", integer(classify, "classifyLevel"));
                entity.addProperty("classifyTemplateId", "");
                entity.addProperty("enabled", integer(classify, "enabled"));
                entity.addProperty("sort", integer(classify, "sort"));
                entity.addProperty("hasSonDirectory", PlatformData.find(plan, "classifyParentId", str(classify, "id")) != null);
                list.add(entity);
            }
            return HttpApiServer.data(list);
        }
    }

    private HttpApiServer.Reply templates(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject template : data.summaryTemplates) {
                JsonObject entity = new JsonObject();
                entity.addProperty("id", str(template, "id"));
                entity.addProperty("templateName", str(template, "templateName"));
                entity.addProperty("enabled", integer(template, "enabled"));
                entity.addProperty("remarkFlag", integer(template, "remarkFlag"));
                entity.addProperty("remarks", nonNull(str(template, "remarks")));
                entity.add("customFields", PlatformData.array(data.templateFields(template)));
                result.add(entity);
            }
            return HttpApiServer.data(PlatformData.array(PlatformData.page(result, req.i("page", 1), req.i("limit", 0))));
        }
    }

    private HttpApiServer.Reply submitSummary(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            String callID = req.p("callID");
            if (isEmpty(callID) || data.call(callID) == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "通话不存在");
            }
            if (req.body == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "请求内容为空");
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("callID", callID);
            summary.addProperty("customerId", nonNull(req.p("customerId")));
            summary.addProperty("summaryHandleProgress", req.i("summaryHandleProgress", 0));
            String ids = nonNull(req.p("summaryClassifyIds"));
            List<String> names = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            for (String id : ids.split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                JsonObject classify = PlatformData.find(data.summaryClassifies, "id", id);
                if (classify == null) {
                    return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "服务分类不存在：" + id);
                }
                names.add(str(classify, "classifyName"));
                codes.add(str(classify, "classifyCode"));
            }
            summary.addProperty("summaryClassifyIds", ids);
            summary.addProperty("summaryClassifyCodes", String.join(",", codes));
            summary.addProperty("summaryClassifyNames", String.join(",", names));
            String templateId = nonNull(req.p("summaryTemplateId"));
            JsonObject template = templateId.isEmpty() ? null : PlatformData.find(data.summaryTemplates, "id", templateId);
            if (!templateId.isEmpty() && template == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "服务模板不存在");
            }
            summary.addProperty("summaryTemplateId", templateId);
            summary.addProperty("summaryTemplateName", template == null ? "" : str(template, "templateName"));
            summary.addProperty("remark", nonNull(req.p("remark")));
            JsonElement fields = req.body.get("customerFields");
            summary.add("customerFields", fields != null && fields.isJsonArray() ? fields.deepCopy() : new JsonArray());
            data.summaries.put(callID, summary);
            return HttpApiServer.data(new JsonObject());
        }
    }

    private HttpApiServer.Reply summary(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonObject summary = data.summaries.get(req.group(0));
            return HttpApiServer.data(summary == null ? JsonNull.INSTANCE : summary.deepCopy());
        }
    }

    private HttpApiServer.Reply canSubmitSummary(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            String callID = req.p("callID");
            JsonObject model = new JsonObject();
            PlatformData.CallView call = data.call(callID);
            model.addProperty("calling", call != null && call.inProgress);
            model.addProperty("belongAgentUUID", call == null ? "" : call.agentId);
            return HttpApiServer.data(model);
        }
    }

    // ------------------------------------------------------------------ recordings

    /** recordings/CALLID.wav: a quiet tone as long as the talk (at most 5 seconds), 8 kHz 16-bit mono. */
    private HttpApiServer.Reply recording(HttpApiServer.Req req) {
        synchronized (state) {
            String file = nonNull(req.group(0));
            String callID = file.endsWith(".wav") ? file.substring(0, file.length() - 4) : file;
            PlatformData.CallView call = data.call(callID);
            if (call == null || !call.answered() || call.inProgress) {
                return new HttpApiServer.Reply(404, "text/plain;charset=UTF-8", "没有这个录音".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // Every answered call gets the same generated tone here, at most five seconds long
            // whatever the talk time, while the platform's recording address serves the audio
            // actually recorded on the call.
            return new HttpApiServer.Reply(200, "audio/wav", wav(Math.min(5, Math.max(1, call.talkSeconds + call.fromTalkSeconds))));
        }
    }

    private static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples * 2);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, samples * 2);
        for (int i = 0; i < samples; i++) {
            writeShort(out, (int) (2000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (char c : text.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
