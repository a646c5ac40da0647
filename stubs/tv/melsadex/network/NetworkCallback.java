// Stand-in for the maker's network module, which no registry serves.
package tv.melsadex.network;

public interface NetworkCallback {

    void onFailure(NetworkCall call, Exception e);

    void onResponse(NetworkCall call, NetworkResponse response);
}
