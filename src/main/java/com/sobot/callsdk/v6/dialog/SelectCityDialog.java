/*
 * Lets the user pick a place in up to three levels (province, then city, then area) in a bottom
 * dialog, and reports the chosen ids and names through CityListener. One RecyclerView shows the
 * current level's names from the shared `list`. A tap stores the chosen item, then either raises
 * `level` and calls requestDate to load the next level, or reports and dismisses. Each chosen
 * level adds a breadcrumb TextView to ll_level, and tapping one steps back a level. With isRegion
 * set and a countryId other than "101", a single province tap ends the selection.
 */
package com.sobot.callsdk.v6.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.placename.AreaModel;
import com.sobot.callbase.model.placename.CityModel;
import com.sobot.callbase.model.placename.ProvinceModel;
import com.sobot.callsdk.R;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.dialog.SobotBottomDialog;
import com.sobot.callsdk.v6.adapter.CallCommonAdapter;
import com.sobot.network.http.callback.SobotResultCallBack;

import java.util.ArrayList;
import java.util.List;

public class SelectCityDialog extends SobotBottomDialog implements View.OnClickListener{
    private Activity activity;
    private CityListener listener;
    private RecyclerView rv_list;
    private CallCommonAdapter adapter;
    private List<ProvinceModel> provinceList;
    private List<CityModel> cityList;
    private List<AreaModel> areaList;
    private List<String> list;
    /**
     * The current selection. The constructor overwrites these defaults with its arguments, and
     * requestDate calls equals on provinceId, cityId and areaId, so those three must be non-null
     * by the time a list arrives.
     */
    private String countryId,provinceName="",cityName="",areaName="",provinceId="",cityId="",areaId="";
    private LinearLayout coustom_pop_layout,sobot_negativeButton,ll_level;
    /**
     * Index of the row whose id matches the current selection in the level being shown, or -1 when
     * none matches.
     */
    private int seletIndex=-1;
    private int level=0;//0:省 1：市 2：区
    /**
     * When true and countryId is not "101", only the province level is offered.
     */
    private boolean isRegion=false;

    /**
     * Keeps the initial selection so that matching rows can be marked when each level loads. It
     * creates the empty lists here so the network callbacks always have lists to fill.
     */
    public SelectCityDialog(Activity context,String countryId,String provinceId,String provinceName,String cityId,String cityName,String areaId,String areaName,CityListener listener,boolean isRegion) {
        super(context);
        this.isRegion=isRegion;
        this.activity=context;
        this.countryId=countryId;
        this.provinceId=provinceId;
        this.provinceName=provinceName;
        this.cityId=cityId;
        this.cityName=cityName;
        this.areaId=areaId;
        this.areaName=areaName;
        this.listener=listener;
        this.provinceList=new ArrayList<>();
        this.cityList=new ArrayList<>();
        this.areaList=new ArrayList<>();
        this.list=new ArrayList<>();
    }

    @Override
    protected int getLayout() {
        return R.layout.call_dialog_select_city;
    }

