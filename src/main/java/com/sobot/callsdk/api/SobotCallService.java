package com.sobot.callsdk.api;

import android.content.Context;

import com.sobot.callbase.api.SobotCallBaseCode;
import com.sobot.callbase.api.SobotCallBaseCodeThird;
import com.sobot.callbase.api.SobotCallBaseResult;
import com.sobot.callbase.api.SobotStringResultCallBack;
import com.sobot.callbase.model.CallNumberCity;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.CallTaskContactModel;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.CanSubmitSummaryModel;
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
import com.sobot.callbase.model.SobotSummaryEntity;
import com.sobot.callbase.model.SobotSummaryProgress;
import com.sobot.callbase.model.SobotSummaryTemplate;
import com.sobot.callbase.model.callinfo.CallDetailEntity;
import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.model.placename.AreaModel;
import com.sobot.callbase.model.placename.CityModel;
import com.sobot.callbase.model.placename.CountryModel;
import com.sobot.callbase.model.placename.ProvinceModel;
import com.sobot.callsdk.model.SobotAgentEntity;
import com.sobot.callsdk.model.SobotCall3Response;
import com.sobot.callsdk.model.SobotCallCenterStatus;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.model.SobotCallRecordDetailEntity;
import com.sobot.callsdk.model.SobotCallRecordEntity;
import com.sobot.callsdk.model.SobotCallTaskEntity;
import com.sobot.callsdk.v1.entity.v1.SobotCallContactPlan;
import com.sobot.callsdk.v1.entity.v1.SobotCallRecordV1;
import com.sobot.callsdk.v1.entity.v1.SobotCallSeatCurrentStatus;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskDetailsModel;
import com.sobot.callsdk.v1.entity.v1.SobotCallTaskModel;
import com.sobot.callsdk.v1.entity.v1.SobotWorkOrderUser;
import com.sobot.network.http.callback.SobotResultCallBack;

import java.util.List;
import java.util.Map;

public interface SobotCallService {

    /**
     * 获取AccessToken
     *
     * @param tag
     * @param accountId
     * @param sobotStringResultCallBack
     */
    void getAccessToken(Object tag, String accountId, SobotResultCallBack<Object> sobotStringResultCallBack);


    /**
     * 获取分机段位列表
     *
     * @param tag
     * @param accessToken
     * @param companyId
     */
    void getExtensionList(Object tag, final String accessToken, String companyId, SobotResultCallBack<List<SobotExtensionEntity>> callBack);

    /**
     * 搜素分机段位列表
     *
     * @param tag
     * @param accessToken
     * @param companyId
     * @param key
     * @param pageNo
     * @param pageSize
     * @param callBack
     */
    void getExtensionList(Object tag, String accessToken, String companyId, String key, int pageNo, int pageSize, SobotResultCallBack<List<SobotExtensionEntity>> callBack);

    /**
     * 获取登录状态
     *
     * @param tag
     * @param callBack
     */
    void getLoginStatus(Object tag, final SobotResultCallBack<List<SobotLoginStatusEntity>> callBack);

    /**
     * 修改分机语言
     *
     * @param tag
     * @param companyId
     * @param extId
     * @param lang
     * @param ruleId
     * @param callBack
     */
    void editExtsLangCode(Object tag, String companyId, String extId, String lang, String ruleId, SobotResultCallBack<SobotExtensionEntity> callBack);

    /**
     * 获取客户详情
     *
     * @param tag
     * @param callBack
     */
    void getCustomerInfoByPhone(Object tag, String phone, SobotResultCallBack<SobotCallCustomerModel> callBack);


    /**
     * 添加客户信息
     *
     * @param tag
     * @param model
     * @param callBack
     */
    void addCustomerInfo(Object tag, SobotCallCustomerModel model, boolean showAttribution, final SobotResultCallBack<SobotCallCustomerModel> callBack);

