/*
 * Handles the default-phone response. On success it parses the envelope and stores a non-empty
 * telephone through Sp.putDefaultTel. The start and error callbacks do nothing, so a failed
 * request leaves the stored value unchanged.
 */
package com.quavitia.kingbed.bean.client;

import android.os.Handler;

import com.quavitia.kingbed.util.Sp;
import com.scliang.libs.connection.v2.Request;
import com.scliang.libs.connection.v2.RequestMethod;
import com.scliang.libs.connection.v2.SclConnection;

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
        // An empty anonymous subclass is enough, because only the envelope fields of
        // BaseQueryResult are needed.
        BaseQueryResult answer = new BaseQueryResult(result) {
        };
        if (answer.requestIs10000() && answer.getData() != null) {
            String tel = answer.getData().optString("telephone");
            if (tel.length() > 0) {
                Sp.putDefaultTel(tel);
            }
        }
    }

    @Override
    public void onRequestError(SclConnection.RequestTask rt, String message) {
    }
}
