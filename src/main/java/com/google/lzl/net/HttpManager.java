/*
 * Builds and sends every signed form request that the app makes to its backend, and delivers the
 * replies either to caller-supplied Volley listeners or as Message objects on a shared Android
 * Handler. Most methods follow the same path: initRequestMap seeds a sorted TreeMap with client
 * identity fields, the call adds its own fields (often copied from a QueryInfo bean by Bean2Map),
 * initSign computes a "sign" over everything present so far, and the map goes into a CustomRequest
 * on the single RequestQueue. Callback-style methods route results through mHandler using a small
 * set of "what" and "arg1" codes, and some hand parsing to OrderManager on a worker thread first.
 * One instance is shared process-wide, so the Handler set by the latest getInstance call receives
 * every Handler-based reply. Tags set on requests let cancelAll drop groups of pending calls.
 */
package com.google.lzl.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.CommonUtil;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.data.RenewOrderManager;
import com.google.lzl.utils.Bean2Map;
import com.google.lzl.utils.SignUtil;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;
import com.squareup.okhttp.Call;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Description:通过Http协议与服务器进行通信
 * 
 */
public class HttpManager {
    /***
     * Tag，用于log打印
     */
    protected static final String TAG = "HttpManager";

    /**
     * Lazily created singleton; getInstance is the only place that assigns it.
     */
    private static HttpManager mHttpHandler;

    /**
     * Created once from the first Context passed to getInstance and reused for every request, so
     * all requests share one Volley cache and dispatcher pool.
     */
    private RequestQueue mRequestQueue;

    /**
     * Context from the first getInstance call; getAllInfo and getUpdateUserInfo cast it to
     * TYTApplication, so that first caller must pass the application object.
     */
    private Context mContext;

    /**
     * Target for all Handler-based replies except the first loginVolley overload. It is
     * overwritten on every getInstance call, so a response arriving after another screen called
     * getInstance goes to that newer Handler.
     */
    private Handler mHandler;

    /**
     * 保存当前最大id的缓存
     */
    private static SharedPreferences sharedPreferences;

    private OrderInfo orderInfo;

    private static Bean2Map mBean2Map;

    /**
     * 
     * <p>
     * Title: 获取单实例 <br/>
     * <p>
     * Description:获取实例的静态方法
     * 
     * @return
     */
    public static synchronized HttpManager getInstance(Handler handler, Context c) {
        // Context, preferences and queue are fixed by the first caller only; later Context
        // arguments are ignored. The method is synchronized so two threads cannot both see null
        // and build two queues.
        if (mHttpHandler == null) {
            mHttpHandler = new HttpManager();
            mHttpHandler.mContext = c;
            sharedPreferences = c.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            if (mHttpHandler.mRequestQueue == null) {
                mHttpHandler.mRequestQueue = Volley.newRequestQueue(c);
            }
        }
        // Runs on every call, not just the first, so whoever last obtained the instance owns
        // mHandler.
        mHttpHandler.setHandler(handler);
        return mHttpHandler;
    }

    /**
     * Instantiates a new http manager.
     */
    private HttpManager() {
    }

    /**
     * Private: the Handler can only be swapped through getInstance.
     */
    private void setHandler(Handler handler) {
        mHandler = handler;

    }

    /**
     * 
     * <p>
     * Title: login <br/>
     * <p>
     * Description: 要求 运输 用户登录
     * 
     * @param cellPhone
     *        账号
     * @param password
     *        密码
     */

