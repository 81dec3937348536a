/*
 * Robolectric tests that run once for each of the two AdVideoView classes, holding both to the
 * same TrdPlayerView behaviour. Media comes from ShadowMediaPlayer, with a 30-second clip
 * registered under PATH. The RxJava computation scheduler is swapped for a TestScheduler, and
 * play() moves the looper clock and that scheduler together, so progress polling advances only
 * when a test asks. A listener turns each playback callback into a word in events, and tests
 * compare those lists, seek-bar values, texts and command results.
 */
package com.telrivex.allspark.takara.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iclicash.advlib.trdparty.components.TrdPlayerView;
import com.qukan.media.player.QkmPlayData;
import com.telrivex.shengba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Playback, the bottom bar and commands, over both AdVideoView classes. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdVideoViewTest {
    private static final String PATH = "https://ad.example/video.mp4";

    /**
     * The name pattern {0} puts the class into each test name, so a failure shows which of the two
     * classes broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> twins() {
        return Arrays.asList(new Object[][]{{AdVideoView.class}, {com.telrivex.allspark.takara.video.videoplayer.AdVideoView.class}});
    }

    private final Class<? extends TrdPlayerView> viewClass;
    private final TestScheduler ticks = new TestScheduler();
    private final List<String> events = new ArrayList<>();
    private ShadowMediaPlayer.MediaInfo media;
    private TrdPlayerView view;

    public AdVideoViewTest(Class<? extends TrdPlayerView> viewClass) {
        this.viewClass = viewClass;
    }

    @Before
    public void setUp() throws Exception {
        // The handler is installed before the view is built, so the view gets the test scheduler.
        // tearDown resets the plugins so other test classes get real schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return ticks;
            }
        });
        // A 30000 ms clip with no preparation delay, so playback can start on the first idle.
        media = new ShadowMediaPlayer.MediaInfo(30000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), media);
        // The (Context, AttributeSet) constructor is looked up by reflection because the class
        // differs per run.
        view = viewClass.getConstructor(Context.class, android.util.AttributeSet.class).newInstance(RuntimeEnvironment.getApplication(), null);
        view.setTrdPlayerViewEventListener(new TrdPlayerView.TrdPlayerViewEventListener() {
            public void onStartsPlayback(TrdPlayerView v, Bundle extra) { events.add("start"); }
            public void onStopPlayback(TrdPlayerView v, Bundle extra) { events.add("stop"); }
            public void onMediaRenderingStart(TrdPlayerView v, Bundle extra) { events.add("render"); }
            // onMediaRenderingStop is recorded as "prepared", and the expected event lists depend
            // on that word.
            public void onMediaRenderingStop(TrdPlayerView v, Bundle extra) { events.add("prepared"); }
            public void onCompletePlayback(TrdPlayerView v, Bundle extra) { events.add("complete"); }
            public void onErrorPlayback(TrdPlayerView v, String error, Bundle extra) { events.add("error " + error); }
        });
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * The order matters. The looper clock moves first, so main-thread delays due within millis
     * run. The scheduler then fires its ticks, and a final idle runs whatever those ticks posted
     * to the main thread.
     */
    private void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ticks.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar seekBar() {
        return view.findViewById(R.id.sb_progress);
    }

    @Test
    public void playsWithBottomBarProgressAndTime() {
        // The bottom bar is reached as the parent of the action button and starts hidden until
        // toggleProgressController(true).
        View bar = (View) view.findViewById(R.id.btn_action).getParent();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(view.toggleProgressController(true));
        assertEquals(View.VISIBLE, bar.getVisibility());

        view.setVideoPath(PATH);
        view.startPlayback();
        play(0);
        assertEquals(Arrays.asList("start", "prepared", "render"), events);
        assertTrue(view.isPlaying());
        assertEquals(30000, view.getDuration());
        assertEquals(30000, seekBar().getMax());

        // After 2000 ms the bar reads 2000 of a maximum of 30000, and the time text reads
        // 00:02/00:30.
        play(2000);
        assertEquals(2000, seekBar().getProgress());
        assertEquals("00:02/00:30", ((TextView) view.findViewById(R.id.tv_time)).getText().toString());

        View action = view.findViewById(R.id.btn_action);
        // A click pauses playback and selects the button; a second click resumes and clears it.
        action.performClick();
        assertFalse(view.isPlaying());
        assertTrue(action.isSelected());
        action.performClick();
        assertTrue(view.isPlaying());
        assertFalse(action.isSelected());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar()).getOnSeekBarChangeListener();
        // The thumb moves to 20000 and polling runs 1000 ms during the drag. A final position of
        // 20000 shows the release seeks to the thumb and the poll did not overwrite it.
        drag.onStartTrackingTouch(seekBar());
        seekBar().setProgress(20000);
        play(1000);
        drag.onStopTrackingTouch(seekBar());
        play(0);
        assertEquals(20000, view.getCurrentPosition());

        // From 20000, another 10000 ms reaches the 30000 end, so complete fires and the bar sits
        // at its maximum. Setting it to 0 and waiting 2000 ms then checks that nothing moves it
        // again.
        play(10000);
        assertTrue(events.contains("complete"));
        assertEquals(seekBar().getMax(), seekBar().getProgress());
        seekBar().setProgress(0);
        play(2000);
        assertEquals("polling ended", 0, seekBar().getProgress());
    }

    @Test
    public void stopSavesThePositionStartResumes() {
        view.setVideoPath(PATH);
        view.startPlayback();
        play(5000);
        // The next start is expected to resume at the 5000 ms reached before stopping, and to
        // repeat start, prepared and render after stop.
        view.stopPlayback();
        assertFalse(view.isPlaying());
        view.startPlayback();
        play(0);
        assertEquals(5000, view.getCurrentPosition());
        assertEquals(Arrays.asList("start", "prepared", "render", "stop", "start", "prepared", "render"), events);

        view.pause();
        assertFalse(view.isPlaying());
        view.resume();
        assertTrue(view.isPlaying());
        view.seekTo(7000);
        play(0);
        assertEquals(7000, view.getCurrentPosition());
    }

    @Test
    public void startWithoutPathOnlyTellsAndErrorsArriveAsText() {
        // Without a path only the start callback fires, and nothing plays.
        view.startPlayback();
        play(0);
        assertEquals(Arrays.asList("start"), events);
        assertFalse(view.isPlaying());

        // An error scheduled 1000 ms in, with what 100 and extra 0, must reach the listener as the
        // text "100".
        media.scheduleErrorAtOffset(1000, 100, 0);
        view.setVideoPath(PATH);
        view.startPlayback();
        play(1000);
        assertEquals("error 100", events.get(events.size() - 1));
    }

    @Test
    public void commandsAndRecycle() {
        assertNull(view.evaluateCommand(""));
        assertNull(view.evaluateCommand("UNKNOWN"));
        assertEquals(false, view.evaluateCommand("QKM_GET_IS_AUTO_AUDIO_FOCUS"));
        // A String "yes" for the flag and a String "15" for the version leave the flag false, and
        // the test expects exactly two entries under the AdVideoView log tag.
        view.evaluateCommand("QKM_SET_AUTO_AUDIO_FOCUS", "yes");
        view.evaluateCommand("QkmSetVerion", "15");
        assertEquals(false, view.evaluateCommand("QKM_GET_IS_AUTO_AUDIO_FOCUS"));
        assertEquals(2, ShadowLog.getLogsForTag("AdVideoView").size());
        view.evaluateCommand("QKM_SET_AUTO_AUDIO_FOCUS", true);
        assertEquals(true, view.evaluateCommand("QKM_GET_IS_AUTO_AUDIO_FOCUS"));
        assertNull(view.evaluateCommand("QkmSetVerion", 15));
        view.setVideoPath(PATH);
        view.startPlayback();
        play(3000);
        // After 3000 ms of playback, the play data reports position 3000, and the report text
        // includes the path.
        assertEquals(3000, ((QkmPlayData) view.evaluateCommand("QKM_GET_PLAY_DATA")).position);
        assertTrue(view.evaluateCommand("QKM_GET_SDK_REPORT").toString().contains(PATH));

        // After recycle the view reports nothing playing, zero duration and position, and null for
        // commands. The later calls must not add events, so the last recorded event is still stop.
        view.recycle();
        assertFalse(view.isPlaying());
        assertEquals(0, view.getDuration());
        assertEquals(0, view.getCurrentPosition());
        assertNull(view.evaluateCommand("QKM_GET_IS_AUTO_AUDIO_FOCUS"));
        view.startPlayback();
        view.stopPlayback();
        view.pause();
        view.resume();
        view.seekTo(1);
        view.setVolume(1);
        assertEquals("stop", events.get(events.size() - 1));
    }
}
