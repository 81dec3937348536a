/*
 * Android view layered over a video player that shows either a loading bar or a control strip. The
 * strip holds a play/stop button, a seek bar, the remaining time and a full-screen toggle. The
 * player d, supplied through setMediaControl, drives the view through the overridden callbacks,
 * which swap bufferBar and funcBar, update the progress text and refresh the play icon. The strip
 * only appears for clips longer than 15000 ms. A seek bar drag is stored in isSeeking and
 * seekProgress and applied on release. While attached, the view listens on the default EventBus
 * for ConnectStateEvent and reacts only while isActive, which g clears and h sets.
 */
package com.telrivex.allspark.takara.video.video;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrivex.shengba.R;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.utils.h;
import com.norvarel.open.qbase.videoplayer.core.BaseVideoController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateVideoOpController extends BaseVideoController implements View.OnClickListener,
        com.norvarel.open.qbase.videoplayer.core.a {
    /**
     * True between touch start and release on the seek bar; it stops a(long, long) from moving the
     * bar and lets onProgressChanged record the drag.
     */
    private boolean isSeeking = false;
    /**
     * Drag target, treated as a percentage of the duration.
     */
    private int seekProgress = 0;
    /**
     * Set once a() runs; on reconnect (status 1), true calls d.a() and false calls d.f().
     */
    private boolean isReady;
    private boolean autoPlay;
    private LinearLayout funcBar;
    private ClipProgressBar bufferBar;
    private ImageView startButton;
    private SeekBar seekBar;
    private TextView remainTimeView;
    private ImageView fullscreenButton;
    public int sourceType = 259;
    public int sourceId = 21;
    /**
     * Last status handled; starting at -1 lets the first event of any value past the duplicate
     * check.
     */
    private int connectState = -1;
    private ViewGroup controlAttachView;
    private int index;
    private Dialog dialog;
    private FullScreenListener fullScreenListener;
    /**
     * Gate for onEventMainThread and b(Uri); set true by the six-argument constructor and h(),
     * false by g().
     */
    boolean isActive;

    public TemplateVideoOpController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only this constructor inflates the views, and the callbacks below dereference those fields,
     * so initViews must have run first.
     */
    public TemplateVideoOpController(@NonNull Context context, FullScreenListener fullScreenListener, int sourceType, int sourceId, int index, boolean autoPlay) {
        this(context, null);
        this.fullScreenListener = fullScreenListener;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.index = index;
        isActive = true;
        this.autoPlay = autoPlay;
        initViews();
    }

    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.spark_template_video_control_layout, this, true);
        bufferBar = findViewById(R.id.template_control_buffer_bar);
        funcBar = findViewById(R.id.template_control_func_bar);
        startButton = findViewById(R.id.template_control_start_func_view);
        seekBar = findViewById(R.id.template_control_progress_func_view);
        remainTimeView = findViewById(R.id.template_control_remain_time_view);
        fullscreenButton = findViewById(R.id.template_control_fullscreen_func_btn);
        startButton.setOnClickListener(this);

        fullscreenButton.setOnClickListener(this);

        updateFullscreenIcon();

        updatePlayIcon();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean
                    fromUser) {
                if (isSeeking) {
                    seekProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Seeds seekProgress from the current position so a release without movement lands
                // where the drag began: 30000 ms of 120000 ms gives 25; a zero duration leaves 0.
                isSeeking = true;
                seekProgress = 0;
                if (d != null && d.getDuration() > 0) {
                    seekProgress = (int) (d.getCurrentPosition() * 100 / d.getDuration());
                }
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (d != null) {
                    // Turns the percentage back into milliseconds for d.a: 25 of 120000 gives
                    // 30000.
                    long toTime = d.getDuration() * seekProgress / 100;
                    d.a(toTime);
                }
                isSeeking = false;
                seekProgress = 0;
            }
        });
    }

    private void updateFullscreenIcon() {
        boolean isFullScreen = fullScreenListener != null && fullScreenListener.isFullScreen();
        if (isFullScreen) {
            fullscreenButton.setImageResource(R.drawable.munity_template_exit_fullscreen);
        } else {
            fullscreenButton.setImageResource(R.drawable.munity_template_fullscreen);
        }
    }

    private void updatePlayIcon() {
        if (d == null) return;
        // Stop drawable when d.d() is true, play drawable otherwise; most callbacks below end with
        // this refresh.
        if (d.d()) {
            startButton.setImageResource(R.drawable.munity_template_stop);
        } else {
            startButton.setImageResource(R.drawable.munity_template_play);
        }
    }

    @Override
    public void f() {

    }

    @Override
    public void a(Uri uri) {
        // Loading bar up and strip hidden until a() or b(int) reverses it.
        bufferBar.setVisibility(VISIBLE);
        funcBar.setVisibility(GONE);
    }

    @Override
    public void c() {
        super.c();
        updatePlayIcon();
    }

    @Override
    public void a() {
        bufferBar.setVisibility(GONE);
        isReady = true;
        // Clips of 15000 ms or less keep the strip hidden; b(int) and a(long, long) use the same
        // threshold.
        if (d.getDuration() > 15 * 1000) {
            funcBar.setVisibility(VISIBLE);
        }
        updatePlayIcon();
    }

    @Override
    public void a(int currentState) {
        bufferBar.setVisibility(VISIBLE);
        funcBar.setVisibility(GONE);
        updatePlayIcon();
    }

    @Override
    public void b(int currentState) {
        bufferBar.setVisibility(GONE);
        if (d.getDuration() > 15 * 1000) {
            funcBar.setVisibility(VISIBLE);
        }
        updatePlayIcon();
    }

    @Override
    public void a(long currentPosition, long duration) {
        // The threshold also keeps the division off a zero duration. Example: 45000 of 60000 gives
        // progress 75 and 15000 remaining, shown as -00:15.
        if (duration > 15 * 1000) {
            long progress = currentPosition * 100 / duration;
            // Left alone during a drag, so the release seeks to the user's choice.
            if (!isSeeking) {
                seekBar.setProgress((int) progress);
            }
            String time = formatRemainTime(duration - currentPosition);
            remainTimeView.setText(time);
        }
        updatePlayIcon();
    }

    private String formatRemainTime(long remainTime) {
        // At or under 100 ms the text is zero, written with a space after the minus sign, unlike
        // the other forms.
        if (remainTime <= 100) {
            return "- 00:00";
        }
        long hour = remainTime / 1000 / 60 / 60;
        // Adding 100 and dropping the first digit pads to two digits. For 3725000 ms, hour is 1,
        // 102 becomes 02 and 105 becomes 05, giving -1:02:05; hours stay unpadded.
        String min = String.format("%d", 100 + remainTime / 1000 / 60 % 60).substring(1);
        String second = String.format("%d", 100 + remainTime / 1000 % 60).substring(1);
        if (hour == 0) {
            return String.format("-%s:%s", min, second);
        }
        return String.format("-%s:%s:%s", hour, min, second);
    }

    @Override
    public void g() {
        // Inactive from here, so connection events are ignored and b(Uri) returns true.
        isActive = false;
        dismissDialog();
        updatePlayIcon();
    }

    @Override
    public void h() {
        isActive = true;
        // Calls startLoading only when the loading bar is showing.
        if (bufferBar != null && bufferBar.getVisibility() == VISIBLE) {
            bufferBar.startLoading();
        }
        updatePlayIcon();
    }

    @Override
    public boolean b(Uri uri) {
        // Returns true after passing the no-network string to h.a when NetworkUtil.c is false,
        // returns true when inactive, and returns false only when both checks pass.
        if (!NetworkUtil.c(getContext())) {
            h.a(getResources().getString(R.string.no_network_tips));
            return true;
        }
        if (isActive) {
            return false;
        }
        return true;
    }


    @Override
    public boolean c(int errorCode) {
        return  false;
    }

    @Override
    public ViewGroup i() {
        return controlAttachView;
    }

    public void setControlAttachView(ViewGroup controlAttachView) {
        this.controlAttachView = controlAttachView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectStateEvent event) {
        // A repeat of the last status does nothing, so each change acts once.
        if (!isActive) return;
        if (event.getStatus() == connectState) return;
        connectState = event.getStatus();
        // Status 2 passes the error string to h.a and calls d.b(). Status 1 calls d.a() or d.f()
        // by isReady and dismisses any dialog. Other values are only stored.
        if (connectState == 2) {
            setIsUnConnectState(true);
            if (d != null) d.b();
        } else if (connectState == 1) {
            if (d != null) {
                if (isReady) {
                    d.a();
                } else {
                    d.f();
                }
                dismissDialog();
            }
        }
    }

    @Override
    public void setMediaControl(com.norvarel.open.qbase.videoplayer.core.b d) {
        super.setMediaControl(d);
        // Registers this controller on the player through setMediaIntercept, in addition to the
        // base class setup.
        d.setMediaIntercept(this);
    }

    @Override
    public void a(int what, String msg) {
        super.a(what, msg);
        // After the base handling, passes the error string to h.a and refreshes the icon.
        setIsUnConnectState(false);
        updatePlayIcon();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with register in onAttachedToWindow, so events arrive only while attached.
        EventBus.getDefault().unregister(this);
        dismissDialog();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);

    }

    private void setIsUnConnectState(boolean b) {
        h.a(getResources().getString(R.string.munity_video_error_msg));
    }

    public void dismissDialog() {
        if (dialog != null) {
            // If dismiss throws, the trace is printed and dialog keeps its reference.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.template_control_start_func_view) {
            if (d != null) {
                // Calls d.b() when d.d() is true and d.a() otherwise; the icon refresh runs even
                // with no player.
                if (d.d()) {
                    d.b();
                } else {
                    d.a();
                }
            }
            updatePlayIcon();
        }  else if (id == R.id.template_control_fullscreen_func_btn) {
            // With no listener the button does nothing; otherwise it flips the listener's state
            // and redraws the icon from it.
            if (fullScreenListener == null) {
                return;
            }
            boolean isFullScreen = fullScreenListener.isFullScreen();
            fullScreenListener.setFullScreen(!isFullScreen);
            updateFullscreenIcon();
        }
    }
}
