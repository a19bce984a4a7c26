/*
 * Drives the v6 call history tab through a simulated device that runs against the test platform's
 * data. The tests cover filter presets and a one-day custom range, a record's details, editing a
 * call's customer with a company and a region, the region picker's breadcrumb, and linking a call
 * to one of two customers who share a number. Each test starts logged in on the history tab
 * through startOnHistory. Checks that depend on a server answer go through see or gone, which wait
 * for text to appear or disappear before asserting.
 */
package com.sobot.callsdk.v6.history;

import com.sobot.testing.AppTestCase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The v6 history tab, its filter (presets, custom range through the calendar) and a record's call details. */
public class CallHistoryTest extends AppTestCase {

    private void see(String text) throws Exception {
        // Waits up to 5000 ms, and on failure the message includes the whole screen.
        boolean seen = device.waitFor(text, 5000);
        assertTrue("expected \"" + text + "\" on\n" + device.screen(), seen);
    }

    /** Waits until the list no longer shows text (the answer of a new filter has come). */
    private void gone(String text) throws Exception {
        // Polls at most 100 times at 50 ms intervals, about 5 s in all, and then asserts, so text
        // that never goes away fails the test with the screen attached.
        for (int i = 0; i < 100 && device.screen().contains(text); i++) {
            device.waitMs(50);
        }
        assertFalse(device.screen(), device.screen().contains(text));
    }

    private void startOnHistory() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "通话记录");
        // The 刘女士 row marks the unfiltered first page as loaded, and later gone("刘女士") calls rely
        // on it being shown here.
        see("[tv_call_custom_name] 刘女士");
    }

    @Test
    public void filterYesterdaysAnsweredOutboundCallsThenOpenOnesDetails() throws Exception {
        startOnHistory();
        device.tap("sobot_h10_tv_filter");
        device.tap("rb_yesterday");
        device.tap("rb_call_out");
        device.tap("rv_answered");
        // Closing the panel applies the chosen filter; until its answer arrives the old rows stay
        // on screen, which is why gone is used next.
        device.tap("tv_close");
        // yesterday's unanswered outbound call, yesterday's inbound call and today's calls are filtered out
        gone("刘女士");
        String list = device.screen();
        assertTrue(list, list.contains("赵总") && list.contains("陈先生") && list.contains("昨天 10:05"));
        assertFalse(list, list.contains("未知客户") || list.contains("09:12"));

        // the filter comes back as it was chosen
        device.tap("sobot_h10_tv_filter");
        String pick = device.screen();
        // Reopening the panel must show each chosen option as checked.
        assertTrue(pick, pick.contains("昨天 (checked)") && pick.contains("呼出 (checked)") && pick.contains("已接听 (checked)"));
        device.back();

        device.tap("text:赵总");
        see("CDR240003");
        String details = device.screen();
        assertTrue(details, details.contains("02161234567") && details.contains("座席已接听") && details.contains("00:05:42"));
        device.tap("text:客户信息");
        see("赵海涛");
    }

    @Test
    public void aOneDayCustomRangeCoversTheWholeDayAsTheTodayPresetDoes() throws Exception {
        startOnHistory();
        device.tap("sobot_h10_tv_filter");
        device.tap("rb_zidingyi");
        // The day of the month comes from the device clock, and the calendar must show that number
        // as tappable text.
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // tapping the start day again makes a one-day range
        device.tap("text:" + day);
        device.tap("text:" + day);
        device.tap("done_button");
        // The label uses the same yyyy-MM-dd form on both sides of the range.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        see("[rb_zidingyi] " + today + " ~ " + today + " (checked)");
        device.tap("tv_close");
        // Once no 昨天 row is left, the one-day range has replaced the unfiltered list.
        gone("昨天");
        String list = device.screen();
        assertTrue(list, list.contains("刘女士") && list.contains("10:03") && list.contains("陈先生") && list.contains("09:12"));

        // widened to whole days, today's one-day range has the today preset's very bounds
        device.tap("sobot_h10_tv_filter");
        // Reopening the panel shows the today preset as checked instead of the custom range,
        // because the one-day range widened to whole days matches the preset's bounds.
        see("[rb_today] 今天 (checked)");
    }

    @Test
    public void aCallsCustomerIsEditedWithCompanyRegionAndFieldValues() throws Exception {
        startOnHistory();
        device.tap("tv_call_custom_name");
        device.tap("text:客户信息");
        see("刘晓燕");
        device.tap("sobot_h10_tv_customer_edit");
        see("[call_customer_date_text_click] 银卡会员");
        device.tap("sobot_h10_tv_edit_company");
        see("东方物流集团");
        device.tap("text:东方物流集团");
        device.tap("sobot_h10_tv_edit_city");
        // Each level of the picker loads only after the previous tap, so see waits for each place
        // before it is tapped.
        for (String place : new String[]{"浙江省", "杭州市", "西湖区"}) {
            see(place);
            device.tap("text:" + place);
        }
        device.tap("sobot_h10_btn_customer_save");
        see("toast: 保存成功");
        String shown = device.screen();
        assertTrue(shown, shown.contains("[sobot_h10_tv_customer_company] 东方物流集团") && shown.contains("浙江省-杭州市-西湖区"));
    }

    @Test
    public void aCityWithoutAreasTakesNoAreaOfTheCityShownBefore() throws Exception {
        startOnHistory();
        device.tap("tv_call_custom_name");
        device.tap("text:客户信息");
        see("刘晓燕");
        device.tap("sobot_h10_tv_customer_edit");
        device.tap("sobot_h10_tv_edit_city");
        for (String place : new String[]{"广东省", "广州市"}) {
            see(place);
            device.tap("text:" + place);
        }
        // 荔湾区 is one of 广州市's areas, and it shows that the areas list loaded.
        see("荔湾区");
        // the province's breadcrumb goes back to its cities; 东莞市 has no areas, so its cities stay on the rows
        device.tap("text:广东省");
        see("东莞市");
        device.tap("text:东莞市");
        device.waitMs(500);
        device.tap("text:广州市");
        device.waitMs(300);
        // After 东莞市, which has no areas, tapping 广州市 must not bring back the areas list shown
        // earlier.
        assertFalse(device.screen(), device.screen().contains("荔湾区"));
    }

    @Test
    public void aCallFromANumberOfTwoCustomersIsLinkedToTheOneChosen() throws Exception {
        startOnHistory();
        // Searching by number replaces the list, and gone waits for that answer.
        device.type("sobot_h10_et_search", "15928020006");
        gone("刘女士");
        device.tap("tv_call_custom_name");
        device.tap("text:客户信息");
        see("吴先生");
        // Both customers with this number are offered, and the one chosen is the one saved as the
        // link.
        device.tap("text:吴先生");
        see("吴志明");
        device.tap("btn_save");
        see("toast: 关联成功");
        assertTrue(device.screen(), device.screen().contains("[sobot_h10_tv_customer_nick] 吴先生"));
    }
}
