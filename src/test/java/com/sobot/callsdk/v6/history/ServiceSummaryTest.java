/*
 * Tests the service summary tab of a call's details in two ways. It goes end to end through the
 * history tab against the seeded platform, and it also opens SelectClassifyDialog directly on a
 * small tree. The end-to-end tests check the save rules and that a saved summary comes back with
 * its progress, classification path and field values. Those rules are a classification unless no
 * handling is needed, the template's required fields, and the remark. The direct tests check how
 * the level limit decides which nodes can be ticked, with a DialogItemOnClick that collects each
 * chosen map.
 */
package com.sobot.callsdk.v6.history;

import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.callsdk.v6.dialog.DialogItemOnClick;
import com.sobot.callsdk.v6.dialog.SelectClassifyDialog;
import com.sobot.testing.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The service summary tab of a call's details (progress, classification, template, remark, custom fields). */
public class ServiceSummaryTest extends AppTestCase {

    private void see(String text) throws Exception {
        // waitFor gives up after 5000 ms, and the failure message carries the screen so it shows
        // what was there instead.
        boolean seen = device.waitFor(text, 5000);
        assertTrue("expected \"" + text + "\" on\n" + device.screen(), seen);
    }

    /** The summary tab of the newest call (today 10:03, no summary yet), in edit mode once the settings have come. */
    private void openNewSummary() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "通话记录");
        see("[tv_call_custom_name] 刘女士");
        device.tap("tv_call_custom_name");
        device.tap("text:服务总结");
        // 待处理 as the progress shows the tab has loaded in edit mode for a call with no summary
        // yet.
        see("[tv_progress_value] 待处理");
    }

    private void chooseRepairTemplate() throws Exception {
        device.tap("tv_template_value");
        device.tap("text:售后维修模板");
        // The template's first field appearing shows that its fields have loaded.
        see("问题类型");
    }

    @Test
    public void summaryIsCheckedSubmittedAndShownAsSaved() throws Exception {
        openNewSummary();
        device.tap("btn_save");
        see("toast: 请选择业务分类");
        device.tap("tv_progress_value");
        // Splitting on the option text gives two pieces when it occurs once, so the progress list
        // holds exactly one 处理中 option.
        assertEquals(device.screen(), 2, device.screen().split("\\[tv_ext] 处理中", -1).length);
        device.tap("text:处理中");
        device.tap("tv_classify_value");
        // Searching 寄修 lists the match, and tapping its name and confirming sets the
        // classification to its full path.
        device.type("et_ext", "寄修");
        device.tap("tv_classify_name");
        device.tap("btn_confirm");
        see("售后服务/维修/寄修");
        chooseRepairTemplate();
        device.tap("btn_save");
        // The repair template's required field blocks saving until it is filled, so its picker is
        // submitted and the text field typed next.
        see("toast: 问题类型不能为空");
        device.tap("call_customer_date_text_click");
        device.tap("sobot_submitButton");
        device.type("call_customer_field_text_single", "KFR-26GW");
        device.type("ed_remark", "客户要求周末上门");
        device.tap("btn_save");
        // Saving leaves edit mode, so the edit button appears, and each saved value is then read
        // back from the screen.
        see("[tv_edit] 编辑");
        String saved = device.screen();
        for (String text : new String[]{"处理中", "[tv_classify_value] 售后服务/维修/寄修", "售后维修模板", "安装", "KFR-26GW", "客户要求周末上门"}) {
            assertTrue(text + " in\n" + saved, saved.contains(text));
        }
    }

    @Test
    public void aParentFoundBySearchOpensUnderItsAncestorsAndBackGoesUpOneLevel() throws Exception {
        openNewSummary();
        device.tap("tv_classify_value");
        device.tap("text:售后服务");
        see("退换货");
        // Searching from inside a branch finds the parent 维修 itself, and opening it lists its
        // child.
        device.type("et_ext", "维修");
        device.tap("tv_classify_name");
        see("寄修");
        // the trail shows the parent found; one step back lists its siblings under 售后服务, the next the roots
        device.tap("text:维修");
        see("退换货");
        device.tap("text:售后服务");
        see("产品咨询");
    }

    @Test
    public void noNeedToHandleWaivesTheClassificationButNotTheTemplatesRemark() throws Exception {
        openNewSummary();
        device.tap("tv_progress_value");
        device.tap("text:无需处理");
        chooseRepairTemplate();
        device.tap("call_customer_date_text_click");
        device.tap("sobot_submitButton");
        // The remark is cleared, so the save is refused for the remark even though no
        // classification was chosen.
        device.type("ed_remark", "");
        device.tap("btn_save");
        see("toast: 请输入备注");
        device.type("ed_remark", "无需上门");
        device.tap("btn_save");
        see("[tv_edit] 编辑");
        // With no handling needed, the classification shows as -- after saving.
        assertTrue(device.screen(), device.screen().contains("[tv_classify_value] --") && device.screen().contains("无需处理"));
    }

    @Test
    public void aSavedSummaryShowsEachClassificationWithItsPath() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "通话记录");
        see("[tv_call_custom_name] 陈先生");
        // The #2 suffix taps a later row with the same id, whose call already has a saved summary.
        device.tap("tv_call_custom_name#2");
        device.tap("text:服务总结");
        see("[tv_classify_value] 售后服务/维修/上门维修");
        assertTrue(device.screen(), device.screen().contains("[tv_progress_value] 已解决"));
    }

    /**
     * Builds an enabled node: root nodes have parent id 1 and level 1, and a child names its
     * parent's id with level 2.
     */
    private static SobotSummaryClassifies classify(String id, String name, String parentId, int level) {
        SobotSummaryClassifies classify = new SobotSummaryClassifies();
        classify.setId(id);
        classify.setClassifyName(name);
        classify.setClassifyParentId(parentId);
        classify.setClassifyLevel(level);
        classify.setEnabled(1);
        return classify;
    }

    /** Opens the classification dialog on a two-level tree; returns where the chosen map goes. */
    private List<Map<String, Object>> classifyDialog(int levelLimit) {
        // Tree: 售后服务 (p) with its child 维修 (c), and 其他 (o) as a second root, which is a leaf.
        List<SobotSummaryClassifies> tree = Arrays.asList(classify("p", "售后服务", "1", 1),
                classify("c", "维修", "p", 2), classify("o", "其他", "1", 1));
        // The callback fills chosen when the dialog confirms, and each entry is a map keyed by
        // node id.
        final List<Map<String, Object>> chosen = new ArrayList<>();
        new SelectClassifyDialog(device.top(), levelLimit, new DialogItemOnClick() {
            @Override
            @SuppressWarnings("unchecked")
            public void selectItem(Object object) {
                chosen.add((Map<String, Object>) object);
            }
        }, tree, new ArrayList<SobotSummaryClassifies>()).show();
        // Settling lets the dialog lay out before the caller looks for its views.
        device.settle();
        return chosen;
    }

    @Test
    public void levelLimitOneOffersLeavesOnlyAndNoLimitKeepsOneClassificationABranch() {
        List<Map<String, Object>> chosen = classifyDialog(1);
        // only the leaf "其他" has a check box; a parent opens its children
        assertNotNull(device.find("cb_group"));
        assertNull(device.find("cb_group#2"));
        device.tap("text:售后服务");
        device.tap("text:维修");
        device.tap("btn_confirm");
        // Confirming from inside the branch hands back only the child, keyed c.
        assertEquals("[c]", chosen.get(0).keySet().toString());

        chosen = classifyDialog(0);
        // a parent can be chosen, and choosing its child replaces it
        device.tap("cb_group");
        device.tap("text:售后服务");
        device.tap("text:维修");
        device.tap("btn_confirm");
        assertEquals("[c]", chosen.get(0).keySet().toString());
    }
}
