/*
 * Adapts a QkmPlayerView to the third-party ad player view contract: calls such as startPlayback,
 * pause and seekTo go to the player, and player callbacks are reported through the registered
 * TrdPlayerViewEventListener. init builds the player, then a hidden bottom bar with a play/pause
 * button, seek bar and time text. A one-second RxJava poller copies the playback position onto the
 * seek bar; render start and seek completion start it, while seek start, completion, recycle and
 * drawing-cache teardown stop it. stopPlayback saves the position that startPlayback preloads
 * from, and recycle nulls the player, after which the guarded calls do nothing.
 */
package com.telrivex.allspark.takara.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrivex.shengba.R;
import com.iclicash.advlib.trdparty.components.TrdPlayerView;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.qbase.player.PlayerService;
import com.norvarel.platform.log.Logger;
import com.qtt.perfmonitor.trace.core.MethodBeat;
import com.qukan.media.player.QkmPlayData;
import com.qukan.media.player.QkmPlayerView;
import com.qukan.media.player.utils.IQkmPlayer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;

public class AdVideoView extends TrdPlayerView {

    public static String TAG = "AdVideoView";

    /**
     * Null before init and after recycle, which is why nearly every method below checks it before
     * use.
     */
    QkmPlayerView playerView;
    /**
     * Stays null until a non-null listener is set, so every callback site checks it first.
     */
    TrdPlayerViewEventListener eventListener;
    private String videoPath;
    /**
     * Position saved by stopPlayback and used as the preload start by startPlayback; it is 0 until
     * the first stop, so the first start begins at the beginning.
     */
    private long lastPosition = 0;
    LinearLayout bottomContainer;
    ImageView actionButton;
    SeekBar seekBar;
    TextView timeText;
    /**
     * True while the user drags the seek bar, so the poller leaves the thumb where the finger put
     * it.
     */
    private boolean seeking;

    /**
     * The running position poller; replaced on each start and disposed on each stop.
     */
    private Disposable progressDisposable;
    /**
     * Player duration narrowed to int; it is both the seek bar maximum and the right half of the
     * time text.
     */
    private int videoDuration;

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(@NonNull Context context) {
        // The player must exist first: initControls returns early without one, so swapping these
        // calls would leave the view with no control bar.
        MethodBeat.i(507);
        initPlayer(context);
        initControls(context);
        MethodBeat.o(507);
    }

