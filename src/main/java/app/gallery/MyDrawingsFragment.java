/*
 * Shows the user's saved drawings in a grid and opens a tapped one for viewing or editing. The
 * item list and the RecyclerView are static, so the list persists across fragment instances and is
 * rebuilt from storage only while empty. Saved drawing i comes from the keys numberr i and namee i
 * plus a bitmap file named my i in the Draw directory, with the count under sizee. A tap opens
 * SlideshowDialogFragment for items named Project and DrawActivity for all others, passing a
 * 1-based position and the parsed project number.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.one.learn.draw.R;
import apps.one.learn.draw.activity.DrawActivity;
import apps.one.learn.draw.activity.SlideshowDialogFragment;
import apps.one.learn.draw.app.ImageSaver;

import app.model.ProjectItem;

import java.util.ArrayList;

public class MyDrawingsFragment extends Fragment {
    private SettingsThumbnailAdapter adapter;

    /**
     * Static, so every instance shares it while the process lives; deletions made through the
     * settings popup change this same list.
     */
    public static ArrayList<ProjectItem> items;
    View rootView;
    public static RecyclerView recyclerView;
    /**
     * Also serve as fallbacks: when a key is missing, the value read in the previous loop pass is
     * reused.
     */
    String timestamp, name;
    int savedCount;
    int position;
    int projectNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Inflate the layout.
        rootView = inflater.inflate(R.layout.my_drawing, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_two);

        if (items == null) {

            items = new ArrayList<ProjectItem>();
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("myfirst", Context.MODE_PRIVATE);


        // Loads only when the first record exists and nothing is in memory yet, so returning to
        // this fragment does not append duplicates.
        if (sharedPreferences.contains("numberr0") && items.isEmpty()) {
            // Without a sizee key the default is savedCount's current value, 0 on a fresh
            // instance, so the loop does not run.
            savedCount = sharedPreferences.getInt("sizee", savedCount);

            for (int savedAt = 0; savedAt < savedCount; savedAt++) {

                timestamp = sharedPreferences.getString("numberr" + savedAt, timestamp);
                name = sharedPreferences.getString("namee" + savedAt, name);

                ImageSaver imageSaver = new ImageSaver(getActivity());
                // Bitmap files use the same index as the preference keys, so record 2 pairs with
                // file my2.
                imageSaver.setFileName("my" + savedAt);
                imageSaver.setDirectoryName("Draw");
                Bitmap bitmap = imageSaver.loadBitmap();

                ProjectItem projectItem = new ProjectItem();
                projectItem.setName(name);
                projectItem.setNumber(timestamp);
                projectItem.setImage(bitmap);
                items.add(projectItem);
            }
        }

        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // A new adapter wraps the same static list each time the view is created.
        adapter = new SettingsThumbnailAdapter(getContext(), items);

        int columns = getResources().getInteger(R.integer.gallery_columns);
        GridLayoutManager grid = new GridLayoutManager(getContext(), columns);


        // Set the layout manager
        recyclerView.setLayoutManager(grid);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());


        // Set the adapter
        recyclerView.setAdapter(adapter);

        // Set right after setAdapter and before the first layout, so the view holders, which read
        // the listener when they are created, receive it.
        adapter.setOnSettingClickListener(new SettingsThumbnailAdapter.OnSettingClickListener() {
            @Override
            public void onSettingClick(int position) {
                ProjectItem project = items.get(position);
                MyDrawingsFragment.this.position = position;
                // The timestamp string doubles as the project number: "42" gives 42, while text
                // that is not a plain int, or is too large for one, gives 0.
                String projectName = project.getNumber();

                try {
                    projectNumber = Integer.parseInt(projectName);
                } catch (NumberFormatException e) {
                    projectNumber = 0;
                }


                // Only a name exactly equal to Project opens SlideshowDialogFragment; every other
                // name opens DrawActivity.
                if (project.getName().equals("Project")) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("Timestamp", project.getNumber());
                    Intent intent = new Intent(getActivity(), SlideshowDialogFragment.class);
                    // The pre-increment sends a 1-based index and leaves the field one past the
                    // tapped index; tapping index 2 sends 3.
                    intent.putExtra("position", ++MyDrawingsFragment.this.position);
                    intent.putExtra("boolean", true);
                    intent.putExtra("project_Number", projectNumber);
                    startActivity(intent);

                } else {

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    Intent intent = new Intent(getActivity(), DrawActivity.class);

                    intent.putExtra("position", ++MyDrawingsFragment.this.position);
                    intent.putExtra("boolean", true);
                    intent.putExtra("project_Number", projectNumber);
                    startActivity(intent);
                }


            }

        });

        return rootView;

    }


}
