/*
 * Stand-in for the call-center platform: the HTTP paths about customers (the v1 app-user paths
 * and the v6 user paths share one customer list), customer and summary custom fields, the
 * country/province/city/area lists and the companies a customer may belong to.
 */
package com.sobot.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.sobot.platform.PlatformData.integer;
import static com.sobot.platform.PlatformData.isEmpty;
import static com.sobot.platform.PlatformData.nonNull;
import static com.sobot.platform.PlatformData.obj;
import static com.sobot.platform.PlatformData.str;

/**
 * A customer in the data holds ids for its company and places and a "fields" map of custom
 * field values (fieldId to text); answers give the names (SobotCallCustomerModel).
 */
final class CustomerApi {

    private static final String[] TEXT_KEYS = {"nick", "uname", "tel", "email", "qq", "wx", "remark", "source", "isVip"};

    private final HttpApiServer server;
    private final PlatformData data;
    private final PlatformState state;

    CustomerApi(HttpApiServer server) {
        this.server = server;
        this.data = server.data;
        this.state = server.state;
    }

    void register() {
        server.route("crm-user-service/appUser/getAppUserInfoByPhoneNo/4", this::customerByPhone);
        server.route("crm-user-service/appUser/addAppUserInfo", this::addAppUser);
        server.route("crm-user-service/appUser/updateAppUserInfo", this::updateAppUser);
        server.route("crm-user-service/appUser/getAppUserList", this::workOrderUsers);
        server.routePattern("crm-user-service/user/detail/{id}", this::detail);
        server.route("crm-user-service/user/listByPage", this::search);
        server.route("crm-user-service/user/save", this::save);
        server.routePattern("crm-user-service/user/update/{id}", this::update);
        server.route("crm-user-service/appEnterprise/getAppEnterpriseList", this::enterprises);
        server.route("basic-config-service/customField/queryFieldInfoList", this::fields);
        server.route("basic-config-service/customField/getCountryList", this::countries);
        server.route("basic-config-service/customField/getProvinceListByCountryId", this::provinces);
        server.route("basic-config-service/customField/getCityList", this::cities);
        server.route("basic-config-service/customField/getAreaList", this::areas);
    }

    /** SobotCallCustomerModel */
    private JsonObject model(JsonObject customer) {
        JsonObject model = new JsonObject();
        model.addProperty("id", str(customer, "id"));
        for (String key : TEXT_KEYS) {
            model.addProperty(key, nonNull(str(customer, key)));
        }
        model.addProperty("img", nonNull(str(customer, "img")));
        model.addProperty("enterpriseName", data.placeName(data.enterprises, "enterpriseId", str(customer, "enterpriseId"), "enterpriseName"));
        model.addProperty("countryName", data.placeName(data.countries, "countryId", str(customer, "countryId"), "countryName"));
        model.addProperty("proviceName", data.placeName(data.provinces, "provinceId", str(customer, "provinceId"), "provinceName"));
        model.addProperty("cityName", data.placeName(data.cities, "cityId", str(customer, "cityId"), "cityName"));
        model.addProperty("areaName", data.placeName(data.areas, "areaId", str(customer, "areaId"), "areaName"));
        for (String key : new String[]{"enterpriseId", "countryId", "provinceId", "cityId", "areaId"}) {
            model.addProperty(key, nonNull(str(customer, key)));
        }
        JsonObject fields = obj(customer, "fields");
        model.add("fields", fields == null ? new JsonObject() : fields.deepCopy());
        model.addProperty("encryptCustomerNumber", nonNull(str(customer, "tel")));
        model.addProperty("hiddenFlag", integer(customer, "hiddenFlag"));
        model.addProperty("user", true);
        return model;
    }

