/*
 * Static helpers around one shared loading dialog, plus restyling of alert dialogs. Both start
 * methods either reuse the shared instance, changing only its message, or create it when none
 * exists. Stop dismisses the dialog and clears the reference, so the next start builds a new one.
 */
package com.sobot.callsdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.sobot.callsdk.R;

public class SobotCallDialogUtils {

	/**
	 * One instance is shared by every caller, so a stop from any screen clears it for all of them.
	 */
	public static SobotCallLoadingDialog progressDialog = null;

	public static void startProgressDialog(Activity context) {
		if (context == null) return;

		if (progressDialog == null) {
			progressDialog = new SobotCallLoadingDialog(context, context.getResources().getString(R.string.sobot_call_loading));
		} else {
			progressDialog.setmMessage(context.getResources().getString(R.string.sobot_call_loading));
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public static void startProgressDialog(Context context, String message) {
		if (context == null) return;

		if (progressDialog == null) {
			progressDialog = new SobotCallLoadingDialog(context, message);
		} else {
			progressDialog.setmMessage(message);
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public static void stopProgressDialog(Activity context) {
		// Only a showing dialog whose activity is not finishing gets dismissed. Otherwise the
		// window is left alone, but the reference is still dropped below.
		if (progressDialog != null && context != null && progressDialog.isShowing()) {
			try {
				if (!context.isFinishing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		progressDialog = null;
	}

	public static void resetDialogStyle(AlertDialog alertDialog) {
		// Targets the alert's message view and sets it to 14 black centred text. This step is
		// skipped when the dialog has no such view.
		TextView title = (TextView) alertDialog.findViewById(android.R.id.message);
		if (title != null) {
			title.setTextSize(14);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.BLACK);
		}

		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(14);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(14);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
	}
}
