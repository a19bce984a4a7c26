/*
 * Bottom dialog for choosing one of three speech codecs, Opus, G.711 alaw or G.711 ulaw, each
 * shown as a clickable row with a check icon. initData shows the icon of the row whose label
 * equals the current code and hides the other two. setCode updates the code and redraws once the
 * views exist. A row click passes its label string to the listener and closes the dialog, so the
 * listener and initData depend on the same three exact strings.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sobot.callsdk.R;

public class SelectSpeechCodeDialog extends SobotBottomDialog implements View.OnClickListener {

	private LinearLayout coustom_pop_layout;
	private LinearLayout sobot_negativeButton;
	private RelativeLayout rl_opus;
	private RelativeLayout rl_alaw;
	private RelativeLayout rl_ulaw;

	private ImageView iv_opus_type;
	private ImageView iv_alaw_type;
	private ImageView iv_ulaw_type;

	private Activity activity;
	private SpeechCodeListener listener;
	/**
	 * Must match one of the three labels exactly, case included, for any icon to change. For
	 * example, "opus" leaves every icon as it was.
	 */
	private String code;

	public SelectSpeechCodeDialog(Activity context, SpeechCodeListener listener, String type) {
		super(context);
		this.activity = context;
		this.listener = listener;
		this.code = type;
	}

	@Override
	protected int getLayout() {
		return R.layout.call_dialog_select_speech_code;
	}

	public void setCode(String code) {
		this.code = code;
		// Only initView sets rl_opus, so this check tells whether the views have been looked up.
		// Before that, only the field is updated.
		if (rl_opus != null) {
			initData();
		}
	}

	@Override
	protected View getDialogContainer() {
		if (coustom_pop_layout == null) {
			coustom_pop_layout = (LinearLayout) findViewById(R.id.sobot_container);
		}
		return coustom_pop_layout;
	}

	@Override
	protected void initData() {
		if (code.equals("Opus")) {
			iv_opus_type.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden icons' space, so the rows keep their
			// layout.
			iv_alaw_type.setVisibility(View.INVISIBLE);
			iv_ulaw_type.setVisibility(View.INVISIBLE);
		} else if (code.equals("G.711 alaw")) {
			iv_opus_type.setVisibility(View.INVISIBLE);
			iv_alaw_type.setVisibility(View.VISIBLE);
			iv_ulaw_type.setVisibility(View.INVISIBLE);
		} else if (code.equals("G.711 ulaw")) {
			iv_opus_type.setVisibility(View.INVISIBLE);
			iv_alaw_type.setVisibility(View.INVISIBLE);
			iv_ulaw_type.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initView() {
		sobot_negativeButton = (LinearLayout) findViewById(R.id.sobot_negativeButton);
		rl_opus = (RelativeLayout) findViewById(R.id.rl_opus);
		rl_alaw = (RelativeLayout) findViewById(R.id.rl_alaw);
		rl_ulaw = (RelativeLayout) findViewById(R.id.rl_ulaw);

		iv_opus_type = (ImageView) findViewById(R.id.iv_opus_type);
		iv_alaw_type = (ImageView) findViewById(R.id.iv_alaw_type);
		iv_ulaw_type = (ImageView) findViewById(R.id.iv_ulaw_type);

		sobot_negativeButton.setOnClickListener(this);
		rl_opus.setOnClickListener(this);
		rl_alaw.setOnClickListener(this);
		rl_ulaw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sobot_negativeButton) {
			dismiss();
		} else if (rl_opus == v) {
			if (listener != null) {
				// Neither code nor the icons change here. A later display shows the new choice
				// only if setCode is called with it.
				listener.setType("Opus");
			}
			dismiss();
		} else if (rl_alaw == v) {
			if (listener != null) {
				listener.setType("G.711 alaw");
			}
			dismiss();
		} else if (rl_ulaw == v) {
			if (listener != null) {
				listener.setType("G.711 ulaw");
			}
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Closing is a no-op when the dialog is not showing, and any exception is ignored.
		try {
			if (isShowing()) {
				super.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public interface SpeechCodeListener {

		void setType(String code);
	}


}