    private void initPlayer(@NonNull Context context) {
        MethodBeat.i(513);
        ServiceManager.getService(PlayerService.class).init();
        playerView = new QkmPlayerView(context);
        playerView.QkmSetVerion(15)
                .QkmEnableMediaCodec(false)
                .QkmSetAspectRatio(IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT)
                .QkmSetLoop(false)
                .QkmSetLogLevel(
                        App.isDebug() ? 3 : 88)
                .QkmSetVolume(50F)
                .QkmInitPlayer("cpc");
        playerView.QkmSetExtraInfo("cpc");
        // Player errors reach the listener as the code in string form, so code -10000 arrives as
        // "-10000", with an empty Bundle.
        playerView.setOnErrorListener(new IQkmPlayer.OnErrorListener() {
            @Override
            public void onError(int errorCode) {
                MethodBeat.i(501);
                if (eventListener != null) {
                    eventListener.onErrorPlayback(AdVideoView.this, "" + errorCode, new Bundle());
                }
                MethodBeat.o(501);
            }
        });
        playerView.setOnRenderClickListener(new IQkmPlayer.OnRenderClickListener() {
            @Override
            public void onRenderClick() {
            }
        });
        playerView.setOnInfoListener(new IQkmPlayer.OnInfoListener() {

            @Override
            public void onInfo(int infoCode) {
                MethodBeat.i(503);
                Logger.d(TAG, "onInfo: " + infoCode);
                MethodBeat.o(503);
            }

            @Override
            public void onPrepared() {
                MethodBeat.i(505);
                Logger.d(TAG, "onPrepared: ");
                if (eventListener != null) {
                    eventListener.onMediaRenderingStop(AdVideoView.this, new Bundle());
                }
                // Both onPrepared and onRenderStart store the duration and reset the seek bar
                // maximum, so the later of the two callbacks decides the value.
                videoDuration = (int) playerView.QkmGetDuration();
                if (seekBar != null) {
                    seekBar.setMax(videoDuration);
                }
                MethodBeat.o(505);
            }

            @Override
            public void onRenderStart() {
                MethodBeat.i(508);
                Logger.d(TAG, "onRenderStart: ");
                if (eventListener != null) {
                    eventListener.onMediaRenderingStart(AdVideoView.this, new Bundle());
                }
                videoDuration = (int) playerView.QkmGetDuration();
                if (seekBar != null) {
                    seekBar.setMax(videoDuration);
                    // The poller starts only once frames render, and only when the control bar was
                    // built.
                    startProgressTimer();
                }
                MethodBeat.o(508);
            }

            @Override
            public void onBufferingStart(int bufState) {
                MethodBeat.i(509);
                Logger.d(TAG, "onBufferingStart: " + bufState);
                MethodBeat.o(509);
            }

            @Override
            public void onBufferingEnd(int bufState) {
                MethodBeat.i(511);
                Logger.d(TAG, "onBufferingEnd: " + bufState);
                MethodBeat.o(511);
            }

            @Override
            public void onSeekStart(int position) {
                MethodBeat.i(514);
                Logger.d(TAG, "onSeekStart: " + position);
                // Polling pauses during a seek so a tick cannot move the thumb back to the old
                // position; onSeekLoadComplete restarts it.
                stopProgressTimer();
                MethodBeat.o(514);
            }

            @Override
            public void onSeekLoadComplete(int position) {
                MethodBeat.i(516);
                startProgressTimer();
                Logger.d(TAG, "onSeekLoadComplete: " + position);
                MethodBeat.o(516);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                MethodBeat.i(517);
                Logger.d(TAG, "onBufferingUpdate: " + percent);
                if (seekBar != null) {
                    // The buffered share is scaled to the bar maximum in long arithmetic: max
                    // 60000 at 25 percent gives 15000, and a max of 30000000 times 100 would
                    // overflow int without the cast.
                    seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
                }
                MethodBeat.o(517);
            }

            @Override
            public void onCompletion(boolean isloop, int loopcnt) {
                MethodBeat.i(520);
                Logger.d(TAG, "onCompletion: " + isloop + "," + loopcnt);
                if (eventListener != null) {
                    eventListener.onCompletePlayback(AdVideoView.this, new Bundle());
                }
                // The poller stops before the thumb is pinned to the maximum, so a late tick
                // cannot pull it back below the end.
                stopProgressTimer();
                if (seekBar != null) {
                    seekBar.setProgress(seekBar.getMax());
                }
                MethodBeat.o(520);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int i2, int i3) {
                MethodBeat.i(523);
                Logger.d(TAG, "onVideoSizeChanged: height=" + width + ",height=" + height + ",i2=" + i2
                        + ",i3=" + i3);
                MethodBeat.o(523);
            }

            @Override
            public void onReportPlayData(QkmPlayData qkmPlayData) {
                MethodBeat.i(525);
                Logger.d(TAG, "onReportPlayData: " + qkmPlayData.toString());
                MethodBeat.o(525);
            }

            @Override
            public void onReplay(boolean autoreplay) {
                MethodBeat.i(527);
                Logger.d(TAG, "onReplay: " + autoreplay);
                MethodBeat.o(527);
            }
        });
        // Added before the control bar, so the bar is the later child and is drawn over the video.
        addView(playerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerView.setFocusable(false);
        MethodBeat.o(513);
    }

    private void initControls(@NonNull Context context) {
        MethodBeat.i(518);
        // Without a player no bar is built and seekBar stays null; the poller and player callbacks
        // check seekBar for that case.
        if (playerView == null) {
            MethodBeat.o(518);
            return;
        }
        // Inflated without a parent, so the bottom-gravity layout params are set by hand before
        // the bar is added.
        bottomContainer = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_advideo_view_bottom_container, null);
        actionButton = bottomContainer.findViewById(R.id.btn_action);
        seekBar = bottomContainer.findViewById(R.id.sb_progress);
        timeText = bottomContainer.findViewById(R.id.tv_time);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(522);
                // The button's selected state marks paused: pausing selects it and starting clears
                // it.
                if (playerView.QkmIsPlaying()) {
                    playerView.QkmPause();
                    actionButton.setSelected(true);
                } else {
                    playerView.QkmStart();
                    actionButton.setSelected(false);
                }
                MethodBeat.o(522);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MethodBeat.i(510);
                // Runs for poller updates and drags alike, so the text follows the thumb while
                // dragging; progress, maximum and seek target all use the player's own position
                // unit.
                String text = String.format("%s/%s",
                        com.norvarel.open.qbase.videoplayer.utils.TimeUtils.formatTime(progress),
                        com.norvarel.open.qbase.videoplayer.utils.TimeUtils.formatTime(videoDuration));
                timeText.setText(text);
                MethodBeat.o(510);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MethodBeat.i(512);
                seeking = true;
                MethodBeat.o(512);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MethodBeat.i(515);
                seeking = false;
                // The seek happens only on release, to the thumb position; onSeekStart then pauses
                // the poller until the seek completes.
                playerView.QkmSeekTo(seekBar.getProgress());
                MethodBeat.o(515);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomContainer.setLayoutParams(layoutParams);
        addView(bottomContainer);
        // Stays hidden until toggleProgressController(true).
        bottomContainer.setVisibility(GONE);
        MethodBeat.o(518);
    }