    /**
     * 修改客户信息
     *
     * @param tag
     * @param model
     * @param callBack
     */
    void updateCustomerInfo(Object tag, SobotCallCustomerModel model, final SobotResultCallBack<SobotCallCustomerModel> callBack);

    /**
     * 电话类型查询
     *
     * @param tag
     * @param mobile
     * @param callBack
     */
    void phoneTypes(Object tag, String companyId, String mobile, final SobotResultCallBack<SobotAgentEntity> callBack);

    /**
     * 添加电话号码
     *
     * @param tag
     * @param companyId
     * @param address
     * @param callContactPlan
     * @param callBack
     */
    void addCallContactPlanInfo(Object tag, Context context, String companyId, String address, SobotCallContactPlan callContactPlan, final SobotResultCallBack<SobotCallBaseCode> callBack);

    /**
     * 修改电话号码
     *
     * @param tag
     * @param callContactPlan
     * @param callBack
     */
    void updateCallContactPlanInfo(Object tag, Context context, SobotCallContactPlan callContactPlan, final SobotResultCallBack<SobotCallBaseCode> callBack);

    /**
     * 删除电话号码
     *
     * @param tag
     * @param id
     * @param callBack
     */
    void deleteCallContactPlanInfo(Object tag, Context context, final String id, final SobotResultCallBack<SobotCallBaseResult> callBack);

    /**
     * 获取电话列表
     *
     * @param tag
     * @param pageNo
     * @param pageSize
     * @param callBack
     */
    void getAllCallContactPlan(Object tag, Context context, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallContactPlan>> callBack);

    /**
     * 获取我的工单分类
     *
     * @param tag
     * @param callBack
     */
    void queryGroupListV1(Object tag, Context context, SobotResultCallBack<SobotCallBaseCodeGroup> callBack);


    /**
     * 获取历史电话号码所属信息
     *
     * @param tag
     * @param mobile
     * @param callBack
     */
    void getAppServiceCallRecordByPhone(Object tag, Context context, int pageNo, int pageSize, String mobile, SobotResultCallBack<SobotCallBaseCodeRecord> callBack);

    /**
     * 登录调用
     *
     * @param tag
     * @param branchId
     * @param callBack
     */
    void appAgentLogin(Object tag, Context context, int type, String branchId, SobotResultCallBack<SobotCallBaseCode> callBack);

    /**
     * 登出调用
     *
     * @param tag
     * @param branchId
     * @param callBack
     */
    void appAgentLogout(Object tag, Context context, int type, String branchId, SobotResultCallBack<SobotCallBaseCode> callBack);

    /**
     * 获取主机座席信息
     *
     * @param tag
     * @param callBack
     */
    void appAgentLoginModel(Object tag, Context context, SobotResultCallBack<SobotCallBaseCodeThird> callBack);

    /**
     * 更改分机状态
     */
    void appSetAgentStatus(Object tag, Context context, String statusId, SobotResultCallBack<SobotCallBaseCode> callBack);

    /**
     * 获取分机当前状态
     */
    void appGetAgentStatus(Context context, SobotResultCallBack<SobotCallSeatCurrentStatus> callBack);

    /**
     * 获取sip注册信息
     *
     * @param tag
     * @param branchId
     * @param callBack
     */
    void appGetSipMsg(Object tag, Context context, String branchId, SobotResultCallBack<CallSipModel> callBack);

    /**
     * 外呼接口
     *
     * @param tag
     * @param branchId      技能组
     * @param extensionId   分机号
     * @param destinationId 目标号码
     * @param callBack      回调
     */
    void callOut(Object tag, Context context, int callType, String branchId, String destinationId, String extensionId, String callback, SobotResultCallBack<SobotCallBaseResult> callBack);

    /**
     * 挂断电话
     *
     * @param tag
     * @param sobotStringResultCallBack
     */
    void hungUp(Object tag, Context context, SobotStringResultCallBack<SobotCallBaseResult> sobotStringResultCallBack);

