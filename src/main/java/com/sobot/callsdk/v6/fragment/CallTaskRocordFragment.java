/*
 * Shows one task contact's call records in a vertical list, loaded from zhiChiApi.taskRecord with
 * the campaign and record ids taken from the arguments Bundle or passed to refreshDate.
 * onCreateView builds the list and the loading layout, then calls initDate, which does nothing
 * until the view exists and both ids are non-empty. Each request remembers the record id it asked
 * for, and its answer is dropped if the view has been destroyed or the id has changed since. This
 * keeps a late answer for an earlier contact from overwriting the list. The shared AudioTools
 * player is stopped when new records arrive and when the view is destroyed.
 */
package com.sobot.callsdk.v6.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.widget.voice.AudioTools;
import com.sobot.callsdk.R;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.v6.adapter.CallTaskRecordAdapter;
import com.sobot.callsdk.v6.listener.CallTaskStatusListener;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.widget.loading.SobotLoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务联系人详情的"通话记录"标签页：这个联系人在任务里的每一次通话（时间轴），有录音时可播放、调倍速。
 */
public class CallTaskRocordFragment extends SobotBaseFragment {

    private View mRootView;
    private RecyclerView rv_record;
    private SobotLoadingLayout loadingLayout;
    private CallTaskRecordAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<CallMainCDRInfo> recordList = new ArrayList<>();
    private String campaignId;
    private String recordId;
    private CallTaskStatusListener statusListener;

    public void setStatusListener(CallTaskStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // Ids set before onCreateView are stored here, and the initDate call at the end of
            // onCreateView then uses them.
            campaignId = args.getString("campaignId");
            recordId = args.getString("recordId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sobot_h10_fragment_task_record, container, false);
        loadingLayout = mRootView.findViewById(R.id.sobot_h10_loading_record);
        loadingLayout.setEmpty(R.layout.sobot_history_no_data);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reruns the request with whatever ids are current at the time of the
                // tap.
                initDate();
            }
        });
        rv_record = mRootView.findViewById(R.id.sobot_h10_rv_task_record);
        rv_record.setLayoutManager(new LinearLayoutManager(getSobotActivity(), RecyclerView.VERTICAL, false));
        adapter = new CallTaskRecordAdapter(getSobotActivity(), recordList, CommonUtils.getTimeZone());
        rv_record.setAdapter(adapter);
        // If no ids have been set yet, this returns early and the first load waits for
        // refreshDate.
        initDate();
        return mRootView;
    }

    /**
     * 换成另一位联系人（详情页左右切换时），在下一轮消息里重新加载
     */
    public void refreshDate(final String cId, final String rId) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Both ids change inside the same posted message, so initDate never sees a new
                // campaign paired with an old record.
                campaignId = cId;
                recordId = rId;
                initDate();
            }
        });
    }

    private void initDate() {
        // 两个 id 都有、页面已建好时才请求
        if (mRootView == null || TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(recordId)) {
            return;
        }
        // For example, a request is sent for record R1 and the user switches to R2 before it
        // answers; the callback then sees recordId R2, which differs from R1, and returns without
        // touching the list.
        final String requestRecordId = recordId;
        loadingLayout.showLoading();
        zhiChiApi.taskRecord(getSobotActivity(), campaignId, recordId, new SobotResultCallBack<List<CallMainCDRInfo>>() {
            @Override
            public void onSuccess(List<CallMainCDRInfo> list) {
                // 请求期间已切到别的联系人时，丢掉这次的结果
                if (mRootView == null || !requestRecordId.equals(recordId)) {
                    return;
                }
                // 换联系人后上一条录音不再属于这个列表
                if (AudioTools.getInstance().isPlaying()) {
                    AudioTools.getInstance().stop();
                }
                recordList.clear();
                // A null answer is treated as an empty list, so it clears the old rows and shows
                // the empty view.
                if (list != null) {
                    recordList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                if (recordList.size() == 0) {
                    loadingLayout.showEmpty();
                } else {
                    loadingLayout.showContent();
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                if (mRootView == null || !requestRecordId.equals(recordId)) {
                    return;
                }
                // A failed request keeps the rows from an earlier load if there are any, and
                // otherwise shows the same empty view that an empty answer would.
                if (recordList.size() == 0) {
                    loadingLayout.showEmpty();
                } else {
                    loadingLayout.showContent();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // 离开页面时停掉正在播放的录音和进度刷新，并放弃音频焦点
        if (AudioTools.getInstance().isPlaying()) {
            AudioTools.getInstance().stop();
        }
        if (adapter != null) {
            adapter.stopVoiceRunnable();
            adapter.abandonAudioFocus();
        }
        // Setting this to null makes pending callbacks and any later initDate call return early
        // instead of using views that no longer exist.
        mRootView = null;
        super.onDestroyView();
    }
}
