/*
 * Shows a bottom-anchored, screen-wide dialog for picking one string from a list on a
 * SobotWheelPicker. The constructor copies the list and sets the window's gravity and width.
 * onCreate then binds the views before loading the data, because initData uses the views that
 * initView looks up. The current index and string live in two fields that the wheel's selection
 * callback updates. The confirm button is disabled while the wheel scrolls, and after the dialog
 * closes it passes those two values to the OnSelectedListener.
 */
package com.sobot.callsdk.v6.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.v6.widget.wheelpicker.SobotWheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * The items are copied into a list owned by the dialog, so later adding or removing items in
     * the caller's list does not change what the wheel shows.
     */
    private List<String> data =new ArrayList<>();
    private OnSelectedListener listener;
    private LinearLayout tv_left_text,tv_right_text;
    private SobotWheelPicker curvedPicker;

    private String dataCurved;
    /**
     * This must be a valid index into data: initData calls data.get(itemIndex), so an empty list
     * or an out-of-range index throws IndexOutOfBoundsException when the dialog is first shown.
     */
    private int itemIndex;
    private String title;

    private int dataCurvedIndex;
    private TextView sobot_tv_title;


    public WheelPickerDialog(Context context, List<String> data, int itemIndex, String title) {
        super(context, R.style.WheelPickerDialogStyle);
        this.data.addAll(data);
        this.itemIndex = itemIndex;
        this.title = title;

        Window window = this.getWindow();
        // 设置宽度满屏
        WindowManager.LayoutParams lay = window.getAttributes();
        lay.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        setParams(context,lay);
        window.setAttributes(lay);
    }

    /**
     * The width is taken from the default display's pixel width, so on a display 1080 pixels wide
     * the dialog is 1080 pixels wide.
     */
    private void setParams(Context context, WindowManager.LayoutParams lay) {
        Display windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getMetrics(dm);
        Rect rect= new Rect();
        View view= getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lay.width = dm.widthPixels;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_picker_dialog_layout);

        initView();//初始化界面控件
        initData();//初始化数据
    }


    /**
     * 初始化数据
     */
    private void initData() {
        sobot_tv_title.setText(title);
        curvedPicker.setData(data);
        curvedPicker.setSelectedItemPosition(itemIndex,false);
        // These fields are set from the starting item so that confirming without touching the
        // wheel still reports a value; with itemIndex 2 the listener gets 2 and data.get(2).
        dataCurvedIndex = itemIndex;
        dataCurved = data.get(itemIndex);
        curvedPicker.setOnWheelChangeListener(new SobotWheelPicker.OnWheelChangeListener() {
            @Override public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
                dataCurvedIndex = position;
                dataCurved = data.get(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                 // Any nonzero state counts as moving. Confirm stays disabled until the wheel
                 // settles at state 0, so the reported pair always matches the item the wheel
                 // stopped on.
                 if(state!=0){
                     tv_right_text.setEnabled(false);
                 }else{
                     tv_right_text.setEnabled(true);
                 }
            }
        });
    }


    /**
     * 初始化界面控件
     */
    private void initView() {
        tv_left_text =  findViewById(R.id.sobot_negativeButton);
        tv_right_text = findViewById(R.id.sobot_submitButton);
        sobot_tv_title = findViewById(R.id.sobot_tv_title);

        curvedPicker = findViewById(R.id.main_wheel_curved);

        tv_left_text.setOnClickListener(this);
        tv_right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons close the dialog first. Only the confirm button calls the listener, and
        // only when one has been set, so cancel just closes.
        dismiss();
        if (view.getId() == R.id.sobot_submitButton && listener != null) {
            listener.onSelected(dataCurvedIndex,dataCurved);
        }
    }



    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedListener {
        /**
         * Receives the index and string from dataCurvedIndex and dataCurved as they are when
         * confirm is pressed.
         */
        void onSelected(int index, String date);
    }
}
