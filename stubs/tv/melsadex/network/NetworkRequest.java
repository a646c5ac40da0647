// Stand-in for the maker's network module, which no registry serves; the HTTP work is OkHttp's.
package tv.melsadex.network;

import okhttp3.Request;

public class NetworkRequest {

    final Request okHttpRequest;

    private NetworkRequest(Request okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    public String url() {
        return okHttpRequest.url().toString();
    }

    public static class Builder {
        private final Request.Builder builder = new Request.Builder();

        /**
         * @throws IllegalArgumentException when the URL is malformed
         */
        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        /**
         * A null value leaves the header off.
         */
        public Builder header(String name, String value) {
            if (value != null) {
                builder.header(name, value);
            }
            return this;
        }

        public NetworkRequest build() {
            return new NetworkRequest(builder.build());
        }
    }
}
