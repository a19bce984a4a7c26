/*
 * Turns lists of CusFieldConfig into rows inside a LinearLayout that the caller supplies, either
 * read-only or editable. It also turns outbound-task template fields into CusFieldConfig so that
 * both kinds can be drawn by the same code. In editable rows, the click-to-pick controls open a
 * date picker, a wheel or a multi-choice dialog. Each one writes the chosen names into the
 * TextView and the values into its tag. splitValue and namesToValues convert between the
 * comma-separated name text and the value tag. Apart from what the views themselves hold, no state
 * is kept between calls.
 */
package com.sobot.callsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.model.CallTemplateFieldEntity;
import com.sobot.callbase.model.CusFieldConfig;
import com.sobot.callbase.model.CusFieldDataInfo;
import com.sobot.callbase.widget.timePicker.SobotTimePickerView;
import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.dialog.WheelPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 自定义字段的视图：查看（showCusFields）与编辑（addWorkOrderUserCusFields）。
 * 两者都先清空容器，再给每个启用（openFlag 1）的字段加一行，行的 tag 为字段的 fieldId。
 * 编辑行按 fieldType 只显示一个输入控件，调用方按 id 读回输入：
 * 1 单行文本 call_customer_field_text_single，2 多行文本 call_customer_field_text_more_content，
 * 5 数字 call_customer_field_text_number；3 日期、4 日期时间、6 单选、7 多选、8 下拉单选、9 下拉多选
 * 都是点击选择的 call_customer_date_text_click，显示所选项的名称，选项值（多个用逗号隔开）放在它的 tag 里。
 */
public class CustomFieldsUtils {

    /**
     * 外呼任务详情里号码归属地一行的模板字段 id
     */
    private static final String AREA_TEMPLATE_FIELD_ID = "guishudi_android";
    /**
     * Joins and splits both the displayed names and the stored values of choice fields. An option
     * name that contains a comma is split by splitValue into several parts.
     */
    private static final String SEPARATOR = ",";

    /**
     * Asks for the keyboard with SHOW_IMPLICIT. A null context or view, or a missing input method
     * service, makes the call do nothing.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Uses the window token of view. The click handler calls this before opening any picker, so an
     * open keyboard is closed before the dialog appears.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 把外呼任务的模板字段转成自定义字段配置：全部启用，必填与可选项随模板字段，fieldId 取模板字段 id
     */
    public static List<CusFieldConfig> templateCheageCofig(List<CallTemplateFieldEntity> fields) {
        // Always returns a non-null list. A null input gives an empty list, and null entries are
        // skipped, so the result can be shorter than fields.
        List<CusFieldConfig> list = new ArrayList<>();
        if (fields == null) {
            return list;
        }
        for (int i = 0; i < fields.size(); i++) {
            CallTemplateFieldEntity field = fields.get(i);
            if (field == null) {
                continue;
            }
            CusFieldConfig config = new CusFieldConfig();
            // Both ids take the template field id, so the tag that the edit rows set from fieldId
            // is equal to the template field id.
            config.setFieldId(field.getTemplateFieldId());
            config.setTemplateFieldId(field.getTemplateFieldId());
            config.setFieldName(field.getFieldName());
            config.setFieldType(field.getFieldType());
            config.setFieldValue(field.getFieldValue());
            // Forced to 1 so that every template field passes the openFlag check in showCusFields
            // and addWorkOrderUserCusFields.
            config.setOpenFlag(1);
            config.setFillFlag(field.getFillFlag());
            config.setCusFieldDataInfoList(field.getCusFieldDataInfoList());
            list.add(config);
        }
        return list;
    }

