/*
 * A network request whose success callback turns a holiday list into Vacation beans and stores
 * them, with the fetch time, in Sp, where the calendar screen later reads them. The start and
 * error callbacks do nothing, so a failed fetch leaves the stored list and time unchanged.
 */
package com.quavitia.kingbed.bean.client;

import android.os.Handler;

import com.quavitia.kingbed.bean.Vacation;
import com.quavitia.kingbed.util.Sp;
import com.scliang.libs.connection.v2.Request;
import com.scliang.libs.connection.v2.RequestMethod;
import com.scliang.libs.connection.v2.SclConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取节假日: {"apicode":"10000","data":{"holidays":[{"date":"yyyy-MM-dd","name":"..."}]}}.
 * 成功时保存列表, 并记下获取的时间(毫秒), 30天内不再获取.
 */
public class VacationRequest extends Request {

    public VacationRequest(RequestMethod method, String params, String url, Handler handler) {
        super(method, params, url, handler);
    }

    @Override
    public void onRequestStarted(SclConnection.RequestTask rt) {
    }

    @Override
    public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
        // An anonymous subclass used only to reuse BaseQueryResult's parsing of the api code and
        // data object.
        BaseQueryResult answer = new BaseQueryResult(result) {
        };
        if (answer.requestIs10000() && answer.getData() != null) {
            JSONArray array = answer.getData().optJSONArray("holidays");
            List<Vacation> vacations = new ArrayList<Vacation>();
            // A missing "holidays" array still leads to an empty list being stored and the time
            // being updated.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    Vacation v = new Vacation();
                    v.mDate = o.optString("date");
                    v.mName = o.optString("name");
                    vacations.add(v);
                }
            }
            // The list and then the time are written only on a "10000" response that has a data
            // object.
            Sp.putVacationDate(vacations);
            Sp.putTimeFirstVacation(System.currentTimeMillis());
        }
    }

    @Override
    public void onRequestError(SclConnection.RequestTask rt, String message) {
    }
}