    /**
     * 根据ID获取客户信息
     *
     * @param context
     * @param calldetailId
     * @param callBack
     */
    void searchCustomById(Context context, String calldetailId, SobotResultCallBack<SobotCallCustomerModel> callBack);

    /**
     * 模糊查询用户
     *
     * @param context
     * @param content
     * @param callBack
     */
    void searchCustom(Context context, String content, String zhichiUserId, SobotResultCallBack callBack);

    /**
     * 更新或者新建客户信息
     *
     * @param context
     * @param model
     * @param callBack
     */
    void saveCustom(Context context, SobotCallCustomerModel model, Map<String, String> cusFieldMap, SobotResultCallBack<SobotCallCustomerModel> callBack);

    /**
     * 更新客户信息
     *
     * @param context
     * @param model
     * @param callBack
     */
    void updateCustom(Context context, SobotCallCustomerModel model, Map<String, String> cusFieldMap, SobotResultCallBack<SobotCallCustomerModel> callBack);

    /**
     * 客户合并
     *
     * @param context
     * @param model
     * @param callBack
     */
    void mergeCustom(Context context, SobotCallCustomerModel model, SobotResultCallBack<SobotCallCustomerModel> callBack);

    /**
     * 获取客户自定义字段管理
     *
     * @param context
     * @param mode
     * @param callBack
     */
    void getCusFieldInfoList(Context context, int mode, SobotResultCallBack<List<SobotCusFieldEntity>> callBack);

    /**
     * 关联客户
     *
     * @param context
     * @param callCenterUserId 电话联系工单Id
     * @param callBack
     */
    void associationCustom(Context context, String callCenterUserId, String userId, SobotResultCallBack callBack);

    /**
     * 电话呼叫中心关闭会话
     *
     * @param context
     * @param callBack
     */
    void callbacks(Context context, String callCenterUserId, String type, String telephone, String callId, SobotResultCallBack callBack);

    /**
     * 获取国家列表
     *
     * @param context
     * @param callBack
     */
    void getCountryList(Context context, SobotResultCallBack<List<CountryModel>> callBack);

    /**
     * 根据国家ID获取省/州列表
     *
     * @param context
     * @param countryId
     * @param callBack
     */
    void getProvinceListByCountryId(Context context, String countryId, SobotResultCallBack<List<ProvinceModel>> callBack);

    /**
     * 获取城市列表
     *
     * @param context
     * @param provinceId
     * @param callBack
     */
    void getCityList(Context context, String provinceId, SobotResultCallBack<List<CityModel>> callBack);

    /**
     * 获取区域列表
     *
     * @param context
     * @param cityId
     * @param callBack
     */
    void getAreaList(Context context, String cityId, SobotResultCallBack<List<AreaModel>> callBack);

    /**
     * 获取企业列表
     *
     * @param context
     * @param currentPage
     * @param limit
     * @param keyword
     * @param callBack
     */
    void getEnterpriseList(Context context, int currentPage, int limit, String keyword, SobotResultCallBack<List<EnterPriseModel>> callBack);

    /**
     * 获取小结模板列表
     *
     * @param context
     * @param page
     * @param limit
     * @param callBack
     */
    void getSummaryTemplates(Context context, int page, int limit, SobotResultCallBack<List<SobotSummaryTemplate>> callBack);

    /**
     * 获取小结配置
     *
     * @param context
     * @param callBack
     */
    void getSummaryConfig(Context context, SobotResultCallBack callBack);

    /**
     * 根据电话号码获取用户列表
     *
     * @param tag
     * @param context
     * @param callNum
     * @param callBack
     */
    void getAppUserListByCallNum(Object tag, Context context, String callNum, SobotResultCallBack<List<SobotWorkOrderUser>> callBack);

    /**
     * 电话呼叫中心处理事件
     *
     * @param context
     * @param callBack
     */
    void handleProgress(Context context, SobotResultCallBack<List<SobotSummaryProgress>> callBack);

