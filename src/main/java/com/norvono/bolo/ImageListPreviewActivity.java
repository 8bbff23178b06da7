/*
 * Shows the saved images in a grid, loading the item list from the app preferences and handing it
 * to the grid adapter. A long press asks for confirmation, then removes that entry from the list,
 * writes the whole list back to the preferences and refreshes the grid. A tap opens
 * ImagePreviewActivity for that image with its list position and an edit flag, and the right arrow
 * opens EnterDetailsActivity. Both navigations finish this screen. initLayout must run before
 * initListeners, since the listeners attach to the views it looks up.
 */
package com.norvono.bolo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvono.bolo.adapters.ImageListGridViewAdapter;
import com.norvono.bolo.dialogs.ConfirmationDialog;
import com.norvono.bolo.model.ImageItem;

import java.util.ArrayList;

public class ImageListPreviewActivity extends MainActivity {

    /**
     * The List of Images Item  for this activity.
     */
    private ArrayList<ImageItem> imageItems;
    /**
     * The image List Grid view  for this activity.
     */
    private GridView gridView;
    /**
     * The Image List Grid view adapater  for this activity.
     */
    private ImageListGridViewAdapter imageListGridViewAdapter;
    /*
    * The Menu Image View
    * */
    private ImageView menu;

    /*
    * The Settings Image View
    * */
    private ImageView settings;
    /*
* The Right Arrow Image View
* */
    private ImageView rightArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_image_list_preview);
        menu = (ImageView) findViewById(R.id.menu);
        settings = (ImageView) findViewById(R.id.settings);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        // On this screen the menu icon is hidden and the right arrow is shown.
        menu.setVisibility(View.GONE);
        rightArrow.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.grid_view);
        // The grid view must already be found here, because the adapter is built with it.
        loadImages();
    }

    /**
     * Loads the saved image items from the app preferences into the grid.
     */
    private void loadImages() {
        imageItems = getAppPreference().getImageItems();
        // The adapter is given the same imageItems list that the delete and click handlers later
        // read and change.
        imageListGridViewAdapter = new ImageListGridViewAdapter(gridView, this, imageItems);
        gridView.setAdapter(imageListGridViewAdapter);
    }


    @Override
    public void initListeners() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                        ImageListPreviewActivity.this, "BOLO", "Do you want to delete the image?");
                confirmationDialog.setActionPerformedListener(new ConfirmationDialog.ActionPerformedListener() {
                    @Override
                    public void ok() {
                        // Removing shifts later entries down by one; for example, removing
                        // position 1 from [a, b, c] leaves [a, c], so c now sits at position 1.
                        imageItems.remove(position);
                        // The full list is saved after each removal so the stored items match what
                        // the grid shows.
                        getAppPreference().addImageItemList(imageItems);
                        imageListGridViewAdapter.notifyDataSetChanged();
                    }

                    // Cancelling leaves both the list and the stored items unchanged.
                    @Override
                    public void cancel() {

                    }
                });
                confirmationDialog.show();
                // Returning true consumes the long press, so no item click is also delivered.
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is used directly as an index into imageItems, so both follow
                // the same order.
                ImageItem imageItem = imageItems.get(position);
                Intent intent = new Intent(ImageListPreviewActivity.this, ImagePreviewActivity.class);
                intent.setData(imageItem.getUri());
                intent.putExtra("edit", "edit");
                // imageItemsId holds the list index, which matches the stored list only while its
                // order stays the same.
                intent.putExtra("imageItemsId", position);
                startActivity(intent);
                // Finishing this screen keeps it from staying on the back stack behind the
                // preview.
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TODO : Build the logic here.
            }

        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageListPreviewActivity.this, EnterDetailsActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void initValues() {

    }

    @Override
    public void onBackPressed() {
        context = this;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = this;
    }


}
