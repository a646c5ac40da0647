// Stand-in for the maker's network module, which no registry serves.
package tv.melsadex.network;

public interface NetworkCall {

    void enqueue(NetworkCallback callback);

    NetworkResponse execute();

    void cancel();

    NetworkRequest request();
}
