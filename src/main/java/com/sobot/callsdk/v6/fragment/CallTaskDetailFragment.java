/*
 * Loads one call-task contact record, shows its template fields read-only or as editable inputs,
 * and saves edits back. setArguments stores the campaign and record ids, and onCreateView builds
 * the views and calls requestDate. On success, requestDate converts dataFields into
 * cusFieldConfigList and keeps a small list of call-execution fields, then posts showView(isEdit).
 * Clicking the edit entry, cancel or save switches the mode; save copies input values into
 * cusFieldConfigList, checks required fields, submits them, then requests the detail again with
 * refreshList set so the listener receives the updated contact data. showView and
 * setCustomerFieldValue both change the openFlag and fieldValue of the same CusFieldConfig
 * objects, so the order of those calls matters.
 */
package com.sobot.callsdk.v6.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.model.CallTaskContactModel;
import com.sobot.callbase.model.CallTemplateFieldEntity;
import com.sobot.callbase.model.CusFieldConfig;
import com.sobot.callsdk.R;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.listener.CallTaskStatusListener;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTaskDetailFragment extends SobotBaseFragment implements View.OnClickListener {

    private View mRootView;
    private LinearLayout ll_work_order_user_cusfield;
    private LinearLayout ll_call_detail;
    private View ll_show_line;
    private LinearLayout ll_edit_s;
    private LinearLayout ll_normal_s;
    //自定义字段
    private List<CusFieldConfig> cusFieldConfigList;
    /**
     * Read-only execution fields for the call-detail section, holding only the entries whose
     * templateFieldId is "dialCount" or "answerCount".
     */
    private List<CusFieldConfig> cusFieldExecuteList;
    private TextView btn_save;
    private TextView btn_cancel;
    private String campaignId;
    private String recordId;
    /**
     * Set only after a successful save, so that the next detail response passes the contact's name
     * and numbers to the listener; that response clears it again.
     */
    private boolean refreshList = false;
    private List<CallTemplateFieldEntity> dataFields;
    /**
     * Taken from the arguments; with taskFromType 1 it picks which list-refresh event a save
     * posts, and it is 0 when the argument is absent.
     */
    private int dialCount;
    /**
     * Current display mode; showView writes it, and the deferred showView after each detail load
     * reads it to redraw in the same mode.
     */
    private boolean isEdit;
    /**
     * Chooses the refresh events after a save: 1 uses dialCount, 2 means unexecuted, 3 means
     * executed, and any other value posts only the all-tasks event.
     */
    private int taskFromType;
    /**
     * Optional receiver of mode changes and list updates; most calls check it for null first.
     */
    private CallTaskStatusListener statusListener;

    public void setStatusListener(CallTaskStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_call_task_detail, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        ll_work_order_user_cusfield = (LinearLayout) mRootView.findViewById(R.id.work_order_user_cusfield);
        ll_call_detail = (LinearLayout) mRootView.findViewById(R.id.ll_call_detail);
        ll_show_line = mRootView.findViewById(R.id.ll_show_line);
        ll_edit_s = (LinearLayout) mRootView.findViewById(R.id.ll_edit_s);
        ll_normal_s = (LinearLayout) mRootView.findViewById(R.id.ll_normal_s);
        ll_normal_s.setOnClickListener(this);

        btn_cancel = (TextView) mRootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_save = (TextView) mRootView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // The edit entry is visible only when the current user holds this permission key; showView
        // checks the same key again each time it switches mode.
        if (CallPermissionManager.isHasPermission("cccv6-whrw-rwxxbj")) {
            ll_normal_s.setVisibility(View.VISIBLE);
        } else {
            ll_normal_s.setVisibility(View.GONE);
        }
        // The detail request is sent while the view is being created, so campaignId and recordId
        // must already be set through setArguments or nothing is requested.
        requestDate();

    }

    //请求详情接口
    private void requestDate() {
        // When either id is empty or zhiChiApi is null, the method does nothing and the views stay
        // empty.
        if (!TextUtils.isEmpty(campaignId) && !TextUtils.isEmpty(recordId) && zhiChiApi != null) {
            zhiChiApi.taskDetail(getSobotActivity(), campaignId, recordId, new SobotResultCallBack<CallTaskContactModel>() {
                @Override
                public void onSuccess(CallTaskContactModel callTaskContactModel) {
                    if (callTaskContactModel != null) {
                        //用于展示的字段
                        dataFields = callTaskContactModel.getDataFields();
                        // Worked cases: province "A" with city "B" gives "A-B"; province only
                        // gives "A--"; city only gives "--B"; neither leaves "--".
                        String areaStr = "--";
                        if (!SobotStringUtils.isEmpty(callTaskContactModel.getAreaProvince()) &&
                                !SobotStringUtils.isEmpty(callTaskContactModel.getAreaCity())) {
                            areaStr = callTaskContactModel.getAreaProvince() + "-" + callTaskContactModel.getAreaCity();
                        } else if (!SobotStringUtils.isEmpty(callTaskContactModel.getAreaProvince())) {
                            areaStr = callTaskContactModel.getAreaProvince() + "-" + "-";
                        } else if (!SobotStringUtils.isEmpty(callTaskContactModel.getAreaCity())) {
                            areaStr = "-" + "-" + callTaskContactModel.getAreaCity();
                        }

                        // The phone-area label and the area string are passed to the helper
                        // together with dataFields; the returned list is what showView renders and
                        // what save reads and validates.
                        cusFieldConfigList = CustomFieldsUtils.templateCheageCofig(dataFields, getResources().getString(R.string.call_task_phone_area), areaStr);


                        //用于通话详情展示的字段
                        List<CallTemplateFieldEntity> executeFields = callTaskContactModel.getExecuteFields();
                        List<CallTemplateFieldEntity> executeList = new ArrayList<>();
                        if (executeFields != null && executeFields.size() > 0) {
                            for (int i = 0; i < executeFields.size(); i++) {
                                // Each entry must have a non-null templateFieldId because equals
                                // is called on it; matches keep the order of executeFields.
                                if (executeFields.get(i).getTemplateFieldId().equals("dialCount")) {
                                    executeList.add(executeFields.get(i));
                                }
                                if (executeFields.get(i).getTemplateFieldId().equals("answerCount")) {
                                    executeList.add(executeFields.get(i));
                                }
                            }
                        }
                        // When no execution field matched, cusFieldExecuteList keeps whatever it
                        // held from an earlier load.
                        if (executeList.size() > 0) {
                            cusFieldExecuteList = CustomFieldsUtils.templateCheageCofig(executeList);
                        }
                        if (refreshList) {
                            statusListener.refreshList(callTaskContactModel.getContactName(), callTaskContactModel.getScreenNumber(), callTaskContactModel.getPhoneNumber());
                            refreshList = false;
                        }
                    }
                    // The Handler binds to the looper of the thread running this callback, and
                    // posting defers the redraw until the current message is finished. It runs
                    // even when the model was null; showView then returns early if
                    // cusFieldConfigList was never filled.
                    new Handler().post(new Runnable() {
                        public void run() {
                            showView(isEdit);
                        }
                    });
                }

                @Override
                public void onFailure(Exception e, String s) {
                }
            });
        }
    }

    /**
     * The ids and counters are read when the arguments are attached; getInt returns 0 for a
     * missing key, which selects no branch of the taskFromType check in save.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            campaignId = args.getString("campaignId");
            recordId = args.getString("recordId");
            dialCount = args.getInt("dialCount");
            taskFromType = args.getInt("taskFromType");
        }
    }


    /**
     * 刷新详情
     *
     * @param campaignId
     * @param recordId
     */
    public void refreshDate(String campaignId, String recordId) {
        this.campaignId = campaignId;
        this.recordId = recordId;
        requestDate();
    }

    @Override
    public void onClick(View v) {
        // The edit entry switches to input views before notifying the listener; cancel notifies
        // first and then redraws read-only from the values held in cusFieldConfigList.
        if (v == ll_normal_s) {
            showView(true);
            if (statusListener != null) {
                statusListener.editStatus();
            }
        } else if (v == btn_cancel) {
            if (statusListener != null) {
                statusListener.normalStatus();
            }
            showView(false);
        } else if (v == btn_save) {
            save();
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    //保存自定义字段
    private void save() {
        //保存任务详情
        String cusFieldValue = setCustomerFieldValue();
        // With no configured fields the method returns before sending any request.
        if (cusFieldConfigList != null && cusFieldConfigList.size() > 0) {
            if (!checkCusFieldRequired()) {
                return;
            }
        } else {
            return;
        }
        zhiChiApi.editTaskDetail(getSobotActivity(), campaignId, recordId, cusFieldValue, new SobotResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                //刷新列表
                showView(false);
                refreshList = true;
                requestDate();
                if(statusListener != null) {
                    statusListener.normalStatus();
                }
                // The all-tasks event is always posted. Example: taskFromType 1 with dialCount 3
                // also posts the executed-task event; with dialCount 0 it posts the unexecuted one
                // instead.
                SobotLiveEventBus.get("sobot_action_refresh_all_task").post(true);
                if (taskFromType == 1) {
                    if (dialCount > 0) {
                        SobotLiveEventBus.get("sobot_action_refresh_executed_task").post(true);
                    } else {
                        SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task").post(true);
                    }
                } else if (taskFromType == 2) {//未执行
                    SobotLiveEventBus.get("sobot_action_refresh_unexecuted_task").post(true);
                } else if (taskFromType == 3) {
                    SobotLiveEventBus.get("sobot_action_refresh_executed_task").post(true);
                }

            }

            @Override
            public void onFailure(Exception e, String s) {
                // The server message is shown only when it is non-empty and the fragment still has
                // an activity.
                if (!TextUtils.isEmpty(s) && getActivity() != null) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //将自定义字段值设值到bean中,并构建成上传格式
    private String setCustomerFieldValue() {
        // Builds a JSON array with one object per open field, keyed templateFieldId, fieldName,
        // fieldType and fieldValue; an empty or null config list gives "[]".
        JSONArray jsonArray = new JSONArray();
        if (cusFieldConfigList == null || cusFieldConfigList.size() == 0) {
            return jsonArray.toString();
        }
        for (int i = 0; i < cusFieldConfigList.size(); i++) {
            // Only fields with openFlag 1 are collected. In edit mode showView has set
            // contactCode, callingListId and guishudi_android to 0, so they are skipped here.
            if (cusFieldConfigList.get(i).getOpenFlag() == 1) {
                String name = "";
                // Each input view is found by its tag, which must equal the field's fieldId inside
                // the custom-field container. If no view is found, the bean keeps its old value
                // and an empty string is sent.
                View cusView = ll_work_order_user_cusfield.findViewWithTag(cusFieldConfigList.get(i).getFieldId());
                if (cusView != null) {
                    // Types 1, 2 and 5 read from EditTexts with separate ids; types 3, 4 and 6 to
                    // 9 all read the shared call_customer_date_text_click TextView. An unknown
                    // type sends an empty value.
                    if (cusFieldConfigList.get(i).getFieldType() == 1) {//单行文本
                        EditText et_cus_value = (EditText) cusView.findViewById(R.id.call_customer_field_text_single);
                        cusFieldConfigList.get(i).setFieldValue(et_cus_value.getText().toString());
                        name = et_cus_value.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 2) {//多行文本
                        EditText et_cus_value = (EditText) cusView.findViewById(R.id.call_customer_field_text_more_content);
                        cusFieldConfigList.get(i).setFieldValue(et_cus_value.getText().toString());
                        name = et_cus_value.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 3) {//日期
                        TextView tv_cus_value = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(tv_cus_value.getText().toString());
                        name = tv_cus_value.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 4) {//日期/时间
                        TextView tv_cus_value = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(tv_cus_value.getText().toString());
                        name = tv_cus_value.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 5) {//只能输入数字
                        EditText et_cus_value = (EditText) cusView.findViewById(R.id.call_customer_field_text_number);
                        cusFieldConfigList.get(i).setFieldValue(et_cus_value.getText().toString());
                        name = et_cus_value.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 6) {//单选
                        TextView tv_cus_value = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(tv_cus_value.getText().toString());
                        // For the choice types, name stays empty unless the TextView shows text,
                        // which gives the same empty value as the other branches.
                        if (!TextUtils.isEmpty(tv_cus_value.getText().toString())) {
                            name = tv_cus_value.getText().toString();
                            String id = (String) tv_cus_value.getTag();
                        }
                    } else if (cusFieldConfigList.get(i).getFieldType() == 7) {//多选
                        TextView tv_cus_value = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(tv_cus_value.getText().toString());
                        if (!TextUtils.isEmpty(tv_cus_value.getText().toString())) {
                            name = tv_cus_value.getText().toString();
                            String id = (String) tv_cus_value.getTag();
                        }
                    } else if (cusFieldConfigList.get(i).getFieldType() == 8) {//下拉单选
                        TextView tv_cus_value = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(tv_cus_value.getText().toString());
                        if (!TextUtils.isEmpty(tv_cus_value.getText().toString())) {
                            name = tv_cus_value.getText().toString();
                            String id = (String) tv_cus_value.getTag();
                        }
                    } else if (cusFieldConfigList.get(i).getFieldType() == 9) {//下拉多选
                        TextView tv_cus_value = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(tv_cus_value.getText().toString());
                        if (!TextUtils.isEmpty(tv_cus_value.getText().toString())) {
                            name = tv_cus_value.getText().toString();
                            String id = (String) tv_cus_value.getTag();
                        }
                    }
                }

                CallTemplateFieldEntity callTemplateFieldEntity = new CallTemplateFieldEntity();
                callTemplateFieldEntity.setTemplateFieldId(cusFieldConfigList.get(i).getTemplateFieldId());
                callTemplateFieldEntity.setFieldValue(name);
                callTemplateFieldEntity.setFieldType(cusFieldConfigList.get(i).getFieldType());
                callTemplateFieldEntity.setFieldName(cusFieldConfigList.get(i).getFieldName());
                // contactCode and callingListId are never sent, even when they are open, for
                // example when save runs outside edit mode.
                if (cusFieldConfigList.get(i).getTemplateFieldId().equals("contactCode") || cusFieldConfigList.get(i).getTemplateFieldId().equals("callingListId")) {
                    continue;
                } else {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("templateFieldId", cusFieldConfigList.get(i).getTemplateFieldId());
                        object.put("fieldName", cusFieldConfigList.get(i).getFieldName());
                        object.put("fieldType", cusFieldConfigList.get(i).getFieldType());
                        object.put("fieldValue", name);
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        // A JSONException is rethrown unchecked, which stops the save before any
                        // request is made.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return jsonArray.toString();
    }


    /**
     * Stops at the first field that is open, required (fillFlag 1) and has an empty value, and
     * shows the formatted message with that field's name; only one field is reported per save
     * attempt.
     */
    private boolean checkCusFieldRequired() {
        if (cusFieldConfigList != null && cusFieldConfigList.size() > 0) {
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                CusFieldConfig bean = cusFieldConfigList.get(i);
                if (1 == bean.getOpenFlag() && 1 == bean.getFillFlag() && TextUtils.isEmpty(bean.getFieldValue())) {
                    String info = getResources().getString(R.string.call_retcode_500042);
                    SobotToastUtil.showToast(getSobotActivity(), String.format(info, bean.getFieldName()));
                    return false;
                }
            }
        }
        return true;
    }

    private void showView(boolean isEdit) {
        // Before the first successful load there is nothing to draw, and isEdit is left unchanged.
        if(cusFieldConfigList == null) {
            return;
        }
        this.isEdit = isEdit;
        // Edit mode hides the three special fields by setting openFlag to 0, and builds input
        // views only when the loaded dataFields is non-empty.
        if (isEdit) {
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                if (cusFieldConfigList.get(i).getTemplateFieldId().equals("contactCode") ||
                        cusFieldConfigList.get(i).getTemplateFieldId().equals("callingListId") ||
                        cusFieldConfigList.get(i).getTemplateFieldId().equals("guishudi_android")) {
                    cusFieldConfigList.get(i).setOpenFlag(0);
                }
            }
            if (dataFields != null && dataFields.size() > 0) {
                CustomFieldsUtils.addWorkOrderUserCusFields(getSobotActivity(), cusFieldConfigList, ll_work_order_user_cusfield);
            }
            // The execution section and its divider are hidden while editing, and the save/cancel
            // bar appears only with the edit permission.
            ll_call_detail.setVisibility(View.GONE);
            ll_show_line.setVisibility(View.GONE);
            if (CallPermissionManager.isHasPermission("cccv6-whrw-rwxxbj")) {
                ll_edit_s.setVisibility(View.VISIBLE);
            }
            ll_normal_s.setVisibility(View.GONE);
        } else {
            // Read-only mode sets openFlag back to 1 for the same three fields, so they are shown
            // again as plain values.
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                if (cusFieldConfigList.get(i).getTemplateFieldId().equals("contactCode") ||
                        cusFieldConfigList.get(i).getTemplateFieldId().equals("callingListId") ||
                        cusFieldConfigList.get(i).getTemplateFieldId().equals("guishudi_android")) {
                    cusFieldConfigList.get(i).setOpenFlag(1);
                }
            }
            ll_edit_s.setVisibility(View.GONE);
            if (CallPermissionManager.isHasPermission("cccv6-whrw-rwxxbj")) {
                ll_normal_s.setVisibility(View.VISIBLE);
            }
            if (dataFields != null && dataFields.size() > 0) {
                CustomFieldsUtils.showCusFields(getSobotActivity(), cusFieldConfigList, ll_work_order_user_cusfield);
            }
            // The call-detail section and its divider appear only when at least one dialCount or
            // answerCount field was loaded.
            if (cusFieldExecuteList != null && cusFieldExecuteList.size() > 0) {
                ll_call_detail.setVisibility(View.VISIBLE);
                ll_show_line.setVisibility(View.VISIBLE);
                CustomFieldsUtils.showCusFields(getSobotActivity(), cusFieldExecuteList, ll_call_detail);
            } else {
                ll_call_detail.setVisibility(View.GONE);
                ll_show_line.setVisibility(View.GONE);
            }
        }
    }
}
