/*
 * Runs the app's server queries on background threads and delivers their outcome on a Handler.
 * Each public query method silently cancels the previous query of its kind, sets the paging fields
 * on the param, and starts a QueryTask whose query() calls ClientModel. The task maps exceptions
 * and certain api codes to error codes, lets onResult merge pages on the Handler's thread, and
 * then calls onQueryError or onQueryEnd. The stop methods cancel and send onQueryCanceled. Paged
 * rows are held for each kind, so an appending query continues where the last one ended and
 * returns every row so far.
 */
package com.quavitia.kingbed.model;

import android.os.Handler;
import android.os.Looper;

import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.CommentContent;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.QueryHotelCommentResult;
import com.quavitia.kingbed.bean.client.QueryHotelResult;
import com.quavitia.kingbed.bean.client.QueryHotelWithLocatinResult;
import com.quavitia.kingbed.bean.query.BaseQueryParam;
import com.quavitia.kingbed.bean.query.HotelCommentQueryParam;
import com.quavitia.kingbed.bean.query.HotelDetailQueryParam;
import com.quavitia.kingbed.bean.query.HotelQueryParam;
import com.quavitia.kingbed.bean.query.HotelQueryWithLocationParam;
import com.quavitia.kingbed.bean.query.QueryBrandsByCityParams;
import com.quavitia.kingbed.bean.query.QueryListener;
import com.quavitia.kingbed.util.Sp;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 查询模型: 每个查询在工作线程中调用ClientModel, 回调通过param.mHandler发回.
 * 错误码: "10002" 读取超时, "10003" 连接失败, 服务器的 "10006" 参数错误, "20000" 授权key失效(先保存新key).
 * 分页每页15条; 追加查询(mAppend)从已有条数开始取, 返回的结果包含到目前为止的全部条目.
 */
public class QueryModel {
    /**
     * Rows requested per page; an appending query's offset is the number of rows already held, so
     * it advances by this amount while every page comes back full.
     */
    public static final int PAGE_SIZE = 15;

    private TheApplication mApplication;

    private QueryTask mBrandsTask;
    private QueryTask mLocationTask;
    private QueryTask mHotelTask;
    private QueryTask mCommentTask;
    private QueryTask mDetailTask;

    // 追加查询时已经取到的条目
    private ArrayList<Hotel> mHotelRows = new ArrayList<Hotel>();
    /**
     * Like mHotelRows, these are written only in onResult on the delivering Handler's thread; each
     * merge builds a new list, so lists handed to earlier results are not changed later.
     */
    private ArrayList<Hotel> mLocationRows = new ArrayList<Hotel>();
    private List<CommentContent> mCommentRows = new ArrayList<CommentContent>();

    public QueryModel(TheApplication app) {
        mApplication = app;
    }

    /**
     * 一次查询: 在工作线程执行query(), 回调发到参数的Handler; 取消后只发onQueryCanceled.
     */
    private abstract class QueryTask implements Runnable {
        private final QueryListener mListener;
        private final Handler mHandler;
        /**
         * Volatile because cancel sets it on the caller's thread while the worker thread reads it
         * after query() returns.
         */
        private volatile boolean mCanceled;
        /**
         * Once this is set, cancel does nothing, so a late cancel cannot send onQueryCanceled
         * after onQueryEnd or onQueryError.
         */
        private boolean mDelivered; // 结束回调已发出(主线程)

        QueryTask(BaseQueryParam param) {
            mListener = param.mQueryListener;
            // Without a Handler in the param, callbacks go to the main thread.
            mHandler = param.mHandler != null ? param.mHandler : new Handler(Looper.getMainLooper());
        }

        abstract BaseQueryResult query() throws Exception;

        /** 结果在发给监听者之前(Handler线程)的处理, 例如合并分页. */
        void onResult(BaseQueryResult result) {
        }

