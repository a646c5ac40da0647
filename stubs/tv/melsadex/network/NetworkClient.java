// Stand-in for the maker's network module, which no registry serves; the HTTP work is OkHttp's.
package tv.melsadex.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class NetworkClient {

    private OkHttpClient client = new OkHttpClient();

    public void setTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().callTimeout(timeout, unit).build();
    }

    public NetworkCall newCall(final NetworkRequest request) {
        final Call call = client.newCall(request.okHttpRequest);
        return new NetworkCall() {
            @Override
            public void enqueue(final NetworkCallback callback) {
                final NetworkCall networkCall = this;
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call c, IOException e) {
                        callback.onFailure(networkCall, e);
                    }

                    @Override
                    public void onResponse(Call c, Response response) {
                        callback.onResponse(networkCall, new NetworkResponse(response));
                    }
                });
            }

            @Override
            public NetworkResponse execute() {
                try {
                    return new NetworkResponse(call.execute());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public NetworkRequest request() {
                return request;
            }
        };
    }
}