    @Override
    public void startPlayback() {
        MethodBeat.i(519);
        // With no path or after recycle nothing plays, yet the listener is still told playback
        // started.
        if (playerView != null && !TextUtils.isEmpty(videoPath)) {
            // resume from the position saved by stopPlayback()
            playerView.QkmPreload(videoPath, 0, lastPosition);
            playerView.QkmStart();
        }
        if (eventListener != null) {
            eventListener.onStartsPlayback(this, new Bundle());
        }
        MethodBeat.o(519);
    }

    @Override
    public void stopPlayback() {
        MethodBeat.i(524);
        if (playerView != null) {
            // The position is read before QkmReset so the next startPlayback can preload from it.
            lastPosition = playerView.QkmGetCurrentPos();
            playerView.QkmReset();
        }
        if (eventListener != null) {
            eventListener.onStopPlayback(this, new Bundle());
        }
        MethodBeat.o(524);
    }

    @Override
    public void setVolume(int volume) {
        MethodBeat.i(526);
        if (playerView != null) {
            playerView.QkmSetVolume(volume);
        }
        MethodBeat.o(526);
    }

    @Override
    public void seekTo(long position) {
        MethodBeat.i(528);
        if (playerView != null) {
            playerView.QkmSeekTo(position);
        }
        MethodBeat.o(528);
    }

    @Override
    public void recycle() {
        MethodBeat.i(530);
        if (playerView != null) {
            // The poller reads playerView on each tick, so it is disposed before the player is
            // destroyed and the field cleared.
            stopProgressTimer();
            playerView.QkmDestroy();
            playerView = null;
        }
        MethodBeat.o(530);
    }

    @Override
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    @Override
    public void setTrdPlayerViewEventListener(TrdPlayerViewEventListener eventListener) {
        // A null argument leaves the current listener in place instead of clearing it.
        if (eventListener != null) {
            this.eventListener = eventListener;
        }
    }

    @Override
    public void pause() {
        MethodBeat.i(531);
        if (playerView != null) {
            playerView.QkmPause();
        }
        MethodBeat.o(531);
    }

    @Override
    public void resume() {
        MethodBeat.i(532);
        if (playerView != null) {
            playerView.QkmResume();
        }
        MethodBeat.o(532);
    }

    @Override
    public boolean isPlaying() {
        MethodBeat.i(534);
        boolean playing = playerView != null && playerView.QkmIsPlaying();
        MethodBeat.o(534);
        return playing;
    }

    @Override
    public long getDuration() {
        MethodBeat.i(535);
        // Returns 0 once the player is recycled; getCurrentPosition does the same.
        long duration = 0;
        if (playerView != null) {
            duration = playerView.QkmGetDuration();
        }
        MethodBeat.o(535);
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        MethodBeat.i(1214);
        long position = 0;
        if (playerView != null) {
            position = playerView.QkmGetCurrentPos();
        }
        MethodBeat.o(1214);
        return position;
    }

    @Override
    public boolean toggleProgressController(boolean showControl) {
        MethodBeat.i(1218);
        if (bottomContainer != null) {
            if (showControl) {
                bottomContainer.setVisibility(VISIBLE);
            } else {
                bottomContainer.setVisibility(GONE);
            }
        }
        MethodBeat.o(1218);
        // Returns true even when the control bar was never built.
        return true;
    }