    /**
     * Copies what the request gives onto the customer: the text fields, the company and places
     * (by id or by name), and custom field values (keys that are customer field ids). Returns an
     * error text or null.
     */
    private String apply(JsonObject customer, Map<String, String> params) {
        String email = params.get("email");
        if (!isEmpty(email) && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "邮箱格式不正确";
        }
        for (String key : TEXT_KEYS) {
            if (params.containsKey(key) && params.get(key) != null) {
                customer.addProperty(key, params.get(key).trim());
            }
        }
        if (params.containsKey("hiddenFlag")) {
            customer.addProperty("hiddenFlag", params.get("hiddenFlag"));
        }
        String error = place(customer, params, "enterpriseId", "enterpriseName", data.enterprises, "enterpriseName");
        if (error == null) {
            error = place(customer, params, "countryId", "countryName", data.countries, "countryName");
        }
        if (error == null) {
            error = place(customer, params, "provinceId", "proviceName", data.provinces, "provinceName");
        }
        if (error == null) {
            error = place(customer, params, "cityId", "cityName", data.cities, "cityName");
        }
        if (error == null) {
            error = place(customer, params, "areaId", "areaName", data.areas, "areaName");
        }
        if (error != null) {
            return error;
        }
        JsonObject fields = obj(customer, "fields");
        if (fields == null) {
            fields = new JsonObject();
            customer.add("fields", fields);
        }
        for (JsonObject field : data.customFields) {
            String fieldId = str(field, "fieldId");
            if (integer(field, "mode") == 1 && params.containsKey(fieldId)) {
                fields.addProperty(fieldId, optionNames(field, nonNull(params.get(fieldId))));
            }
        }
        return null;
    }

    /** A choice field's value as its option names (the app sends option values, comma-joined); other text as it is. */
    private static String optionNames(JsonObject field, String value) {
        List<String> names = new ArrayList<>();
        for (String part : value.split(",")) {
            JsonObject option = PlatformData.find(PlatformData.list(field, "options"), "dataValue", part.trim());
            if (option == null) {
                return value;
            }
            names.add(str(option, "dataName"));
        }
        return String.join(",", names);
    }

    /** A company or place given by id or by name; "" clears it. */
    private static String place(JsonObject customer, Map<String, String> params, String idKey, String nameKey,
                                List<JsonObject> places, String placeNameKey) {
        if (params.containsKey(idKey)) {
            String id = nonNull(params.get(idKey));
            if (!id.isEmpty() && PlatformData.find(places, idKey, id) == null) {
                return "所选内容不存在：" + id;
            }
            customer.addProperty(idKey, id);
        } else if (params.containsKey(nameKey)) {
            String name = nonNull(params.get(nameKey)).trim();
            JsonObject found = name.isEmpty() ? null : PlatformData.find(places, placeNameKey, name);
            if (!name.isEmpty() && found == null) {
                return "所选内容不存在：" + name;
            }
            customer.addProperty(idKey, found == null ? "" : str(found, idKey));
        }
        return null;
    }

    private JsonObject create(Map<String, String> params, StringBuilder error) {
        if (isEmpty(params.get("nick"))) {
            error.append("客户昵称不能为空");
            return null;
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("id", data.newId("U"));
        customer.addProperty("source", "0");
        customer.addProperty("isVip", "0");
        customer.add("fields", new JsonObject());
        String problem = apply(customer, params);
        if (problem != null) {
            error.append(problem);
            return null;
        }
        data.customers.add(customer);
        return customer;
    }

    // ------------------------------------------------------------------ v1 app users

    private HttpApiServer.Reply customerByPhone(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            List<JsonObject> found = data.customersByNumber(req.p("phoneNo"));
            return HttpApiServer.item(found.isEmpty() ? JsonNull.INSTANCE : model(found.get(0)));
        }
    }

