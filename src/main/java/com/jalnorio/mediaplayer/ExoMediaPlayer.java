package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base ExoPlayer-backed interface implementation.
 */
public class ExoMediaPlayer implements JalnorioMediaPlayer, ServerSearchThread.ServerSearchListener {
    
    Context context;
    Handler handler;
    /**
     * Copy-on-write, so listeners may add or remove themselves while a notification loop is
     * running.
     */
    private final CopyOnWriteArraySet<PlayerListener> listeners =
        new CopyOnWriteArraySet<PlayerListener>();
    protected static final String prefsFileName = "JalnorioMediaPlayerPrefsFile";
    SharedPreferences prefs;
    
    ServerSearchThread searchThread;
    protected static final String searchServers[] = {
        "http://1.searchvideo.example/search_servers",
        "http://2.searchvideo.example/search_servers",
        "http://3.searchvideo.example/search_servers"
    };
    ServerPool serverList;
    UrlResolver resolver;
    
    String url = null;
    
    PlayerState state = PlayerState.Idle;
    Surface surface = null;
    SurfaceHolder surfaceHolder;
    SurfaceHolder.Callback surfaceCallback;
    
    // The duration of the movie as reported in the manifest.
    double duration = -1;
    
    JSONObject manifest;
    // Seek offset is the time position (in milliseconds) the user last seeked to.
    long seekOffset = 0;

    // Playback speed scales the time elapsed since seekOffset.
    double playbackSpeed = 1.0;
    
    QualityLevel qualityLevels[];
    int selectedLevel;
    
    ByteCache cache;
    int cacheSize;
    
    PlaybackTracker tracker;

    ExoSampleSource source;
    MediaCodecVideoTrackRenderer videoRenderer = null;
    MediaCodecAudioTrackRenderer audioRenderer = null;
    
    int videoWidth = -1;
    int videoHeight = -1;
    
    boolean paused = false;
    boolean keepScreenOnEnabled = true;
    
    ExoPlayer exoPlayer;

    /**
     * protected constructor for use in subclasses.
     */
    protected ExoMediaPlayer() { }
    