    /**
     * 电话小结分类标签
     *
     * @param context
     * @param type
     * @param parentId
     * @param callBack
     */
    void getSummaryClassifies(Context context, String type, String parentId, SobotResultCallBack<List<SobotSummaryClassifies>> callBack);

    /**
     * 通话记录查询
     *
     * @param tag
     * @param page
     * @param pageSize
     * @param sobotStringResultCallBack
     */
    void getCallRecord(Object tag, Context context, int page, int pageSize, SobotResultCallBack<List<SobotCallRecordV1>> sobotStringResultCallBack);

    /**
     * 通话记录列表查询
     *
     * @param tag
     * @param startTime
     * @param endTime
     * @param pageNo
     * @param pageSize
     * @param callBack
     */
    void getCallRecordList(Object tag, long startTime, long endTime, String callType, String callStatus, String keyword, String agentId, int pageNo, int pageSize, boolean isFirst, SobotResultCallBack<List<SobotCallRecordEntity>> callBack);

    /**
     * 查询单条通话记录详情
     *
     * @param tag
     * @param callId
     * @param callBack
     */
    void getCallRecordOne(Object tag, String callId, SobotResultCallBack<List<SobotCallRecordDetailEntity>> callBack);


    /**
     * 查询当前坐席状态
     *
     * @param tag
     * @param branchId
     * @param userId
     * @param callBack
     */
    void recoverAgentStatus(Object tag, Context context, String branchId, String userId, final SobotResultCallBack<SobotAgentInfoEntity> callBack);

    /**
     * 查询当前通话坐席状态
     *
     * @param tag
     * @param branchId
     * @param userId
     * @param callBack
     */
    void recoverAgentCallStatus(Object tag, Context context, String branchId, String userId, final SobotResultCallBack<SobotCallStatusEntity> callBack);

    /**
     * 查询所有任务详情
     *
     * @param tag
     * @param pageNo
     * @param pageSize
     * @param callBack
     */

    void getAllTaskDetails(Object tag, Context context, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallTaskModel>> callBack);

    /**
     * 查询某一任务下的联系人详情
     *
     * @param tag
     * @param ids
     * @param pageNo
     * @param pageSize
     * @param callBack
     */

    void getOneTaskDetails(Object tag, Context context, String ids, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallTaskDetailsModel>> callBack);

    /***
     * 查询外线规则
     * @param context
     * @param accountId
     * @param callBack
     */
    void queryOutBoudRoutesRules(Context context, String accountId, SobotResultCallBack<SobotOutboundRoutesEntity> callBack);

    /**
     * 修改外线规则
     * @param context
     * @param serviceId
     * @param code
     * @param statusCode
     * @param statusValue
     * @param callBack
     */
    void switchOutBoudRoutesRules(Context context, String serviceId, String code, String statusCode, String statusValue, final SobotResultCallBack<SobotOutboundRoutesEntity> callBack);

    /**
     * 查询任务详情
     *
     * @param context
     * @param serviceId
     * @param taskId
     * @param callBack
     */
    void taskDetail(Context context, String serviceId, String taskId, SobotResultCallBack<CallTaskContactModel> callBack);

    /**
     * 编辑任务详情
     *
     * @param context
     * @param serviceId
     * @param taskId
     * @param species_id
     * @param callBack
     */
    void editTaskDetail(Context context, String serviceId, String taskId, String species_id, SobotResultCallBack callBack);

    /**
     * 提交小结
     *
     * @param context
     * @param open
     * @param callBack
     */
    void submitSummary(Context context, SobotSummaryEntity open, int type, SobotResultCallBack callBack);

    /**
     * 获取小结
     *
     * @param context
     * @param serviceId
     * @param callBack
     */
    void taskSummary(Context context, String serviceId, String taskId, SobotResultCallBack<CallTaskContactModel> callBack);

