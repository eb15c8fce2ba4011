/*
 * Adds an end-direction swipe to chat message rows that never finishes as a real swipe: the row is
 * offset while dragged, and if the finger is lifted past a threshold, the row's position is
 * reported to a PositionCallback after a short delay. VoiceTouchListener records each touch-down
 * point through setTouchPoint, and shouldIgnore uses that point to block swipes that start on a
 * voice or audio bubble. attachToRecyclerView must be called to install both listeners. During a
 * drag, onChildDraw installs a view OnTouchListener whose UP and CANCEL handling fires the
 * callback, clears the offset and sets skipNextSwipe so the helper does not finish the swipe
 * itself.
 */
package com.soldanix.zapbuddy.ChatWindow;

import app.model.GroupMember;
import app.model.Message;
import app.model.Contact2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.CustomChatHolders.ChatMessagesAdapter;
import com.soldanix.zapbuddy.CustomChatHolders.IncomingVoiceMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.OutgoingVoiceMessageViewHolder;

import io.realm.Realm;

class VoiceSwipeCallback extends ItemTouchHelper.SimpleCallback {

    interface PositionCallback {
        void onPositionSwiped(int position);
    }

    /**
     * Pixel distance, taken from SwipeAnimations, that the absolute dX must exceed to trigger the
     * vibration and, on release, the callback.
     */
    private static float SWIPE_THRESHOLD = SwipeAnimations.thresholdPx;
    private static long VIBRATE_DURATION_MS = 10;
    /**
     * Scratch rectangle filled by the voice holders' getBubbleBounds; it is static, so every
     * instance writes into the same object.
     */
    private static final Rect touchBounds = new Rect();

    private final VoiceTouchListener touchListener;
    private final PositionCallback positionCallback;

    private float touchX;
    private float touchY;
    /**
     * Set on release or cancel so that the next convertToAbsoluteDirection reports no direction
     * and ItemTouchHelper does not complete the swipe.
     */
    private boolean skipNextSwipe;
    /**
     * Latch that limits the threshold vibration to once per drag; it is re-armed when dX returns
     * to 0 or on a new ACTION_DOWN.
     */
    private boolean canVibrate = true;

    VoiceSwipeCallback(PositionCallback positionCallback) {
        // No drag flags, and swiping only toward END, which is right in LTR layouts and left in
        // RTL layouts.
        super(0, ItemTouchHelper.END);
        this.touchListener = new VoiceTouchListener(this::setTouchPoint);
        this.positionCallback = positionCallback;
    }

