/*
 * Builds a three-tab detail screen for one call from Intent extras. initData copies the extras
 * into one Bundle shared by the call record, service summary and customer fragments, puts them in
 * a ViewPager with a sliding tab bar, and jumps to the requested tab. The nested fragments load
 * their data through zhiChiApi when their view is created, and ignore callbacks that arrive after
 * onDestroyView by checking mRootView. CustomerFragment switches one loading layout among a view
 * part, a form part and a pick list, and uses SelectCompanyDialog to pick a company. textOrDash
 * and joinArea format the text that is shown.
 */
package com.sobot.callsdk.v6.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.model.CusFieldConfig;
import com.sobot.callbase.model.EnterPriseModel;
import com.sobot.callbase.model.SobotCusFieldEntity;
import com.sobot.callbase.model.callinfo.CallDetailEntity;
import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.model.callinfo.CallPartyCDRInfo;
import com.sobot.callbase.model.placename.CountryModel;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.widget.CallClassicsFooter;
import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.dialog.SobotBottomDialog;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.utils.CustomFieldsUtils;
import com.sobot.callsdk.v6.adapter.CallAgentCallDetailsAdapter;
import com.sobot.callsdk.v6.adapter.CallCompanyAdapter;
import com.sobot.callsdk.v6.adapter.CallCustomAdapter;
import com.sobot.callsdk.v6.dialog.CostomerDetailDialog;
import com.sobot.callsdk.v6.dialog.DialogItemOnClick;
import com.sobot.callsdk.v6.dialog.SelectCityDialog;
import com.sobot.callsdk.v6.dialog.WheelPickerDialog;
import com.sobot.callsdk.v6.fragment.ServiceSummaryFragment;
import com.sobot.callsdk.widget.SobotViewPagerAdapter;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.utils.SobotRegularUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一通电话的详情，三个标签页：0 通话记录（主记录和各方记录），1 服务总结，2 客户信息。
 * 打开时的参数：callID、customerId、callNumber、encryptCustomerNumber、userInfoType（通话页给出：
 * 0 号码没有对应客户，1 已知客户，2 号码对应多个客户）、fromPage（"callStatus" 表示从通话页打开）、
 * defaultIndex（先显示的标签页）。
 */
public class CallDetailsActivity extends SobotCallBaseActivity {

