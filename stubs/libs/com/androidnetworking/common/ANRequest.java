/*
 * Stand-in for the Fast Android Networking library's request and its builder: body parameters are
 * sent as a form, a 2xx answer goes to onResponse and any other answer to onError with its body,
 * both on the main looper. A cancelled request answers onError with no body.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();

    /** Calls whose answer has not been delivered yet; touched on the main looper only. */
    private static final List<Call> open = new ArrayList<>();

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Answer() {
            public void onResponse(String body) throws JSONException {
                listener.onResponse(new JSONObject(body));
            }

            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        send(new Answer() {
            public void onResponse(String body) throws JSONException {
                listener.onResponse(new JSONArray(body));
            }

            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    private void send(final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Call sent = client.newCall(request);
        open.add(sent);
        sent.enqueue(new Callback() {
            public void onFailure(Call call, final IOException e) {
                main.post(() -> {
                    open.remove(call);
                    answer.onError(new ANError(null, e.toString()));
                });
            }

            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final boolean ok = response.isSuccessful();
                final String status = response.code() + " " + response.message();
                main.post(() -> {
                    open.remove(call);
                    if (call.isCanceled()) {
                        answer.onError(new ANError(null, "Canceled"));
                        return;
                    }
                    if (!ok) {
                        answer.onError(new ANError(body, status));
                        return;
                    }
                    try {
                        answer.onResponse(body);
                    } catch (JSONException e) {
                        answer.onError(new ANError(body, e.toString()));
                    }
                });
            }
        });
    }

    /** Cancels the undelivered requests built with this tag. */
    public static void cancel(Object tag) {
        for (Call call : open) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private interface Answer {
        void onResponse(String body) throws JSONException;

        void onError(ANError error);
    }

    public static class Builder {
        private final String method;
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();

        public Builder(String method, String url) {
            this.method = method;
            request.url(url);
        }

        public Builder addHeaders(String key, String value) {
            request.addHeader(key, value);
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /** Requests are sent in the order they are built; the priority is not used. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        public ANRequest build() {
            // A GET carries no body here, so any body parameters added to a GET builder are
            // dropped; the library's GET builder offers no body parameters at all.
            return new ANRequest(request.method(method, method.equals("GET") ? null : form.build()).build());
        }
    }
}
