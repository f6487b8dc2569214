package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the selected level's MP4 through the platform MediaPlayer instead of ExoPlayer. The
 * protected no-argument constructor is used, so exoPlayer and cache stay null here. Every
 * inherited method that touches them must be overridden in this class.
 */
public class AndroidMediaPlayer extends ExoMediaPlayer implements UrlDownloadThread.DownloadListener {

    UrlDownloadThread downloadThread;
    int bufferedPercent = 0;
    
    MediaPlayer mediaPlayer;
    /**
     * sourceSet becomes true after setDataSource, and prepared after onPrepared. reset() clears
     * both.
     */
    boolean sourceSet = false;
    boolean prepared = false;
    boolean pauseRequested = false;
    boolean completed = false;
    boolean buffering = false;
    
    /**
     * Creates a player backed by the Android MediaPlayer.
     */
    public AndroidMediaPlayer(Context context) {
        this.context = context;
        handler = new Handler(this.context.getMainLooper());
        
        prefs = this.context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        serverList = new ServerPool(this, searchServers);
        
        tracker = new PlaybackTracker(this);
        
        mediaPlayer = new android.media.MediaPlayer();
        
        // The seek is applied before start, so playback begins at seekOffset. When a pause is
        // requested, the player is prepared but left stopped.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seek to the requested offset.
                mediaPlayer.seekTo((int)seekOffset);
                // Start play back.
                if (!pauseRequested) mp.start();
                // prepared is set only after the seek, so getCurrentPosition() keeps returning
                // seekOffset until then.
                prepared = true;
                notifyListeners();
            }
        });
        
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });
        
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                setVideoSize(width, height);
            }
        });
        
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener. reset() keeps the current position in seekOffset for a
                // retry.
                reset();
                notifyListeners();
                return true;
            }
        });
        
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // pauseRequested is set so resume() does not restart a finished video.
                completed = true;
                pauseRequested = true;
                notifyListeners();
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        buffering = true;
                        break;
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        buffering = false;
                        break;
                }
                notifyListeners();
                return false;
            }
        });
    }

    /**
     * seekOffset must be captured first. While prepared is still true, getCurrentPosition() reads
     * the live MediaPlayer position; after the flags clear, it would return the old seekOffset.
     * The MediaPlayer is reset last and then needs a new data source, which is why sourceSet is
     * cleared.
     */
    private void reset() {
        // Keep track of the last seek location.
        seekOffset = getCurrentPosition();
        // Reset state flags.
        sourceSet = false;
        prepared = false;
        bufferedPercent = 0;
        completed = false;
        buffering = false;

        // Cancel threads.
        if (searchThread != null && searchThread.isAlive()) {
            searchThread.cancel();
            searchThread = null;
        }
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.cancel();
            downloadThread = null;
        }
        
        // Reset the player to try again.
        mediaPlayer.reset();
    }
    
    @Override
    public void setSurface(Surface newSurface) {
        if (surface != newSurface) {
            // Store the new surface.
            surface = newSurface;
            // Set the surface for the player.
            mediaPlayer.setSurface(newSurface);
        }
    }
    
    @Override
    public void setDisplay(SurfaceHolder display) {
        // Remove the callback from any earlier holder.
        if (this.surfaceHolder != null && surfaceCallback != null) {
            this.surfaceHolder.removeCallback(surfaceCallback);
        }
        // Record which surface holder we're using.
        this.surfaceHolder = display;
        
        // If the surface is available, set it immediately.
        if (display.getSurface().isValid()) {
            mediaPlayer.setSurface(display.getSurface());
        }
        
        // Add listener for surface creation/destroy/change.
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set the surface.
                mediaPlayer.setSurface(holder.getSurface());
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
                // Do nothing.
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clear the surface.
                mediaPlayer.setSurface(null);
            }
        };
        this.surfaceHolder.addCallback(surfaceCallback);
        updateScreenOn();
    }
    
    public String getSourceUrl() throws JSONException {
        // Requires a loaded manifest. The "/../" names a file next to the manifest once the path
        // is normalized, for example ".../v/index.json/../low.mp4". Without a level mp4, the
        // manifest's "orimp4" is used; if that is absent too, a JSONException is thrown.
        if (qualityLevels[selectedLevel].mp4 != null) {
            return url + "/../" + this.qualityLevels[this.selectedLevel].mp4;
        } else {
            return url + "/../" + this.manifest.getString("orimp4");
        }
    }

    /**
     * The superclass choice, including any saved quality label, is replaced here by the
     * 360P-or-first default.
     */
    @Override
    public void loadManifest(JSONObject manifest) {
        // Call super implementation to load manifest data and the level list.
        super.loadManifest(manifest);

        // Initialize the selected level to 360P.
        selectedLevel = 0;
        for (int i = 0; i < qualityLevels.length; i++) {
            if (qualityLevels[i].name.equals("360P")) {
                selectedLevel = i;
                break;
            }
        }
        
        // AndroidMediaPlayer does not use the byte cache.
        cache = null;
    }

    @Override
    public void prepareSource(final UrlResolver resolver) {
        // Posted to the main handler so all MediaPlayer calls run on one thread, whichever thread
        // delivers the resolver.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // reset() comes first because MediaPlayer accepts setDataSource only in its
                    // Idle state.
                    mediaPlayer.reset();
                    // Resolve the source URL and set it on the player.
                    mediaPlayer.setDataSource(context, Uri.parse(resolver.resolve(ProxyServerThread.wrap(getSourceUrl()))));
                    // The player is now ready to be prepared.
                    sourceSet = true;
                    // Start seeking to/loading the stream and buffering.
                    mediaPlayer.prepareAsync();
                } catch (IOException exception) {
                    // On failure sourceSet stays false, so the next play() starts the download
                    // thread again.
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(exception));
                } catch (JSONException exception) {
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(exception));
                }
            }
        });
    }

    @Override
    public void play()
    {
        // The flags are cleared even when the state is not Prepared yet, so a later onPrepared
        // starts playback.
        pauseRequested = false;
        completed = false;
        
        if (state != PlayerState.Prepared)
        {
            return;
        }
        
        // If the source is already set, just start the media player.
        if (sourceSet)
        {
            mediaPlayer.start();
        }
        else
        {
            // Otherwise, start the download thread.
            try
            {
                // A download that is already running is not started twice.
                if (downloadThread == null || !downloadThread.isAlive())
                {
                    downloadThread = new UrlDownloadThread(this, getSourceUrl(), this);
                    downloadThread.start();
                }
            }
            catch (JSONException exception)
            {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(exception));
            }
        }
        notifyListeners();
    }
    
    @Override
    public void pause() {
        // Before preparation only the flag is recorded; onPrepared then leaves the player stopped.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Keep track of last position requested for pause.
        pauseRequested = true;
        notifyListeners();
    }
    
    @Override
    public void stop() {
        if (this.searchThread != null && this.searchThread.isAlive()) {
            this.searchThread.cancel();
            this.searchThread = null;
        }
        
        // Reset the player in case it (re)starts.
        reset();
        pauseRequested = false;
        url = null;
        duration = -1;
        manifest = null;
        qualityLevels = null;
        cache = null;
        seekOffset = 0;
        setVideoSize(-1, -1);
        // Reset servers.
        serverList = new ServerPool(this, searchServers);
        resolver = null;
        
        setState(PlayerState.Idle);
    }
    
    @Override
    public void seekTo(long milliseconds) {
        // Keep track of the seek location to apply it after the movie starts.
        this.seekOffset = milliseconds;
        // If the media player is already prepared, request a seek, otherwise the seek will be triggered
        // by the media player once it loads the stream (OnPreparedListener). In this class, the seekOffset is used
        // only as an apply-offset value.
        if (prepared) {
            mediaPlayer.seekTo((int)milliseconds);
        }
        // Any seek leaves the PlaybackCompleted state.
        completed = false;
        notifyListeners();
    }
    
    @Override
    public void suspend() {
        // reset() drops the source but keeps the position in seekOffset, so a later play() reloads
        // from there.
        paused = true;
        // Clear state until the user is ready to actually play.
        reset();
        notifyListeners();
    }

    @Override
    public boolean isSuspended() {
        return paused;
    }

    @Override
    public void resume() {
        paused = false;

        if (this.searchThread != null && this.searchThread.isAlive()) {
            this.searchThread.interrupt();
        }
        
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
        }
        
        // If we are resuming we don't want to be paused.
        if (!pauseRequested) {
            // play() still does nothing unless the state is Prepared.
            play();
        }
        
        notifyListeners();
    }
    
    @Override
    public long getCurrentPosition() {
        // If we play from pause, we first call seekTo(lastPauseLoc) before calling play()
        // so return the last requested seek location until player is prepared.
        return !prepared ? seekOffset : mediaPlayer.getCurrentPosition();
    }
    
    @Override
    public int getBufferedPercent() {
        return this.bufferedPercent;
    }
    
    /**
     * Example: 40 percent of a 150.0 s duration gives 60000 ms.
     */
    @Override
    public long getBufferedPosition() {
        // Get the buffered time of the movie out of bufferedPercent
        return (long)(bufferedPercent / 100.0 * duration * 1000);
    }
    
    @Override
    public int getCurrentTrack() {
        // Always retrieving the first track for now.
        return 0;
    }
    
    @Override
    public boolean isPlaying() {
        // Is playing when we can reasonably hope to give the user what he wants: when we are
        // playing or buffering.
        return getState() == PlayerState.Buffering || getState() == PlayerState.PLAYING;
    }
    
    /**
     * Without a data source, a running download counts as buffering. Once a source is set,
     * completion is checked before the MediaPlayer's own playing flag. A prepared player that is
     * neither playing nor paused reports Buffering, which covers prepareAsync still loading.
     */
    @Override
    public PlayerState getState() {
        switch (this.state) {
            case Idle:
                return PlayerState.Idle;
            case Preparing:
                return isSuspended() ? PlayerState.PreparingPaused : PlayerState.Preparing;
            case Prepared:
                if (!sourceSet) {
                    // Is downloading state: if downloading and pauseRequested, the state is paused, if buffering and not paused, return buffering
                    if (downloadThread != null && downloadThread.isAlive()) {
                        return pauseRequested ? PlayerState.Paused :
                            isSuspended() ? PlayerState.BufferingPaused : PlayerState.Buffering;
                    }
                    return PlayerState.Prepared;
                }
                if (completed) {
                    return PlayerState.PlaybackCompleted;
                }
                if (mediaPlayer.isPlaying()) {
                    if (buffering) {
                        return pauseRequested ? PlayerState.Paused : PlayerState.Buffering;
                    }
                    return PlayerState.PLAYING;
                }
                if (pauseRequested) {
                    return PlayerState.Paused;
                }
                return PlayerState.Buffering;
            // Uh-oh, this switch is non-exhaustive :/
            default:
                return PlayerState.Prepared;
        }
    }
    
    @Override
    public void setQuality(int level, boolean persist) {
        if (qualityLevels == null ||
            level >= qualityLevels.length ||
            level == selectedLevel) {
            return;
        }
        
        // Set to the new level.
        selectedLevel = level;
        
        // Cannot guess at screen resolution for audio-only (quality height == 0).
        if (qualityLevels[selectedLevel].height <= 0) {
            setVideoSize(-1, -1);
        }
        
        // Reset so we can replay with the new mp4 source.
        reset();
        
        // If persist is set, cache the quality level for future videos.
        if (persist) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("qualityLabel", qualityLevels[level].label);
            editor.apply();
        }
        
        // reset() saved the position, so play() loads the new MP4 from the same time unless the
        // user paused.
        if (!pauseRequested) {
            play();
        }
    }

    @Override
    public double getPlaybackSpeed() {
        // The speed is fixed at 1, and setPlaybackSpeed() does nothing.
        return 1;
    }

    @Override
    public void setPlaybackSpeed(double speed) {
        // Playback speed not supported by MediaPlayer.
    }
    
    /**
     * Release the player's resources (useful mostly for streaming).
     */
    @Override
    public void release() {
        // Stop playback and reset.
        if (state != PlayerState.Idle) {
            stop();
        }
        // Stop listening for surface events.
        if (this.surfaceHolder != null && surfaceCallback != null) {
            this.surfaceHolder.removeCallback(surfaceCallback);
            surfaceCallback = null;
        }
        // Released after stop(), so this instance cannot play again.
        mediaPlayer.release();
    }
}