    public void loginVolley(final String cellPhone, String password, final Handler handler) {

        // Unlike most Handler-based methods, replies go to the handler argument rather than
        // mHandler, so this login is not affected by later getInstance calls. Success posts what
        // 13 with the JSON as a String; a null body or network error posts what 1 with no payload.
        TreeMap<String, String> paramsMap = initLoginRequestMap(cellPhone, password);
        CustomRequest loginOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_LOGIN, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                TytLog.i(TAG, "loginVolley onResponse 登录：" + json);
                if (json == null) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    TytLog.i(TAG, "loginVolley onResponse LONGIN_INFO 登录：" + mHandler);
                    Message msg = handler.obtainMessage(13, json.toString());
                    msg.sendToTarget();
                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(1).sendToTarget();
                TytLog.i(TAG, "loginVolley loginError: " + error);

            }
        });
        mRequestQueue.add(loginOrderRequest);
    }

    /**
     * Same signed login payload, but results go straight to the caller's listeners. The "login"
     * tag groups it with other session requests so cancelAll("login") drops them together.
     */
    public void loginVolley(final String cellPhone, String password, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListener) {

        TreeMap<String, String> paramsMap = initLoginRequestMap(cellPhone, password);
        CustomRequest loginOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_LOGIN, paramsMap, mResponseListener, mResponseErrorListener);
        loginOrderRequest.setTag("login");
        mRequestQueue.add(loginOrderRequest);
    }

    /**
     * Logs in with an existing userId and ticket instead of a password. Both fields are added
     * before initSign, so the signature covers them.
     */
    public void loginSimulatedVolley(String userId, String ticket, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListener) {

        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap.put("userId", userId);
        paramsMap.put("ticket", ticket);
        // The sign is computed before "sign" itself is put into the map, so it never covers its
        // own value; any field added after this line would travel unsigned.
        String sign = initSign(paramsMap);
        paramsMap.put("sign", sign);
        CustomRequest loginOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_SIMULATED_LOGIN, paramsMap, mResponseListener, mResponseErrorListener);

        mRequestQueue.add(loginOrderRequest);
    }

    /**
     * 获取用户个人信息
     * */
    public void getPersonInfo(String id, String ticket) {

        // Handler variant: success posts what 12 carrying the JSONObject itself, not its String
        // form, so the receiving Handler must cast obj accordingly.
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap.put("userId", id);
        paramsMap.put("ticket", ticket);
        String sign = initSign(paramsMap);
        paramsMap.put("sign", sign);
        CustomRequest personInfoRequest = new CustomRequest(Method.POST, CommonDefine.URL_INFO_QUERY, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                TytLog.i(TAG, "activ getPersonInfo loginVolley " + json);
                if (json == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    Message msg = mHandler.obtainMessage(12, json);
                    msg.sendToTarget();
                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TytLog.i(TAG, "activ getPersonInfo loginVolley " + error);
                // Network errors and null bodies both collapse into what 1, so the receiver cannot
                // tell them apart.
                mHandler.obtainMessage(1).sendToTarget();
            }

        });
        mRequestQueue.add(personInfoRequest);
    }

    /**
     * 获取用户个人信息
     * */
    public void getPersonInfo(String id, String ticket, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListener) {

        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap.put("userId", id);
        paramsMap.put("ticket", ticket);
        String sign = initSign(paramsMap);
        paramsMap.put("sign", sign);
        CustomRequest personInfoRequest = new CustomRequest(Method.POST, CommonDefine.URL_INFO_QUERY, paramsMap, mResponseListener, mResponseErrorListener);
        // Shares the "login" tag with the login and register requests.
        personInfoRequest.setTag("login");
        mRequestQueue.add(personInfoRequest);
    }

    /**
     * 
     * <p>
     * Title: cancelAll <br/>
     * <p>
     * Description:
     * 
     * @param tag
     */
    public void cancelAll(Object tag) {
        // Guards against a queue that was never created; with the singleton built by getInstance
        // it is always present.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * <p>
     * Title: releaseOrder <br/>
     * <p>
     * Description:
     * 
     * @param start
     *        起始地
     * @param end
     *        目的地
     * @param goods
     *        货物
     * @param phone
     *        电话号
     */
    public OrderInfo releaseOrder(boolean isReRelease, String start, String end, String goods, String phone, String nickName, String qq, String uploadCellPhone,
            String startCoord, String destCoord, int resend) {
        // Only the time of day is sent, in 24-hour form; for example a call at 2:05:09 pm yields
        // "14:05:09". A new SimpleDateFormat is built per call because that class keeps mutable
        // state.
        DateFormat format2 = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String time = format2.format(new Date());
        String bool = String.valueOf(resend);
        // This overload never calls initSign, so the request carries no "sign" field.
        TreeMap<String, String> paramsMap = initRequestMap(qq);
        paramsMap.put("pubQQ", qq);
        paramsMap.put("nickName", nickName);
        paramsMap.put("startPoint", start);
        paramsMap.put("destPoint", end);
        paramsMap.put("startCoord", startCoord);
        paramsMap.put("destCoord", destCoord);
        paramsMap.put("taskContent", goods);
        // status and source are fixed to "1" and "0" here; callers cannot override them through
        // this overload.
        paramsMap.put("status", "1");
        paramsMap.put("source", "0");
        paramsMap.put("tel", phone);
        paramsMap.put("pubTime", time);
        paramsMap.put("uploadCellPhone", uploadCellPhone);
        // The int flag is sent as its decimal text, for example 1 becomes "1".
        paramsMap.put("resend", bool);

        CustomRequest releaseOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_RELEASE, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonRelease) {
                if (jsonRelease == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    try {
                        // A reply without a "data" object or without an integer "id" inside it
                        // throws JSONException, is only printed, and no message is posted, so the
                        // Handler hears nothing.
                        JSONObject object = jsonRelease.getJSONObject("data");
                        int id = object.getInt("id");
                        Message msg;
                        // Success posts what 0 carrying the whole reply as a String, not only the
                        // data object that was checked above.
                        msg = mHandler.obtainMessage(0, jsonRelease.toString());
                        msg.sendToTarget();
                        TytLog.i(TAG, "releaseRequest  再次提交    传递序列化order" + jsonRelease.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network errors are only logged; mHandler receives no message in that case.
                TytLog.i(TAG, "releaseRequest: " + arg0);

            }
        });
        mRequestQueue.add(releaseOrderRequest);
        return orderInfo;
    }

    /**
     * Same unsigned payload as the previous overload, with the reply passed to the caller's
     * listeners instead of mHandler.
     */
    public OrderInfo releaseOrder(boolean isReRelease, String start, String end, String goods, String phone, String nickName, String qq, String uploadCellPhone,
            String startCoord, String destCoord, int resend, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListener) {
        DateFormat format2 = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String time = format2.format(new Date());
        String bool = String.valueOf(resend);
        TreeMap<String, String> paramsMap = initRequestMap(qq);
        paramsMap.put("pubQQ", qq);
        paramsMap.put("nickName", nickName);
        paramsMap.put("startPoint", start);
        paramsMap.put("destPoint", end);
        paramsMap.put("startCoord", startCoord);
        paramsMap.put("destCoord", destCoord);
        paramsMap.put("taskContent", goods);
        paramsMap.put("status", "1");
        paramsMap.put("source", "0");
        paramsMap.put("tel", phone);
        paramsMap.put("pubTime", time);
        paramsMap.put("uploadCellPhone", uploadCellPhone);
        paramsMap.put("resend", bool);

        CustomRequest releaseOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_RELEASE, paramsMap, mResponseListener, mResponseErrorListener);
        mRequestQueue.add(releaseOrderRequest);
        return orderInfo;
    }

    public OrderInfo releaseOrder(QueryInfo mQueryInfo, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListener) {
        TreeMap<String, String> paramsMap = initRequestMap(null);
        // Bean2Map copies the bean's fields into the map that already holds the client identity
        // fields; the result replaces paramsMap.
        paramsMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, paramsMap);
        // tsId is put after the bean copy so this value wins if Bean2Map also emitted a tsId
        // entry, and it is in place before signing.
        paramsMap.put("tsId", mQueryInfo.getTsId());
        String sigin = initSign(paramsMap);
        paramsMap.put("sign", sigin);
        CustomRequest releaseOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_RELEASE, paramsMap, mResponseListener, mResponseErrorListener);
        releaseOrderRequest.setTag("releaseOrder");
        mRequestQueue.add(releaseOrderRequest);
        return orderInfo;
    }

    /**
     * Bean-driven request: every field of mQueryInfo is copied, signed and posted, with the reply
     * handed to the caller.
     */
    public void getMyReleaseOrder(QueryInfo mQueryInfo, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListener) {
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, paramsMap);
        String sigin = initSign(paramsMap);
        paramsMap.put("sign", sigin);
        CustomRequest myReleaseRequest = new CustomRequest(Method.POST, CommonDefine.URL_GET_MY_RELEASE, paramsMap, mResponseListener, mResponseErrorListener);
        myReleaseRequest.setTag("getMyReleaseOrder");
        mRequestQueue.add(myReleaseRequest);
    }

    // 更新订单状态
    public void updateOrderInfo(QueryInfo mQueryInfo, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Same bean, sign and post sequence as the other QueryInfo methods, aimed at the
        // info-update endpoint.
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, paramsMap);
        String sign = initSign(paramsMap);
        paramsMap.put("sign", sign);
        CustomRequest updateOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_INFO_UPDATE, paramsMap, listener, errorListener);
        updateOrderRequest.setTag("updateOrderInfo");
        mRequestQueue.add(updateOrderRequest);

    }

    /**
     * 
     * <p>
     * Title: register <br/>
     * <p>
     * Description: 注册
     *
     * @param cellPhone
     *        电话号
     * @param password
     *        密码
     * @param userSign
     *        userSign的值
     */
    public void register(String cellPhone, String password, String userSign) {
        // The password is hashed once here, whereas initLoginRequestMap hashes it a second time
        // together with the phone number, so the two endpoints receive different digests of the
        // same password.
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap.put("cellPhone", cellPhone);
        paramsMap.put("password", CommonUtil.MD5(password));
        paramsMap.put("userSign", userSign);
        String sign = initSign(paramsMap);
        paramsMap.put("sign", sign);
        CustomRequest registerOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_REGISTER, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                if (json == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    // Success posts what 0 with the JSON String; null body or error posts what 1.
                    mHandler.obtainMessage(0, json.toString()).sendToTarget();
                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.obtainMessage(1).sendToTarget();
            }

        });
        // Grouped under "login" so it can be cancelled together with the other session requests.
        registerOrderRequest.setTag("login");
        mRequestQueue.add(registerOrderRequest);
    }

    /**
     * 
     * <p>
     * Title: checkTicket <br/>
     * <p>
     * Description: 验证是否登录
     */
    public void checkTicket(String mIsCheckTicket) {
        TytLog.i(TAG, "CheckTicket :mIsCheckTicket " + mIsCheckTicket);
        // Reads the stored "Ticket" preference from the "Setting" file opened in getInstance.
        String ticket = sharedPreferences.getString("Ticket", "");
        TreeMap<String, String> paramsMap = initRequestMap(ticket);
        paramsMap.put("cellPhone", mIsCheckTicket);
        CustomRequest checkTicketRequest = new CustomRequest(Method.POST, CommonDefine.URL_CHECK_TICKET, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonCheckTicket) {
                TytLog.i(TAG, "checkTicket " + jsonCheckTicket);
                if (jsonCheckTicket == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    Message msg = mHandler.obtainMessage(0, jsonCheckTicket.toString());
                    // arg1 2 marks this what 0 message as a ticket check, so the shared Handler
                    // can tell it from other what 0 replies.
                    msg.arg1 = 2;
                    msg.sendToTarget();
                }
                TytLog.i(TAG, "checkTicketError: " + jsonCheckTicket);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Errors are only logged; no message is posted.
                TytLog.i(TAG, "checkTicketError: " + arg0);
            }
        });

        mRequestQueue.add(checkTicketRequest);
    }

    /***
     * 获取指定最大id以上的所有数据
     * 
     * @param maxId
     */
    public void getAllInfo(final long maxId, String cellPhone) {
        // Requests up to 300 records above maxId, unencrypted, for the given phone. maxId is sent
        // as its decimal text, for example 1200 becomes "1200".
        TreeMap<String, String> paramsMap = initRequestMap(maxId + "");
        paramsMap.put("cellPhone", cellPhone);
        paramsMap.put("maxID", maxId + "");
        paramsMap.put("size", "300");
        paramsMap.put("encryption", 0 + "");

        CustomRequest getAllInfoRequest = new CustomRequest(Method.POST, CommonDefine.URL_QUERY,
                paramsMap, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        if (response == null) {
                            mHandler.obtainMessage(1).sendToTarget();
                        } else {
                            TytLog.i(TAG, "RefreshData getAllInfo maxId" + maxId + "  response " + response);
                            ((TYTApplication) (mContext)).doInFreeThread(new Thread() {

                                @Override
                                public void run() {
                                    // Runs on whatever thread doInFreeThread supplies, so
                                    // OrderManager parsing and the preference write stay off the
                                    // Volley delivery thread.
                                    OrderManager mOrderManager = OrderManager.getInstance(mContext);

                                    // addOrdersInfo stores the orders and returns the highest id
                                    // it saw; that value becomes the next maxId.
                                    int newMaxId = mOrderManager.addOrdersInfo(response.toString());

                                    TytLog.i(TAG, "RefreshData getAllInfo newMaxId " + Thread.currentThread().getName() + "  " + newMaxId);
                                    // Only values above 1 are persisted; a return of 0 or 1 leaves
                                    // the previous "mMaxId" in place, so an empty batch does not
                                    // reset the cursor.
                                    if (newMaxId > 1) {
                                        // commit writes synchronously, which is acceptable here
                                        // because this code is already on a background thread.
                                        Editor editor = sharedPreferences.edit();
                                        editor.putLong("mMaxId", newMaxId);
                                        editor.commit();
                                    }
                                    // Message.sendToTarget delivers on the Handler's own looper,
                                    // so posting from this worker thread is allowed.
                                    if (null != mHandler) {
                                        Message msg = mHandler.obtainMessage(0, response.toString());
                                        msg.arg1 = 0;
                                        // arg1 0 marks a full-data refresh and arg2 carries the
                                        // new max id, for example 1350, so the receiver can update
                                        // its cursor without reparsing.
                                        msg.arg2 = newMaxId;
                                        msg.sendToTarget();
                                    }

                                }
                            });

                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Errors are only logged; mHandler receives nothing.
                        TytLog.i(TAG, "getAllInfoError: " + arg0);
                    }
                });
        mRequestQueue.add(getAllInfoRequest);
    }

    /**
     * 获取所有变化信息
     */
    boolean changeInfoNameOrTime = true;

    /**
     * Reads from the same query endpoint from id 1 with up to 1000 rows. The instance flag
     * changeInfoNameOrTime starts true and is flipped once, so the first call on this singleton
     * filters by nickName and every later call filters by mtime. For example: call 1 sends
     * nickName, calls 2 and 3 send mtime.
     */
    public void getAllChangeInfo(final long time, String nikeName) {
        TreeMap<String, String> paramsMap = initRequestMap("1");
        paramsMap.put("maxID", 1 + "");
        paramsMap.put("size", 1000 + "");
        paramsMap.put("encryption", 0 + "");
        if (changeInfoNameOrTime) {
            // Concatenating with "" turns a null nikeName into the text "null" rather than leaving
            // the map value null.
            paramsMap.put("nickName", "" + nikeName);
            changeInfoNameOrTime = !changeInfoNameOrTime;
        } else {
            paramsMap.put("mtime", "" + time);
        }
        // status "0" is added in both branches, after the name or time choice.
        paramsMap.put("status", "0");
        TytLog.i(TAG, " getAllChangeInfo服务返回数据       开始的时间  访问地址 " + CommonDefine.URL_QUERY + " ");
        CustomRequest getAllChangeinfoRequest = new CustomRequest(Method.POST, CommonDefine.URL_QUERY, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    Message msg = mHandler.obtainMessage(0, response.toString());
                    // arg1 1 distinguishes change-info replies from the full refresh (arg1 0) and
                    // ticket checks (arg1 2), all of which use what 0.
                    msg.arg1 = 1;
                    msg.sendToTarget();
                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.i(TAG, "getAllChangeInfoError: " + arg0);
            }
        });
        mRequestQueue.add(getAllChangeinfoRequest);

    }

    /**
     * check number validity
     * 
     * @param listener
     *        callback listener
     * @param url
     *        place to check the request
     */
    public void checkNumber(String url, Listener<String> listener, ErrorListener errorlistener) {
        // Plain StringRequest with no method argument, which Volley sends as GET, with no signing
        // or client fields; the caller builds the whole URL.
        StringRequest stringRequest = new StringRequest(url, listener, errorlistener);
        mRequestQueue.add(stringRequest);
    }

    /**
     * 获取所有我的发布的信息
     */
    public void getAllMyReleaseInfo(int page, int size, int status, String cllPhone, Response.Listener<String> mResponseListener, Response.ErrorListener mResponseErrorListene) {
        // Values are stringified by concatenation, so a null cllPhone becomes "null". Size is
        // always sent as "1000" in the map.
        TreeMap<String, String> paramsMap = initRequestMap("" + cllPhone);
        paramsMap.put("size", 1000 + "");
        paramsMap.put("encryption", 0 + "");
        paramsMap.put("cellPhone", "" + cllPhone);
        paramsMap.put("status", "" + status);
        // CustomStringRequest delivers the raw String body instead of a JSONObject, matching the
        // String listener type.
        CustomStringRequest myReleaseInfoRequest = new CustomStringRequest(Method.POST, CommonDefine.URL_QUERY_RELEASE, paramsMap, mResponseListener, mResponseErrorListene);
        mRequestQueue.add(myReleaseInfoRequest);
    }

    /**
     * 
     * <p>
     * Title: initRequestMap <br/>
     * <p>
     * Description: 对网络请求头部进行初始化
     * 
     * @return 进行好的TreeMap
     */
    private TreeMap<String, String> initRequestMap(String qq) {

        // Seeds every request with the client identity fields. A TreeMap keeps keys in ascending
        // order, so the iteration order handed to SignUtil is stable no matter in which order
        // callers add fields.
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("clientSign", "2");
        paramsMap.put("osVersion", CommonDefine.OS_VERSION);
        paramsMap.put("clientId", CommonDefine.CLIENT_ID);
        paramsMap.put("clientVersion", CommonDefine.CLIENT_VERSION);
        return paramsMap;
    }

    /**
     * Login-only map: identity fields, credentials and "sign" are all built here, so callers get a
     * fully signed map. Accept and Content-Type are ordinary entries in this map and are therefore
     * covered by the signature.
     */
    private TreeMap<String, String> initLoginRequestMap(String cellPhone, String password) {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("Accept", "application/json");
        paramsMap.put("Content-Type", "application/json; charset=UTF-8");
        paramsMap.put("clientSign", "2");
        paramsMap.put("osVersion", CommonDefine.OS_VERSION);
        paramsMap.put("clientVersion", CommonDefine.CLIENT_VERSION);
        paramsMap.put("clientId", CommonDefine.CLIENT_ID);
        paramsMap.put("cellPhone", cellPhone);
        // Two rounds of CommonUtil.MD5: first over the password alone, then over that digest
        // followed by the phone number, so equal passwords on different phones yield different
        // values.
        paramsMap.put("password", CommonUtil.MD5(CommonUtil.MD5(password) + cellPhone));
        // All other entries are already present when the sign is computed, and "sign" is the last
        // key added.
        paramsMap.put("sign", initSign(paramsMap));
        return paramsMap;
    }

    /**
     * 计算sign的值
     * 
     * @param treemap
     * @return sign的值
     */
    private String initSign(TreeMap<String, String> treemap) {
        // Single place where the signing key is applied; every signed request goes through here,
        // so changing it changes the signature of all of them.
        return SignUtil.sign(treemap, "YOUR_SIGN_KEY");
    }

    @SuppressWarnings("unused")
    private String initToken(String qq) {
        return (CommonUtil.MD5(qq + "YOUR_SIGN_KEY"));
    }

    /**
     * 
     * @param smsMob
     * @param smsText
     *        验证码的内容
     */

    public void getVerifyCode(String smsMob, int smsText) {
        // http://utf8.sms.webchinese.cn/?Uid=本站用户名&Key=接口安全密码&smsMob=手机号码&smsText=短信内容
        StringRequest getVerifyCodeRequest = new StringRequest("http://utf8.sms.webchinese.cn/?" +

        "uid=demo_account&" + "Key=YOUR_SMS_KEY" + "&smsMob=" + smsMob + "&smsText=" + smsText,

        new Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Without a Handler the reply is dropped entirely.
                if (mHandler != null) {
                    if (response == null) {
                        TytLog.i(TAG, "getVerifyCode 空");
                        mHandler.obtainMessage(1).sendToTarget();
                    } else {
                        // The body is parsed as an integer result code; 1 means the message was
                        // sent.
                        int num = Integer.parseInt(response.toString());
                        if (num == 1) {

                            TytLog.i(TAG, "getVerifyCode 获取成功");
                            // Success posts what 2 with no payload; any other code posts what 3
                            // carrying the raw response text.
                            mHandler.obtainMessage(2).sendToTarget();
                        } else {

                            TytLog.i(TAG, "getVerifyCode 获取失败");
                            mHandler.obtainMessage(3, response).sendToTarget();
                        }

                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.i(TAG, "getVerifyCode: " + arg0);
            }
        });
        mRequestQueue.add(getVerifyCodeRequest);

    }

    /**
     * 
     * @param smsMob
     * @param smsText
     * @param mAcitivity
     */

    public void getVerifyCode(BaseActivity mAcitivity, String smsMob, int smsText) {
        // http://utf8.sms.webchinese.cn/?Uid=本站用户名&Key=接口安全密码&smsMob=手机号码&smsText=短信内容
        StringBuilder urlSb = new StringBuilder();
        // Builds the SMS URL piece by piece. smsMob is appended as given, without URL encoding.
        urlSb.append("http://utf8.sms.webchinese.cn/");
        urlSb.append("?");
        urlSb.append("uid");
        urlSb.append("=");
        urlSb.append("demo_account");
        urlSb.append("&");
        urlSb.append("Key");
        urlSb.append("=");
        urlSb.append("YOUR_SMS_KEY");
        urlSb.append("&");
        urlSb.append("smsMob");
        urlSb.append("=");
        urlSb.append(smsMob);
        urlSb.append("&");
        urlSb.append("smsText");
        urlSb.append("=");

        String mytext = "验证码:";
        try {
            // Only the text prefix is encoded, because it holds non-ASCII characters; if UTF-8
            // were rejected the unencoded prefix would be kept. smsText is an int, so its digits
            // need no encoding.
            mytext = URLEncoder.encode(mytext, "utf-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        // The code is appended directly after the encoded prefix; for example code 4821 gives the
        // encoded prefix followed by "4821".
        urlSb.append(mytext + smsText);

        // Sent as POST, but all data travels in the query string built above, so the request body
        // is empty.
        StringRequest getVerifyCodeRequest = new StringRequest(Method.POST, urlSb.toString(), new Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (mHandler != null) {
                    if (response == null) {
                        TytLog.i(TAG, "getVerifyCode 空");
                        mHandler.obtainMessage(1).sendToTarget();
                    } else {
                        int num = Integer.parseInt(response.toString());
                        if (num == 1) {

                            TytLog.i(TAG, "getVerifyCode 获取成功");
                            // On success this overload shows a toast on the given activity instead
                            // of posting what 2; failure codes still post what 3 with the response
                            // text.
                            ToastUtil.showLongToast(mAcitivity, R.string.msg_tip);
                        } else {

                            TytLog.i(TAG, "getVerifyCode 获取失败");
                            mHandler.obtainMessage(3, response).sendToTarget();
                        }

                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.i(TAG, "getVerifyCode: " + arg0);
            }
        });
        mRequestQueue.add(getVerifyCodeRequest);

    }

    /**
     * Static, so it needs no instance; returns false for a null context or when no active network
     * exists.
     */
    public static boolean isNetWorkConnected(Context mContext) {
        ConnectivityManager mConnectivityManager;
        if (mContext != null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // isAvailable reports whether the active network can be used, which may differ
                // from it being currently connected.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * @function 反馈
     * @param mqq
     * @param mfeedbackType
     * @param mfeedbackContent
     * @param mfeedbackCallPhone
     * @param telPhone
     */
    public void feedback(String mqq, int mfeedbackType, String mfeedbackContent, String mfeedbackCallPhone, String telPhone) {
        // Unsigned feedback post; the type int is sent as text, for example 3 becomes "3".
        TreeMap<String, String> paramsMap = initRequestMap(telPhone);
        paramsMap.put("title", mfeedbackType + "");
        paramsMap.put("content", mfeedbackContent);
        paramsMap.put("cellPhone", telPhone);
        paramsMap.put("telPhone", mfeedbackCallPhone + "");

        CustomRequest feedbackRequest = new CustomRequest(Method.POST, CommonDefine.URL_INFO_FEEDBACK, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonFeedbackdayUpdate) {
                if (jsonFeedbackdayUpdate == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    // Success posts what 0 with the JSON String; null body posts what 1; errors
                    // are only logged.
                    mHandler.obtainMessage(0, jsonFeedbackdayUpdate.toString()).sendToTarget();
                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.i(TAG, "feedbackError: " + arg0);
            }
        });

        mRequestQueue.add(feedbackRequest);
    }

    /**
     * Signed bean-based variant of feedback with caller listeners and a "feedback" tag.
     */
    public void feedback(QueryInfo queryInfo, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListene) {
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap = Bean2Map.getInstance().Bean2Map(queryInfo, paramsMap);
        String sigin = initSign(paramsMap);
        paramsMap.put("sign", sigin);
        CustomRequest feedbackRequest = new CustomRequest(Method.POST, CommonDefine.URL_INFO_FEEDBACK, paramsMap, mResponseListener, mResponseErrorListene);
        feedbackRequest.setTag("feedback");
        mRequestQueue.add(feedbackRequest);
    }

    /**
     * @function 收藏
     */
    public void saveKeepOrder(QueryInfo mQueryInfo, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListene) {
        // Signed bean request; no tag is set, so cancelAll cannot target it by name.
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, paramsMap);
        String sigin = initSign(paramsMap);
        paramsMap.put("sign", sigin);

        CustomRequest saveKeepRequest = new CustomRequest(Method.POST, CommonDefine.URL_KEEP_RELEASE, paramsMap, mResponseListener, mResponseErrorListene);
        mRequestQueue.add(saveKeepRequest);
    }

    /**
     * @function 更新收藏信息
     * @param telPhone
     * @param mOrderStatus
     * @param orderId
     */
    public void updateKeepOrder(String telPhone, int mOrderStatus, int orderId) {

        // encryption is "1" here, unlike the "0" used by the query methods.
        TreeMap<String, String> paramsMap = initRequestMap(telPhone);
        paramsMap.put("status", mOrderStatus + "");
        paramsMap.put("cellPhone", telPhone);
        paramsMap.put("infoId", orderId + "");
        paramsMap.put("encryption", 1 + "");
        CustomRequest updateKeepOrderRequest = new CustomRequest(Method.POST, CommonDefine.URL_KEEP_UPDATE, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                if (json == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    // Success passes the JSONObject itself as obj, not its String form.
                    Message msg = mHandler.obtainMessage(0, json);
                    msg.sendToTarget();
                    TytLog.i(TAG, "updateKeepOrder" + json.toString());

                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.i(TAG, "updateKeepOrderError: " + arg0);
            }
        });
        mRequestQueue.add(updateKeepOrderRequest);
    }

    /**
     * @function 获取收藏信息
     * @param cellphone
     */

    public void getAllKeep(String cellphone) {
        // Unsigned request for all saved items of a phone number.
        TreeMap<String, String> paramsMap = initRequestMap(cellphone);
        paramsMap.put("encryption", 0 + "");
        paramsMap.put("cellPhone", cellphone);
        CustomRequest getAllKeepRequest = new CustomRequest(Method.POST, CommonDefine.URL_KEEP_QUERY, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject jsonKeep) {
                if (jsonKeep == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {

                    // Parsing happens on a new plain Thread created per response, not through
                    // doInFreeThread as in getAllInfo.
                    new Thread() {
                        public void run() {
                            super.run();
                            OrderManager mOrderManager = OrderManager.getInstance(mContext);
                            // getKeepOrdersInfo turns the raw JSON into the String that the
                            // Handler receives.
                            String mKeepAllInfoString = mOrderManager.getKeepOrdersInfo(jsonKeep.toString());
                            Message msg = mHandler.obtainMessage(0, mKeepAllInfoString);
                            // arg1 5 tags the what 0 message as the saved-items list.
                            msg.arg1 = 5;
                            msg.sendToTarget();
                            TytLog.i(TAG, "getAllKeep 得到所有收藏信息" + mKeepAllInfoString);
                        }
                    }.start();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.i(TAG, "getAllKeepError: " + arg0);
            }
        });
        mRequestQueue.add(getAllKeepRequest);
    }

    /***
     * 获取网络利益的收藏信息
     * 
     * @param queryInfo
     * @param reponseListener
     * @param error
     */
    public void getAllNetKeep(QueryInfo queryInfo, Response.Listener<JSONObject> reponseListener, Response.ErrorListener error) {
        // Signed bean variant of getAllKeep; the "KeepActivity" tag lets that screen cancel it.
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap = Bean2Map.getInstance().Bean2Map(queryInfo, paramsMap);
        String sigin = initSign(paramsMap);
        paramsMap.put("sign", sigin);
        CustomRequest getAllKeepRequest = new CustomRequest(Method.POST, CommonDefine.URL_KEEP_QUERY, paramsMap, reponseListener, error);
        getAllKeepRequest.setTag("KeepActivity");
        mRequestQueue.add(getAllKeepRequest);
    }

    /**
     * @function 更新密码
     * @param mPhone
     * @param mPassword
     */
    public void updatePassword(String mPhone, String mPassword) {
        // The new password is hashed once, the same way as in register, not the two-round form
        // used by login.
        TreeMap<String, String> paramsMap = initRequestMap(null);
        paramsMap.put("cellPhone", mPhone);
        paramsMap.put("newPassword", CommonUtil.MD5(mPassword));
        String sign = initSign(paramsMap);
        paramsMap.put("sign", sign);
        CustomRequest updatePasswordRequest = new CustomRequest(Method.POST, CommonDefine.URL_USER_INFO_UPDATE, paramsMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonPassword) {
                if (jsonPassword == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    // Success posts what 0 with the JSON String; errors are only logged.
                    Message msg = mHandler.obtainMessage(0, jsonPassword.toString());
                    msg.sendToTarget();
                    TytLog.i(TAG, "updatePassword 更新用户信息" + jsonPassword.toString());
                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.i(TAG, "updatePasswordError: " + arg0);
            }
        });
        mRequestQueue.add(updatePasswordRequest);
    }

    /**
     * @function 检查版本更新
     * @param reponseListener
     * @param errorListener
     */
    public void checkVersion(String url, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        // Only identity fields and the sign are sent; the caller supplies the URL.
        TreeMap<String, String> paramsMap2 = initRequestMap(null);
        String sigin = initSign(paramsMap2);
        paramsMap2.put("sign", sigin);

        CustomRequest checkVersionRequest = new CustomRequest(Method.POST, url, paramsMap2, reponseListener, errorListener);
        // 3000 ms initial timeout and one retry. Volley grows the timeout by timeout times the
        // multiplier on each retry, so with the default multiplier of 1 the retry waits 6000 ms,
        // and the worst case is about 9 seconds in total.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(3000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        checkVersionRequest.setTag("checkVersion");
        checkVersionRequest.setRetryPolicy(retryPolicy);
        mRequestQueue.add(checkVersionRequest);
    }

    /**
     * @param userAuth
     *        true 上传通讯录、false 邀请
     * @param userId
     * @param friends
     * @param cellPohone
     * @param url
     * @param mResponseListener
     * @param mResponseErrorListener
     */
    public void sendContactToServer(boolean userAuth, int userId, String friends, String cellPohone, String url, Response.Listener<JSONObject> mResponseListener, Response.ErrorListener mResponseErrorListener) {
        // Upload branch: sends the phone and the contact list as "linkMan". Neither branch is
        // signed.
        if (userAuth) {// 上传通讯录.
            TreeMap<String, String> paramsMap2 = initRequestMap(cellPohone);
            paramsMap2.put("cellPhone", cellPohone);

            paramsMap2.put("linkMan", friends);
            TytLog.i(TAG, "ContactActivity  upload url:" + url + "  paramsMap:" + paramsMap2.toString());
            CustomRequest sendContactToServer = new CustomRequest(Method.POST, url, paramsMap2, mResponseListener, mResponseErrorListener);
            mRequestQueue.add(sendContactToServer);
        } else {// 邀请
            // Invite branch: the userId int is sent as text together with the friends string.
            TreeMap<String, String> paramsMap2 = initRequestMap(userId + "");
            paramsMap2.put("friends", friends);
            paramsMap2.put("userId", userId + "");
            TytLog.i(TAG, "ContactActivity invite  url:" + url + "  paramsMap:" + paramsMap2.toString());
            CustomRequest sendContactToServer = new CustomRequest(Method.POST, url, paramsMap2, mResponseListener, mResponseErrorListener);
            mRequestQueue.add(sendContactToServer);
        }

    }

    /**
     * 
     * @param cellPhone
     * @param type
     */
    public void getRenewSource(final String cellPhone, final int type) {
        // Unsigned request; type is sent as its decimal text.
        TreeMap<String, String> params = initRequestMap(cellPhone);
        params.put("cellPhone", cellPhone);
        params.put("type", type + "");

        CustomRequest getRenewSourceRequest = new CustomRequest(Method.POST, CommonDefine.URL_RENEW_SOURCE_GET, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {

                if (json == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    // Success passes the JSONObject itself as obj; errors are only logged as
                    // warnings.
                    mHandler.obtainMessage(0, json).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                TytLog.w(TAG, "renwe onErrorResponse " + arg0.getMessage());
            }
        });
        mRequestQueue.add(getRenewSourceRequest);

    }

    /**
     * save order info and get number
     * 
     * @param cellPhone
     * @param id
     *        priceId
     * @param unionpay
     *        支付方式
     */
    public void getSerialNumber(final String cellPhone, final int id, final String unionpay) {
        // Creates a payment order for a price id and payment method, unsigned.
        TreeMap<String, String> params = initRequestMap(cellPhone);
        params.put("cellPhone", cellPhone);
        params.put("unionpay", unionpay);
        params.put("priceId", id + "");

        CustomRequest getSerialNumber = new CustomRequest(Method.POST, CommonDefine.URL_RENEW_UNIONPAY_ORDER_SAVE, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {

                if (json == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    // what 14 carries the JSONObject of the saved order; errors are only logged.
                    mHandler.obtainMessage(14, json).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TytLog.w(TAG, "renew onErrorResponse" + error.getMessage());
            }
        });
        mRequestQueue.add(getSerialNumber);

    }

    /**
     * update user info according to cellPhone
     * 
     * @param cellPhone
     */
    public void getUpdateUserInfo(final String cellPhone) {
        // Fetches the user's current profile and pushes it into application state.
        TreeMap<String, String> params = initRequestMap(cellPhone);
        params.put("cellPhone", cellPhone);
        CustomRequest getUpdateUserInfo = new CustomRequest(Method.POST, CommonDefine.URL_GET_UPDATE_USER_INFO, params, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {

                if (json == null) {
                    mHandler.obtainMessage(1).sendToTarget();
                } else {
                    PersonInfo personInfo;
                    try {
                        // A reply without a "data" object throws JSONException, is printed, and no
                        // message is posted.
                        personInfo = new PersonInfo(json.getJSONObject("data"));
                        TYTApplication application = (TYTApplication) mContext;
                        application.setPersonInfo(personInfo);
                        // Observers are notified only after the new PersonInfo is stored, so they
                        // read the updated profile.
                        RenewOrderManager.getInstance(mContext).notifyRenewObeserver();
                        // what 10 carries no payload; receivers read the profile from the
                        // application instead.
                        mHandler.obtainMessage(10).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TytLog.w(TAG, "renew onErrorResponse" + error.getMessage());
            }
        });
        mRequestQueue.add(getUpdateUserInfo);
    }

    /**
     * Signed bean query against the main list endpoint, tagged with the caller's tag.
     */
    public CustomRequest getOrderByTimeList(String tag, QueryInfo queryInfo, Listener<JSONObject> mResponseListener, ErrorListener mResponseErrorListene2) {
        TytLog.i(TAG, "queryInfo:" + queryInfo.toString());
        TreeMap<String, String> params = initRequestMap(null);
        params = Bean2Map.getInstance().Bean2Map(queryInfo, params);
        // maxId is removed before signing, so it is neither sent nor covered by the sign even if
        // the bean holds one.
        params.remove("maxId");
        String sigin = initSign(params);
        params.put("sign", sigin);
        CustomRequest getAllInfoRequest = new CustomRequest(Method.POST, CommonDefine.URL_QUERY,
                params, mResponseListener, mResponseErrorListene2);
        getAllInfoRequest.setTag(tag);
        mRequestQueue.add(getAllInfoRequest);
        // The request is returned so the caller can cancel this exact request as well as use the
        // tag.
        return getAllInfoRequest;
    }

    /**
     * Signed bean request for one order's details, tagged "getOrderInfo".
     */
    public void getOrderInfo(QueryInfo mQueryInfo, Response.Listener<JSONObject> releaseListener, ErrorListener releaseError) {
        TreeMap<String, String> params = initRequestMap(null);
        params = Bean2Map.getInstance().Bean2Map(mQueryInfo, params);
        String sigin = initSign(params);
        params.put("sign", sigin);
        CustomRequest orderInfoRequest = new CustomRequest(Method.POST, CommonDefine.URL_GET_ORDER_INFO, params, releaseListener, releaseError);
        orderInfoRequest.setTag("getOrderInfo");
        mRequestQueue.add(orderInfoRequest);
    }

    /**
     * Signed bean request tagged "commendAward".
     */
    public void commendAward(QueryInfo mQueryInfo, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> params = initRequestMap(null);
        params = Bean2Map.getInstance().Bean2Map(mQueryInfo, params);
        String sign = initSign(params);
        params.put("sign", sign);

        CustomRequest commendAward = new CustomRequest(Method.POST, CommonDefine.URL_COMMEND_AWARD, params, listener, errorListener);
        commendAward.setTag("commendAward");
        mRequestQueue.add(commendAward);
    }

    /**
     * Adds a phone number to the user's list; userId, ticket and tel are all signed.
     */
    public void saveTelBook(String userId, String ticket, String phone, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> params = initRequestMap(null);
        params.put("ticket", ticket);
        params.put("userId", userId);
        params.put("tel", phone);
        String sign = initSign(params);
        params.put("sign", sign);
        CustomRequest saveTelBookRequest = new CustomRequest(Method.POST, CommonDefine.URL_SAVE_TELBOOK, params, listener, errorListener);
        saveTelBookRequest.setTag("saveTelBook");
        mRequestQueue.add(saveTelBookRequest);
    }

    public void getTelBooks(String userId, String ticket, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> params = initRequestMap(null);
        params.put("ticket", ticket);
        params.put("userId", userId);
        String sign = initSign(params);
        params.put("sign", sign);
        CustomRequest getTelBooksRequest = new CustomRequest(Method.POST, CommonDefine.URL_GET_TELBOOK_LIST, params, listener, errorListener);
        // Tagged "login", so cancelling the session group also cancels this list fetch.
        getTelBooksRequest.setTag("login");
        mRequestQueue.add(getTelBooksRequest);
    }

    /**
     * The entry id is signed together with the session fields.
     */
    public void deleteTelBooks(String userId, String ticket, String id, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> params = initRequestMap(null);
        params.put("ticket", ticket);
        params.put("userId", userId);
        params.put("id", id);
        String sign = initSign(params);
        params.put("sign", sign);
        CustomRequest deleteTelBooksRequest = new CustomRequest(Method.POST, CommonDefine.URL_DELETE_TELBOOK, params, listener, errorListener);
        deleteTelBooksRequest.setTag("deleteTelBooks");
        mRequestQueue.add(deleteTelBooksRequest);
    }

    public void getVoiceVerifyCode(String userId, String ticket, String phone, int verifyCode) {
        TreeMap<String, String> params = initRequestMap(null);
        params.put("ticket", ticket);
        params.put("userId", userId);
        params.put("phone", phone);
        params.put("verifyCode", verifyCode + "");
        String sign = initSign(params);
        params.put("sign", sign);
        // Fire-and-forget: null is passed for both listeners, so the outcome is not observed here.
        CustomRequest voiceVerifyRequest = new CustomRequest(Method.POST, CommonDefine.URL_SENDVOICEVERIFY, params, null, null);
        mRequestQueue.add(voiceVerifyRequest);
    }

    /**
     * Fields are copied from the bean but not signed; UploadImageHttpUtil performs the multipart
     * upload of the bitmaps.
     */
    public void uploadParamsAndBitMap(QueryInfo mQueryInfo, String path_rul, HashMap<String, Bitmap> bitMapParams, UploadLinsener mUploadLinsener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, initRequestMap);
        UploadImageHttpUtil.getInstance().uploadParamsAndBitMap(path_rul, initRequestMap, bitMapParams, mUploadLinsener);
    }

    /**
     * Sent through OkHttp rather than Volley, so cancelAll does not affect it; the returned Call
     * is the only handle for cancelling. No sign is added.
     */
    public Call uploadParamsAndFiles(QueryInfo mQueryInfo, String path_rul, HashMap<String, String> filePath, UploadLinsener listener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, initRequestMap);
        return HttpOperator.uploadFileAndExtraInfoUseOkHttp(path_rul, initRequestMap, filePath, listener);
    }

    /**
     * Same OkHttp upload path as uploadParamsAndFiles.
     */
    public Call uploadUserIconBitMap(QueryInfo mQueryInfo, String path_rul, HashMap<String, String> filePath, UploadLinsener listener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, initRequestMap);
        return HttpOperator.uploadFileAndExtraInfoUseOkHttp(path_rul, initRequestMap, filePath, listener);
    }

    public void cancelKeep(String id, QueryInfo mCancelKeepInfo, Response.Listener<JSONObject> releaseListener, ErrorListener releaseError) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mCancelKeepInfo, initRequestMap);
        // The explicit id overrides any id copied from the bean and is added before signing, so it
        // is covered by the sign.
        initRequestMap.put("id", id);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest cancelKeepRequest = new CustomRequest(Method.POST, CommonDefine.URL_CANCEL_KEEP, initRequestMap, releaseListener, releaseError);
        cancelKeepRequest.setTag("cancelKeep");
        mRequestQueue.add(cancelKeepRequest);
    }

    public void getCustomUlr(Response.Listener<JSONObject> releaseListener, ErrorListener releaseError) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest customUrlRequest = new CustomRequest(Method.POST, CommonDefine.URL_CUSTOM_URL, initRequestMap, releaseListener, releaseError);
        // Tagged "login"; getCustomUlrNoTag sends the same request without a tag when it must
        // survive a cancelAll("login").
        customUrlRequest.setTag("login");
        mRequestQueue.add(customUrlRequest);
    }

    /**
     * Untagged, so cancelAll by tag cannot remove it.
     */
    public void getCustomUlrNoTag(Response.Listener<JSONObject> releaseListener, ErrorListener releaseError) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest customUrlRequest = new CustomRequest(Method.POST, CommonDefine.URL_CUSTOM_URL, initRequestMap, releaseListener, releaseError);
        mRequestQueue.add(customUrlRequest);
    }

    /**
     * Signed bean request with no tag.
     */
    public void queryCarAttestationInfoList(QueryInfo mQueryInfo, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest queryCarAttestationInfoList = new CustomRequest(Method.POST, CommonDefine.URL_CAR_LIST, initRequestMap, listener, errorListener);
        mRequestQueue.add(queryCarAttestationInfoList);

    }

    /**
     * Signed bean request tagged "queryCarAttestationInfo".
     */
    public void queryCarAttestationInfo(QueryInfo mQueryCarInfo, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryCarInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest queryCarAttestationInfo = new CustomRequest(Method.POST, CommonDefine.URL_CAR_ATTS_INFO, initRequestMap, listener, errorListener);
        queryCarAttestationInfo.setTag("queryCarAttestationInfo");
        mRequestQueue.add(queryCarAttestationInfo);
    }

    /**
     * Signed bean request sent to the auth-result endpoint with no tag.
     */
    public void getAuthResult(QueryInfo mQueryInfo, String urlUserIdentity, Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest getAuthResult = new CustomRequest(Method.POST, CommonDefine.URL_QUERY_USER_AUTH, initRequestMap, listener, errorListener);
        mRequestQueue.add(getAuthResult);
    }

    /**
     * Signed bean request tagged "saveUserName".
     */
    public void saveUserName(QueryInfo mQueryCarInfo, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryCarInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest saveUserName = new CustomRequest(Method.POST, CommonDefine.URL_USERNAME_SAVE, initRequestMap, listener, errorListener);
        saveUserName.setTag("saveUserName");
        mRequestQueue.add(saveUserName);
    }

    /**
     * Signed bean request with no tag.
     */
    public void transportVary(QueryInfo mQueryCarInfo, Listener<JSONObject> listener, ErrorListener errorListener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryCarInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest transportVaryRequest = new CustomRequest(Method.POST, CommonDefine.URL_TRANSPORT_VARY, initRequestMap, listener, errorListener);
        mRequestQueue.add(transportVaryRequest);
    }

    public void callPhone(QueryInfo mQueryCarInfo, Listener<JSONObject> listener) {
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryCarInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        // The error listener is empty, so failures of this request are silently ignored.
        CustomRequest callPhone = new CustomRequest(Method.POST, CommonDefine.URL_CALL_PHONE, initRequestMap, listener, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        mRequestQueue.add(callPhone);
    }

    public void transportsortlog(QueryInfo mQueryCarInfo, Listener<JSONObject> listener) {
        // Cancels any pending request with the same tag first, so at most one of these is queued
        // at a time and an older reply cannot arrive after a newer request was sent.
        cancelAll("transportsortlog");
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryCarInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest sortlog = new CustomRequest(Method.POST, CommonDefine.URL_TRANSPORT_SORTLOG, initRequestMap, listener, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        sortlog.setTag("transportsortlog");
        mRequestQueue.add(sortlog);
    }

    public void updateLocationInfo(QueryInfo mQueryCarInfo, Listener<JSONObject> listener) {
        // The tag includes the operation type, so only a pending request of the same type is
        // cancelled; for example opType 1 gives "updateLocationInfo1", which leaves a pending
        // "updateLocationInfo2" untouched.
        String key = "updateLocationInfo" + mQueryCarInfo.getOpType();
        cancelAll(key);
        TreeMap<String, String> initRequestMap = initRequestMap(null);
        initRequestMap = Bean2Map.getInstance().Bean2Map(mQueryCarInfo, initRequestMap);
        String sign = initSign(initRequestMap);
        initRequestMap.put("sign", sign);
        CustomRequest updateLocationRequest = new CustomRequest(Method.POST, CommonDefine.URL_UPDATE_LOCATION_INFO, initRequestMap, listener, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        // Tagged after creation with the same key used for cancelling above, so the next call with
        // this opType can cancel this one.
        updateLocationRequest.setTag(key);
        mRequestQueue.add(updateLocationRequest);
    }

}
