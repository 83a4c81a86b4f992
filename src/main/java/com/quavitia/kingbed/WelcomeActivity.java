/*
 * Shows the splash screen and, when on Wi-Fi, asks the server for the app configuration before
 * moving on; otherwise it waits one second and opens QueryHotelActivity. When the reply marks a
 * forced update, the update panel is shown instead of redirecting. The user either downloads the
 * new package into the cache directory with DownloadTask and then installs it, or cancels, which
 * deletes the package and closes the screen. Any error or non-forced reply falls back to the same
 * delayed redirect. The response handler fills name and url, DownloadTask sets downloadOK, and the
 * two buttons read all three.
 */
package com.quavitia.kingbed;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.kingbed.model.ClientModel;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.connection.v2.Request;
import com.scliang.libs.connection.v2.RequestMethod;
import com.scliang.libs.connection.v2.SclConnection;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WelcomeActivity extends HomeSubmitLogActivity {//欢迎页面

    private static final String DEBUG_TAG = "WelcomeActivity";

    private ClientModel mClientModel;
    private SclConnection conn;
    private Handler handler;

    /**
     * Set only by DownloadTask.onPostExecute; it decides whether the left button installs the
     * package or starts a download.
     */
    private boolean downloadOK = false;

    private TheApplication mApplication;
    /**
     * Filled from the version object of the configuration reply; it forms the package file name
     * hotel_<name>.apk used by download, delete and install alike.
     */
    private String name;
    private String title;
    private String log;
    private String url;
    private RelativeLayout rlUpdateDownloadRoot;
    private TextView tvTitle, tvContent, tvBili;
    private ProgressBar pbProgressBar;
    private Button bLeft, bRight;
    private DownloadTask downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        mApplication = (TheApplication)getApplication();
        mClientModel = mApplication.getClientModel();
        // Called again here so the cache path that DownloadTask, deleteApkFile and setupApk read
        // is built from the current storage state.
        mApplication.createPath();
        Tools.set(this);
        mClientModel.setSiteRootUrl(this);
        mClientModel.initByActivity(this);
        setContentView(R.layout.welcome_activity);
        if (Tools.UMENG) {
            MobclickAgent.onError(this);
        }
        initUI();
        setButtonOnClickListener();
        // Writes 1 unless getIsFirstShow already returns 3, so a stored 3 is never overwritten.
        if(!(Sp.getIsFirstShow() == 3)) {
            Sp.putFirstShow(1);
        }
        if(Tools.isWifiConnect(this)) {//wifi下检查版本更新，否则直接进入查询页面
            requestConnect();
        } else {
            redirectTo();
        }
    }
    
    private void requestConnect() {//请求当前版本的更新信息
        conn = new SclConnection(2000);
        // The reply is handled by AppConfigRequest below; every path there that does not show the
        // update panel ends in redirectTo.
        AppConfigRequest pageRequest = new AppConfigRequest(RequestMethod.GET, null, mClientModel.getAppConfigUrl(), handler); 
        conn.appendRequest(pageRequest);
    }

    private void initUI() {    
        rlUpdateDownloadRoot = (RelativeLayout)findViewById(R.id.RelativeLayoutUpdateDownload);
        // The update panel and the progress widgets stay hidden until a forced update is reported.
        rlUpdateDownloadRoot.setVisibility(View.INVISIBLE);
        
        tvTitle = (TextView)findViewById(R.id.TextViewTitle);
        tvContent = (TextView)findViewById(R.id.TextViewContent);
        pbProgressBar = (ProgressBar)findViewById(R.id.ProgressBar);
        tvBili = (TextView)findViewById(R.id.TextViewBili);
        
        pbProgressBar.setVisibility(View.INVISIBLE);
        tvBili.setVisibility(View.INVISIBLE);
        
        bLeft = (Button)findViewById(R.id.ButtonLeft);
        bRight = (Button)findViewById(R.id.ButtonRight);
    }

    private void setButtonOnClickListener() {
        bLeft.setOnClickListener(new View.OnClickListener() {//左边按钮：下载或安装
            
            @Override
            public void onClick(View v) {
                if (downloadOK) {//下载完成，则安装apk文件
                    setupApk();
                } else {
                    // Any running download is cancelled before a new one starts, so only one task
                    // writes the package file at a time; with name 2.1 the task writes
                    // hotel_2.1.apk into the cache path.
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                        downloadTask = null;
                    }
                    downloadTask = new DownloadTask();
                    downloadTask.execute(new String[] {
                        url, "hotel_" + name +".apk"
                    });
                }
            }
        });
        
        bRight.setOnClickListener(new View.OnClickListener() {//右边按钮：取消并退出
            
            @Override
            public void onClick(View v) {
                // Removes any partly or fully written package before the task is cancelled;
                // onCancelled deletes it again if the cancel takes effect.
                deleteApkFile();
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                finish();
            }
        });
    }

    private void redirectTo() {
        if (Tools.DEBUG)
            Log.i(DEBUG_TAG, "WelcomeActivity onCreate");
        // The one-second pause runs on its own thread so the UI thread is not held; an interrupt
        // only cuts the wait short and the redirect still happens.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                }
                Intent intent = new Intent(WelcomeActivity.this, QueryHotelActivity.class);
                startActivity(intent);
                finish();
            }
        });
        thread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot leave the splash or update screen; the right button is the
        // way out.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void deleteApkFile() {
        File file = getApkFile(mApplication.getCachePath(), "hotel_" + name + ".apk");
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Resolves the directory and the file to canonical form and returns the file only if its
     * parent is exactly that directory, so a name with separators is rejected: hotel_1/2.apk has
     * parent hotel_1, not the cache directory, and gives null. Null inputs, such as a cache path
     * never set because storage was not mounted, also give null, and every caller then does
     * nothing.
     */
    private File getApkFile(String path, String fileName) {
        if (path == null || fileName == null) {
            return null;
        }
        try {
            File base = new File(path).getCanonicalFile();
            File file = new File(base, fileName).getCanonicalFile();
            if (base.equals(file.getParentFile())) {
                return file;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private void setupApk() {
        Intent intent = new Intent();
        // The installer starts in a new task, and this activity finishes right after handing it
        // the file.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String path = mApplication.getCachePath();
        File apkFile = getApkFile(path, "hotel_" + name + ".apk");
        if (apkFile == null) {
            return;
        }
        String filepath = apkFile.getAbsolutePath();
        // Hands the installer a file URI built from the absolute path, with the Android
        // package-archive MIME type.
        intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    /**
     * Handles the configuration reply: only a JSON object with apicode 10000 and
     * data.version.force equal to 1 shows the update panel, and every other result, including a
     * JSONException or a request error, calls redirectTo, so the screen always moves on unless the
     * panel is shown.
     */
    private  class AppConfigRequest extends Request {

        public AppConfigRequest(RequestMethod method, String params, String url, Handler handler) {
            super(method, params, url, handler);
        }

        @Override
        public void onRequestError(SclConnection.RequestTask rt, String message) {
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "AppConfig Error : " + message + " ****************************");
            redirectTo();
        }

        @Override
        public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "AppConfig Result : " + result + " ****************************");
            try {
                if (SclTools.isJsonString(result)) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject mainJsonObj = (JSONObject)jsonTokener.nextValue();
                    if (mainJsonObj != null) {
                        String apiCode = mainJsonObj.optString("apicode");
                        if (apiCode != null && apiCode.equals("10000")) {//接口返回码正确
                            JSONObject data = mainJsonObj.optJSONObject("data");
                            if (data != null) {
                                JSONObject version = data.optJSONObject("version");//版本信息
                                if (version != null) {
                                    // optInt gives 0 for a missing or non-numeric field, so a
                                    // missing flag counts as no forced update.
                                    boolean force = (1 == version.optInt("force"));//强制更新
                                    if (force) {//显示更新界面
                                        name = version.optString("new_version_name");
                                        title = version.optString("new_version_title");
                                        log = version.optString("new_version_log");
                                        url = version.optString("download_url");
                                        rlUpdateDownloadRoot.setVisibility(View.VISIBLE);

                                        tvTitle.setText(title);
                                        // The log text is rendered as HTML, so markup in
                                        // new_version_log appears formatted in the panel.
                                        tvContent.setText(Html.fromHtml(log.toString()));
                                    }
                                    else {
                                        redirectTo();
                                    }
                                }
                                else {
                                    redirectTo();
                                }
                            }
                            else {
                                redirectTo();
                            }
                        }
                        else {
                            redirectTo();
                        }
                    }
                    else {
                        redirectTo();
                    }
                }
                else {
                    redirectTo();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                redirectTo();
            }
        }

        @Override
        public void onRequestStarted(SclConnection.RequestTask rt) {
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "AppConfig Start ****************************");
        }
    }
    
    /**
     * Downloads the package in the background and reports percent progress. doInBackground returns
     * OK only when the whole body was written. It returns null for an empty url, cache path or
     * name, for a status other than 200, for a missing entity or a name that getApkFile rejects,
     * for a failed file creation, and for any exception.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            String url = params[0];
            String path = mApplication.getCachePath();
            String name = params[1];
            if (!SclTools.isEmpty(url) && !SclTools.isEmpty(path) && !SclTools.isEmpty(name)) {
                
                HttpGet httpGet = new HttpGet(url);
                DefaultHttpClient httpClient = null;
                try {
                    
                    HttpParams httpParames = new BasicHttpParams();  
                    // Both the connect timeout and the read timeout are 15000 ms.
                    HttpConnectionParams.setConnectionTimeout(httpParames, 15000); 
                    HttpConnectionParams.setSoTimeout(httpParames, 15000);
                    
                    httpClient = new DefaultHttpClient(httpParames);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode != 200) {
                        return null;
                    }
                    
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        long contentlenght = entity.getContentLength();
                        if (Tools.DEBUG)
                            Log.i(DEBUG_TAG, "Content Length = " + contentlenght);
                        File file = getApkFile(path, name);
                        FileOutputStream fos = null;
                        InputStream is = null;
                        if (file != null) {
                            // An older copy is removed first so createNewFile can succeed; if it
                            // still returns false, nothing is written and s, still null, is
                            // returned.
                            if (file.exists()) {
                                file.delete();
                            }
                            if (file.createNewFile()) {
                                fos = new FileOutputStream(file);
                                long sum = 0;
                                int length = 0;
                                byte[] buff = new byte[10240];
                                try {
                                    is = entity.getContent();
                                    while ((length = is.read(buff, 0, buff.length)) > 0) {
                                        fos.write(buff, 0, length);
                                        sum += length;
                                        // Progress is published only when the server sent a
                                        // length; 5120 of 20480 bytes gives (5120 / 20480) * 100 =
                                        // 25. Without a length the bar stays at 0 until the task
                                        // ends.
                                        if (contentlenght > 0) {
                                            publishProgress((int)(((float)sum / contentlenght) * 100));
                                        }
                                    }
                                    fos.flush();
                                    return "OK";
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                finally {
                                    if (is != null) {
                                        is.close();
                                    }
                                    if (fos != null) {
                                        fos.close();
                                    }
                                    // Consumes whatever remains of the body before the outer
                                    // finally shuts the connection manager down.
                                    entity.consumeContent();
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Aborts the request after any failure; the method then falls through and
                    // returns s, which is still null.
                    httpGet.abort();
                    e.printStackTrace();
                }
                finally {
                    if (httpClient != null) {
                        // Runs on every path that created the client, including the early return
                        // for a non-200 status and the return from the inner try.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return s;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Puts the panel back to showing the text and removes whatever part of the package was
            // written.
            tvContent.setVisibility(View.VISIBLE);
            pbProgressBar.setVisibility(View.INVISIBLE);
            tvBili.setVisibility(View.INVISIBLE);
            deleteApkFile();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            tvContent.setVisibility(View.VISIBLE);
            pbProgressBar.setVisibility(View.INVISIBLE);
            tvBili.setVisibility(View.INVISIBLE);
            // Only the exact string OK counts as success; downloadOK then makes the left button
            // call setupApk on its next tap. On failure the button is re-enabled so a tap starts a
            // fresh download.
            if ("OK".equals(result)) {
                downloadOK = true;
                tvContent.setText("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u5b89\u88c5");
                bLeft.setText("\u5b89\u88c5");
                bLeft.setEnabled(true);
            }
            else {
                downloadOK = false;
                tvContent.setText("\u5347\u7ea7\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                bLeft.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvContent.setVisibility(View.INVISIBLE);
            pbProgressBar.setVisibility(View.VISIBLE);
            tvBili.setVisibility(View.VISIBLE);
            pbProgressBar.setProgress(0);
            tvBili.setText("0%");
            // Keeps a second tap from cancelling and restarting the running download until
            // onPostExecute enables the button again.
            bLeft.setEnabled(false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (Tools.DEBUG)
                Log.i(DEBUG_TAG, "Content Valur = " + values[0]);
            // The value is the percent computed in doInBackground and also appears as text next to
            // the bar.
            pbProgressBar.setProgress(values[0]);
            tvBili.setText(values[0] + "%");
        }
    }
}
