/*
 * Shows a seen-by panel for a story: bindViewers parses the story's viewer list into a
 * RecyclerView and sets the viewed count, and showPanel and hidePanel slide the list in and out.
 * The hiding offset, panelHeight, is measured in the first layout after bindViewers, so hidePanel
 * moves the panel off-screen only once that layout has run. The forward and delete buttons call
 * the registered SeenViewListener, and do nothing while none is set.
 */
package com.soldanix.zapbuddy.StatusViewer.views;

import app.model.Story2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.ViewAnimator;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.StatusViewer.screen.StatusListAdapter;
import com.soldanix.zapbuddy.model.UserMessage;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;

public class MTSStorySeenView extends ConstraintLayout {

    private static final String TAG = MTSStorySeenView.class.getSimpleName();
    private LinearLayout recyclerContainer;
    private RecyclerView seenByRecycler;
    private ImageButton deleteButton;
    private ImageButton forwardButton;
    /**
     * Null until setListener and after clearListener; button clicks are ignored while it is null.
     */
    private SeenViewListener listener;
    /**
     * The translation that hides panelLayout: the container's measured height, capped at 60% of
     * the display height. It stays 0 until bindViewers has been laid out.
     */
    private long panelHeight;
    private LinearLayout panelLayout;
    private LinearLayout headerLayout;
    private TextView viewedByLabel;
    private TextView viewedCountText;

    public MTSStorySeenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        inflate(context, R.layout.layout_seen_by_recycler_view, this);
        deleteButton = (ImageButton) findViewById(R.id.imageButtonDelete);
        forwardButton = (ImageButton) findViewById(R.id.imageButtonForward);
        headerLayout = (LinearLayout) findViewById(R.id.linearLayoutSeenByTop);
        recyclerContainer = (LinearLayout) findViewById(R.id.linearLayoutBottomRecycler);
        seenByRecycler = (RecyclerView) findViewById(R.id.recyclerViewSeenBy);
        viewedCountText = (TextView) findViewById(R.id.textViewViewedByTop);
        panelLayout = (LinearLayout) findViewById(R.id.linearLayoutViewedBy);
        viewedByLabel = (TextView) findViewById(R.id.textViewViewedBy);
        forwardButton.setOnClickListener(v -> onForwardClick(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        seenByRecycler.setLayoutManager(layoutManager);

    }

    private void onForwardClick(View view) {

        if (listener != null) {
            listener.onForward();
        }
    }

    private void onDeleteClick(View view) {

        if (listener != null) {
            listener.onDelete();
        }
    }

    public void setListener(SeenViewListener listener) {

        this.listener = listener;
    }

    /**
     * Dropping the listener stops the button handlers from reaching the host.
     */
    public void clearListener() {
        this.listener = null;
    }


    /**
     * Each entry of the story's receiver JSON array becomes a UserMessage resolved with the given
     * Realm. A parse error ends the loop but keeps the entries already added, and a malformed
     * array leaves the list empty.
     */
    public void bindViewers(Story2 story, Fragment fragment, Realm realm) {

        ArrayList<UserMessage> viewers = new ArrayList<>();

        try {
            JSONArray viewersArray = new JSONArray(story.getReceiverNumbersJson());
            for (int i = 0; i < viewersArray.length(); i++) {
                UserMessage userMessage = new UserMessage(viewersArray.getJSONObject(i), realm);
                viewers.add(userMessage);
            }
        } catch (Exception ex) {
            // Unparsable viewer data is ignored
        }

        // Both branches give the list size as text, so an empty list shows 0.
        String count = viewers.isEmpty()? "0" : String.valueOf(viewers.size());

        viewedCountText.setText(count);
        viewedByLabel.setText(fragment.getString(R.string.StoryDisplayFragment_viewed_by, count));

        // The old adapter is detached before the new list's adapter is set.
        seenByRecycler.setAdapter(null);

        StatusListAdapter adapter = new StatusListAdapter(viewers);
        seenByRecycler.setAdapter(adapter);

        // Each call registers a one-shot listener, because the new list's height is only known
        // after layout. The fragment must still have its activity when the listener fires.
        recyclerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                recyclerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                panelHeight = recyclerContainer.getHeight();

                // The list may take at most 60% of the screen height
                double displayHeight = fragment.getActivity().getResources().getDisplayMetrics().heightPixels;
                int maxHeight = (int) (0.6 * displayHeight);

                // On a 2000 px display the cap is 1200 px. A 1500 px container is resized to 1200
                // and panelHeight becomes 1200, while a 900 px container keeps its size.
                if (panelHeight > maxHeight) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                    recyclerContainer.setLayoutParams(params);
                    panelHeight = maxHeight;
                }

                // The panel starts pushed down by its own height, hidden until showPanel animates
                // it to 0.
                panelLayout.setTranslationY(panelHeight);

            }
        });
    }

    /**
     * Slides the panel to 0 and expands the header over 400 ms.
     */
    public void showPanel() {
        panelLayout.clearAnimation();
        panelLayout.animate().setDuration(400L).translationY(0).start();
        ViewAnimator.expand(headerLayout, 400);
    }

    /**
     * Moves the panel back down by panelHeight. Before bindViewers has been laid out, panelHeight
     * is 0 and the panel does not leave the screen.
     */
    public void hidePanel() {
        panelLayout.clearAnimation();
        panelLayout.animate().setDuration(400L).translationY(panelHeight).start();
        ViewAnimator.collapse(headerLayout, 400);
    }

    /**
     * The host implements these to act on the story when forward or delete is tapped.
     */
    public interface SeenViewListener {
        void onForward();

        void onDelete();
    }
}
