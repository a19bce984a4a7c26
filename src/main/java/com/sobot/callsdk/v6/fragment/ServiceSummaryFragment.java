/*
 * Shows and edits the service summary of one call: its handling progress, one or more
 * classifications, a template with its custom fields, and a remark. initView takes the summary
 * config from a cached JSON copy or requests it, and requestDate then starts separate requests for
 * progress options, templates, custom-field definitions and the saved summary. Replies can arrive
 * in any order, so each one merges into the shared lists and, where needed, calls refreshSummary
 * to redraw the read-only view. updateUI switches every control between read-only and edit mode,
 * and setTemplate draws the custom fields in the matching mode. submit checks required items
 * against the config, posts the summary and then queries it again so the screen is redrawn from
 * the stored copy.
 */
package com.sobot.callsdk.v6.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseCode;
import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.callbase.model.CanSubmitSummaryModel;
import com.sobot.callbase.model.CusFieldConfig;
import com.sobot.callbase.model.SobotCusFieldEntity;
import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.callbase.model.SobotSummaryConfig;
import com.sobot.callbase.model.SobotSummaryEntity;
import com.sobot.callbase.model.SobotSummaryProgress;
import com.sobot.callbase.model.SobotSummaryTemplate;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.widget.flexbox.FlexboxLayout;
import com.sobot.callsdk.R;
import com.sobot.callsdk.dialog.CallTipDialog;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.dialog.DialogItemOnClick;
import com.sobot.callsdk.v6.dialog.SelectClassifyDialog;
import com.sobot.callsdk.v6.dialog.SelectSumProgressDialog;
import com.sobot.callsdk.v6.dialog.SelectSumTemplateDialog;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.gson.reflect.TypeToken;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotLogUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles every click in one onClick method by comparing the clicked view with the save, cancel,
 * edit, progress, template and classification views. The state below is shared by all request
 * callbacks and dialogs, so a late reply works on whatever the earlier replies left behind.
 */
public class ServiceSummaryFragment extends SobotBaseFragment implements View.OnClickListener {
    /**
     * Row for handling progress; setConfig hides it when the config's handle-progress flag is 0.
     */
    private RelativeLayout ll_progress;
    /**
     * This separator and v_line_c are shown in edit mode and hidden in read-only mode.
     */
    private View v_line_p;
    private View v_line_c;
    private TextView btn_save;
    private TextView btn_cancel;
    private TextView tv_edit;
    private TextView tv_progress;
    private TextView tv_progress_must;
    private TextView tv_progress_value;
    private TextView tv_classify;
    private TextView tv_classify_value;
    private TextView tv_classfiy_must;
    /**
     * Holds one chip per checked classification and is rebuilt by updateClassificationLin. It
     * takes the place of tv_classify_value whenever there is a selection to show.
     */
    private FlexboxLayout fl_classify_edit;
    private TextView tv_template;
    private TextView tv_template_value;
    private TextView tv_template_must;
    private TextView tv_remark;
    /**
     * Remark input that submit reads. It is filled from the saved remark or from a template's
     * default remark.
     */
    private EditText ed_remark;
    private View v_cus_l;
    private RelativeLayout rl_question_remark;
    private TextView tv_remark_value;
    private TextView tv_remark_must;
    private View v_edit_remark;
    /**
     * Editable remark area, visible only in edit mode; tv_remark_value shows the remark in
     * read-only mode.
     */
    private LinearLayout ll_edit_remark;
    /**
     * Container the custom-field views are drawn into. setCustomerFieldValue finds each field's
     * view here by a tag equal to the field id.
     */
    private LinearLayout ll_cus_view;
    /**
     * Visible only in edit mode.
     */
    private LinearLayout ll_edit_menu;
    /**
     * Shown in read-only mode only when the permission check in updateUI passes; always hidden in
     * edit mode.
     */
    private LinearLayout ll_edit_btn;
    private ImageView iv_arrow_classify;

    /**
     * Set in setArguments and empty when absent. An empty id makes requestSummary skip the query
     * and open the form straight in edit mode.
     */
    private String callID;
    /**
     * Copied into the summary on submit only when non-empty.
     */
    private String customerId;
    /**
     * Mode chosen by the last summary reply: false when a saved summary with a call id came back,
     * true otherwise. refreshSummary redraws only while it is false.
     */
    private boolean edit = false;
    /**
     * Stays null until a cached or fetched config is present. Each required-item check tests it
     * for null first, so without a config nothing is treated as required.
     */
    private SobotSummaryConfig config;//配置项目
    /**
     * Set only from a query reply that has a call id. submit creates it if it is still null and
     * writes the form into it.
     */
    private SobotSummaryEntity serviceSummary;//已提交的数据

    /**
     * Holds only the enabled options, filled either by setConfig from the config or by
     * requestProgress. The isSelect flag on the items marks the current choice, and submit sends
     * the code of the selected item.
     */
    private List<SobotSummaryProgress> progressList;//处理进度
    private List<SobotSummaryClassifies> classifiesList;//分类列表
    /**
     * Chosen classifications. When classifiesList is still empty these can be bare items built
     * from the saved ids and names.
     */
    private List<SobotSummaryClassifies> checkedClassifiesModels; //选择的分类
    /**
     * Enabled templates only; allTemplatesList keeps every template that was received.
     */
    private List<SobotSummaryTemplate> templatesList;//模板列表
    private List<SobotSummaryTemplate> allTemplatesList;
    /**
     * Custom-field definitions from requestCusField. Their option lists are copied by field id
     * onto the matching fields of the chosen template.
     */
    private List<CusFieldConfig> cusFieldConfigList;//自定字段列表

    /**
     * updateUI reads this for the progress-code-99 exemption on required marks. submit does not
     * read it; it takes the selected item of progressList.
     */
    private SobotSummaryProgress checkedProgress;
    /**
     * Either a full template from templatesList or a placeholder that carries only the saved name
     * and id until the template list arrives.
     */
    private SobotSummaryTemplate checkedTemplate;//选择的模板
    /**
     * Both dialogs are built on first show and reused with setData afterwards; onDestroyView
     * dismisses them.
     */
    private SelectSumTemplateDialog templateDialog;
    private SelectSumProgressDialog progressDialog;

