/*
 * Shows a three-column grid of solid colours read from an integer array resource and opens a
 * wallpaper preview for the tapped colour. onCreate inflates the layout, registers with EventBus,
 * then sets up the toolbar and the grid. The toolbar setup also looks up the RecyclerView, so it
 * has to run before the grid setup. A tap goes from the inner adapter's item-view listener through
 * ItemClickListener to openWallpaperPreview. The screen closes itself when an event naming it
 * arrives, and it unregisters from the bus in onDestroy.
 */
package com.soldanix.zapbuddy.Settings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SolidColoursActivity extends AppCompatActivity {

    private ActivityLifecycleHelper screenTracker = new ActivityLifecycleHelper();
    private RecyclerView coloursList;
    private ColourAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        screenTracker.onCreate(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solid_colours);

        // Paired with the unregister in onDestroy; EventBus keeps a reference to each registered
        // subscriber until it is unregistered.
        EventBus.getDefault().register(this);

        initToolbar();

        setupColourGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenTracker.onResume(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets other screens close this one by posting ActivityTargetType.SolidColoursActivity; any
     * other value is ignored. MAIN delivery means finish() runs on the UI thread even if the post
     * comes from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.ActivityTargetType event)
    {
        if (event == DataModels.ActivityTargetType.SolidColoursActivity) {

            finish();
        }
    }

    private void initToolbar()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("Solid Colours");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The grid view is found here rather than in setupColourGrid, so that method relies on
        // initToolbar having run first or coloursList is still null.
        coloursList = (RecyclerView) findViewById(R.id.recyclerViewSolidColours);
    }

    public void setupColourGrid() {

        // The order of this array sets the grid positions, and those positions are what gets sent
        // to the preview screen.
        int[] colours = getResources().getIntArray(R.array.zapbuddy_app_colors);

        adapter = new ColourAdapter(colours , new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openWallpaperPreview(position);
            }
        });
        // The span count here and the spanCount given to the decoration must match, or the column
        // arithmetic in getItemOffsets puts offsets on the wrong columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(SolidColoursActivity.this, 3);

        int spanCount = 3; // 3 columns
        // Item offsets are raw pixels, so this is 8 px, not 8 dp.
        int spacing = 8;
        boolean includeEdge = true;
        coloursList.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));
        coloursList.setLayoutManager(mLayoutManager);
        coloursList.setItemAnimator(new DefaultItemAnimator());
        // The colour array is fixed once the adapter is built, so the item count never changes.
        coloursList.setHasFixedSize(true);
        coloursList.setAdapter(adapter);
    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;


        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With the values used here (span 3, spacing 8, integer division), left/right come
                // out as 8/2, 6/5 and 3/8 for columns 0, 1 and 2. Neighbouring gaps are then 2+6
                // and 5+3, both 8, and each outer edge is also 8.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every row gets bottom spacing, so each gap
                // between rows is exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, left/right come out as 0/6, 2/3 and 5/0, so inner gaps still add
                // up to 8 and the outer sides stay flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Each row after the first gets top spacing, which separates it from the row
                // above; the first row stays flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private void openWallpaperPreview(int position)
    {
        Intent intent = new Intent(SolidColoursActivity.this, ChatWallpaperPreviewActivity.class);
        // This sends the grid index, not the colour value.
        intent.putExtra(ChatWallpaperPreviewActivity.EXTRA_SOLID_COLOUR, position);
        intent.putExtra(ChatWallpaperPreviewActivity.EXTRA_PREVIEW_COLOR, true);
        startActivity(intent);
    }

    public class ColourAdapter extends RecyclerView.Adapter
    {
        private int[] colours;
        private ItemClickListener clickListener;


        public ColourAdapter(int[] coloursList, ItemClickListener clickListener) {
            this.colours = coloursList;
            this.clickListener = clickListener;
        }

        @Override
        public ColourAdapter.ColourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ColourAdapter.ColourViewHolder viewHolder = null;
            viewHolder = createHolder(parent, viewType);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindHolder((ColourAdapter.ColourViewHolder) holder, position);
        }

        public ColourAdapter.ColourViewHolder createHolder(final ViewGroup parent, int viewType) {


            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_solid_colours_holder, parent, false);

            ColourAdapter.ColourViewHolder colourViewHolder = new ColourAdapter.ColourViewHolder(view, parent);

            view.setHapticFeedbackEnabled(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the holder is created,
                    // because a recycled holder is later bound to other positions.
                    clickListener.onItemClick(v, colourViewHolder.getAdapterPosition());
                }
            });

            return colourViewHolder;
        }

        public void bindHolder(ColourAdapter.ColourViewHolder viewHolder, final int listPosition) {
            // Array entries are colour ints applied directly as the background; each holder shows
            // a plain colour swatch.
            int colour = colours[listPosition];
            viewHolder.colourView.setBackgroundColor(colour);
        }

        @Override
        public int getItemCount() {
            // An empty colour array gives an empty grid.
            return colours.length;
        }


        public class ColourViewHolder extends RecyclerView.ViewHolder
        {
            private LinearLayout colourView;

            public ColourViewHolder(View itemView, ViewGroup parent) {
                super(itemView);
                // The lookup is cached once per holder so binding does no view search; the cast
                // requires linearLayoutColor to be a LinearLayout in the inflated layout.
                colourView = (LinearLayout) itemView.findViewById(R.id.linearLayoutColor);
            }
        }
    }
}
