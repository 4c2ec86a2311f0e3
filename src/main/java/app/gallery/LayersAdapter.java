/*
 * Lists drawing layers as rows that show each layer's id, its bitmap and a hide toggle, with one
 * row highlighted as selected. Tapping a row outside its image and hide button moves the selection
 * and rebinds every row. Tapping the image or the button goes to an OnLayerClickListener with the
 * row's position. Each view holder receives the listener when it is created, so setLayerListener
 * has to run before the RecyclerView builds its rows.
 */
package app.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.one.learn.draw.R;

import drawing.app.gallery.core.model.FrameData;

import java.util.List;

public class LayersAdapter extends RecyclerView.Adapter<LayersAdapter.LayerViewHolder> {

    // The items to display in your RecyclerView
    private List<FrameData> items;
    /**
     * Used to load the selection highlight drawable.
     */
    private Context context;
    private LayersAdapter.OnLayerClickListener layerListener;
    /**
     * Index of the highlighted row, 0 at start; it is public, and a change made from outside shows
     * only after a notify call rebinds the rows.
     */
    public int selectedPosition;

    static {
        // Runs once when the class loads, letting AppCompat resolve vector drawables referenced
        // from resources.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    public static class LayerViewHolder extends RecyclerView.ViewHolder {

        //Widgets
        public ImageView image;

        public TextView number;
        public ImageButton hideButton;


        private LayerViewHolder(View itemView, final OnLayerClickListener listener) {
            super(itemView);
            //you need to init a ViewHolder with a Widgets

            image = (ImageView) itemView.findViewById(R.id.layer_image);
            CardView cardView = (CardView) itemView.findViewById(R.id.cardview);

            number = (TextView) itemView.findViewById(R.id.layer_number);


            hideButton = (ImageButton) itemView.findViewById(R.id.hide);

            // Reports the row's layout position; NO_POSITION, which RecyclerView returns while the
            // row is not part of the current layout, is dropped.
            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onLayerHide(v, position);
                        }
                    }
                }
            });

            // The image has its own click listener, so taps on it are consumed here and never
            // reach the row listener set in onBindViewHolder; they do not change the selection.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onLayerClick(v, position,image);
                        }
                    }
                }
            });

        }

    }

    public LayersAdapter(Context context, List<FrameData> items) {
        this.context = context;
        this.items = items;
        selectedPosition = 0;

    }

    @Override
    public LayersAdapter.LayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layers_layout, viewGroup, false);
        // The listener is read now, so a later setLayerListener call does not reach holders
        // already created.
        return new LayersAdapter.LayerViewHolder(layout, layerListener);
    }


    public void setLayerListener(LayersAdapter.OnLayerClickListener listener) {
        layerListener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LayersAdapter.LayerViewHolder viewHolder, final int position) {
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The tag holds the bound FrameData, the same object read on the next line.
        viewHolder.itemView.setTag(items.get(position));
        final FrameData thumbnail = items.get(position);
        viewHolder.number.setText(String.valueOf(thumbnail.getId()));
        viewHolder.image.setImageBitmap(thumbnail.getBitmap());

        // Selected state mirrors the hidden flag, and the icon is swapped to match: hide_di for a
        // hidden layer, hide_ac otherwise.
        viewHolder.hideButton.setSelected(thumbnail.isHidden());

        if (thumbnail.isHidden()) {

            viewHolder.hideButton.setImageResource(R.drawable.hide_di);

        } else {

            viewHolder.hideButton.setImageResource(R.drawable.hide_ac);

        }

        // highlight the selected layer
        if (selectedPosition == position) {
            // Rows that are not selected get a null background below, so a recycled row never
            // keeps an old highlight.
            Drawable selectorDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector, null);
            viewHolder.image.setBackground(selectorDrawable);
        } else
            viewHolder.image.setBackground(null);

        // The click keeps the position from this bind; notifyDataSetChanged then rebinds every
        // row. For example, with row 0 selected, tapping row 3 sets selectedPosition to 3, and the
        // next bind highlights only row 3.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previousItem = selectedPosition;
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });


    }

    /**
     * Callbacks for an image tap, which also passes the ImageView, and for a hide tap.
     */
    public interface OnLayerClickListener {
        void onLayerClick(View view, int position, ImageView imageView);

        void onLayerHide(View view, int position);
    }

}