    @Override
    public Object evaluateCommand(String type, Object... objects) {
        MethodBeat.i(1234);
        // Dispatches on the command string; only the three getter commands return a value, and an
        // unknown or empty type or a recycled player yields null. Every return first calls
        // MethodBeat.o with the entry number.
        if (TextUtils.isEmpty(type)) {
            MethodBeat.o(1234);
            return null;
        }

        if ("QKM_SET_AUTO_AUDIO_FOCUS".equals(type)) {
            if (playerView != null) {
                // Setter commands need a first argument of the right type:
                // ("QKM_SET_AUTO_AUDIO_FOCUS", true) applies it, while no argument or a String
                // logs an error and changes nothing.
                if (objects != null && objects.length > 0) {
                    if (objects[0] != null && objects[0] instanceof Boolean) {
                        playerView.QkmSetAutoAudioFocus((Boolean) objects[0]);
                    } else {
                            Logger.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the first bit of the array is not boolean");
                    }
                } else {
                    Logger.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the array is null");
                }
            }
        } else if ("QKM_GET_IS_AUTO_AUDIO_FOCUS".equals(type)) {
            // Getter commands fall through to the final null return when the player is gone.
            if (playerView != null) {
                MethodBeat.o(1234);
                return playerView.QkmGetIsAutoAudioFocus();
            }
        } else if ("QKM_REQUEST_AUDIO_FOCUS".equals(type)) {
            if (playerView != null) {
                playerView.QkmRequestAudioFocus();
            }
        } else if ("QKM_RELEASE_AUDIO_FOCUS".equals(type)) {
            if (playerView != null) {
                playerView.QkmReleaseAudioFocus();
            }
        } else if ("QKM_MUTE".equals(type)) {
            if (playerView != null) {
                playerView.QkmMute();
            }
        } else if ("QKM_UNMUTE".equals(type)) {
            if (playerView != null) {
                playerView.QkmUnMute();
            }
        } else if ("QkmSetVerion".equals(type)) {
            // Same argument rule as the audio focus setter, but with an Integer first argument.
            if (playerView != null) {
                if (objects != null && objects.length > 0) {
                    if (objects[0] != null && objects[0] instanceof Integer) {
                        playerView.QkmSetVerion((Integer) objects[0]);
                    } else {
                        Logger.e(TAG, "QkmSetVerion  error,the first bit of the array is not Integer");
                    }
                } else {
                    Logger.e(TAG, "QkmSetVerion  error,the array is null");
                }
            }
        } else if ("QKM_GET_PLAY_DATA".equals(type)) {
            if (playerView != null) {
                MethodBeat.o(1234);
                return playerView.getPlayDat();
            }
        } else if ("QKM_GET_SDK_REPORT".equals(type)) {
            if (playerView != null) {
                MethodBeat.o(1234);
                return playerView.QkmGetSdkReport();
            }
        }
        MethodBeat.o(1234);
        return null;
    }

    // Polls the current playback position once a second and mirrors it on the seek bar.
    private void startProgressTimer() {
        MethodBeat.i(1236);
        // No seek bar means nothing to update, so no poller is created.
        if (seekBar == null) {
            MethodBeat.o(1236);
            return;
        }
        // Disposing any earlier poller first keeps a single poller alive across repeated
        // render-start and seek-complete calls.
        stopProgressTimer();
        // The first tick fires at once and then every 1000 ms; ticks the subscriber cannot take
        // yet are dropped instead of buffered.
        progressDisposable = Flowable.interval(0, 1000, TimeUnit.MILLISECONDS).onBackpressureDrop()
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) throws Exception {
                        MethodBeat.i(493);
                        // Runs on the interval's scheduler, off the main thread; only the SeekBar
                        // update is moved to the main thread below.
                        Integer position = (int) playerView.QkmGetCurrentPos();
                        MethodBeat.o(493);
                        return position;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer progress) throws Exception {
                        MethodBeat.i(521);
                        // A drag in progress keeps its thumb; the release seeks to it.
                        if (!seeking) {
                            seekBar.setProgress(progress);
                        }
                        MethodBeat.o(521);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MethodBeat.i(504);
                        // An error ends this poller; it is only printed, and polling resumes only
                        // when startProgressTimer is called again.
                        throwable.printStackTrace();
                        MethodBeat.o(504);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }, new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        MethodBeat.i(497);
                        // Requests without limit so ticks keep flowing until disposal.
                        subscription.request(Long.MAX_VALUE);
                        MethodBeat.o(497);
                    }
                });
        MethodBeat.o(1236);
    }

    private void stopProgressTimer() {
        MethodBeat.i(1238);
        // Does nothing without a poller or when it is already disposed, so it can be called
        // repeatedly.
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
        MethodBeat.o(1238);
    }

    @Override
    public void destroyDrawingCache() {
        MethodBeat.i(1241);
        super.destroyDrawingCache();
        // Drawing-cache teardown also disposes the poller, so polling stops even when recycle is
        // never called.
        stopProgressTimer();
        MethodBeat.o(1241);
    }
}