    //来源页面
    private String fromPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is wired and loading starts inside initView, so the requests are already running
     * when the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_summary, container, false);
        initView(view);
        return view;
    }

    /**
     * Overridden so that callID, customerId and fromPage are read as soon as the arguments are
     * attached, before onCreateView runs. A missing key becomes an empty string.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        callID = args.getString("callID", "");
        customerId = args.getString("customerId", "");
        fromPage = args.getString("fromPage", "");
        SobotLogUtils.d("====fromPage====" + fromPage);
    }

    /**
     * The config comes first. A cached copy is parsed and used when present; only without one is
     * the config requested from the server. With a cached config the classification request starts
     * at once.
     */
    private void initView(View view) {
        // An empty default means nothing has been cached, which leaves config null.
        String callSummaryConfig = CallSharedPreferencesUtils.getInstance
                (getSobotActivity()).get("call_summary_config", "");

        if (!TextUtils.isEmpty(callSummaryConfig)) {
            // The JSON is parsed as a response wrapper and unwrapped with getData. A wrapper with
            // no data still leaves config null, and that triggers requestConfig below.
            SobotCallBaseCode<SobotSummaryConfig> callConfig = SobotGsonUtil.jsonToBeans
                    (callSummaryConfig, new TypeToken<SobotCallBaseCode<SobotSummaryConfig>>() {
                    }.getType());
            config = callConfig.getData();
        }

        // Both branches end in requestClassify, because the classification request sends the
        // config's call plan. requestConfig makes that call after its reply, whether the reply
        // succeeded or failed.
        if (config == null) {
            requestConfig();
        } else {
            requestClassify(false);
        }

        ll_progress = view.findViewById(R.id.ll_progress);
        v_line_p = view.findViewById(R.id.v_line_p);
        v_cus_l = view.findViewById(R.id.v_cus_l);
        v_line_c = view.findViewById(R.id.v_line_c);

        tv_progress = view.findViewById(R.id.tv_progress);
        tv_progress_must = view.findViewById(R.id.tv_progress_must);
        tv_progress_value = view.findViewById(R.id.tv_progress_value);

        tv_classify = view.findViewById(R.id.tv_classify_left_text);
        tv_classify_value = view.findViewById(R.id.tv_classify_value);
        tv_classfiy_must = view.findViewById(R.id.tv_classfiy_must);
        fl_classify_edit = view.findViewById(R.id.fl_classify_edit);
        iv_arrow_classify = view.findViewById(R.id.iv_arrow_classify);

        tv_template = view.findViewById(R.id.tv_template);
        tv_template_value = view.findViewById(R.id.tv_template_value);
        tv_template_must = view.findViewById(R.id.tv_template_must);

        tv_remark = view.findViewById(R.id.tv_remark);
        ed_remark = view.findViewById(R.id.ed_remark);

        v_edit_remark = view.findViewById(R.id.v_edit_remark);
        ll_edit_remark = view.findViewById(R.id.ll_edit_remark);

        rl_question_remark = view.findViewById(R.id.rl_question_remark);
        tv_remark_value = view.findViewById(R.id.tv_remark_value);
        tv_remark_must = view.findViewById(R.id.tv_service_remark_text_must);

        ll_cus_view = view.findViewById(R.id.lin_cus_view);
        ll_edit_menu = view.findViewById(R.id.ll_edit_menu);
        btn_save = view.findViewById(R.id.btn_save);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        tv_edit = view.findViewById(R.id.tv_edit);
        ll_edit_btn = view.findViewById(R.id.ll_edit_btn);

        tv_edit.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // progressList has to exist before setConfig fills it from the cached config. A fetched
        // config is applied later inside requestConfig instead.
        progressList = new ArrayList<>();
        if (config != null) {

            setConfig();
        }

        // All lists are created before requestDate, because the callbacks it starts add items to
        // them.
        classifiesList = new ArrayList<>();
        checkedClassifiesModels = new ArrayList<>();
        templatesList = new ArrayList<>();
        allTemplatesList = new ArrayList<>();
        cusFieldConfigList = new ArrayList<>();
        requestDate();
    }


    // 根据config 初始化View
    private void setConfig() {


        // Rebuilds progressList from the config's options and keeps only those with enabled equal
        // to 1. Clearing first lets a config that arrives later replace options an earlier
        // progress reply added.
        List<SobotSummaryProgress> summaryHandleProgressList = config.getSummaryHandleProgressList();
        progressList.clear();
        for (int i = 0; i < summaryHandleProgressList.size(); i++) {
            if (summaryHandleProgressList.get(i).getEnabled() == 1) {
                progressList.add(summaryHandleProgressList.get(i));
            }
        }

        // A flag of 0 hides the progress row. Otherwise the first enabled option is preselected,
        // so a new summary starts with a progress value; for example, options A (disabled), B and
        // C leave B selected.
        if (config.getHandleProgressFlag() == 0) {
            ll_progress.setVisibility(View.GONE);
        } else {
            if(progressList.size() > 0){
                progressList.get(0).setSelect(true);
                tv_progress_value.setText(progressList.get(0).getProgressName());
            }
            ll_progress.setVisibility(View.VISIBLE);
        }

        // The required marks follow the config here. updateUI and the progress dialog later adjust
        // them for the progress-code-99 exemption.
        if (config.getSummaryClassificationRequired() == 1) {
            tv_classfiy_must.setVisibility(View.VISIBLE);
        } else {
            tv_classfiy_must.setVisibility(View.GONE);
        }

        if (config.getSummaryTemplateRequired() == 1) {
            tv_template_must.setVisibility(View.VISIBLE);
        } else {
            tv_template_must.setVisibility(View.GONE);
        }
    }

    /**
     * 递归拼接分类路径
     *
     * @param model 最底层的分类
     */
    private String getParendPath(SobotSummaryClassifies model) {
        // Walks up by parent id until it reaches a parent id of "-1" or a parent that
        // classifiesList doesn't contain. For example, C under B under top-level A gives "A/B/C";
        // if B is missing from the list the result is just "C".
        String path = model.getClassifyName();
        if (!"-1".equals(model.getClassifyParentId())) {
            for (int i = 0; i < classifiesList.size(); i++) {
                // The first item with a matching id is used, and the recursion returns at once.
                if (model.getClassifyParentId().equals(classifiesList.get(i).getId())) {
                    path = getParendPath(classifiesList.get(i)) + "/" + path;
                    return path;
                }
            }
            return path;
        }
        return path;
    }


    // 初始化已经提交的数据
    private void initSummary() {

        // "--" is what read-only mode shows for a missing value. classifyStr is not reassigned
        // below, so the classification text is filled in later by updateUI or
        // updateClassificationLin.
        String classifyStr = "--";
        String templateStr = "--";
        String implementStr = "";

        // 处理进度
        if (serviceSummary != null) {
            // Only the option whose code equals the saved code ends up selected. If none matches,
            // every option stays unselected and checkedProgress keeps its previous value.
            if (progressList != null && progressList.size() > 0) {
                for (int i = 0; i < progressList.size(); i++) {
                    progressList.get(i).setSelect(false);
                }
                for (int i = 0; i < progressList.size(); i++) {
                    if (progressList.get(i).getProgressCode() == serviceSummary.getSummaryHandleProgress()) {
                        progressList.get(i).setSelect(true);
                        checkedProgress = progressList.get(i);
                        tv_progress_value.setText(progressList.get(i).getProgressName());
                    }
                }
            } else {
                // Without loaded options, a bare progress object carrying only the saved code
                // still lets updateUI apply the code-99 exemption. A later progress reply calls
                // refreshSummary, which redoes this step with the real options.
                checkedProgress = new SobotSummaryProgress();
                checkedProgress.setProgressCode(serviceSummary.getSummaryHandleProgress());
            }
            // 服务分类
            String summaryClassifyIds = serviceSummary.getSummaryClassifyIds();
            // Cleared before rebuilding, so repeated calls from refreshSummary don't stack
            // duplicate selections.
            checkedClassifiesModels.clear();
            if (!TextUtils.isEmpty(summaryClassifyIds)) {
                String[] summaryClassifyIdSplit = summaryClassifyIds.split(",");
                if (summaryClassifyIdSplit.length > 0) {
                    // With the full list loaded, the saved ids mark the real list items in list
                    // order. A saved id that is not in the list is dropped.
                    if (classifiesList != null && classifiesList.size() > 0) {
                        for (int i = 0; i < classifiesList.size(); i++) {
                            for (int j = 0; j < summaryClassifyIdSplit.length; j++) {
                                if (classifiesList.get(i).getId().equals(summaryClassifyIdSplit[j])) {
                                    classifiesList.get(i).setChecked(true);
                                    checkedClassifiesModels.add(classifiesList.get(i));
                                }
                            }
                        }
                    } else {
                        // Without the list, bare items pair the i-th id with the i-th name. For
                        // example, ids "a,b" with names "X" give a named X and b with no name.
                        String[] summaryClassifyNamesSplit = serviceSummary.getSummaryClassifyNames().split(",");
                        for (int i = 0; i < summaryClassifyIdSplit.length; i++) {
                            SobotSummaryClassifies c = new SobotSummaryClassifies();
                            c.setId(summaryClassifyIdSplit[i]);
                            if (i < summaryClassifyNamesSplit.length) {
                                c.setClassifyName(summaryClassifyNamesSplit[i]);
                            }
                            c.setChecked(true);
                            checkedClassifiesModels.add(c);
                        }
                    }
                    // Redraws the chips from the rebuilt selection.
                    updateClassificationLin();
                }
            }

            // 服务分类结束

            // 服务模板
            if (!TextUtils.isEmpty(serviceSummary.getSummaryTemplateName())) {
                // The saved name is shown even when the saved id matches no enabled template.
                templateStr = serviceSummary.getSummaryTemplateName();
            }
            // Matches by id against enabled templates only; the last match wins.
            if (!TextUtils.isEmpty(serviceSummary.getSummaryTemplateId())) {
                if (templatesList != null && templatesList.size() > 0) {
                    for (int i = 0; i < templatesList.size(); i++) {
                        if (templatesList.get(i).getId().equals(serviceSummary.getSummaryTemplateId())) {
                            checkedTemplate = templatesList.get(i);
                        }
                    }
                }
            }

            // 服务内容
            if (checkedTemplate == null) {
                checkedTemplate = new SobotSummaryTemplate();
                checkedTemplate.setTemplateName(serviceSummary.getSummaryTemplateName());
                checkedTemplate.setId(serviceSummary.getSummaryTemplateId());
            }

            // The saved field values replace the template's own field list, so the form shows what
            // was submitted.
            ArrayList<CusFieldConfig> list = serviceSummary.getCustomerFields();
            if (list != null && list.size() > 0) {
                checkedTemplate.setCustomFields(list);
            }

            if (checkedTemplate != null) {
                // Draws the fields in read-only form. The updateUI call that follows initSummary
                // redraws them in the chosen mode.
                setTemplate(false);
            } else {
                if (list != null && list.size() > 0) {
                    CustomFieldsUtils.showCusFields(getSobotActivity(), list, ll_cus_view);
                }
            }

            if (!TextUtils.isEmpty(serviceSummary.getRemark())) {
                implementStr = serviceSummary.getRemark();
            }
        }
        // These texts are written even when there is no saved summary, so an empty form shows "--"
        // in read-only mode and a blank remark box.
        tv_classify_value.setText(classifyStr);
        tv_template_value.setText(templateStr);
        tv_remark_value.setText(TextUtils.isEmpty(implementStr) ? "--" : implementStr);
        // This overwrites any template remark that setTemplate placed above. Each caller runs
        // updateUI right after initSummary, and its setTemplate call writes the template remark
        // again when one applies.
        ed_remark.setText(TextUtils.isEmpty(implementStr) ? "" : implementStr);
    }


    //请求数据
    private void requestDate() {
        // Skipped when a cached config has already filled progressList. A progress reply only
        // fills an empty list, and a config refills it, so neither order adds duplicates.
        if (progressList.size() == 0) {
            requestProgress(false);
        }
        // Templates, custom fields and the summary are requested independently, and their replies
        // can arrive in any order. Each reply therefore merges with whatever state is already
        // present instead of assuming the others have finished.
        requestTemplate(false);
        requestCusField();
        requestSummary();
    }

    //获取摘要信息
    private void requestSummary() {
        // An empty callID means there is nothing saved to look up, so the form opens straight in
        // edit mode without running initSummary.
        if (!TextUtils.isEmpty(callID)) {
            zhiChiApi.searchSummary(getContext(), callID, new SobotResultCallBack<SobotSummaryEntity>() {
                @Override
                public void onSuccess(SobotSummaryEntity sobotServiceSummary) {
                    // A reply without a call id counts as no saved summary: the form opens in edit
                    // mode, and serviceSummary keeps whatever it held before.
                    if (sobotServiceSummary != null && !TextUtils.isEmpty(sobotServiceSummary.getCallID())) {
                        edit = false;
                        serviceSummary = sobotServiceSummary;
                        // initSummary must run before updateUI, because updateUI reads
                        // checkedTemplate, checkedProgress and checkedClassifiesModels, which
                        // initSummary rebuilds.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                initSummary();
                                updateUI(edit);
                            }
                        });
                    } else {
                        edit = true;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                initSummary();
                                updateUI(edit);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception e, String des) {
                    // A failed query falls back to edit mode. initSummary works on whatever
                    // serviceSummary already holds, for example the copy that submit just filled.
                    edit = true;
                    initSummary();
                    updateUI(edit);
                }
            });
        } else {
            edit = true;
            updateUI(edit);
        }
    }

    // 列表晚于已提交的总结到达时（只读状态），按这份列表重新显示已提交的总结
    private void refreshSummary() {
        // In edit mode nothing is redrawn, so a late reply doesn't reset a form the user is
        // filling in.
        if (serviceSummary != null && !edit) {
            initSummary();
            updateUI(false);
        }
    }

    //获取配置数据
    private void requestConfig() {
        // On success the reply replaces config and setConfig rebuilds the progress options.
        // refreshSummary then redraws a read-only summary with the new options and required marks.
        // The classification request is chained after either outcome so it can send the call plan
        // when one is present.
        zhiChiApi.getSummaryConfig(getContext(), new SobotResultCallBack<SobotSummaryConfig>() {
            @Override
            public void onSuccess(SobotSummaryConfig configModel) {
                config = configModel;
                if (config != null) {
                    setConfig();
                    refreshSummary();
                }
                requestClassify(false);
            }

            @Override
            public void onFailure(Exception e, String des) {
                requestClassify(false);
            }
        });
    }

    //获取模板数据
    private void requestTemplate(final boolean show) {
        // Requests only the first page of 50 templates.
        zhiChiApi.getSummaryTemplates(getContext(), 1, 50, new SobotResultCallBack<List<SobotSummaryTemplate>>() {
            @Override
            public void onSuccess(List<SobotSummaryTemplate> serviceSummaryTemplateModels) {
                if (serviceSummaryTemplateModels != null && serviceSummaryTemplateModels.size() > 0) {
                    // allTemplatesList keeps every template, and templatesList keeps only those
                    // with enabled equal to 1.
                    allTemplatesList.addAll(serviceSummaryTemplateModels);
                    for (int i = 0; i < serviceSummaryTemplateModels.size(); i++) {
                        if (serviceSummaryTemplateModels.get(i).getEnabled() == 1) {
                            templatesList.add(serviceSummaryTemplateModels.get(i));
                        }
                    }
                    // If the saved summary arrived first, checkedTemplate may be a placeholder. It
                    // is swapped for the enabled template with the same id, and the saved custom
                    // fields taken before the swap are kept.
                    if (checkedTemplate != null && !TextUtils.isEmpty(checkedTemplate.getId())) {
                        ArrayList<CusFieldConfig> list = checkedTemplate.getCustomFields();
                        for (int i = 0; i < templatesList.size(); i++) {
                            if (templatesList.get(i).getId().equals(checkedTemplate.getId())) {
                                checkedTemplate = templatesList.get(i);
                            }
                        }
                        // The saved fields take their option lists from the definitions loaded by
                        // requestCusField, if those have arrived. The saved fields then replace
                        // the field list of the template object that is shared with templatesList.
                        if (list != null && list.size() > 0) {
                            if (cusFieldConfigList != null && cusFieldConfigList.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    for (int j = 0; j < cusFieldConfigList.size(); j++) {
                                        if (list.get(i).getFieldId().equals(cusFieldConfigList.get(j).getFieldId())) {
                                            list.get(i).setCusFieldDataInfoList(cusFieldConfigList.get(j).getCusFieldDataInfoList());
                                        }
                                    }
                                }
                            }
                            checkedTemplate.setCustomFields(list);
                        }
                        // Redraws the template name and its fields in read-only form.
                        setTemplate(false);
                    }
                    // requestDate passes false, so the picker opens from here only for a caller
                    // that asks for it.
                    if (show) {
                        showTempDialog();
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    //获取自定字段
    private void requestCusField() {
        // Each entity contributes its config object, with its option list copied onto it when
        // present. Entities without a config are skipped, so this list can be shorter than the
        // reply.
        zhiChiApi.getCusFieldInfoList(getContext(), 3, new SobotResultCallBack<List<SobotCusFieldEntity>>() {
            @Override
            public void onSuccess(List<SobotCusFieldEntity> list) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // This local config hides the summary config field inside the loop.
                        CusFieldConfig config = list.get(i).getCusFieldConfig();
                        if (config != null) {
                            if (list.get(i).getCusFieldDataInfoList() != null) {
                                config.setCusFieldDataInfoList(list.get(i).getCusFieldDataInfoList());
                            }
                            cusFieldConfigList.add(config);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    //设置自定义字段的值
    private ArrayList<CusFieldConfig> setCustomerFieldValue() {
        // Copies the current values of the drawn field views back into checkedTemplate's field
        // objects. It returns a new list holding those same objects, or an empty list when there
        // is no template or the template has no fields.
        ArrayList<CusFieldConfig> fields = new ArrayList<>();
        if (checkedTemplate != null && checkedTemplate.getCustomFields() != null && checkedTemplate.getCustomFields().size() > 0) {
            List<CusFieldConfig> list = checkedTemplate.getCustomFields();
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Fields whose openFlag is not 1 are not read from the screen but are still
                    // included in the returned list.
                    if (list.get(i).getOpenFlag() == 1) {
                        // A field with no view under its tag keeps the value it already had.
                        View view = ll_cus_view.findViewWithTag(list.get(i).getFieldId());
                        if (view != null) {
                            // Types 1, 2 and 5 read EditTexts with ids specific to each type.
                            // Types 3, 4 and 6 to 9 all read the same clickable TextView id. Any
                            // other type keeps its old value.
                            if (list.get(i).getFieldType() == 1) {
                                EditText editText = view.findViewById(R.id.call_customer_field_text_single);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 2) {
                                EditText editText = view.findViewById(R.id.call_customer_field_text_more_content);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 3) {//日期
                                TextView editText = view.findViewById(R.id.call_customer_date_text_click);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 4) {//日期
                                TextView editText = view.findViewById(R.id.call_customer_date_text_click);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 5) {//数值
                                EditText editText = view.findViewById(R.id.call_customer_field_text_number);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 6) {//日期
                                TextView editText = view.findViewById(R.id.call_customer_date_text_click);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 7) {
                                TextView editText = view.findViewById(R.id.call_customer_date_text_click);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 8) {
                                TextView editText = view.findViewById(R.id.call_customer_date_text_click);
                                list.get(i).setFieldValue(editText.getText().toString());
                            } else if (list.get(i).getFieldType() == 9) {
                                TextView editText = view.findViewById(R.id.call_customer_date_text_click);
                                list.get(i).setFieldValue(editText.getText().toString());
                            }
                        }
                    }
                }
                fields.addAll(list);
            }
        }
        return fields;
    }

    //获取分类数据
    private void requestClassify(final boolean show) {
        // Sends the config's call plan as a string, or an empty string when no config has loaded;
        // the second filter is always passed empty.
        zhiChiApi.getSummaryClassifies(getContext(), config != null ? String.valueOf(config.getCallPlan()) : "", "", new SobotResultCallBack<List<SobotSummaryClassifies>>() {
            @Override
            public void onSuccess(List<SobotSummaryClassifies> list) {
                if (list != null) {
                    // The new items are appended. A read-only summary is then redrawn, so bare
                    // classifications become real list items and the chips show full paths.
                    classifiesList.addAll(list);
                    refreshSummary();
                    if (show) {
                        showClassifyDialog();
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    //获取处理进度
    private void requestProgress(final boolean show) {
        zhiChiApi.handleProgress(getContext(), new SobotResultCallBack<List<SobotSummaryProgress>>() {
            @Override
            public void onSuccess(List<SobotSummaryProgress> serviceSummaryProgressModels) {
                // The isEmpty check drops this reply when setConfig has already filled the list.
                if (progressList.isEmpty() && serviceSummaryProgressModels != null && serviceSummaryProgressModels.size() > 0) {
                    for (int i = 0; i < serviceSummaryProgressModels.size(); i++) {
                        if (serviceSummaryProgressModels.get(i).getEnabled() == 1) {
                            progressList.add(serviceSummaryProgressModels.get(i));
                        }
                    }
                    refreshSummary();
                }
                // With show true the dialog opens even when the reply added nothing, as happens
                // after a click on the progress value while no options are loaded.
                if (show) {
                    showProgrssDialog();
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                // The error toast appears only for a load the user started (show true), and only
                // while the fragment has an activity.
                if (show && getSobotActivity() != null) {
                    SobotToastUtil.showToast(getSobotActivity(), TextUtils.isEmpty(des) ? getSobotActivity().getResources().getString(R.string.sobot_call_net_error_string) : des);
                }
            }
        });
    }

    //弹出模板选择框
    private void showTempDialog() {
        // The dialog is built once. On that first build, the template whose id matches the saved
        // summary is marked as selected; later opens only pass the current list through setData.
        if (templateDialog == null) {
            if (serviceSummary != null && !TextUtils.isEmpty(serviceSummary.getSummaryTemplateId())) {
                for (int i = 0; i < templatesList.size(); i++) {
                    if (templatesList.get(i).getId().equals(serviceSummary.getSummaryTemplateId())) {
                        templatesList.get(i).setSelect(true);
                    }
                }
            }
            templateDialog = new SelectSumTemplateDialog(getSobotActivity(), new DialogItemOnClick() {
                @Override
                public void selectItem(Object obj) {
                    templateDialog.dismiss();
                    if (obj != null) {
                        // The chosen object becomes checkedTemplate directly. The loop then marks
                        // only the entry with the same id as selected and clears the flag on every
                        // other entry.
                        checkedTemplate = (SobotSummaryTemplate) obj;
                        for (int i = 0; i < templatesList.size(); i++) {
                            if (templatesList.get(i).getId().equals(checkedTemplate.getId())) {
                                templatesList.get(i).setSelect(true);
                                tv_template_value.setText(checkedTemplate.getTemplateName());
                                // Option lists are copied from cusFieldConfigList by field id.
                                // Nothing is copied if the definitions haven't loaded yet, but
                                // setTemplate repeats this copy on each redraw.
                                if (cusFieldConfigList.size() > 0 && checkedTemplate.getCustomFields() != null && checkedTemplate.getCustomFields().size() > 0) {
                                    ArrayList<CusFieldConfig> list = checkedTemplate.getCustomFields();
                                    for (int j = 0; j < list.size(); j++) {
                                        for (int k = 0; k < cusFieldConfigList.size(); k++) {
                                            if (list.get(j).getFieldId().equals(cusFieldConfigList.get(k).getFieldId())) {
                                                list.get(j).setCusFieldDataInfoList(cusFieldConfigList.get(k).getCusFieldDataInfoList());
                                            }
                                        }
                                    }
                                    checkedTemplate.setCustomFields(list);
                                }
                                // Draws the fields as editable inputs and may fill the remark box
                                // with the template's default remark.
                                setTemplate(true);
                            } else {
                                templatesList.get(i).setSelect(false);
                            }
                        }
                    }
                }
            }, templatesList);
        } else {
            templateDialog.setData(templatesList);
        }
        templateDialog.show();
    }

    //处理进度选择框
    private void showProgrssDialog() {
        // Built once, like the template dialog. On the first build, the option whose code matches
        // the saved progress is selected and every other option is cleared.
        if (progressDialog == null) {
            if (serviceSummary != null && progressList != null) {
                for (int i = 0; i < progressList.size(); i++) {
                    if (serviceSummary.getSummaryHandleProgress() == progressList.get(i).getProgressCode()) {
                        progressList.get(i).setSelect(true);
                    } else {
                        progressList.get(i).setSelect(false);
                    }
                }
            }
            progressDialog = new SelectSumProgressDialog(getSobotActivity(), new DialogItemOnClick() {
                @Override
                public void selectItem(Object obj) {
                    SobotSummaryProgress progressModel = (SobotSummaryProgress) obj;
                    checkedProgress = progressModel;
                    progressDialog.dismiss();
                    // The selection is marked by comparing progress names, not codes.
                    for (int i = 0; i < progressList.size(); i++) {
                        if (progressList.get(i).getProgressName().equals(progressModel.getProgressName())) {
                            progressList.get(i).setSelect(true);
                            tv_progress_value.setText(progressModel.getProgressName());
                        } else {
                            progressList.get(i).setSelect(false);
                        }
                    }
                    // Choosing progress code 99 while the config's requiredFlag is 1 removes the
                    // required marks on classification and template, matching the exemption in
                    // submit. Any other choice shows them again where the config requires them.
                    if (progressModel.getProgressCode() == 99 && config != null && config.getRequiredFlag() == 1) {
                        tv_classfiy_must.setVisibility(View.GONE);
                        tv_template_must.setVisibility(View.GONE);
                    } else {
                        if (config != null) {
                            if (config.getSummaryClassificationRequired() == 1) {
                                tv_classfiy_must.setVisibility(View.VISIBLE);
                            }
                            if (config.getSummaryTemplateRequired() == 1) {
                                tv_template_must.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }, progressList);
        } else {
            progressDialog.setData(progressList);
        }
        progressDialog.show();
    }


    //分类选择框
    private void showClassifyDialog() {
        // All checked flags are reset and then set again by id from checkedClassifiesModels, so
        // the dialog opens showing the current selection, including after chips were removed.
        for (int i = 0; i < classifiesList.size(); i++) {
            classifiesList.get(i).setChecked(false);
        }

        if (checkedClassifiesModels != null && checkedClassifiesModels.size() > 0) {
            for (int i = 0; i < classifiesList.size(); i++) {
                for (int j = 0; j < checkedClassifiesModels.size(); j++) {
                    if (checkedClassifiesModels.get(j).getId().equals(classifiesList.get(i).getId())) {
                        classifiesList.get(i).setChecked(true);
                    }
                }
            }
        }

        // The level limit comes from config, so the dialog does not open before any config has
        // loaded.
        if (config == null) {
            return;
        }
        SelectClassifyDialog selectDialog = new SelectClassifyDialog(getSobotActivity(), config.getSummaryClassificationLevelLimit(), new DialogItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                // The result is a map keyed by classification id. Only keys found in
                // classifiesList are kept, and templateId comes from the first chosen item, in the
                // map's iteration order, that has a classify template id.
                Map<String, Object> map = (Map<String, Object>) obj;
                checkedClassifiesModels.clear();
                String templateId = "";
                Iterator<String> keys = map.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    for (int j = 0; j < classifiesList.size(); j++) {
                        if (classifiesList.get(j).getId().equals(key)) {
                            checkedClassifiesModels.add(classifiesList.get(j));
                            if (TextUtils.isEmpty(templateId)) {
                                if (!TextUtils.isEmpty(classifiesList.get(j).getClassifyTemplateId())) {
                                    templateId = classifiesList.get(j).getClassifyTemplateId();
                                }
                            }
                        }
                    }
                }
                // The chip area is shown whenever the full list is non-empty.
                // updateClassificationLin hides it again if nothing ended up checked.
                if (classifiesList.size() > 0) {
                    tv_classify_value.setVisibility(View.GONE);
                    fl_classify_edit.setVisibility(View.VISIBLE);
                } else {
                    tv_classify_value.setText("");
                    tv_classify_value.setVisibility(View.VISIBLE);
                    fl_classify_edit.setVisibility(View.GONE);
                }
                updateClassificationLin();
                // A classification's template is applied only when no real template has been
                // chosen. For example, with none chosen and templateId "t1", the enabled template
                // t1 becomes checkedTemplate and is drawn for editing. A template that was already
                // chosen is never replaced here.
                if (!TextUtils.isEmpty(templateId) && (checkedTemplate == null || TextUtils.isEmpty(checkedTemplate.getId()))) {
                    if (templatesList != null && templatesList.size() > 0) {
                        for (int i = 0; i < templatesList.size(); i++) {
                            if (templatesList.get(i).getId().equals(templateId)) {
                                templatesList.get(i).setSelect(true);
                                tv_template_value.setText(templatesList.get(i).getTemplateName());
                                checkedTemplate = templatesList.get(i);
                                setTemplate(true);
                            } else {
                                templatesList.get(i).setSelect(false);
                            }
                        }
                    }
                }
            }
        }, classifiesList, checkedClassifiesModels);
        selectDialog.show();
    }

    /**
     * true gives edit mode and false gives read-only mode. setTemplate runs first, so the custom
     * fields are drawn in the same mode as the rest of the form.
     */
    private void updateUI(boolean edit) {
        setTemplate(edit);

        if (edit) {
            v_line_p.setVisibility(View.VISIBLE);
            v_line_c.setVisibility(View.VISIBLE);
            ll_edit_menu.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);

            tv_progress.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray1));
            tv_classify.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray1));
            tv_template.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray1));
            tv_remark.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray1));

            tv_progress.setTypeface(null, Typeface.BOLD);
            tv_classify.setTypeface(null, Typeface.BOLD);
            tv_template.setTypeface(null, Typeface.BOLD);
            tv_remark.setTypeface(null, Typeface.BOLD);

            // In edit mode progress is always marked required. The classification and template
            // marks follow the config, except under the progress-code-99 exemption.
            tv_progress_must.setVisibility(View.VISIBLE);
            if (config != null && config.getSummaryClassificationRequired() == 1) {
                if (checkedProgress != null && checkedProgress.getProgressCode() == 99 && config.getRequiredFlag() == 1) {
                    tv_classfiy_must.setVisibility(View.GONE);
                } else {
                    tv_classfiy_must.setVisibility(View.VISIBLE);
                }
            } else {
                tv_classfiy_must.setVisibility(View.GONE);
            }
            if (config != null && config.getSummaryTemplateRequired() == 1) {
                if (checkedProgress != null && checkedProgress.getProgressCode() == 99 && config.getRequiredFlag() == 1) {
                    tv_template_must.setVisibility(View.GONE);
                } else {
                    tv_template_must.setVisibility(View.VISIBLE);
                }
            } else {
                tv_template_must.setVisibility(View.GONE);
            }
            iv_arrow_classify.setVisibility(View.VISIBLE);
            // Chips are shown when the saved summary has classification ids or the user has picked
            // some. Otherwise an empty text takes their place, and its click listener still opens
            // the dialog.
            if (serviceSummary != null && !TextUtils.isEmpty(serviceSummary.getSummaryClassifyIds())) {
                fl_classify_edit.setVisibility(View.VISIBLE);
                tv_classify_value.setVisibility(View.GONE);
            } else if (checkedClassifiesModels != null && checkedClassifiesModels.size() > 0) {
                fl_classify_edit.setVisibility(View.VISIBLE);
                tv_classify_value.setVisibility(View.GONE);
            } else {
                fl_classify_edit.setVisibility(View.GONE);
                tv_classify_value.setText("");
                tv_classify_value.setVisibility(View.VISIBLE);
            }

            // The save button here and the edit buttons in read-only mode depend on the same
            // permission check.
            if (CallPermissionManager.isHasPermission("cccv6-thxq-bcfwzj")) {
                btn_save.setVisibility(View.VISIBLE);
            } else {
                btn_save.setVisibility(View.GONE);
            }
            ll_edit_remark.setVisibility(View.VISIBLE);
            v_edit_remark.setVisibility(View.VISIBLE);
            tv_remark_value.setVisibility(View.GONE);


            ll_edit_btn.setVisibility(View.GONE);


            // The arrow drawable marks the progress and template values as clickable; read-only
            // mode removes it.
            Drawable nav_up = getResources().getDrawable(R.drawable.call_item_arrow);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_progress_value.setCompoundDrawables(null, null, nav_up, null);
            tv_template_value.setCompoundDrawables(null, null, nav_up, null);

            tv_progress_value.setOnClickListener(this);
            tv_template_value.setOnClickListener(this);
            fl_classify_edit.setOnClickListener(this);
            tv_classify_value.setOnClickListener(this);
            // Cancel is offered only when a saved summary exists to go back to.
            if (serviceSummary == null) {
                btn_cancel.setVisibility(View.GONE);
            } else {
                btn_cancel.setVisibility(View.VISIBLE);
            }
            // Without a real template the value is blank in edit mode and "--" in read-only mode.
            if(checkedTemplate == null || TextUtils.isEmpty(checkedTemplate.getId())){
                tv_template_value.setText("");
            }
        } else {
            // In read-only mode the click listeners are removed from the progress, template and
            // chip views, so they no longer open dialogs.
            v_line_p.setVisibility(View.GONE);
            v_line_c.setVisibility(View.GONE);

            tv_progress.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray2));
            tv_classify.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray2));
            tv_template.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray2));
            tv_remark.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray2));

            tv_progress.setTypeface(null, Typeface.NORMAL);
            tv_classify.setTypeface(null, Typeface.NORMAL);
            tv_template.setTypeface(null, Typeface.NORMAL);
            tv_remark.setTypeface(null, Typeface.NORMAL);

            tv_progress_must.setVisibility(View.GONE);
            tv_classfiy_must.setVisibility(View.GONE);
            iv_arrow_classify.setVisibility(View.GONE);
            fl_classify_edit.setVisibility(View.GONE);
            tv_classify_value.setVisibility(View.VISIBLE);

            tv_template_must.setVisibility(View.GONE);
            tv_remark_must.setVisibility(View.GONE);


            ll_edit_menu.setVisibility(View.GONE);
            ll_edit_remark.setVisibility(View.GONE);
            tv_remark_value.setVisibility(View.VISIBLE);

            if (CallPermissionManager.isHasPermission("cccv6-thxq-bcfwzj")) {
                ll_edit_btn.setVisibility(View.VISIBLE);
            } else {
                ll_edit_btn.setVisibility(View.GONE);
            }

            v_edit_remark.setVisibility(View.GONE);
            tv_progress_value.setCompoundDrawables(null, null, null, null);
            tv_classify_value.setCompoundDrawables(null, null, null, null);
            tv_template_value.setCompoundDrawables(null, null, null, null);
            tv_progress_value.setOnClickListener(null);
            tv_template_value.setOnClickListener(null);
            fl_classify_edit.setOnClickListener(null);
            tv_edit.setVisibility(View.VISIBLE);
            // The classification text joins the full path of each chosen item with commas. For
            // example, C under A/B plus a top-level D gives "A/B/C,D".
            if(checkedClassifiesModels != null && checkedClassifiesModels.size() > 0){
                StringBuilder stringBuilder = new StringBuilder();
                for(int i = 0; i < checkedClassifiesModels.size(); i++){
                    stringBuilder.append(getParendPath(checkedClassifiesModels.get(i)));
                    if(i < checkedClassifiesModels.size()-1){
                        stringBuilder.append(",");
                    }
                }
                tv_classify_value.setText(stringBuilder.toString());
            }else{
                tv_classify_value.setText("--");
            }
            if(checkedTemplate == null || TextUtils.isEmpty(checkedTemplate.getId())){
                tv_template_value.setText("--");
            }

        }
    }


    @Override
    public void onClick(View view) {
        // From the call-status page, saving and editing first ask the server whether this agent
        // may change the summary; from any other page they act at once.
        if (view == btn_save) {
            if (!TextUtils.isEmpty(fromPage) && "callStatus".equals(fromPage)) {
                //先查询是否可以提交
                requestCanSubmit(1);
            } else {
                submit();
            }
        } else if (view == btn_cancel) {
            // Switches to read-only at once and reloads the saved summary; the reply redraws the
            // form again.
            requestSummary();
            updateUI(false);
        } else if (view == tv_edit) {
            if (!TextUtils.isEmpty(fromPage) && "callStatus".equals(fromPage)) {
                //先查询是否可以修改
                requestCanSubmit(2);
            } else {
                updateUI(true);
            }
        } else if (view == tv_progress_value) {
            // With no options loaded, the click fetches them and the reply opens the dialog.
            if (progressList != null && progressList.size() > 0) {
                showProgrssDialog();
            } else {
                requestProgress(true);
            }
        } else if (view == tv_template_value) {
            // A template name on screen means a switch would replace it, so a confirm dialog asks
            // first. A blank value or "--" opens the picker directly.
            if(!TextUtils.isEmpty(tv_template_value.getText().toString()) && !"--".equals(tv_template_value.getText().toString())){
                new SobotCallCommonDialog(getResources().getString(R.string.call_switch_template_tips), getResources().getString(R.string.sobot_btn_submit), new SobotCallCommonDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        showTempDialog();
                    }
                }, getResources().getString(R.string.sobot_btn_cancle), null).show(getActivity().getSupportFragmentManager(), "dialog");
            }else{
                showTempDialog();
            }

        } else if (view == tv_classify_value || view == fl_classify_edit) {
            showClassifyDialog();
        }
    }

    /**
     * Checks progress, classification, template, remark and required custom fields in that order,
     * and stops with a toast at the first failure. Values are written into serviceSummary as each
     * check passes, so an early return leaves the earlier ones already applied.
     */
    private void submit() {
        if (serviceSummary == null) {
            serviceSummary = new SobotSummaryEntity();
        }

        if (!TextUtils.isEmpty(customerId)) {
            serviceSummary.setCustomerId(customerId);
        }
        serviceSummary.setCallID(callID);
        //处理进度
        int summaryHandleProgress = 0;
        // If several options are flagged, the last selected one wins; the code stays 0 when none
        // is selected.
        for (int i = 0; i < progressList.size(); i++) {
            if (progressList.get(i).isSelect()) {
                summaryHandleProgress = progressList.get(i).getProgressCode();
            }
        }
        // Without a loaded config nothing is required. A progress code of 0 means none was
        // selected.
        if (config != null && config.getHandleProgressFlag() == 1 && summaryHandleProgress == 0) {
            SobotToastUtil.showCustomToast(getContext(), getContext().getResources().getString(R.string.call_summary_processing_status));
            return;
        }
        serviceSummary.setSummaryHandleProgress(summaryHandleProgress);
        //分类
        StringBuilder ids = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        StringBuilder names = new StringBuilder();
        // Only items still checked are joined. ids, codes and names stay parallel; for example,
        // ids "1,2", codes "c1,c2", names "A,B".
        for (int i = 0; i < checkedClassifiesModels.size(); i++) {
            if (checkedClassifiesModels.get(i).isChecked()) {
                if (!TextUtils.isEmpty(ids.toString())) {
                    ids.append(",");
                    codes.append(",");
                    names.append(",");
                }
                ids.append(checkedClassifiesModels.get(i).getId());
                codes.append(checkedClassifiesModels.get(i).getClassifyCode());
                names.append(checkedClassifiesModels.get(i).getClassifyName());
            }
        }
        // The required check tests the joined codes, not the ids. Progress code 99 with
        // requiredFlag 1 exempts it, just as it exempts the template check below.
        if (config != null && config.getSummaryClassificationRequired() == 1 && TextUtils.isEmpty(codes.toString())) {
            if (!(summaryHandleProgress == 99 && config.getRequiredFlag() == 1)) {
                SobotToastUtil.showCustomToast(getContext(), getContext().getResources().getString(R.string.call_summary_service_class));
                return;
            }
        }

        //模板
        String tempName = "";
        String tempId = "";
        if (checkedTemplate != null) {
            tempName = checkedTemplate.getTemplateName();
            tempId = checkedTemplate.getId();
        }
        if (config != null && config.getSummaryTemplateRequired() == 1 && TextUtils.isEmpty(tempId)) {
            if (!(summaryHandleProgress == 99 && config.getRequiredFlag() == 1)) {
                SobotToastUtil.showCustomToast(getContext(), getContext().getResources().getString(R.string.call_summary_service_template));
                return;
            }
        }
        serviceSummary.setSummaryTemplateId(tempId);
        serviceSummary.setSummaryTemplateName(tempName);
        serviceSummary.setSummaryClassifyIds(ids.toString());
        serviceSummary.setSummaryClassifyCodes(codes.toString());
        serviceSummary.setSummaryClassifyNames(names.toString());

        //特别说明
        String implement = ed_remark.getText().toString();
        // A template whose remarkFlag is 1 requires a remark. Whitespace alone counts as text
        // here.
        if (checkedTemplate != null && checkedTemplate.getRemarkFlag() == 1 && TextUtils.isEmpty(implement)) {
            SobotToastUtil.showCustomToast(getContext(), getContext().getResources().getString(R.string.sobot_call_plan_remarks_hint));
            return;
        }
        // The read-only remark text is updated before the request returns.
        tv_remark_value.setText(implement);
        serviceSummary.setRemark(implement);

        //自定义字段
        ArrayList<CusFieldConfig> list = setCustomerFieldValue();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getOpenFlag() == 1 && list.get(i).getFillFlag() == 1 && TextUtils.isEmpty(list.get(i).getFieldValue())) {
                String error = String.format(getContext().getResources().getString(R.string.sobot_cus_fiel_not_null), list.get(i).getFieldName());
                SobotToastUtil.showCustomToast(getContext(), error);
                return;
            }
        }
        serviceSummary.setCustomerFields(list);
        // Falls back to call plan 1 when there is no config. On success the summary is queried
        // again, so the screen shows the stored copy.
        zhiChiApi.submitSummary(getContext(), serviceSummary, config != null ? config.getCallPlan() : 1, new SobotResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                requestSummary();
            }

            @Override
            public void onFailure(Exception e, String des) {
                if (getSobotActivity() != null) {
                    SobotToastUtil.showCustomToast(getSobotActivity(), TextUtils.isEmpty(des) ? getSobotActivity().getResources().getString(R.string.sobot_call_net_error_string) : des);
                }
            }
        });
    }

    /**
     * Builds one chip that shows the item's full path. Tapping it unchecks the item in
     * classifiesList, removes the first selection entry with the same id, and redraws the chips.
     */
    private View getClassifiesItemView(final SobotSummaryClassifies bean) {
        View v = View.inflate(getSobotActivity(), R.layout.call_item_summary_classify, null);
        TextView typeView = v.findViewById(R.id.tv_edit_unit_type);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 10dp on the top, right and bottom space the chips apart in the flex layout.
        int dp = CommonUtils.dip2px(getSobotActivity(), 10f);
        params.setMargins(0, dp, dp, dp);
        typeView.setLayoutParams(params);
        String path = getParendPath(bean);
        typeView.setText(path);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (classifiesList != null) {
                    for (int i = 0; i < classifiesList.size(); i++) {
                        if (classifiesList.get(i).getId().equals(bean.getId())) {
                            classifiesList.get(i).setChecked(false);
                            break;
                        }
                    }
                }
                if (checkedClassifiesModels != null) {
                    for(int i = 0; i < checkedClassifiesModels.size(); i++){
                        if(checkedClassifiesModels.get(i).getId().equals(bean.getId())){
                            checkedClassifiesModels.remove(i);
                            break;
                        }
                    }
                }
                updateClassificationLin();
            }
        });
        return v;
    }

    //选择模板后调整UI
    private void setTemplate(boolean edit) {
        // With no template only the custom-field divider is hidden; the template text, remark and
        // fields stay as they were.
        if (checkedTemplate == null) {
            v_cus_l.setVisibility(View.GONE);
            return;
        }
        if(checkedTemplate.getCustomFields() == null || checkedTemplate.getCustomFields().size() == 0){
            v_cus_l.setVisibility(View.GONE);
        }else{
            v_cus_l.setVisibility(View.VISIBLE);
        }

        // The tag carries the template id beside the shown name.
        tv_template_value.setTag(checkedTemplate.getId());
        tv_template_value.setText(checkedTemplate.getTemplateName());
        // Option lists are copied again from cusFieldConfigList on every call, so definitions that
        // arrived after the template are used on the next redraw.
        if (cusFieldConfigList.size() > 0 && checkedTemplate.getCustomFields() != null && checkedTemplate.getCustomFields().size() > 0) {
            ArrayList<CusFieldConfig> list = checkedTemplate.getCustomFields();

            for (int j = 0; j < list.size(); j++) {
                for (int k = 0; k < cusFieldConfigList.size(); k++) {
                    if (list.get(j).getFieldId().equals(cusFieldConfigList.get(k).getFieldId())) {
                        list.get(j).setCusFieldDataInfoList(cusFieldConfigList.get(k).getCusFieldDataInfoList());
                    }
                }
            }
            checkedTemplate.setCustomFields(list);
        }

        // A template's default remark replaces the text in the remark box whenever it is non-empty,
        // in both modes, unless a saved remark exists.
        boolean useTemplateRemark = !TextUtils.isEmpty(checkedTemplate.getRemarks())
                && (serviceSummary == null || TextUtils.isEmpty(serviceSummary.getRemark()));
        // Edit mode shows the remark-required mark according to remarkFlag and draws editable
        // field inputs. Read-only mode hides that mark and draws plain values.
        if (edit) {
            if (checkedTemplate.getRemarkFlag() == 1) {
                tv_remark_must.setVisibility(View.VISIBLE);
            } else {
                tv_remark_must.setVisibility(View.GONE);
            }
            if (useTemplateRemark) {
                ed_remark.setText(checkedTemplate.getRemarks());
            }

            CustomFieldsUtils.addWorkOrderUserCusFields(getSobotActivity(), checkedTemplate.getCustomFields(), ll_cus_view);
        } else {
            tv_remark_must.setVisibility(View.GONE);
            if (useTemplateRemark) {
                ed_remark.setText(checkedTemplate.getRemarks());
            }

            CustomFieldsUtils.showCusFields(getSobotActivity(), checkedTemplate.getCustomFields(), ll_cus_view);
        }

    }


    /**
     * Rebuilds the chips from the checked, non-null entries of checkedClassifiesModels. With none,
     * the chip area is hidden and "--" is shown; it never makes the chip area visible itself, so
     * callers do that.
     */
    private void updateClassificationLin() {
        fl_classify_edit.removeAllViews();
        int size = 0;
        if (checkedClassifiesModels != null) {
            for (int i = 0; i < checkedClassifiesModels.size(); i++) {
                SobotSummaryClassifies data = checkedClassifiesModels.get(i);
                if (data == null) {
                    continue;
                }
                if(data.isChecked()) {
                    size++;
                    View itemView = getClassifiesItemView(data);
                    fl_classify_edit.addView(itemView);
                }
            }
        }
        if (size == 0) {
            fl_classify_edit.setVisibility(View.GONE);
            tv_classify_value.setText("--");
            tv_classify_value.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 查询是否可以提交摘要
     *
     * @param type 1 提交，2 修改
     */
    private void requestCanSubmit(final int type) {
        // Blocks with a tip dialog only when the call is still in progress and its owner's UUID
        // differs from the logged-in agent's service id. Otherwise, and also when the check itself
        // fails, it goes on to submit (type 1) or to edit mode (type 2).
        zhiChiApi.queueCanSubmitSummary(getSobotActivity(), callID, new SobotResultCallBack<CanSubmitSummaryModel>() {
            @Override
            public void onSuccess(CanSubmitSummaryModel canSubmitSummaryModel) {
                SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();
                // Without service info the id is empty, so an active call counts as another
                // agent's unless its owner id is empty too.
                String serviceId = serviceInfoModel != null ? serviceInfoModel.getServiceId() : "";

                if (canSubmitSummaryModel != null && canSubmitSummaryModel.isCalling() && !canSubmitSummaryModel.getBelongAgentUUID().equals(serviceId)) {
                    CallTipDialog callTipDialog = new CallTipDialog(
                            getString(R.string.call_cant_submit_summary_tip),
                            getString(R.string.call_sign_can_group_tip));
                    callTipDialog.setCancelable(true);
                    callTipDialog.show(getFragmentManager(), "tipDialog");
                } else {
                    if (type == 1) {
                        //可以提交Summary
                        submit();
                    } else if (type == 2) {
                        //可以修改摘要
                        updateUI(true);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                if (type == 1) {
                    //可以提交Summary
                    submit();
                } else if (type == 2) {
                    //可以修改摘要
                    updateUI(true);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        // Only the template and progress dialogs are kept in fields, so they are the ones closed
        // here before the view goes away.
        if (templateDialog != null && templateDialog.isShowing()) {
            templateDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
