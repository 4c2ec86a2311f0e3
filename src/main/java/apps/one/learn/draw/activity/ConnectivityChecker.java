package apps.one.learn.draw.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, from the system's ConnectivityManager.
 * One instance is shared; it keeps the application context only.
 */
public class ConnectivityChecker {

    private static ConnectivityChecker instance;
    private final Context context;

    private ConnectivityChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConnectivityChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityChecker(context);
        }
        return instance;
    }

    /**
     * Asked afresh on every call, so it follows the connection as it changes.
     */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
