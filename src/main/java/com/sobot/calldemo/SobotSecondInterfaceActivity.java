/*
 * Tests one SDK call per screen. onCreate shows the call's name and sample parameters from the
 * intent extras and puts the sample into the editable field. Tapping the request button parses
 * that text as a JSON object, and request branches on requestFunName to map its fields onto the
 * matching SDK, service or STOMP call. Every outcome, whether from a SobotResultBlock, a query
 * callback or a local error, ends in showResult, which switches to the UI thread because callbacks
 * may arrive on other threads.
 */
package com.sobot.calldemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callsdk.SobotCallOpenApi;
import com.sobot.callsdk.ZCSobotCallApi;
import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.model.SobotCallConfigEntity;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 接口测试第二页：显示接口名称和参数示例，按输入的参数（JSON，格式同示例）调用 requestFunName 指定的接口，并显示返回结果。
 */
public class SobotSecondInterfaceActivity extends Activity implements View.OnClickListener {

    /**
     * Set from the intent; it picks the branch in request, and a name with no branch ends in an
     * error message.
     */
    private String requestFunName;
    private EditText et_params;
    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sobot_h11_activity_second_interface);
        String requestName = getIntent().getStringExtra("requestName");
        requestFunName = getIntent().getStringExtra("requestFunName");
        String requestParamExample = getIntent().getStringExtra("requestParamExample");
        String requestParamExampleUrl = getIntent().getStringExtra("requestParamExampleUrl");

        findViewById(R.id.sobot_demo_tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.sobot_demo_tv_title)).setText(requestName);
        ((TextView) findViewById(R.id.h11_tv_fun_name)).setText(requestFunName);
        ((TextView) findViewById(R.id.h11_tv_param_example)).setText(requestParamExample);
        // The doc row is made visible only when a doc address was passed.
        if (!TextUtils.isEmpty(requestParamExampleUrl)) {
            findViewById(R.id.h11_ll_param_doc).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.h11_tv_param_doc)).setText(requestParamExampleUrl);
        }
        et_params = (EditText) findViewById(R.id.h11_et_params);
        // 示例即可编辑的参数
        et_params.setText(requestParamExample);
        tv_result = (TextView) findViewById(R.id.h11_tv_result);
        findViewById(R.id.h11_tv_request).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sobot_demo_tv_left) {
            finish();
        } else if (view.getId() == R.id.h11_tv_request) {
            String text = et_params.getText().toString().trim();
            JSONObject params;
            try {
                // Blank input becomes an empty object, so calls that need no parameters can run
                // with an empty field.
                params = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                showResult("参数格式错误：" + e.getMessage());
                return;
            }
            // Placeholder until a callback replaces it; branches that finish at once overwrite it
            // straight away.
            showResult("请求中…");
            try {
                request(params);
            } catch (JSONException e) {
                showResult("参数错误：" + e.getMessage());
            }
        }
    }

    /**
     * 按接口名调用：座席状态、通话控制走 SobotCallOpenApi，初始化、登录、呼叫版本、语言走 ZCSobotCallApi，查询走 SobotCallService；
     * 签入、外呼与 SDK 的页面一样直接发 STOMP 请求。
     */
    private void request(JSONObject params) throws JSONException {
        // Shared result display: a status word, then msg, then data as JSON. For example, success
        // with msg "ok" and null data shows 成功, a newline and ok.
        final SobotResultBlock block = new SobotResultBlock() {
            @Override
            public void resultBolok(SobotResultCode code, String msg, Object data) {
                showResult((code == SobotResultCode.CODE_SUCCEEDED ? "成功" : "失败") + "\n" + (msg == null ? "" : msg) + toJson(data));
            }
        };
        if ("initWithConfig".equals(requestFunName)) {
            SobotCallConfigEntity entity = new SobotCallConfigEntity();
            // optString returns an empty string for missing keys, so absent hosts are set as empty
            // strings.
            entity.setOpenApiHost(params.optString("openApiHost"));
            entity.setCallApiHost(params.optString("callApiHost"));
            entity.setStompSocketUri(params.optString("stompSocketUri"));
            entity.setJanusSocketUri(params.optString("janusSocketUri"));
            entity.setSipProxy(params.optString("sipProxy"));
            // init runs before setHost, and success is shown without waiting for either call to
            // report back.
            ZCSobotCallApi.init(getApplication());
            ZCSobotCallApi.setHost(getApplication(), entity);
            showResult("SDK初始化成功");
        } else if ("loginWithAcount".equals(requestFunName)) {
            // 只登录，留在测试页继续调用其它接口；V6 座席像呼叫页一样连上 STOMP，签入等请求才能发出
            ZCSobotCallApi.loginUser(this, params.optString("loginUser"), params.optString("loginPwd"), false, new SobotResultBlock() {
                @Override
                public void resultBolok(SobotResultCode code, String msg, Object data) {
                    SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
                    if (code == SobotResultCode.CODE_SUCCEEDED && serviceInfo != null && serviceInfo.getCallV6Flag() == 1) {
                        connectStomp();
                    }
                    // The result is forwarded to the shared block whether or not a STOMP
                    // connection was started.
                    block.resultBolok(code, msg, data);
                }
            });
        } else if ("agentLogin".equals(requestFunName)) {
            Object thisQueues = params.opt("thisQueues");
            // 示例里的技能组是序列化后的数组文字，按数组发送
            if (thisQueues instanceof String && ((String) thisQueues).trim().startsWith("[")) {
                params.put("thisQueues", new JSONArray((String) thisQueues));
            }
            sendStompRequest("RequestAgentLogin", params, block);
        } else if ("makeCall".equals(requestFunName)) {
            // 与外呼页相同：privacyNumber 放在 userData 里
            String privacyNumber = params.optString("privacyNumber");
            // Always removed from the top level. userData is added only for a non-empty value, and
            // it replaces any userData in the input.
            params.remove("privacyNumber");
            if (!TextUtils.isEmpty(privacyNumber)) {
                JSONObject userData = new JSONObject();
                userData.put("privacyNumber", privacyNumber);
                params.put("userData", userData);
            }
            sendStompRequest("RequestMakeCall", params, block);
        } else if ("agentNotReady".equals(requestFunName)) {
            SobotCallOpenApi.agentNotReady(this, params.optString("reasonCode"), block);
        } else if ("queryAvailableQueues".equals(requestFunName)) {
            SobotCallOpenApi.queryAvailableQueues(this, block);
        } else if ("queryUnusedExts".equals(requestFunName)) {
            // queryUnusedExts takes a SobotResultCallBack, so its result is shown through
            // ResultCallBack rather than the shared block.
            SobotCallOpenApi.queryUnusedExts(this, new ResultCallBack<>());
        } else if ("changedPlayCategory".equals(requestFunName)) {
            SobotCallOpenApi.changedPlayCategory(this, params.optBoolean("isSpeakerphoneOn"), block);
        } else if ("sendSatisfaction".equals(requestFunName)) {
            // optInt gives 0 when the key is missing.
            SobotCallOpenApi.sendSatisfacion(this, params.optInt("autoSatisfy"), block);
        } else if ("delayCallAfterWork".equals(requestFunName)) {
            SobotCallOpenApi.delayCallAfterWork(this, params.optInt("delayTime"), block);
        } else if ("sendDtmf".equals(requestFunName)) {
            SobotCallOpenApi.sendDtmf(this, params.optString("dtmfDigits"), block);
        } else if ("updateLanguage".equals(requestFunName)) {
            ZCSobotCallApi.updateLanguage(this, params.optString("language"));
            // Shows the language string read back from preferences after the update, or empty if
            // none is stored.
            showResult("成功\n" + CallBaseSharedPreferencesUtils.getInstance(this).get("SobotLanguageStr", ""));
        } else if ("setCallVersion".equals(requestFunName)
                || "getCallVersion".equals(requestFunName)
                || "deleteCallVersion".equals(requestFunName)
                || "updateLoginUserInfo".equals(requestFunName)) {
            SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
            // These calls need the logged-in agent's info; without it they stop with a message.
            if (serviceInfo == null) {
                showResult("失败\n请先登录");
                return;
            }
            if ("updateLoginUserInfo".equals(requestFunName)) {
                // callVersion 0 用保存的版本；结果显示更新后的 callV6Flag
                ZCSobotCallApi.updateLoginUserInfo(this, params.optInt("callVersion"), new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object data) {
                        // Shows the flag re-read from SobotLoginTools after the update; code and
                        // msg are not shown.
                        showResult("成功\ncallV6Flag " + SobotLoginTools.getInstance().getServiceInfo().getCallV6Flag());
                    }
                });
                return;
            }
            // 呼叫版本按座席保存，userId 不填时为当前登录的座席
            String userId = TextUtils.isEmpty(params.optString("userId")) ? serviceInfo.getServiceId() : params.optString("userId");
            if ("setCallVersion".equals(requestFunName)) {
                ZCSobotCallApi.setCallVersion(this, userId, params.optInt("callVersion"));
            } else if ("deleteCallVersion".equals(requestFunName)) {
                ZCSobotCallApi.deleteCallVersion(this, userId);
            }
            // For set and delete, the version is read back so the result shows the stored state
            // after the change.
            showResult("成功\n" + ZCSobotCallApi.getCallVersion(this, userId));
        } else if ("queryLoginBindingInfo".equals(requestFunName)
                || "queryAvailableExts".equals(requestFunName)
                || "queryBusyStatus".equals(requestFunName)
                || "queryPhoneType".equals(requestFunName)
                || "queryOutBoudRoutesRules".equals(requestFunName)
                || "switchOutBoudRoutesRules".equals(requestFunName)) {
            SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
            if (serviceInfo == null) {
                showResult("失败\n请先登录");
                return;
            }
            // A new service instance is created per request; each query gets its ids from the
            // logged-in agent.
            SobotCallService zhiChiApi = SobotCallServiceFactory.createZhiChiApi(this);
            if ("queryLoginBindingInfo".equals(requestFunName)) {
                zhiChiApi.queryLoginBindingInfo(this, serviceInfo.getServiceId(), new ResultCallBack<>());
            } else if ("queryAvailableExts".equals(requestFunName)) {
                zhiChiApi.queryAvailableExts(this, serviceInfo.getCompanyId(), new ResultCallBack<>());
            } else if ("queryBusyStatus".equals(requestFunName)) {
                zhiChiApi.queryBusyStatuses(this, serviceInfo.getCompanyId(), new ResultCallBack<>());
            } else if ("queryPhoneType".equals(requestFunName)) {
                zhiChiApi.phoneTypes(this, serviceInfo.getServiceId(), "1", new ResultCallBack<>());
            } else if ("queryOutBoudRoutesRules".equals(requestFunName)) {
                zhiChiApi.queryOutBoudRoutesRules(this, serviceInfo.getServiceId(), new ResultCallBack<>());
            } else {
                zhiChiApi.switchOutBoudRoutesRules(this, serviceInfo.getServiceId(), params.optString("explicitRule"),
                        params.optString("explicitCode"), params.optString("explicitNumber"), new ResultCallBack<>());
            }
        } else {
            showResult("未知接口：" + requestFunName);
        }
    }

    private void connectStomp() {
        SobotStompClient stompClient = SobotStompClient.getInstance(this);
        // Connects only when not already connected, so logging in again does not open a second
        // connection.
        if (!stompClient.isConnected()) {
            String language = CallBaseSharedPreferencesUtils.getInstance(this).get("SobotLanguageStr", "zh");
            // The URL adds the login access token and the stored language (default zh) as query
            // parameters to the configured STOMP address.
            stompClient.over(SobotStompClient.ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri()
                    + "?authorization=Bearer " + SobotLoginTools.getInstance().getAccessToken() + "&language=" + language, null, null);
            stompClient.connectStomp(0);
        }
    }

    /**
     * 发往 /cc/app/request 的请求：公共字段加上输入的参数；结果由之后的 Event* 消息通知（见接口测试页）。
     */
    private void sendStompRequest(String messageID, JSONObject params, final SobotResultBlock block) throws JSONException {
        // Login is checked before the connection, so a missing login is reported first.
        SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfo == null) {
            block.resultBolok(SobotResultCode.CODE_FAILED, "请先登录", null);
            return;
        }
        SobotStompClient stompClient = SobotStompClient.getInstance(this);
        if (!stompClient.isConnected()) {
            block.resultBolok(SobotResultCode.CODE_FAILED, "连接已断开，请稍后再试", null);
            return;
        }
        // One timestamp fills both referenceID and creationTime.
        long creationTime = System.currentTimeMillis();
        JSONObject request = new JSONObject();
        request.put("messageID", messageID);
        request.put("referenceID", creationTime);
        request.put("companyId", serviceInfo.getCompanyId());
        request.put("agentID", serviceInfo.getServiceId());
        request.put("agentType", "1");
        // Input keys are copied after the common fields, so they can override messageID,
        // companyId, agentID or agentType; creationTime is written afterwards and always keeps the
        // timestamp.
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            request.put(key, params.get(key));
        }
        request.put("creationTime", creationTime);
        final String content = request.toString();
        // Success means only that the send completed. The sent JSON is passed as data, and toJson
        // shows it as it is.
        stompClient.send("/cc/app/request", content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        block.resultBolok(SobotResultCode.CODE_SUCCEEDED, "请求已发送", content);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        block.resultBolok(SobotResultCode.CODE_FAILED, "请求发送失败：" + throwable.getMessage(), null);
                    }
                });
    }

    /**
     * 查询类接口的回调：显示返回的数据或失败说明
     */
    private class ResultCallBack<T> implements SobotResultCallBack<T> {
        @Override
        public void onSuccess(T result) {
            showResult("成功" + toJson(result));
        }

        @Override
        public void onFailure(Exception e, String des) {
            showResult("失败\n" + (des == null ? "" : des));
        }
    }

    /**
     * Null gives an empty string; a string is used as it is instead of being quoted again by Gson;
     * anything else is serialized. The leading newline puts the data under the status line.
     */
    private static String toJson(Object data) {
        if (data == null) {
            return "";
        }
        return "\n" + (data instanceof String ? (String) data : SobotGsonUtil.beanToJson(data));
    }

    /**
     * runOnUiThread runs at once when already on the UI thread and posts otherwise, so results
     * from any callback thread can be shown.
     */
    private void showResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_result.setText(result);
            }
        });
    }
}
