/*
 * Bridges a script layer to a live video publisher: each jsmethod_ entry reads its arguments from
 * a UZModuleContext, forwards them to one static GLRoomPublisher created by jsmethod_init, and
 * replies through sendCallback, where code 200 means success and any other code becomes an error
 * object. Background music runs through an EasyAudioPlayer; openPlayer attaches it to the
 * publisher's preview and stopPlayer detaches it. Publisher listener events and player events go
 * through dispatchEvent to the contexts registered with jsmethod_addEventListener. Both
 * jsmethod_init and onClean call clean, which releases the publisher and drops every listener, so
 * init has to run before the other entries can act on the publisher.
 */
package apicloud.live.gotye.com.gotyelivepublisher;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import apicloud.live.gotye.com.gotyelivecore.GotyeLiveCore;

import com.taldelor.live.audioplayer.EasyAudioPlayer;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.publisher.AudioPlayerControlInterface;
import com.taldelor.live.publisher.GLPublisher;
import com.taldelor.live.publisher.GLRoomPublisher;
import com.taldelor.live.publisher.GLVideoView;
import com.taldelor.live.publisher.OnAudioPlayerInterface;
import com.taldelor.live.publisher.VideoPreset;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaldelorLivePublisher extends UZModule implements GLRoomPublisher.Listener,AudioPlayerControlInterface,OnAudioPlayerInterface {
    /**
     * Maps an event name to the contexts registered for it. dispatchEvent sends to each one with
     * false as the second argument, whereas the one-off replies from sendCallback pass true.
     */
    private Map<String, List<UZModuleContext>> mEventMap;
    /**
     * Static, so every module instance shares one publisher. It is set by jsmethod_init, set to
     * null by clean, and read from outside through currentPublisher.
     */
    private static GLRoomPublisher singletonPublisher;
    /**
     * Scratch list reused by jsmethod_startVideoMerge; it is cleared on each call so paths from an
     * earlier merge never leak into the next one.
     */
    private List<String> videoFilePaths;
    private String mFaceDetectionResPath;
    /**
     * Player error codes sent in the playerError event; getErrorDescription maps both codes to
     * their texts.
     */
    private static final int OPEN_FAILED = 216;
    private static final int PLAY_FAILED = 348;
    /**
     * Created only in jsmethod_init when a session object is supplied, so it stays null until
     * then; that is why most music entries check it first.
     */
    private EasyAudioPlayer mAudioPlayer;

    /**
     * The collections are built here rather than in init because clean() calls mEventMap.clear(),
     * and it can run before any init.
     */
    public TaldelorLivePublisher(UZWebView webView) {
        super(webView);
        videoFilePaths = new ArrayList<>();
        mEventMap = new HashMap<>();
    }


    /**
     * Returns null before init, after clean, or when init got no session object.
     */
    public static GLPublisher currentPublisher() {
        return singletonPublisher;
    }

    /**
     * clean runs first, so calling init again releases the previous publisher and drops all
     * registered listeners before building new ones. With no "session" object, the publisher stays
     * null and no audio player is created.
     */
    public void jsmethod_init(UZModuleContext moduleContext) {
        clean();
        JSONObject sessionObject = moduleContext.optJSONObject("session");
        moduleContext.optString("url");
        if (sessionObject != null) {
            GLRoomSession session = GotyeLiveCore.findSession(sessionObject);
            singletonPublisher = new GLRoomPublisher(session);
            mAudioPlayer = new EasyAudioPlayer();//初始化音频播放器
            // Registering this module as listener routes the publisher callbacks at the end of the
            // class into dispatchEvent.
            singletonPublisher.setListener(this);
        }
    }

//   视频合成

    public void jsmethod_startVideoMerge(final UZModuleContext moduleContext) {
        String outputMergerVideo = moduleContext.optString("output");//合成后的视频文件地址
        String inputmusic = moduleContext.optString("musicFile");//导入的音乐文件地址
        // -1 stands for "no start time"; it decides below whether music is mixed in.
        int starttime = moduleContext.optInt("startTime", -1);//导入音乐的时间
        JSONArray videofiles = moduleContext.optJSONArray("videoFiles");//需要合成的视频文件路径列表
        videoFilePaths.clear();
        // A missing videoFiles array leaves the list empty, because the null check is part of the
        // loop condition.
        for (int i = 0; videofiles != null && i < videofiles.length(); i++) {
            String file = videofiles.optString(i);
            videoFilePaths.add(file);
        }
        // The music overload is chosen only when a start time was supplied. For example, musicFile
        // plus startTime 2000 mixes the music; omitting startTime produces a video-only merge.
        if (inputmusic!=null&&starttime!=-1) {
            startVideoMerge(moduleContext, videoFilePaths, inputmusic, outputMergerVideo,starttime);
        } else {
            startVideoMerge(moduleContext, videoFilePaths, outputMergerVideo);
        }
    }

//     开始播放音乐

    public void jsmethod_startPlayMusic(final UZModuleContext moduleContext) {
        String path = moduleContext.optString("path");
        if (!TextUtils.isEmpty(path)) {
            // Script-side paths are resolved against the widget through makeRealPath before the
            // player opens them.
            path = UZUtility.makeRealPath(path,
                    getWidgetInfo());
            // The playerDidStartPlaying event fires only when both open and play succeed.
            // setVolume runs after openPlayer has set the song volume to 0.5, so a musicVolume
            // given in the same call overrides that default.
            if (openPlayer(path)) {
                setVolume(moduleContext);
                dispatchEvent("playerDidStartPlaying", null);
            }
        }
    }

//     邀请用户一起互动

    public void jsmethod_inviteUser(final UZModuleContext moduleContext) {
        String userId = moduleContext.optString("account");
        if (!TextUtils.isEmpty(userId)) {
            // An empty or missing account is ignored and no invitation is sent.
            singletonPublisher.inviteUser(userId);
        }
    }

    //  挂断当前P2P互动

    public void jsmethod_endPeerConnection(final UZModuleContext moduleContext) {
        singletonPublisher.endPeerConnection();
    }

    public void jsmethod_setMusicPlaySpeed(final UZModuleContext moduleContext) {
        // A missing speedLevel falls back to 0 before it reaches the player.
        int speedLevel = moduleContext.optInt("speedLevel", 0);
        if (mAudioPlayer != null){
            mAudioPlayer.setSpeedLevel(speedLevel);
        }
    }

    public void jsmethod_getMusicPlaySpeed(final UZModuleContext moduleContext) {
        // Reports 0 when no player exists yet.
        int  speedLevel = 0;
        if (mAudioPlayer != null){
            speedLevel =  mAudioPlayer.getSpeedLevel();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("speedLevel",speedLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, data, true);
    }


//     继续播放音乐文件

    public void jsmethod_resumeMusic(final UZModuleContext moduleContext) {
        resumePlayer();
    }

    //  暂停播放音乐

    public void jsmethod_pauseMusic(final UZModuleContext moduleContext) {
        pausePlayer();
    }

//     拖拽音乐

    public void jsmethod_seekMusic(final UZModuleContext moduleContext) {
        // seekTo defaults to 0, so a call without it moves playback back to the start.
        long seektime = moduleContext.optLong("seekTo",0);
        seekToPlayer(seektime);

    }

    //  停止播放音乐

    public void jsmethod_stopPlayMusic(final UZModuleContext moduleContext) {
        stopPlayer();
    }

//     设置麦克风音量大小

    public void jsmethod_setVolume(final UZModuleContext moduleContext) {
        setVolume(moduleContext);
    }

//     获取麦克风音量大小

    public void jsmethod_getVolume(final UZModuleContext moduleContext) {
        if (singletonPublisher == null) {
            // With null data, convertToJson yields null, so the caller gets a success with no
            // payload.
            sendCallback(moduleContext, 200, null, true);
        } else {
            // Both volumes come from the preview, the same object that setVolume writes.
            double micVolume = singletonPublisher.getPreview().getMicVolume();
            double musicVolume = singletonPublisher.getPreview().getSongVolume();
            JSONObject data = new JSONObject();
            try {
                data.put("micVolume", micVolume);
                data.put("musicVolume", musicVolume);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCallback(moduleContext, 200, data, true);
        }
    }

//    获取音乐文件总时长

    public void jsmethod_getMusicDuration(final UZModuleContext moduleContext) {
        // Without a player, the caller receives success with no payload rather than a zero
        // duration.
        if (mAudioPlayer == null) {
            sendCallback(moduleContext, 200, null, true);
        } else {
            int musicDuration = mAudioPlayer.getDuration();
            JSONObject data = new JSONObject();
            try {
                data.put("musicDuration", musicDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCallback(moduleContext, 200, data, true);
        }
    }

//     获取音乐文件播放时间

    public void jsmethod_getMusicPosition(final UZModuleContext moduleContext) {
        if (mAudioPlayer == null) {
            sendCallback(moduleContext, 200, null, true);
        } else {
            int musicPosition = mAudioPlayer.getCurrentPosition();
            JSONObject data = new JSONObject();
            try {
                data.put("musicPosition", musicPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCallback(moduleContext, 200, data, true);
        }
    }

    /**
     * Video-only merge. When the list is empty or no publisher exists, nothing starts and the
     * context is never answered. On completion, the callback returns the output path, thumbnail
     * and duration.
     */
    private void startVideoMerge(final UZModuleContext moduleContext, List<String> input_video_filelists, String output_video_merge_url) {
        if (!input_video_filelists.isEmpty() && singletonPublisher != null) {
            singletonPublisher.setMergeVideolist(input_video_filelists, output_video_merge_url, new GLPublisher.VideoMergerListener() {
                @Override
                public void onCompleted(String output, String thumbnailPath, long duration) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("path", output);
                        data.put("thumbnail", thumbnailPath);
                        data.put("duration", duration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallback(moduleContext, 200, data, true);
                }

            });
            // Merging starts only after setMergeVideolist has stored the inputs and the completion
            // listener.
            singletonPublisher.startMergeVideos();
        }
    }

    /**
     * Merge with music. The int returned by setMergeVideolist is taken as the video length and
     * sets the audio window. For example, start_time 2000 and a returned 15000 converts the music
     * from 2000 to 17000.
     */
    private void startVideoMerge(final UZModuleContext moduleContext, List<String> input_video_filelists,String input_audio_url, String output_video_merge_url,int start_time) {
        // Stays 0 when there is no publisher, which makes the conversion window start_time to
        // start_time.
        int videoDuration = 0;
        if (!input_video_filelists.isEmpty() && !input_audio_url.isEmpty()) {
            if (singletonPublisher != null){
              videoDuration = singletonPublisher.setMergeVideolist(input_video_filelists, output_video_merge_url, new GLPublisher.VideoMergerListener() {
                    @Override
                    public void onCompleted(String output, String thumbnailPath, long duration) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("path", output);
                            data.put("thumbnail", thumbnailPath);
                            data.put("duration", duration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendCallback(moduleContext, 200, data, true);
                    }
                });
            }
            if (mAudioPlayer!=null){
                // The preview becomes the player callback before conversion starts, so the
                // converted audio is handed to it.
                mAudioPlayer.setPlayerCallback(singletonPublisher.getPreview());
                mAudioPlayer.startConversion(input_audio_url,start_time,start_time+videoDuration);
            }
        }
    }

    /**
     * -1 acts as the "not given" marker: only values of 0 or more are applied, so 0 mutes a
     * channel. For example, micVolume 0.8 with no musicVolume sets the mic to 0.8f and leaves the
     * song volume unchanged.
     */
    private void setVolume(UZModuleContext moduleContext) {
        if (singletonPublisher != null) {
            double micVolume = moduleContext.optDouble("micVolume", -1);//麦克风音量
            double musicVolume = moduleContext.optDouble("musicVolume", -1);//合成音频音量
            if (micVolume >= 0) {
                singletonPublisher.getPreview().setMicVolume((float) micVolume);
            }
            if (musicVolume >= 0) {
                singletonPublisher.getPreview().setSongVolume((float) musicVolume);
            }
        }
    }
    //暂停播放
    private void pausePlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }
    //跳转播放位置
    private void seekToPlayer(long ms){
        if (mAudioPlayer != null) {
            mAudioPlayer.seekTo(ms);
        }
    }
    //恢复播放
    private boolean resumePlayer(){
        // Starts as true, so a resume with no player counts as success; jsmethod_resumeMusic does
        // not use the result.
        boolean result = true;
        if (mAudioPlayer != null) {
            if (!mAudioPlayer.play()) {
                onPlayFailed(PLAY_FAILED);
                result = false;
            }
        }
            return result;
    }
    /**
     * Closes any current track first, then registers this module with the preview both as the
     * audio player control and as the player callback. Open and then play are tried in order; the
     * first failure dispatches playerError with 216 or 348 and returns false. Success resets the
     * song volume to 0.5.
     */
    private boolean openPlayer(String path) {
        boolean result = false;
        stopPlayer();
        mAudioPlayer.setPlayerCallback(singletonPublisher.getPreview());
        singletonPublisher.getPreview().setAudioPlayer(this);
        singletonPublisher.getPreview().setAudioPlayerCallback(this);
        if (!mAudioPlayer.open(path, 1)) {
            onPlayFailed(OPEN_FAILED);
        } else if (!mAudioPlayer.play()) {
            onPlayFailed(PLAY_FAILED);
        } else {
            singletonPublisher.getPreview().setSongVolume(0.5f);
            result = true;
        }
        return result;
    }
    /**
     * The event payload is the same {code, description} object that getError builds for callbacks.
     */
    private void onPlayFailed(int errorCode) {
        dispatchEvent("playerError", getError(errorCode));
    }


    /**
     * Checks both the player and the publisher for null, so clean() can call it before init.
     * Clearing both preview hooks undoes the registration done in openPlayer.
     */
    private void stopPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.close();
        }
        if (singletonPublisher != null && singletonPublisher.getPreview() != null) {
            singletonPublisher.getPreview().setAudioPlayer(null);
            singletonPublisher.getPreview().setAudioPlayerCallback(null);
        }
    }


//     设置镜像翻转

    public void jsmethod_setMirrored(final UZModuleContext moduleContext) {
        boolean Mirror = moduleContext.optBoolean("mirrored", false);
        singletonPublisher.enableMirror(Mirror);
    }

//     判断是否开启镜像翻转

    public void jsmethod_isMirrored(final UZModuleContext moduleContext) {
        boolean mirrored = singletonPublisher.isMirror();
        JSONObject data = new JSONObject();
        try {
            data.put("mirrored", mirrored);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, data, true);
    }

//     开始录制

    public void jsmethod_startRecording(final UZModuleContext moduleContext) {
        String path = moduleContext.optString("path");
//       添加录制的路径
        boolean enableMic = moduleContext.optBoolean("enableMic", true);
        int speedLevel = moduleContext.optInt("speedLevel", 0);
        // Only paths ending in .mp4 start a recording, and any other path is ignored without a
        // reply. jsmethod_finishRecording relies on this suffix to derive its output and .pcm
        // names.
        if (path.endsWith(".mp4")) {
            singletonPublisher.startRecording(path, enableMic, speedLevel);
        }
    }
    /**
     * Appends strLength characters, each picked with Random from the source string; a length of 0
     * gives an empty string.
     */
    public static String getRandomString(int strLength) {
        final String sourceChar = "abcdefghigklmnopqrstuvwxyz0123456789"+
                "ABCDEFGHIGKLMNOPQRSTUVWXYZ";
        StringBuffer sb=null;
        Random random=new Random();
        sb=new StringBuffer();
        for (int i=0;i< strLength;i++){
            sb.append(sourceChar.charAt(random.nextInt(sourceChar.length())));
        }
        return sb.toString();
    }
//    结束录制

    public void jsmethod_finishRecording(final UZModuleContext moduleContext) {
        // Stops recording, then re-merges the single recorded file into a new name and converts
        // the companion .pcm audio. Example: rec.mp4 becomes rec plus 8 random characters plus
        // .mp4, and the audio is read from rec.pcm.
        singletonPublisher.finishRecording();
        List<String>input_video_filelists = new ArrayList<String>();
        final String path =singletonPublisher.getUrl();
        // String.replace substitutes every ".mp4" in the path, not only the suffix.
        String outputpath =path.replace(".mp4",getRandomString(8)+".mp4");
        input_video_filelists.add(path);
        if (singletonPublisher != null) {
            singletonPublisher.setMergeVideolist(input_video_filelists, outputpath, new GLPublisher.VideoMergerListener() {
                @Override
                public void onCompleted(String output, String thumbnailPath, long duration) {
                    // The raw recording is deleted only inside the completion callback, so it
                    // stays in place until the merge has produced its output.
                    File tmpFile = new File(path);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    JSONObject data = new JSONObject();
                    try {
                        data.put("path", output);
                        data.put("thumbnail", thumbnailPath);
                        data.put("duration", duration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallback(moduleContext, 200, data, true);
                }

            });
        }
        if (mAudioPlayer!=null){
            mAudioPlayer.setPlayerCallback(singletonPublisher.getPreview());
            // The one-argument conversion takes the .pcm sibling of the recorded file.
            mAudioPlayer.startConversion(path.replace(".mp4",".pcm"));
        }
    }

//     开始预览

    public void jsmethod_startPreview(final UZModuleContext moduleContext) {
        final String viewName = moduleContext.optString("preview");
        // The camera defaults to front; any other position value, compared without case, selects
        // the other camera.
        String position = moduleContext.optString("position", "front");
        JSONObject rect = moduleContext.optJSONObject("rect");
        boolean fixed = moduleContext.optBoolean("fixed", false);
        boolean isUseFront = position.equalsIgnoreCase("front");
        final GLVideoView preview = new GLVideoView(moduleContext.getContext());
        preview.setDisplayMode(2);
        int x = 0;
        int y = 0;
        // Without a rect, width and height stay -1, which equals
        // ViewGroup.LayoutParams.MATCH_PARENT, so the preview fills its parent from margin 0,0.
        int width = -1;
        int height = -1;
        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            width = rect.optInt("w");
            height = rect.optInt("h");
        }

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
        layoutParams.setMargins(x, y, 0, 0);
        // The view is inserted before the camera opens, so the failure branch below has to remove
        // it again.
        insertViewToCurWindow(preview, layoutParams, viewName, fixed);
        singletonPublisher.startPreview(preview, isUseFront, new GLPublisher.PreviewCallback() {
            @Override
            public void onCameraOpen(boolean success, boolean isUseFront) {
                if (!success) {
                    removeViewFromCurWindow(preview);
                }
                // A failure reports -999, which getErrorDescription has no case for, so it gets
                // the default unknown-error text with -999 appended.
                sendCallback(moduleContext, success ? 200 : -999, null, true);
            }
        });
    }

//     开始推流

    public void jsmethod_publish(final UZModuleContext moduleContext) {
        singletonPublisher.publish();
    }

//     停止推流

    public void jsmethod_unpublish(final UZModuleContext moduleContext) {
        singletonPublisher.unpublish();
    }

//     停止预览

    public void jsmethod_stop(final UZModuleContext moduleContext) {
        // The music player is detached from the preview before the publisher stops.
        stopPlayer();
        singletonPublisher.stop();
    }

//     切换摄像头

    public void jsmethod_switchCamera(final UZModuleContext moduleContext) {
        singletonPublisher.switchCamera();
    }

//     设置手电筒开关

    public void jsmethod_setTorchOn(final UZModuleContext moduleContext) {
        boolean on = moduleContext.optBoolean("on", false);
        singletonPublisher.enableTorch(on);
    }

    //  返回手电筒开关状态

    public void jsmethod_getTorchStatus(final UZModuleContext moduleContext) {
        boolean on = singletonPublisher.isTorchOn();
        JSONObject data = new JSONObject();
        try {
            data.put("on", on);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, data, true);
    }

//     设置静音

    public void jsmethod_setMute(final UZModuleContext moduleContext) {
        boolean mute = moduleContext.optBoolean("mute", false);
        singletonPublisher.setMute(mute);
    }

//     返回静音状态

    public void jsmethod_getMuteStatus(final UZModuleContext moduleContext) {
        boolean mute = singletonPublisher.isMute();
        JSONObject data = new JSONObject();
        try {
            data.put("mute", mute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, data, true);
    }

//      setVideoPreset

    public void jsmethod_setVideoPreset(final UZModuleContext moduleContext) {
        // This mutates the shared VideoPresetCustom enum constant in place, so the values persist
        // across calls. Missing keys keep their current values.
        VideoPreset preset = VideoPreset.VideoPresetCustom;
        preset.setBps(moduleContext.optInt("bps", preset.getBps()));
        preset.setFps(moduleContext.optInt("fps", preset.getFps()));
        preset.setVideoWidth(moduleContext.optInt("width", preset.getVideoWidth()));
        preset.setVideoHeight(moduleContext.optInt("height", preset.getVideoHeight()));
        singletonPublisher.setVideoPreset(preset);
    }

    //  getVideoPreset

    public void jsmethod_getVideoPreset(final UZModuleContext moduleContext) {
        VideoPreset preset = singletonPublisher.getVideoPreset();
        sendCallback(moduleContext, 200, preset, true);
    }

//     设置美颜滤镜

    public void jsmethod_setFilter(final UZModuleContext moduleContext) {
        String name = moduleContext.optString("filter", "normal");
        // Only "smoothSkin", compared without case, enables beautify; any other name, including
        // the default "normal", turns it off.
        if (name.equalsIgnoreCase("smoothSkin")) {
            singletonPublisher.enableBeautify(true, true);
        } else {
            singletonPublisher.enableBeautify(false, false);
        }
    }

    //  返回美颜滤镜

    public void jsmethod_getFilter(final UZModuleContext moduleContext) {
        String name;
        // The name is derived from the beautify flag, so only the two names that
        // jsmethod_setFilter tells apart are reported.
        if (singletonPublisher.isBeautifyOn()) {
            name = "smoothSkin";
        } else {
            name = "normal";
        }
        JSONObject data = new JSONObject();
        try {
            data.put("filter", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, data, true);
    }

    //  设置磨皮因子

    public void jsmethod_setSmoothSkinFactor(final UZModuleContext moduleContext) {
        double factor = moduleContext.optDouble("factor");
        // The factor is applied only while beautify is on; otherwise it is dropped and not stored
        // for later.
        if (singletonPublisher.isBeautifyOn()) {
            singletonPublisher.setBeautifyValue(factor);
        }
    }

//     获取磨皮因子

    public void jsmethod_getSmoothSkinFactor(final UZModuleContext moduleContext) {
        double value = singletonPublisher.getBeautifyValue();
        JSONObject data = new JSONObject();
        try {
            data.put("factor", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, data, true);
    }

//    获取信息

    public void jsmethod_getInfo(final UZModuleContext moduleContext) {
        JSONObject data = new JSONObject();
        try {
            // All three values are read live from the publisher at the time of the call.
            data.put("connectionTime", singletonPublisher.getConnectionTime());
            data.put("bps", singletonPublisher.getBps());
            data.put("bufferSize", singletonPublisher.getBufferingSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(moduleContext, 200, data, true);
    }

//     登录

    public void jsmethod_login(final UZModuleContext moduleContext) {
        // The field's type is GLRoomPublisher, so this instanceof test reduces to a non-null
        // check.
        if (singletonPublisher instanceof GLRoomPublisher) {
            boolean force = moduleContext.optBoolean("force", false);
            singletonPublisher.login(force, new GLRoomPublisher.Callback<Void>() {
                @Override
                public void onCallback(int errorCode, Void result) {
                    // The publisher's code is passed straight through: 200 resolves the call, and
                    // any other code gets a described error.
                    sendCallback(moduleContext, errorCode, null, true);
                }
            });
        }
    }

//     登出

    public void jsmethod_logout(final UZModuleContext moduleContext) {
        if (singletonPublisher instanceof GLRoomPublisher) {
            singletonPublisher.logout();
        }
    }

    //  开始录制直播间背景

    public void jsmethod_beginRecording(final UZModuleContext moduleContext) {
        if (singletonPublisher instanceof GLRoomPublisher) {
            singletonPublisher.beginRecording();
        }
    }

    //  结束录制背景

    public void jsmethod_endRecording(final UZModuleContext moduleContext) {
        if (singletonPublisher instanceof GLRoomPublisher) {
            // The reply comes later through the callback, with the publisher's own error code.
            singletonPublisher.endRecording(new GLRoomPublisher.Callback<Void>() {
                @Override
                public void onCallback(int errorCode, Void result) {
                    sendCallback(moduleContext, errorCode, null, true);
                }
            });
        }
    }

//     添加事件监听器

    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
        // Each call appends the context again, so a context registered twice gets every event
        // twice. Empty names are ignored.
        String name = moduleContext.optString("name");
        if (!TextUtils.isEmpty(name)) {
            List<UZModuleContext> list = mEventMap.get(name);
            if (list == null) {
                list = new ArrayList<>();
                mEventMap.put(name, list);
            }
            list.add(moduleContext);
        }
    }

    public void jsmethod_removeEventListener(final UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        if (!TextUtils.isEmpty(name)) {
            // Removes every context registered under the name, not only the calling one.
            mEventMap.remove(name);
        }
    }

//     删除所有监听器

    public void jsmethod_removeAllEventListeners(final UZModuleContext moduleContext) {
        mEventMap.clear();
    }

    @Override
    protected void onClean() {
        // Teardown from the hosting framework goes through clean, like jsmethod_init.
        super.onClean();
        clean();
    }

    /**
     * Because the publisher is static, releasing it here also makes currentPublisher return null
     * for any other caller.
     */
    private void clean() {
        stopPlayer();
        if (singletonPublisher != null) {
            singletonPublisher.release();
            singletonPublisher = null;
        }
        mEventMap.clear();
    }

    /**
     * The converted result goes out on both paths, so an error can still carry data next to its
     * {code, description} object.
     */
    private static void sendCallback(UZModuleContext moduleContext, int errorCode, Object result, boolean needCallback) {
        JSONObject jsonObject = convertToJson(result);
        if (errorCode == 200) {
            moduleContext.success(jsonObject, needCallback);
        } else {
            JSONObject error = getError(errorCode);
            moduleContext.error(jsonObject, error, needCallback);
        }
    }

    private static JSONObject getError(int error) {
        JSONObject err = new JSONObject();
        try {
            err.put("code", error);
            err.put("description", getErrorDescription(error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return err;
    }

    /**
     * Known codes map to fixed texts; unlisted codes, such as 500, get the default prefix followed
     * by the code itself.
     */
    private static String getErrorDescription(int errorCode) {
        String result;
        switch (errorCode){
            case OPEN_FAILED:
                result = "打开歌曲失败";
                break;
            case PLAY_FAILED:
                result = "播放歌曲失败";
                break;
            case 401:
                result = "无效token";
                break;
            case -105:
                result = "获取直播URL出错";
                break;
            case -103:
                result = "获取直播状态出错";
                break;
            case -102:
                result = "网络连接异常";
                break;
            case -108:
                result = "获取登录服务器出错";
                break;
            case -107:
                result = "请先登录再进行直播";
                break;
            case -106:
                result = "当前状态不可直播";
                break;
            case -101:
                result = "已经有人在直播了";
                break;
            case 1011:
                result = "当前已有人登录";
                break;
            case -109:
                result = "录制时间过短";
                break;
            default:
                result = "未知错误: " + errorCode;
                break;

        }
        return result;
    }

    /**
     * A VideoPreset is flattened to width, height, bps and fps; a JSONObject is returned as the
     * same instance; null and all other types give null. If a put throws, the partly filled object
     * is returned.
     */
    private static JSONObject convertToJson(Object obj) {
        JSONObject result = null;
        if (obj != null) {
            result = new JSONObject();
            try {
                if (obj instanceof VideoPreset) {
                    VideoPreset preset = (VideoPreset) obj;
                    result.put("width", preset.getVideoWidth());
                    result.put("height", preset.getVideoHeight());
                    result.put("bps", preset.getBps());
                    result.put("fps", preset.getFps());
                } else if (obj instanceof JSONObject) {
                    result = (JSONObject) obj;
                } else {
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void dispatchEvent(String name, Object object) {
        // An event that nobody registered for is dropped without any output.
        List<UZModuleContext> list = mEventMap.get(name);
        if (list != null) {
            for (UZModuleContext ctx : list) {
                // convertToJson runs once per listener, but a JSONObject payload is shared by all
                // of them because it is returned as is.
                ctx.success(convertToJson(object), false);
            }
        }
    }

    @Override
    public void onPublisherForcelogout(GLPublisher publisher) {
        dispatchEvent("forceLogout", null);
    }

    /**
     * Low-performance notices are not passed on to the script layer.
     */
    @Override
    public void onPublisherLowPerformance(GLPublisher publisher, boolean lowPerformance) {

    }

    @Override
    public void onPConnectEventAcceptCallback(String account) {
        JSONObject jobject = new JSONObject();
        try {
            // The account is sent under the key "sendName"; denyCall below uses the same payload
            // shape.
            jobject.put("sendName",account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("acceptCall",jobject);
    }

    @Override
    public void onPConnectEventDenyCallback(String account) {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("sendName",account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent("denyCall",jobject);
    }

    @Override
    public void onPConnectEventEndCallback() {
        dispatchEvent("endCall",null);
    }

    @Override
    public void onPublisherDisconnected(GLPublisher publisher) {
        dispatchEvent("disconnected", null);
    }

    @Override
    public void onRecorderVideoMergeCompleted(GLPublisher publisher) {
        dispatchEvent("videomergecompleted", null);
    }

    @Override
    public void onPublisherReconnecting(GLPublisher publisher) {
        dispatchEvent("reconnecting", null);
    }

    @Override
    public void onPublisherConnected(GLPublisher publisher) {
        dispatchEvent("connected", null);
    }

    @Override
    public void onPublisherError(GLPublisher publisher, int error) {
        dispatchEvent("error", getError(error));
    }

    @Override
    public void onPublisherStatusUpdate(GLPublisher publisher) {
        dispatchEvent("statusUpdate", null);
    }

    /**
     * From here down come the audio-control and player-callback methods that openPlayer registers
     * on the preview. start reports success without doing anything.
     */
    @Override
    public boolean start() {
        return true;
    }
    @Override
    public void stop() {
        // Closes the player but, unlike stopPlayer, leaves this module registered on the preview.
        if (mAudioPlayer != null){
            mAudioPlayer.close();
        }
    }
    @Override
    public int getDuration() {
        // Returns 0 when no player exists, matching the null guards in the script-facing getters.
        return (mAudioPlayer == null) ? 0 : mAudioPlayer.getDuration();
    }
    @Override
    public int getCurrentPosition() {
        return (mAudioPlayer == null) ? 0 : mAudioPlayer.getCurrentPosition();
    }
    @Override
    public void setVolume(float vol) {
        // Sets the player's own volume, separate from the preview's song volume that
        // jsmethod_setVolume changes.
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(vol);
        }
    }
    @Override
    public float getVolume() {
        return (mAudioPlayer == null) ? 0.0f : mAudioPlayer.getVolume();
    }
    @Override
    public boolean isPlaying() {
        return mAudioPlayer != null;
    }
    @Override
    public void onStart() {
    }
    @Override
    public void onPlayerPCM(byte[] bytes, int length, int sampleRate) {
    }
    @Override
    public void onComplete() {
        dispatchEvent("playerDidFinishPlaying", null);
    }

    @Override
    public void onEndofStream() {
        // End of stream is only logged and not dispatched as an event.
        Log.e("publisher","onEndofStream==========");
    }

    @Override
    public void onConversionComplete(String output_path, String error) {
    }

    @Override
    public void onStop() {
    }
    }