    /**
     * Creates an ExoMediaPlayer instance backed by an ExoPlayer with the given buffering parameters.
     */
    public ExoMediaPlayer(Context context, int bufferSegments, int bufferMs) {
        this.context = context;
        // All listener callbacks are posted to this main-thread handler. Listeners therefore run
        // on the UI thread even when a state change comes from the search or proxy threads.
        handler = new Handler(this.context.getMainLooper());
        
        prefs = this.context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        serverList = new ServerPool(this, searchServers);
        
        // Use half of the maximum VM heap size, up to a maximum of 50MB.
        cacheSize = Math.min(50*1024*1024, (int)(Runtime.getRuntime().maxMemory()/2));
        // For example, a 64MB heap gives a 32MB cache, and a 256MB heap is capped at 50MB.
        cache = new ByteCache(cacheSize);
        
        // The first argument is the renderer count. It must match the two renderers, video and
        // audio, passed to prepare() in prepareRenderers().
        exoPlayer = ExoPlayer.Factory.newInstance(2, bufferSegments, bufferMs);
        
        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException exception) {
            }
            
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                notifyListeners();
            }
            
            @Override
            public void onPlayWhenReadyCommitted() {
            }
        });
        
        tracker = new PlaybackTracker(this);
    }
    
    @Override
    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }
    
    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Screen-on is refreshed right away on the caller's thread. Only the listener callbacks are
     * deferred to the handler.
     */
    protected void notifyListeners() {
        updateScreenOn();
        for (final PlayerListener listener : listeners) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(ExoMediaPlayer.this);
                }
            });
        }
    }
    
    protected void setState(PlayerState newState) {
        state = newState;
        notifyListeners();
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
    
    @Override
    public void setSearchServers(String[] servers) {
        this.serverList = new ServerPool(this, servers);
    }
    
    @Override
    public void setResolverServers(String[] servers) {
        this.resolver = new UrlResolver(this, servers);
    }
    
    @Override
    public void setKeepScreenOn(boolean enabled) {
        keepScreenOnEnabled = enabled;
        updateScreenOn();
    }
    
    /**
     * The screen is kept awake only while video is actually playing with a known size. Paused,
     * buffering and audio-only (size -1) states let the screen sleep.
     */
    void updateScreenOn() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(keepScreenOnEnabled &&
                getState() == PlayerState.PLAYING &&
                getVideoHeight() > 0 && getVideoWidth() > 0);
        }
    }
    
    /**
     * Passing the surface that is already set does nothing.
     */
    public void setSurface(Surface newSurface) {
        if (surface != newSurface) {
            // Store the new surface.
            surface = newSurface;
            // Set the surface on the video renderer.
            if (videoRenderer != null) {
                // This call blocks, so the renderer holds the new surface before the seek below is
                // issued.
                exoPlayer.blockingSendMessage(
                    videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, newSurface);
            }
            // If we have assigned a surface to this player, seek the player.
            if (surface != null) {
                // The seek also resets seekOffset to the scaled playback position.
                seekTo(getCurrentPosition());
            }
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
            setSurface(display.getSurface());
        }
        
        // Add listener for surface creation/destroy/change.
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set the surface.
                setSurface(holder.getSurface());
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
                // Do nothing.
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clear the surface.
                setSurface(null);
            }
        };
        this.surfaceHolder.addCallback(surfaceCallback);
        updateScreenOn();
    }
    
    /**
     * The source and renderers are built only while source is null; setQuality() and stop() clear
     * it to force a rebuild. The new source starts at the player's current position, so a rebuild
     * resumes where playback was.
     */
    void prepareRenderers() {
        if (source == null) {
            source = new ExoSampleSource(exoPlayer.getCurrentPosition(), this);
            videoRenderer = new MediaCodecVideoTrackRenderer(
                source,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                -1,
                handler,
                new MediaCodecVideoTrackRenderer.EventListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height,
                                                   float pixelWidthHeightRatio) {
                        setVideoSize(width, height);
                    }
                    
                    @Override
                    public void onDrawnToSurface(Surface surface) {
                    }
                    
                    @Override
                    public void onDroppedFrames(int count, long elapsed) {
                    }
                    
                    @Override
                    public void onDecoderInitializationError(
                            MediaCodecTrackRenderer.DecoderInitializationException exception) {
                    }
                    
                    @Override
                    public void onCryptoError(MediaCodec.CryptoException exception) {
                    }
                }, 50);
            audioRenderer = new MediaCodecAudioTrackRenderer(source);
            exoPlayer.prepare(videoRenderer, audioRenderer);
            // Not blocking here because prepare() was just queued. The surface may still be null;
            // setSurface() supplies it later.
            exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }
    
    @Override
    public void suspend() {
        paused = true;
        notifyListeners();
    }
    
    @Override
    public boolean isSuspended() {
        return paused;
    }
    
    @Override
    public void resume() {
        paused = false;
        
        // Only live threads are interrupted. A finished or never-started thread is left alone.
        if (this.searchThread != null && this.searchThread.isAlive()) {
            this.searchThread.interrupt();
        }
        
        if (source != null) {
            ProxyServerThread proxyThread = source.getProxyThread();
            if (proxyThread != null && proxyThread.isAlive()) {
                proxyThread.interrupt();
            }
        }
        
        notifyListeners();
    }
    
    @Override
    public void play() {
        // Ignored in every other state, for example while the manifest search is still running.
        if (state == PlayerState.Prepared) {
            prepareRenderers();
            exoPlayer.setPlayWhenReady(true);
        }
    }
    
    @Override
    public void prepare() {
        // This is a no-op without a URL or while a search is already running, so repeated calls
        // never start a second search.
        if (url == null || url.equals("") ||
            (this.searchThread != null && this.searchThread.isAlive())) {
            return;
        }
    
        // Start the search thread.
        this.searchThread = this.createSearchThread();
        // The state is set before the thread starts, so the thread's later move to Prepared cannot
        // be overwritten by Preparing.
        setState(PlayerState.Preparing);
    
        // Search servers in the background to find all the available resolutions.
        this.searchThread.start();
    }
    
    /**
     * Returns the time for which the movie will play.
     * 
     */
    @Override
    public long getDuration() {
        // The manifest duration is in seconds; for example, 12.3456 s becomes 12346 ms. A value of
        // -1 means no manifest is loaded.
        if (duration < 0) {
            return -1;
        } else {
            return Math.round(duration * 1000);
        }
    }
    
    /**
     * Returns whether the movie is currently playing.
     */
    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }
    
    /**
     * Getter method for the percentage of movie that has downloaded.
     */
    @Override
    public int getBufferedPercent() {
        long bufferedPosition = getBufferedPosition();
        long duration = getDuration();
        
        // This covers an unknown duration (-1) as well as zero, so there is no division by zero.
        // Example: 30000 ms buffered of 120000 ms gives 25.
        if (duration <= 0) {
            return 0;
        }
        
        return (int)(bufferedPosition * 100 / duration);
    }
    
    /**
     * Getter method for the number of milliseconds downloaded into the player.
     * 
     * The time buffered past seekOffset is scaled by the playback speed.
     */
    @Override
    public long getBufferedPosition() {
        // Example: seekOffset 10000, ExoPlayer buffered to 14000 and speed 2 give (4000 * 2) +
        // 10000 = 18000 ms.
        return (long)((exoPlayer.getBufferedPosition() - seekOffset) * playbackSpeed + seekOffset);
    }
    
    /**
     * Getter method for the movie playback time.
     * 
     * The time played past seekOffset is scaled by the playback speed.
     */
    @Override
    public long getCurrentPosition() {
        // Uses the same scaling as getBufferedPosition(), but the product is truncated before
        // seekOffset is added.
        return (long)((exoPlayer.getCurrentPosition() - seekOffset) * playbackSpeed) + seekOffset;
    }
    
    @Override
    public int getCurrentTrack() {
        // ExoMediaPlayer requires no tracks, so return constant.
        return 0;
    }
    
    @Override
    public PlayerState getState() {
        // Combines the internal state and the ExoPlayer state into one PlayerState. PLAYING
        // requires both STATE_READY and playWhenReady.
        switch (state) {
            case Idle:
                return PlayerState.Idle;
            case Preparing:
                return isSuspended() ? PlayerState.PreparingPaused : PlayerState.Preparing;
            case Prepared:
                switch (exoPlayer.getPlaybackState()) {
                    case ExoPlayer.STATE_PREPARING:
                    case ExoPlayer.STATE_BUFFERING:
                        // A player that is not meant to play reports Paused. A suspended player
                        // still waiting for data reports BufferingPaused.
                        return !exoPlayer.getPlayWhenReady() ? PlayerState.Paused :
                            isSuspended() ? PlayerState.BufferingPaused : PlayerState.Buffering;
                    case ExoPlayer.STATE_READY:
                        return !exoPlayer.getPlayWhenReady() ? PlayerState.Paused : PlayerState.PLAYING;
                    case ExoPlayer.STATE_ENDED:
                        return PlayerState.PlaybackCompleted;
                    default:
                        return PlayerState.Prepared;
                }
            // Uh-oh, this switch is non-exhaustive :/
            default:
                return PlayerState.Prepared;
        }
    }
    
    /**
     * Gets the available quality levels for making quality menus.
     */
    @Override
    public String[] getQualityLabels() {
        String[] labels;
        if (this.qualityLevels == null) {
            labels = null;
        } else {
            labels = new String[this.qualityLevels.length];
            for (int i = 0; i < labels.length; ++i) {
                labels[i] = this.qualityLevels[i].label;
            }
        }
        return labels;
    }
    
    /**
     * Getter for the currently selected quality.
     */
    @Override
    public int getQualityIndex() {
        return this.selectedLevel;
    }
    
    /**
     * Setter for the quality level.
     */
    @Override
    public void setQuality(int index) {
        this.setQuality(index, false);
    }
    
    /**
     * Setter for the quality level that can persist the setting.
     * 
     * All subsequent videos will be played at the most recently saved quality
     * if the persist flag is set to true.
     */
    @Override
    public void setQuality(int index, boolean persist) {
        // Selecting the current level is a no-op, so playback is not restarted for nothing.
        if (this.qualityLevels == null ||
            index >= this.qualityLevels.length ||
            index == this.selectedLevel) {
            return;
        }
        
        // Set to the new level.
        this.selectedLevel = index;
        
        // Cannot guess at screen resolution for audio-only (quality height == 0).
        if (qualityLevels[this.selectedLevel].height <= 0) {
            setVideoSize(-1, -1);
        }
        
        // Replay the source at the new resolution.
        if (source != null) {
            // Stop the current sources.
            exoPlayer.stop();
            // Create a new video source at the new resolution.
            source = null;
            // The renderers are cleared together with the source so prepareRenderers() builds a
            // fresh set, starting at the position where playback stopped.
            videoRenderer = null;
            audioRenderer = null;
            // Replay the sources (use previous surface).
            prepareRenderers();
        }
        
        // If persist is set, cache the quality level for future videos.
        if (persist) {
            // The label is stored, not the index, because indexes depend on each manifest's sorted
            // level list. loadManifest() matches on the label.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("qualityLabel", qualityLevels[index].label);
            editor.apply();
        }
    }
    
    /**
     * A width and height of -1 mean unknown or audio-only. Listeners are told on the main thread.
     */
    void setVideoSize(int width, int height) {
        videoHeight = height;
        videoWidth = width;
        updateScreenOn();
        for (final PlayerListener listener : listeners) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoSizeChanged(ExoMediaPlayer.this);
                }
            });
        }
    }
    
    /**
     * Obtain the movie's video height.
     * 
     * Returns -1 if the size is unknown.
     * 
     * @return int
     */
    @Override
    public int getVideoHeight() {
        return videoHeight;
    }
    
    /**
     * Obtain the movie's video width.
     * 
     * Returns -1 if the size is unknown.
     * 
     * @return int
     */
    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public double getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * The bounds are exclusive: exactly 0.1 and 10 are ignored.
     */
    @Override
    public void setPlaybackSpeed(double speed) {
        // Limit speed to between .1x and 10x.
        if (speed > .1 && speed < 10) {
            // The position is read at the old speed before the speed changes. The seek then makes
            // this position the new seekOffset, so the new speed scales only time played from
            // here. Example: at 10000 ms, switching to 2x sets seekOffset to 10000.
            long position = getCurrentPosition();
            playbackSpeed = speed;
            // Seek to the current time position to reset the scale with the new speed
            seekTo(position);
        }
    }
    
    @Override
    public long getBytesBuffered() {
        return source != null ? source.getBytesBuffered() : 0;
    }

    ServerSearchThread createSearchThread() {
        return new ServerSearchThread(this, this);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long milliseconds) {
        // seekOffset is kept in the same scaled time as getCurrentPosition() and is passed to
        // ExoPlayer unchanged.
        seekOffset = milliseconds;
        exoPlayer.seekTo(milliseconds);
    }

    @Override
    public void stop() {
        // The cancelled search thread is dropped so a later prepare() can start a new one.
        if (this.searchThread != null && this.searchThread.isAlive()) {
            this.searchThread.cancel();
            this.searchThread = null;
        }
        
        exoPlayer.stop();
        exoPlayer.seekTo(0);
        
        // Reset the player in case it (re)starts.
        url = null;
        duration = -1;
        manifest = null;
        qualityLevels = null;
        seekOffset = 0;
        setVideoSize(-1, -1);
        
        // Reset the sources and renderers.
        source = null;
        videoRenderer = null;
        audioRenderer = null;
        
        // Reset servers.
        serverList = new ServerPool(this, searchServers);
        // Servers set through setSearchServers() and setResolverServers() are discarded. The
        // default search list is restored, and the resolver must be set again.
        resolver = null;
        
        // Idle is announced last so listeners see fields that are already reset.
        setState(PlayerState.Idle);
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
        // After this the ExoPlayer is released, and this instance cannot play again.
        exoPlayer.release();
    }
    
    public SharedPreferences getPrefs() {
        return this.prefs;
    }
    
    public ServerPool getServerList() {
        return this.serverList;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    /**
     * Only valid after loadManifest(). qualityLevels is null before then and after stop().
     */
    public Segment[] getSegments() {
        return this.qualityLevels[this.selectedLevel].segments;
    }
    
    public ByteCache getCache() {
        return this.cache;
    }
    
    public PlaybackTracker getTracker() {
        return this.tracker;
    }
    
    // Finalizer releases the player's resources.
    @Override
    public void finalize() {
        release();
    }

    @Override
    public void loadManifest(JSONObject manifest) {
        // Expected shape: "duration" in seconds, and "levels" as an object keyed by level name.
        // Each level needs a "list" of {filename, start} and may have height, width, size and mp4.
        // Any missing required key ends in the catch below without reaching Prepared.
        try {
            this.manifest = manifest;
            this.duration = this.manifest.getDouble("duration");
            
            JSONObject levels = this.manifest.getJSONObject("levels");
            
            Vector<QualityLevel> qualityLevels = new Vector<QualityLevel>();
            
            Iterator<String> levelsIterator = levels.keys();
            while (levelsIterator.hasNext()) {
                String levelName = levelsIterator.next();
                JSONObject level = levels.getJSONObject(levelName);
                QualityLevel javaLevel = new QualityLevel();
                // Names are upper-cased so a key such as "360p" matches the "360P" lookup below.
                javaLevel.name = levelName.toUpperCase();
                // A missing height, width or size is stored as -1.
                if (level.has("height")) {
                    javaLevel.height = level.getInt("height");
                } else {
                    javaLevel.height = -1;
                }
                if (level.has("width")) {
                    javaLevel.width = level.getInt("width");
                } else {
                    javaLevel.width = -1;
                }
                if (level.has("size")) {
                    javaLevel.size = level.getLong("size");
                } else {
                    javaLevel.size = -1;
                }
                javaLevel.label = javaLevel.buildLabel();
                JSONArray list = level.getJSONArray("list");
                javaLevel.segments = new Segment[list.length()];
                if (level.has("mp4")) {
                    javaLevel.mp4 = level.getString("mp4");
                }
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject item = list.getJSONObject(i);
                    Segment segment = new Segment();
                    segment.filename = item.getString("filename");
                    segment.start = item.getDouble("start");
                    javaLevel.segments[i] = segment;
                }
                qualityLevels.add(javaLevel);
            }
            
            this.qualityLevels = qualityLevels.toArray(new QualityLevel[0]);
            
            // Sort from highest to lowest quality.
            Arrays.sort(this.qualityLevels, new Comparator<QualityLevel>() {
                @Override
                public int compare(QualityLevel a, QualityLevel b) {
                    // Sorts by descending height, for example 720 before 480 before 360.
                    // JSONObject key order is not guaranteed, so index 0 means the tallest level
                    // only after this sort.
                    return b.height - a.height;
                }
            });
            
            // Initialize the selected level to 360P.
            selectedLevel = 0;
            // Falls back to index 0, the tallest level, when no level is named 360P.
            for (int i = 0; i < this.qualityLevels.length; ++i) {
                if (this.qualityLevels[i].name.equals("360P")) {
                    selectedLevel = i;
                    break;
                }
            }
            
            // For newer Android devices, check the map of quality levels for cached
            // quality settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On API 17 and later, a label saved by setQuality(index, true) overrides the 360P
                // default.
                String pref = prefs.getString("qualityLabel", "");
                for (int i = 0; i < this.qualityLevels.length; ++i) {
                    if (pref.equals(this.qualityLevels[i].label)) {
                        selectedLevel = i;
                        break;
                    }
                }
            }
            
            setState(PlayerState.Prepared);
        } catch (JSONException ex) {
            // On a parse failure the state is left as it was, so listeners are not told of
            // Prepared.
            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
        }
    }

}
