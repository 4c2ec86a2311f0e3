/*
 * Binds saved drawings to grid cards that show a name, a number and the stored bitmap, each card
 * with a settings button. A tap on the card goes to OnSettingClickListener with the position at
 * tap time. The settings button gets a new SettingsClickListener holding the bind-time position.
 * The list and context are package-visible because SettingsClickListener and
 * RemoveItemClickListener read and change them directly.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.one.learn.draw.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.model.ProjectItem;

import java.util.List;

public class SettingsThumbnailAdapter extends RecyclerView.Adapter<SettingsThumbnailAdapter.SettingsViewHolder> {

    // The items to display in your RecyclerView
    Context context;
    /**
     * Held by reference, so edits made through this field change the caller's list.
     */
    List<ProjectItem> items;
     /**
      * Passed to each view holder when it is created, so it must be set before the RecyclerView
      * builds its first holders; earlier holders keep a null listener and ignore card taps.
      */
     private OnSettingClickListener settingListener;

    public class SettingsViewHolder extends RecyclerView.ViewHolder {

        //Widgets
        private ImageView image;
        private TextView title;
        private TextView subtitle;
        public ImageButton settingsButton;


        private SettingsViewHolder(View itemView, final OnSettingClickListener listener) {
            super(itemView);
            //you need to init a ViewHolder with a Widgets

            image = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.card_view_image_title);
            subtitle = (TextView) itemView.findViewById(R.id.card_view_sub_title);
            settingsButton = (ImageButton) itemView.findViewById(R.id.setting);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Looked up when the tap happens, so it stays correct after rows shift;
                        // NO_POSITION, returned while the row is being removed or not yet laid
                        // out, is ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onSettingClick(position);
                        }
                    }
                }
            });
        }

    }


    public SettingsThumbnailAdapter(Context context, List<ProjectItem> items) {
        this.context = context;
        this.items = items;
    }



    public interface OnSettingClickListener {
        void onSettingClick(int position);

    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        settingListener = listener;
    }


//Inflate your RecyclerView's item layout

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_thumbnail_two, viewGroup, false);
        return new SettingsViewHolder(layout, settingListener);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder viewHolder, final int position) {
        final ProjectItem thumbnail = items.get(position);
        viewHolder.title.setText(thumbnail.getName());
        viewHolder.subtitle.setText(thumbnail.getNumber());

        // Crops to fill the cell, gives up after 30 seconds, and lets Glide cache both the source
        // data and the transformed image.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .timeout(30000)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Loads the in-memory bitmap restored from storage and fades it in when ready.
        Glide.with(context)
                .load(thumbnail.getImage())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(viewHolder.image);

        // Replaced on every bind, so the listener always carries the position of this bind.
        viewHolder.settingsButton.setOnClickListener(new SettingsClickListener(this, position));

    }



}