    /**
     * The down-point listener is added before the helper attaches its own item touch listener, so
     * it comes first in the intercept order.
     */
    void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(touchListener);
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning 0 disables swiping for rows that fail canSwipeMessage or whose touch began
        // inside a voice bubble.
        if (shouldIgnore(recyclerView, viewHolder)) {
            return 0;
        } else {
            return super.getMovementFlags(recyclerView, viewHolder);
        }
    }

    @Override
    public int convertToAbsoluteDirection(int actionState, int directions) {
        // One-shot flag: the first call after a release consumes it, and later calls convert
        // directions normally.
        if (skipNextSwipe) {
            skipNextSwipe = false;
            return 0;
        } else {
            return super.convertToAbsoluteDirection(actionState, directions);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c,
                                @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder,
                                float dX,
                                float dY,
                                int actionState,
                                boolean isCurrentlyActive) {

        if (shouldIgnore(recyclerView, viewHolder)) {
            return;
        }

        // sign is -1 in RTL, so a leftward RTL drag with negative dX still gives a positive dX
        // times sign and counts as toward END.
        float sign = getSwipeDirection(viewHolder.itemView);
        boolean sameSign = isSameSign(dX, sign);

        // Only drags toward END move the row; the offset, vibration and release handling all use
        // the magnitude of dX.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && sameSign) {
            SwipeAnimations.applySwipeOffset(viewHolder, Math.abs(dX), sign);
            maybeVibrate(viewHolder, Math.abs(dX));
            // Each frame replaces the view touch listener, so the release handler captures the
            // latest dX.
            setTouchListener(recyclerView, viewHolder, Math.abs(dX));
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE || dX == 0f) {
            SwipeAnimations.applySwipeOffset(viewHolder, 0f, 1f);
        }

        // Re-arms vibration once the row is back at rest.
        if (dX == 0f) {
            canVibrate = true;
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder,
                                @NonNull RecyclerView.ViewHolder target) {
        // Reordering is never performed.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // no op
    }

    private void maybeVibrate(RecyclerView.ViewHolder viewHolder, float dX) {
        // If the threshold were 100 px, frames at dX 90, 120 and 150 would vibrate only at 120,
        // because canVibrate is then cleared.
        if (dX > SWIPE_THRESHOLD && canVibrate) {
            vibrate(viewHolder.itemView.getContext());
            canVibrate = false;
        }
    }

    private void performDelayedCallback(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (shouldIgnore(recyclerView, viewHolder)) {
            return;
        }

        // The adapter position is read when the 130 ms delay ends, not at release time.
        DialogUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                positionCallback.onPositionSwiped(viewHolder.getAdapterPosition());
            }
        }, 130);
    }


    /**
     * Returns false for a null message or sender, for a location-enabled sender unless the message
     * is forwarded, for a sender that is an own contact, and for group events, calls and unsent
     * messages.
     */
    private boolean canSwipeMessage(Message message){
        if(message == null || message.getSender() == null){
            return false;
        }

        if(message.getSender().isLocationEnabled() && !message.isForwarded()){
            return false;
        }

        if(message.getSender().isOwnContact() ){
            return false;
        }

        if(message.isGroupEventMessage() || message.isCallMessage() || message.isUnsent()){
            return false;
        }

        if(message.isGroupMsg()){
            try(Realm realm = Realm.getDefaultInstance()) {
                // A group message is swipeable only while the current user's member record exists
                // and is joined.
                GroupMember member = message.getGroup().getSelfMember();
                if(member == null){
                    return false;
                }
                return member.isJoined();
            }
        }else{
            if(message.getReceiver() == null || message.getSender() == null) return false;
            // Picks the other party: the sender when the receiver has location enabled, otherwise
            // the receiver; that party must be neither me, a friend nor an own contact.
            Contact2 u = message.getReceiver().isLocationEnabled() ? message.getSender() : message.getReceiver();

            if(u.isMe()){
                return false;
            }
            if(u.isFriend()){
                return false;
            }
            if(u.isOwnContact() ){
                return false;
            }
        }

        return true;
    }

    private void setTouchListener(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  float dX) {

        // Replaces any earlier listener, so only the most recently captured dX is used on release.
        recyclerView.setOnTouchListener((view, event) ->
                onTouch(recyclerView, viewHolder, dX, view, event));
    }

    private boolean onTouch(RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            View view,
                            MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canVibrate = true;
                return false;

            // Intentionally falls through to the cancel branch; every branch returns false, so the
            // event is never consumed here.
            case MotionEvent.ACTION_UP:
                onTouchReleased(recyclerView, viewHolder, dX);
                // after release the swipe is reset just like on cancel
            case MotionEvent.ACTION_CANCEL:
                // Stops ItemTouchHelper from completing this swipe at its next direction check.
                skipNextSwipe = true;
                canVibrate = false;
                resetAnimation(viewHolder);
                return false;

            default:
                return false;
        }
    }

    private void onTouchReleased(RecyclerView recyclerView,
                                 RecyclerView.ViewHolder viewHolder,
                                 float dX) {

        // A release beyond the threshold fires the callback; the second buzz happens only if
        // canVibrate was re-armed after the threshold vibration.
        if (dX > SWIPE_THRESHOLD) {
            performDelayedCallback(recyclerView, viewHolder);
            if (canVibrate) {
                vibrate(viewHolder.itemView.getContext());
            }
            // Removing the listener stops later touches from firing the callback again with this
            // captured dX.
            recyclerView.setOnTouchListener(null);
        }
    }

    private static void resetAnimation(RecyclerView.ViewHolder viewHolder) {
        Context context = viewHolder.itemView.getContext();

        // The offset is cleared here only when system animations are off; otherwise onChildDraw
        // clears it when dX reaches 0 or the state goes idle.
        if (isAnimationDisabled(context)) {
            float sign = getSwipeDirection(viewHolder.itemView);
            SwipeAnimations.applySwipeOffset(viewHolder, 0f, sign);
        }
    }

    public static boolean isAnimationDisabled(Context context) {
        // A missing setting defaults to 1, so only an explicit 0 counts as disabled.
        float scale = Settings.Global.getFloat(
                context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f);

        return scale == 0f;
    }

    private boolean shouldIgnore(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Requires the attached adapter to be a ChatMessagesAdapter; with no adapter, the row is
        // ignored.
        ChatMessagesAdapter adapter = (ChatMessagesAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return true;
        }

        int position = viewHolder.getAdapterPosition();

        Message message = adapter.getMessage(position);
        if (message == null) {
            return true;
        }

        // A row is ignored when the message is not swipeable or the touch started on its bubble.
        return !canSwipeMessage(message) || isTouchInsideBubble(message, viewHolder);
    }

    private boolean isTouchInsideBubble(Message message, RecyclerView.ViewHolder viewHolder){
        if(message.isAudioMessage() || message.isVoiceMessage()) {
            // The holder cast follows the sender: self-sent messages use the outgoing holder, all
            // others the incoming one.
            if (message.getSender().isSelf()) {
                ((OutgoingVoiceMessageViewHolder) viewHolder).getBubbleBounds(touchBounds);
            } else {
                ((IncomingVoiceMessageViewHolder) viewHolder).getBubbleBounds(touchBounds);
            }

            // touchX and touchY are the raw screen coordinates of the last ACTION_DOWN, truncated
            // to int.
            return touchBounds.contains((int) touchX, (int) touchY);
        }
        return false;
    }

    private void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    private static float getSwipeDirection(View view) {
        int layoutDir = view.getLayoutDirection();
        boolean isRtl = layoutDir == View.LAYOUT_DIRECTION_RTL;
        // Returns -1 for RTL layouts and 1 otherwise, which maps dX onto the END direction.
        return isRtl ? -1f : 1f;
    }

    private static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }

        // A fixed 10 ms buzz, skipped when no vibrator service is available.
        vibrator.vibrate(VIBRATE_DURATION_MS);
    }

    private static boolean isSameSign(float n1, float n2) {
        // Zero is not counted as the same sign, so dX 0 gives false.
        return (n1 * n2) > 0f;
    }
}
