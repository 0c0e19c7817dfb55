/*
 * Wraps the native "String" library. The constructor loads it and creates a native object whose
 * handle goes to every native call. CameraController delivers preview buffers through
 * onPreviewBuffer into a single pending slot. render takes that buffer, applies the display
 * orientation, calls native render and then posts a BufferPushTask with the buffer. pause and
 * resume only post FrameCaptureTask or FrameReleaseTask to a Handler, and finalize deletes the
 * native object.
 */
package com.string.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;

import unnamed.BufferPushTask;
import unnamed.CameraController;
import unnamed.CameraHost;
import unnamed.FrameCaptureTask;
import unnamed.FrameReleaseTask;
import unnamed.PreviewCandidate;

public class StringOGL implements CameraHost {
    /**
     * Set once in the constructor and released only in finalize.
     */
    private long nativeHandle;
    private Display display;
    private Handler handler;
    public CameraController cameraController;

    /**
     * -1 never equals a masked orientation of 0 to 3, so the first render always applies one.
     */
    private int lastOrientation = -1;
    /**
     * Holds at most one unconsumed preview buffer, guarded by this object's lock.
     */
    private byte[] pendingData;

    private native static long instantiateNative(Object assets, boolean trackInstances);
    private native static void applyFrameSetup(long ident, int frameWidth, int frameHeight, int cropLeft, int cropTop, int cropRight, int cropBottom, float horizontalAngle, float verticalAngle, int surfaceWidth, int surfaceHeight);
    private native static void applyOrientation(long ident, int orientation);
    private native static void deleteNative(long ident);

    private native static boolean render(long ident, byte[] videoData, int videoDataSize);
    private native static float getNearestMarkerDistanceNative(long ident);
    private native static void loadGLESAssets(long ident);
    private native static int loadImageMarkerAsset(long ident, String name);
    private native static int loadImageMarkerBitmap(long ident, Bitmap bitmap);
    private native static int loadImageMarkerResource(long ident, int resID);
    private native static String getSDKVersionNative();
    private native static float[] getProjectionMatrix(long ident);
    private native static int[] getViewport(long ident);
    private native static void setClippingPlanes(long ident, float near_, float far_);
    private native static MarkerInfoQuaternionBased[] getDataQuaternionBased(long ident, int index);
    private native static MarkerInfoMatrixBased[] getDataMatrixBased(long ident, int index);

    /**
     * Takes and clears the slot, and returns null if no buffer arrived since the last take.
     */
    public static byte[] takeFrameData(StringOGL instance) {
        return instance.takePendingData();
    }

    public int pauseCount = 0;

    public StringOGL(Activity activity, ViewGroup targetView, SurfaceView cameraView, boolean trackInstances) {
        System.loadLibrary("String");
        nativeHandle = instantiateNative(activity, trackInstances);
        cameraController = new CameraController(activity, this, targetView, cameraView);
        // The Handler binds to the constructing thread's looper, so posted tasks run there and not
        // on the GL thread.
        handler = new Handler();
        display = activity.getWindowManager().getDefaultDisplay();
    }

    @Override
    public final String getSdkName() {
        return getSDKVersionNative();
    }

    @Override
    public final void onPreviewSizeChosen(PreviewCandidate candidate) {
        // The crop rectangle is passed as left, top, right, bottom. For example, offset (0,60)
        // with size (1280,600) gives 0, 60, 1280, 660.
        applyFrameSetup(nativeHandle, candidate.previewSize.width, candidate.previewSize.height,
                candidate.layout.offset.x, candidate.layout.offset.y,
                candidate.layout.offset.x + candidate.layout.size.x, candidate.layout.offset.y + candidate.layout.size.y,
                candidate.horizontalAngle, candidate.verticalAngle,
                candidate.surfaceSize.x, candidate.surfaceSize.y);
    }

    @Override
    final public synchronized void onPreviewBuffer(byte[] videoBuffer) {
        // A buffer still waiting is handed back to the controller before being replaced, so only
        // the newest frame is kept.
        if (pendingData != null) { cameraController.returnBuffer(pendingData); }
        pendingData = videoBuffer;
    }

    private synchronized byte[] takePendingData() {
        // Take and clear happen together under the lock, so the same buffer cannot be taken twice.
        byte[] data = pendingData; pendingData = null;
        return data;
    }

    public void resume() {
        handler.post(new FrameReleaseTask(this));
    }

    public void pause() {
        handler.post(new FrameCaptureTask(this));
    }

    @Override
    public final float getFocusScore() {
        return getNearestMarkerDistanceNative(nativeHandle);
    }

    public void onSurfaceCreated(EGLConfig config) {
        // Called from renderer onSurfaceCreated callbacks, so it runs on the GL thread.
        loadGLESAssets(nativeHandle);
    }

    @Override
    protected void finalize() { deleteNative(nativeHandle); }

    public MarkerInfoQuaternionBased[] getMarkerInfoQuaternionBased(int imageID) {
        return getDataQuaternionBased(nativeHandle, imageID);
    }

    public MarkerInfoMatrixBased[] getMarkerInfoMatrixBased(int imageID) {
        return getDataMatrixBased(nativeHandle, imageID);
    }

    public float[] getProjectionMatrix() {
        return getProjectionMatrix(nativeHandle);
    }

    public int[] getViewport() {
        return getViewport(nativeHandle);
    }

    public int loadImageMarker(int drawableID) {
        return loadImageMarkerResource(nativeHandle, drawableID);
    }

    public int loadImageMarker(Bitmap bitmap) {
        return loadImageMarkerBitmap(nativeHandle, bitmap);
    }

    public int loadImageMarker(String filename) {
        return loadImageMarkerAsset(nativeHandle, filename);
    }

    public boolean render() {
        int currentOrientation = display.getRotation();
        // Step back a quarter turn when the camera's portrait state matches an even display rotation
        if ((cameraController.isPortrait() == ((currentOrientation & 1) == 0))) {
            // Example: with isPortrait true and rotation 0, this gives -1, which the mask turns
            // into 3. With isPortrait false and rotation 1, it gives 0.
            currentOrientation = currentOrientation - 1;
        }
        // The mask keeps the value in 0 to 3 and wraps -1 to 3.
        currentOrientation = currentOrientation & 3;

        if (currentOrientation != lastOrientation) {
            lastOrientation = currentOrientation;
            // Native orientation is updated only when it changes, not on every frame.
            applyOrientation(nativeHandle, currentOrientation);
        }

        byte[] data = takePendingData();
        // With no new buffer, native render still runs, receiving null and size 0.
        boolean returnValue = render(nativeHandle, data, data != null ? data.length : 0);
        // The buffer is handed back through the Handler only after native render is done with it.
        if (data != null) { handler.post(new BufferPushTask(this, data)); }
        return returnValue;
    }

    public void setClippingPlanes(float near_, float far_) {
        setClippingPlanes(nativeHandle, near_, far_);
    }
}
