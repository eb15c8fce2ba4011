package com.soldanix.zapbuddy.Calling;

/**
 * What a camera switch ended with: the camera now facing and how many cameras the device has.
 */
public class CameraSwitchResult {

    public enum CameraFacing {
        FRONT,
        BACK,
        NONE,
        PENDING
    }

    private final CameraFacing facing;
    private final int cameraCount;

    public CameraSwitchResult(CameraFacing facing, int cameraCount) {
        this.facing = facing;
        this.cameraCount = cameraCount;
    }
}
