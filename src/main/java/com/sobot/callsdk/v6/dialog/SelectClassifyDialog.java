/*
 * Shows a bottom-sheet picker over a tree of summary classifications. Enabled entries are kept in
 * data, one level at a time is shown in list through CallClassifyAdapter, and a keyword search
 * shows matches in searchList through CallSearchClassifyAdapter. Tapping a node with children
 * drills into it and pushes it onto levelList, and the breadcrumb label steps back one level.
 * Toggling an entry adds or removes its id in selectMap, up to ten entries, and selecting one
 * deselects its selected ancestors and descendants through clearP and clearC. list, searchList and
 * data hold the same item objects, so a checked flag set through one is seen through all; confirm
 * hands selectMap to the listener.
 */
package com.sobot.callsdk.v6.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.dialog.SobotBottomDialog;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.adapter.CallClassifyAdapter;
import com.sobot.callsdk.v6.adapter.CallSearchClassifyAdapter;
import com.sobot.utils.SobotLogUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for its own buttons and receives the tap and check callbacks of both list
 * adapters.
 */
public class SelectClassifyDialog extends SobotBottomDialog implements View.OnClickListener, CallClassifyAdapter.OnItemClickListener, CallSearchClassifyAdapter.OnItemClickListener {
    private LinearLayout sobot_negativeButton;
    private TextView sobot_tv_title;
    private EditText et_ext;
    private Button btn_confirm;
    private TextView tv_nodata;
    private LinearLayout ll_have_data;
    private LinearLayout ll_level;
    private LinearLayout coustom_pop_layout;
    /**
     * Called only from the confirm button, with the selection map.
     */
    private DialogItemOnClick listener;
    /**
     * Maps classification id to name for every chosen entry; seeded from entries already flagged
     * checked, and kept at ten entries or fewer by the tap and check handlers.
     */
    private Map<String, String> selectMap;
    private RecyclerView rv_list;
    private RecyclerView search_list;
    /**
     * Items of the level being shown; this same instance is handed to the tree adapter, so it is
     * only cleared and refilled, never reassigned after initView.
     */
    private List<SobotSummaryClassifies> list;
    /**
     * Only the entries whose enabled value is 1; all tree building, searching and clearing works
     * on this list.
     */
    private List<SobotSummaryClassifies> data;
    /**
     * Current search matches; shared by reference with the search adapter in the same way as list.
     */
    private List<SobotSummaryClassifies> searchList;
    private List<SobotSummaryClassifies> checkData;
    /**
     * Names of the opened nodes; while navigating, titles.size() and levelList.size() both equal
     * level - 1.
     */
    private List<String> titles;
    /**
     * Path of opened nodes from the top level down to the node whose children are shown.
     */
    private List<SobotSummaryClassifies> levelList;
    /**
     * Depth being shown, starting at 1 for the top level and raised by one per drill-down.
     */
    private int level = 1;
    private CallClassifyAdapter adapter;
    private CallSearchClassifyAdapter searchAdatper;
    /**
     * The tap handlers act only when this is 0 or 1; it is also passed to both adapters.
     */
    private int summaryClassificationLevelLimit;//客服分类最多可选层级

    private Activity activity;
    private ImageView iv_clear;
    private LinearLayout ll_search;
    private ImageView iv_ext_search;

