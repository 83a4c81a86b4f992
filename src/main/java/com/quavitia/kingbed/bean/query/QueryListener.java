/*
 * Callbacks for a query's lifecycle: it starts, then it is cancelled, ends with a result, or fails
 * with a message.
 */
package com.quavitia.kingbed.bean.query;

import com.quavitia.kingbed.bean.client.BaseQueryResult;

public interface QueryListener {
    
    public void onQueryStart();
    
    public void onQueryCanceled();
    
    public void onQueryEnd(BaseQueryResult result);
    
    public void onQueryError(String message);
}
