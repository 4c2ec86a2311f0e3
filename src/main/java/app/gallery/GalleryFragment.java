/*
 * Shows a grid of drawing thumbnails read from a bundled JSON asset and opens the chosen one in
 * StartActivity, with an interstitial ad in front when one is ready. onCreateView sets up the
 * grid, starts the first ad load and fills the shared item list last. A tap stores its index in
 * the position field. The ad callbacks read that field later to build the same launch intent after
 * the ad closes or fails to show. Closing an ad, failing to show one, or tapping while none is
 * loaded starts a new load, and only one ad is held at a time.
 */
package app.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.one.learn.draw.R;
import apps.one.learn.draw.activity.MainActivity;
import apps.one.learn.draw.activity.StartActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.model.ProjectItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment {

    /**
     * Same list object the ThumbnailAdapter holds, so entries added here appear in the grid.
     */
    private ArrayList<ProjectItem> items;
    private ThumbnailAdapter adapter;
    View rootView;
    RecyclerView recyclerView;
    int position;
    /**
     * Holds a loaded ad until it is shown; null while loading, after a failed load and once shown.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;


    // Fill the item list from the bundled gallery JSON
    private void parseGalleryJson() {
        try {
            // The asset is read once to test for null and again for the text to parse; a null read
            // leaves the list empty.
            if (readDrawMainJson() != null) {
                JSONObject obj = new JSONObject(readDrawMainJson());
                // Expected shape: a top-level object whose "all" array holds entries with a "url"
                // object carrying "large", plus "timestamp" and "name" strings.
                JSONArray jsonArr = obj.getJSONArray("all");

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject objTwo = jsonArr.getJSONObject(i);

                    ProjectItem projectItem = new ProjectItem();

                    // A missing key throws JSONException and ends the loop, so entries before the
                    // bad one stay in the list and later ones are skipped.
                    projectItem.setUrl(objTwo.getJSONObject("url").getString("large"));
                    projectItem.setNumber(objTwo.getString("timestamp"));
                    projectItem.setName(objTwo.getString("name"));

                    items.add(projectItem);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The result arrives asynchronously through the callback, so interstitialAd stays null until
     * onAdLoaded runs.
     */
    public void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                requireContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        // The full-screen callback is attached to each ad as it loads, so every ad
                        // carries the navigation that runs when it closes.
                        interstitialAd = ad;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Starts a load for the next tap, then opens the drawing tapped
                                // before the ad, using the index saved in position.
                                interstitialAd = null;
                                loadInterstitialAd();

                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                Intent intent = new Intent(MainActivity.context, StartActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // A show failure takes the same route as a dismissal, so the tap
                                // still reaches StartActivity.
                                interstitialAd = null;
                                loadInterstitialAd();

                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                Intent intent = new Intent(MainActivity.context, StartActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is on screen, so a tap while it is up
                                // cannot call show on it again.
                                interstitialAd = null;
                            }
                        });

                    }

                });
    }

    /**
     * Returns the whole draw_main.json asset as UTF-8 text, sizing the buffer from available(), or
     * null when opening or reading throws IOException.
     */
    public String readDrawMainJson() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("draw_main.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Inflate the layout.
        rootView = inflater.inflate(R.layout.content_main, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Started here so an ad has time to load before the first tap.
        loadInterstitialAd();

        ProgressDialog progressdialog = new ProgressDialog(MainActivity.context, R.style.CustomAlertDialog);
        items = new ArrayList<ProjectItem>();
        // The adapter wraps items by reference; the list is still empty here and is filled at the
        // end of this method.
        adapter = new ThumbnailAdapter(getContext(), items);

        int columns = getResources().getInteger(R.integer.gallery_columns);
        GridLayoutManager grid = new GridLayoutManager(getContext(), columns);


        // Set the layout manager
        recyclerView.setLayoutManager(grid);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Set the adapter
        recyclerView.setAdapter(adapter);


        // Taps are caught by a touch listener on the RecyclerView instead of per-row click
        // listeners; long presses do nothing here.
        recyclerView.addOnItemTouchListener(new ThumbnailAdapter.RecyclerItemClickListener(getContext(), recyclerView, new ThumbnailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Kept in the field because the ad callbacks run later and need the tapped index.
                GalleryFragment.this.position = position;

                if (interstitialAd != null) {

                    interstitialAd.show(requireActivity());
                } else {


                    // With no ad ready the drawing opens at once, and a load starts so a later tap
                    // may get an ad.
                    loadInterstitialAd();

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    Intent intent = new Intent(MainActivity.context, StartActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Runs after setAdapter but before the first layout pass, so that layout already sees the
        // parsed items without a notify call.
        parseGalleryJson();

        return rootView;

    }

}
