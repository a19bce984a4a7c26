/*
 * Sends every call-centre HTTP request and turns each reply into a SobotResultCallBack result.
 * Public methods map their arguments to server field names with params(), then choose a host
 * helper: postOpen or getOpen for the openApi host, getData or postData for the call API host.
 * Each request gets a StringCallBack: resultCallBack unwraps one envelope key through fromJson,
 * while codeCallBack parses the whole body. Both extend Reply, so transport errors go to fail.
 * envelope does the JSON and retCode checks. When a caller passes a null context, mContext stands
 * in, and it also supplies the network-error text.
 */
package com.sobot.callsdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.sobot.callbase.api.SobotCallBaseCode;
import com.sobot.callbase.api.SobotCallBaseCodeThird;
import com.sobot.callbase.api.SobotCallBaseResult;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.SobotStringResultCallBack;
import com.sobot.callbase.api.utils.SobotCallHttpUtils;
import com.sobot.callbase.model.CallNumberCity;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.CallTaskContactModel;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.CanSubmitSummaryModel;
import com.sobot.callbase.model.CusFieldConfig;
import com.sobot.callbase.model.EnterPriseModel;
import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.SobotAgentInfoEntity;
import com.sobot.callbase.model.SobotBusyStatusEntity;
import com.sobot.callbase.model.SobotCallListSecondEntity;
import com.sobot.callbase.model.SobotCallStatusEntity;
import com.sobot.callbase.model.SobotCountryRegion;
import com.sobot.callbase.model.SobotCusFieldEntity;
import com.sobot.callbase.model.SobotExtEntity;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginBindEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.callbase.model.SobotSummaryConfig;
import com.sobot.callbase.model.SobotSummaryEntity;
import com.sobot.callbase.model.SobotSummaryProgress;
import com.sobot.callbase.model.SobotSummaryTemplate;
import com.sobot.callbase.model.callinfo.CallDetailEntity;
import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.model.placename.AreaModel;
import com.sobot.callbase.model.placename.CityModel;
import com.sobot.callbase.model.placename.CountryModel;
import com.sobot.callbase.model.placename.ProvinceModel;
import com.sobot.callsdk.R;
import com.sobot.callsdk.model.SobotAgentEntity;
import com.sobot.callsdk.model.SobotCall3Response;
import com.sobot.callsdk.model.SobotCallCenterStatus;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.model.SobotCallRecordDetailEntity;
import com.sobot.callsdk.model.SobotCallRecordEntity;
import com.sobot.callsdk.model.SobotCallTaskEntity;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.SobotCallConstant;
import com.sobot.callsdk.v1.entity.v1.SobotCallContactPlan;
import com.sobot.callsdk.v1.entity.v1.SobotCallRecordV1;
import com.sobot.callsdk.v1.entity.v1.SobotCallSeatCurrentStatus;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskDetailsModel;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskModel;
import com.sobot.callsdk.v1.entity.v1.SobotWorkOrderUser;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.gson.reflect.TypeToken;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呼叫接口的实现。旧版接口（call-data、basic-set、basic、crm-user-service、basic-config-service）走 openApi 域名，
 * 返回 {"retCode","retMsg","item","items"}；V6 接口（callservice/v6）走呼叫接口域名，返回 {"retCode","retMsg","data"}。
 * retCode 为 "000000" 表示成功。每个请求都以传入的 tag（没有 tag 的方法用传入的 context）标记，页面销毁时按 tag 取消。
 */
public class SobotCallServiceImpl implements SobotCallService {

    /**
     * openApi replies keep a single object under item and a list under items; V6 replies use data
     * for both.
     */
    private static final String KEY_ITEM = "item";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_DATA = "data";
    // 坐席类型，V6 接口按坐席查询时固定为 1
    private static final String AGENT_TYPE = "1";

    /**
     * Used when a caller passes a null context, and as the source of the network-error text.
     */
    private final Context mContext;