    /**
     * 同上，并在最后加一行号码归属地（单行文本，模板字段 id 为 guishudi_android）
     *
     * @param areaName  这一行的名称
     * @param areaValue 归属地
     */
    public static List<CusFieldConfig> templateCheageCofig(List<CallTemplateFieldEntity> fields, String areaName, String areaValue) {
        // The area entry is appended after the converted fields, so it is always the last row. It
        // is added even when fields is null, in which case it is the only entry.
        List<CusFieldConfig> list = templateCheageCofig(fields);
        CusFieldConfig area = new CusFieldConfig();
        area.setFieldId(AREA_TEMPLATE_FIELD_ID);
        area.setTemplateFieldId(AREA_TEMPLATE_FIELD_ID);
        area.setFieldName(areaName);
        // Type 1 is drawn as the single-line text input in the edit view.
        area.setFieldType(1);
        area.setFieldValue(areaValue);
        area.setOpenFlag(1);
        // fillFlag 0 hides the red required marker for this row.
        area.setFillFlag(0);
        list.add(area);
        return list;
    }

    /**
     * 查看：每个启用的字段一行“名称 值”，值为空时显示 "--"。容器随后显示出来
     */
    public static void showCusFields(Context context, List<CusFieldConfig> list, LinearLayout container) {
        if (container == null) {
            return;
        }
        // Old rows are removed before the null check, so a null list leaves an empty container
        // whose visibility is not changed.
        container.removeAllViews();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            CusFieldConfig config = list.get(i);
            // Skips null entries and every openFlag other than 1, so such fields get no row at
            // all.
            if (config == null || config.getOpenFlag() != 1) {
                continue;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.sobot_h9_item_cusfield_show, container, false);
            TextView tv_name = view.findViewById(R.id.sobot_h9_tv_cusfield_name);
            TextView tv_value = view.findViewById(R.id.sobot_h9_tv_cusfield_value);
            tv_name.setText(config.getFieldName());
            tv_value.setText(TextUtils.isEmpty(config.getFieldValue()) ? "--" : config.getFieldValue());
            view.setTag(config.getFieldId());
            container.addView(view);
        }
        // Made visible even when no row was added; for example, a list where every field is
        // disabled shows an empty container.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 编辑：每个启用的字段一行输入控件，初值为字段当前的值，必填字段名后带红色 *。容器随后显示出来
     */
    public static void addWorkOrderUserCusFields(final Activity activity, List<CusFieldConfig> list, LinearLayout container) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final CusFieldConfig config = list.get(i);
            if (config == null || config.getOpenFlag() != 1) {
                continue;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.sobot_h9_item_cusfield_edit, container, false);
            // The tag is set before the type switch. A row with an unknown type is never added, so
            // no row with that fieldId can be found.
            view.setTag(config.getFieldId());
            TextView tv_name = view.findViewById(R.id.sobot_h9_tv_cusfield_name);
            TextView tv_must = view.findViewById(R.id.sobot_h9_tv_cusfield_must);
            tv_name.setText(config.getFieldName());
            // Only fillFlag 1 shows the marker; every other value, including 0, hides it.
            tv_must.setVisibility(config.getFillFlag() == 1 ? View.VISIBLE : View.GONE);

