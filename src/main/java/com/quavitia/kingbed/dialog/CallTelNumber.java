/*
 * Asks the user to confirm a phone call, then records the call in the Sp call log and starts a
 * call or dialer activity. callTel parses the number and shows the dialog; the confirm button runs
 * dial either through the given Handler or directly.
 */
package com.quavitia.kingbed.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.bean.CallMessage;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨打电话：先弹出确认框，确认后拨号("号码,分机"时在停顿后拨分机)，并把这次通话作为 CallMessage
 * (evt: 发起通话的页面, touch: 拨打的号码) 排入 Sp 的通话日志，离开应用时提交。
 */
public class CallTelNumber {

	/**
	 * Used for the dialog, the permission check, starting the call and naming the calling page in
	 * the log.
	 */
	private Context mContext;
	private Handler mHandler;

	public CallTelNumber(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * @param tel "号码" 或 "号码,分机"
	 */
	public void callTel(final String tel) {
		if (Tools.isEmpty(tel)) {
			return;
		}
		// Only the first two comma-separated parts are used: "123,45" gives number "123" and
		// extension "45", while "123," gives just "123" because split drops trailing empty
		// strings.
		String[] parts = tel.split(",");
		final String number = parts[0].trim();
		final String ext = parts.length > 1 ? parts[1].trim() : "";

		final Dialog dialog = new Dialog(mContext, R.style.Theme_POPDialog);
		dialog.setContentView(R.layout.dialog_call);
		((TextView) dialog.findViewById(R.id.alertMessage)).setText(
				"拨打电话 " + number + (Tools.isEmpty(ext) ? "" : " 转 " + ext) + " ?");
		dialog.findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Runnable call = new Runnable() {
					@Override
					public void run() {
						dial(tel, number, ext);
					}
				};
				// With a Handler the call is posted to its thread after the click returns; without
				// one it runs at once on the click's thread.
				if (mHandler != null) {
					mHandler.post(call);
				} else {
					call.run();
				}
			}
		});
		dialog.findViewById(R.id.cancle_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void dial(String tel, String number, String ext) {
		// The whole stored list is read, extended and written back; a null list starts a new one.
		List<CallMessage> messages = Sp.getCallMessages();
		if (messages == null) {
			messages = new ArrayList<CallMessage>();
		}
		// The log entry is written before the intent starts, so it is kept even when no activity
		// can place the call.
		messages.add(new CallMessage(mContext.getClass().getSimpleName(), tel));
		Sp.putCallMessage(messages);

		// 有拨号权限时直接呼出，否则打开拨号盘；分机号放在停顿符","之后
		boolean canCall = mContext.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED;
		// Number "123" with extension "45" becomes "tel:123,45", where the comma is the dialer's
		// pause before the extension.
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
				Uri.parse("tel:" + number + (Tools.isEmpty(ext) ? "" : "," + ext)));
		// Starting an activity from a non-Activity context requires the new-task flag.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CustomToast.show(mContext, "无法拨打电话");
		}
	}
}
