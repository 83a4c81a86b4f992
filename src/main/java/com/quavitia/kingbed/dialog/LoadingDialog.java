/*
 * A loading dialog that shows a message and runs a callback only when the user closes it with the
 * back key.
 */
package com.quavitia.kingbed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quavitia.kingbed.R;

/**
 * 加载中对话框。用户按返回键取消时执行传入的Runnable（调用者在其中停止查询或关闭页面）；
 * 调用者自己的dismiss()/cancel()不会执行它。
 */
public class LoadingDialog extends Dialog {
    private Runnable mOnUserCancel;

    /**
     * @param cancelOutside 点击对话框外是否关闭对话框
     */
    public LoadingDialog(Context context, String message, boolean cancelOutside, Runnable onUserCancel) {
        super(context, R.style.Theme_LoadingDialog);
        mOnUserCancel = onUserCancel;
        setContentView(R.layout.loading_dialog);
        ((TextView) findViewById(R.id.show_text_message)).setText(message);
        setCanceledOnTouchOutside(cancelOutside);
    }

    /**
     * Dismisses even when the dialog is not cancelable, then runs the callback. A touch outside
     * cancels through the framework without reaching this method, so the callback does not run in
     * that case.
     */
    @Override
    public void onBackPressed() {
        dismiss();
        if (mOnUserCancel != null) {
            mOnUserCancel.run();
        }
    }
}
