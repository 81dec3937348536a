/*
 * Robolectric tests for TemplateVideoOpController, wired to a fake player, Control, that logs each
 * request it receives into one string. setUp builds an activity and creates the controller with a
 * full-screen listener backed by the fullScreen field. It then hands the controller the Control,
 * makes it the content view and drains the main looper. The tests drive the controller through its
 * methods, through clicks and seek-bar listener calls, or through ConnectStateEvent posts on the
 * default EventBus. They check bar visibility, icons, texts, toasts and the exact order of logged
 * play, pause, seek and restart requests, and one test reads VideoUrlInfo from JSON with Gson.
 */
package com.telrivex.allspark.takara.video.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvarel.open.qbase.videoplayer.core.a;
import com.norvarel.open.qbase.videoplayer.core.b;
import com.telrivex.shengba.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video control overlay and the video URL info. */
@RunWith(RobolectricTestRunner.class)
public class TemplateVideoOpControllerTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh
     * Control whose call log is empty.
     */
    private final Control control = new Control();
    /**
     * The FullScreenListener built in setUp writes this field and reads it back, so the
     * full-screen test can see each toggle.
     */
    private boolean fullScreen;
    private Activity activity;
    private TemplateVideoOpController controller;

    /** The player's side of the media control. */
    static class Control implements b {
        /**
         * Two minutes by default; the first test lowers it to 15000 to check the 15-second rule.
         */
        long duration = 120000;
        long position;
        boolean playing;
        String calls = "";
        /**
         * Holds whatever setMediaIntercept receives; the first test expects setMediaControl to
         * have passed the controller itself.
         */
        a intercept;

        public long getDuration() { return duration; }
        public long getCurrentPosition() { return position; }
        public void a(long position) { calls += "seek " + position + ";"; }
        public boolean d() { return playing; }
        public void a() { playing = true; calls += "play;"; }
        public void b() { playing = false; calls += "pause;"; }
        public void f() { playing = true; calls += "restart;"; }
        public void setMediaIntercept(a intercept) { this.intercept = intercept; }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new TemplateVideoOpController(activity, new FullScreenListener() {
            public void setFullScreen(boolean isFullScreen) { fullScreen = isFullScreen; }
            public boolean isFullScreen() { return fullScreen; }
        }, 259, 21, 0, true);
        controller.setMediaControl(control);
        activity.setContentView(controller);
        // Runs the tasks already queued on the main looper, so each test begins with them done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return controller.findViewById(id);
    }

    private static int imageOf(View image) {
        // Robolectric's shadow reports the resource id the drawable was created from, which lets
        // tests compare the play, stop and full-screen icons by id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private void assertBars(int buffer, int functions) {
        assertEquals(buffer, view(R.id.template_control_buffer_bar).getVisibility());
        assertEquals(functions, view(R.id.template_control_func_bar).getVisibility());
    }

    @Test
    public void barsFollowTheStateAndTheBarNeedsOver15Seconds() {
        assertSame(controller, control.intercept);
        controller.a(Uri.parse("https://video.example/a.mp4"));
        assertBars(View.VISIBLE, View.GONE);
        control.playing = true;
        // Once the fake reports playing, the test expects the buffer bar hidden, the function bar
        // shown and the stop icon on the start button.
        controller.a();
        assertBars(View.GONE, View.VISIBLE);
        assertEquals(R.drawable.munity_template_stop, imageOf(view(R.id.template_control_start_func_view)));
        // Calling a with 701 and then b with 702 is expected to show the buffer bar and then hide
        // it again.
        controller.a(701);
        assertBars(View.VISIBLE, View.GONE);
        controller.b(702);
        assertBars(View.GONE, View.VISIBLE);

        // At exactly 15000 ms the function bar stays hidden through these calls and a play
        // request, so the rule is more than 15 seconds, not 15 or more.
        control.duration = 15000;
        controller.a(1);
        controller.b(2);
        assertBars(View.GONE, View.GONE);
        controller.a(Uri.EMPTY);
        controller.a();
        assertBars(View.GONE, View.GONE);
    }

    @Test
    public void progressAndRemainingTime() {
        TextView remain = (TextView) view(R.id.template_control_remain_time_view);
        // 30000 of 120000 ms is a quarter, so the seek bar reads 25, and the remaining 90000 ms
        // shows as -01:30.
        controller.a(30000, 120000);
        assertEquals(25, ((SeekBar) view(R.id.template_control_progress_func_view)).getProgress());
        assertEquals("-01:30", remain.getText().toString());
        // 3725000 ms is 1 h 2 min 5 s, so an hour field is expected, without zero padding.
        controller.a(0, 3725000);
        assertEquals("-1:02:05", remain.getText().toString());
        // With only 50 ms left, the test expects the spaced "- 00:00". The 15000 ms clip below
        // expects the same text even though 14000 ms remain.
        controller.a(119950, 120000);
        assertEquals("- 00:00", remain.getText().toString());
        controller.a(1000, 15000);
        assertEquals("- 00:00", remain.getText().toString());
    }

    @Test
    public void playPauseSeekAndFullscreen() {
        View start = view(R.id.template_control_start_func_view);
        start.performClick();
        assertEquals("play;", control.calls);
        assertEquals(R.drawable.munity_template_stop, imageOf(start));
        start.performClick();
        assertEquals("play;pause;", control.calls);
        assertEquals(R.drawable.munity_template_play, imageOf(start));

        SeekBar seekBar = (SeekBar) view(R.id.template_control_progress_func_view);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        control.position = 30000;
        // A touch released without moving the thumb is expected to seek to the player's current
        // 30000.
        drag.onStartTrackingTouch(seekBar);
        drag.onStopTrackingTouch(seekBar);
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        // An update arriving mid-drag must not move the thumb. If it did, the release would seek
        // to 25% (30000) instead of 50% of 120000, which is 60000.
        controller.a(30000, 120000);
        drag.onStopTrackingTouch(seekBar);
        assertEquals("play;pause;seek 30000;seek 60000;", control.calls);

        View fullscreen = view(R.id.template_control_fullscreen_func_btn);
        assertEquals(R.drawable.munity_template_fullscreen, imageOf(fullscreen));
        fullscreen.performClick();
        assertTrue(fullScreen);
        assertEquals(R.drawable.munity_template_exit_fullscreen, imageOf(fullscreen));
        fullscreen.performClick();
        assertFalse(fullScreen);
        assertEquals(R.drawable.munity_template_fullscreen, imageOf(fullscreen));
    }

    @Test
    public void playNeedsNetworkAndAnActiveController() {
        // Before g the check returns false, and after g it returns true. After h, with the active
        // network set to null, it still returns true but shows the no-network toast.
        assertFalse(controller.b(Uri.EMPTY));
        controller.g();
        assertTrue(controller.b(Uri.EMPTY));
        controller.h();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(controller.b(Uri.EMPTY));
        assertEquals(activity.getString(R.string.no_network_tips), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tests assert right after calling this helper, without idling the looper.
     */
    private static void post(int status) {
        ConnectStateEvent event = new ConnectStateEvent();
        event.setStatus(status);
        EventBus.getDefault().post(event);
    }

    @Test
    public void connectionStatusPausesAndResumes() {
        // Status 1 is expected to request a restart; status 2 pauses the player and shows the
        // video error toast.
        post(1);
        assertEquals("restart;", control.calls);
        post(2);
        assertEquals("restart;pause;", control.calls);
        assertEquals(activity.getString(R.string.munity_video_error_msg), ShadowToast.getTextOfLatestToast());
        controller.a();
        // After a(), status 1 is expected to request play rather than restart.
        post(1);
        assertEquals("restart;pause;play;", control.calls);

        controller.g();
        post(2);
        controller.h();
        // Neither status 2 posted after g, nor one posted after h and the controller is replaced
        // as content view, may add a call to the log.
        activity.setContentView(new FrameLayout(activity));
        post(2);
        assertEquals("restart;pause;play;", control.calls);
    }

    @Test
    public void bufferAnimationRestartsOnReactivation() {
        // After a with an empty Uri, h is expected to leave an animation on the buffer bar. Once
        // a() has run, h must not start the animation again.
        controller.a(Uri.EMPTY);
        View buffer = view(R.id.template_control_buffer_bar);
        controller.h();
        assertTrue(buffer.getAnimation() != null);
        controller.a();
        buffer.clearAnimation();
        controller.h();
        assertNull(buffer.getAnimation());
    }

    @Test
    public void videoUrlInfoReadsMp4() {
        // The JSON key "mp4" is expected to fill the mp4Url field.
        assertEquals("https://video.example/a.mp4", new Gson().fromJson("{\"mp4\":\"https://video.example/a.mp4\"}", VideoUrlInfo.class).mp4Url);
    }
}
