package com.quavitia.kingbed.bean.client;

import android.os.Handler;

import com.quavitia.kingbed.util.Sp;
import com.scliang.libs.connection.v2.Request;
import com.scliang.libs.connection.v2.RequestMethod;
import com.scliang.libs.connection.v2.SclConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 获取默认电话: {"apicode":"10000","data":{"telephone":"..."}}, 成功时保存到Sp.
 */
public class DefaultTelRequest extends Request {

    public DefaultTelRequest(RequestMethod method, String params, String url, Handler handler) {
        super(method, params, url, handler);
    }

    @Override
    public void onRequestStarted(SclConnection.RequestTask rt) {
    }

    @Override
    public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
        try {
            JSONObject main = (JSONObject) new JSONTokener(result).nextValue();
            JSONObject data = main.optJSONObject("data");
            if ("10000".equals(main.optString("apicode")) && data != null) {
                String tel = data.optString("telephone");
                if (tel.length() > 0) {
                    Sp.putDefaultTel(tel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestError(SclConnection.RequestTask rt, String message) {
    }
}
