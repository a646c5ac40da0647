// Stand-in for the maker's network module, which no registry serves; the HTTP work is OkHttp's.
package tv.melsadex.network;

public class NetworkFactory {

    public static NetworkClient createNetworkClient() {
        return new NetworkClient();
    }

    public static NetworkRequest.Builder createNetworkRequestBuilder() {
        return new NetworkRequest.Builder();
    }
}
