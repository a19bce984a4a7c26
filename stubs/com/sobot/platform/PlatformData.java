/*
 * Stand-in for the call-center platform: the data of its HTTP half, read from platform-data.json
 * (accounts, queues, extensions, statuses, tasks, records, customers, summary settings, places)
 * and changed by the requests for the rest of the run. It also puts the agents, extensions and
 * queue names into the PlatformState that the real-time half shares.
 */
package com.sobot.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where the file is found: {@code platform-data.json} on the class path next to this class, else the file
 * {@code stubs/com/sobot/platform/platform-data.json} under the working directory.
 *
 * <p>Every reader and writer holds the PlatformState lock ({@code synchronized (state)}).
 */
final class PlatformData {

    static final String DATA_RESOURCE = "platform-data.json";
    static final String DATA_FILE = "stubs/com/sobot/platform/platform-data.json";

    /** "-2d 10:30" or "+1d 09:00:15": days from today at that local clock time. */
    private static final Pattern RELATIVE_TIME = Pattern.compile("^([+-]?\\d+)d (\\d{1,2}):(\\d{2})(?::(\\d{2}))?$");

    final PlatformState state;
    final JsonObject company;
    /** Agent data by agentId, in file order. */
    final Map<String, JsonObject> agents = new LinkedHashMap<>();
    final JsonObject menus;
    final List<JsonObject> queues;
    /** Speech codec of each extension (the rest of an extension lives in state.extensions). */
    final Map<String, String> extLangCodes = new LinkedHashMap<>();
    final List<JsonObject> loginStatuses;
    final List<JsonObject> serviceStatuses;
    final JsonObject outboundRoutes;
    final List<JsonObject> regions;
    final List<JsonObject> countries;
    final List<JsonObject> provinces;
    final List<JsonObject> cities;
    final List<JsonObject> areas;
    final List<JsonObject> numberSegments;
    final List<JsonObject> enterprises;
    final List<JsonObject> customFields;
    final List<JsonObject> customers;
    final JsonObject summaryConfig;
    final List<JsonObject> summaryProgress;
    final List<JsonObject> summaryClassifies;
    final List<JsonObject> summaryTemplates;
    /** Submitted service summaries by callID. */
    final Map<String, JsonObject> summaries = new LinkedHashMap<>();
    final List<JsonObject> campaigns;
    final List<JsonObject> cdrs;
    final List<JsonObject> v1Records;
    final List<JsonObject> v1Tasks;
    final List<JsonObject> v1Plans;
    /** Customers that agents linked to calls: callID to customer id. */
    final Map<String, String> callCustomers = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000 * 10);

    private PlatformData(PlatformState state, JsonObject root) {
        this.state = state;
        resolveTimes(root, startOfToday());
        company = obj(root, "company");
        for (JsonObject agent : list(root, "agents")) {
            agents.put(str(agent, "agentId"), agent);
        }
        menus = obj(root, "menus");
        queues = list(root, "queues");
        loginStatuses = list(root, "loginStatuses");
        serviceStatuses = list(root, "serviceStatuses");
        outboundRoutes = obj(root, "outboundRoutes");
        regions = list(root, "regions");
        countries = list(root, "countries");
        provinces = list(root, "provinces");
        cities = list(root, "cities");
        areas = list(root, "areas");
        numberSegments = list(root, "numberSegments");
        enterprises = list(root, "enterprises");
        customFields = list(root, "customFields");
        customers = list(root, "customers");
        summaryConfig = obj(root, "summaryConfig");
        summaryProgress = list(root, "summaryProgress");
        summaryClassifies = list(root, "summaryClassifies");
        summaryTemplates = list(root, "summaryTemplates");
        campaigns = list(root, "campaigns");
        cdrs = list(root, "cdrs");
        v1Records = list(root, "v1Records");
        v1Tasks = list(root, "v1Tasks");
        v1Plans = list(root, "v1Plans");

        String companyId = str(company, "companyId");
        for (JsonObject data : agents.values()) {
            PlatformState.Agent agent = new PlatformState.Agent();
            agent.agentId = str(data, "agentId");
            agent.companyId = companyId;
            agent.agentName = str(data, "agentName");
            agent.callV6Flag = integer(data, "callV6Flag");
            agent.wrapUpDuration = integer(data, "wrapUpDuration");
            state.addAgent(agent);
        }
        for (JsonObject data : list(root, "extensions")) {
            PlatformState.Extension extension = new PlatformState.Extension();
            extension.ext = str(data, "ext");
            extension.password = str(data, "password");
            extension.domain = str(data, "domain");
            extension.agentId = str(data, "agentId");
            state.addExtension(extension);
            extLangCodes.put(extension.ext, str(data, "langCode"));
        }
        for (JsonObject queue : queues) {
            state.queueNames.put(str(queue, "queueID"), str(queue, "queueName"));
        }
        for (JsonObject summary : list(root, "summaries")) {
            summaries.put(str(summary, "callID"), completeSummary(summary));
        }
        state.customerLookup = this::customerAttachedData;
    }

    static PlatformData load(PlatformState state) throws IOException {
        JsonObject root;
        InputStream resource = PlatformStandIn.class.getResourceAsStream(DATA_RESOURCE);
        if (resource != null) {
            root = parse(resource);
        } else {
            Path file = Paths.get(DATA_FILE);
            if (!Files.exists(file)) {
                throw new IOException("platform data not found: put " + DATA_RESOURCE
                        + " on the class path, or run from the project folder (" + DATA_FILE + ")");
            }
            root = parse(Files.newInputStream(file));
        }
        return new PlatformData(state, root);
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    // ------------------------------------------------------------------ accounts

    JsonObject agentByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (JsonObject agent : agents.values()) {
            if (account.trim().equalsIgnoreCase(str(agent, "account"))) {
                return agent;
            }
        }
        return null;
    }

    /** The agent whose log-in token this is (the token that the log-in gives and the console shows). */
    JsonObject agentByLoginToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonObject agent : agents.values()) {
            if (token.equals(str(agent, "token"))) {
                return agent;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ numbers and customers

    /** Digits of a number, without a leading +, 0086 or 86 in front of a mobile number. */
    static String plainNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    static boolean sameNumber(String a, String b) {
        String x = plainNumber(a);
        return !x.isEmpty() && x.equals(plainNumber(b));
    }

    /** Province and city of a number from the longest matching number segment; blanks when none. */
    String[] numberArea(String number) {
        String digits = plainNumber(number);
        JsonObject best = null;
        for (JsonObject segment : numberSegments) {
            String prefix = str(segment, "prefix");
            if (prefix != null && digits.startsWith(prefix) && (best == null || prefix.length() > str(best, "prefix").length())) {
                best = segment;
            }
        }
        return best == null ? new String[]{"", ""} : new String[]{nonNull(str(best, "province")), nonNull(str(best, "city"))};
    }

    List<JsonObject> customersByNumber(String number) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : customers) {
            if (sameNumber(str(customer, "tel"), number)) {
                found.add(customer);
            }
        }
        return found;
    }

    JsonObject customer(String id) {
        return id == null ? null : find(customers, "id", id);
    }

    /** PlatformState.customerLookup: what a call to or from this number carries. */
    private Map<String, String> customerAttachedData(String number) {
        Map<String, String> data = new LinkedHashMap<>();
        synchronized (state) {
            List<JsonObject> found = customersByNumber(number);
            if (!found.isEmpty()) {
                data.put("customerNick", str(found.get(0), "nick"));
                data.put("customerId", str(found.get(0), "id"));
            }
            String[] area = numberArea(number);
            if (!area[0].isEmpty()) {
                data.put("customerProvince", area[0]);
            }
            if (!area[1].isEmpty()) {
                data.put("customerCity", area[1]);
            }
        }
        return data;
    }

    String placeName(List<JsonObject> places, String idKey, String id, String nameKey) {
        JsonObject place = id == null || id.isEmpty() ? null : find(places, idKey, id);
        return place == null ? "" : nonNull(str(place, nameKey));
    }

    // ------------------------------------------------------------------ agents

    PlatformState.Agent liveAgent(String agentId) {
        return state.agents.get(agentId);
    }

    /**
     * Binds each extension that an agent signed in with to that agent (and to no one else), so the
     * binding stays after the agent signs out, as the platform keeps it.
     */
    void syncBindings() {
        for (PlatformState.Agent agent : state.agents.values()) {
            if (agent.callV6Flag != 1 || PlatformState.STATE_OFFLINE.equals(agent.agentState) || isEmpty(agent.bindExt)) {
                continue;
            }
            PlatformState.Extension signedIn = state.extensions.get(agent.bindExt);
            if (signedIn == null || agent.agentId.equals(signedIn.agentId)) {
                continue;
            }
            for (PlatformState.Extension extension : state.extensions.values()) {
                if (agent.agentId.equals(extension.agentId)) {
                    extension.agentId = null;
                }
            }
            signedIn.agentId = agent.agentId;
        }
    }

    /** The extension bound to the agent, or "". */
    String boundExt(String agentId) {
        syncBindings();
        for (PlatformState.Extension extension : state.extensions.values()) {
            if (agentId.equals(extension.agentId)) {
                return extension.ext;
            }
        }
        return "";
    }

    /** Queues the agent belongs to, with its check-in kind (0 fixed, 1 optional). */
    List<JsonObject> agentQueues(String agentId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject queue : queues) {
            for (JsonObject member : list(queue, "members")) {
                if (agentId.equals(str(member, "agentId"))) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("queueID", str(queue, "queueID"));
                    entry.addProperty("queueName", str(queue, "queueName"));
                    entry.addProperty("queueWeight", integer(queue, "queueWeight"));
                    entry.addProperty("checkin", integer(member, "checkin"));
                    result.add(entry);
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ calls

    /** One call as the records show it: from the data file or a call this run made. */
    static final class CallView {
        String callID;
        /** 2 inbound, 3 outbound. */
        int callType;
        String agentId;
        String number;
        long startTime;
        /** When the agent and the customer were connected, 0 if never. */
        long bridgeTime;
        int talkSeconds;
        boolean failed;
        String customerId;
        String campaignId;
        String recordId;
        String taskDetailId;
        String satisfyResult = "";
        /** 1 direct, 2 transferred to this agent. */
        int dialType = 1;
        String fromAgentId;
        int fromTalkSeconds;
        String gatewayNumber;
        /** A call made during this run (not from the data file). */
        boolean live;
        boolean inProgress;

        boolean answered() {
            return bridgeTime > 0;
        }
    }

    /** Every call: the data file's, then the ones released this run, then (when asked) the ones going on. */
    List<CallView> calls(boolean withCurrent) {
        List<CallView> result = new ArrayList<>();
        for (JsonObject cdr : cdrs) {
            CallView view = new CallView();
            view.callID = str(cdr, "callID");
            view.callType = integer(cdr, "callType");
            view.agentId = str(cdr, "agentId");
            view.number = str(cdr, "number");
            view.startTime = number(cdr, "start");
            view.talkSeconds = integer(cdr, "talkSeconds");
            view.bridgeTime = view.talkSeconds > 0 ? view.startTime + integer(cdr, "ringSeconds") * 1000L : 0;
            view.failed = bool(cdr, "failed");
            view.customerId = str(cdr, "customerId");
            view.campaignId = str(cdr, "campaignId");
            view.recordId = str(cdr, "recordId");
            JsonObject satisfaction = obj(cdr, "satisfaction");
            if (satisfaction != null) {
                JsonArray array = new JsonArray();
                array.add(satisfaction);
                view.satisfyResult = array.toString();
            }
            if (cdr.has("dialType")) {
                view.dialType = integer(cdr, "dialType");
            }
            view.fromAgentId = str(cdr, "fromAgentId");
            view.fromTalkSeconds = integer(cdr, "fromTalkSeconds");
            view.gatewayNumber = cdr.has("gatewayNumber") ? str(cdr, "gatewayNumber") : str(company, "hotline");
            result.add(view);
        }
        for (PlatformState.Call call : state.callHistory) {
            result.add(view(call));
        }
        if (withCurrent) {
            for (PlatformState.Agent agent : state.agents.values()) {
                if (agent.call != null) {
                    result.add(view(agent.call));
                }
            }
        }
        for (CallView view : result) {
            String linked = callCustomers.get(view.callID);
            if (linked != null) {
                view.customerId = linked;
            }
        }
        return result;
    }

    private CallView view(PlatformState.Call call) {
        CallView view = new CallView();
        view.callID = call.callID;
        view.callType = "Inbound".equals(call.callType) ? 2 : 3;
        view.agentId = call.agentId;
        view.number = call.otherDN;
        view.startTime = call.createTime;
        view.bridgeTime = call.answerTime;
        long end = call.endTime > 0 ? call.endTime : System.currentTimeMillis();
        view.talkSeconds = call.answerTime > 0 ? (int) Math.max(1, (end - call.answerTime) / 1000) : 0;
        view.customerId = call.attachedData.get("customerId");
        view.campaignId = call.attachedData.get("campaignId");
        view.recordId = call.attachedData.get("campaignRecordId");
        view.taskDetailId = call.attachedData.get("taskDetailId");
        if (call.satisfactionSent) {
            JsonArray array = new JsonArray();
            array.add(obj(company, "customerSatisfaction").deepCopy());
            view.satisfyResult = array.toString();
        }
        view.gatewayNumber = view.callType == 2 ? str(company, "hotline") : outboundNumber(call.agentId);
        view.live = true;
        view.inProgress = !"released".equals(call.stage);
        return view;
    }

    CallView call(String callID) {
        if (callID == null) {
            return null;
        }
        for (CallView view : calls(true)) {
            if (callID.equals(view.callID)) {
                return view;
            }
        }
        return null;
    }

    /** The number an agent's outbound calls show, from its chosen outbound rule. */
    String outboundNumber(String agentId) {
        JsonObject agent = agents.get(agentId);
        JsonObject route = agent == null ? null : obj(agent, "outboundRoute");
        if (route != null && "3".equals(str(route, "rule")) && !isEmpty(str(route, "number"))) {
            return str(route, "number");
        }
        return str(company, "hotline");
    }

    // ------------------------------------------------------------------ summaries

    /** A summary from the data file, completed with the names, codes and field details it refers to. */
    private JsonObject completeSummary(JsonObject summary) {
        JsonObject full = summary.deepCopy();
        List<String> names = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        for (String id : nonNull(str(summary, "summaryClassifyIds")).split(",")) {
            JsonObject classify = id.isEmpty() ? null : find(summaryClassifies, "id", id);
            if (classify != null) {
                names.add(str(classify, "classifyName"));
                codes.add(str(classify, "classifyCode"));
            }
        }
        full.addProperty("summaryClassifyNames", String.join(",", names));
        full.addProperty("summaryClassifyCodes", String.join(",", codes));
        JsonObject template = find(summaryTemplates, "id", str(summary, "summaryTemplateId"));
        full.addProperty("summaryTemplateName", template == null ? "" : str(template, "templateName"));
        JsonArray fields = new JsonArray();
        List<JsonObject> templateFields = template == null ? Collections.<JsonObject>emptyList() : templateFields(template);
        for (JsonObject given : list(summary, "customerFields")) {
            for (JsonObject field : templateFields) {
                if (str(field, "templateFieldId").equals(str(given, "templateFieldId"))) {
                    JsonObject filled = field.deepCopy();
                    JsonElement value = given.get("fieldValue");
                    if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                        filled.addProperty("fieldValue", formatTime(value.getAsLong()));
                    } else {
                        filled.addProperty("fieldValue", str(given, "fieldValue"));
                    }
                    fields.add(filled);
                }
            }
        }
        full.add("customerFields", fields);
        return full;
    }

    /** A template's custom fields as CusFieldConfig objects (the field's kind and options come from the field list). */
    List<JsonObject> templateFields(JsonObject template) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject ref : list(template, "fields")) {
            JsonObject field = find(customFields, "fieldId", str(ref, "fieldId"));
            if (field == null) {
                continue;
            }
            JsonObject config = fieldConfig(field);
            config.addProperty("templateFieldId", str(ref, "templateFieldId"));
            config.addProperty("fillFlag", integer(ref, "fillFlag"));
            result.add(config);
        }
        return result;
    }

    /** A custom field as CusFieldConfig. */
    JsonObject fieldConfig(JsonObject field) {
        JsonObject config = new JsonObject();
        config.addProperty("fieldId", str(field, "fieldId"));
        config.addProperty("templateFieldId", str(field, "fieldId"));
        config.addProperty("fieldName", str(field, "fieldName"));
        config.addProperty("fieldType", integer(field, "fieldType"));
        config.addProperty("fieldValue", "");
        config.addProperty("openFlag", integer(field, "openFlag"));
        config.addProperty("fillFlag", integer(field, "fillFlag"));
        config.add("cusFieldDataInfoList", options(field));
        return config;
    }

    JsonArray options(JsonObject field) {
        JsonArray options = new JsonArray();
        for (JsonObject option : list(field, "options")) {
            options.add(option.deepCopy());
        }
        return options;
    }

    // ------------------------------------------------------------------ times

    static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Turns every "-2d 10:30" text in the tree into epoch milliseconds. */
    private static void resolveTimes(JsonElement element, long today) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    Long time = relativeTime(value.getAsString(), today);
                    if (time != null) {
                        entry.setValue(new JsonPrimitive(time));
                    }
                } else {
                    resolveTimes(value, today);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                resolveTimes(item, today);
            }
        }
    }

    private static Long relativeTime(String text, long today) {
        Matcher matcher = RELATIVE_TIME.matcher(text.trim());
        if (!matcher.matches()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today);
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(1).replace("+", "")));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(3)));
        calendar.set(Calendar.SECOND, matcher.group(4) == null ? 0 : Integer.parseInt(matcher.group(4)));
        return calendar.getTimeInMillis();
    }

    static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    /**
     * A time the app sends: epoch seconds or milliseconds, or "yyyy-MM-dd HH:mm[:ss]" local time.
     * Returns epoch milliseconds, or -1 when it is none of these.
     */
    static long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1;
        }
        String value = text.trim();
        if (value.matches("\\d{1,11}")) {
            return Long.parseLong(value) * 1000L;
        }
        if (value.matches("\\d{12,}")) {
            return Long.parseLong(value);
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(value).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ JSON helpers

    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static int integer(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(element.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long number(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(element.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    static JsonObject obj(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** The objects of an array member; a missing array is created, so additions persist. */
    static List<JsonObject> list(JsonObject object, String key) {
        List<JsonObject> result = new ArrayList<>();
        if (object == null) {
            return result;
        }
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return result;
        }
        for (JsonElement item : element.getAsJsonArray()) {
            if (item.isJsonObject()) {
                result.add(item.getAsJsonObject());
            }
        }
        return result;
    }

    static JsonObject find(List<JsonObject> objects, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject object : objects) {
            if (value.equals(str(object, key))) {
                return object;
            }
        }
        return null;
    }

    static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value);
    }

    /** One page of a list: pageNo counts from 1; pageSize 0 or less means all. */
    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageSize <= 0) {
            return all;
        }
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
