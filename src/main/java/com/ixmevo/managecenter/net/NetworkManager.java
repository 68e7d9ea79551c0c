/*
 * Sends HTTP requests through one shared OkHttp client and hands each outcome to a
 * NetworkManagerCallback on the main thread. requetData adds the stored token header and picks
 * method and body from NetworkTypeEnum. callData registers the callback in callbackMap under a key
 * built from the request, then enqueues the call. OkHttp's background callbacks post to a
 * main-looper Handler, which rebuilds the same key, calls success or failed (or reports a 401 to
 * SingleLoginManager) and then drops the entry.
 */
package com.ixmevo.managecenter.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixmevo.managecenter.global.MyApplication;
import com.ixmevo.managecenter.pref.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkManager {
    /**
     * Value of the response's code field that means success; any other integer sends the msg field
     * to failed.
     */
    private static final int SuccessCoude = 1;
    /**
     * Message given to failed when the call fails in transport or the HTTP status is not 2xx.
     */
    public static final String Service_Error="网络异常";
    /**
     * Field names of the JSON envelope: code decides the outcome, data goes to success and msg
     * goes to failed.
     */
    public static final String Return_Message = "msg";
    public static final String Return_Data = "data";
    public static final String Return_Code = "code";
    private static NetworkManager instance;
    private Handler handler;
    private OkHttpClient okHttpClient;
    /**
     * Pending callbacks keyed by URL + "/" + request body hashCode; bodyless GET and DELETE use
     * the URL + "/" alone, and each key holds one callback.
     */
    private Map<String, NetworkManagerCallback> callbackMap = new HashMap<>();

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Created lazily and synchronized because it is first reached from OkHttp's worker threads.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Built on the first request with 15-second connect, read and write timeouts, then reused for
     * every call.
     */
    private OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)   //设置连接超时时间
                    .readTimeout(15, TimeUnit.SECONDS)     //设置读取超时时间
                    .writeTimeout(15, TimeUnit.SECONDS)    //设置写入超时时间
                    .build();
        }
        return okHttpClient;
    }

    /**
     * @param params   get 不用参数
     *                 post(HashMap<String,String> params)
     *                 delete(不用参数,url携带参数)
     *                 file（File）
     */
    public void requetData(NetworkManagerCallback callback, NetworkTypeEnum typeEnum, String url, Object... params) {
        Request.Builder requestBuilder = new Request.Builder();
        // Every request carries the saved token preference, or an empty value when none is stored.
        requestBuilder.addHeader("token", PrefUtils.getString(MyApplication.getInstance().getContext(),"token",""));
        switch (typeEnum) {
            case GET:
                requestBuilder.url(url).get();
                break;
            case POST:
                FormBody.Builder formBody = new FormBody.Builder();
                // POST needs params[0] to be a HashMap of form fields; no argument throws
                // ArrayIndexOutOfBoundsException and another type throws ClassCastException.
                HashMap<String, String> paramMap = (HashMap) params[0];
                for (String key : paramMap.keySet()) {
                    formBody.add(key, paramMap.get(key));
                }
                // Appends a literal charset=utf-8 pair as one more form field after the caller's
                // fields.
                formBody.addEncoded("charset","utf-8");
                requestBuilder.url(url).post(formBody.build());
                break;
            case DELETE:
                requestBuilder.url(url).delete();
                break;
            case PUT:
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                break;
            case FILE:
                // The File in params[0] is sent as a multipart part named file, with filename
                // file.png and type image/png whatever its content.
                MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png;charset=utf-8");
                RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PNG, (File) params[0]);
                RequestBody wmRequestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", "file.png", requestBody)
                        .build();
                requestBuilder.url(url).post(wmRequestBody).build();
                break;
        }
        callData(callback, getOkHttpClient().newCall(requestBuilder.build()));
    }

    /**
     * The key stored here must equal the key the answer handlers rebuild from call.request() or
     * response.request(), or the callback is never found.
     */
    private void callData(final NetworkManagerCallback callback, Call call) {
        String url = call.request().url().toString();
        // For a GET to a URL the key is the URL plus "/"; for a POST the body's hashCode is
        // appended, so two posts to one URL with different body objects get separate entries.
        String postRequestKey = call.request().body() != null ? call.request().body().hashCode() + "" : "";

        callbackMap.put(url + "/" + postRequestKey, callback);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Transport failures reach the caller as failed(Service_Error) on the main thread.
                NetworkManager.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String postRequestKey = call.request().body() != null ? call.request().body().hashCode() + "" : "";
                        String requestKey = call.request().url().toString() + "/" + postRequestKey;
                        if (callbackMap.containsKey(requestKey)) {
                            callbackMap.get(requestKey).failed(Service_Error);
                        }
                        if (callbackMap.containsKey(requestKey)) {
                            callbackMap.remove(requestKey);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread and only the resulting string is
                // passed to the main-thread runnable.
                final String responseBody = response.body().string();
                Log.e(response.request().url().toString(), responseBody + "");
                // A 401 skips the JSON handling below: failed gets its own message and the
                // registered ISingleLogin is notified.
                if (response.code()==401){
                    NetworkManager.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String postRequestKey = response.request().body() != null ? response.request().body().hashCode() + "" : "";
                            String requestKey = response.request().url().toString() + "/" + postRequestKey;
                            // The entry goes like any answered one; it may be gone already when a
                            // request with the same key was answered first.
                            if (callbackMap.containsKey(requestKey)) {
                                callbackMap.remove(requestKey).failed("账号异地登录");
                            }
                            // Runs even when no callback entry was found for the request.
                            SingleLoginManager.getInstance().loginCallBack();
                        }
                    });
                    return;
                }


                NetworkManager.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String postRequestKey = response.request().body() != null ? response.request().body().hashCode() + "" : "";
                        String requestKey = response.request().url().toString() + "/" + postRequestKey;
                        // A 2xx body must be a JSON object with an integer code;
                        // {"code":1,"data":X} calls success(X), while {"code":0,"msg":M} calls
                        // failed(M).
                        if (response.isSuccessful()) {
                            Map map = JSON.parseObject(responseBody);
                            if (Integer.parseInt(map.get(Return_Code).toString()) != SuccessCoude) {
                                if (callbackMap.containsKey(requestKey)) {
                                    callbackMap.get(requestKey).failed(map.get(Return_Message));
                                }
                            } else {
                                if (callbackMap.containsKey(requestKey)) {
                                    callbackMap.get(requestKey).success(map.get(Return_Data));
                                }
                            }
                        } else {
                            // Non-2xx statuses other than 401 report Service_Error.
                            if (callbackMap.containsKey(requestKey)) {
                                callbackMap.get(requestKey).failed(Service_Error);
                            }
                        }
                        // Removal after dispatch means each registered callback is called at most
                        // once.
                        if (callbackMap.containsKey(requestKey)) {
                            callbackMap.remove(requestKey);
                        }

                    }
                });
            }
        });
    }
}
