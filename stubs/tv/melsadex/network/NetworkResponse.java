// Stand-in for the maker's network module, which no registry serves; the HTTP work is OkHttp's.
package tv.melsadex.network;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkResponse {

    private final Response response;

    NetworkResponse(Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return response.body();
    }
}
