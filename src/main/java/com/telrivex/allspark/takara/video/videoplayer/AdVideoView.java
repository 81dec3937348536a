/*
 * Shows an ad video inside a third-party player view. It wraps a QkmPlayerView that fills the
 * view, with a bottom control bar on top holding a play/pause button, a seek bar and a time label.
 * The player's callbacks pass lifecycle events to the registered listener and drive the seek bar,
 * and while a video renders an Rx interval polls the position once a second. startPlayback and
 * stopPlayback share a saved position, so a stop followed by a start resumes where playback left
 * off. recycle destroys the player and nulls it, and every public method checks for that null, so
 * later calls do nothing.
 */
package com.telrivex.allspark.takara.video.videoplayer;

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

import com.iclicash.advlib.trdparty.components.TrdPlayerView;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.qbase.player.PlayerService;
import com.norvarel.open.qbase.videoplayer.utils.TimeFormatUtils;
import com.norvarel.platform.log.Logger;
import com.qtt.perfmonitor.trace.core.MethodBeat;
import com.qukan.media.player.QkmPlayData;
import com.qukan.media.player.QkmPlayerView;
import com.qukan.media.player.utils.IQkmPlayer;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;

public class AdVideoView extends TrdPlayerView {

    public static String TAG = "AdVideoView";

    /**
     * Created in setupPlayer and nulled in recycle; public methods guard against null, so after
     * recycle they do nothing or return false, 0 or null.
     */
    QkmPlayerView player;
    /**
     * Cached total length, narrowed from long to int, refreshed on prepare and on render start; it
     * serves as the seek bar maximum and the right-hand half of the time label.
     */
    private int duration;
    LinearLayout bottomContainer;
    ImageView actionButton;
    TextView timeView;
    SeekBar progressBar;
    /**
     * True while the user drags the seek bar thumb; the poller skips updates then so it does not
     * pull the thumb away mid-drag.
     */
    private boolean tracking;
    /**
     * The one active position poll; startProgressUpdates disposes any previous one before
     * replacing it, so at most one poll is subscribed at a time.
     */
    private Disposable progressDisposable;
    private String videoPath;
    /**
     * Set by stopPlayback and used as the start offset by the next startPlayback; 0 until the
     * first stop.
     */
    private long playbackPosition = 0;
    TrdPlayerViewEventListener eventListener;

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: setupBottomBar returns early when there is no player, and the bar's listeners
     * call the player directly.
     */
    @Override
    protected void init(@NonNull Context context) {
        MethodBeat.i(158);
        setupPlayer(context);
        setupBottomBar(context);
        MethodBeat.o(158);
    }

