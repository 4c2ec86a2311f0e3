package apps.one.learn.draw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import apps.one.learn.draw.R;

import app.gallery.FragmentListPagerAdapter;
import app.gallery.GalleryFragment;
import app.gallery.MyDrawingsFragment;

import java.util.ArrayList;

/**
 * Launcher screen: the lesson gallery and the saved drawings as two pages, and a button that
 * starts a new drawing. The save and exit paths come back here with FLAG_ACTIVITY_CLEAR_TOP, which
 * makes a new instance; its saved drawings page shows MyDrawingsFragment's static list as it is.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The running MainActivity, for GalleryFragment's intents and dialog. Set before the pages are
     * made.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        // Page 0 the lesson gallery, page 1 the saved drawings.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new GalleryFragment());
        fragments.add(new MyDrawingsFragment());

        ViewPager viewPager = (ViewPager) findViewById(R.id.main_pager);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), this, fragments));

        // A new drawing: DrawActivity with no extras.
        Button newDrawing = (Button) findViewById(R.id.new_drawing);
        newDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DrawActivity.class));
            }
        });
    }
}
