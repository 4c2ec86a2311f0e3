/*
 * Installs MultiDex in attachBaseContext, so classes in secondary dex files can load before
 * onCreate or any other app code runs.
 */
package apps.one.learn.draw.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class AppController extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
