/*
 * Base class for receivers of AudioPlayer events; every hook is empty, so a subclass overrides
 * only those it needs.
 */
package com.soldanix.zapbuddy.audio;

public abstract class PlaybackListener
{
    // Playback states: -1 invalid, 0 playing, 1 paused, 2 reset, 3 completed
    public static String stateName(int state)
    {
        // Maps the ints sent through onStateChanged2 to names; any other number gives N/A.
        switch (state)
        {
            case 3:
                return "COMPLETED";
            case -1:
                return "INVALID";
            case 1:
                return "PAUSED";
            case 0:
                return "PLAYING";
            case 2:
                return "RESET";
            default:
                return "N/A";
        }
    }

    protected void onStart() {}
    protected void onLog(String message) {}
    protected void onDuration(int value) {}
    protected void onPosition(int value) {}
    protected void onStateChanged2(int value) {}

}
