/*
 * Shows a short toast with a custom layout whose text view carries the message.
 */
package com.quavitia.kingbed.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.kingbed.R;

/**
 * 自定义样式的提示
 */
public class CustomToast {

    public static void show(Context context, String text) {
        // Inflated without a parent, so layout parameters on the layout's root are ignored.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_laout, null);
        ((TextView) layout.findViewById(R.id.text)).setText(text);
        // The toast uses the application context, while inflation uses the caller's context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