    @Override
    protected View getDialogContainer() {
        // Looks up the container once and caches it for later calls.
        if (coustom_pop_layout == null) {
            coustom_pop_layout = (LinearLayout) findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }

    @Override
    protected void initView() {
        sobot_negativeButton = (LinearLayout) findViewById(R.id.sobot_negativeButton);
        ll_level=(LinearLayout) findViewById(R.id.ll_level);
        rv_list=(RecyclerView)findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
        rv_list.setLayoutManager(layoutManager);
        // The cancel button is handled in onClick.
        sobot_negativeButton.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // The adapter shares `list`, so refilling `list` and calling notifyDataSetChanged is how
        // each level's names reach the screen. A tapped position indexes `list`, which mirrors the
        // model list of the current level.
        adapter=new CallCommonAdapter(activity, list, seletIndex, new DialogItemOnClick() {
            @Override
            public void selectItem(Object selectObj) {
                // The callback hands over the tapped position as an Object.
                int position=(int)selectObj;
                // In region mode the tap reads provinceList directly. The city and area values
                // passed on are the ones given to the constructor.
                if(isRegion && !"101".equals(SelectCityDialog.this.countryId)){
                    ProvinceModel bean=provinceList.get(position);
                    SelectCityDialog.this.provinceId=bean.getProvinceId();
                    SelectCityDialog.this.provinceName=bean.getProvinceName();
                    listener.selectCity(SelectCityDialog.this.provinceId,SelectCityDialog.this.provinceName,SelectCityDialog.this.cityId,SelectCityDialog.this.cityName,SelectCityDialog.this.areaId,SelectCityDialog.this.areaName);
                    SelectCityDialog.this.dismiss();
                    return;
                }
                if(level==0){
                    // The bounds check matters because an empty reply for the next level leaves
                    // older rows on screen but clears the model list. A tap on such a stale row
                    // then fails this check and is ignored.
                    if(position<provinceList.size()){
                        ProvinceModel bean=provinceList.get(position);
                        SelectCityDialog.this.provinceId=bean.getProvinceId();
                        SelectCityDialog.this.provinceName=bean.getProvinceName();
                        // The crumb is added before the level rises. For example, picking a
                        // province at level 0 adds the first crumb, level becomes 1, and
                        // requestDate loads the cities for the new provinceId.
                        addLevelText(SelectCityDialog.this.provinceName,level);
                        level++;
                        requestDate();
                    }
                }else if(level==1){
                    if(position<cityList.size()) {
                        CityModel bean = cityList.get(position);
                        SelectCityDialog.this.cityId = bean.getCityId();
                        SelectCityDialog.this.cityName = bean.getCityName();
                        addLevelText(SelectCityDialog.this.cityName, level);
                        level++;
                        requestDate();
                    }
                }else if(level==2){
                    if(position<areaList.size()) {
                        AreaModel bean = areaList.get(position);
                        SelectCityDialog.this.areaId = bean.getAreaId();
                        SelectCityDialog.this.areaName = bean.getAreaName();
                        // The area is the last level, so all six values are reported and the
                        // dialog closes.
                        listener.selectCity(SelectCityDialog.this.provinceId,SelectCityDialog.this.provinceName,SelectCityDialog.this.cityId,SelectCityDialog.this.cityName,SelectCityDialog.this.areaId,SelectCityDialog.this.areaName);
                        SelectCityDialog.this.dismiss();
                    }
                }
            }
        });
        rv_list.setAdapter(adapter);
        // The first load, at level 0.
        requestDate();
    }

    private void addLevelText(String name,int levelTemp){
        ll_level.setVisibility(View.VISIBLE);
        TextView tvLevel= (TextView) View.inflate(activity, R.layout.sobot_item_select_level, null);
        tvLevel.setText(name);
        // Whichever crumb is tapped, the dialog steps back exactly one level.
        tvLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level--;
                levelLow();
            }
        });
        ll_level.addView(tvLevel);
    }

    private void levelLow(){
        // Trace from level 2, with province and city crumbs: a tap makes level 1, removeViewAt(1)
        // drops the city crumb, and requestDate reloads the cities of the chosen province. From
        // level 1, level becomes 0 and this branch is skipped.
        if(level>0) {
            ll_level.removeViewAt(level);
        }else{
            // Clamps level so it never stays negative.
            level=0;
        }
        if(level==0){
            // At the top level no crumbs remain, so the row is cleared and hidden.
            ll_level.removeAllViews();
            ll_level.setVisibility(View.GONE);
        }
        requestDate();
    }

    private void requestDate(){
        if(level==0){
            // Provinces are fetched only while provinceList is empty. After that, returning to
            // level 0 rebuilds the rows from this cache. A failed call changes nothing, so a later
            // return to level 0 requests again.
            if(provinceList.size()==0){
                SobotCallServiceFactory.createZhiChiApi(activity).getProvinceListByCountryId(activity, countryId, new SobotResultCallBack<List<ProvinceModel>>() {
                    @Override
                    public void onSuccess(List<ProvinceModel> provinceModels) {
                        if(provinceModels!=null && provinceModels.size()>0){
                            provinceList.addAll(provinceModels);
                            list.clear();
                            seletIndex=-1;
                            for(int i=0;i<provinceModels.size();i++){
                                list.add(provinceModels.get(i).getProvinceName());
                                // If several provinces share the id, the last match wins.
                                if(provinceId.equals(provinceModels.get(i).getProvinceId())){
                                    seletIndex=i;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // With an empty reply: if level has become 1 by now, the current
                            // values are reported and the dialog closes; otherwise level is set
                            // back to 0.
                            if(level==1){
                                listener.selectCity(SelectCityDialog.this.provinceId,SelectCityDialog.this.provinceName,SelectCityDialog.this.cityId,SelectCityDialog.this.cityName,SelectCityDialog.this.areaId,SelectCityDialog.this.areaName);
                                SelectCityDialog.this.dismiss();
                            }else {
                                level = 0;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String s) {

                    }
                });
            }else{
                list.clear();
                seletIndex=-1;
                for(int i=0;i<provinceList.size();i++){
                    list.add(provinceList.get(i).getProvinceName());
                    if(provinceId.equals(provinceList.get(i).getProvinceId())){
                        seletIndex=i;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }else if(level==1){
            // Cities are not cached. They are requested again each time level 1 is entered, and on
            // success they replace cityList.
            SobotCallServiceFactory.createZhiChiApi(activity).getCityList(activity, provinceId, new SobotResultCallBack<List<CityModel>>() {
                @Override
                public void onSuccess(List<CityModel> cityModels) {
                    if(cityModels!=null && cityModels.size()>0){
                        cityList.clear();
                        cityList.addAll(cityModels);
                        list.clear();
                        seletIndex=-1;
                        for(int i=0;i<cityModels.size();i++){
                            list.add(cityModels.get(i).getCityName());
                            // Marks the city already chosen, such as one given to the constructor,
                            // when it belongs to this province.
                            if(cityId.equals(cityModels.get(i).getCityId())){
                                seletIndex=i;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        // An empty or null reply leaves the shown rows; cityList is emptied, so a tap on
                        // them takes no city of another province.
                        cityList.clear();
                        level=1;
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {

                }
            });
        }else if(level==2){
            // Areas are requested for cityId each time level 2 is entered, and on success they
            // replace areaList.
            SobotCallServiceFactory.createZhiChiApi(activity).getAreaList(activity, cityId, new SobotResultCallBack<List<AreaModel>>() {
                @Override
                public void onSuccess(List<AreaModel> areaModels) {
                    if(areaModels!=null && areaModels.size()>0){
                        areaList.clear();
                        areaList.addAll(areaModels);
                        list.clear();
                        seletIndex=-1;
                        for(int i=0;i<areaModels.size();i++){
                            list.add(areaModels.get(i).getAreaName());
                            // Marks the previously chosen area when it belongs to this city.
                            if(areaId.equals(areaModels.get(i).getAreaId())){
                                seletIndex=i;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        // With no areas returned, the rows keep their earlier contents; areaList is
                        // emptied, so a tap on them takes no area of another city.
                        areaList.clear();
                        level=2;
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {

                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Only the cancel button is wired to this listener.
        if(v==sobot_negativeButton){
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing only while showing, and swallowing any exception, makes repeated calls
        // harmless. For example, a report followed by dismiss and then a cancel tap does no
        // further harm.
        try {
            if(isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives the final selection. Any level the user did not pick in this session carries the
     * value passed to the constructor.
     */
    public interface CityListener{
        void selectCity(String provinceId, String provinceName, String cityId, String cityName, String areaId, String areaName);
    }

}