    private SobotCallSlidingTab sobot_call_tab;
    private ViewPager vp_details;
    private SobotViewPagerAdapter adapter;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_h10_activity_call_details;
    }

    @Override
    protected void initView() {
        sobot_call_tab = findViewById(R.id.sobot_h10_details_tab);
        vp_details = findViewById(R.id.sobot_h10_details_viewpager);
    }

    @Override
    protected void initData() {
        String callID = getIntent().getStringExtra("callID");
        String customerId = getIntent().getStringExtra("customerId");
        String fromPage = getIntent().getStringExtra("fromPage");
        int defaultIndex = getIntent().getIntExtra("defaultIndex", 0);

        // 三个标签页共用一份参数
        Bundle bundle = new Bundle();
        // callID, customerId and fromPage are stored as empty strings when the extra is absent,
        // never as null.
        bundle.putString("callID", callID == null ? "" : callID);
        bundle.putString("customerId", customerId == null ? "" : customerId);
        bundle.putString("fromPage", fromPage == null ? "" : fromPage);
        bundle.putString("callNumber", getIntent().getStringExtra("callNumber"));
        bundle.putString("encryptCustomerNumber", getIntent().getStringExtra("encryptCustomerNumber"));
        // -1 when the caller gave no userInfoType; CustomerFragment then treats the number as
        // unknown and searches by it.
        bundle.putInt("userInfoType", getIntent().getIntExtra("userInfoType", -1));

        CallInfoFragment infoFragment = new CallInfoFragment();
        infoFragment.setArguments(bundle);
        ServiceSummaryFragment summaryFragment = new ServiceSummaryFragment();
        summaryFragment.setArguments(bundle);
        CustomerFragment customerFragment = new CustomerFragment();
        customerFragment.setArguments(bundle);

        List<SobotBaseFragment> fragments = new ArrayList<>();
        fragments.add(infoFragment);
        fragments.add(summaryFragment);
        fragments.add(customerFragment);
        String[] titles = new String[]{getString(R.string.sobot_call_record), getString(R.string.h8_service_summary), getString(R.string.call_str_user_info)};
        adapter = new SobotViewPagerAdapter(this, getSupportFragmentManager(), titles, fragments);
        vp_details.setAdapter(adapter);
        // 三页都留着，服务总结和客户信息的编辑状态在切换标签时不丢
        vp_details.setOffscreenPageLimit(3);
        sobot_call_tab.setViewPager(vp_details);
        // An out-of-range defaultIndex is ignored and the first tab stays; false skips the page
        // animation.
        if (defaultIndex >= 0 && defaultIndex < fragments.size()) {
            vp_details.setCurrentItem(defaultIndex, false);
        }
    }

    /**
     * "通话记录"标签页：这通电话的主记录，以及接听、转接、咨询等各方的记录
     */
    public static class CallInfoFragment extends SobotBaseFragment {

        /**
         * Non-null only between onCreateView and onDestroyView; every request callback tests it so
         * views are never touched after they are gone.
         */
        private View mRootView;
        private SobotLoadingLayout loadingLayout;
        private TextView tv_phone, tv_area, tv_time, tv_duration, tv_relay, tv_agent, tv_call_id;
        private CallAgentCallDetailsAdapter adapter;
        /**
         * Owned by this fragment and handed to the adapter, so it is cleared and refilled in place
         * and then notified, never replaced.
         */
        private List<CallPartyCDRInfo> parties = new ArrayList<>();
        private String callID;
        /**
         * Time zone read once per view and used both for the start time here and for the party
         * rows in the adapter.
         */
        private String zone;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A missing Bundle or callID leaves an empty id, which requestDetails shows as the
            // empty state without any request.
            callID = getArguments() != null ? getArguments().getString("callID", "") : "";
            zone = CommonUtils.getTimeZone();
            mRootView = inflater.inflate(R.layout.sobot_h10_fragment_call_info, container, false);
            loadingLayout = mRootView.findViewById(R.id.sobot_h10_loading_info);
            loadingLayout.setEmpty(R.layout.sobot_history_no_data);
            loadingLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDetails();
                }
            });
            tv_phone = mRootView.findViewById(R.id.sobot_h10_tv_info_phone);
            tv_area = mRootView.findViewById(R.id.sobot_h10_tv_info_area);
            tv_time = mRootView.findViewById(R.id.sobot_h10_tv_info_time);
            tv_duration = mRootView.findViewById(R.id.sobot_h10_tv_info_duration);
            tv_relay = mRootView.findViewById(R.id.sobot_h10_tv_info_relay);
            tv_agent = mRootView.findViewById(R.id.sobot_h10_tv_info_agent);
            tv_call_id = mRootView.findViewById(R.id.sobot_h10_tv_info_call_id);
            RecyclerView rv_parties = mRootView.findViewById(R.id.sobot_h10_rv_info_parties);
            rv_parties.setLayoutManager(new LinearLayoutManager(getSobotActivity(), RecyclerView.VERTICAL, false));
            adapter = new CallAgentCallDetailsAdapter(getSobotActivity(), parties, zone);
            rv_parties.setAdapter(adapter);
            // Runs every time the view is created, so a re-created view fetches the details again.
            requestDetails();
            return mRootView;
        }

        private void requestDetails() {
            if (TextUtils.isEmpty(callID)) {
                loadingLayout.showEmpty();
                return;
            }
            loadingLayout.showLoading();
            zhiChiApi.getCallDetails(getSobotActivity(), callID, new SobotResultCallBack<CallDetailEntity>() {
                @Override
                public void onSuccess(CallDetailEntity entity) {
                    if (mRootView == null) {
                        return;
                    }
                    // A response without a main record shows empty, even if party records are
                    // present.
                    if (entity == null || entity.getMainCDR() == null) {
                        loadingLayout.showEmpty();
                        return;
                    }
                    showMainCDR(entity.getMainCDR());
                    // Cleared before adding so a retry does not duplicate rows; a null party list
                    // leaves the list empty.
                    parties.clear();
                    if (entity.getPartyCDRs() != null) {
                        parties.addAll(entity.getPartyCDRs());
                    }
                    adapter.notifyDataSetChanged();
                    loadingLayout.showContent();
                }

                @Override
                public void onFailure(Exception e, String des) {
                    if (mRootView == null) {
                        return;
                    }
                    // Failure shows the empty state, whose retry listener calls requestDetails
                    // again, and toasts the server message or a generic network error.
                    loadingLayout.showEmpty();
                    SobotToastUtil.showCustomToast(getSobotActivity(), TextUtils.isEmpty(des) ? getSobotActivity().getString(R.string.sobot_call_net_error_string) : des);
                }
            });
        }

        private void showMainCDR(CallMainCDRInfo info) {
            tv_phone.setText(textOrDash(info.getScreenNumber()));
            // 归属地：省-市都有时连起来，只有一个时显示那一个
            String province = info.getAreaProvince();
            String city = info.getAreaCity();
            // For example, province A and city B give A-B, only city B gives B, and neither gives
            // --.
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                tv_area.setText(province + "-" + city);
            } else if (!TextUtils.isEmpty(province)) {
                tv_area.setText(province);
            } else {
                tv_area.setText(textOrDash(city));
            }
            // A start time of 0 or less shows as -- instead of being formatted as a date.
            tv_time.setText(info.getStartTime() > 0 ? SobotDateUtils.formatYMDHM(info.getStartTime(), zone) : "--");
            tv_duration.setText(SobotDateUtils.formatCallTimeDuration(info.getDuration()));
            tv_relay.setText(textOrDash(info.getGatewayNumber()));
            if (TextUtils.isEmpty(info.getBelongAgentName())) {
                tv_agent.setText("--");
            } else {
                // The agent shows as name(ID), e.g. X with ID 1001 gives X(1001), or just the name
                // when the ID is empty. With no name it shows --, even if an ID exists.
                tv_agent.setText(info.getBelongAgentName() + (TextUtils.isEmpty(info.getBelongAgentID()) ? "" : "(" + info.getBelongAgentID() + ")"));
            }
            tv_call_id.setText(textOrDash(info.getCallID()));
        }

        @Override
        public void onDestroyView() {
            // Cleared before super, so callbacks that arrive from now on return early.
            mRootView = null;
            super.onDestroyView();
        }
    }

    /**
     * "客户信息"标签页。有客户编号时显示这位客户（可编辑）；没有时按号码查客户：查不到就新建客户，
     * 查到一位就显示这一位，查到多位就列出来选一位关联到这通电话。新建的客户也关联到这通电话。
     * 查看、新建、关联、编辑各要 "cccv6-thxq-khxx"、"xzkh"、"glkh"、"bjkh" 权限。
     */
    public static class CustomerFragment extends SobotBaseFragment implements View.OnClickListener {

        /**
         * Same role as in CallInfoFragment: null once the view is destroyed, and checked by every
         * request callback.
         */
        private View mRootView;
        private SobotLoadingLayout loadingLayout;
        // 查看
        private LinearLayout ll_show;
        private TextView tv_nick, tv_uname, tv_tel, tv_email, tv_company, tv_country, tv_city, tv_qq, tv_wx, tv_vip, tv_remark;
        private TextView tv_edit;
        // 新建/编辑
        private LinearLayout ll_form, ll_cusfield;
        private EditText et_nick, et_uname, et_tel, et_email, et_qq, et_wx, et_remark;
        private TextView tv_edit_vip, tv_edit_company, tv_edit_country, tv_edit_city;
        private TextView btn_cancel, btn_save;
        // 关联
        private LinearLayout ll_relevance;
        private CallCustomAdapter relevanceAdapter;
        /**
         * Owned here and passed to the adapter, then refilled in place each time a search finds
         * several customers.
         */
        private List<SobotCallCustomerModel> relevanceList = new ArrayList<>();

        private String callID;
        /**
         * Set later by associate, so a re-created view loads the associated customer by id instead
         * of searching again.
         */
        private String customerId;
        private String callNumber;
        private String encryptCustomerNumber;
        /**
         * 0 opens the new-customer form without searching; any other value, including -1, searches
         * by number.
         */
        private int userInfoType;

        /** 正在显示或编辑的客户；新建时为 null */
        private SobotCallCustomerModel customerModel;
        // 表单里选择的值（编号和名称），保存时发编号
        private String isVip = "0";
        private String enterpriseId = "", enterpriseName = "";
        private String countryId = "", countryName = "";
        private String provinceId = "", provinceName = "", cityId = "", cityName = "", areaId = "", areaName = "";
        /**
         * Fetched on the first country pick and kept for the fragment's life; an empty result is
         * never stored, so the next pick fetches again.
         */
        private List<CountryModel> countryList;
        /**
         * null until the field configs load; then reused by every later form and by save, which
         * writes the typed values back into these configs.
         */
        private List<CusFieldConfig> cusFieldConfigList;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                callID = args.getString("callID", "");
                customerId = args.getString("customerId", "");
                callNumber = args.getString("callNumber", "");
                encryptCustomerNumber = args.getString("encryptCustomerNumber", "");
                userInfoType = args.getInt("userInfoType", -1);
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.sobot_h10_fragment_customer, container, false);
            // initView must run before loadCustomer, which may switch the loading layout or a part
            // at once.
            initView();
            loadCustomer();
            return mRootView;
        }

        private void initView() {
            loadingLayout = mRootView.findViewById(R.id.sobot_h10_loading_customer);
            loadingLayout.setEmpty(R.layout.sobot_history_no_data);
            ll_show = mRootView.findViewById(R.id.sobot_h10_ll_customer_show);
            tv_nick = mRootView.findViewById(R.id.sobot_h10_tv_customer_nick);
            tv_uname = mRootView.findViewById(R.id.sobot_h10_tv_customer_uname);
            tv_tel = mRootView.findViewById(R.id.sobot_h10_tv_customer_tel);
            tv_email = mRootView.findViewById(R.id.sobot_h10_tv_customer_email);
            tv_company = mRootView.findViewById(R.id.sobot_h10_tv_customer_company);
            tv_country = mRootView.findViewById(R.id.sobot_h10_tv_customer_country);
            tv_city = mRootView.findViewById(R.id.sobot_h10_tv_customer_city);
            tv_qq = mRootView.findViewById(R.id.sobot_h10_tv_customer_qq);
            tv_wx = mRootView.findViewById(R.id.sobot_h10_tv_customer_wx);
            tv_vip = mRootView.findViewById(R.id.sobot_h10_tv_customer_vip);
            tv_remark = mRootView.findViewById(R.id.sobot_h10_tv_customer_remark);
            tv_edit = mRootView.findViewById(R.id.sobot_h10_tv_customer_edit);

            ll_form = mRootView.findViewById(R.id.sobot_h10_ll_customer_form);
            ll_cusfield = mRootView.findViewById(R.id.sobot_h10_ll_customer_cusfield);
            et_nick = mRootView.findViewById(R.id.sobot_h10_et_customer_nick);
            et_uname = mRootView.findViewById(R.id.sobot_h10_et_customer_uname);
            et_tel = mRootView.findViewById(R.id.sobot_h10_et_customer_tel);
            et_email = mRootView.findViewById(R.id.sobot_h10_et_customer_email);
            et_qq = mRootView.findViewById(R.id.sobot_h10_et_customer_qq);
            et_wx = mRootView.findViewById(R.id.sobot_h10_et_customer_wx);
            et_remark = mRootView.findViewById(R.id.sobot_h10_et_customer_remark);
            tv_edit_vip = mRootView.findViewById(R.id.sobot_h10_tv_edit_vip);
            tv_edit_company = mRootView.findViewById(R.id.sobot_h10_tv_edit_company);
            tv_edit_country = mRootView.findViewById(R.id.sobot_h10_tv_edit_country);
            tv_edit_city = mRootView.findViewById(R.id.sobot_h10_tv_edit_city);
            btn_cancel = mRootView.findViewById(R.id.sobot_h10_btn_customer_cancel);
            btn_save = mRootView.findViewById(R.id.sobot_h10_btn_customer_save);

            ll_relevance = mRootView.findViewById(R.id.sobot_h10_ll_customer_relevance);
            RecyclerView rv_relevance = mRootView.findViewById(R.id.sobot_h10_rv_customer_relevance);
            rv_relevance.setLayoutManager(new LinearLayoutManager(getSobotActivity(), RecyclerView.VERTICAL, false));
            // A tap on a found customer opens the detail dialog first; association happens only
            // from that dialog.
            relevanceAdapter = new CallCustomAdapter(getSobotActivity(), relevanceList, new CallCustomAdapter.OnItemClick() {
                @Override
                public void onItemClick(SobotCallCustomerModel model) {
                    showRelevanceDialog(model);
                }
            });
            rv_relevance.setAdapter(relevanceAdapter);

            tv_edit.setOnClickListener(this);
            tv_edit_vip.setOnClickListener(this);
            tv_edit_company.setOnClickListener(this);
            tv_edit_country.setOnClickListener(this);
            tv_edit_city.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
            btn_save.setOnClickListener(this);
        }

        /**
         * 选出这一页显示什么：已知客户编号时取这位客户；通话页说号码没有客户时直接新建；否则按号码查（加密号码优先）
         */
        private void loadCustomer() {
            if (!TextUtils.isEmpty(customerId)) {
                requestCustomerById(customerId);
                return;
            }
            String phone = !TextUtils.isEmpty(encryptCustomerNumber) ? encryptCustomerNumber : callNumber;
            // With no number there is nothing to search, so the new-customer form opens at once,
            // just as it does when userInfoType is 0.
            if (userInfoType == 0 || TextUtils.isEmpty(phone)) {
                showForm(null);
                return;
            }
            loadingLayout.showLoading();
            zhiChiApi.searchCustom(getSobotActivity(), "4", phone, new SobotResultCallBack<List<SobotCallCustomerModel>>() {
                @Override
                public void onSuccess(List<SobotCallCustomerModel> list) {
                    if (mRootView == null) {
                        return;
                    }
                    // An empty or null list opens the new-customer form. A single match is only
                    // shown and not associated with the call. Several matches open the pick list.
                    if (list == null || list.size() == 0) {
                        showForm(null);
                    } else if (list.size() == 1) {
                        showCustomer(list.get(0));
                    } else {
                        showRelevance(list);
                    }
                }

                @Override
                public void onFailure(Exception e, String des) {
                    if (mRootView == null) {
                        return;
                    }
                    // A failed search shows the empty state with no toast.
                    loadingLayout.showEmpty();
                }
            });
        }

        private void requestCustomerById(String id) {
            loadingLayout.showLoading();
            zhiChiApi.searchCustomById(getSobotActivity(), id, new SobotResultCallBack<SobotCallCustomerModel>() {
                @Override
                public void onSuccess(SobotCallCustomerModel model) {
                    if (mRootView == null) {
                        return;
                    }
                    // A null customer for a known id shows empty instead of falling back to a
                    // number search.
                    if (model == null) {
                        loadingLayout.showEmpty();
                    } else {
                        showCustomer(model);
                    }
                }

                @Override
                public void onFailure(Exception e, String des) {
                    if (mRootView == null) {
                        return;
                    }
                    loadingLayout.showEmpty();
                }
            });
        }

        /**
         * 只显示三块中的一块
         */
        private void showPart(View part) {
            // Afterwards exactly one of the three parts is visible, and the loading layout shows
            // its content.
            ll_show.setVisibility(part == ll_show ? View.VISIBLE : View.GONE);
            ll_form.setVisibility(part == ll_form ? View.VISIBLE : View.GONE);
            ll_relevance.setVisibility(part == ll_relevance ? View.VISIBLE : View.GONE);
            loadingLayout.showContent();
        }

        private void showCustomer(SobotCallCustomerModel model) {
            // Kept even when viewing is denied, so the model stays the current customer for
            // editing and saving.
            customerModel = model;
            // Without the view permission the whole tab shows empty, and this also happens after a
            // save or an association.
            if (!CallPermissionManager.isHasPermission("cccv6-thxq-khxx")) {
                loadingLayout.showEmpty();
                return;
            }
            tv_nick.setText(textOrDash(model.getNick()));
            tv_uname.setText(textOrDash(model.getUname()));
            tv_tel.setText(textOrDash(model.getTel()));
            tv_email.setText(textOrDash(model.getEmail()));
            tv_company.setText(textOrDash(model.getEnterpriseName()));
            tv_country.setText(textOrDash(model.getCountryName()));
            tv_city.setText(textOrDash(joinArea(model.getProviceName(), model.getCityName(), model.getAreaName())));
            tv_qq.setText(textOrDash(model.getQq()));
            tv_wx.setText(textOrDash(model.getWx()));
            // Only the string "1" means VIP; null or any other value shows an ordinary customer.
            tv_vip.setText("1".equals(model.getIsVip()) ? R.string.call_vip_customer : R.string.call_ordinary_customer);
            tv_remark.setText(textOrDash(model.getRemark()));
            // The edit link needs its own permission on top of the view permission.
            tv_edit.setVisibility(CallPermissionManager.isHasPermission("cccv6-thxq-bjkh") ? View.VISIBLE : View.GONE);
            showPart(ll_show);
        }

        private void showRelevance(List<SobotCallCustomerModel> list) {
            // Without the associate permission, several matches show as empty and there is no list
            // to pick from.
            if (!CallPermissionManager.isHasPermission("cccv6-thxq-glkh")) {
                loadingLayout.showEmpty();
                return;
            }
            relevanceList.clear();
            relevanceList.addAll(list);
            relevanceAdapter.notifyDataSetChanged();
            showPart(ll_relevance);
        }

        /**
         * 选中的客户先在详情弹窗里看，点确定后关联到这通电话
         */
        private void showRelevanceDialog(final SobotCallCustomerModel model) {
            new CostomerDetailDialog(getSobotActivity(), model, null, new DialogItemOnClick() {
                @Override
                public void selectItem(Object object) {
                    // The dialog's result is cast back to a customer. false means a failed
                    // association leaves the pick list on screen.
                    associate((SobotCallCustomerModel) object, R.string.h10_relevance_success, false);
                }
            }).show();
        }

        /**
         * 把客户关联到这通电话，之后这一页显示这位客户。没有通话编号时只显示客户。
         * showOnFailure：关联失败时也显示这位客户（新建的客户已保存，不再停在新建表单上）
         */
        private void associate(final SobotCallCustomerModel model, final int successTip, final boolean showOnFailure) {
            // Without a call id or a customer id no request is made, but a non-null model is still
            // shown and its id kept.
            if (TextUtils.isEmpty(callID) || model == null || TextUtils.isEmpty(model.getId())) {
                if (model != null) {
                    customerId = model.getId();
                    showCustomer(model);
                }
                return;
            }
            zhiChiApi.associationCustom(getSobotActivity(), callID, model.getId(), new SobotResultCallBack() {
                @Override
                public void onSuccess(Object o) {
                    if (mRootView == null) {
                        return;
                    }
                    // customerId changes only after the server accepts, so a re-created view loads
                    // this customer by id.
                    customerId = model.getId();
                    SobotToastUtil.showCustomToast(getSobotActivity(), getSobotActivity().getString(successTip));
                    showCustomer(model);
                }

                @Override
                public void onFailure(Exception e, String des) {
                    if (mRootView == null) {
                        return;
                    }
                    SobotToastUtil.showCustomToast(getSobotActivity(), TextUtils.isEmpty(des) ? getSobotActivity().getString(R.string.sobot_call_net_error_string) : des);
                    // A new customer was already saved, so it is shown even though linking failed;
                    // for a picked customer the pick list stays.
                    if (showOnFailure) {
                        showCustomer(model);
                    }
                }
            });
        }

        /**
         * 新建（model 为 null，电话预填这通电话的号码）或编辑客户
         */
        private void showForm(SobotCallCustomerModel model) {
            boolean isNew = model == null;
            // A new customer needs the create permission and an edit needs the edit permission;
            // without it the tab shows empty instead of the form.
            if (!CallPermissionManager.isHasPermission(isNew ? "cccv6-thxq-xzkh" : "cccv6-thxq-bjkh")) {
                loadingLayout.showEmpty();
                return;
            }
            et_nick.setText(isNew ? "" : model.getNick());
            et_uname.setText(isNew ? "" : model.getUname());
            // A new customer's phone is prefilled with callNumber, which may be masked; save
            // replaces a value containing * with encryptCustomerNumber.
            et_tel.setText(isNew ? callNumber : model.getTel());
            et_email.setText(isNew ? "" : model.getEmail());
            et_qq.setText(isNew ? "" : model.getQq());
            et_wx.setText(isNew ? "" : model.getWx());
            et_remark.setText(isNew ? "" : model.getRemark());
            // Normalised to "1" or "0", so selectVip and save see only those two values.
            isVip = !isNew && "1".equals(model.getIsVip()) ? "1" : "0";
            tv_edit_vip.setText("1".equals(isVip) ? R.string.call_vip_customer : R.string.call_ordinary_customer);
            enterpriseId = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getEnterpriseId());
            enterpriseName = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getEnterpriseName());
            tv_edit_company.setText(enterpriseName);
            countryId = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getCountryId());
            countryName = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getCountryName());
            tv_edit_country.setText(countryName);
            provinceId = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getProvinceId());
            cityId = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getCityId());
            areaId = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getAreaId());
            provinceName = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getProviceName());
            cityName = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getCityName());
            areaName = isNew ? "" : SobotStringUtils.checkStringIsNull(model.getAreaName());
            tv_edit_city.setText(joinArea(provinceName, cityName, areaName));
            // 新建时没有可以回去的查看页
            btn_cancel.setVisibility(isNew ? View.GONE : View.VISIBLE);
            showPart(ll_form);
            // Field values come from the model's field map, keyed by field id; a new customer gets
            // none.
            requestCusFields(isNew ? null : model.getFields());
        }

        /**
         * 客户的自定义字段，第一次进入表单时取一次；表单里填上这位客户各字段的值（新建时为空）
         */
        private void requestCusFields(final Map<String, String> values) {
            // Configs are fetched once. Later forms only refill the values and rebuild the field
            // views.
            if (cusFieldConfigList != null) {
                showCusFields(values);
                return;
            }
            zhiChiApi.getCusFieldInfoList(getSobotActivity(), 1, new SobotResultCallBack<List<SobotCusFieldEntity>>() {
                @Override
                public void onSuccess(List<SobotCusFieldEntity> list) {
                    if (mRootView == null) {
                        return;
                    }
                    // Only entries that have a config are kept, and each gets its option list when
                    // the response carries one.
                    cusFieldConfigList = new ArrayList<>();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            CusFieldConfig config = list.get(i).getCusFieldConfig();
                            if (config != null) {
                                if (list.get(i).getCusFieldDataInfoList() != null) {
                                    config.setCusFieldDataInfoList(list.get(i).getCusFieldDataInfoList());
                                }
                                cusFieldConfigList.add(config);
                            }
                        }
                    }
                    showCusFields(values);
                }

                @Override
                public void onFailure(Exception e, String des) {
                }
            });
        }

        private void showCusFields(Map<String, String> values) {
            // Every config is given a value: the customer's value for its field id, or empty for a
            // new customer.
            for (CusFieldConfig config : cusFieldConfigList) {
                config.setFieldValue(values == null ? "" : SobotStringUtils.checkStringIsNull(values.get(config.getFieldId())));
            }
            // readCusFieldValue later finds each field's view by a tag equal to its field id, so
            // the views built here must carry that tag.
            CustomFieldsUtils.addWorkOrderUserCusFields(getSobotActivity(), cusFieldConfigList, ll_cusfield);
        }

        @Override
        public void onClick(View v) {
            // Edit reopens the form on the shown customer. Cancel returns to the view part only
            // when there is a customer, which is why the new-customer form hides its cancel
            // button.
            if (v == tv_edit) {
                showForm(customerModel);
            } else if (v == btn_cancel) {
                CustomFieldsUtils.hideKeyboard(getSobotActivity(), v);
                if (customerModel != null) {
                    showCustomer(customerModel);
                }
            } else if (v == btn_save) {
                CustomFieldsUtils.hideKeyboard(getSobotActivity(), v);
                save();
            } else if (v == tv_edit_vip) {
                selectVip();
            } else if (v == tv_edit_company) {
                selectCompany();
            } else if (v == tv_edit_country) {
                selectCountry();
            } else if (v == tv_edit_city) {
                selectCity();
            }
        }

        private void selectVip() {
            List<String> types = new ArrayList<>();
            types.add(getString(R.string.call_ordinary_customer));
            types.add(getString(R.string.call_vip_customer));
            // The wheel starts on the current choice, index 1 for VIP and 0 otherwise, and picking
            // index 1 stores "1".
            WheelPickerDialog dialog = new WheelPickerDialog(getSobotActivity(), types, "1".equals(isVip) ? 1 : 0, getString(R.string.h8_customer_type));
            dialog.setOnSelectedListener(new WheelPickerDialog.OnSelectedListener() {
                @Override
                public void onSelected(int index, String name) {
                    isVip = index == 1 ? "1" : "0";
                    tv_edit_vip.setText(name);
                }
            });
            dialog.show();
        }

        private void selectCompany() {
            EnterPriseModel selected = null;
            // The current company is passed as preselected only when an id is set.
            if (!TextUtils.isEmpty(enterpriseId)) {
                selected = new EnterPriseModel();
                selected.setEnterpriseId(enterpriseId);
                selected.setEnterpriseName(enterpriseName);
            }
            new SelectCompanyDialog(getSobotActivity(), selected, new DialogItemOnClick() {
                @Override
                public void selectItem(Object object) {
                    EnterPriseModel model = (EnterPriseModel) object;
                    enterpriseId = SobotStringUtils.checkStringIsNull(model.getEnterpriseId());
                    enterpriseName = SobotStringUtils.checkStringIsNull(model.getEnterpriseName());
                    tv_edit_company.setText(enterpriseName);
                }
            }).show();
        }

        /**
         * 国家列表取一次后留着，滚轮里选一个；换了国家后省市区清空
         */
        private void selectCountry() {
            // A cached non-empty list opens the picker at once. Otherwise the list is fetched
            // first, and an empty or failed result opens nothing.
            if (countryList != null && countryList.size() > 0) {
                showCountryPicker();
                return;
            }
            zhiChiApi.getCountryList(getSobotActivity(), new SobotResultCallBack<List<CountryModel>>() {
                @Override
                public void onSuccess(List<CountryModel> list) {
                    if (mRootView == null || list == null || list.size() == 0) {
                        return;
                    }
                    countryList = list;
                    showCountryPicker();
                }

                @Override
                public void onFailure(Exception e, String des) {
                    if (mRootView == null) {
                        return;
                    }
                    SobotToastUtil.showCustomToast(getSobotActivity(), TextUtils.isEmpty(des) ? getSobotActivity().getString(R.string.sobot_call_net_error_string) : des);
                }
            });
        }

        private void showCountryPicker() {
            List<String> names = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < countryList.size(); i++) {
                names.add(SobotStringUtils.checkStringIsNull(countryList.get(i).getCountryName()));
                // The wheel starts on the last country whose name equals the current one, or on
                // the first when none matches.
                if (countryName.equals(countryList.get(i).getCountryName())) {
                    index = i;
                }
            }
            WheelPickerDialog dialog = new WheelPickerDialog(getSobotActivity(), names, index, getString(R.string.h8_country_code));
            dialog.setOnSelectedListener(new WheelPickerDialog.OnSelectedListener() {
                @Override
                public void onSelected(int index, String name) {
                    String newId = SobotStringUtils.checkStringIsNull(countryList.get(index).getCountryId());
                    // A change of country by id or name clears province, city and area, since they
                    // belong to the old country; picking the same country keeps them.
                    if (!newId.equals(countryId) || !name.equals(countryName)) {
                        provinceId = provinceName = cityId = cityName = areaId = areaName = "";
                        tv_edit_city.setText("");
                    }
                    countryId = newId;
                    countryName = name;
                    tv_edit_country.setText(name);
                }
            });
            dialog.show();
        }

        private void selectCity() {
            // Regions depend on the country, so the city picker needs a country id first.
            if (TextUtils.isEmpty(countryId)) {
                SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.h10_select_country_first));
                return;
            }
            // The current region ids and names are handed to the dialog, and its result replaces
            // all six at once.
            new SelectCityDialog(getSobotActivity(), countryId, provinceId, provinceName, cityId, cityName, areaId, areaName, new SelectCityDialog.CityListener() {
                @Override
                public void selectCity(String pId, String pName, String cId, String cName, String aId, String aName) {
                    provinceId = SobotStringUtils.checkStringIsNull(pId);
                    provinceName = SobotStringUtils.checkStringIsNull(pName);
                    cityId = SobotStringUtils.checkStringIsNull(cId);
                    cityName = SobotStringUtils.checkStringIsNull(cName);
                    areaId = SobotStringUtils.checkStringIsNull(aId);
                    areaName = SobotStringUtils.checkStringIsNull(aName);
                    tv_edit_city.setText(joinArea(provinceName, cityName, areaName));
                }
            }, true).show();
        }

        private void save() {
            String nick = et_nick.getText().toString().trim();
            String email = et_email.getText().toString().trim();
            String tel = et_tel.getText().toString().trim();
            // The nickname is the only required built-in field; the email is checked only when it
            // is filled.
            if (TextUtils.isEmpty(nick)) {
                SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.sobot_call_customer_name_tip));
                return;
            }
            if (!TextUtils.isEmpty(email) && !SobotRegularUtils.isEmail(email)) {
                SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.sobot_call_customer_email_tip));
                return;
            }
            // 自定义字段：读回每个启用字段的输入，必填的不能为空；只发有值的字段
            Map<String, String> cusFieldMap = new HashMap<>();
            if (cusFieldConfigList != null) {
                for (int i = 0; i < cusFieldConfigList.size(); i++) {
                    CusFieldConfig config = cusFieldConfigList.get(i);
                    // Fields whose openFlag is not 1 are skipped: they are neither checked nor
                    // sent.
                    if (config.getOpenFlag() != 1) {
                        continue;
                    }
                    String value = readCusFieldValue(config);
                    config.setFieldValue(value);
                    // The first empty required field stops the save, with its name in the toast,
                    // and nothing is sent.
                    if (config.getFillFlag() == 1 && TextUtils.isEmpty(value)) {
                        SobotToastUtil.showCustomToast(getSobotActivity(), String.format(getString(R.string.sobot_cus_fiel_not_null), config.getFieldName()));
                        return;
                    }
                    // Empty optional values are left out of the map instead of being sent as empty
                    // strings.
                    if (!TextUtils.isEmpty(value)) {
                        cusFieldMap.put(config.getFieldId(), value);
                    }
                }
            }
            // Create or update depends only on customerModel, so a customer shown from a search or
            // by id is updated, not created.
            final boolean isNew = customerModel == null;
            // 编辑时改在一份副本上，保存失败后取消回到查看页仍是原来的数据
            final SobotCallCustomerModel model = isNew ? new SobotCallCustomerModel()
                    : SobotGsonUtil.jsonToBean(SobotGsonUtil.beanToJson(customerModel), SobotCallCustomerModel.class);
            model.setNick(nick);
            model.setUname(et_uname.getText().toString().trim());
            // 框里仍是打码的号码时，发送这通电话的加密号码
            if (tel.contains("*") && !TextUtils.isEmpty(encryptCustomerNumber)) {
                model.setTel(encryptCustomerNumber);
            } else {
                model.setTel(tel);
            }
            model.setEmail(email);
            model.setQq(et_qq.getText().toString().trim());
            model.setWx(et_wx.getText().toString().trim());
            model.setRemark(et_remark.getText().toString().trim());
            model.setIsVip(isVip);
            // Company and region are sent as the ids and names picked in the dialogs, not read
            // back from the text views.
            model.setEnterpriseId(enterpriseId);
            model.setEnterpriseName(enterpriseName);
            model.setCountryId(countryId);
            model.setCountryName(countryName);
            model.setProvinceId(provinceId);
            model.setProviceName(provinceName);
            model.setCityId(cityId);
            model.setCityName(cityName);
            model.setAreaId(areaId);
            model.setAreaName(areaName);

            SobotResultCallBack<SobotCallCustomerModel> callBack = new SobotResultCallBack<SobotCallCustomerModel>() {
                @Override
                public void onSuccess(SobotCallCustomerModel result) {
                    if (mRootView == null) {
                        return;
                    }
                    // The server's customer is used when it has an id. Otherwise the local copy is
                    // used, and a new customer without an id is then only shown by associate, not
                    // linked.
                    SobotCallCustomerModel saved = model;
                    if (result != null && !TextUtils.isEmpty(result.getId())) {
                        saved = result;
                    }
                    if (isNew) {
                        // 新建的客户关联到这通电话
                        associate(saved, R.string.sobot_call_save_success, true);
                    } else {
                        // showCustomer makes the saved copy the new customerModel, so a later edit
                        // starts from the saved values.
                        SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.sobot_call_save_success));
                        showCustomer(saved);
                    }
                }

                @Override
                public void onFailure(Exception e, String des) {
                    if (mRootView == null) {
                        return;
                    }
                    // On failure the form stays open with its input, and customerModel is
                    // unchanged.
                    SobotToastUtil.showCustomToast(getSobotActivity(), TextUtils.isEmpty(des) ? getSobotActivity().getString(R.string.sobot_call_net_error_string) : des);
                }
            };
            if (isNew) {
                zhiChiApi.saveCustom(getSobotActivity(), model, cusFieldMap, callBack);
            } else {
                zhiChiApi.updateCustom(getSobotActivity(), model, cusFieldMap, callBack);
            }
        }

        /**
         * 自定义字段的输入：文本、多行、数字各读自己的输入框，日期和各种选择读点选框（选项读它 tag 里的选项值）
         */
        private String readCusFieldValue(CusFieldConfig config) {
            // With no view for the field, the value already stored in the config is returned
            // unchanged.
            View view = ll_cusfield.findViewWithTag(config.getFieldId());
            if (view == null) {
                return SobotStringUtils.checkStringIsNull(config.getFieldValue());
            }
            // For example, a type 7 field whose click view carries no tag returns empty even if
            // the view shows text, and a type not listed keeps its stored value.
            switch (config.getFieldType()) {
                case 1:
                    return ((EditText) view.findViewById(R.id.call_customer_field_text_single)).getText().toString().trim();
                case 2:
                    return ((EditText) view.findViewById(R.id.call_customer_field_text_more_content)).getText().toString().trim();
                case 5:
                    return ((EditText) view.findViewById(R.id.call_customer_field_text_number)).getText().toString().trim();
                case 3:
                case 4:
                    return ((TextView) view.findViewById(R.id.call_customer_date_text_click)).getText().toString().trim();
                case 6:
                case 7:
                case 8:
                case 9: {
                    Object tag = view.findViewById(R.id.call_customer_date_text_click).getTag();
                    return tag == null ? "" : tag.toString();
                }
                default:
                    return SobotStringUtils.checkStringIsNull(config.getFieldValue());
            }
        }

        @Override
        public void onDestroyView() {
            mRootView = null;
            super.onDestroyView();
        }
    }

    /**
     * 选择公司的底部弹窗：按名称搜索、分页加载，点一项交给 listener 并关闭
     */
    private static class SelectCompanyDialog extends SobotBottomDialog implements View.OnClickListener {

        private Activity activity;
        private EnterPriseModel selectCompany;
        private DialogItemOnClick listener;
        private LinearLayout coustom_pop_layout;
        private LinearLayout sobot_negativeButton;
        private EditText et_search;
        private ImageView iv_clear;
        private ImageView iv_search;
        private SobotLoadingLayout loadingLayout;
        private SobotRefreshLayout refreshLayout;
        private RecyclerView rv_list;
        private CallCompanyAdapter adapter;
        private List<EnterPriseModel> data = new ArrayList<>();
        /**
         * The last page whose results were applied; load-more asks for curPage + 1.
         */
        private int curPage = 1;
        /**
         * A page with fewer than 20 results ends paging.
         */
        private int pageSize = 20;
        /**
         * Set from the size of the last result; false until a full page arrives.
         */
        private boolean isHasMoreData = false;

        SelectCompanyDialog(Activity context, EnterPriseModel selectCompany, DialogItemOnClick listener) {
            super(context);
            this.activity = context;
            this.selectCompany = selectCompany;
            this.listener = listener;
        }

        @Override
        protected int getLayout() {
            return R.layout.call_dialog_select_ext;
        }

        @Override
        protected View getDialogContainer() {
            if (coustom_pop_layout == null) {
                coustom_pop_layout = findViewById(R.id.sobot_container);
            }
            return coustom_pop_layout;
        }

        @Override
        protected void initView() {
            sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
            TextView sobot_tv_title = findViewById(R.id.sobot_tv_title);
            sobot_tv_title.setText(R.string.h10_select_company);
            et_search = findViewById(R.id.et_ext);
            et_search.setHint(R.string.h10_search_company_hint);
            iv_clear = findViewById(R.id.iv_clear);
            iv_search = findViewById(R.id.iv_ext_search);
            loadingLayout = findViewById(R.id.sobot_loading_layout);
            refreshLayout = findViewById(R.id.sobot_srl_call_record);
            rv_list = findViewById(R.id.rv_list);
            rv_list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            sobot_negativeButton.setOnClickListener(this);
            iv_clear.setOnClickListener(this);
            iv_search.setOnClickListener(this);
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every text change, clearing included, reloads page 1 at once with no delay
                    // between keystrokes; stale responses are dropped in requestCompanies.
                    iv_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                    requestCompanies(1);
                }
            });
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        requestCompanies(1);
                        return true;
                    }
                    return false;
                }
            });
            refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
            refreshLayout.setRefreshFooter(new CallClassicsFooter(activity), SobotDensityUtil.getScreenWidth(activity), SobotDensityUtil.dp2px(activity, 145));
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableAutoLoadMore(true);
            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                    // A request is made only when the last page was full; otherwise no-more-data
                    // is set without a request.
                    if (isHasMoreData) {
                        requestCompanies(curPage + 1);
                    } else {
                        refreshlayout.setNoMoreData(true);
                    }
                }
            });
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    requestCompanies(1);
                }
            });
        }

        @Override
        protected void initData() {
            // A picked item goes to the listener first, and then the dialog closes.
            adapter = new CallCompanyAdapter(activity, data, selectCompany, new DialogItemOnClick() {
                @Override
                public void selectItem(Object object) {
                    if (listener != null) {
                        listener.selectItem(object);
                    }
                    dismiss();
                }
            });
            rv_list.setAdapter(adapter);
            // The first load uses the current search text, which is empty when the dialog opens.
            requestCompanies(1);
        }

        private void requestCompanies(final int page) {
            // Captured per request, so the response can be compared with the box's text when it
            // arrives.
            final String keyword = et_search.getText().toString().trim();
            SobotCallServiceFactory.createZhiChiApi(activity).getEnterpriseList(activity, page, pageSize, keyword, new SobotResultCallBack<List<EnterPriseModel>>() {
                @Override
                public void onSuccess(List<EnterPriseModel> list) {
                    // 结果回来时搜索词已变的，丢掉
                    if (!keyword.equals(et_search.getText().toString().trim())) {
                        return;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Page 1 replaces the list and later pages append. For example, 20 results on
                    // page 1 and then 7 on page 2 give 27 rows and end paging.
                    curPage = page;
                    if (page == 1) {
                        data.clear();
                    }
                    if (list != null) {
                        data.addAll(list);
                    }
                    if (list == null || list.size() < pageSize) {
                        isHasMoreData = false;
                        refreshLayout.setNoMoreData(true);
                    } else {
                        isHasMoreData = true;
                        refreshLayout.setNoMoreData(false);
                    }
                    // 搜索词在公司名里高亮
                    adapter.setDate(keyword);
                    if (data.size() == 0) {
                        loadingLayout.showEmpty();
                    } else {
                        loadingLayout.showContent();
                    }
                }

                @Override
                public void onFailure(Exception e, String des) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // A failed load-more keeps the rows already shown; only an empty list switches
                    // to the empty state.
                    if (data.size() == 0) {
                        loadingLayout.showEmpty();
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v == sobot_negativeButton) {
                dismiss();
            } else if (v == iv_clear) {
                // 清空会触发 afterTextChanged，由它重新加载
                et_search.setText("");
            } else if (v == iv_search) {
                requestCompanies(1);
            }
        }

        @Override
        public void dismiss() {
            try {
                if (isShowing()) {
                    // The keyboard is hidden before closing, and only while the dialog is showing.
                    CustomFieldsUtils.hideKeyboard(activity, et_search);
                    super.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    private static String textOrDash(String text) {
        // Null or empty text shows as --, the placeholder used on both tabs.
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    /**
     * 省、市、区中有值的部分用 "-" 连起来
     */
    private static String joinArea(String province, String city, String area) {
        // For example, province A, empty city and area C give A-C; when all three are empty the
        // result is empty, which showCustomer then shows as --.
        StringBuilder sb = new StringBuilder();
        String[] parts = new String[]{province, city, area};
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append("-");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
