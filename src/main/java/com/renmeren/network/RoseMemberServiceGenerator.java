/*
 * Builds Retrofit service proxies whose base URL comes from the shared provider's API URL, with
 * lenient Gson conversion and RxJava2 call adapters. createService lazily creates one OkHttp
 * builder with 20-second timeouts and builds a fresh client and Retrofit for each service. request
 * attaches a context to a RequestEvent and enqueues the call. RequestEvent routes status 200 to
 * 204 to onResponse, any other status to onTotalError with the server's message, and transport
 * failures to onTotalError with status 0.
 */
package com.renmeren.network;

import android.content.Context;

import com.renmeren.common.RoseApp;
import com.renmeren.common.RoseWareSharedProvider;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RoseMemberServiceGenerator {
    private static Interceptor mLogInterceptor;
    /**
     * Runs when the class loads, so the provider lookup and RoseApp.getApplication happen on first
     * use of this class. Retrofit's baseUrl throws for a string that does not parse as a URL, such
     * as the empty fallback.
     */
    private static Retrofit.Builder jsonbuild = new Retrofit.Builder()
            .baseUrl(RoseWareSharedProvider.getRoseApiUrl(RoseApp.getApplication()))
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    public static OkHttpClient.Builder httpClient;
    public Context mContext;

    public RoseMemberServiceGenerator(Context context) {
        mContext = context;
    }

    public static <S> S createService(Class<S> serviceClass) {
        // The builder is static and created once, so every later service shares these timeouts and
        // any interceptors added to it.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder();
            httpClient.readTimeout(20, TimeUnit.SECONDS);
            httpClient.connectTimeout(20, TimeUnit.SECONDS);
            httpClient.writeTimeout(20, TimeUnit.SECONDS);
        }

        OkHttpClient client = httpClient.build();
        // jsonbuild is shared as well, so each call sets its client before building.
        Retrofit retrofit = jsonbuild.client(client).build();
        return retrofit.create(serviceClass);
    }

    public static void request(Call call, Context context, RequestEvent event) {
        event.setContext(context);
        call.enqueue(event);
    }

    public static class RequestEvent implements Callback {

        private onListener mListener = null;
        private Context mContext;

        public RequestEvent(onListener mListener) {
            this.mListener = mListener;
        }

        public void setContext(Context context) {
            mContext = context;
        }

        @Override
        public void onResponse(Call call, final Response resp) {
            if (mListener != null) {
                String msg = null;
                try {
                    // errorBody is non-null only for unsuccessful responses, and string() consumes
                    // it, so listeners cannot read the error body again.
                    if (resp.errorBody() != null) {
                        JSONObject j = new JSONObject(resp.errorBody().string());
                        if (!j.isNull("code")) {
                            j.getString("code");
                        }

                        if (!j.isNull("message")) {
                            // Only the message field is kept as the error text, and a body that is
                            // not JSON leaves msg null.
                            msg = j.getString("message");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Example: 201 goes to onResponse, while 304 or 404 goes to onTotalError with the
                // parsed message, or null.
                if (resp.code() >= 200 && resp.code() <= 204) {
                    mListener.onResponse(resp);
                } else {
                    mListener.onTotalError(resp.code(), msg);
                }
            }
        }

        @Override
        public void onFailure(Call call, final Throwable t) {
            // Status 0 separates a transport failure, such as a timeout or no connection, from any
            // real HTTP code.
            if (mListener != null)
                mListener.onTotalError(0, "failed");
        }

        public interface onListener {
            void onResponse(Response resp);

            void onTotalError(int status, String message);
        }
    }
}
