/*
 * Manages one confirm dialog at a time for an activity. showAlert closes any dialog it showed
 * before and builds a new one, and both buttons close it through dismissDialog, so mDialog is
 * either the dialog currently tracked or null.
 */
package com.quavitia.kingbed.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.kingbed.R;

/**
 * 提示对话框：标题、内容、确定与取消两个按钮，确定时执行传入的Runnable
 */
public class ShowDialog {
    /**
     * Dialogs are created with this activity as their context.
     */
    private Activity mActivity;
    private Dialog mDialog;

    public ShowDialog(Activity activity) {
        mActivity = activity;
    }

    public void showAlert(String title, String message, String positive, String negative, final Runnable onPositive) {
        // Closing the previous dialog first keeps at most one alert from this helper on screen.
        dismissDialog();
        mDialog = new Dialog(mActivity, R.style.Theme_POPDialog);
        mDialog.setContentView(R.layout.show_dialog_layout);
        TextView titleText = (TextView) mDialog.findViewById(R.id.TextViewTitle);
        titleText.setText(title);
        // A null or empty title hides the title view instead of showing a blank line.
        titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) mDialog.findViewById(R.id.alert_message)).setText(message);
        Button ok = (Button) mDialog.findViewById(R.id.ensure_button);
        ok.setText(positive);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the callback may call
                // showAlert again.
                dismissDialog();
                if (onPositive != null) {
                    onPositive.run();
                }
            }
        });
        Button cancel = (Button) mDialog.findViewById(R.id.cacel_button);
        cancel.setText(negative);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a later call does nothing.
        mDialog = null;
    }
}
