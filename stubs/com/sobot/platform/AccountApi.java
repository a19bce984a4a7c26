/*
 * Stand-in for the call-center platform: the HTTP log-in paths (account/password log-in, the
 * agent's service info and function menus, access tokens, log-out).
 */
package com.sobot.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import static com.sobot.platform.PlatformData.integer;
import static com.sobot.platform.PlatformData.str;

/**
 * <pre>
 * basic-login/serviceAppLogin/4   form loginUser, loginPwd        -> item: the agent's log-in token
 * basic-config-service/consoleAuth/queryAppAgentMenus  header temp-id
 *                                 -> item: service info (serviceId, companyId, callV6Flag, ...), items: menu tree
 * tokens/getToken                 header temp-id                  -> {accessToken} (no envelope)
 * basic-login/serviceLogOut/4     form loginUser, header temp-id  -> the agent's access tokens end
 * </pre>
 */
final class AccountApi {

    private final HttpApiServer server;
    private final PlatformData data;
    private final PlatformState state;

    AccountApi(HttpApiServer server) {
        this.server = server;
        this.data = server.data;
        this.state = server.state;
    }

    void register() {
        server.route("basic-login/serviceAppLogin/4", this::login);
        server.route("basic-config-service/consoleAuth/queryAppAgentMenus", this::menus);
        server.route("tokens/getToken", this::accessToken);
        server.route("basic-login/serviceLogOut/4", this::logout);
    }

    private HttpApiServer.Reply login(HttpApiServer.Req req) {
        synchronized (state) {
            String account = req.p("loginUser");
            String password = req.p("loginPwd");
            if (PlatformData.isEmpty(account) || PlatformData.isEmpty(password)) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "账号和密码不能为空");
            }
            JsonObject agent = data.agentByAccount(account);
            if (agent == null || !password.equals(str(agent, "password"))) {
                return HttpApiServer.failure("100002", "账号或密码错误");
            }
            JsonObject body = HttpApiServer.envelope(HttpApiServer.OK, "登录成功");
            body.addProperty("item", str(agent, "token"));
            return HttpApiServer.Reply.json(body);
        }
    }

    private HttpApiServer.Reply menus(HttpApiServer.Req req) {
        synchronized (state) {
            JsonObject agent = data.agentByLoginToken(req.tempId);
            if (agent == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_AUTH, "登录信息已失效，请重新登录");
            }
            JsonObject info = new JsonObject();
            info.addProperty("serviceId", str(agent, "agentId"));
            info.addProperty("companyId", str(data.company, "companyId"));
            info.addProperty("callV6Flag", integer(agent, "callV6Flag"));
            info.addProperty("cusRoleId", str(agent, "cusRoleId"));
            info.addProperty("region", integer(agent, "region"));
            info.addProperty("phoneNo", str(agent, "phone"));
            info.addProperty("hideFlag", PlatformData.bool(agent, "hideFlag"));
            info.addProperty("newBossSwitch", integer(agent, "newBossSwitch"));
            info.addProperty("language", str(agent, "language"));
            info.addProperty("serviceLanguage", str(agent, "language"));
            info.add("globalPermissions", new JsonArray());
            JsonElement tree = data.menus.get(str(agent, "menus"));
            JsonArray items = tree != null && tree.isJsonArray() ? menuTree(tree.getAsJsonArray()) : new JsonArray();
            JsonObject body = HttpApiServer.envelope(HttpApiServer.OK, "");
            body.add("item", info);
            body.add("items", items);
            return HttpApiServer.Reply.json(body);
        }
    }

    /** The menu tree with hasChildren set where a node has children. */
    private static JsonArray menuTree(JsonArray nodes) {
        JsonArray result = new JsonArray();
        for (JsonElement node : nodes) {
            JsonObject source = node.getAsJsonObject();
            JsonObject copy = new JsonObject();
            copy.addProperty("code", str(source, "code"));
            copy.addProperty("name", str(source, "name"));
            JsonElement children = source.get("children");
            boolean hasChildren = children != null && children.isJsonArray() && children.getAsJsonArray().size() > 0;
            copy.addProperty("hasChildren", hasChildren);
            if (hasChildren) {
                copy.add("children", menuTree(children.getAsJsonArray()));
            }
            result.add(copy);
        }
        return result;
    }

    private HttpApiServer.Reply accessToken(HttpApiServer.Req req) {
        synchronized (state) {
            JsonObject agent = data.agentByLoginToken(req.tempId);
            if (agent == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_AUTH, "登录信息已失效，请重新登录");
            }
            String token = "at-" + UUID.randomUUID().toString().replace("-", "");
            state.tokens.put(token, str(agent, "agentId"));
            JsonObject body = new JsonObject();
            body.addProperty("accessToken", token);
            return HttpApiServer.Reply.json(body);
        }
    }

    private HttpApiServer.Reply logout(HttpApiServer.Req req) {
        synchronized (state) {
            JsonObject agent = data.agentByLoginToken(req.tempId);
            if (agent == null) {
                return HttpApiServer.failure(HttpApiServer.ERR_AUTH, "登录信息已失效，请重新登录");
            }
            String account = req.p("loginUser");
            if (account != null && !account.trim().equalsIgnoreCase(str(agent, "account"))) {
                return HttpApiServer.failure(HttpApiServer.ERR_PARAM, "账号与登录信息不符");
            }
            String agentId = str(agent, "agentId");
            Iterator<Map.Entry<String, String>> tokens = state.tokens.entrySet().iterator();
            while (tokens.hasNext()) {
                if (agentId.equals(tokens.next().getValue())) {
                    tokens.remove();
                }
            }
            return HttpApiServer.ok("退出成功");
        }
    }
}
