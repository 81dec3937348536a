package com.qukan.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.qukan.media.player.utils.IQkmPlayer;

import java.io.IOException;

/**
 * Stand-in for the media player's view: a SurfaceView that hands playback to
 * android.media.MediaPlayer and reports its events to the listeners it was given. Volume runs
 * from 0 to 100. Version, codec, aspect ratio and log level have no MediaPlayer counterpart.
 */
public class QkmPlayerView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private IQkmPlayer.OnErrorListener errorListener;
    private IQkmPlayer.OnInfoListener infoListener;
    private IQkmPlayer.OnRenderClickListener renderClickListener;
    private String url;
    private String extraInfo;
    private long startPosition;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean renderStarted;
    private boolean loop;
    private boolean muted;
    private boolean autoAudioFocus;
    private float volume = 100;
    private int completions;

    public QkmPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderClickListener != null) {
                    renderClickListener.onRenderClick();
                }
            }
        });
    }

    public QkmPlayerView QkmSetVerion(int version) {
        return this;
    }

    public QkmPlayerView QkmEnableMediaCodec(boolean enable) {
        return this;
    }

    public QkmPlayerView QkmSetAspectRatio(IQkmPlayer.AspectRatio aspectRatio) {
        return this;
    }

    public QkmPlayerView QkmSetLogLevel(int level) {
        return this;
    }

    public QkmPlayerView QkmSetLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public QkmPlayerView QkmSetVolume(float volume) {
        this.volume = volume;
        applyVolume();
        return this;
    }

    public QkmPlayerView QkmInitPlayer(String tag) {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startPosition > 0) {
                    mp.seekTo((int) startPosition);
                }
                if (infoListener != null) {
                    infoListener.onPrepared();
                }
                if (startWhenPrepared) {
                    QkmStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (infoListener != null) {
                    infoListener.onCompletion(loop, ++completions);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorListener != null) {
                    errorListener.onError(what);
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (infoListener == null) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    infoListener.onBufferingStart(extra);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    infoListener.onBufferingEnd(extra);
                } else {
                    infoListener.onInfo(what);
                }
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (infoListener != null) {
                    infoListener.onSeekLoadComplete(mp.getCurrentPosition());
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (infoListener != null) {
                    infoListener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (infoListener != null) {
                    infoListener.onVideoSizeChanged(width, height, 1, 1);
                }
            }
        });
        applyVolume();
        return this;
    }

    public void QkmSetExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setOnErrorListener(IQkmPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(IQkmPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnRenderClickListener(IQkmPlayer.OnRenderClickListener listener) {
        renderClickListener = listener;
    }

    /** Loads url asynchronously; playback will begin at startPosition milliseconds. */
    public void QkmPreload(String url, int type, long startPosition) {
        QkmReset();
        this.url = url;
        this.startPosition = startPosition;
        try {
            player.setDataSource(url);
            player.setLooping(loop);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) {
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    public void QkmStart() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (autoAudioFocus) {
            QkmRequestAudioFocus();
        }
        player.start();
        if (!renderStarted) {
            renderStarted = true;
            if (infoListener != null) {
                infoListener.onRenderStart();
            }
        }
    }

    public void QkmPause() {
        if (QkmIsPlaying()) {
            player.pause();
        }
    }

    public void QkmResume() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void QkmSeekTo(long position) {
        if (!prepared) {
            return;
        }
        if (infoListener != null) {
            infoListener.onSeekStart((int) position);
        }
        player.seekTo((int) position);
    }

    public boolean QkmIsPlaying() {
        return prepared && player.isPlaying();
    }

    public long QkmGetDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long QkmGetCurrentPos() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void QkmReset() {
        player.reset();
        prepared = false;
        startWhenPrepared = false;
        renderStarted = false;
    }

    public void QkmDestroy() {
        QkmReleaseAudioFocus();
        player.release();
        player = null;
        prepared = false;
    }

    public void QkmMute() {
        muted = true;
        applyVolume();
    }

    public void QkmUnMute() {
        muted = false;
        applyVolume();
    }

    public void QkmSetAutoAudioFocus(boolean autoAudioFocus) {
        this.autoAudioFocus = autoAudioFocus;
    }

    public boolean QkmGetIsAutoAudioFocus() {
        return autoAudioFocus;
    }

    public void QkmRequestAudioFocus() {
        audioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void QkmReleaseAudioFocus() {
        audioManager().abandonAudioFocus(null);
    }

    public QkmPlayData getPlayDat() {
        return new QkmPlayData(url, QkmGetCurrentPos(), QkmGetDuration());
    }

    public String QkmGetSdkReport() {
        return "extra=" + extraInfo + ", " + getPlayDat() + ", completions=" + completions;
    }

    private AudioManager audioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void applyVolume() {
        if (player != null) {
            float level = muted ? 0 : volume / 100f;
            player.setVolume(level, level);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