    /**
     * datas and checkData must be non-null, since size() and addAll are called on them directly.
     */
    public SelectClassifyDialog(Activity context, int summaryClassificationLevelLimit, DialogItemOnClick listener, List<SobotSummaryClassifies> datas, List<SobotSummaryClassifies> checkData) {
        super(context);
        this.activity = context;
        this.listener = listener;
        data = new ArrayList<>();
        titles = new ArrayList<>();
        levelList = new ArrayList<>();
        //过滤不启用的数据
        for (int i = 0; i < datas.size(); i++) {
            // Disabled entries are dropped here, so they never appear, match a search, or count as
            // children.
            if (datas.get(i).getEnabled() == 1) {
                data.add(datas.get(i));
            }
        }
        list = new ArrayList<>();
        // The first list picks items by classifyLevel == 1, while getListByLevel later picks the
        // top level by parent id "1".
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getClassifyLevel() == level) {
                list.add(data.get(i));
            }
        }
        // Marks each shown item that has at least one enabled child; the inner loop stops at the
        // first child found. Example: if A has two enabled children, A is flagged once and the
        // scan moves on.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (data.get(j).getClassifyParentId().equals(list.get(i).getId())) {
                    list.get(i).setHasSonDirectory(true);
                    break;
                }
            }
        }
        this.checkData = new ArrayList<>();
        this.checkData.addAll(checkData);
        selectMap = new HashMap<>();
        // Pre-selection comes from each entry's checked flag, not from checkData.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked()) {
                selectMap.put(data.get(i).getId(), data.get(i).getClassifyName());
            }
        }
        this.summaryClassificationLevelLimit = summaryClassificationLevelLimit;
    }

    @Override
    protected int getLayout() {
        return R.layout.call_dialog_select_classify;
    }

    @Override
    protected View getDialogContainer() {
        // Looked up once and cached for later calls.
        if (coustom_pop_layout == null) {
            coustom_pop_layout = (LinearLayout) findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }

    @Override
    protected void initData() {
        // The empty branch calls getListByLevel, which uses the adapter, so initView must have run
        // before this method.
        if (data != null && data.size() > 0) {
            tv_nodata.setVisibility(View.GONE);
            ll_have_data.setVisibility(View.VISIBLE);
        } else {
            level = 1;
            getListByLevel();
            ll_have_data.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 获取该层级的所有数据
     */
    private void getListByLevel() {
        // Refills the shared list in place so the adapter sees the change.
        list.clear();
        for (int i = 0; i < data.size(); i++) {
            // At level 1 the top level is the entries whose parent id is "1". Deeper, the siblings
            // of the last levelList entry are listed. Example: levelList [A, B] lists every entry
            // whose parent is B's parent, that is A's children.
            if (level == 1 && data.get(i).getClassifyParentId().equals("1")) {
                list.add(data.get(i));
            } else if (levelList.size() > 0) {
                if (data.get(i).getClassifyParentId().equals(levelList.get(levelList.size() - 1).getClassifyParentId())) {
                    list.add(data.get(i));
                }

            }
        }
        // Re-derives the has-children flag for the refilled items, as the constructor does.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (data.get(j).getClassifyParentId().equals(list.get(i).getId())) {
                    list.get(i).setHasSonDirectory(true);
                    break;
                }
            }
        }
        // Clears the adapter's keyword before the refresh.
        adapter.setDate("");
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取该父id下的所有数据
     */
    private void getListByParentId(String pId) {
        // Lists the direct children of pId in place; unlike getListByLevel it does not reset the
        // adapter keyword.
        list.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getClassifyParentId().equals(pId)) {
                list.add(data.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (data.get(j).getClassifyParentId().equals(list.get(i).getId())) {
                    list.get(i).setHasSonDirectory(true);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a fresh list of direct children only, so clearC recurses to reach deeper levels.
     */
    private List<SobotSummaryClassifies> getChildList(String pId) {
        List<SobotSummaryClassifies> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getClassifyParentId().equals(pId)) {
                list.add(data.get(i));
            }
        }
        return list;

    }

    @Override
    protected void initView() {
        et_ext = findViewById(R.id.et_ext);
        iv_clear = findViewById(R.id.iv_clear);
        ll_search = findViewById(R.id.ll_search);
        iv_ext_search = findViewById(R.id.iv_ext_search);
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        sobot_tv_title = findViewById(R.id.sobot_tv_title);
        sobot_tv_title.setText(activity.getResources().getString(R.string.call_service_class));
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_nodata = findViewById(R.id.tv_nodata);
        ll_have_data = findViewById(R.id.ll_have_data);
        ll_level = findViewById(R.id.ll_level);
        rv_list = findViewById(R.id.rv_list);
        search_list = findViewById(R.id.search_list);
        // list and searchList are normally set already; these guards keep the adapters from
        // receiving null.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (searchList == null) {
            searchList = new ArrayList<>();
        }
        // Both adapters keep these exact list objects, and the search adapter also gets data.
        adapter = new CallClassifyAdapter(activity, list, summaryClassificationLevelLimit, SelectClassifyDialog.this);
        searchAdatper = new CallSearchClassifyAdapter(activity, searchList, data, summaryClassificationLevelLimit, SelectClassifyDialog.this);

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        LinearLayoutManager manager1 = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(manager);
        rv_list.setAdapter(adapter);
        search_list.setLayoutManager(manager1);
        search_list.setAdapter(searchAdatper);
        // Dragging the results drops focus from the search box, and the focus listener then hides
        // the keyboard; returning false lets the list still scroll.
        search_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        et_ext.clearFocus();

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Showing or hiding the keyboard follows focus, so clearFocus calls elsewhere also close
        // it.
        et_ext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    CustomFieldsUtils.showKeyboard(getContext(), et_ext);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    CustomFieldsUtils.hideKeyboard(getContext(), view);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });

        et_ext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                // Filtering runs on every edit, so results follow typing live.
                search();
            }
        });
        et_ext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionid, KeyEvent keyEvent) {
                // The keyboard search key consumes the action and runs the same search.
                if (actionid == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        sobot_negativeButton.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        iv_ext_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        // With the submit string X and 3 entries selected, the label reads "X (3)"; with none it
        // is the plain string.
        if (selectMap != null && selectMap.size() > 0) {
            String ss = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", ss, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }
    }

    @Override
    public void onClick(View view) {
        // Focus is cleared before dismissing so the focus listener hides the keyboard.
        if (view == sobot_negativeButton) {
            et_ext.clearFocus();
            dismiss();
        }else if(iv_clear== view){
            // Clearing the text already runs search through the watcher, but the empty-keyword
            // branch of search leaves the no-data and data panels as they were, so they are reset
            // here before searching again.
            et_ext.setText("");
            tv_nodata.setVisibility(View.GONE);
            ll_have_data.setVisibility(View.VISIBLE);
            search();
        }else if (iv_ext_search == view) {
            et_ext.clearFocus();
            search();
        } else if (btn_confirm == view) {
            // Passes the live selection map, not a copy.
            if (listener != null) {
                listener.selectItem(selectMap);
            }
            et_ext.clearFocus();
            dismiss();
        }
    }

    private void search() {
        // A non-empty keyword switches to the search panel; an empty one returns to the tree.
        String keyword = et_ext.getText().toString();
        if (keyword.length() > 0) {
            ll_level.setVisibility(View.GONE);
            rv_list.setVisibility(View.GONE);
            search_list.setVisibility(View.VISIBLE);
            searchList.clear();
            for (int i = 0; i < data.size(); i++) {
                boolean right = false;
                // An entry matches when its name or its code contains the keyword as a
                // case-sensitive substring; either one is enough.
                if (!SobotStringUtils.isEmpty(data.get(i).getClassifyName()) && data.get(i).getClassifyName().contains(keyword)) {
                    right = true;
                }
                if (!SobotStringUtils.isEmpty(data.get(i).getClassifyCode()) && data.get(i).getClassifyCode().contains(keyword)) {
                    right = true;
                }
                if (right) {
                    searchList.add(data.get(i));
                }
            }
            // Orders matches by getSort ascending; Collections.sort is stable, so sort values 3,
            // 1, 1 become 1, 1, 3 with the two 1s kept in data order.
            Collections.sort(searchList, new Comparator<SobotSummaryClassifies>() {
                @Override
                public int compare(SobotSummaryClassifies d1, SobotSummaryClassifies d2) {
                    return Integer.compare(d1.getSort(), d2.getSort());
                }
            });

            SobotLogUtils.d("======searchList==" + searchList.size());
            searchAdatper.setDate(keyword);
            // No matches shows the no-data text instead of the list panel.
            if (searchList.size() > 0) {
                tv_nodata.setVisibility(View.GONE);
                ll_have_data.setVisibility(View.VISIBLE);
            } else {
                tv_nodata.setVisibility(View.VISIBLE);
                ll_have_data.setVisibility(View.GONE);
            }

        } else {
            // Only the tree views are restored here; the no-data and data panels keep whatever the
            // last search set.
            ll_level.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.VISIBLE);
            search_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Dismisses only while showing, and any exception from the dismissal is ignored.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(SobotSummaryClassifies checkin, int pos) {
        // Limits 0 and 1 run the same steps; for any other limit a tap changes nothing except
        // refreshing the list and the button label.
        if (summaryClassificationLevelLimit == 0) {
            // A node with children is opened: it is pushed onto levelList, its children fill list,
            // and the breadcrumb advances.
            if (checkin.isHasSonDirectory()) {
                levelList.add(checkin);
                getListByParentId(checkin.getId());
                addLevelText(checkin.getClassifyName());
            } else {
                // A second tap on a selected leaf deselects it.
                if (selectMap.containsKey(checkin.getId())) {
                    list.get(pos).setChecked(false);
                    selectMap.remove(checkin.getId());
                } else {
                    // Adding is refused once ten are selected, and a toast is shown; deselecting
                    // still works because it is checked first.
                    if (selectMap.size() >= 10) {
                        list.get(pos).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        selectMap.put(checkin.getId(), checkin.getClassifyName());
                        // Selecting a leaf drops any selected ancestor, so a node and one of its
                        // parents are not chosen together.
                        if (!TextUtils.isEmpty(checkin.getClassifyParentId())) {
                            clearP(checkin.getClassifyParentId());
                        }
                        if (checkin.isHasSonDirectory()) {
                            clearC(checkin);
                        }

                        // pos indexes list, the same object as checkin, so the flag is seen by
                        // data and the search list too.
                        list.get(pos).setChecked(true);
                    }

                }
            }
        } else if (summaryClassificationLevelLimit == 1) {
            if (checkin.isHasSonDirectory()) {
                levelList.add(checkin);
                getListByParentId(checkin.getId());
                addLevelText(checkin.getClassifyName());
            } else {
                if (selectMap.containsKey(checkin.getId())) {
                    list.get(pos).setChecked(false);
                    selectMap.remove(checkin.getId());
                } else {
                    if (selectMap.size() >= 10) {
                        list.get(pos).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        selectMap.put(checkin.getId(), checkin.getClassifyName());
                        if (!TextUtils.isEmpty(checkin.getClassifyParentId())) {
                            clearP(checkin.getClassifyParentId());
                        }
                        if (checkin.isHasSonDirectory()) {
                            clearC(checkin);
                        }
                        list.get(pos).setChecked(true);
                    }

                }
            }
        }
        // The tree list and the button count are refreshed after every tap.
        adapter.notifyDataSetChanged();
        if (selectMap != null && selectMap.size() > 0) {
            String ss = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", ss, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }

    }

    @Override
    public void onItemCheck(SobotSummaryClassifies checkin, int pos) {
        if (selectMap.containsKey(checkin.getId())) {
            list.get(pos).setChecked(false);
            selectMap.remove(checkin.getId());
        } else {
            if (selectMap.size() >= 10) {
                list.get(pos).setChecked(false);
                SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
            } else {
                selectMap.put(checkin.getId(), checkin.getClassifyName());
                if (!TextUtils.isEmpty(checkin.getClassifyParentId())) {
                    clearP(checkin.getClassifyParentId());
                }
                // Selecting a node with children also drops its selected descendants.
                if (checkin.isHasSonDirectory()) {
                    clearC(checkin);
                }

                list.get(pos).setChecked(true);
            }
        }
        adapter.notifyDataSetChanged();
        if (selectMap != null && selectMap.size() > 0) {
            String ss = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", ss, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }
    }

    private void addLevelText(String content) {
        // Raises the depth and records the title; the breadcrumb shows only the newest title.
        level++;
        titles.add(content);
        ll_level.setVisibility(View.VISIBLE);
        ll_level.removeAllViews();
        TextView tv = (TextView) View.inflate(activity, R.layout.sobot_item_select_level, null);
        tv.setText(content);
        // Steps back one level. Example: levelList [A, B], level 3. The click sets level 2,
        // levelLow shows "A", getListByLevel lists A's children using B still at the end of
        // levelList, and only then is B removed. Removing B first would list the wrong siblings.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (level > 1) {
                    level--;
                    levelLow();
                    getListByLevel();
                    levelList.remove(level - 1);

                }

            }
        });
        ll_level.addView(tv);
    }

    private void levelLow() {
        // Example: titles [A, B] at level 2 become [A] with "A" shown. At level 1 everything is
        // reset and the breadcrumb hidden.
        if (level > 1) {
            titles.remove(titles.size() - 1);
            String content = titles.get(titles.size() - 1);
            ll_level.removeAllViews();
            TextView tv = (TextView) View.inflate(activity, R.layout.sobot_item_select_level, null);
            tv.setText(content);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (level > 1) {
                        level--;
                        levelLow();
                        getListByLevel();
                        levelList.remove(level - 1);

                    }

                }
            });
            ll_level.addView(tv);
        } else {
            level = 1;
            titles.clear();
            ll_level.removeAllViews();
            ll_level.setVisibility(View.GONE);

        }
    }

    /**
     * Walks up from id, removing each selected ancestor and clearing its checked flag. Example: C
     * under B under A, with A's parent "1": clearP(B) clears B, then A, and stops at "1", which is
     * never removed or recursed into.
     */
    private void clearP(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (selectMap.containsKey(id)) {
                if (!"1".equals(id)) {
                    selectMap.remove(id);
                }
            }
            for (int i = 0; i < data.size(); i++) {
                if (id.equals(data.get(i).getId())) {
                    data.get(i).setChecked(false);
                    if (!TextUtils.isEmpty(data.get(i).getClassifyParentId())) {
                        if (!"1".equals(data.get(i).getClassifyParentId())) {
                            clearP(data.get(i).getClassifyParentId());
                        }
                    }

                }
            }
        }

    }

    /**
     * Removes every selected descendant of cus and clears its flag in data. Recursion follows
     * isHasSonDirectory, which this dialog sets only on items it has loaded into list.
     */
    private void clearC(SobotSummaryClassifies cus) {
        List<SobotSummaryClassifies> child = getChildList(cus.getId());
        if (child.size() > 0) {
            for (int i = 0; i < child.size(); i++) {
                String id = child.get(i).getId();
                if (selectMap.containsKey(id)) {
                    if (!"1".equals(id) && !TextUtils.isEmpty(id)) {
                        selectMap.remove(id);
                        for (int j = 0; j < data.size(); j++) {
                            if (data.get(j).getId().equals(id)) {
                                data.get(j).setChecked(false);
                            }
                        }
                    }

                }
                if (child.get(i).isHasSonDirectory()) {
                    clearC(child.get(i));
                }
            }
        }

    }

    /**
     * 重新构建层级列表
     */
    private void reseteLeveList(SobotSummaryClassifies cu) {
        // Builds the path from the top level down to cu. Example: C under B under A, A's parent
        // "1", gives [A, B, C]. The walk stops early if a parent is not among the enabled entries.
        if (!"1".equals(cu.getClassifyParentId())) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId().equals(cu.getClassifyParentId())) {
                    reseteLeveList(data.get(i));
                }
            }
        }
        // Added after the recursive call returns, so ancestors come first.
        levelList.add(cu);

    }

    /**
     * Rebuilds the breadcrumb titles and level from the rebuilt levelList, leaving out its last
     * entry, which addLevelText adds next.
     */
    private void resetTitles() {
        titles.clear();
        for (int i = 0; i < levelList.size() - 1; i++) {
            titles.add(levelList.get(i).getClassifyName());
        }
        // The path length becomes the level, and addLevelText then raises it by one.
        level = levelList.size();
    }

    @Override
    public void onSearchItemClick(SobotSummaryClassifies checkin, int pos) {
        // Limits 0 and 1 behave alike; other limits only refresh the results and the label.
        if (summaryClassificationLevelLimit == 0) {
            if (checkin.isHasSonDirectory()) {
                // Clearing the text runs search with an empty keyword through the watcher, which
                // returns to the tree panel.
                et_ext.setText("");
                et_ext.clearFocus();
                ll_level.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.GONE);
                // Emptied first because reseteLeveList only appends.
                levelList.clear();
                reseteLeveList(checkin);
                resetTitles();
                // addLevelText raises level by one from its current value, so level is first set
                // from the rebuilt levelList. The breadcrumb shows only this node's name, whatever
                // level was reached before.
                addLevelText(checkin.getClassifyName());
                // The children are listed after the breadcrumb is rebuilt, so a later step back
                // finds this node at the end of levelList.
                getListByParentId(checkin.getId());

            } else {
                // Leaf toggling matches the tree handler, but pos indexes searchList.
                if (selectMap.containsKey(checkin.getId())) {
                    searchList.get(pos).setChecked(false);
                    selectMap.remove(checkin.getId());
                } else {
                    if (selectMap.size() >= 10) {
                        searchList.get(pos).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        selectMap.put(checkin.getId(), checkin.getClassifyName());
                        if (!TextUtils.isEmpty(checkin.getClassifyParentId())) {
                            clearP(checkin.getClassifyParentId());
                        }
                        if (checkin.isHasSonDirectory()) {
                            clearC(checkin);
                        }
                        searchList.get(pos).setChecked(true);
                    }

                }
            }
        } else if (summaryClassificationLevelLimit == 1) {
            if (checkin.isHasSonDirectory()) {
                et_ext.setText("");
                et_ext.clearFocus();
                ll_level.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.GONE);
                levelList.clear();
                reseteLeveList(checkin);
                resetTitles();
                addLevelText(checkin.getClassifyName());
                getListByParentId(checkin.getId());
            } else {
                if (selectMap.containsKey(checkin.getId())) {
                    searchList.get(pos).setChecked(false);
                    selectMap.remove(checkin.getId());
                } else {
                    if (selectMap.size() >= 10) {
                        searchList.get(pos).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        selectMap.put(checkin.getId(), checkin.getClassifyName());
                        if (!TextUtils.isEmpty(checkin.getClassifyParentId())) {
                            clearP(checkin.getClassifyParentId());
                        }
                        if (checkin.isHasSonDirectory()) {
                            clearC(checkin);
                        }
                        searchList.get(pos).setChecked(true);
                    }

                }
            }
        }
        // Only the search adapter is refreshed; when a node was opened, getListByParentId has
        // already refreshed the tree adapter.
        searchAdatper.notifyDataSetChanged();
        if (selectMap != null && selectMap.size() > 0) {
            String ss = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", ss, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }

    }

    /**
     * Toggles a search result whatever its children or the level limit, with the same ten-entry
     * cap and ancestor and descendant clearing as onItemCheck.
     */
    @Override
    public void onSearchItemCheck(SobotSummaryClassifies checkin, int pos) {
        if (selectMap.containsKey(checkin.getId())) {
            //取消
            searchList.get(pos).setChecked(false);
            selectMap.remove(checkin.getId());
        } else {
            //新增
            if (selectMap.size() >= 10) {
                searchList.get(pos).setChecked(false);
                SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
            } else {
                selectMap.put(checkin.getId(), checkin.getClassifyName());
                if (!TextUtils.isEmpty(checkin.getClassifyParentId())) {
                    clearP(checkin.getClassifyParentId());
                }
                if (checkin.isHasSonDirectory()) {
                    clearC(checkin);
                }
                searchList.get(pos).setChecked(true);
            }
        }
        searchAdatper.notifyDataSetChanged();
        if (selectMap != null && selectMap.size() > 0) {
            String ss = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", ss, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }
    }
}