    private void setupPlayer(@NonNull Context context) {
        MethodBeat.i(163);
        // The shared player service is initialized before any QkmPlayerView is created here.
        ServiceManager.getService(PlayerService.class).init();
        player = new QkmPlayerView(context);
        // Configures software decoding (MediaCodec off), fill-parent aspect, no looping, a log
        // level picked by the debug flag and volume 50, then initializes the player.
        player.QkmSetVerion(15)
                .QkmEnableMediaCodec(false)
                .QkmSetAspectRatio(IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT)
                .QkmSetLoop(false)
                .QkmSetLogLevel(App.isDebug() ? 3 : 88)
                .QkmSetVolume(50).QkmInitPlayer("cpc");
        player.QkmSetExtraInfo("cpc");
        player.setOnErrorListener(new IQkmPlayer.OnErrorListener() {
            @Override
            public void onError(int errorCode) {
                MethodBeat.i(145);
                if (eventListener != null) {
                    // The numeric error code is passed on as a string, with an empty Bundle as
                    // extras.
                    eventListener.onErrorPlayback(AdVideoView.this, String.valueOf(errorCode), new Bundle());
                }
                MethodBeat.o(145);
            }
        });
        player.setOnRenderClickListener(new IQkmPlayer.OnRenderClickListener() {
            @Override
            public void onRenderClick() {

            }
        });
        player.setOnInfoListener(new IQkmPlayer.OnInfoListener() {
            @Override
            public void onPrepared() {
                MethodBeat.i(149);
                Logger.debug(TAG, "onPrepared: ");
                if (eventListener != null) {
                    eventListener.onMediaRenderingStop(AdVideoView.this, new Bundle());
                }
                // Duration is read both here and at render start, so the seek bar maximum is set
                // as soon as the player reports it.
                duration = (int) player.QkmGetDuration();
                if (progressBar != null) {
                    progressBar.setMax(duration);
                }
                MethodBeat.o(149);
            }

            @Override
            public void onRenderStart() {
                MethodBeat.i(151);
                Logger.debug(TAG, "onRenderStart: ");
                if (eventListener != null) {
                    eventListener.onMediaRenderingStart(AdVideoView.this, new Bundle());
                }
                duration = (int) player.QkmGetDuration();
                if (progressBar != null) {
                    progressBar.setMax(duration);
                    // Polling starts only once frames render, and only when the control bar
                    // exists.
                    startProgressUpdates();
                }
                MethodBeat.o(151);
            }

            @Override
            public void onInfo(int what) {
                MethodBeat.i(146);
                Logger.debug(TAG, "onInfo: " + what);
                MethodBeat.o(146);
            }

            @Override
            public void onBufferingStart(int bufferedDuration) {
                MethodBeat.i(155);
                Logger.debug(TAG, "onBufferingStart: " + bufferedDuration);
                MethodBeat.o(155);
            }

            @Override
            public void onBufferingEnd(int currentCacheForwardDuration) {
                MethodBeat.i(157);
                Logger.debug(TAG, "onBufferingEnd: " + currentCacheForwardDuration);
                MethodBeat.o(157);
            }

            @Override
            public void onSeekStart(int position) {
                MethodBeat.i(159);
                Logger.debug(TAG, "onSeekStart: " + position);
                // Polling pauses during a seek so the bar does not jump back to the old position;
                // onSeekLoadComplete restarts it.
                stopProgressUpdates();
                MethodBeat.o(159);
            }

            @Override
            public void onSeekLoadComplete(int position) {
                MethodBeat.i(160);
                startProgressUpdates();
                Logger.debug(TAG, "onSeekLoadComplete: " + position);
                MethodBeat.o(160);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                MethodBeat.i(162);
                Logger.debug(TAG, "onBufferingUpdate: " + percent);
                if (progressBar != null) {
                    // Scales the buffered percent to the bar's range; the long cast keeps max ×
                    // percent from overflowing int, e.g. max 30,000,000 × 100 would exceed
                    // Integer.MAX_VALUE. With max 120000 and 50 percent, the result is 60000.
                    progressBar.setSecondaryProgress((int) ((long) progressBar.getMax() * percent / 100));
                }
                MethodBeat.o(162);
            }

            @Override
            public void onCompletion(boolean isLoop, int seq) {
                MethodBeat.i(169);
                Logger.debug(TAG, "onCompletion: " + isLoop + "," + seq);
                if (eventListener != null) {
                    eventListener.onCompletePlayback(AdVideoView.this, new Bundle());
                }
                // Polling stops at the end and the bar is pinned to its maximum, so the last
                // one-second sample does not leave it short of full.
                stopProgressUpdates();
                if (progressBar != null) {
                    progressBar.setProgress(progressBar.getMax());
                }
                MethodBeat.o(169);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
                MethodBeat.i(172);
                Logger.debug(TAG, "onVideoSizeChanged: height=" + width + ",height=" + height + ",i2=" + sar_num + ",i3=" + sar_den);
                MethodBeat.o(172);
            }

            @Override
            public void onReportPlayData(QkmPlayData qkmPlayData) {
                MethodBeat.i(174);
                Logger.debug(TAG, "onReportPlayData: " + qkmPlayData.toString());
                MethodBeat.o(174);
            }

            @Override
            public void onReplay(boolean toLoop) {
                MethodBeat.i(176);
                Logger.debug(TAG, "onReplay: " + toLoop);
                MethodBeat.o(176);
            }
        });
        // The player is added before the bar, so the bar comes later in child order and draws over
        // the video.
        addView(player, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        player.setFocusable(false);
        MethodBeat.o(163);
    }

    private void setupBottomBar(@NonNull Context context) {
        MethodBeat.i(170);
        // Without a player no bar is built, which is why later bar code checks bottomContainer and
        // progressBar for null.
        if (player == null) {
            MethodBeat.o(170);
            return;
        }
        // Inflated without a parent, so its layout params are set by hand below before it is
        // added.
        bottomContainer = (LinearLayout) LayoutInflater.from(context).inflate(com.telrivex.shengba.R.layout.layout_advideo_view_bottom_container, null);
        actionButton = bottomContainer.findViewById(com.telrivex.shengba.R.id.btn_action);
        progressBar = bottomContainer.findViewById(com.telrivex.shengba.R.id.sb_progress);
        timeView = bottomContainer.findViewById(com.telrivex.shengba.R.id.tv_time);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(182);
                // The button's selected state marks paused; a click flips between pause and start
                // from the player's live state, not from the button's.
                if (player.QkmIsPlaying()) {
                    player.QkmPause();
                    actionButton.setSelected(true);
                } else {
                    player.QkmStart();
                    actionButton.setSelected(false);
                }
                MethodBeat.o(182);
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MethodBeat.i(164);
                // Runs for both user drags and poller updates; the total comes from the cached
                // duration, so before prepare it shows zero.
                String text = String.format("%s/%s", TimeFormatUtils.formatTime(progress), TimeFormatUtils.formatTime(duration));
                timeView.setText(text);
                MethodBeat.o(164);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MethodBeat.i(166);
                tracking = true;
                MethodBeat.o(166);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MethodBeat.i(168);
                tracking = false;
                // Seeking happens only when the drag ends, using the final thumb position, not on
                // every drag step.
                player.QkmSeekTo(seekBar.getProgress());
                MethodBeat.o(168);
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomContainer.setLayoutParams(layoutParams);
        addView(bottomContainer);

        // Hidden until toggleProgressController(true) is called.
        bottomContainer.setVisibility(GONE);
        MethodBeat.o(170);
    }

    @Override
    public void startPlayback() {
        MethodBeat.i(175);
        if (player != null) {
            if (!TextUtils.isEmpty(videoPath)) {
                // Preloads from the saved position, e.g. a stop at 5000 followed by a start begins
                // at 5000; with an empty path nothing plays, yet the listener below is still told
                // playback started.
                player.QkmPreload(videoPath, 0, playbackPosition);
                player.QkmStart();
            }
        }
        if (eventListener != null) {
            eventListener.onStartsPlayback(AdVideoView.this, new Bundle());
        }
        MethodBeat.o(175);
    }

    @Override
    public void stopPlayback() {
        MethodBeat.i(177);
        if (player != null) {
            // The position is read before QkmReset so the next startPlayback can resume from it.
            playbackPosition = player.QkmGetCurrentPos();
            player.QkmReset();
        }
        if (eventListener != null) {
            eventListener.onStopPlayback(AdVideoView.this, new Bundle());
        }
        MethodBeat.o(177);
    }

    @Override
    public void setVolume(int volume) {
        MethodBeat.i(178);
        if (player != null) {
            player.QkmSetVolume(volume);
        }
        MethodBeat.o(178);
    }

    @Override
    public void seekTo(long position) {
        MethodBeat.i(179);
        if (player != null) {
            // Passes straight through; the poller keeps running and picks up the new position on
            // its next tick.
            player.QkmSeekTo(position);
        }
        MethodBeat.o(179);
    }

    @Override
    public void recycle() {
        MethodBeat.i(180);
        if (player != null) {
            // Polling stops before the player is destroyed and nulled, because the poll's map step
            // reads player without a null check.
            stopProgressUpdates();
            player.QkmDestroy();
            player = null;
        }
        MethodBeat.o(180);
    }

    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void setTrdPlayerViewEventListener(TrdPlayerViewEventListener trdPlayerViewEventListener) {
        // A null listener is ignored, so the previously set listener stays in place.
        if (trdPlayerViewEventListener != null) {
            this.eventListener = trdPlayerViewEventListener;
        }
    }

    @Override
    public void pause() {
        MethodBeat.i(186);
        if (player != null) {
            player.QkmPause();
        }
        MethodBeat.o(186);
    }

    @Override
    public void resume() {
        MethodBeat.i(188);
        if (player != null) {
            player.QkmResume();
        }
        MethodBeat.o(188);
    }

    @Override
    public boolean isPlaying() {
        MethodBeat.i(191);
        // Reports not playing once the player has been recycled.
        if (player == null) {
            MethodBeat.o(191);
            return false;
        }
        MethodBeat.o(191);
        return player.QkmIsPlaying();
    }

    @Override
    public long getDuration() {
        MethodBeat.i(193);
        long duration;
        if (player != null) {
            // Reads the live duration from the player rather than the cached field; returns 0
            // after recycle.
            duration = player.QkmGetDuration();
            MethodBeat.o(193);
            return duration;
        }
        MethodBeat.o(193);
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        MethodBeat.i(196);
        long position;
        if (player != null) {
            position = player.QkmGetCurrentPos();
            MethodBeat.o(196);
            return position;
        }
        MethodBeat.o(196);
        return 0;
    }

    @Override
    public boolean toggleProgressController(boolean flag) {
        MethodBeat.i(198);
        // Only shows or hides the bar; it returns true even when no bar exists.
        if (bottomContainer != null) {
            if (flag) {
                bottomContainer.setVisibility(VISIBLE);
            } else {
                bottomContainer.setVisibility(GONE);
            }
        }
        MethodBeat.o(198);
        return true;
    }

    /**
     * Dispatches string commands to the player. Only the get commands return a value; every other
     * command, an unknown id, an empty id or a recycled player yields null. Bad arguments are
     * logged, not thrown.
     */
    @Override
    public Object evaluateCommand(String cmdId, Object... params) {
        MethodBeat.i(204);
        if (TextUtils.isEmpty(cmdId)) {
            MethodBeat.o(204);
            return null;
        } else if ("QKM_SET_AUTO_AUDIO_FOCUS".equals(cmdId)) {
            if (player != null) {
                if (params != null && params.length > 0) {
                    // The instanceof check alone already rejects null; only the first element is
                    // used.
                    if (params[0] != null && params[0] instanceof Boolean) {
                        player.QkmSetAutoAudioFocus((Boolean) params[0]);
                    } else {
                        Logger.error(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the first bit of the array is not boolean");
                    }
                } else {
                    Logger.error(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the array is null");
                }
            }
        } else if ("QKM_GET_IS_AUTO_AUDIO_FOCUS".equals(cmdId)) {
            if (player != null) {
                boolean autoFocus = player.QkmGetIsAutoAudioFocus();
                MethodBeat.o(204);
                return autoFocus;
            }
        } else if ("QKM_REQUEST_AUDIO_FOCUS".equals(cmdId)) {
            if (player != null) {
                player.QkmRequestAudioFocus();
            }
        } else if ("QKM_RELEASE_AUDIO_FOCUS".equals(cmdId)) {
            if (player != null) {
                player.QkmReleaseAudioFocus();
            }

        } else if ("QKM_MUTE".equals(cmdId)) {
            if (player != null) {
                player.QkmMute();
            }
        } else if ("QKM_UNMUTE".equals(cmdId)) {
            if (player != null) {
                player.QkmUnMute();
            }
        } else if ("QkmSetVerion".equals(cmdId)) {
            if (player != null) {
                if (params != null && params.length > 0) {
                    if (params[0] != null && params[0] instanceof Integer) {
                        player.QkmSetVerion((Integer) params[0]);
                    } else {
                        Logger.error(TAG, "QkmSetVerion  error,the first bit of the array is not Integer");
                    }
                } else {
                    Logger.error(TAG, "QkmSetVerion  error,the array is null");
                }
            }
        } else if ("QKM_GET_PLAY_DATA".equals(cmdId)) {
            if (player != null) {
                QkmPlayData playData = player.getPlayDat();
                MethodBeat.o(204);
                return playData;
            }
        } else if ("QKM_GET_SDK_REPORT".equals(cmdId)) {
            if (player != null) {
                Object sdkReport = player.QkmGetSdkReport();
                MethodBeat.o(204);
                return sdkReport;
            }
        } else {
            MethodBeat.o(204);
            return null;
        }
        MethodBeat.o(204);
        return null;
    }

    // Polls the playback position once a second and mirrors it on the seek bar.
    private void startProgressUpdates() {
        MethodBeat.i(208);
        if (progressBar == null) {
            MethodBeat.o(208);
            return;
        }
        stopProgressUpdates();
        // Emits at once and then every 1000 ms on RxJava's computation scheduler by default, so
        // the map step reads the position off the main thread. observeOn moves the seek bar update
        // to the main thread, and onBackpressureDrop discards ticks if the main thread falls
        // behind.
        progressDisposable = Flowable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) throws Exception {
                        MethodBeat.i(136);
                        Integer position = (int) player.QkmGetCurrentPos();
                        MethodBeat.o(136);
                        return position;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer progress) throws Exception {
                        MethodBeat.i(184);
                        // A drag in progress keeps its thumb; the release seeks there.
                        if (!tracking) {
                            progressBar.setProgress(progress);
                        }
                        MethodBeat.o(184);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MethodBeat.i(153);
                        // An error is printed and ends the stream; polling restarts only on the
                        // next startProgressUpdates call.
                        throwable.printStackTrace();
                        MethodBeat.o(153);
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }, new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        MethodBeat.i(139);
                        // Requests without bound, so ticks flow as fast as the interval produces
                        // them.
                        subscription.request(Long.MAX_VALUE);
                        MethodBeat.o(139);
                    }
                });
        MethodBeat.o(208);
    }

    private void stopProgressUpdates() {
        MethodBeat.i(210);
        // Can be called repeatedly and before any poll has started; an already disposed
        // subscription is left alone.
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
        MethodBeat.o(210);
    }

    @Override
    public void destroyDrawingCache() {
        MethodBeat.i(212);
        // Polling also stops when the drawing cache is destroyed, in addition to recycle,
        // completion and seek start.
        super.destroyDrawingCache();
        stopProgressUpdates();
        MethodBeat.o(212);
    }
}