    private HttpApiServer.Reply addAppUser(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            StringBuilder error = new StringBuilder();
            JsonObject customer = create(req.params, error);
            if (customer == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, error.toString());
            }
            return HttpApiServer.item(model(customer));
        }
    }

    private HttpApiServer.Reply updateAppUser(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            return updateCustomer(req.p("id"), req.params);
        }
    }

    private HttpApiServer.Reply updateCustomer(String id, Map<String, String> params) {
        JsonObject customer = data.customer(id);
        if (customer == null) {
            return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "客户不存在");
        }
        if (params.containsKey("nick") && isEmpty(params.get("nick"))) {
            return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "客户昵称不能为空");
        }
        JsonObject changed = customer.deepCopy();
        String error = apply(changed, params);
        if (error != null) {
            return HttpApiServer.failure(HttpApiServer.ERR_PARAM, error);
        }
        for (Map.Entry<String, JsonElement> entry : changed.entrySet()) {
            customer.add(entry.getKey(), entry.getValue());
        }
        return HttpApiServer.item(model(customer));
    }

    private HttpApiServer.Reply workOrderUsers(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonArray users = new JsonArray();
            for (JsonObject customer : data.customersByNumber(req.p("callNum"))) {
                JsonObject user = new JsonObject();
                user.addProperty("nick", nonNull(str(customer, "nick")));
                user.addProperty("img", nonNull(str(customer, "img")));
                users.add(user);
            }
            return HttpApiServer.items(users);
        }
    }

    // ------------------------------------------------------------------ v6 users

    private HttpApiServer.Reply detail(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonObject customer = data.customer(req.group(0));
            if (customer == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_NOT_FOUND, "客户不存在");
            }
            return HttpApiServer.item(model(customer));
        }
    }

    /** searchType 4: by phone number; otherwise the content is looked for in nick, name and number. */
    private HttpApiServer.Reply search(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            String content = nonNull(req.p("content")).trim();
            List<JsonObject> found = new ArrayList<>();
            if ("4".equals(req.p("searchType"))) {
                found.addAll(data.customersByNumber(content));
            } else {
                for (JsonObject customer : data.customers) {
                    if (content.isEmpty() || nonNull(str(customer, "nick")).contains(content)
                            || nonNull(str(customer, "uname")).contains(content) || nonNull(str(customer, "tel")).contains(content)) {
                        found.add(customer);
                    }
                }
            }
            JsonArray items = new JsonArray();
            for (JsonObject customer : PlatformData.page(found, req.i("pageNo", 1), req.i("pageSize", 0))) {
                items.add(model(customer));
            }
            return HttpApiServer.items(items);
        }
    }

    private HttpApiServer.Reply save(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            if (!isEmpty(req.p("id"))) {
                return updateCustomer(req.p("id"), req.params);
            }
            StringBuilder error = new StringBuilder();
            JsonObject customer = create(req.params, error);
            if (customer == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, error.toString());
            }
            return HttpApiServer.item(model(customer));
        }
    }

    private HttpApiServer.Reply update(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            return updateCustomer(req.group(0), req.params);
        }
    }

    private HttpApiServer.Reply enterprises(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            String keyword = nonNull(req.p("keyword")).trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject enterprise : data.enterprises) {
                if (nonNull(str(enterprise, "enterpriseName")).contains(keyword)) {
                    found.add(enterprise.deepCopy());
                }
            }
            return HttpApiServer.items(PlatformData.array(PlatformData.page(found, req.i("currentPage", 1), req.i("limit", 0))));
        }
    }

    // ------------------------------------------------------------------ custom fields and places

    /** mode 1: customer fields; mode 3: service summary fields. */
    private HttpApiServer.Reply fields(HttpApiServer.Req req) throws Exception {
        synchronized (state) {
            server.agent(req);
            int mode = req.i("mode", 1);
            JsonArray items = new JsonArray();
            for (JsonObject field : data.customFields) {
                if (integer(field, "mode") != mode) {
                    continue;
                }
                JsonObject entity = new JsonObject();
                JsonObject config = data.fieldConfig(field);
                config.remove("cusFieldDataInfoList");
                entity.add("cusFieldConfig", config);
                entity.add("cusFieldDataInfoList", data.options(field));
                items.add(entity);
            }
            return HttpApiServer.items(items);
        }
    }

    private HttpApiServer.Reply places(HttpApiServer.Req req, List<JsonObject> places, String parentKey, String parentId,
                                       String idKey, String nameKey) throws Exception {
        synchronized (state) {
            server.agent(req);
            JsonArray items = new JsonArray();
            for (JsonObject place : places) {
                if (parentKey == null || nonNull(parentId).equals(str(place, parentKey))) {
                    JsonObject model = new JsonObject();
                    model.addProperty(idKey, str(place, idKey));
                    model.addProperty(nameKey, str(place, nameKey));
                    items.add(model);
                }
            }
            return HttpApiServer.items(items);
        }
    }

    private HttpApiServer.Reply countries(HttpApiServer.Req req) throws Exception {
        return places(req, data.countries, null, null, "countryId", "countryName");
    }

    private HttpApiServer.Reply provinces(HttpApiServer.Req req) throws Exception {
        return places(req, data.provinces, "countryId", req.p("countryId"), "provinceId", "provinceName");
    }

    private HttpApiServer.Reply cities(HttpApiServer.Req req) throws Exception {
        return places(req, data.cities, "provinceId", req.p("provinceId"), "cityId", "cityName");
    }

    private HttpApiServer.Reply areas(HttpApiServer.Req req) throws Exception {
        return places(req, data.areas, "cityId", req.p("cityId"), "areaId", "areaName");
    }
}
