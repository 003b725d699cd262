package com.taldelor.live.publisher;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import livemedia.MediaFiles;
import livemedia.MediaPusher;

/**
 * Shows the platform camera on a preview, pushes camera and mic to the URL set with setUrl,
 * records them to files and merges recordings. Capture, encoding, the push and the files are the
 * device layer's (MediaPusher, MediaFiles). Listener events run on the main thread. A push that
 * cannot connect or drops is tried again (onPublisherReconnecting) up to MAX_RETRIES times in a
 * row, then ends with error -102.
 */
public class GLPublisher {
    private static final String TAG = "GLPublisher";
    /**
     * retries++ < 3 lets closes with retries at 0, 1 and 2 retry. The fourth close in a row
     * without a connect ends with -102.
     */
    private static final int MAX_RETRIES = 3;
    private static final int RETRY_DELAY_MS = 1000;

    public interface Listener {
        void onPublisherConnected(GLPublisher publisher);

        void onPublisherDisconnected(GLPublisher publisher);

        void onPublisherReconnecting(GLPublisher publisher);

        void onPublisherError(GLPublisher publisher, int error);

        /** Once a second while connected: the figures of getBps and getBufferingSize are new. */
        void onPublisherStatusUpdate(GLPublisher publisher);

        void onPublisherLowPerformance(GLPublisher publisher, boolean lowPerformance);

        void onRecorderVideoMergeCompleted(GLPublisher publisher);
    }

    public interface VideoMergerListener {
        void onCompleted(String output, String thumbnailPath, long duration);
    }

    public interface PreviewCallback {
        void onCameraOpen(boolean success, boolean isUseFront);
    }