    public SobotCallServiceImpl(Context context) {
        // The application context is kept when there is one, so this instance does not hold an
        // Activity. A null context leaves mContext null, and netError then returns an empty
        // string.
        if (context != null && context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
    }

    // ******************************** 旧版接口（openApi 域名） ********************************

    @Override
    public void getAccessToken(Object tag, String accountId, final SobotResultCallBack<Object> sobotStringResultCallBack) {
        Map<String, String> header = new HashMap<>();
        // The login token goes in the temp-id header, while accountId is sent as a form field.
        header.put("temp-id", SobotLoginTools.getInstance().getToken());
        SobotCallHttpUtils.getInstance().doPostWithHeader(tag, callApiUrl(SobotCallUrlApi.api_get_access_token), header, params("accountId", accountId), new Reply(sobotStringResultCallBack) {
            @Override
            public void onResponse(String response) {
                JSONObject json = toJson(response);
                // Success is judged by a non-empty top-level accessToken field rather than by
                // retCode, and the token string itself is the success value.
                if (json != null && !TextUtils.isEmpty(json.optString("accessToken"))) {
                    if (sobotStringResultCallBack != null) {
                        sobotStringResultCallBack.onSuccess(json.optString("accessToken"));
                    }
                } else {
                    // A body that is not JSON gives an empty message, which fail turns into the
                    // network-error text.
                    fail(sobotStringResultCallBack, null, json != null ? json.optString("retMsg") : "");
                }
            }
        });
    }

    @Override
    public void getCustomerInfoByPhone(Object tag, String phone, SobotResultCallBack<SobotCallCustomerModel> callBack) {
        // The context is null here, so the HTTP layer gets mContext, and tag alone serves as the
        // cancel tag.
        postOpen(tag, null, SobotCallUrlApi.api_call_get_customer_info, params("phoneNo", phone),
                resultCallBack(KEY_ITEM, SobotCallCustomerModel.class, callBack));
    }

    @Override
    public void addCustomerInfo(Object tag, SobotCallCustomerModel model, boolean showAttribution, final SobotResultCallBack<SobotCallCustomerModel> callBack) {
        // With a null model only showAttribution is sent; otherwise the model's fields come first
        // and showAttribution is added after them.
        Map<String, Object> params = model == null ? params() : params("nick", model.getNick(), "tel", model.getTel(),
                "email", model.getEmail(), "hiddenFlag", model.getHiddenFlag());
        params.put("showAttribution", showAttribution);
        postOpen(tag, null, SobotCallUrlApi.api_call_add_customer_info, params, resultCallBack(KEY_ITEM, SobotCallCustomerModel.class, callBack));
    }

    @Override
    public void updateCustomerInfo(Object tag, SobotCallCustomerModel model, final SobotResultCallBack<SobotCallCustomerModel> callBack) {
        Map<String, Object> params = model == null ? params() : params("id", model.getId(), "nick", model.getNick(),
                "tel", model.getTel(), "email", model.getEmail());
        postOpen(tag, null, SobotCallUrlApi.api_call_update_customer_info, params, resultCallBack(KEY_ITEM, SobotCallCustomerModel.class, callBack));
    }

    /**
     * companyId 为来源任务名称，address 为来源任务联系人id（从任务联系人创建计划时才有）。
     */
    @Override
    public void addCallContactPlanInfo(Object tag, Context context, String companyId, String address, SobotCallContactPlan callContactPlan, final SobotResultCallBack<SobotCallBaseCode> callBack) {
        // The plan's own fields come first, then the task name and task-detail id under keys of
        // their own, so nothing is overwritten.
        Map<String, Object> params = contactPlanParams(callContactPlan);
        params.put("taskIdName", companyId);
        params.put("taskDetailId", address);
        // checkCode is false, so a non-"000000" reply still reaches onSuccess with the parsed
        // body, and the caller must read retCode itself.
        postOpen(tag, context, SobotCallUrlApi.api_add_call_contact_planinfo_v1, params, codeCallBack(SobotCallBaseCode.class, callBack, false));
    }

    /**
     * 调用方把回调成功都当作保存成功，所以 retCode 不为 "000000" 时回调 onFailure。
     */
    @Override
    public void updateCallContactPlanInfo(Object tag, Context context, SobotCallContactPlan callContactPlan, final SobotResultCallBack<SobotCallBaseCode> callBack) {
        Map<String, Object> params = contactPlanParams(callContactPlan);
        // The id is added only when a plan is given; a null plan sends an empty form.
        if (callContactPlan != null) {
            params.put("id", callContactPlan.getId());
        }
        postOpen(tag, context, SobotCallUrlApi.api_update_call_contact_planinfo_v1, params, codeCallBack(SobotCallBaseCode.class, callBack, true));
    }

    @Override
    public void deleteCallContactPlanInfo(Object tag, Context context, final String id, final SobotResultCallBack<SobotCallBaseResult> callBack) {
        // The id is the only field; the whole reply is parsed as SobotCallBaseResult and its
        // retCode is not checked.
        postOpen(tag, context, SobotCallUrlApi.api_delete_call_contact_planinfo_v1, params("id", id), codeCallBack(SobotCallBaseResult.class, callBack, false));
    }

    @Override
    public void getAllCallContactPlan(Object tag, Context context, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallContactPlan>> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_get_call_contact_planList_v1, params("pageNo", pageNo, "pageSize", pageSize),
                resultCallBack(KEY_ITEMS, listOf(SobotCallContactPlan.class), callBack));
    }

    @Override
    public void queryGroupListV1(Object tag, Context context, SobotResultCallBack<SobotCallBaseCodeGroup> callBack) {
        // The group id is read from the item field of the whole-body parse.
        postOpen(tag, context, SobotCallUrlApi.api_app_query_group_v1, params(), codeCallBack(SobotCallBaseCodeGroup.class, callBack, false));
    }

