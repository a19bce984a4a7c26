/*
 * Shows and edits the wrap-up fields of one call task record, identified by a campaign id and a
 * record id that arrive through setArguments or refreshDate. initView wires the views and calls
 * initDate, which fetches the record's fields, turns them into field configs and renders them
 * through showView in read or edit mode. A record with no wrap-up agent opens straight into edit
 * mode with only the save button. Saving copies the values out of the rendered views into the
 * configs, checks that every enabled field is filled, and posts them as a JSON array. Mode
 * switches are reported to the optional status listener.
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
import com.sobot.utils.SobotDensityUtil;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTaskSummaryFragment extends SobotBaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; onCreateView assigns it before calling initView, because every
     * lookup in initView reads it.
     */
    private View mRootView;
    private String campaignId;
    private String recordId;
    private int type;
    private LinearLayout ll_task_summary_cusfield, ll_edit_s,ll_normal_s;
    private TextView btn_cancel,btn_save;

    /**
     * Built from dataFields by CustomFieldsUtils; drives both renderers in showView, and during
     * save holds the values read back from the views.
     */
    private List<CusFieldConfig> cusFieldConfigList;
    /**
     * Raw wrap-up fields from the last successful load; when null or empty, showView leaves the
     * field container as it is.
     */
    private List<CallTemplateFieldEntity> dataFields;
    /**
     * True while the editable form is shown; showView keeps it in step with the mode it renders.
     */
    private boolean isEdit;
    /**
     * Set when the loaded record has no wrap-up agent; in edit mode it hides the cancel button and
     * widens the save button's side margins, and a successful save clears it.
     */
    private boolean isFrist;
    private CallTaskStatusListener statusListener;
    /**
     * Optional; receives editStatus or normalStatus when the user switches modes, and normalStatus
     * after a successful save.
     */
    public void setStatusListener(CallTaskStatusListener statusListener) {
        this.statusListener = statusListener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_call_task_summary, container,false);

        initView();

        return mRootView;
    }

    private void initView() {
        ll_task_summary_cusfield = mRootView.findViewById(R.id.ll_task_summary_cusfield);
        ll_edit_s = mRootView.findViewById(R.id.ll_edit_s);
        ll_normal_s = mRootView.findViewById(R.id.ll_normal_s);
        ll_normal_s.setOnClickListener(this);
        btn_cancel = mRootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // Sets the starting visibility of the edit bar from the permission check; showView later
        // shows this bar again only under the same permission.
        if(CallPermissionManager.isHasPermission("cccv6-whrw-rwzjbj")){
            ll_edit_s.setVisibility(View.VISIBLE);
        }else{
            ll_edit_s.setVisibility(View.GONE);
        }
        // If no ids have been set yet, this returns without a request, and the list stays empty
        // until refreshDate supplies them.
        initDate();
    }

    private void initDate() {
        // Nothing is requested until both ids are set, either through setArguments or refreshDate.
        // A failed request clears the previously loaded fields so they are neither shown nor saved.
        if(TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(recordId)){
            return;
        }
        zhiChiApi.taskSummary(getSobotActivity(), campaignId, recordId, new SobotResultCallBack<CallTaskContactModel>() {
            @Override
            public void onSuccess(CallTaskContactModel callTaskContactModel) {
                // A null model changes nothing, so the fields already shown stay as they are.
                if(callTaskContactModel != null){
                    dataFields = callTaskContactModel.getWrapUpFields();
                    // An empty wrap-up agent, null or "", marks a record nobody has wrapped up
                    // yet, so it opens directly in edit mode as a first entry; any agent value
                    // opens read mode instead.
                    if(TextUtils.isEmpty(callTaskContactModel.getWrapUpAgent())){
                        isEdit = true;
                        isFrist = true;
                    }else{
                        isEdit = false;
                        isFrist = false;
                    }
                    // The configs must be rebuilt before showView, because both renderers read
                    // them and not dataFields.
                    cusFieldConfigList = CustomFieldsUtils.templateCheageCofig(dataFields);
                    showView(isEdit);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                dataFields = null;
                cusFieldConfigList = null;
                ll_task_summary_cusfield.removeAllViews();
            }
        });
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Null args leave the ids unchanged; a missing key yields null, which makes initDate skip
        // the request.
        if (args != null) {
            campaignId = args.getString("campaignId");
            recordId = args.getString("recordId");
        }
    }


    public void refreshDate(final String cId, final String rId){
        // The Handler uses the calling thread's looper, so the id update and reload run on a later
        // pass of that thread's message queue; isFrist is cleared here, but a successful load sets
        // it again from the record.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                campaignId = cId;
                recordId = rId;
                isFrist = false;
                initDate();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Entering edit mode rebuilds editable views from the current configs and hides the normal
        // bar before notifying the listener.
        if (v == ll_normal_s) {//编辑
            showView(true);
            if (statusListener != null) {
                statusListener.editStatus();
            }
        }else if(v == btn_cancel){//取消
            // Cancel re-renders read mode from cusFieldConfigList without reading the edited views
            // back, so unsaved input is not kept.
            showView(false);
            if(statusListener != null){
                statusListener.normalStatus();
            }
        }else if(v == btn_save){//保存
            save();
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only changes the flag; the views are not re-rendered, so what is shown still depends on the
     * last showView call.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }


    private void save() {
        // With no configs nothing is sent and no message is shown.
        if(cusFieldConfigList != null && cusFieldConfigList.size() > 0){
            // Must run before the required check: it copies each view's current text into the
            // configs' field values, which checkCusFieldRequired then reads.
            String fields = setCustomerFieldValue();
            if(!checkCusFieldRequired()){
                return ;
            }
            zhiChiApi.updateTaskSummary(getSobotActivity(), campaignId, recordId, fields, new SobotResultCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // Once saved, the record is no longer a first entry, so later edits show the
                    // cancel button with the narrower margins.
                    isFrist = false;
                    showView(false);
                    if(statusListener != null){
                        statusListener.normalStatus();
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {
                    // The server message is shown only when it is non-empty and the fragment is
                    // still attached to an activity.
                    if (!TextUtils.isEmpty(s) && getActivity() != null) {
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Returns "[]" when there are no configs; otherwise one object per enabled field, e.g. a
     * single-line field holding "abc" becomes
     * {"templateFieldId":id,"fieldName":name,"fieldType":1,"fieldValue":"abc"}.
     */
    private String setCustomerFieldValue() {
        JSONArray fields = new JSONArray();
        if(cusFieldConfigList == null || cusFieldConfigList.size() == 0){
            return fields.toString();
        }
        String fieldVal = "";
        for (int i = 0; i < cusFieldConfigList.size(); i++) {
            // Disabled fields are skipped entirely: their config value is not refreshed and they
            // are left out of the payload.
            if (cusFieldConfigList.get(i).getOpenFlag() == 1) {//当为启用的时候
                // Reset for each field so that a field whose view is missing, or whose picker is
                // empty, sends "" instead of the previous field's value.
                fieldVal = "";
                // Each field's view is found by the field id tag set when the renderer built it;
                // when none is found, the config keeps its old value and "" is sent.
                View cusView = ll_task_summary_cusfield.findViewWithTag(cusFieldConfigList.get(i).getFieldId());
                if (cusView != null) {
                    if (cusFieldConfigList.get(i).getFieldType() == 1) {//单行文本
                        EditText call_customer_field_text_single = (EditText) cusView.findViewById(R.id.call_customer_field_text_single);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_field_text_single.getText().toString());
                        fieldVal = call_customer_field_text_single.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 2) {//多行文本
                        EditText call_customer_field_text_more = (EditText) cusView.findViewById(R.id.call_customer_field_text_more_content);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_field_text_more.getText().toString());
                        fieldVal = call_customer_field_text_more.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 3) {
                        TextView call_customer_date_text_click = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_date_text_click.getText().toString());
                        fieldVal = call_customer_date_text_click.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 4) {
                        TextView call_customer_date_text_click = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_date_text_click.getText().toString());
                        fieldVal = call_customer_date_text_click.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 5) { //数字
                        EditText call_customer_field_text_number = (EditText) cusView.findViewById(R.id.call_customer_field_text_number);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_field_text_number.getText().toString());
                        fieldVal = call_customer_field_text_number.getText().toString();
                    } else if (cusFieldConfigList.get(i).getFieldType() == 6) {
                        TextView call_customer_date_text_click = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_date_text_click.getText().toString());
                        String realValue = "";
                        if (!TextUtils.isEmpty(call_customer_date_text_click.getText().toString())) {
                            fieldVal = call_customer_date_text_click.getText().toString();
                            realValue = (String) call_customer_date_text_click.getTag();
                        }
                    } else if (cusFieldConfigList.get(i).getFieldType() == 7) {
                        TextView call_customer_date_text_click = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_date_text_click.getText().toString());
                        String realValue = "";
                        if (!TextUtils.isEmpty(call_customer_date_text_click.getText().toString())) {
                            fieldVal = call_customer_date_text_click.getText().toString();
                            realValue = (String) call_customer_date_text_click.getTag();
                        }
                    } else if (cusFieldConfigList.get(i).getFieldType() == 8) {
                        TextView call_customer_date_text_click = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_date_text_click.getText().toString());
                        String realValue = "";
                        if (!TextUtils.isEmpty(call_customer_date_text_click.getText().toString())) {
                            fieldVal = call_customer_date_text_click.getText().toString();
                            realValue = (String) call_customer_date_text_click.getTag();
                        }
                    } else if (cusFieldConfigList.get(i).getFieldType() == 9) {
                        TextView call_customer_date_text_click = (TextView) cusView.findViewById(R.id.call_customer_date_text_click);
                        cusFieldConfigList.get(i).setFieldValue(call_customer_date_text_click.getText().toString());
                        String realValue = "";
                        if (!TextUtils.isEmpty(call_customer_date_text_click.getText().toString())) {
                            fieldVal = call_customer_date_text_click.getText().toString();
                            realValue = (String) call_customer_date_text_click.getTag();
                        }
                    }
                }
                CallTemplateFieldEntity entity = new CallTemplateFieldEntity();
                entity.setTemplateFieldId(cusFieldConfigList.get(i).getTemplateFieldId());
                entity.setFieldValue(fieldVal);
                entity.setFieldType(cusFieldConfigList.get(i).getFieldType());
                entity.setFieldName(cusFieldConfigList.get(i).getFieldName());
                // Fields with template id contactCode or callingListId are read but left out of
                // the payload; they still take part in checkCusFieldRequired.
                if(!cusFieldConfigList.get(i).getTemplateFieldId().equals("contactCode") && !cusFieldConfigList.get(i).getTemplateFieldId().equals("callingListId")){
                    try {
                        JSONObject object = new JSONObject();
                        object.put("templateFieldId",cusFieldConfigList.get(i).getTemplateFieldId());
                        object.put("fieldName",cusFieldConfigList.get(i).getFieldName());
                        object.put("fieldType",cusFieldConfigList.get(i).getFieldType());
                        object.put("fieldValue",fieldVal);
                        fields.put(object);
                    } catch (JSONException e) {
                        // A JSONException from put is rethrown unchecked, so it propagates out of
                        // save and no request is made.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return fields.toString();
    }

    /**
     * 检验自定义字段是否必填
     */
    private boolean checkCusFieldRequired() {
        if (cusFieldConfigList != null && cusFieldConfigList.size() > 0) {
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                CusFieldConfig cusFieldConfig = cusFieldConfigList.get(i);
                // Every enabled field, the payload-excluded ones included, must hold a non-empty
                // value; the first empty one shows the message formatted with its field name and
                // stops the save.
                if(1 == cusFieldConfig.getOpenFlag()){
                    if(TextUtils.isEmpty(cusFieldConfig.getFieldValue())){
                        String tips = getResources().getString(R.string.call_retcode_500042);
                        SobotToastUtil.showToast(getSobotActivity(), String.format(tips, cusFieldConfig.getFieldName()));
                        return false;
                    }
                }
            }
        }
        return true;
    }


    private void showView(boolean isEdit){
        // Assigned first so that isEdit() reports the mode being rendered, even when there are no
        // fields to draw.
        this.isEdit = isEdit;
        if(isEdit){
            // Editable views are built only when the last load returned fields; otherwise the
            // container keeps whatever it holds.
            if(dataFields != null && dataFields.size() > 0){
                CustomFieldsUtils.addWorkOrderUserCusFields(getSobotActivity(), cusFieldConfigList, ll_task_summary_cusfield);
            }
            // First entry: cancel gone and 40dp side margins on save; otherwise 15dp sides with
            // cancel visible, and 10dp top and bottom in both cases.
            if(isFrist){
                btn_cancel.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_save.getLayoutParams();
                layoutParams.setMargins(SobotDensityUtil.dp2px(getSobotActivity(), 40), SobotDensityUtil.dp2px(getSobotActivity(), 10),
                        SobotDensityUtil.dp2px(getSobotActivity(), 40), SobotDensityUtil.dp2px(getSobotActivity(), 10));
            }else{
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_save.getLayoutParams();
                layoutParams.setMargins(SobotDensityUtil.dp2px(getSobotActivity(), 15), SobotDensityUtil.dp2px(getSobotActivity(), 10),
                        SobotDensityUtil.dp2px(getSobotActivity(), 15), SobotDensityUtil.dp2px(getSobotActivity(), 10));
                btn_cancel.setVisibility(View.VISIBLE);
            }
            if(CallPermissionManager.isHasPermission("cccv6-whrw-rwzjbj")){
                ll_edit_s.setVisibility(View.VISIBLE);
            }
            ll_normal_s.setVisibility(View.GONE);
        }else{
            // Read mode always hides the edit bar, while the normal bar is shown only with the
            // permission; without it, the normal bar keeps its current visibility.
            ll_edit_s.setVisibility(View.GONE);
            if(CallPermissionManager.isHasPermission("cccv6-whrw-rwzjbj")){
                ll_normal_s.setVisibility(View.VISIBLE);
            }
            if(dataFields != null && dataFields.size() > 0){
                CustomFieldsUtils.showCusFields(getSobotActivity(), cusFieldConfigList, ll_task_summary_cusfield);
            }
        }
    }



}
