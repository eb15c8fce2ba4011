/*
 * Shows eight bundled wallpaper drawables in a three-column grid and opens a preview screen for
 * the one tapped. onCreate sets the layout and registers with the default EventBus. It then calls
 * setupToolbar, which also looks up the RecyclerView, before setupRecyclerView attaches a spacing
 * decoration, a grid layout manager and the adapter. A tap goes from the row's click listener
 * through the ItemClickListener to onWallpaperClicked, which reads the resource id at that
 * position and starts ChatWallpaperPreviewActivity with it and a preview flag. An
 * ActivityTargetType event naming this screen closes it.
 */
package com.soldanix.zapbuddy.Settings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.listeners.ItemClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ZapbuddyWallpapersActivity extends AppCompatActivity {


    private ActivityLifecycleHelper tracker = new ActivityLifecycleHelper();
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tracker.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zapbuddy_wallpapers);
        // Paired with the unregister in onDestroy; EventBus keeps a reference to each registered
        // subscriber until it is unregistered.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.onActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.ActivityTargetType target) {
        if (target == DataModels.ActivityTargetType.ZapbuddyWallpaperActivity) {
            finish();
        }
    }

    /**
     * Besides the action bar it assigns recyclerView, so it must run before setupRecyclerView,
     * which dereferences that field. With no action bar in the theme, only the lookup happens.
     */
    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("ZapBuddy Wallpapers");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        recyclerView = findViewById(R.id.recyclerViewWallpapers);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * List order sets grid order: index 0 is wallpaper_1 and appears top-left.
     */
    private ArrayList<Integer> getWallpaperResIds() {
        ArrayList<Integer> wallpapers = new ArrayList<>();
        wallpapers.add(R.drawable.zapbuddy_wallpaper_1);
        wallpapers.add(R.drawable.zapbuddy_wallpaper_2);
        wallpapers.add(R.drawable.zapbuddy_wallpaper_3);
        wallpapers.add(R.drawable.zapbuddy_wallpaper_4);
        wallpapers.add(R.drawable.zapbuddy_wallpaper_5);
        wallpapers.add(R.drawable.zapbuddy_wallpaper_6);
        wallpapers.add(R.drawable.zapbuddy_wallpaper_7);
        wallpapers.add(R.drawable.zapbuddy_wallpaper_8);

        return wallpapers;
    }

    public void setupRecyclerView(){
        ArrayList<Integer> wallpaperIds = getWallpaperResIds();

        adapter = new WallpaperAdapter(wallpaperIds, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                onWallpaperClicked(position);
            }
        });

        // The span count of 3 must match the GridLayoutManager below, since the decoration derives
        // each item's column from its position modulo that count.
        RecyclerView.ItemDecoration itemDecoration = new ZapbuddyWallpapersActivity.GridSpacingDecoration(3, 8, true);
        this.recyclerView.addItemDecoration(itemDecoration);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The wallpaper list is fixed at creation, so item changes never alter the RecyclerView's
        // own size.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(adapter);
    }

    private void onWallpaperClicked(int index){
        // The index comes from the holder's adapter position at click time and maps straight into
        // the adapter's list.
        int wallpaperResId = adapter.wallpaperIds.get(index);
        Intent intent = new Intent(this, ChatWallpaperPreviewActivity.class);
        intent.putExtra(ChatWallpaperPreviewActivity.EXTRA_ZAPBUDDY_WALLPAPER_ID, wallpaperResId);
        intent.putExtra(ChatWallpaperPreviewActivity.EXTRA_PREVIEW_ZAPBUDDY_WALLPAPER, true);
        startActivity(intent);
    }




    /**
     * Splits a fixed pixel spacing across columns so every gap between neighbouring items is the
     * same width, with or without outer margins.
     */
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
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplying before dividing keeps the integer rounding consistent. With 3
                // columns and spacing 8, the (left, right) pairs are (8,2), (6,5) and (3,8). Each
                // inner gap sums to 8, and both outer edges are 8.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top margin; every item gets a bottom one, so rows are
                // separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same figures give (0,6), (2,3) and (5,0). Inner gaps are still
                // 8 and the outer edges are 0; here the top margin starts from the second row.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }



    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

        /**
         * Holds the same list the activity built; onWallpaperClicked reads it directly by
         * position.
         */
        private ArrayList<Integer> wallpaperIds;
        private ItemClickListener listener;

        public WallpaperAdapter(ArrayList<Integer> wallpaperIds, ItemClickListener listener) {
            this.wallpaperIds = wallpaperIds;
            this.listener = listener;
        }

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            View participantRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_zapbuddy_wallpaper_holder, parent, false);
            WallpaperViewHolder vh = new WallpaperViewHolder(participantRow, parent);
            participantRow.setHapticFeedbackEnabled(true);
            // Set once per holder when it is created. The position is looked up on each click, so
            // a recycled holder reports the item it currently shows.
            participantRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, vh.getAdapterPosition());
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            bindWallpaper(holder, position);
        }

        public void bindWallpaper(WallpaperViewHolder holder, int position) {
            int resId = this.wallpaperIds.get(position);

            // Integer.valueOf makes Glide treat the value as a drawable resource id. Skipping the
            // disk cache and animation makes the image appear immediately when bound.
            GlideHelper.glideWith(holder.itemView)
                    .asDrawable()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(Integer.valueOf(resId))
                    .into(holder.imageView);

        }

        @Override
        public int getItemCount() {
            return this.wallpaperIds.size();
        }

        public class WallpaperViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public WallpaperViewHolder(View itemView, ViewGroup parent) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imageViewWallpaper);
            }
        }
    }





}