    /**
     * All push state changes and listener events are funnelled through the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String url;
    private GLVideoView preview;
    private Camera camera;
    private boolean useFront;
    private boolean mirror;
    private boolean mute;
    private boolean beautifyOn;
    private boolean smoothSkin;
    private double beautifyValue = 0.5;
    private VideoPreset videoPreset = VideoPreset.VideoPresetCustom;
    /**
     * Volatile because onStatus, getBps and getBufferingSize read it off the main thread.
     */
    private volatile MediaPusher pusher;
    private MediaPusher recorder;
    private long connectedAt;
    private int retries;
    private List<String> mergeInputs;
    private String mergeOutput;
    private VideoMergerListener mergeListener;
    /**
     * A fresh MediaPusher for each try, so callbacks still coming from the closed one fail the p
     * == pusher checks.
     */
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            initPublisher();
            doPublish(true);
        }
    };

    public GLPublisher(Listener listener) {
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected Listener getListener() {
        return listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    private void notifyListener(final Consumer<Listener> event) {
        // Posted even when already on the main thread, so events arrive after the caller returns.
        // The listener is read at delivery, so a setListener made before then applies.
        main.post(new Runnable() {
            @Override
            public void run() {
                Listener l = getListener();
                if (l != null) {
                    event.accept(l);
                }
            }
        });
    }

    protected void postError(final int error) {
        notifyListener(l -> l.onPublisherError(this, error));
    }

    protected void postConnect() {
        notifyListener(l -> l.onPublisherConnected(this));
    }

    /** True while nothing is pushed and no reconnect is pending. */
    protected boolean isClientIdle() {
        // pusher stays set through the retry delay, so a pending reconnect also counts as busy.
        return pusher == null;
    }

    public void publish() {
        if (!isClientIdle()) {
            // Refused while a push or a reconnect is active.
            postError(-106);
            return;
        }
        initPublisher();
        doPublish(false);
    }

    /** Makes the push of the current URL with the current preset and mute. */
    protected void initPublisher() {
        MediaPusher p = new MediaPusher(url, videoPreset.getVideoWidth(), videoPreset.getVideoHeight(),
                videoPreset.getFps(), videoPreset.getBps(), pushListener);
        p.setMute(mute);
        // Replaces pusher without stopping the previous one, which by then has closed or is being
        // retried.
        pusher = p;
    }

    protected void doPublish(boolean reconnecting) {
        if (reconnecting) {
            notifyListener(l -> l.onPublisherReconnecting(this));
        }
        // initPublisher must have run first.
        pusher.start();
    }

    protected void stopReconnect() {
        // Drops only a pending retry; a running pusher goes on.
        main.removeCallbacks(reconnect);
    }

    private final MediaPusher.Listener pushListener = new MediaPusher.Listener() {
        @Override
        public void onConnected(final MediaPusher p) {
            main.post(() -> {
                // Stale pushers are ignored: after stopPush or a retry, p no longer matches.
                if (p == pusher) {
                    retries = 0;
                    connectedAt = System.currentTimeMillis();
                    postConnect();
                }
            });
        }

        @Override
        public void onStatus(final MediaPusher p) {
            // Compared off the main thread, which pusher's volatility allows, then delivered on
            // it.
            if (p == pusher) {
                notifyListener(l -> l.onPublisherStatusUpdate(GLPublisher.this));
            }
        }

        @Override
        public void onClosed(final MediaPusher p, final boolean wasConnected) {
            main.post(() -> {
                if (p != pusher) {
                    return;
                }
                // Connection time reads 0 while a retry is pending.
                connectedAt = 0;
                if (wasConnected) {
                    // Only a push that had connected reports a disconnect; a failed connect goes
                    // straight to a retry.
                    notifyListener(l -> l.onPublisherDisconnected(GLPublisher.this));
                }
                if (retries++ < MAX_RETRIES) {
                    main.postDelayed(reconnect, RETRY_DELAY_MS);
                } else {
                    // Clearing pusher makes the client idle, so publish works again.
                    pusher = null;
                    retries = 0;
                    postError(-102);
                }
            });
        }
    };

    private void stopPush() {
        // The pending retry is cancelled first, so it cannot create a new pusher after the stop.
        stopReconnect();
        if (pusher != null) {
            pusher.stop();
            pusher = null;
        }
        connectedAt = 0;
        retries = 0;
    }

    public void unpublish() {
        stopPush();
    }

    /** Ends the push and any recording and closes the camera. */
    public void stop() {
        if (!isClientIdle()) {
            unpublish();
        }
        finishRecording();
        closeCamera();
    }

    /** Frees the push, the recorder and the camera. */
    public void release() {
        stopPush();
        finishRecording();
        closeCamera();
        // After release, startPreview is needed again before the camera shows anywhere.
        preview = null;
    }

    /** Milliseconds since the push connected; 0 when it is not connected. */
    public long getConnectionTime() {
        // Connected at 10000 ms and now 12500 ms gives 2500.
        return connectedAt == 0 ? 0 : System.currentTimeMillis() - connectedAt;
    }

    /** Bits sent in the last second. */
    public long getBps() {
        // Read once, so a pusher cleared on the main thread cannot be dereferenced as null.
        MediaPusher p = pusher;
        return p == null ? 0 : p.getBps();
    }

    /** Bytes encoded and waiting to be sent. */
    public long getBufferingSize() {
        MediaPusher p = pusher;
        return p == null ? 0 : p.getBufferedBytes();
    }

    public GLVideoView getPreview() {
        return preview;
    }

    public void startPreview(GLVideoView preview, boolean useFront, PreviewCallback callback) {
        this.preview = preview;
        // Gives the preview a way back to this publisher.
        preview.publisher = this;
        this.useFront = useFront;
        // Carries the current mirror setting over to the new preview.
        enableMirror(mirror);
        // The callback is required and is called before this returns, on the caller's thread.
        callback.onCameraOpen(openCamera(), useFront);
    }

    /** Opens the first camera facing the chosen way and shows it on the preview. */
    private boolean openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            // With useFront false, any camera not facing front matches. No match leaves camera
            // null and returns false.
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == useFront) {
                try {
                    camera = Camera.open(id);
                    // The preset goes in before the preview starts. A size the camera rejects
                    // throws here, and the camera is closed again.
                    applyPreset();
                    camera.setPreviewDisplay(preview.getHolder());
                    camera.startPreview();
                    return true;
                } catch (Exception e) {
                    LogUtil.error(TAG, "camera " + id + ": " + e);
                    // Frees the half-opened camera so a later open can take it.
                    closeCamera();
                    return false;
                }
            }
        }
        return false;
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void applyPreset() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(videoPreset.getVideoWidth(), videoPreset.getVideoHeight());
        parameters.setPreviewFrameRate(videoPreset.getFps());
        camera.setParameters(parameters);
    }

    public void switchCamera() {
        if (camera != null) {
            closeCamera();
            // useFront stays flipped even when that camera fails to open, which leaves none open.
            useFront = !useFront;
            openCamera();
        }
    }

    public void enableTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public boolean isTorchOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /** Mirrors the preview (and what it shows) left to right. */
    public void enableMirror(boolean mirror) {
        this.mirror = mirror;
        if (preview != null) {
            // Stored above, so a later startPreview applies it to its own preview.
            preview.setScaleX(mirror ? -1f : 1f);
        }
    }

    public boolean isMirror() {
        return mirror;
    }

    /** A muted push sends no audio frames. */
    public void setMute(boolean mute) {
        this.mute = mute;
        // Applied to the live push, and kept for the next initPublisher, retries included.
        MediaPusher p = pusher;
        if (p != null) {
            p.setMute(mute);
        }
    }

    public boolean isMute() {
        return mute;
    }

    /** Applies to the open camera at once, and to the next push and recording. */
    public void setVideoPreset(VideoPreset videoPreset) {
        // A running push keeps its size until its pusher is recreated by a retry or the next
        // publish.
        this.videoPreset = videoPreset;
        if (camera != null) {
            applyPreset();
        }
    }

    public VideoPreset getVideoPreset() {
        return videoPreset;
    }

    public void enableBeautify(boolean on, boolean smoothSkin) {
        // Only stored here; beautifyValue starts at 0.5.
        this.beautifyOn = on;
        this.smoothSkin = smoothSkin;
    }

    public boolean isBeautifyOn() {
        return beautifyOn;
    }

    public void setBeautifyValue(double value) {
        this.beautifyValue = value;
    }

    public double getBeautifyValue() {
        return beautifyValue;
    }

    /**
     * Records camera and mic to path (an .mp4; the mic's PCM goes beside it as .pcm) until
     * finishRecording; getUrl gives the path from now on.
     */
    public void startRecording(String path, boolean enableMic, int speedLevel) {
        // A later publish pushes to this path unless setUrl is called again.
        url = path;
        // No listener: the recorder's events are not reported and it is never retried.
        recorder = new MediaPusher(path, videoPreset.getVideoWidth(), videoPreset.getVideoHeight(),
                videoPreset.getFps(), videoPreset.getBps(), null);
        recorder.setMute(!enableMic);
        recorder.start();
    }

    public void finishRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /**
     * Sets the videos to join into output, in order, for startMergeVideos or for the next audio
     * conversion the preview hands on; gives their total duration in ms.
     */
    public int setMergeVideolist(List<String> inputs, String output, VideoMergerListener listener) {
        // Copied so later changes to the caller's list do not reach the merge.
        mergeInputs = new ArrayList<>(inputs);
        mergeOutput = output;
        mergeListener = listener;
        // Clips of 2000, 3500 and 1500 ms give 7000.
        int duration = 0;
        for (String input : inputs) {
            duration += MediaFiles.duration(input);
        }
        return duration;
    }

    public void startMergeVideos() {
        merge(null);
    }

    /** Runs the pending merge, with audio (a file, or null) as its sound track. */
    void merge(final String audio) {
        final List<String> inputs = mergeInputs;
        final String output = mergeOutput;
        final VideoMergerListener l = mergeListener;
        // With nothing pending this does nothing. Clearing below makes each list merge at most
        // once.
        if (inputs == null) {
            return;
        }
        mergeInputs = null;
        // Runs off the main thread. A failure is only logged, and neither listener hears of it.
        new Thread(() -> {
            try {
                final long duration = MediaFiles.merge(inputs, audio, output);
                final String thumbnail = MediaFiles.thumbnail(output);
                // The merge listener runs first, then the publisher listener, both on the main
                // thread.
                main.post(() -> l.onCompleted(output, thumbnail, duration));
                notifyListener(x -> x.onRecorderVideoMergeCompleted(this));
            } catch (Exception e) {
                LogUtil.error(TAG, "merge " + inputs + ": " + e);
            }
        }, "GLMerge").start();
    }
}
