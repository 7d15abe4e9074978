/*
 * Runs a music screen that lists one playlist of tracks, plays them through a bound AudioService,
 * and offers per-track actions such as sharing, track info, caching and setting a track as
 * ringtone, notification or alarm sound. A playlist is either built at once from resource arrays
 * or, when expandable, loaded or expanded by Audio239579_PlaylistManager, which hands the result
 * back through a static slot and a broadcast caught by PlaylistManagerReceiver. When the activity
 * and the service refer to the same list, they can share one Playlist object, so shuffle, repeat
 * and current-index changes made here also reach the service. Service state reaches the screen
 * through AudioServiceReceiver broadcasts and a once-a-second progress runnable; the binding and
 * the receivers are made in onStart and undone in onStop. Shuffle and repeat choices persist in
 * shared preferences and are read back whenever a playlist is built or adopted.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * One instance serves as the transport buttons' click listener and as the item-click and
 * context-menu listener passed to PlaylistAdapter, so every row tap and long-press on this screen
 * lands in the methods below.
 */
public class Audio239579 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Set as the id of each Playlist this screen builds, both the static list in onCreate and the
     * shell handed to the playlist manager in expandPlaylist, so both kinds carry the same id.
     */
    private static final String PLAYLIST_KEY = "Audio239579/playlist_721756_671315_239579";
    /**
     * Codes 1 to 3 serve twice: as the request code of the storage permission prompt and as the
     * selector that requestStorageThenSet, onRequestPermissionsResult and onContextItemSelected
     * map to ringtone, notification or alarm sound types. They must stay distinct from
     * WRITE_SETTINGS_REQUEST_CODE, which tags the system settings screen's result in
     * onActivityResult.
     */
    private static final int RINGTONE_REQUEST_CODE = 1;
    private static final int NOTIFICATION_SOUND_REQUEST_CODE = 2;
    private static final int ALARM_SOUND_REQUEST_CODE = 3;
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
    /**
     * Together with pendingPosition, records which sound type and which row are waiting while the
     * user passes through a confirm dialog, the system write-settings screen or a permission
     * prompt. The value -1 means nothing is pending; each path that finishes or abandons the
     * request sets both back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;
    private Playlist playlist;
    /**
     * Replaced from PodcastPreferences on every onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    private CacheController cacheController;
    /**
     * Name handed to the cache service's queueItem as soon as cacheConnection connects.
     */
    private static final String CACHE_FILENAME = "Audio239579_cache.dat";
    /**
     * Read and flipped on each BlinkHelper tick: the tick shows the current-time view when it is
     * true and hides it when false, then inverts it, so the time text alternates between visible
     * and invisible for as long as the helper runs, which is while playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Display rotation read at the end of onCreate; stays -1 until then or if no display is
     * returned.
     */
    private int lastRotation = -1;
    /**
     * Swatch colour received in onToolbarSwatchReady and painted onto the music controls panel.
     */
    private int toolbarColor;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * Last text given to setTrackTitle. It is written into the saved state and restored in
     * onCreate so the title line survives recreation, and the Stopped and now-playing handlers
     * compare it with the no_track string to decide whether to blank the title.
     */
    private String statusText;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    /**
     * Both icon colours start equal and are overwritten by applyThemeColor; the inactive one, used
     * for shuffle and repeat when they are off, differs from the active one only when a toolbar
     * theme exists to blend with.
     */
    private int activeIconColor = -536870913;  // 0xdfffffff;
    private int inactiveIconColor = -536870913;  // 0xdfffffff;
    /**
     * -1 marks the accent colour as not yet looked up; onCreate fills it once, and the share
     * fallbacks pass it to AppUtils.getAppName.
     */
    int accentColor = -1;
    /**
     * Created on the first showToast call and then reused, with only its text replaced for each
     * later message.
     */
    private Toast trackToast = null;
    /**
     * serviceBound becomes true once playbackConnection connects; serviceBinding becomes true as
     * soon as bindService is called. onStart binds only when both are false, and onStop unbinds
     * when either is true and clears both, so binding and unbinding stay paired across start and
     * stop.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Set from the binder on connection and cleared in onDestroy; the uses below check it for null
     * first, because button taps and broadcasts can arrive before the connection is made.
     */
    private AudioService playbackService;
    /**
     * Cache service reference and flag, filled by cacheConnection; callers fall back to starting
     * AudioCacheService with an intent when cacheService is null.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    /**
     * Views are looked up lazily and cached; onStop nulls seekBar and trackTitleView so they are
     * found again, and a null trackTitleView also tells updateSeekBar to re-read the title from
     * the service.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * These flags start true, and nothing in this class changes them; each one gates the matching
     * context-menu entry or, for shareOptionEnabled, the share item of the options menu.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean soundMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;
    /**
     * Bound to the looper of the thread that constructs the activity, which on Android is the main
     * thread; the track-info callbacks post to it so dialogs and fields are touched on that
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * True when the resource arrays describe an expandable playlist; decides whether onStop saves
     * the list, whether onRestart reloads it and whether the refresh menu item is kept. Saved and
     * restored with the instance state.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both a playlist and the service are ready; onCreate sets it
     * false, and onServiceConnected and refreshTrackList each consume and clear it.
     */
    private boolean pendingAutoPlay;
    /**
     * True while track info dialog 2 is showing or about to show; the dialog's OK and cancel
     * handlers clear it, and onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched for progress dialog 3. It is saved as a parcelable across
     * recreation and cleared when a result arrives, when the fetch fails, or when the progress
     * dialog is cancelled.
     */
    AudioItem pendingInfoItem;
    /**
     * The running fetch, one of Fetcher, AssetInfoTask or RemoteInfoTask, kept so the progress
     * dialog's cancel handler and onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Text shown in track info dialog 2; an empty or null value hides its section. These, together
     * with the scroll offset, are saved and restored so the dialog can be rebuilt after
     * recreation.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and
     * reapplied after layout in onPrepareDialog; reset to 0 for each new track.
     */
    int infoScrollY;
    /**
     * Inflated content of dialog 2, kept so onPrepareDialog and onSaveInstanceState can reach its
     * child views; null until the dialog is first created.
     */
    private View trackInfoView;
    /**
     * Address of the last live stream whose metadata fetch gave nothing. It is written from a
     * posted runnable, read in onPrepareDialog and saved under the LastBad7Html key.
     */
    volatile String lastFailedHtml;
    /**
     * Set when startRefreshAnimation runs before the options menu exists; onCreateOptionsMenu
     * starts the spinner later if the flag is still set. Saved and restored with the instance
     * state.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; set true for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * Runnable run by BlinkHelper while playback is paused; it does nothing until the current-time
     * view has been looked up.
     */
    private BlinkHelper blinkHelper = new BlinkHelper(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Keeps the seek bar and elapsed-time text in step with the service. It reads the position
     * once per run and reposts itself after 1000 ms only while the service reports playing, so the
     * loop ends by itself on pause or stop and is started again from updateSeekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (playbackService != null) {
                if (seekBar != null) {
                    final int position = playbackService.getPosition();
                    // A position of -1 means the service has none; the text then falls back to
                    // 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    // If we're playing, post a message with a 1-second
                    // delay before we update again.
                    if (playbackService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Receives the playback service. On connection it refreshes the seek bar, starts the pause
     * blink if the service is paused, reconciles the playlists of activity and service, serves a
     * pending autoplay, and repaints the shuffle and repeat icons from saved preferences.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a ServiceBinder whose reference holds an AudioService; the casts
            // throw otherwise.
            playbackService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            updateSeekBar();
            if (playbackService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkHelper != null) {
                    blinkHelper.start();
                }
            }
            // Runs only when this activity already has a playlist. If the service holds a
            // non-empty list, that list is adopted when it is the same one; if the service holds
            // none, this activity's list is handed over.
            if (playlist != null && playbackService != null) {
                Playlist servicePlaylist = playbackService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopt the service's instance of this playlist.
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Switching to the service's own object makes later changes here, such as
                        // shuffle and current index, act on the list the service is playing, and
                        // the adapter is repointed so the rows show the service's state.
                        playlist = servicePlaylist;
                        // Resets the start index and turns autoplay off, so handing over or
                        // adopting a playlist does not start playback on its own.
                        playbackService.startIndex = 0;
                        playbackService.setAutoplay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or missing service playlist is replaced by this one; a different,
                    // non-empty playlist in the service is left alone.
                    playbackService.setPlaylist(playlist);
                    playbackService.startIndex = 0;
                    playbackService.setAutoplay(false);
                }
                // Playback starts here only after the service and the playlist are both present,
                // and the flag is cleared so it happens once.
                if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }
            // The icons follow the saved preferences rather than the service's modes.
            updateShuffleIcon(getSavedShuffleMode());
            updateRepeatIcon(getSavedRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // serviceBinding is not cleared here; onStop unbinds and clears it.
            serviceBound = false;
        }
    };

    /**
     * Connection for the audio cache service; on connect it queues the cache file name, and on
     * disconnect it drops the cache state.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            cacheService.queueItem(CACHE_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheController = null;
        }
    };

    /**
     * Static, so one reachability checker is shared by every instance of this screen.
     */
    private static boolean isFirstLaunch = true;
    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();
    /**
     * Taken from the layout in onCreate; methods below call recyclerView.getAdapter() without a
     * null check, so they assume onCreate has run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager listLayoutManager;
    /**
     * Refresh action item; null when the menu has not been created or the refresh item was
     * removed, in which case startRefreshAnimation only records that a spinner is wanted.
     */
    private MenuItem refreshItem;
    // PlaylistAdapter.ItemClickListener
    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored; any other position starts that track through
        // playTrackAt.
        if (position >= 0) {
            playTrackAt(position);

            getEventName();
            getActivityTitleForAnalytics();
        }

    }

    /**
     * Builds the sharing text for one track. With a title, any non-empty artist, album and year
     * follow in parentheses, comma separated and in that order, and a remote item appends its uri
     * after a space; without a title the uri alone is used. For example, title Song, artist Band,
     * album Best and no year give Song (Band, Best). The result is always wrapped in the
     * listening_to string, even when it is empty.
     */
    private String describeTrack(AudioItem audioItem) {
        String result = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                result = title;
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty, so a bare title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }
                // Only remote items get their address appended; local or asset tracks are
                // described by text alone.
                if (audioItem.isRemote()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += audioItem.uri;
                }
            } else {
                // A track with no title is described by its uri, whether or not it is remote; a
                // null or empty uri leaves the result empty.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    result = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }
    // PlaylistAdapter.ContextMenuListener
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Nothing is added for a missing playlist or an out-of-range position. Track info is
        // offered only when the row has an item; otherwise the header falls back to a generic
        // title.
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.title);

                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Ringtone is offered only on devices reporting telephony, matching the refusal in
                // setItemAsSound.
                if (ringtoneMenuEnabled && hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }

                if (soundMenuEnabled) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmMenuEnabled) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareMenuEnabled) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    /**
     * Second step of setting a sound, taken once write-settings access is known. It records the
     * pending code and row, then asks for storage permission, first through a rationale dialog
     * when the platform says one should be shown; if storage is already granted it sets the sound
     * at once and clears the pending state.
     */
    private void requestStorageThenSet(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingPosition = position;
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // On OK the permission request is sent with the stored pending code; negative,
                // cancel or back clears the pending state so no later callback acts on it.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio239579.this,
                                                new String[] {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                            }
                        });
            } else {
                // The answer arrives in onRequestPermissionsResult, which reads pendingPosition,
                // because the position is not carried by the request.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Maps each request code to its RingtoneManager type; any other code sets nothing but
            // still clears the pending state.
            switch (requestCode) {
                case RINGTONE_REQUEST_CODE:
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_SOUND_REQUEST_CODE:
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_SOUND_REQUEST_CODE:
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingPosition = -1;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio239579_activity_title);
    }
    /**
     * Asks the playlist manager service to load the saved playlist file within the given maximum
     * age. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver, and the latter leads to expandPlaylist.
     */
    private void loadPlaylistFile(long maxAgeMilliseconds) {
        Intent serviceIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.action.LOAD",
                null, this, Audio239579_PlaylistManager.class);
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
                "Audio239579_playlist.json");
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(serviceIntent);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    /**
     * Turns a stream metadata result into the texts of info dialog 2. It clears the running-task
     * state at once and posts the rest to handler, so the dialog calls run on the handler's thread
     * whatever thread the fetch listener calls from. A null or the shared empty result gives just
     * the item title and no listener section.
     */
    void showTrackInfo(final AudioItem audioItem, final FetchResult fetchResult) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // The empty result is matched by identity with FetchResult.empty(), so only
                    // that shared instance or null counts as a failed fetch.
                    if (fetchResult == null || fetchResult == FetchResult.empty()) {
                        infoTitle = audioItem.title;
                        infoShoutcast = "";
                    } else {
                        // With a stream title, the dialog title becomes the item title, a blank
                        // line, then the stream title; for example, Radio and Now give Radio, two
                        // line separators, Now. An empty stream title leaves just the item title.
                        final String newline = System.getProperty("line.separator");
                        final String metadataTitle = fetchResult.getStreamTitle();
                        if (metadataTitle.length() > 0) {
                            infoTitle = audioItem.title + newline + newline + metadataTitle;
                        } else {
                            infoTitle = audioItem.title;
                        }

                        // Builds five lines: online or offline status, current and unique
                        // listeners, peak, maximum and bitrate, joined by the platform line
                        // separator. Any non-zero online value counts as online.
                        infoShoutcast = (fetchResult.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newline +
                                getString(R.string.metadata_current_listeners, fetchResult.currentListeners, fetchResult.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, fetchResult.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, fetchResult.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, fetchResult.bitrate);
                    }
                    // Stream results carry no artist, album or year, so these are emptied and
                    // their sections hide in onPrepareDialog.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = audioItem.description;
                    infoScrollY = 0;
                    // Set before showDialog, so onPrepareDialog, which runs inside showDialog,
                    // fills the views.
                    showingTrackInfo = true;
                    showDialog(2);

                    // A failed fetch records the address, so the next request for it skips the fetch.
                    if (fetchResult == null || fetchResult == FetchResult.empty()) {
                        lastFailedHtml = audioItem.uri;
                    }
                }
            });
        }
    }
    /**
     * Tints the shuffle indicator. SEQUENTIAL and any other mode reset the standard drawable with
     * the inactive colour; SHUFFLE only changes the tint to the active colour and keeps whatever
     * drawable is already set.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    /**
     * Applies a shuffle mode to the local playlist and to the service's playlist, repaints the
     * icon, stores the mode under PLAYLIST_MODE and shows the optional toast. A null or empty
     * toastString shows nothing, which the options-menu callers rely on.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastString) {
        // Update the local playlist and the service playlist.
        if (playlist != null) {
            // Setting SHUFFLE reorders the local list at once; setting SEQUENTIAL only changes the
            // mode field here.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (playbackService != null) {
            servicePlaylist = playbackService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service copy is shuffled only if hasSameOrder says its order differs from
                // the local one, so a list just reordered above, such as the object adopted from
                // the service, is not shuffled a second time.
                boolean needShuffle = true;
                if (playlist != null) {
                    if (servicePlaylist.hasSameOrder(playlist)) {
                        needShuffle = false;
                    }
                }
                if (needShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        // Same preferences file that getSavedShuffleMode and getSavedRepeatMode read, so the
        // stored name is what later playlists and menus pick up. commit writes synchronously on
        // the calling thread.
        SharedPreferences settings = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity",
                Activity.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }
    /**
     * Shows the repeat state: OFF and unknown modes use the plain repeat drawable in the inactive
     * colour, while ONE_TRACK switches to the repeat-one drawable and ALL_TRACKS to the plain one,
     * both in the active colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Pushes the repeat mode to the service and to the local playlist, repaints, stores the mode
     * under REPEAT_MODE and shows the optional toast. Either target may be absent; the preference
     * is written regardless.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastString) {
        if (playbackService != null) {
            playbackService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences settings = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity",
                Activity.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the write-settings screen's result is handled here. Its resultCode is ignored and
        // access is rechecked with canWriteSettings; if it is granted and a request is pending,
        // the flow continues to the storage step, otherwise the pending request is dropped. Every
        // result is then passed to the superclass.
        switch (requestCode) {
            case WRITE_SETTINGS_REQUEST_CODE:
                boolean granted = canWriteSettings();
                if (granted) {
                    if (pendingRequestCode != -1 && pendingPosition != -1) {
                        requestStorageThenSet(pendingRequestCode, pendingPosition);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingPosition = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * Builds an OK and Cancel dialog that shares one click listener, which tells the buttons apart
     * by its which argument; the cancel listener covers back-press and outside taps.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows pause and hides play only if the caller says playing and the service is on this
     * screen's playlist. For example, a service playing another list gives playing true but
     * isPlayingThisPlaylist false, so play stays visible. The buttons are looked up lazily.
     */
    private void updatePlayPauseVisibility(boolean playing) {
        boolean isPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * True only for a non-null url other than the one whose last fetch failed; a null url counts
     * as not worth fetching.
     */
    private boolean differsFromLastFailed(String url) {
        return (url != null && !url.equals(lastFailedHtml));
    }
    @Override
    public void onClick(View view) {
        // Handles the transport buttons. Play, pause and stop send intents to the service and do
        // nothing before it is bound; previous and next go through the service only when it plays
        // this playlist, and otherwise move this playlist's cursor and redraw the list.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (playbackService != null) {
                    // Hands this playlist over and asks the service to play its current index, or
                    // 0 when there is no playlist.
                    playbackService.setPlaylist(playlist);
                    playbackService.startIndex = 0;
                    Intent intent = new Intent(playbackService.getPlayAction(),
                            null, this, playbackService.getClass());
                    intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (playbackService != null) {
                    Intent intent = new Intent(playbackService.getPauseAction(),
                            null, this, playbackService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (playbackService != null) {
                    Intent intent = new Intent(playbackService.getStopAction(),
                            null, this, playbackService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(playbackService.getPreviousAction(),
                            null, this, playbackService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Without the service on this list, previous and next just move the selection,
                    // so the list highlights a new current row.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(playbackService.getSkipAction(),
                            null, this, playbackService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two modes based on the stored preference, not on the
                // playlist field.
                Playlist.ShuffleMode mode = getSavedShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles the stored repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF, toasting the new state each time.
                Playlist.RepeatMode mode = getSavedRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }
    /**
     * Derives the control colours and tints the panel. A defaultColor of -1 means take the active
     * colour from the toolbar theme, if the theme attribute resolves to a non-zero id; any other
     * value is used as is. The inactive colour starts equal to the active one and becomes a blend
     * of the theme and the active colour when the theme exists.
     */
    private void applyThemeColor(int defaultColor) {
        if (defaultColor == -1) {
            int themeResId = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                activeIconColor = ThemeUtils.colorFromTheme(
                        ThemeUtils.themeOf(this, themeResId));
            }
        } else {
            activeIconColor = defaultColor;
        }
        inactiveIconColor = activeIconColor;
        int themeResId = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            inactiveIconColor = ThemeUtils.blendColor(
                    ThemeUtils.themeOf(this, themeResId),
                    activeIconColor);
        }

        // Play, pause, previous, next, the title and both time texts get the active colour;
        // shuffle and repeat get the inactive one, and later updateShuffleIcon and
        // updateRepeatIcon calls switch them to active when they are on.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items carry the row position as their item id and the action as their group id,
        // matching the menu.add calls in onCreateContextMenu.
        final int position = item.getItemId();
        // A position of -1 goes to the superclass, as do group ids not listed below.
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneMenuEnabled) {
                        // Setting a sound needs write-settings access first and then storage
                        // permission. With write access, the storage step runs at once; without
                        // it, the user is sent to the system settings screen and the flow resumes
                        // in onActivityResult.
                        if (canWriteSettings()) {
                            requestStorageThenSet(RINGTONE_REQUEST_CODE, position);
                        } else {
                            requestWriteSettingsThen(RINGTONE_REQUEST_CODE, position);
                        }
                    }
                    return true;
                case 2: // notification sound
                    if (soundMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStorageThenSet(NOTIFICATION_SOUND_REQUEST_CODE, position);
                        } else {
                            requestWriteSettingsThen(NOTIFICATION_SOUND_REQUEST_CODE, position);
                        }
                    }
                    return true;
                case 3: // alarm sound
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStorageThenSet(ALARM_SOUND_REQUEST_CODE, position);
                        } else {
                            requestWriteSettingsThen(ALARM_SOUND_REQUEST_CODE, position);
                        }
                    }
                    return true;
                case 4: // share
                    if (shareMenuEnabled) {
                        // Shares a text description of the chosen row; the intent is started only
                        // when an item was found, and the errors are shown as toasts.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                // Fallback text naming the app, used only when the description is
                                // empty.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, AppUtils.getAppName(this,
                                            accentColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.source.isLiveStream();
                            // Records the item and shows progress dialog 3; onPrepareDialog for
                            // that id starts the info fetch, and the result later replaces the
                            // dialog with dialog 2.
                            pendingInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    return true;
                // Groups 11 to 19 act on cache and playback for the row. Downloading needs an item
                // that is cacheable and not a live stream; the bound cache service is called
                // directly, otherwise AudioCacheService is started with a DOWNLOAD intent, with
                // the autoplay flag true for cache-and-play and false for cache-only.
                case 11: // cache and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true);
                            } else {
                                Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                    return true;
                case 12: // cache only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, false);
                            } else {
                                Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                case 13: // cancel download
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    return true;
                // Groups 14 and 15 both play the row through playTrackAt.
                case 14:
                    playTrackAt(position);

                    getEventName();
                    getActivityTitleForAnalytics();
                    return true;
                case 15:
                    playTrackAt(position);

                    getEventName();
                    getActivityTitleForAnalytics();
                    return true;
                case 16: // pause if current track
                    // Pause and stop act only when the service holds this playlist and the row is
                    // its current track, so long-pressing some other row does not interrupt
                    // playback.
                    if (playbackService != null && playlist != null) {
                        if (playlist.isSameAs(playbackService.getPlaylist())
                                && (playlist.isCurrentIndex(position)) ) {
                            playbackService.startIndex = 0;
                            playbackService.setAutoplay(false);
                            Intent intent = new Intent(playbackService.getPauseAction(),
                                    null, this, playbackService.getClass());
                            startService(intent);
                        }
                    }
                    return true;
                case 17: // stop if current track
                    if (playbackService != null && playlist != null) {
                        if (playlist.isSameAs(playbackService.getPlaylist())
                                && (playlist.isCurrentIndex(position)) ) {
                            playbackService.startIndex = 0;
                            playbackService.setAutoplay(false);
                            Intent intent = new Intent(playbackService.getStopAction(),
                                    null, this, playbackService.getClass());
                            startService(intent);
                        }
                    }
                    return true;
                case 18: // stop player and caching
                    // Rewinds the service to 0 when the row is the current track of this playlist,
                    // and resets the cached size of the row's uri to 0 when the cache service is
                    // bound; the list is redrawn if either happened.
                    if (playbackService != null && playlist != null) {
                        boolean performAction = false;
                        if (playlist.isSameAs(playbackService.getPlaylist())
                                && (playlist.isCurrentIndex(position)) ) {
                            playbackService.startIndex = 0;
                            playbackService.setAutoplay(false);
                            playbackService.seekTo(0);
                            performAction = true;
                        }
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(position), 0);
                            performAction = true;
                        }
                        if (performAction) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                case 19: // delete from cache
                    // Deletes the row's cached copy through the bound cache service, or through a
                    // DELETE intent to AudioCacheService when it is not bound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Sets up the screen in order: inflate the control panel, wire the buttons, create the
        // list, restore saved state, then either start loading the playlist or wait for a load
        // already running, and finally apply colours. The saved state must be read before the load
        // decision, because a restored info dialog changes the file age passed to the loader.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Audio239579_activity_title);

        {
            // Replaces the stub with the music controls layout; the inflated panel keeps no id of
            // its own.
            ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
            if (viewStub != null) {
                viewStub.setLayoutResource(R.layout.music_controls);
                viewStub.setInflatedId(View.NO_ID);
                View inflatedView = viewStub.inflate();
                if(inflatedView == null) {
                    viewStub.setVisibility(View.GONE);
                }
            }

        }

        // Only play and pause are cached in fields, since updatePlayPauseVisibility toggles them;
        // the other buttons just get this activity as their click listener.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // The layout must contain the recycler view, which is dereferenced here without a null
        // check. A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        listLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(listLayoutManager);

        boolean restorePlaylist = false;

        // The accent colour is looked up once and kept for share fallbacks.
        if (accentColor == -1) {
            accentColor = AppUtils.getAccentColor(this);
        }

        // Restores the info-dialog texts, the failed-fetch address, the title line and the
        // playlist and menu flags written by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFailedHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending fetch counts like a showing info dialog; both set
            // restorePlaylist.
            if (pendingInfoItem != null) {
                restorePlaylist = true;
            } else {
                restorePlaylist = showingTrackInfo;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoPlay = false;

        // If the playlist manager is already loading or expanding, no second request is sent; the
        // activity relies on the manager's broadcast, caught once onStart registers the receiver.
        boolean loadPlaylist = !Audio239579_PlaylistManager.isLoadingOrExpanding(this);

        if (loadPlaylist) {
            // Expandability is decided from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio239579_track_types,
                    R.array.Audio239579_track_files);
            if (playlistExpandable) {
                // dynamic (expandable) playlist
                needRefresh = true;
                // An expandable playlist is reloaded from its saved file only if that file is
                // younger than this age. Zero is passed when a track-info dialog is being
                // restored, and a day otherwise.
                long expiration = (showingTrackInfo || restorePlaylist) ? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylistFile(expiration);
            } else {
                // static playlist
                Playlist.Builder expander = new Playlist.Builder(this);
                // A static playlist is built here from the resource arrays with the saved shuffle
                // and repeat modes and shown at once; no manager service is involved.
                expander.id = PLAYLIST_KEY;
                expander.withTracks(this, R.array.Audio239579_track_files,
                        R.array.Audio239579_track_titles,
                        R.array.Audio239579_track_descriptions,
                        R.array.Audio239579_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getSavedShuffleMode();
                expander.repeatMode = getSavedRepeatMode();
                expander.className = getClass().getName();
                playlist = expander.build();
                refreshTrackList();
            }
        } else {
            // On a fresh start while the manager is busy, expandability is recomputed; after
            // recreation the restored flags are kept.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio239579_track_types,
                        R.array.Audio239579_track_files);
            }
            // Shows the spinner for an expansion already in progress; before the menu exists, this
            // only sets progressPending.
            if (Audio239579_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.attach(this, layout);

        // Assumes the window service is present; only the display itself is null-checked.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 selects colours from the toolbar theme; onToolbarSwatchReady calls this again with
        // the colour it receives.
        applyThemeColor(-1);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the managed dialogs: 2 is the track info dialog and 3 the indeterminate progress
        // shown while info is fetched. Their contents are filled in onPrepareDialog, which runs on
        // every showDialog.
        Dialog dialog;

        switch(id)
        {
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the alert dialog supplies its own container;
                // kept in trackInfoView for later lookups.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog =  new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so a recreated activity does
                                // not show the dialog again.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3: // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels a running fetch and removes the dialog,
                // so the next request creates a fresh one; with no task running, the cancel does
                // nothing more.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the share item as an always-visible icon or removes it, and keeps the refresh item
        // only for playlists that need refreshing, starting its spinner if one was requested
        // before the menu existed.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        MenuItem shareItem;
        if (shareOptionEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            // The item is stored before startRefreshAnimation so the spinner can be attached to
            // it.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    protected void onDestroy() {
        // Cancels the info fetch so its callback does not run against a destroyed screen, and
        // drops the service reference; the binding itself is undone in onStop.
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        playbackService = null;
    }
    private boolean isPlayingThisPlaylist() {
        // True only when the service is bound, this screen has a playlist and the service's
        // playlist is the same list by isSameAs; most playback controls and broadcasts are gated
        // on it.
        return (playbackService != null && playlist != null && playlist.isSameAs(playbackService.getPlaylist()));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.share:
                String message = "";
                // When the service has a track, the message is its title, unless that is the
                // no_track placeholder, followed by the uri for remote items; otherwise the
                // current row of this playlist is described. An empty message falls back to the
                // app name.
                if (playbackService != null && playbackService.hasTrack()) {
                    String trackTitle = playbackService.getTitle();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = playbackService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        message = describeTrack(playlist.getCurrentItem());
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, AppUtils.getAppName(this, accentColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);

                handled = true;
                break;
            case R.id.stop:
                if (playbackService != null) {
                    Intent stopIntent = new Intent(playbackService.getStopAction(),
                            null, this, playbackService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so refreshTrackList can scroll back
                // to it when the expanded list arrives.
                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat choices count as handled only with a playlist; without one, the item goes
                // to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // The list scrolls to the current track; the toast is for when there is none.
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Scrolls without changing the selection.
                    listLayoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Items not marked handled, including the shuffle choices, go to the superclass.
        return handled ? true : super.onOptionsItemSelected(item);
    }
    private void showToast(String message) {
        // Ignores null or empty messages; otherwise reuses one Toast, so each new message replaces
        // its text.
        if (message != null && message.length() > 0) {
            if (trackToast == null) {
                trackToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (trackToast != null) {
                trackToast.setText(message);
                trackToast.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The first completely visible row is saved whenever the screen leaves the foreground.
        saveListPosition();

        retainingInstance = false;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills a managed dialog each time it is shown. For 2 it copies the stored info texts into
        // the views; for 3 it starts the fetch that later closes 3 and shows 2.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set and its view exists.
            if (showingTrackInfo && trackInfoView != null) {

                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title string instead.
                    if (infoTitle != null && infoTitle.length() > 0) {
                        textView.setText(infoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, stream status and description all follow one pattern:
                // heading, separator line and text are shown together when the text is non-empty
                // and hidden with GONE otherwise, so no heading appears without content.
                View textViewHeading = trackInfoView.findViewById(R.id.artist_heading);
                View separator = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.album_heading);
                separator = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.year_heading);
                separator = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.description_heading);
                separator = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(infoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the text has been laid out and the
                            // restored offset has room to apply.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Picks one of three fetch paths: live streams use Fetcher unless their address failed
            // last time, assets read the file from the app's assets, and other items use
            // RemoteInfoTask. Each path stores its task in infoTask so it can be cancelled.
            final AudioItem audioItem = pendingInfoItem;
            if (audioItem != null) {
                if (audioItem.source.isLiveStream()) {
                    // Check for a common URL. If it has the same
                    // URL as last time, don't bother trying again.
                    final String url = audioItem.uri;
                    // A repeat goes straight to showTrackInfo with the empty result, which shows
                    // the title-only dialog.
                    if (differsFromLastFailed(audioItem.uri)) {
                        pendingInfoItem = audioItem;
                        final Fetcher.DownloadListener fetchListener = new Fetcher.DownloadListener() {
                            @Override
                            public final void onFetched(FetchResult fetchResult) {
                                showTrackInfo(audioItem, fetchResult);
                            }
                        };
                        Fetcher fetcher = new Fetcher(fetchListener);
                        infoTask = fetcher;
                        fetcher.execute(url);
                    } else {
                        showTrackInfo(audioItem, FetchResult.empty());
                    }
                } else {
                    pendingInfoItem = audioItem;
                    final TrackInfoListener infoListener =
                            new TrackInfoListener() {
                                // Called when tag info has been read. It clears the task state and
                                // posts the rest to handler: the progress dialog is removed, a
                                // null info falls back to the item title with empty artist, album
                                // and year, and dialog 2 is shown.
                                @Override
                                public final void onTrackInfo(final TrackInfo info) {
                                    infoTask = null;
                                    pendingInfoItem = null;
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                removeDialog(3);
                                                if (info != null) {
                                                    infoTitle = info.title;
                                                    infoArtist = info.artist;
                                                    infoAlbum = info.album;
                                                    infoYear = info.year;
                                                } else {
                                                    infoTitle = audioItem.title;
                                                    infoArtist = "";
                                                    infoAlbum = "";
                                                    infoYear = "";
                                                }
                                                infoShoutcast = "";
                                                infoDescription = audioItem.description;
                                                infoScrollY = 0;
                                                showingTrackInfo = true;
                                                showDialog(2);
                                            }
                                        });
                                    }
                                }
                            };
                    // Asset paths are resolved under the playlist's folder; for example, folder
                    // music and uri a.mp3 give music/a.mp3, while a null or empty folder leaves
                    // the uri unchanged.
                    if (audioItem.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        infoTask = assetTask;
                        try {
                            String trackFilename = audioItem.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                trackFilename = audioFolder + "/" + trackFilename;
                            }
                            assetTask.execute(getAssets().openFd(trackFilename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        final RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);
                        infoTask = remoteTask;
                        remoteTask.execute(audioItem.uri);
                    }
                }
            } else if (handler != null) {
                // Dialog 3 with no pending item is simply removed.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored shuffle and repeat modes so the menu
        // reflects the preferences; unknown repeat modes are shown as off.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode mode = getSavedShuffleMode();
                int shuffleItemId;
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleItemId = R.id.shuffle_mode_off;
                } else {
                    shuffleItemId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleItem = submenu.findItem(shuffleItemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode mode = getSavedRepeatMode();
                int repeatItemId;
                switch (mode) {
                    case OFF:
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatItem = submenu.findItem(repeatItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // For the three sound codes, the pending row's sound is set only if the first result is a
        // grant; an empty result array, which the platform gives when the request is interrupted,
        // sets nothing. Other codes go to the superclass. The pending state is cleared in every
        // case.
        switch (requestCode) {
            case RINGTONE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case NOTIFICATION_SOUND_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case ALARM_SOUND_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed here. The ad is refreshed, and depending on the
        // manager's status the list is expanded again or reloaded from its file with a one-day age
        // limit; other statuses do nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audio239579_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated with retained state; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the info-dialog state, the failed-fetch address, the menu flags and the title
        // text that onCreate reads back. The pending item is written only when present.
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastFailedHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view here, since only the view knows where the
        // user left it.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Reconnects what onStop tears down: binds the playback service unless it is bound or
        // binding, registers the three broadcast receivers and refreshes the seek bar, which
        // disables itself while no service on this playlist is known.
        super.onStart();

        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // (Re-)connect to the service, if needed.
        if (!serviceBound && !serviceBinding) {
            // Set before bindService, so a second onStart before the connection arrives does not
            // bind again.
            serviceBinding = true;
            Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters it and nulls
        // the field, so registration and unregistration stay paired.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache sync, unbinds, unregisters the receivers and forgets cached views that onStart
        // and updateSeekBar look up again.
        super.onStop();

        if (playlistExpandable) {
            if (!Audio239579_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A made or pending binding is undone, so onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Nulling trackTitleView makes the next updateSeekBar re-read the title from the service.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int defaultColor) {
        // A swatch of -1 leaves the panel background unchanged; the default colour is passed to
        // applyThemeColor in every case, where -1 again means use the toolbar theme.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;

            LinearLayout panel = (LinearLayout) findViewById(R.id.music_controls);
            if (panel != null) {
                panel.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(defaultColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    private boolean canWriteSettings() {
        // Write-settings access needs a separate grant only from Android M on; earlier versions
        // always report true.
        return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ?
                true : Settings.System.canWrite(this);
    }
    private void requestWriteSettingsThen(int requestCode, int position) {
        // First step of setting a sound when write-settings access is missing. After the user
        // agrees, the system screen for this app's write-settings access opens, and
        // onActivityResult continues from the stored pending code and row; declining or cancelling
        // clears them.
        pendingRequestCode = requestCode;
        pendingPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // A package URI names this app, so the settings screen opens on
                                // its own entry.
                                intent.setData(Uri.parse("package:com.cynoza.dangdut.remix.asyik.terbaru"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                });
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private boolean hasTelephony() {
        // Counts a device as a phone when it has no TelephonyManager or its phone type is anything
        // but NONE, so only a device known to lack a phone is treated as having no telephony.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void startRefreshAnimation() {
        // Puts a progress view on the refresh item when it exists; otherwise records the wish in
        // progressPending for onCreateOptionsMenu.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    void stopRefreshAnimation() {
        // Removes the progress view and drops any recorded wish for one.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View) null);
        }
        progressPending = false;
    }
    private void updateSeekBar() {
        // Re-finds the seek bar on each call. It disables the bar unless the service is on this
        // playlist; otherwise it sets the range to the duration, shows position and total time,
        // starts the once-a-second updater while playing, installs the drag listener and syncs the
        // play and pause buttons.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (playbackService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (playbackService.hasTrack()) {
                    seekBar.setMax(playbackService.getDuration());
                    // The title is fetched only when the title view has been forgotten, as after
                    // onStop or playTrackAt.
                    if (trackTitleView == null) {
                        setTrackTitle(playbackService.getTitle());
                    }
                    final int position = playbackService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalDuration = playbackService.getDuration();
                    // -1 from getDuration means unknown and is shown as 0:00.
                    if (totalDuration != -1) {
                        setTotalTimeText(TimeFormatter.format(totalDuration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // If we're playing, post a message with a 1-second
                    // delay before we update again.
                    if (playbackService.isPlaying()) {
                        // Starts the progressUpdater loop, which stops on its own once the service
                        // is no longer playing.
                        seekBar.postDelayed(progressUpdater, 1 * 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service plays this list;
                        // setProgress calls from the updater arrive with fromUser false and are
                        // ignored here.
                        if (fromUser && playbackService != null) {
                            if (isPlayingThisPlaylist()) {
                                playbackService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseVisibility(playbackService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    private static String getEventName() {
        // Always returns audio_event.
        return "Audio".toLowerCase() + "_event";
    }
    private Playlist.RepeatMode getSavedRepeatMode() {
        // Reads REPEAT_MODE from the shared preferences file, defaulting to OFF when it is unset.
        // valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
        // constant. The fallback chain below runs only if no preferences object was returned.
        Playlist.RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity",
                Activity.MODE_PRIVATE);
        if (settings != null) {
            mode = Playlist.RepeatMode.valueOf(
                    settings.getString("REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (playbackService != null) {
                mode = playbackService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }


    private Playlist.ShuffleMode getSavedShuffleMode() {
        // Same scheme as getSavedRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
        Playlist.ShuffleMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity",
                Activity.MODE_PRIVATE);
        if (settings != null) {
            mode = Playlist.ShuffleMode.valueOf(
                    settings.getString("PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (playbackService != null) {
                mode = playbackService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }


    private void playTrackAt(int itemPosition) {
        // Selects the row, then, if the adapter has an item there and the service is bound, hands
        // the playlist over and sends a play intent with that index. Without the service, only the
        // selection changes.
        if (playlist != null) {
            playlist.setCurrentIndex(itemPosition);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is read through the adapter, which was given the same playlist in
        // refreshTrackList.
        AudioItem audioItem = (adapter != null) ? adapter.getItem(itemPosition) : null;
        if (audioItem != null && playbackService != null) {
            playbackService.setPlaylist(playlist);
            playbackService.startIndex = 0;
            playbackService.setAutoplay(false);

            Intent intent = new Intent(playbackService.getPlayAction(),
                    null, this, playbackService.getClass());

            intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", itemPosition);
            startService(intent);

            // Forgetting the title view makes the following updateSeekBar, or the one run on
            // connection, fetch the new track's title.
            trackTitleView = null;
            // If the service is not yet bound, the same play intent is used to bind, and
            // playbackConnection refreshes the screen on connection.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void saveListPosition() {
        // Stores the first completely visible row, or 0 when none is, under listIndex in this
        // activity's private preferences, with the playlist's playback state name and current
        // index when a playlist exists.
        if (listLayoutManager != null) {
            int itemPosition = listLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (itemPosition == -1) {
                itemPosition = 0;
            }

            SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", itemPosition);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playbackState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }
    private void setItemAsSound(int itemPosition, int type) {
        // Checks conditions in order: external storage must be mounted, a playlist must exist, the
        // row must be valid, the item must not be a live stream, and a ringtone needs telephony.
        // Only then is SetRingtoneService started with the item, the playlist folder and the
        // RingtoneManager type; each failure shows its own toast.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) == true) {
            if (playlist != null) {
                final AudioItem audioItem = (playlist.isValidIndex(itemPosition)) ?
                        playlist.getItem(itemPosition) : null;
                if (audioItem != null) {
                    if (audioItem.source.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String timeText) {
        // Looks the view up until it is found, and ignores calls while the layout lacks it.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTrackTitle(String titleText) {
        // statusText is updated even when the view is missing, so the saved state still carries
        // the last title.
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }
    private void savePlaylistFile() {
        // Publishes this playlist to the manager's static slot before starting the SAVE request,
        // since the intent carries only the file name.
        Intent serviceIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.action.SAVE",
                null, this, Audio239579_PlaylistManager.class);
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
                "Audio239579_playlist.json");
        Audio239579_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    private String getSoundTypeName(int soundType) {
        // Maps a RingtoneManager type to its display name; any other value throws
        // IllegalArgumentException, so callers pass only the three sound types.
        String name;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }
    private void expandPlaylist() {
        // Starts a rebuild of the playlist by the manager service from the resource arrays. An
        // empty playlist with this screen's id and saved modes goes into the manager's static slot
        // first; the request asks the manager to save after expanding, and the result arrives as
        // PLAYLIST_EXPANDED. The refresh spinner starts at once.
        Intent serviceIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio239579_PlaylistManager.class);
        Playlist.Builder expander = new Playlist.Builder(this);
        expander.id = PLAYLIST_KEY;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getSavedShuffleMode();
        expander.repeatMode = getSavedRepeatMode();
        expander.className = getClass().getName();
        Audio239579_PlaylistManager.setCurrentPlaylist(expander.build());

        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio239579_track_files);
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio239579_track_titles);
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio239579_track_descriptions);
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio239579_track_types);
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
                "Audio239579_playlist.json");
        serviceIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(serviceIntent);
        startRefreshAnimation();
    }

    private void refreshTrackList() {
        // Creates the adapter on first use, with this activity as both item-click and context-menu
        // listener, or repoints the existing one to the current playlist. It then scrolls to the
        // row saved by saveListPosition and serves a pending autoplay.
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                PlaylistAdapter adapter =
                        new PlaylistAdapter(this, this,
                                this, playlist,
                                R.layout.audio_list_row_audio239579);
                recyclerView.setAdapter(adapter);
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                if (listLayoutManager != null) {
                    listLayoutManager.scrollToPosition(listIndex);
                }
            }

            // A pending autoplay starts track 0 only if the service is stopped, or paused on a
            // different playlist; a paused copy of this list is left to resume. The flag is
            // cleared either way.
            if (pendingAutoPlay && playlist != null && playbackService != null) {
                Playlist servicePlaylist = playbackService.getPlaylist();
                boolean isPlaylist = playlist.isSameAs(servicePlaylist);
                if (playbackService.isStopped()
                        || (playbackService.isPaused() && !isPlaylist)) {
                    playTrackAt(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Hands the given playlist to the playback service, keeping the service's current track.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist. If the service has a list that
        // differs from this screen's and is not the same list as the new one, it returns before
        // handing anything over.
        if (playbackService != null && newPlaylist != null) {
            Playlist servicePlaylist = playbackService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Compares against the playlist field, which both receiver callers have already
                // replaced with the new list before calling.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Finds the service's track in the new list: the service playlist's current
                    // index is kept if that row holds the service's current item; otherwise the
                    // item is searched in the new list by object and then by uri. For example, a
                    // service at row 3 whose current item now sits at row 5 of the new list moves
                    // the new list's current index to 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            playbackService.getCurrentItem())) {
                        AudioItem currentItem = playbackService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the new list's rows show playing or
                // paused correctly.
                newPlaylist.playbackState = playbackService.getPlaybackState();
            }
            playbackService.setPlaylist(newPlaylist);
            playbackService.startIndex = 0;
        }
    }

    /**
     * Reacts to service broadcasts only while the service is playing this screen's list. State
     * changes drive the title, the play and pause buttons, the pause blink and the seek bar, and
     * then redraw the list; position, now-playing text and error broadcasts each update their
     * single view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateName =
                            intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.STATE");
                    intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
                    // valueOf throws NullPointerException if the state extra is missing and
                    // IllegalArgumentException if it names no PlaybackState constant.
                    final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    switch (state) {
                        // Preparing shows the pause button at once and resets the time to 0:00
                        // before playback begins.
                        case Preparing:
                            if (playbackService != null) {
                                setTrackTitle(playbackService.getTitle());
                            }

                            updatePlayPauseVisibility(true);

                            if (blinkHelper != null && currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        case Playing:
                            {
                                // Playing calls updateSeekBar, which sets the duration and
                                // restarts the once-a-second updater.
                                updateSeekBar();
                                updatePlayPauseVisibility(true);
                                if (blinkHelper != null && currentTimeView != null) {
                                    blinkHelper.stop();
                                    currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case Paused:
                                // Paused shows the play button and starts the blink of the elapsed
                                // time.
                                updatePlayPauseVisibility(false);
                                if (blinkHelper != null) {
                                    blinkHelper.start();
                                }
                            break;
                        case Stopped:
                            // Stopped resets the bar and time, and blanks the title unless it
                            // already shows the no_track placeholder.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            setCurrentTimeText("0:00");

                            updatePlayPauseVisibility(false);

                            if (blinkHelper != null && currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }

                    // Rows show playback state, so the whole list is redrawn after any state
                    // change.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The seek position extra defaults to 0 when absent.
                        final int position = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track placeholder. Non-empty text that arrives
                    // while the service is stopped is replaced by an empty title if something
                    // other than the placeholder is already shown.
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.no_track);
                    } else if (playbackService != null &&
                            playbackService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (!(statusText == null || statusText.equals(getString(R.string.no_track)))) {
                            text = "";
                        }
                    }

                    setTrackTitle(text);
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR".equals(action)) {
                    String errorText = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE");
                    // A null error message leaves the title unchanged.
                    if (errorText != null) {
                        setTrackTitle(errorText);
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    /**
     * Background pass that reconciles the cache service's records with the playlist and the
     * player. For each row with a cache record it clears the cached flag when the file is missing,
     * starts downloads for queued rows when auto-download is on, resets stale PLAYING or STREAMING
     * states to STOPPED, and marks the current row STREAMING, PLAYING or PAUSED. Its result tells
     * onPostExecute whether to redraw.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Must be set before execute; doInBackground dereferences it without a check.
         */
        Audio239579 activity;

        @Override
        protected Boolean doInBackground(Void... args) {
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                // With keepCached false, reallyCached below is always false, so each item declared
                // cached is marked not cached.
                boolean checkFiles = CachePreferences.keepCached();
                boolean downloadQueuedTracks = CachePreferences.autoDownload();
                if (activity.playbackService != null) {
                    boolean isPlayingThisPlaylist = activity.playlist.isSameAs(activity.playbackService.getPlaylist());
                    // When the service is on another list, the rows are compared against
                    // AudioItem.empty() instead of the service's current item.
                    final AudioItem currentItem = isPlayingThisPlaylist ? activity.playbackService.getCurrentItem() : AudioItem.empty();
                    final int playlistCount = activity.playlist.size();
                    // The loop checks isCancelled on each step, so the cancel in onStop ends the
                    // pass early.
                    for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                        final AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            final String playlistUri = playlistItem.uri;
                            boolean isCurrentItem = playlistItem.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(playlistUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(playlistUri);
                                final boolean declaredCached = cacheItem.cached;
                                if (declaredCached) {
                                    // Check to see if the item is really cached.
                                    boolean reallyCached = (checkFiles && activity.cacheService != null &&
                                            playlistUri != null && playlistUri.length() > 0 &&
                                            new File(activity.cacheService.getFilePath(playlistUri)).exists());
                                    if (!reallyCached) {
                                        activity.cacheService.setItemCached(playlistUri, false);
                                        changed = true;
                                    }
                                }
                                final CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued rows are downloaded without autoplay, and only if they
                                // are cacheable and not live.
                                if (downloadQueuedTracks && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (playlistItem.isCacheable() && !playlistItem.source.isLiveStream()) {
                                            activity.cacheService.startDownload(playlistItem.uri, false,
                                                    false);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING record is reset to STOPPED unless it
                                    // is the current row of this list in the service; for example,
                                    // after the service moves on to another list, the old row
                                    // stops showing as playing.
                                    if (!isPlayingThisPlaylist || !isCurrentItem) {
                                        activity.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current row's state is then set from the player: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and left as is
                            // otherwise.
                            if (isPlayingThisPlaylist && isCurrentItem) {
                                if (activity.playbackService.isPlaying()) {
                                    if (activity.playbackService.isStreaming()) {
                                        activity.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.playbackService.isPaused()) {
                                    activity.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Player service not available
                    final int playlistCount = activity.playlist.size();
                    // Without the player service, only the cached-file check runs.
                    for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                        final AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            final String playlistUri = playlistItem.uri;
                            if (activity.cacheService.hasItem(playlistUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(playlistUri);
                                final boolean declaredCached = cacheItem.cached;
                                if (declaredCached) {
                                    // Check to see if the item is really cached.
                                    boolean reallyCached = (checkFiles && activity.cacheService != null &&
                                            playlistUri != null && playlistUri.length() > 0 &&
                                            new File(activity.cacheService.getFilePath(playlistUri)).exists());
                                    if (!reallyCached) {
                                        activity.cacheService.setItemCached(playlistUri, false);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService service = activity.cacheService;
                }
            }
            return new Boolean(changed);
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // Skips the redraw when cancelled, and otherwise redraws only if a record changed.
            if (!isCancelled()) {
                if (changed && activity.recyclerView != null) {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Receives the playlist manager's results. A loaded or expanded list replaces this screen's
     * playlist with the saved modes applied, is synced into the service, shown and re-iconed; a
     * load miss triggers expansion; an expanding error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Read as: no service, or a service whose non-null playlist is not this screen's
                // old playlist; when false, only syncServicePlaylist may change the service's
                // list. A service with no playlist still receives the new one.
                boolean applyToService = true;
                if (playbackService == null || playbackService.getPlaylist() != null
                        && !playbackService.getPlaylist().isSameAs(playlist)) {
                    applyToService = false;
                }

                // Modes are read from preferences before the swap, so the stored choices are
                // applied to the incoming list.
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

                Playlist newPlaylist = Audio239579_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());
                    // The loaded list is saved back through savePlaylistFile.
                    savePlaylistFile();

                    if (applyToService) {
                        playbackService.setPlaylist(playlist);
                        playbackService.startIndex = 0;
                    }
                    // After a load, the seek bar and the pause blink are restored for a paused
                    // service on this list; the expanded branch does not do this.
                    updateSeekBar();
                    if (playbackService != null && isPlayingThisPlaylist() &&
                            playbackService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // expand list, as no saved list found
                expandPlaylist();
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as after a load, but without saving here, since the expand request
                // already asked the manager to save; the spinner is stopped whether or not a list
                // arrived.
                boolean applyToService = true;
                if (playbackService == null || playbackService.getPlaylist() != null
                        && !playbackService.getPlaylist().isSameAs(playlist)) {
                    applyToService = false;
                }

                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

                Playlist newPlaylist = Audio239579_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());

                    if (applyToService) {
                        playbackService.setPlaylist(playlist);
                        playbackService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect; valueOf throws IllegalArgumentException for
                // a status name that is not a PlaylistStatus constant.
                String statusName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