        void start() {
            // onQueryStart is posted before the worker thread starts, so on the same Handler it
            // always precedes the end callback, which is posted only after query() returns.
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onQueryStart();
                }
            });
            new Thread(this, "QueryModel").start();
        }

        /** 取消: 之后只有onQueryCanceled到达. */
        void cancel(boolean notify) {
            // Cancelling twice, or after the end callback has run, is ignored.
            if (mCanceled || mDelivered) {
                return;
            }
            mCanceled = true;
            // Without notify, as when a newer query of the same kind replaces this one, the
            // listener hears nothing more from this task.
            if (notify) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onQueryCanceled();
                        }
                    }
                });
            }
        }

        /**
         * Used only for onQueryStart; the cancel check happens when the runnable runs, so a task
         * cancelled right after start gets no start callback either.
         */
        private void post(final Runnable r) {
            if (mListener == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCanceled) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void run() {
            String error = null;
            BaseQueryResult result = null;
            // query() blocks this worker thread and is not interrupted; cancelling only drops its
            // outcome.
            try {
                result = query();
            } catch (ConnectTimeoutException e) {
                error = "10003";
            } catch (SocketTimeoutException e) {
                error = "10002";
            } catch (Exception e) {
                e.printStackTrace();
                error = "10003";
            }
            // Checked on the worker and again on the Handler's thread, since a cancel can arrive
            // while the delivery is queued.
            if (mCanceled) {
                return;
            }
            if (error == null && result != null) {
                String code = result.getApiCode();
                // A "20000" result carries a new authorization key, which is saved with the
                // current time before the query is reported as failed with that code.
                if ("20000".equals(code)) {
                    Sp.putAuthenKey(result.getAuthKey());
                    Sp.putAuthenKeyTime(System.currentTimeMillis());
                    error = code;
                } else if ("10006".equals(code)) {
                    error = code;
                }
            }
            final String code = error;
            final BaseQueryResult data = result;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCanceled) {
                        return;
                    }
                    mDelivered = true;
                    // onResult runs before the listener, so an appending listener receives the
                    // merged list; it is skipped for errors and null results.
                    if (code == null && data != null) {
                        onResult(data);
                    }
                    if (mListener == null) {
                        return;
                    }
                    // A null result without an exception still reaches onQueryEnd, with null.
                    if (code != null) {
                        mListener.onQueryError(code);
                    } else {
                        mListener.onQueryEnd(data);
                    }
                }
            });
        }
    }

    /**
     * Copies the held rows into a new list and appends the page: 15 held rows and a page of 15
     * give 30, in order.
     */
    private static <T> ArrayList<T> join(List<T> held, List<T> page) {
        ArrayList<T> all = new ArrayList<T>(held);
        all.addAll(page);
        return all;
    }

    // ---------------------------------------------------------------------------------------

    public void queyrBrandsList(final QueryBrandsByCityParams param) {
        stopTask(mBrandsTask);
        mBrandsTask = new QueryTask(param) {
            @Override
            BaseQueryResult query() throws Exception {
                return mApplication.getClientModel().queryBrandsByCity(param);
            }
        };
        mBrandsTask.start();
    }

    public void stopQueryBrandsList() {
        cancelTask(mBrandsTask);
    }

    public void queryHotelWithLocation(final HotelQueryWithLocationParam param) {
        // The old task is cancelled without notice before the new one is built, so only the newest
        // query of this kind can deliver.
        stopTask(mLocationTask);
        final boolean append = param.mAppend;
        param.mLength = PAGE_SIZE;
        // mAppend selects the offset: 0 for a fresh search, otherwise the number of rows held,
        // e.g. 30 after two full pages.
        param.mOffset = append ? mLocationRows.size() : 0;
        mLocationTask = new QueryTask(param) {
            @Override
            BaseQueryResult query() throws Exception {
                return mApplication.getClientModel().queryHotelWithLocation(param);
            }

            @Override
            void onResult(BaseQueryResult result) {
                QueryHotelWithLocatinResult r = (QueryHotelWithLocatinResult) result;
                // A fresh search replaces the held rows with this page whatever the api code; an
                // append merges only on "10000", and the result then carries the whole list.
                if (!append) {
                    mLocationRows = r.getHotelList();
                } else if (r.requestIs10000()) {
                    mLocationRows = join(mLocationRows, r.getHotelList());
                    r.setHotelList(mLocationRows);
                }
            }
        };
        mLocationTask.start();
    }

    public void stopQueryWithLocation() {
        cancelTask(mLocationTask);
    }

    public void queryHotel(final HotelQueryParam param) {
        stopTask(mHotelTask);
        final boolean append = param.mAppend;
        param.mLength = PAGE_SIZE;
        // Same paging as the location search, but with its own held rows, so the two lists never
        // mix.
        param.mOffset = append ? mHotelRows.size() : 0;
        mHotelTask = new QueryTask(param) {
            @Override
            BaseQueryResult query() throws Exception {
                return mApplication.getClientModel().queryHotel(param);
            }

            @Override
            void onResult(BaseQueryResult result) {
                QueryHotelResult r = (QueryHotelResult) result;
                if (!append) {
                    // getHotels is declared as List but returns the ArrayList the result holds,
                    // which this cast relies on.
                    mHotelRows = (ArrayList<Hotel>) r.getHotels();
                } else if (r.requestIs10000()) {
                    mHotelRows = join(mHotelRows, r.getHotels());
                    r.setHotels(mHotelRows);
                }
            }
        };
        mHotelTask.start();
    }

    public void stopQueryHotel() {
        cancelTask(mHotelTask);
    }

    public void queryHotelComment(final HotelCommentQueryParam param) {
        stopTask(mCommentTask);
        final boolean append = param.mAppend;
        param.mLength = PAGE_SIZE;
        // Comments keep their own held list and offset, separate from the hotel lists.
        param.mOffset = append ? mCommentRows.size() : 0;
        mCommentTask = new QueryTask(param) {
            @Override
            BaseQueryResult query() throws Exception {
                return mApplication.getClientModel().queryHotelComment(param);
            }

            @Override
            void onResult(BaseQueryResult result) {
                QueryHotelCommentResult r = (QueryHotelCommentResult) result;
                if (!append) {
                    mCommentRows = r.getMineCommentList();
                } else if (r.requestIs10000()) {
                    mCommentRows = join(mCommentRows, r.getMineCommentList());
                    r.setMineCommentList(mCommentRows);
                }
            }
        };
        mCommentTask.start();
    }

    public void stopQueryHotelComment() {
        cancelTask(mCommentTask);
    }

    public void queryHotelDetail(final HotelDetailQueryParam param) {
        stopTask(mDetailTask);
        // Detail and brand queries have no paging and no onResult, so the listener gets the parsed
        // result unchanged.
        mDetailTask = new QueryTask(param) {
            @Override
            BaseQueryResult query() throws Exception {
                return mApplication.getClientModel().queryHotelDetail(param);
            }
        };
        mDetailTask.start();
    }

    public void stopQueryHotelDetail() {
        cancelTask(mDetailTask);
    }

    /** 新的同类查询取代正在进行的查询, 旧查询不再回调. */
    private void stopTask(QueryTask task) {
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * Used by the stop methods: the task posts onQueryCanceled unless it has already delivered or
     * been cancelled.
     */
    private void cancelTask(QueryTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