            // A null value becomes "", so setText never gets null and namesToValues gets an empty
            // string.
            String value = config.getFieldValue() == null ? "" : config.getFieldValue();
            switch (config.getFieldType()) {
                case 1: {
                    EditText et = view.findViewById(R.id.call_customer_field_text_single);
                    et.setText(value);
                    et.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    EditText et = view.findViewById(R.id.call_customer_field_text_more_content);
                    et.setText(value);
                    et.setVisibility(View.VISIBLE);
                    break;
                }
                case 5: {
                    EditText et = view.findViewById(R.id.call_customer_field_text_number);
                    et.setText(value);
                    et.setVisibility(View.VISIBLE);
                    break;
                }
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9: {
                    final TextView tv = view.findViewById(R.id.call_customer_date_text_click);
                    tv.setText(value);
                    // Only choice types 6 to 9 get a tag. Their stored value is made of names, so
                    // it is turned into option values here. For example, "Red,Blue" with options
                    // Red→1 and Blue→2 gives the tag "1,2". Date types 3 and 4 keep only their
                    // text.
                    if (config.getFieldType() >= 6) {
                        tv.setTag(namesToValues(config.getCusFieldDataInfoList(), value));
                    }
                    tv.setVisibility(View.VISIBLE);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(activity, v);
                            // Types 7 and 9 reach the last branch, because this listener is only
                            // set for types 3, 4 and 6 to 9.
                            int type = config.getFieldType();
                            if (type == 3 || type == 4) {
                                openDatePicker(activity, tv, type == 4);
                            } else if (type == 6 || type == 8) {
                                openSingleChoice(activity, tv, config);
                            } else {
                                openMultiChoice(activity, tv, config);
                            }
                        }
                    });
                    break;
                }
                default:
                    // 不认识的类型没有输入控件，不加这一行
                    continue;
            }
            container.addView(view);
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 日期 "yyyy-MM-dd"，日期时间 "yyyy-MM-dd HH:mm"；从框里已有的值开始选，没有时从当前时间开始
     */
    private static void openDatePicker(Activity activity, final TextView tv, boolean withTime) {
        // One format object is used both to parse the old text and to write the chosen date, so
        // the text written back always matches what the next open of the picker parses.
        final SimpleDateFormat format = new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String old = tv.getText().toString().trim();
        if (!TextUtils.isEmpty(old)) {
            try {
                calendar.setTime(format.parse(old));
            } catch (ParseException e) {
                // 旧值不是这个格式时从当前时间开始
            }
        }
        // Of the six column flags, year, month and day are always on. The fourth and fifth
        // columns, labelled hour and minute, are on only when withTime is true, and the sixth is
        // always off.
        SobotTimePickerView picker = new SobotTimePickerView.Builder(activity, new SobotTimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv.setText(format.format(date));
            }
        }).setType(new boolean[]{true, true, true, withTime, withTime, false})
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(activity.getResources().getColor(R.color.sobot_call_line_color))
                .setContentSize(17)
                .setSubCalSize(14)
                .setTextColorCenter(activity.getResources().getColor(R.color.sobot_call_wenzi_gray1))
                .setTextColorOut(activity.getResources().getColor(R.color.sobot_call_wenzi_gray2))
                .setTitleBgColor(activity.getResources().getColor(R.color.sobot_call_white_to_gray_bg_color))
                .setCancelColor(activity.getResources().getColor(R.color.sobot_color))
                .setSubmitColor(activity.getResources().getColor(R.color.sobot_color))
                .setDate(calendar)
                .setBgColor(activity.getResources().getColor(R.color.sobot_call_wenzi_white))
                .build();
        picker.show(tv);
    }

    /**
     * 单选、下拉单选：滚轮选一项，框里显示名称，tag 为选项值
     */
    private static void openSingleChoice(Activity activity, final TextView tv, CusFieldConfig config) {
        // With no options the click does nothing, so the field cannot be set from this dialog.
        final List<CusFieldDataInfo> options = config.getCusFieldDataInfoList();
        if (options == null || options.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        // index starts at 0, so when the current text matches no option name the wheel opens on
        // the first option. If two options share that name, the later one wins.
        int index = 0;
        String current = tv.getText().toString();
        for (int i = 0; i < options.size(); i++) {
            // A null name is shown as "" so that the wheel still has exactly one entry per option.
            // This keeps the wheel index equal to the options index used in onSelected.
            names.add(options.get(i).getDataName() == null ? "" : options.get(i).getDataName());
            if (current.equals(options.get(i).getDataName())) {
                index = i;
            }
        }
        WheelPickerDialog dialog = new WheelPickerDialog(activity, names, index, config.getFieldName());
        dialog.setOnSelectedListener(new WheelPickerDialog.OnSelectedListener() {
            @Override
            public void onSelected(int index, String name) {
                tv.setText(name);
                // The wheel index goes directly into options, which depends on names having been
                // built in the same order.
                tv.setTag(options.get(index).getDataValue());
            }
        });
        dialog.show();
    }

    /**
     * 多选、下拉多选：勾选若干项后确定，框里显示名称，tag 为选项值，多个都用逗号隔开
     */
    private static void openMultiChoice(Activity activity, final TextView tv, CusFieldConfig config) {
        final List<CusFieldDataInfo> options = config.getCusFieldDataInfoList();
        if (options == null || options.isEmpty()) {
            return;
        }
        // names and checked line up with options index by index, and the confirm handler relies on
        // this.
        final String[] names = new String[options.size()];
        final boolean[] checked = new boolean[options.size()];
        // The current choice is read from the displayed names, not from the tag. Options are
        // therefore matched by name, and two options with the same name are both shown as checked.
        List<String> current = splitValue(tv.getText().toString());
        for (int i = 0; i < options.size(); i++) {
            names[i] = options.get(i).getDataName() == null ? "" : options.get(i).getDataName();
            checked[i] = current.contains(names[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(config.getFieldName())
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Changes only this array while the dialog is open. Cancel leaves tv
                        // untouched, and the array is thrown away because each click builds a new
                        // one.
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.sobot_btn_cancle, null)
                .setPositiveButton(R.string.call_lbl_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Names and values are built in option order, not click order. For
                        // example, options A→1, B→2, C→3 with C and then A checked give the text
                        // "A,C" and the tag "1,3". Checking nothing gives "" for both.
                        StringBuilder nameStr = new StringBuilder();
                        StringBuilder valueStr = new StringBuilder();
                        for (int i = 0; i < options.size(); i++) {
                            if (!checked[i]) {
                                continue;
                            }
                            if (nameStr.length() > 0) {
                                nameStr.append(SEPARATOR);
                                valueStr.append(SEPARATOR);
                            }
                            nameStr.append(names[i]);
                            // A null value becomes "" so that value positions still line up with
                            // name positions.
                            valueStr.append(options.get(i).getDataValue() == null ? "" : options.get(i).getDataValue());
                        }
                        tv.setText(nameStr.toString());
                        tv.setTag(valueStr.toString());
                    }
                })
                .show();
    }

    /**
     * 逗号隔开的选项名称换成对应的选项值；没有对应选项的名称原样保留
     */
    private static String namesToValues(List<CusFieldDataInfo> options, String names) {
        // Empty or null input returns "" instead of null, so a choice row always gets a string
        // tag.
        if (TextUtils.isEmpty(names)) {
            return "";
        }
        StringBuilder values = new StringBuilder();
        List<String> parts = splitValue(names);
        // For each part, the first option with an equal name supplies the value, and a part with
        // no matching option keeps the name. For example, "A,X" with A→1 gives "1,X". A matching
        // option with a null value adds an empty part.
        for (int i = 0; i < parts.size(); i++) {
            String value = parts.get(i);
            if (options != null) {
                for (int j = 0; j < options.size(); j++) {
                    if (parts.get(i).equals(options.get(j).getDataName())) {
                        value = options.get(j).getDataValue();
                        break;
                    }
                }
            }
            if (values.length() > 0) {
                values.append(SEPARATOR);
            }
            values.append(value == null ? "" : value);
        }
        return values.toString();
    }

    private static List<String> splitValue(String text) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        // String.split reads the separator as a regex. "," has no special meaning there, so the
        // text is split at every comma, and trailing empty parts are dropped.
        String[] parts = text.split(SEPARATOR);
        for (int i = 0; i < parts.length; i++) {
            // Each part is trimmed and empty parts are dropped, so " A, ,B " gives [A, B].
            String part = parts[i].trim();
            if (!TextUtils.isEmpty(part)) {
                list.add(part);
            }
        }
        return list;
    }
}
