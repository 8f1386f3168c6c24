/*
 * Records microphone audio to a single fixed file in the app's files directory and plays it back,
 * reporting outcomes to JavaScript as recorder: events. A single state field gates the public
 * calls. startRecord runs only when STOPPED and first calls audioSetup, which creates the player
 * if needed, prepares a recorder if none exists and attaches the player listeners. stopRecord
 * releases the recorder, so the next startRecord builds a fresh one. startPlayback plays the
 * recorded file through the player that audioSetup created, and cleanupRecorder releases both
 * objects and returns to STOPPED.
 */
package com.dradenix.rels_mobile;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.io.File;
import java.io.IOException;

public class Recorder extends ReactContextBaseJavaModule {

    /**
     * Null whenever no recorder is held; recorderSetup builds one only when it is null, and
     * stopRecord and cleanupRecorder set it back to null after release.
     */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer;
    private ReactApplicationContext context;
    /**
     * Absolute path set by recorderSetup and later passed to setDataSource by startPlayback, so
     * each new recording overwrites the last one.
     */
    private String studentRecording;
    private File audioDirectory;
    private String errorDetails;
    private String TAG = "Recorder";

    /**
     * Only STOPPED lets recording or playback begin; stopRecord, stopPlayback, cleanupRecorder and
     * both player listeners move it back to STOPPED.
     */
    private STATE state = STATE.STOPPED;

    private enum STATE { STOPPED, PLAYING, RECORDING }

    private void setState(STATE state){
        this.state = state;
    }

    public Recorder(ReactApplicationContext reactContext) {
        super(reactContext);  //required by React Native

        context = reactContext;
        audioDirectory = context.getFilesDir();
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * A null params value emits the event with no payload, as the playback-ended and
     * recording-stopped events do.
     */
    public void sendEvent(String eventName, WritableMap params) {
        context.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
    }

    /**
     * After playback ends naturally, reset returns the player to idle, so the next startPlayback
     * can call setDataSource again on the same player.
     */
    private void setCompletionListener() {
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                sendEvent("recorder:playback-ended", null);
                setState(STATE.STOPPED);
                player.reset();
            }
        });
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also fire the completion
     * listener for this failure.
     */
    private void setErrorListener() {
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                errorDetails = "Media Player Error:" + what + " " + extra;
                WritableMap params = new WritableNativeMap();
                params.putString("key", "recorder_error");
                params.putString("error_details", errorDetails );
                player.reset();
                setState(STATE.STOPPED);
                sendEvent("recorder:error", params);
                return true;
            }
        });
    }

    public void recorderSetup() {
        // Assigned on every call, even when an existing recorder is reused, so playback always
        // reads this one file.
        studentRecording = audioDirectory + "/studentRecording.mpeg4";
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            // Android requires this order: audio source, then output format, then output file and
            // encoder, and only after that prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(studentRecording);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            try {
                mRecorder.prepare();
            } catch (IOException e) {
                Log.e(TAG, "prepare recorder failed");
                WritableMap params = new WritableNativeMap();
                params.putString("key", "recorder_error");
                params.putString("error_details", e.getMessage());
                // On a prepare failure only an event is sent; mRecorder stays set and is not
                // rebuilt by later setup calls.
                sendEvent("recorder:error", params);
            }
        }
    }

    @ReactMethod
    public void audioSetup() {
        // The player is reused across calls, and each call re-attaches both listeners, replacing
        // the earlier ones.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        recorderSetup();
        setCompletionListener();
        setErrorListener();
    }

    @ReactMethod
    public void startRecord() {
        // Calls made while playing or recording are ignored.
        if (state == STATE.STOPPED) {
            audioSetup();
            try {
                mRecorder.start();
            } catch (Exception e) {
                Log.d(TAG, "stopRecord failed: " + e.getMessage());
                WritableMap params = new WritableNativeMap();
                params.putString("key", "recorder_error");
                params.putString("error_details", e.getMessage());
                sendEvent("recorder:error", params);
            }
            setState(STATE.RECORDING);
        }
    }

    @ReactMethod
    public void stopRecord() {
        if (state == STATE.RECORDING) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // so the catch lets the teardown below still run.
                mRecorder.stop();
            } catch (Exception e) {
                Log.d(TAG, "stopRecord failed: " + e.getMessage());
            }

            if (mRecorder != null) {
                mRecorder.reset();
                mRecorder.release();
                // Clearing the field makes the next audioSetup build and prepare a new recorder.
                mRecorder = null;
            }

            setState(STATE.STOPPED);
            sendEvent("recorder:recording-stopped", null);
        }
    }

    @ReactMethod
    public void startPlayback() {

        if(state == STATE.STOPPED) {
            try {
                // The player must be idle here, which is guaranteed by reset in the completion,
                // error, failure and stopPlayback paths.
                mPlayer.setDataSource(studentRecording);
                mPlayer.prepare();
                mPlayer.start();
                setState(STATE.PLAYING);
            } catch (Exception e) {
                // reset returns a half set up player to idle, so the next startPlayback can try again.
                if (mPlayer != null) {
                    mPlayer.reset();
                }
                sendEvent("recorder:playback-ended", null);
            }
        }
    }
    
    @ReactMethod
    public void stopPlayback() {
        if ((mPlayer != null) && (state == STATE.PLAYING)) {
            mPlayer.stop();
            // Calling reset after stop returns the player to idle, so it can take a data source
            // again.
            mPlayer.reset();
            setState(STATE.STOPPED);
        }
    }

    @ReactMethod
    public void cleanupRecorder() {
        if (mPlayer != null) {
            mPlayer.release();
            // Once released, the player cannot be used, so it is cleared and audioSetup will
            // create a new one.
            mPlayer = null;
        }

        if (mRecorder != null) {
            // MediaRecorder.stop is only valid while recording, so an idle recorder is released
            // directly.
            if(state == STATE.RECORDING) {
                try {
                    mRecorder.stop();
                } catch (Exception e) {
                    Log.d(TAG, "cleanupRecorder stop failed: " + e.getMessage());
                }
            }
            mRecorder.release();
            mRecorder = null;
        }

        setState(STATE.STOPPED);
    }
}
