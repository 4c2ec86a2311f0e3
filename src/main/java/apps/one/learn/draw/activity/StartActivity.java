package apps.one.learn.draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the lesson gallery with extra "position". It opens the lesson screen for that
 * position with the same extra and closes at once.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, SlideshowDialogFragment.class);
        intent.putExtra("position", getIntent().getIntExtra("position", 0));
        startActivity(intent);
        finish();
    }
}
