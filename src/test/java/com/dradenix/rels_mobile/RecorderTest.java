/*
 * Drives the Recorder module through recording, playback, stopping and cleanup, and checks the
 * events it emits from the context's recorded JavaScript calls. Each media player emulates a
 * device's failures on calls made in the wrong state. The helper recorded gives the recording a
 * one-second length so that playback has something to run.
 */
package com.dradenix.rels_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext.JSCall;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

import java.time.Duration;
import java.util.List;

public class RecorderTest extends Host {
    private Recorder recorder;

    @Before
    public void setUp() {
        // the player fails as a device's does where Robolectric's would go on
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        launch();
        recorder = module("Recorder");
        // Each test starts from a set-up recorder. The cleanup test repeats this call after
        // cleanupRecorder before it records again.
        recorder.audioSetup();
    }

    private void recorded() {
        // Registers the one-second length before recording, so the later playback runs for a
        // second instead of failing.
        recordingPlaysForOneSecond();
        recorder.startRecord();
        recorder.stopRecord();
    }

    @Test
    public void stopRecordEmitsRecordingStoppedOnTheNativeAppEmitter() {
        recorder.startRecord();
        recorder.stopRecord();
        List<JSCall> calls = host.getReactContext().getJSCalls();
        assertEquals(1, calls.size());
        assertEquals(RCTNativeAppEventEmitter.class, calls.get(0).module);
        // The event carries no data, so its second argument is null.
        assertArrayEquals(new Object[] {"recorder:recording-stopped", null}, calls.get(0).args);
    }

    @Test
    public void playbackRunsToItsEndAndStopPlaybackStopsItTillTheNext() throws Exception {
        recorded();
        recorder.startPlayback();
        // The end event must not come synchronously; it comes only as the looper's clock passes
        // the one-second length.
        assertEquals(0, events("recorder:playback-ended").size());
        assertTrue(await("recorder:playback-ended", 1));

        recorder.startPlayback();
        recorder.stopPlayback();
        // Idling for 2 s, longer than the 1 s recording, would surface a pending end event, so the
        // count staying at 1 shows stopPlayback cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, events("recorder:playback-ended").size());

        recorder.startPlayback();
        // A playback started after a stop must not emit at once.
        assertEquals(1, events("recorder:playback-ended").size());
        assertTrue(await("recorder:playback-ended", 2));
    }

    @Test
    public void startPlaybackActsOnlyWhenStoppedAndEndsAtOnceOnAnUnplayableFile() {
        recorder.startRecord();
        recorder.startPlayback();
        // Playback started while recording is still running must do nothing.
        assertEquals(0, events("recorder:playback-ended").size());

        recorder.stopRecord();
        recorder.startPlayback();
        // Without a registered length the file can't be played, so playback ends and emits its
        // event before startPlayback returns.
        assertEquals(1, events("recorder:playback-ended").size());
    }

    @Test
    public void afterCleanupDuringPlaybackTheModuleRecordsAgain() {
        recorded();
        recorder.startPlayback();
        recorder.cleanupRecorder();
        recorder.audioSetup();
        recorder.startRecord();
        recorder.stopRecord();
        // One event comes from recorded and one from the recording made after cleanup.
        assertEquals(2, events("recorder:recording-stopped").size());
    }
}