    /**
     * 调用方直接读取 items，所以 retCode 不为 "000000" 时回调 onFailure。
     */
    @Override
    public void getAppServiceCallRecordByPhone(Object tag, Context context, int pageNo, int pageSize, String mobile, SobotResultCallBack<SobotCallBaseCodeRecord> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_call_record_detail_v1, params("pageNo", pageNo, "pageSize", pageSize, "phone", mobile),
                codeCallBack(SobotCallBaseCodeRecord.class, callBack, true));
    }

    /**
     * branchId 为 SIP 登录时的分机号，手机登录时为空。
     */
    @Override
    public void appAgentLogin(Object tag, Context context, int type, String branchId, SobotResultCallBack<SobotCallBaseCode> callBack) {
        // type is sent as callWay and branchId as agentNumber; logout below uses the same mapping.
        postOpen(tag, context, SobotCallUrlApi.api_app_agent_login_v1, params("callWay", type, "agentNumber", branchId),
                codeCallBack(SobotCallBaseCode.class, callBack, false));
    }

    @Override
    public void appAgentLogout(Object tag, Context context, int type, String branchId, SobotResultCallBack<SobotCallBaseCode> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_app_agent_logout_v1, params("callWay", type, "agentNumber", branchId),
                codeCallBack(SobotCallBaseCode.class, callBack, false));
    }

    @Override
    public void appAgentLoginModel(Object tag, Context context, SobotResultCallBack<SobotCallBaseCodeThird> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_phone_types_v1, params(), codeCallBack(SobotCallBaseCodeThird.class, callBack, false));
    }

    @Override
    public void appSetAgentStatus(Object tag, Context context, String statusId, SobotResultCallBack<SobotCallBaseCode> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_app_set_agent_status_v1, params("agentStatus", statusId),
                codeCallBack(SobotCallBaseCode.class, callBack, false));
    }

    @Override
    public void appGetAgentStatus(Context context, SobotResultCallBack<SobotCallSeatCurrentStatus> callBack) {
        // The one context serves as both the cancel tag and the HTTP context.
        postOpen(context, context, SobotCallUrlApi.api_get_agent_status_v1, params(), resultCallBack(KEY_ITEM, SobotCallSeatCurrentStatus.class, callBack));
    }

    @Override
    public void appGetSipMsg(Object tag, Context context, String branchId, SobotResultCallBack<CallSipModel> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_app_agent_number_v1, params("branchId", branchId), resultCallBack(KEY_ITEM, CallSipModel.class, callBack));
    }

    /**
     * 调用方的参数依次为：号码隐藏方式、任务联系人id、任务id、被叫号码、技能组id。
     */
    @Override
    public void callOut(Object tag, Context context, int callType, String branchId, String destinationId, String extensionId, String callback, SobotResultCallBack<SobotCallBaseResult> callBack) {
        // The parameter names differ from the fields sent: callType goes as hiddenFlag, branchId
        // as taskDetailId, destinationId as taskId, extensionId as destinationNumber, and callback
        // as groupId.
        postOpen(tag, context, SobotCallUrlApi.api_call_out, params("hiddenFlag", callType, "taskDetailId", branchId, "taskId", destinationId,
                "destinationNumber", extensionId, "groupId", callback), codeCallBack(SobotCallBaseResult.class, callBack, false));
    }

    @Override
    public void hungUp(Object tag, Context context, final SobotStringResultCallBack<SobotCallBaseResult> sobotStringResultCallBack) {
        // Adapts the string-callback type to SobotResultCallBack. A null callback passes null, so
        // nothing is called back.
        postOpen(tag, context, SobotCallUrlApi.api_call_hungup, params(), codeCallBack(SobotCallBaseResult.class, sobotStringResultCallBack == null ? null
                : new SobotResultCallBack<SobotCallBaseResult>() {
            @Override
            public void onSuccess(SobotCallBaseResult result) {
                sobotStringResultCallBack.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e, String des) {
                sobotStringResultCallBack.onFailure(e, des);
            }
        }, false));
    }

    @Override
    public void searchCustomById(Context context, String calldetailId, SobotResultCallBack<SobotCallCustomerModel> callBack) {
        // The id is appended to the path by string concatenation, so a null id becomes the text
        // "null" in the URL.
        getOpen(context, SobotCallUrlApi.api_call_search_custom + calldetailId, params(), KEY_ITEM, SobotCallCustomerModel.class, callBack);
    }

    /**
     * 调用方传入 (查询方式, 查询内容)，例如 ("4", 号码)。
     */
    @Override
    public void searchCustom(Context context, String content, String zhichiUserId, SobotResultCallBack callBack) {
        // content is sent as searchType and zhichiUserId as content.
        getOpen(context, SobotCallUrlApi.api_get_search_user, params("searchType", content, "content", zhichiUserId),
                KEY_ITEMS, listOf(SobotCallCustomerModel.class), callBack);
    }

    @Override
    public void saveCustom(Context context, SobotCallCustomerModel model, Map<String, String> cusFieldMap, SobotResultCallBack<SobotCallCustomerModel> callBack) {
        // customerParams builds a String map, so it is copied into a String-to-Object map to fit
        // doPostByJson. Its context is also the cancel tag.
        SobotCallHttpUtils.getInstance().doPostByJson(context, context(context), openApiUrl(SobotCallUrlApi.api_call_save_custom), new HashMap<String, Object>(customerParams(model, cusFieldMap)),
                resultCallBack(KEY_ITEM, SobotCallCustomerModel.class, callBack));
    }

    @Override
    public void updateCustom(Context context, SobotCallCustomerModel model, Map<String, String> cusFieldMap, SobotResultCallBack<SobotCallCustomerModel> callBack) {
        // With a null model the id is empty, so the formatted path has an empty id segment.
        String id = model != null ? model.getId() : "";
        SobotCallHttpUtils.getInstance().doPut(context, context(context), openApiUrl(String.format(SobotCallUrlApi.api_call_update_custom, id)), customerParams(model, cusFieldMap),
                resultCallBack(KEY_ITEM, SobotCallCustomerModel.class, callBack));
    }

    @Override
    public void mergeCustom(Context context, SobotCallCustomerModel model, SobotResultCallBack<SobotCallCustomerModel> callBack) {
        // Sends only the base customer fields, since no custom-field map is passed.
        SobotCallHttpUtils.getInstance().doPostByJson(context, context(context), openApiUrl(SobotCallUrlApi.api_call_merge_custom), new HashMap<String, Object>(customerParams(model, null)),
                resultCallBack(KEY_ITEM, SobotCallCustomerModel.class, callBack));
    }

    @Override
    public void getCusFieldInfoList(Context context, int mode, SobotResultCallBack<List<SobotCusFieldEntity>> callBack) {
        // A missing or null items field becomes an empty list through fromJson.
        getOpen(context, SobotCallUrlApi.api_call_custom_field, params("mode", mode), KEY_ITEMS, listOf(SobotCusFieldEntity.class), callBack);
    }

    @Override
    public void getCountryList(Context context, SobotResultCallBack<List<CountryModel>> callBack) {
        getOpen(context, SobotCallUrlApi.api_call_country, params(), KEY_ITEMS, listOf(CountryModel.class), callBack);
    }

    @Override
    public void getProvinceListByCountryId(Context context, String countryId, SobotResultCallBack<List<ProvinceModel>> callBack) {
        getOpen(context, SobotCallUrlApi.api_call_province, params("countryId", countryId), KEY_ITEMS, listOf(ProvinceModel.class), callBack);
    }

    @Override
    public void getCityList(Context context, String provinceId, SobotResultCallBack<List<CityModel>> callBack) {
        getOpen(context, SobotCallUrlApi.api_call_city, params("provinceId", provinceId), KEY_ITEMS, listOf(CityModel.class), callBack);
    }

    @Override
    public void getAreaList(Context context, String cityId, SobotResultCallBack<List<AreaModel>> callBack) {
        getOpen(context, SobotCallUrlApi.api_call_area, params("cityId", cityId), KEY_ITEMS, listOf(AreaModel.class), callBack);
    }

    @Override
    public void getEnterpriseList(Context context, int currentPage, int limit, String keyword, SobotResultCallBack<List<EnterPriseModel>> callBack) {
        getOpen(context, SobotCallUrlApi.api_call_enterprise, params("currentPage", currentPage, "limit", limit, "keyword", keyword),
                KEY_ITEMS, listOf(EnterPriseModel.class), callBack);
    }

    @Override
    public void getAppUserListByCallNum(Object tag, Context context, String callNum, SobotResultCallBack<List<SobotWorkOrderUser>> callBack) {
        postOpen(tag, context, SobotCallUrlApi.getAppUserList, params("callNum", callNum), resultCallBack(KEY_ITEMS, listOf(SobotWorkOrderUser.class), callBack));
    }

    @Override
    public void getCallRecord(Object tag, Context context, int page, int pageSize, SobotResultCallBack<List<SobotCallRecordV1>> sobotStringResultCallBack) {
        postOpen(tag, context, SobotCallUrlApi.api_call_record_v1, params("pageNo", page, "pageSize", pageSize),
                resultCallBack(KEY_ITEMS, listOf(SobotCallRecordV1.class), sobotStringResultCallBack));
    }

    @Override
    public void getAllTaskDetails(Object tag, Context context, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallTaskModel>> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_all_task_v1, params("pageNo", pageNo, "pageSize", pageSize),
                resultCallBack(KEY_ITEMS, listOf(SobotCallTaskModel.class), callBack));
    }

    @Override
    public void getOneTaskDetails(Object tag, Context context, String ids, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallTaskDetailsModel>> callBack) {
        postOpen(tag, context, SobotCallUrlApi.api_task_details_v1, params("pageNo", pageNo, "pageSize", pageSize, "taskId", ids),
                resultCallBack(KEY_ITEMS, listOf(SobotCallTaskDetailsModel.class), callBack));
    }

    @Override
    public void getCallServiceStatus(Object tag, Context context, final SobotResultCallBack<SobotCall3Response<SobotCallCenterStatus>> callBack) {
        // The anonymous TypeToken subclass keeps the generic arguments, so Gson builds
        // SobotCall3Response with SobotCallCenterStatus inside. retCode is not checked.
        postOpen(tag, context, SobotCallUrlApi.api_get_call_service_status_v1, params(),
                codeCallBack(new TypeToken<SobotCall3Response<SobotCallCenterStatus>>() {
                }.getType(), callBack, false));
    }

    // ******************************** V6 接口（呼叫接口域名） ********************************

    /**
     * 调用方传入 (坐席id, 坐席类型)。
     */
    @Override
    public void getExtensionList(Object tag, final String accessToken, String companyId, SobotResultCallBack<List<SobotExtensionEntity>> callBack) {
        // The V6 methods start here. A null context means mContext is used. accessToken is sent as
        // agentID and companyId as agentType.
        getData(tag, null, SobotCallUrlApi.api_get_extension_list, params("agentID", accessToken, "agentType", companyId),
                listOf(SobotExtensionEntity.class), callBack);
    }

    /**
     * 调用方传入 (分机号关键字, 坐席id, 坐席类型, 页码, 每页条数)。
     */
    @Override
    public void getExtensionList(Object tag, String accessToken, String companyId, String key, int pageNo, int pageSize, SobotResultCallBack<List<SobotExtensionEntity>> callBack) {
        // accessToken is sent as ext, companyId as agentID and key as agentType.
        getData(tag, null, SobotCallUrlApi.api_get_extension_list_page, params("pageNo", pageNo, "pageSize", pageSize,
                "ext", accessToken, "agentID", companyId, "agentType", key), listOf(SobotExtensionEntity.class), callBack);
    }

    @Override
    public void getLoginStatus(Object tag, final SobotResultCallBack<List<SobotLoginStatusEntity>> callBack) {
        getData(tag, null, SobotCallUrlApi.api_login_status_v6, params(), listOf(SobotLoginStatusEntity.class), callBack);
    }

    /**
     * 调用方传入 (坐席id, 坐席类型, 分机号, 语言编码)。
     */
    @Override
    public void editExtsLangCode(Object tag, String companyId, String extId, String lang, String ruleId, SobotResultCallBack<SobotExtensionEntity> callBack) {
        // Built by hand as a String map because doPut takes string values. companyId goes as
        // agentID, extId as agentType, lang as ext and ruleId as langCode.
        Map<String, String> params = new HashMap<>();
        params.put("agentID", companyId);
        params.put("agentType", extId);
        params.put("ext", lang);
        params.put("langCode", ruleId);
        SobotCallHttpUtils.getInstance().doPut(tag, mContext, callApiUrl(SobotCallUrlApi.api_ext_langCode), params,
                resultCallBack(KEY_DATA, SobotExtensionEntity.class, callBack));
    }

    /**
     * 调用方传入 (坐席id, 坐席类型)。
     */
    @Override
    public void phoneTypes(Object tag, String companyId, String mobile, final SobotResultCallBack<SobotAgentEntity> callBack) {
        getData(tag, null, SobotCallUrlApi.api_phone_types_v6, params("agentID", companyId, "agentType", mobile), SobotAgentEntity.class, callBack);
    }

    @Override
    public void associationCustom(Context context, String callCenterUserId, String userId, SobotResultCallBack callBack) {
        // Both ids are formatted into the path in order, and the PUT body is an empty map.
        SobotCallHttpUtils.getInstance().doPut(context, context(context), callApiUrl(String.format(SobotCallUrlApi.api_call_association_custom, callCenterUserId, userId)), new HashMap<String, String>(),
                resultCallBack(KEY_DATA, Object.class, callBack));
    }

    @Override
    public void callbacks(Context context, String callCenterUserId, String type, String telephone, String callId, SobotResultCallBack callBack) {
        // callId is sent as callID, and data is handed back untyped as Object.
        postData(context, SobotCallUrlApi.api_callbacks, params("customerId", callCenterUserId, "type", type, "telephone", telephone, "callID", callId),
                Object.class, callBack);
    }

    @Override
    public void getSummaryTemplates(Context context, int page, int limit, SobotResultCallBack<List<SobotSummaryTemplate>> callBack) {
        getData(context, context, SobotCallUrlApi.api_call_summary_templates, params("page", page, "limit", limit), listOf(SobotSummaryTemplate.class), callBack);
    }

    /**
     * 成功时把返回原文存入 "call_summary_config"，小结页面下次直接读取。
     */
    @Override
    public void getSummaryConfig(final Context context, final SobotResultCallBack callBack) {
        // A custom Reply is used instead of resultCallBack so that the raw body can be cached
        // before it is parsed.
        SobotCallHttpUtils.getInstance().doGet(context, context(context), callApiUrl(SobotCallUrlApi.api_call_summary_config), params(), new Reply(callBack) {
            @Override
            public void onResponse(String response) {
                JSONObject json = toJson(response);
                if (json != null && SobotCallConstant.RESULT_SUCCESS_CODE.equals(json.optString("retCode"))) {
                    // The whole raw response, envelope included, is stored only when retCode is
                    // "000000"; a failed reply leaves the earlier cache in place.
                    CallSharedPreferencesUtils.getInstance(context(context)).put(SobotCallConstant.CALL_SUMMARY_CONFIG, response);
                }
                // Parsing goes through a fresh resultCallBack, which checks the envelope again and
                // reports a failure with retMsg.
                resultCallBack(KEY_DATA, SobotSummaryConfig.class, callBack).onResponse(response);
            }
        });
    }

    @Override
    public void handleProgress(Context context, SobotResultCallBack<List<SobotSummaryProgress>> callBack) {
        getData(context, context, SobotCallUrlApi.api_call_handleprogress, params(), listOf(SobotSummaryProgress.class), callBack);
    }

    /**
     * type 为小结方案（SobotSummaryConfig.callPlan），parentId 为空时返回全部分类。
     */
    @Override
    public void getSummaryClassifies(Context context, String type, String parentId, SobotResultCallBack<List<SobotSummaryClassifies>> callBack) {
        getData(context, context, SobotCallUrlApi.api_call_summary_classifies, params("callPlan", type, "parentId", parentId),
                listOf(SobotSummaryClassifies.class), callBack);
    }

    @Override
    public void getCallRecordList(Object tag, long startTime, long endTime, String callType, String callStatus, String keyword, String agentId, int pageNo, int pageSize, boolean isFirst, SobotResultCallBack<List<SobotCallRecordEntity>> callBack) {
        // The longs and the boolean isFirst go into the same GET parameter map as the strings.
        getData(tag, null, SobotCallUrlApi.api_get_record_list_v6, params("pageNo", pageNo, "pageSize", pageSize, "startTime", startTime,
                "endTime", endTime, "callType", callType, "callStatus", callStatus, "keyword", keyword, "agentId", agentId, "isFirst", isFirst),
                listOf(SobotCallRecordEntity.class), callBack);
    }

    @Override
    public void getCallRecordOne(Object tag, String callId, SobotResultCallBack<List<SobotCallRecordDetailEntity>> callBack) {
        // The call id replaces the {callID} placeholder in the path.
        getData(tag, null, SobotCallUrlApi.api_get_record_one_v6.replace("{callID}", SobotStringUtils.checkStringIsNull(callId)), params(),
                listOf(SobotCallRecordDetailEntity.class), callBack);
    }

    @Override
    public void recoverAgentStatus(Object tag, Context context, String branchId, String userId, final SobotResultCallBack<SobotAgentInfoEntity> callBack) {
        getData(tag, context, SobotCallUrlApi.api_recover_agent_status_v6, params("branchId", branchId, "userId", userId), SobotAgentInfoEntity.class, callBack);
    }

    @Override
    public void recoverAgentCallStatus(Object tag, Context context, String branchId, String userId, final SobotResultCallBack<SobotCallStatusEntity> callBack) {
        getData(tag, context, SobotCallUrlApi.api_recover_agent_call_status_v6, params("branchId", branchId, "userId", userId), SobotCallStatusEntity.class, callBack);
    }

    @Override
    public void queryOutBoudRoutesRules(Context context, String accountId, SobotResultCallBack<SobotOutboundRoutesEntity> callBack) {
        // accountId and the fixed AGENT_TYPE fill the path's two format slots in that order.
        getData(context, context, String.format(SobotCallUrlApi.api_call_query_outboud_routes_rules, accountId, AGENT_TYPE), params(),
                SobotOutboundRoutesEntity.class, callBack);
    }

    @Override
    public void switchOutBoudRoutesRules(Context context, String serviceId, String code, String statusCode, String statusValue, final SobotResultCallBack<SobotOutboundRoutesEntity> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("agentID", serviceId);
        // agentType is always AGENT_TYPE here and is not taken from the caller.
        params.put("agentType", AGENT_TYPE);
        params.put("explicitRule", code);
        params.put("explicitCode", statusCode);
        params.put("explicitNumber", statusValue);
        SobotCallHttpUtils.getInstance().doPut(context, context(context), callApiUrl(SobotCallUrlApi.api_call_switch_outboud_routes_rules), params,
                resultCallBack(KEY_DATA, SobotOutboundRoutesEntity.class, callBack));
    }

    /**
     * 调用方传入 (任务id, 联系人记录id)。
     */
    @Override
    public void taskDetail(Context context, String serviceId, String taskId, SobotResultCallBack<CallTaskContactModel> callBack) {
        // serviceId and taskId fill the path's format slots in that order.
        getData(context, context, String.format(SobotCallUrlApi.api_call_task_detail, serviceId, taskId), params(), CallTaskContactModel.class, callBack);
    }

    /**
     * 调用方传入 (任务id, 联系人记录id, 展示字段的 JSON 数组)。
     */
    @Override
    public void editTaskDetail(Context context, String serviceId, String taskId, String species_id, SobotResultCallBack callBack) {
        // Sent as a PATCH whose body is {"dataFields": [...]}; see patchFields.
        patchFields(context, serviceId, taskId, "dataFields", species_id, callBack);
    }

    /**
     * type 为小结方案（SobotSummaryConfig.callPlan）。
     */
    @Override
    public void submitSummary(Context context, SobotSummaryEntity open, int type, SobotResultCallBack callBack) {
        // With a null entity only callPlan is sent.
        Map<String, Object> params = params();
        if (open != null) {
            params = params("callID", open.getCallID(), "customerId", open.getCustomerId(), "summaryHandleProgress", open.getSummaryHandleProgress(),
                    "summaryClassifyIds", open.getSummaryClassifyIds(), "summaryClassifyCodes", open.getSummaryClassifyCodes(),
                    "summaryClassifyNames", open.getSummaryClassifyNames(), "summaryTemplateId", open.getSummaryTemplateId(),
                    "summaryTemplateName", open.getSummaryTemplateName(), "remark", open.getRemark());
            // customerFields is always sent as a JSON array, empty when the entity has no fields.
            JSONArray fields = new JSONArray();
            if (open.getCustomerFields() != null) {
                for (CusFieldConfig config : open.getCustomerFields()) {
                    fields.put(cusFieldJson(config));
                }
            }
            params.put("customerFields", fields);
        }
        // callPlan is added last, after any entity fields.
        params.put("callPlan", type);
        postData(context, SobotCallUrlApi.api_call_submit_summary, params, Object.class, callBack);
    }

    /**
     * 调用方传入 (任务id, 联系人记录id)。
     */
    @Override
    public void taskSummary(Context context, String serviceId, String taskId, SobotResultCallBack<CallTaskContactModel> callBack) {
        // Sends exactly the same request as taskDetail, with the same callback.
        taskDetail(context, serviceId, taskId, callBack);
    }

    /**
     * summaryId 为通话id。
     */
    @Override
    public void searchSummary(Context context, String summaryId, SobotResultCallBack<SobotSummaryEntity> callBack) {
        // The call id replaces the #CALLID# placeholder.
        getData(context, context, SobotCallUrlApi.api_call_search_summary.replace("#CALLID#", SobotStringUtils.checkStringIsNull(summaryId)), params(), SobotSummaryEntity.class, callBack);
    }

    /**
     * 调用方传入 (任务id, 联系人记录id, 小结字段的 JSON 数组)。
     */
    @Override
    public void updateTaskSummary(Context context, String serviceId, String taskId, String summaryId, SobotResultCallBack callBack) {
        // Same PATCH as editTaskDetail, but under the key wrapUpFields.
        patchFields(context, serviceId, taskId, "wrapUpFields", summaryId, callBack);
    }

    /**
     * 参数为 (任务id, 联系人记录id)。
     */
    @Override
    public void taskRecord(Context context, String serviceId, String taskId, SobotResultCallBack<List<CallMainCDRInfo>> callBack) {
        // serviceId is sent as campaignId and taskId as recordId, in a JSON POST.
        postData(context, SobotCallUrlApi.api_call_task_record, params("campaignId", serviceId, "recordId", taskId), listOf(CallMainCDRInfo.class), callBack);
    }

    /**
     * 调用方传入通话id。
     */
    @Override
    public void queueCanSubmitSummary(Context context, String serviceId, SobotResultCallBack<CanSubmitSummaryModel> callBack) {
        getData(context, context, String.format(SobotCallUrlApi.api_can_submit_summary, SobotStringUtils.checkStringIsNull(serviceId)), params(), CanSubmitSummaryModel.class, callBack);
    }

    /**
     * 调用方传入通话id。
     */
    @Override
    public void queueNumberInfo(Context context, String serviceId, SobotResultCallBack<CallNumberCity> callBack) {
        getData(context, context, String.format(SobotCallUrlApi.api_call_number_info, SobotStringUtils.checkStringIsNull(serviceId)), params(), CallNumberCity.class, callBack);
    }

    @Override
    public void queryAvailableQueues(Context context, String serviceId, SobotResultCallBack<List<QueueAgentCheckin>> callBack) {
        // The agent's serviceId is sent as agentID.
        getData(context, context, SobotCallUrlApi.api_call_available_queues, params("agentID", serviceId), listOf(QueueAgentCheckin.class), callBack);
    }

    /**
     * 返回整数：1 表示企业开启了签入队列。
     */
    @Override
    public void queueCheckin(Context context, SobotResultCallBack callBack) {
        // data is parsed as an Integer, so a numeric data of 1 gives onSuccess(1).
        getData(context, context, SobotCallUrlApi.api_call_queue_checkin, params(), Integer.class, callBack);
    }

    /**
     * search 为通话id。
     */
    @Override
    public void getCallDetails(Object tag, String search, SobotResultCallBack<CallDetailEntity> callBack) {
        getData(tag, null, SobotCallUrlApi.api_call_details.replace("{callID}", SobotStringUtils.checkStringIsNull(search)), params(), CallDetailEntity.class, callBack);
    }

    /**
     * 调用方传入坐席id。
     */
    @Override
    public void queryLoginBindingInfo(Context context, String companyId, SobotResultCallBack<SobotLoginBindEntity> callBack) {
        getData(context, context, SobotCallUrlApi.api_call_login_binding_info, params("agentID", companyId), SobotLoginBindEntity.class, callBack);
    }

    /**
     * companyId 为搜索内容（任务名称），为空时返回全部任务。
     */
    @Override
    public void getTaskListV6(Object tag, Context context, String companyId, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallTaskEntity>> callBack) {
        getData(tag, context, SobotCallUrlApi.api_tasklist_v6, params("pageNo", pageNo, "pageSize", pageSize, "keyword", companyId),
                listOf(SobotCallTaskEntity.class), callBack);
    }

    /**
     * 调用方传入 (任务id, 搜索方式 "1" 按姓名 / "2" 按号码, 搜索内容, 筛选条件, 页码, 每页条数)。
     */
    @Override
    public void getTaskDetailsV6(Object tag, Context context, String ids, String name, String phone, String status, int pageNo, int pageSize, SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>> callBack) {
        // The id fills {campaignId} in the path; name goes as mode, phone as keyword and status as
        // filter.
        getData(tag, context, SobotCallUrlApi.api_tast_detail_v6.replace("{campaignId}", SobotStringUtils.checkStringIsNull(ids)),
                params("pageNo", pageNo, "pageSize", pageSize, "mode", name, "keyword", phone, "filter", status),
                new TypeToken<SobotCallListSecondEntity<CallTaskDetailsModel>>() {
                }.getType(), callBack);
    }

    /**
     * 返回坐席默认的电话区号。
     */
    @Override
    public void searchCallingCodeV6(Context context, final SobotResultCallBack<String> callBack) {
        // For String.class fromJson returns data.toString() without Gson, so a bare string or
        // number comes back as its text.
        postData(context, SobotCallUrlApi.searchCallingCodeV6, params(), String.class, callBack);
    }

    @Override
    public void searchAreaListV6(Context context, final SobotResultCallBack<List<SobotCountryRegion>> callBack) {
        getData(context, context, SobotCallUrlApi.searchAreaListV6, params(), listOf(SobotCountryRegion.class), callBack);
    }

    /**
     * 把拨号页选中并存下的区号（"callingCode"）更新为坐席的默认区号。
     */
    @Override
    public void updateAreaV6(final Context context, String account_id, final SobotResultCallBack callBack) {
        // The calling code is read from preferences when the request is built, and is empty when
        // nothing has been stored.
        postData(context, SobotCallUrlApi.updateAreaV6, params("agentID", account_id,
                "callingCode", CallSharedPreferencesUtils.getInstance(context(context)).get(SobotCallConstant.CALLING_CODE, "")), Object.class, callBack);
    }

    /**
     * 调用方传入 (联系人记录id, 任务id)；成功时回调服务端的提示信息。
     */
    @Override
    public void taskCallV6(Object tag, Context context, String branchId, String taskId, final SobotResultCallBack<String> callBack) {
        // taskId is sent as campaignId and branchId as recordId, which is the reverse of the
        // parameter order.
        SobotCallHttpUtils.getInstance().doPostByJson(tag, context(context), callApiUrl(SobotCallUrlApi.api_tast_call_v6), params("campaignId", taskId, "recordId", branchId), new Reply(callBack) {
            @Override
            public void onResponse(String response) {
                JSONObject json = envelope(response, callBack, true);
                if (json != null && callBack != null) {
                    // Success is reported with retMsg, not with data.
                    callBack.onSuccess(json.optString("retMsg"));
                }
            }
        });
    }

    @Override
    public void queryAvailableExts(Context context, String companyId, SobotResultCallBack<List<SobotExtEntity>> callBack) {
        getData(context, context, SobotCallUrlApi.api_call_available_exts, params("companyId", companyId), listOf(SobotExtEntity.class), callBack);
    }

    @Override
    public void queryBusyStatuses(Context context, String companyId, SobotResultCallBack<List<SobotBusyStatusEntity>> callBack) {
        // companyId is the only parameter; the busy statuses come back as a list, or an empty list
        // when data is missing.
        getData(context, context, SobotCallUrlApi.api_call_busy_statuses, params("companyId", companyId), listOf(SobotBusyStatusEntity.class), callBack);
    }

    // ******************************** 工具方法 ********************************

    private Context context(Context context) {
        // The caller's context wins; otherwise mContext, which may itself be null.
        return context != null ? context : mContext;
    }

    private static String openApiUrl(String path) {
        return joinUrl(SobotCallBaseUrl.getOpenApiHost(), path);
    }

    private static String callApiUrl(String path) {
        return joinUrl(SobotCallBaseUrl.getCallApiHost(), path);
    }

    private static String joinUrl(String host, String path) {
        String base = host == null ? "" : host;
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * openApi 域名下的表单 POST（tag 同时是取消标记，context 为空时用创建时的 context）
     */
    private void postOpen(Object tag, Context context, String path, Map<String, Object> params, SobotCallHttpUtils.StringCallBack callBack) {
        // The tag is the cancel tag, and the context passes through context(), so a null one falls
        // back to mContext.
        SobotCallHttpUtils.getInstance().doPost(tag, context(context), openApiUrl(path), params, callBack);
    }

    /**
     * openApi 域名下的 GET，key（item / items）下的内容转为 type；context 同时是取消标记
     */
    private void getOpen(Context context, String path, Map<String, Object> params, String key, Type type, SobotResultCallBack callBack) {
        // The context is both the cancel tag and the HTTP context, so a null context gives a null
        // tag.
        SobotCallHttpUtils.getInstance().doGet(context, context(context), openApiUrl(path), params, resultCallBack(key, type, callBack));
    }

    /**
     * 呼叫接口域名下的 GET，data 转为 type
     */
    private void getData(Object tag, Context context, String path, Map<String, Object> params, Type type, SobotResultCallBack callBack) {
        // The reply's data field is unwrapped into type; the tag and context are handled as in
        // postOpen.
        SobotCallHttpUtils.getInstance().doGet(tag, context(context), callApiUrl(path), params, resultCallBack(KEY_DATA, type, callBack));
    }

    /**
     * 呼叫接口域名下的 JSON POST，data 转为 type；context 同时是取消标记
     */
    private void postData(Context context, String path, Map<String, Object> params, Type type, SobotResultCallBack callBack) {
        // The body is the params map sent as JSON, and the context is also the cancel tag.
        SobotCallHttpUtils.getInstance().doPostByJson(context, context(context), callApiUrl(path), params, resultCallBack(KEY_DATA, type, callBack));
    }

    /**
     * 依次给出的键和值组成的参数表
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Arguments are read in pairs, and an unpaired last key is dropped, so params("a", 1, "b")
        // gives {a=1}. Keys must be Strings or the cast throws. Null values are kept, and a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static Type listOf(Class<?> itemClass) {
        // Builds the parameterized List type that both isList and the Gson parse need.
        return com.google.gson.reflect.TypeToken.getParameterized(List.class, itemClass).getType();
    }

    private static Map<String, Object> contactPlanParams(SobotCallContactPlan plan) {
        // A null plan gives an empty mutable map, so callers can still add their own keys.
        return plan == null ? params() : params("taskName", plan.getTaskName(), "customerPhoneNo", plan.getCustomerPhoneNo(),
                "hiddenFlag", plan.getHiddenFlag(), "planTime", plan.getPlanTime(), "remindTime", plan.getRemindTime(), "remarks", plan.getRemarks());
    }

    /**
     * 客户的基本字段加上自定义字段（字段id -> 值），空值不发送。
     */
    private static Map<String, String> customerParams(SobotCallCustomerModel model, Map<String, String> cusFieldMap) {
        Map<String, String> params = new HashMap<>();
        if (model != null) {
            // Only non-null values are added.
            putIfNotNull(params, "id", model.getId());
            putIfNotNull(params, "nick", model.getNick());
            putIfNotNull(params, "uname", model.getUname());
            putIfNotNull(params, "tel", model.getTel());
            putIfNotNull(params, "email", model.getEmail());
            putIfNotNull(params, "qq", model.getQq());
            putIfNotNull(params, "wx", model.getWx());
            putIfNotNull(params, "remark", model.getRemark());
            putIfNotNull(params, "isVip", model.getIsVip());
            putIfNotNull(params, "enterpriseId", model.getEnterpriseId());
            putIfNotNull(params, "countryId", model.getCountryId());
            putIfNotNull(params, "provinceId", model.getProvinceId());
            putIfNotNull(params, "cityId", model.getCityId());
            putIfNotNull(params, "areaId", model.getAreaId());
        }
        if (cusFieldMap != null) {
            // Custom fields are added after the base fields, so a field id equal to a base key
            // such as "tel" overrides it.
            for (Map.Entry<String, String> entry : cusFieldMap.entrySet()) {
                putIfNotNull(params, entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        // Null keys are skipped too, even though HashMap would accept one.
        if (key != null && value != null) {
            map.put(key, value);
        }
    }

    private static JSONObject cusFieldJson(CusFieldConfig config) {
        JSONObject object = new JSONObject();
        try {
            // Each CusFieldConfig becomes one object. If put throws, the error is logged and the
            // object goes back with the fields set so far.
            object.put("fieldId", config.getFieldId());
            object.put("templateFieldId", config.getTemplateFieldId());
            object.put("fieldName", config.getFieldName());
            object.put("fieldType", config.getFieldType());
            object.put("fieldValue", config.getFieldValue());
            object.put("openFlag", config.getOpenFlag());
            object.put("fillFlag", config.getFillFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 修改任务联系人的字段：调用方给出字段的 JSON 数组文字，以 {key: 数组} 发送。
     */
    private void patchFields(Context context, String campaignId, String recordId, String key, String fieldsJson, SobotResultCallBack callBack) {
        JSONObject body = new JSONObject();
        try {
            // A null or empty string becomes an empty array. Text that is not a JSON array throws,
            // is logged, and leaves the body as "{}" without the key.
            body.put(key, TextUtils.isEmpty(fieldsJson) ? new JSONArray() : new JSONArray(fieldsJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = callApiUrl(String.format(SobotCallUrlApi.api_call_task_detail_edit, campaignId, recordId));
        // The body goes as a JSON string in a PATCH, and data is handed back untyped.
        SobotCallHttpUtils.getInstance().doPatch(context, context(context), url, body.toString(), resultCallBack(KEY_DATA, Object.class, callBack));
    }

    private static JSONObject toJson(String response) {
        // An empty body and malformed JSON both give null, which envelope reports as a network
        // error.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    private String netError() {
        // A null mContext gives an empty message, so onFailure may then get an empty description.
        return mContext != null ? mContext.getResources().getString(R.string.sobot_call_net_error_string) : "";
    }

    /**
     * 失败回调；des 为空时用网络错误的提示。
     */
    private void fail(SobotResultCallBack callBack, Exception e, String des) {
        if (callBack == null) {
            return;
        }
        // An empty des is replaced by the network-error text. A null exception is replaced by a
        // new Exception carrying the same message, so onFailure never gets a null exception.
        String msg = TextUtils.isEmpty(des) ? netError() : des;
        callBack.onFailure(e != null ? e : new Exception(msg), msg);
    }

    /**
     * 解析外层；不是 JSON 时，或 checkCode 为 true 且 retCode 不为 "000000" 时（以 retMsg）回调 onFailure 并返回 null。
     */
    private JSONObject envelope(String response, SobotResultCallBack callBack, boolean checkCode) {
        JSONObject json = toJson(response);
        // For a body that is not JSON this reports the failure and then returns json, which is
        // null, so callers must check for null.
        if (json == null) {
            fail(callBack, null, "");
        } else if (checkCode && !SobotCallConstant.RESULT_SUCCESS_CODE.equals(json.optString("retCode"))) {
            fail(callBack, null, json.optString("retMsg"));
            return null;
        }
        return json;
    }

    /**
     * 网络错误时以网络错误的提示回调 onFailure 的应答处理。
     */
    private abstract class Reply implements SobotCallHttpUtils.StringCallBack {
        /**
         * Kept so that onError can report to the same caller as onResponse.
         */
        private final SobotResultCallBack callBack;

        Reply(SobotResultCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onError(Exception e, String response, int errorMessage) {
            // The response text and the error code are ignored; the caller gets the exception and
            // the network-error text.
            fail(callBack, e, "");
        }

        @Override
        public void inProgress(int progress) {
        }
    }

    /**
     * 解析外层，retCode 为 "000000" 时把 key 下的内容转为 type 回调 onSuccess，否则以 retMsg 回调 onFailure。
     * 列表类型在内容为空时回调空列表。
     */
    private SobotCallHttpUtils.StringCallBack resultCallBack(final String key, final Type type, final SobotResultCallBack callBack) {
        return new Reply(callBack) {
            @Override
            public void onResponse(String response) {
                JSONObject json = envelope(response, callBack, true);
                if (json != null && callBack != null) {
                    // A missing key makes opt return null, which becomes an empty list for list
                    // types and null otherwise. So {"retCode":"000000"} with a List type gives
                    // onSuccess with [].
                    callBack.onSuccess(fromJson(json.opt(key), type));
                }
            }
        };
    }

    /**
     * 整个返回解析为 type（外层本身，由调用方判断 retCode）；checkCode 为 true 时 retCode 不为 "000000" 回调 onFailure。
     */
    private SobotCallHttpUtils.StringCallBack codeCallBack(final Type type, final SobotResultCallBack callBack, final boolean checkCode) {
        return new Reply(callBack) {
            @Override
            public void onResponse(String response) {
                // A null here means envelope has already reported the failure, so returning stops
                // a second callback.
                if (envelope(response, callBack, checkCode) == null) {
                    return;
                }
                // The whole body is parsed again by Gson into type; a null result is reported as a
                // network error.
                Object result = SobotGsonUtil.jsonToBeans(response, type);
                if (result == null) {
                    fail(callBack, null, "");
                } else if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        };
    }

    private static Object fromJson(Object value, Type type) {
        // JSONObject.NULL stands for an explicit JSON null; it is treated like a missing field.
        if (value == null || value == JSONObject.NULL) {
            return isList(type) ? new ArrayList<>() : null;
        }
        if (type == String.class) {
            // String targets skip Gson, so a number 5 comes back as "5".
            return value.toString();
        }
        // A string value is quoted so that Gson sees a JSON string literal: abc becomes "abc" with
        // quotes. Objects, arrays and numbers already print as JSON text.
        String text = value instanceof String ? JSONObject.quote((String) value) : value.toString();
        Object result = SobotGsonUtil.jsonToBeans(text, type);
        // Content that cannot be parsed gives an empty list for list types, and null for other
        // types.
        if (result == null && isList(type)) {
            return new ArrayList<>();
        }
        return result;
    }

    private static boolean isList(Type type) {
        // For a parameterized type the raw type is checked. So listOf(X) counts as a list and
        // SobotSummaryConfig.class does not, and a generic wrapper type counts only if its raw
        // class implements List.
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        return raw instanceof Class && List.class.isAssignableFrom((Class<?>) raw);
    }
}
