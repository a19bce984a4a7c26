package com.sobot.callbase.widget.timePicker.model;

/**
 *
 * PickerView展示数据接口
 * <p>
 * 需要展示数据的实现这个接口
 */

public interface SobotIPickerViewData {
    /** PickerView调用这个方法展示文字 */
    String getPickerViewText();
}
