/*
 * Drives each button of MoreMessageActivity under Robolectric and checks what the press leaves
 * behind: the next started intent, the latest toast, dialog or popup, the clipboard, files on
 * disk, or what the SDK classes recorded. setUp builds a fresh, resumed screen for every test. The
 * helpers press a view and then idle the main looper, so work the press posted has run before any
 * assertion. share, confirm and next read the popup, the latest dialog and the started intents,
 * each intent once and in the order it was started. Storage and installed packages are arranged
 * per test through mountStorage and install.
 */
package com.quavitia.kingbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.kingbed.activity.tab.GetSinaTokenActivity;
import com.quavitia.kingbed.activity.tab.ShareSinaWeiboActivity;
import com.quavitia.kingbed.util.Sp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.ui.SendFeedback;
import com.weibo.sdk.android.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The "more" screen's jobs, each run from MoreMessageActivity as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MoreMessageTest {
    private static final String URL = "http://mobile.hotelapp.example/kingbedshake.html";

    /**
     * Intents started by any of the activities are read through this application's shadow, as are
     * popup windows.
     */
    private TheApplication mApp;
    private ActivityController<MoreMessageActivity> mController;
    private MoreMessageActivity mActivity;

    @Before
    public void setUp() {
        mApp = (TheApplication) RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume and makes the window visible, so buttons can be
        // pressed at once.
        mController = Robolectric.buildActivity(MoreMessageActivity.class).setup();
        mActivity = mController.get();
    }

    private void idle() {
        // Runs the tasks already posted to the main looper. Without this, assertions would see the
        // state from before handler posts made by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Opens the share popup, presses one of its buttons and requires the popup to be hidden
     * afterwards, so every share button must dismiss it.
     */
    private void share(int id) {
        click(mActivity, R.id.share_button);
        PopupWindow pop = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(id).performClick();
        idle();
        assertFalse(pop.isShowing());
    }

    /** Presses the positive button of the dialog shown last (ShowDialog, CallTelNumber). */
    private void confirm(int buttonId) {
        // A press that opens a further dialog makes that dialog the latest one, so two calls in a
        // row reach the second dialog (see the contact-us test).
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    private Intent next() {
        // Removes the intent from the queue, and gives null when nothing was started.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives null when no toast was shown; otherwise the toast's view must contain a TextView
        // with the app's id R.id.text, or findViewById returns null and this throws.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Registers the package with the shadow package manager under the given versionCode.
     * Installing the same name again replaces the entry, which the plane test relies on when it
     * moves from 27 to 30.
     */
    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** External storage mounted, so the app has its folder (TheApplication.createPath). */
    private File mountStorage() {
        // The state is set before createPath, so that call runs with storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp.createPath();
        return new File(mApp.getRootPath());
    }

    private static File write(File dir, String name) throws Exception {
        // dir must already exist, because FileOutputStream creates no parent folders; in the
        // clear-cache test the folders come from mountStorage.
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        // Three bytes give the file a non-zero length.
        out.write(new byte[] {1, 2, 3});
        out.close();
        return f;
    }

    @Test
    public void feedbackCopiesTheTypedNameIntoTheRemarkAndRefillsIt() {
        click(mActivity, R.id.feedback_button);
        Intent intent = next();
        assertEquals(SendFeedback.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the button started, as the system would build it.
        SendFeedback fb = Robolectric.buildActivity(SendFeedback.class, intent).setup().get();
        ((EditText) fb.findViewById(R.id.umeng_fb_content)).setText("价格和前台不一致");
        ((EditText) fb.findViewById(R.id.feedback_name)).setText("李雷");
        // Submitting copies the name field into the remark map under "name" and finishes the
        // screen.
        click(fb, R.id.umeng_fb_submit);
        assertEquals("李雷", UMFeedbackService.getRemarkMap().get("name"));
        assertTrue(fb.isFinishing());

        // opened again, the screen shows the name given last time (onResetFB)
        SendFeedback again = Robolectric.buildActivity(SendFeedback.class, intent).setup().get();
        assertEquals("李雷", ((EditText) again.findViewById(R.id.feedback_name)).getText().toString());
    }

    @Test
    public void aboutShowsNameVersionAndText() {
        click(mActivity, R.id.about_quavitia_button);
        Intent intent = next();
        assertEquals(AboutQuavitiaActivity.class.getName(), intent.getComponent().getClassName());
        AboutQuavitiaActivity about = Robolectric.buildActivity(AboutQuavitiaActivity.class, intent).setup().get();
        String version = ((TextView) about.findViewById(R.id.quavitiaBaoDianVersion)).getText().toString();
        assertEquals(about.getString(R.string.quavitiaBaoDianVersion, "1.0"), version);
        // The equality above also passes for a format string that has no placeholder, so this
        // checks that the version really appears.
        assertTrue(version.contains("1.0"));
    }

    @Test
    public void myCollectionOpensFavourites() {
        click(mActivity, R.id.my_collect_button);
        assertEquals(MyFavoriteHotelActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void weixinShareSendsTheWebPageOnlyWhenWeixinIsInstalled() {
        // Compared by identity later: if the value is unchanged, nothing was sent while
        // com.tencent.mm was absent, and only the toast was shown.
        Object before = WXAPIFactory.getLastReq();
        share(R.id.weixin_button);
        assertEquals(mActivity.getString(R.string.no_tencent_weixin), toast());
        assertTrue(before == WXAPIFactory.getLastReq());

        // Any versionCode of com.tencent.mm is enough for the same button to send a
        // SendMessageToWX.Req.
        install("com.tencent.mm", 1);
        share(R.id.weixin_button);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertTrue(req != before);
        assertEquals(mActivity.getString(R.string.title_share_weixin), req.message.title);
        assertEquals(mActivity.getString(R.string.share_message), req.message.description);
        assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The request must carry a non-empty thumbnail.
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void sinaShareSignsInStoresTheTokenAndPosts() {
        String message = mActivity.getString(R.string.share_message);
        share(R.id.sina_button);
        Intent intent = next();
        assertEquals(GetSinaTokenActivity.class.getName(), intent.getComponent().getClassName());
        // With no valid token stored, sharing goes to the sign-in screen first.
        assertFalse(Sp.readAccessToken(mApp).isSessionValid());

        // Creating the sign-in screen and idling stores a valid token through Sp, then starts the
        // posting screen.
        Robolectric.buildActivity(GetSinaTokenActivity.class, intent).setup();
        idle();
        assertTrue(Sp.readAccessToken(mApp).isSessionValid());
        Intent post = next();
        assertEquals(ShareSinaWeiboActivity.class.getName(), post.getComponent().getClassName());

        ShareSinaWeiboActivity sina = Robolectric.buildActivity(ShareSinaWeiboActivity.class, post).setup().get();
        EditText text = (EditText) sina.findViewById(R.id.sina_edittext);
        assertEquals(message, text.getText().toString());
        text.setText(message + " 好用");
        // The counter shows how many of 140 characters are left; for example, a 25-character text
        // shows "115".
        assertEquals(String.valueOf(140 - text.length()),
                ((TextView) sina.findViewById(R.id.number_text)).getText().toString());
        // right_button posts the edited text, not the prefilled one, and closes the screen.
        click(sina, R.id.right_button);
        assertEquals(message + " 好用", Weibo.getLastStatus());
        assertTrue(sina.isFinishing());

        // with the token now stored, a new "more" screen goes straight to posting
        MoreMessageActivity more = Robolectric.buildActivity(MoreMessageActivity.class).setup().get();
        // share() presses buttons on mActivity, so it is pointed at the new screen. The token
        // stored earlier in this test makes sign-in unnecessary.
        mActivity = more;
        share(R.id.sina_button);
        Intent direct = next();
        assertEquals(ShareSinaWeiboActivity.class.getName(), direct.getComponent().getClassName());
        // The share text travels in the extra "com.weibo.android.content".
        assertEquals(message, direct.getStringExtra("com.weibo.android.content"));
    }

    @Test
    public void smsShareOpensTheComposerWithTextAndUrl() {
        share(R.id.message_button);
        Intent intent = next();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // sms_body is the share text followed directly by the URL, with no separator.
        assertEquals(mActivity.getString(R.string.share_message) + URL, intent.getStringExtra("sms_body"));
    }

    @Test
    public void clearCacheDeletesTheFilesEachTimeItIsUsed() throws Exception {
        // Both cached files must go: one in .icons and one in .cache.
        File root = mountStorage();
        File icon = write(new File(root, ".icons"), "a.png");
        File cached = write(new File(root, ".cache"), "b.png");

        click(mActivity, R.id.clear_cache_button);
        // The button only asks for confirmation; nothing is deleted yet.
        assertTrue(icon.exists());
        confirm(R.id.ensure_button);
        assertFalse(icon.exists());
        assertFalse(cached.exists());
        // Deletion has happened, but a dialog is still showing, and the toast comes only after 3
        // seconds of looper time have been run with idleFor.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("图片缓存清除完毕", toast());

        // again, after the screen was paused and resumed
        mController.pause().resume();
        icon = write(new File(root, ".icons"), "c.png");
        click(mActivity, R.id.clear_cache_button);
        confirm(R.id.ensure_button);
        assertFalse(icon.exists());
    }

    @Test
    public void contactUsCallsTheNumberAfterTwoConfirmations() {
        click(mActivity, R.id.keep_touch_button);
        confirm(R.id.ensure_button);
        // The first confirmation starts nothing; only the call_button of the dialog it opens
        // places the call.
        assertNull(next());
        confirm(R.id.call_button);
        Intent call = next();
        assertEquals("tel:010-55550100", call.getDataString());
    }

    @Test
    public void weixinIdIsCopiedWithoutTheFailureToast() {
        click(mActivity, R.id.kxweixin_button);
        ClipboardManager cm = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mobilehotelapp", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the id must show no toast at all, the failure toast included.
        assertNull(toast());
    }

    @Test
    public void otherAppIsDownloadedAndOfferedForInstallWhenMissing() throws Exception {
        // The download below fetches the package from the server started here.
        TestUtil.startServer();
        // with no storage to download into, the browser gets the package's https link
        click(mActivity, R.id.train_layout);
        // Without mounted storage, the press starts a view intent for the package's https link.
        assertEquals("https://mobile.hotelapp.example/download-in-huoche.apk", next().getDataString());
        mountStorage();
        click(mActivity, R.id.train_layout);
        // With storage mounted, the install intent appears only after the download finishes on
        // another thread, so the looper is polled. peekNextStartedActivity leaves the intent
        // queued for next().
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(mApp).peekNextStartedActivity() != null;
            }
        });
        Intent install = next();
        // The install intent points at the downloaded file, which is named after the link's last
        // segment and is not empty.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("download-in-huoche.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void installedPlaneAppStartsTheEntryOfItsVersion() {
        // versionCode 27 starts the entry class at the package root, while 30 starts the v2 entry,
        // so the switch lies above 27 and at or below 30.
        install("com.quavitia.scliang.plane", 27);
        click(mActivity, R.id.plane_layout);
        assertEquals("com.quavitia.scliang.plane.PageMainActivity", next().getComponent().getClassName());

        install("com.quavitia.scliang.plane", 30);
        click(mActivity, R.id.plane_layout);
        Intent v2 = next();
        assertEquals("com.quavitia.scliang.plane", v2.getComponent().getPackageName());
        assertEquals("com.quavitia.scliang.plane.v2.PageMainActivity", v2.getComponent().getClassName());
    }
}
