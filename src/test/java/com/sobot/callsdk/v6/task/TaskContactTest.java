package com.sobot.callsdk.v6.task;

import android.widget.SeekBar;
import android.widget.TextView;

import com.sobot.callbase.widget.voice.AudioTools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task contact's details: its information, its task summary and its call records with the recordings. */
public class TaskContactTest extends TaskTestCase {

    /** Opens the contact from the task's All tab, then its tab (null: the information) showing text. */
    private void openContact(String name, String tab, String shows) throws Exception {
        openTask(false);
        tab("全部", "[tv_call_custom_name] " + name);
        device.tap("text:" + name);
        expect("[sobot_h9_tv_cusfield_value] " + name);
        if (tab != null) {
            tab(tab, shows);
        }
    }

    @Test
    public void theContactsInformationIsEditedAndSaved() throws Exception {
        openContact("孙丽", null, null);
        device.tap("text:编辑");
        device.type("call_customer_field_text_more_content", "周末上午方便");
        device.tap("btn_save");
        expect("[sobot_h9_tv_cusfield_value] 周末上午方便");
        assertFalse(device.screen().contains("btn_save"));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefusedWithItsToast() throws Exception {
        openContact("刘晓燕", null, null);
        device.tap("text:编辑");
        expect("[sobot_h9_tv_cusfield_must] *");
        device.type("call_customer_field_text_single#2", "");
        device.tap("btn_save");
        expect("toast: 联系电话不能为空");
        // a summary not yet written opens for writing, and each of its fields is needed
        tab("任务总结", "btn_save");
        assertFalse(device.screen().contains("btn_cancel"));
        device.type("call_customer_field_text_more_content", "下周再联系");
        device.tap("btn_save");
        expect("toast: 满意程度不能为空");
    }

    @Test
    public void theTaskSummaryIsWrittenAndSaved() throws Exception {
        openContact("刘晓燕", "任务总结", "btn_save");
        device.tap("call_customer_date_text_click#1");
        device.tap("text:确定");
        device.tap("call_customer_date_text_click#2");
        device.tap("text:确定");
        device.tap("call_customer_date_text_click#3");
        device.tap("sobot_h1_picker_submit");
        device.type("call_customer_field_text_more_content", "下周再联系");
        device.tap("btn_save");
        expect("[sobot_h9_tv_cusfield_value] 下周再联系");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[sobot_h9_tv_cusfield_value] 满意") && screen.contains("[sobot_h9_tv_cusfield_value] 有意向"));
    }

    @Test
    public void aCallsRecordingPlaysPausesSeeksAndChangesSpeed() throws Exception {
        openContact("陈建国", "通话记录", "[tv_call_id] CDR240011");
        AudioTools player = AudioTools.getInstance();
        device.tap("iv_voice_play");
        device.waitMs(1000);
        assertTrue(player.isPlaying());
        expect("[tv_voice_time] 00:01/02:30");
        device.tap("tv_voice_play_frequency");
        device.tap("text:2.0");
        expect("[tv_voice_play_frequency] x 2.0");
        device.tap("iv_voice_pause");
        int paused = player.getCurrentPosition();
        device.waitMs(500);
        assertFalse(player.isPlaying());
        assertTrue(paused >= 1000 && player.getCurrentPosition() == paused);
        // while paused the row goes on showing where it paused
        assertEquals("00:0" + paused / 1000 + "/02:30", ((TextView) device.find("tv_voice_time")).getText().toString());
        // playing again goes on from where it paused; a drag of the bar seeks
        device.tap("iv_voice_play");
        device.waitMs(300);
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= paused);
        SeekBar bar = (SeekBar) device.find("sb_voice_schedule");
        bar.setProgress(4000);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        device.waitMs(100);
        assertTrue(player.getCurrentPosition() >= 4000);
        // the recording (5 s) ends and the row is ready to play again
        expect("[tv_voice_time] 00:00/02:30");
        assertFalse(player.isPlaying());
        assertTrue(device.find("iv_voice_play").isShown());
    }
}
