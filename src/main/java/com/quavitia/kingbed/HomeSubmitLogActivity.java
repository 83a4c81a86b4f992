/*
 * Base class for the app's screens: when the user leaves the app, a background thread sends the
 * queued call messages through the client model.
 */
package com.quavitia.kingbed;

import android.app.Activity;

import com.quavitia.kingbed.bean.CallMessage;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;

import java.util.List;

/**
 * 所有页面的基类：用户按Home键离开应用时，把排队的通话记录去重后提交，提交成功则清空。
 */
public class HomeSubmitLogActivity extends Activity {

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        final TheApplication app = (TheApplication) getApplication();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CallMessage> mCallMessages = Sp.getCallMessages();
                if (mCallMessages != null && mCallMessages.size() > 0) {
                    mCallMessages = Tools.removeDuplicate(mCallMessages);
                    // The stored queue is emptied only after a successful submit; on failure it
                    // stays in place for the next attempt.
                    if (app.getClientModel().submitLog(mCallMessages)) {
                        mCallMessages.clear();
                        Sp.putCallMessage(mCallMessages);
                    }
                }
            }
        }).start();
    }
}