    /**
     * 获取小结
     *
     * @param context
     * @param summaryId
     * @param callBack
     */
    void searchSummary(Context context, String summaryId, SobotResultCallBack<SobotSummaryEntity> callBack);

    /**
     * 更新小结
     *
     * @param context
     * @param serviceId
     * @param callBack
     */
    void updateTaskSummary(Context context, String serviceId, String taskId, String summaryId, SobotResultCallBack callBack);

    /**
     * 获取任务拨打的历史电话记录
     *
     * @param context
     * @param serviceId
     * @param taskId
     * @param callBack
     */
    void taskRecord(Context context, String serviceId, String taskId, SobotResultCallBack<List<CallMainCDRInfo>> callBack);

    /**
     * 查询可以提交小结的队列
     *
     * @param context
     * @param serviceId
     * @param callBack
     */
    void queueCanSubmitSummary(Context context, String serviceId, SobotResultCallBack<CanSubmitSummaryModel> callBack);

    /**
     * 查询外线号码
     *
     * @param context
     * @param serviceId
     * @param callBack
     */
    void queueNumberInfo(Context context, String serviceId, SobotResultCallBack<CallNumberCity> callBack);

    /**
     * 获取可用队列
     *
     * @param context
     * @param serviceId
     * @param callBack
     */
    void queryAvailableQueues(Context context, String serviceId, SobotResultCallBack<List<QueueAgentCheckin>> callBack);

    /**
     * 签入队列
     *
     * @param context
     * @param callBack
     */
    void queueCheckin(Context context, SobotResultCallBack callBack);

    /**
     * 根据呼叫方号码查询通话详情
     *
     * @param tag
     * @param search
     * @param callBack
     */
    void getCallDetails(Object tag, String search, SobotResultCallBack<CallDetailEntity> callBack);


    /***
     * 获取绑定信息
     * @param context
     * @param companyId
     * @param callBack
     */
    void queryLoginBindingInfo(Context context, String companyId, SobotResultCallBack<SobotLoginBindEntity> callBack);

    /**查询外呼任务（V6）
     * @param tag
     * @param context
     * @param companyId
     * @param callBack
     */
    void getTaskListV6(Object tag, Context context, String companyId, int pageNo, int pageSize, SobotResultCallBack<List<SobotCallTaskEntity>> callBack);

    /**分页获取某任务联系人（V6）
     * @param tag
     * @param callBack
     */
    void getTaskDetailsV6(Object tag, Context context, String ids, String name, String phone, String status, int pageNo, int pageSize, SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>> callBack);

    /**
     * 查询国家电话区号（V6）
     *
     * @param context
     */
    void searchCallingCodeV6(Context context, final SobotResultCallBack<String> callBack);

    /**
     * 获取地域接口列表（V6）
     *
     * @param context
     */
    void searchAreaListV6(Context context, final SobotResultCallBack<List<SobotCountryRegion>> callBack);

    /**
     * 更新国家区域(V6)
     *
     * @param context
     */
    void updateAreaV6(final Context context, String account_id, final SobotResultCallBack callBack);

    /**
     * 呼叫联系人
     *
     * @param tag
     * @param branchId
     * @param taskId
     * @param callBack
     */
    void taskCallV6(Object tag, Context context, String branchId, String taskId, SobotResultCallBack<String> callBack);
    /**
     * 获取用户分机权限
     */
    void queryAvailableExts(Context context, String companyId, SobotResultCallBack<List<SobotExtEntity>> callBack);

    /**
     * 获取座席繁忙状态
     */
    void queryBusyStatuses(Context context, String companyId, SobotResultCallBack<List<SobotBusyStatusEntity>> callBack);

    /**
     * 获取电话接待状态
     * @param tag
     * @param callBack
     */
    void getCallServiceStatus(Object tag, Context context, final SobotResultCallBack<SobotCall3Response<SobotCallCenterStatus>> callBack);

}
