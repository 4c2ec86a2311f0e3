/*
 * Opens a popup menu under a saved drawing's settings button and wires its four rows. Each
 * instance is created at bind time and keeps that row's position, which RemoveItemClickListener
 * reads when the fourth row is pressed. The first three rows are disabled and drawn in light gray.
 * Touches that no row consumes close the popup.
 */
package app.gallery;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ImageViewCompat;

import apps.one.learn.draw.R;

import androidx.core.content.ContextCompat;

class SettingsClickListener implements View.OnClickListener {
    /**
     * Bind-time position; when rows shift after a removal, the rebind gives each row a new
     * listener with its new index.
     */
    final int position;
    final SettingsThumbnailAdapter adapter;

    SettingsClickListener(SettingsThumbnailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the PopupWindow supplies the window it lives in.
        View popupView = inflater.inflate(R.layout.popup_saved, null);
        // Created non-focusable, so the screen behind it keeps input focus while the menu is open.
        final PopupWindow popup = new PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // setElevation exists only from API 21, so on older devices the popup is drawn without
        // elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            popup.setElevation(20.0f);
        }
        // Lets a touch outside the popup dismiss it.
        popup.setOutsideTouchable(true);
        // Anchored below the tapped settings button.
        popup.showAsDropDown(view);

        LinearLayout layout1 = (LinearLayout) popupView.findViewById(R.id.line1);
        layout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(view.getContext().getApplicationContext(),
                        "Under Construction ",
                        Toast.LENGTH_LONG).show();
                popup.dismiss();
            }

        });

        LinearLayout layout2 = (LinearLayout) popupView.findViewById(R.id.line2);
        layout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(view.getContext().getApplicationContext(),
                        "Under Construction ",
                        Toast.LENGTH_LONG).show();
                popup.dismiss();
            }

        });

        LinearLayout layout3 = (LinearLayout) popupView.findViewById(R.id.line3);
        layout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(view.getContext().getApplicationContext(),
                        "Under Construction ",
                        Toast.LENGTH_LONG).show();
                popup.dismiss();
            }

        });

        LinearLayout layout4 = (LinearLayout) popupView.findViewById(R.id.line4);
        // The fourth row removes the drawing and gets the popup so it can close it after the
        // deletion.
        layout4.setOnClickListener(new RemoveItemClickListener(this, popup));

        ImageView imageView1 = (ImageView) popupView.findViewById(R.id.imageView1);
        TextView textView1 = (TextView) popupView.findViewById(R.id.textView1);

        ImageView imageView3 = (ImageView) popupView.findViewById(R.id.imageView3);
        TextView textView3 = (TextView) popupView.findViewById(R.id.textView3);

        ImageView imageView2 = (ImageView) popupView.findViewById(R.id.imageView2);
        TextView textView2 = (TextView) popupView.findViewById(R.id.textView2);

        // Rows one to three are disabled, and their icons and labels are tinted with the light
        // gray color, read through the adapter's context.
        layout1.setEnabled(false);
        layout2.setEnabled(false);
        layout3.setEnabled(false);
        ImageViewCompat.setImageTintList(imageView1, ColorStateList.valueOf(ContextCompat.getColor(adapter.context, R.color.Light_gray)));
        textView1.setTextColor(ContextCompat.getColor(adapter.context, R.color.Light_gray));

        ImageViewCompat.setImageTintList(imageView2, ColorStateList.valueOf(ContextCompat.getColor(adapter.context, R.color.Light_gray)));
        textView2.setTextColor(ContextCompat.getColor(adapter.context, R.color.Light_gray));

        ImageViewCompat.setImageTintList(imageView3, ColorStateList.valueOf(ContextCompat.getColor(adapter.context, R.color.Light_gray)));
        textView3.setTextColor(ContextCompat.getColor(adapter.context, R.color.Light_gray));

        // dismiss the popup window when touched
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reached by touches on the root that no row consumed; returning true marks the
                // event as handled.
                popup.dismiss();
                return true;
            }
        });
    }
}
