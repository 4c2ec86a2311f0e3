/*
 * Starts the launcher activity through AppDriver and checks the main screen: the static
 * MainActivity.context points at the started activity, and the main pager shows a gallery page
 * followed by a my-drawings page. It then taps the new-drawing button and checks that DrawActivity
 * opens with no "position" extra and one layer.
 */
package apps.one.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import app.gallery.FragmentListPagerAdapter;
import app.gallery.GalleryFragment;
import app.gallery.MyDrawingsFragment;
import apps.one.learn.draw.activity.DrawActivity;
import apps.one.learn.draw.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Job 1: the launcher shows the two pages and opens a new drawing. */
    @Test
    public void launcherShowsBothPagesAndOpensNewDrawing() throws Exception {
        Activity main = AppDriver.startFromLauncher();
        assertSame(main, MainActivity.context);

        FragmentListPagerAdapter pages = (FragmentListPagerAdapter)
                ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(GalleryFragment.class, pages.getItem(0).getClass());
        assertEquals(MyDrawingsFragment.class, pages.getItem(1).getClass());

        main.findViewById(R.id.new_drawing).performClick();
        DrawActivity draw = AppDriver.follow(main, DrawActivity.class);
        // A gallery card passes its index as "position"; the new-drawing button passes none.
        assertFalse(draw.getIntent().hasExtra("position"));
        // DrawActivity.layers is static, so this reads the layer list of the drawing just opened.
        assertEquals(1, DrawActivity.layers.size());
    }
}
