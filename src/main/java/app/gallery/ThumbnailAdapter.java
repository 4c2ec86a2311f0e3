/*
 * Binds gallery entries to grid cards that show a name, a number and an image downloaded from the
 * entry's URL, plus a spinner whose visibility follows the network state.
 * RecyclerItemClickListener turns taps and long presses on the RecyclerView into
 * OnItemClickListener calls. Each call carries the touched child's adapter position. Clicks are
 * detected at the RecyclerView level, so the adapter attaches no click listeners to its cards.
 */
package app.gallery;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.one.learn.draw.R;
import apps.one.learn.draw.activity.ConnectivityChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.model.ProjectItem;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

    // The items to display in your RecyclerView
    private List<ProjectItem> items;
    /**
     * Used for the connectivity check and for Glide.
     */
    private Context context;


    public class ViewHolder extends RecyclerView.ViewHolder {

        //Widgets
        private ImageView image;
        private TextView title;
        private TextView subtitle;
        ProgressBar progressBar;

        // you provide access to all the views for a data item in a view holder


        private ViewHolder(View itemView) {
            super(itemView);
            //you need to init a ViewHolder with a Widgets

            image = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.card_view_image_title);
            subtitle = (TextView) itemView.findViewById(R.id.card_view_sub_title);

            progressBar = (ProgressBar) itemView.findViewById(R.id.indeterminateBar);
        }
    }


    public ThumbnailAdapter(Context context, List<ProjectItem> items) {
        this.context = context;
        this.items = items;
    }

    //Inflate your RecyclerView's item layout

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_thumbnail, viewGroup, false);
        return new ViewHolder(layout);
    }

    @Override
           public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final ProjectItem thumbnail = items.get(position);
        viewHolder.title.setText(thumbnail.getName());
        viewHolder.subtitle.setText(thumbnail.getNumber());
        ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(context);
        // Without a connection the spinner is hidden, since the remote image has nothing to load
        // from; with one it shows again on a card bound while offline.
        if (!connectivityChecker.isConnected()) {

            viewHolder.progressBar.setVisibility(View.INVISIBLE);

        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        // Same crop, 30-second timeout and caching as the saved drawings grid, plus the warning
        // drawable shown when the download fails or times out.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .timeout(30000)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.warning);
        // Loads by URL, so the first load of an image needs a connection, while later loads can
        // come from Glide's disk cache.
        Glide.with(context)
                .load(thumbnail.getUrl())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(viewHolder.image);
    }



    /**
     * Attached to the RecyclerView, where it watches touch events without taking them, so
     * scrolling keeps working.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {

            this.listener = listener;

            // The detector decides which touch sequences count as a single tap or a long press.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks the finger lift that ends a single tap, and only that
                    // result makes onInterceptTouchEvent report a click.
                    return true;
                }

                // Called by the detector once the finger has stayed down long enough; finds the
                // child under the press point and reports it.
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        // getChildAdapterPosition returns NO_POSITION for a child no longer backed
                        // by adapter data, and that value is passed on unchanged.
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }



        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // The detector sees only events that land on a child, because the null check
            // short-circuits first; a tap in the gap between cards reports nothing.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
                listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            }

            // Always returns false, so the RecyclerView and its rows still get the whole gesture;
            // for the same reason RecyclerView never calls onTouchEvent below.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {/* Not used here */}

    }

    /**
     * Callbacks for a tap and a long press on a card, with the view under the touch and its
     * adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
