package apps.one.learn.draw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric, as a
 * device's launcher would, and writes a picture of its first screen to target/launch.png.
 * Not a test: Surefire runs it only when asked for by name (-Dtest=Launcher).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Activity activity = AppDriver.startFromLauncher();
        // Glide loads the card images on its own threads: give them a moment to arrive.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Cross-fades start on the first draw and end 300 ms later: draw once, wait, then draw.
        screen.draw(new Canvas(picture));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        screen.draw(new Canvas(picture));
        File png = new File("target/launch.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launched " + activity.getClass().getName() + "; screen written to " + png);
    }
}
