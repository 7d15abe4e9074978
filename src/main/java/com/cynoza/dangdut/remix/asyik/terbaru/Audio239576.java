/*
 * Shows a list of audio tracks, drives a bound playback service and a bound cache service, and
 * keeps the play and pause buttons, seek bar, title and shuffle and repeat indicators in step with
 * broadcasts from those services. When the track arrays can be expanded, a playlist manager
 * service loads a saved JSON playlist or rebuilds it from the resource arrays. It answers by
 * broadcast, and the receiver then adopts the playlist and hands it to the playback service.
 * Otherwise the playlist is built at once from the arrays in onCreate. Shuffle and repeat modes
 * live in one shared preference file that every builder, indicator and menu reads back. Track-info
 * dialogs run a background fetch whose result is posted to the main thread, and setting a track as
 * a system sound goes first through a write-settings check and then a storage-permission check.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.Manifest;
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
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Audio239576 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so one reachability checker serves every instance of this activity.
     * isParentReachable queries it with the "material" key.
     */
    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();
    /**
     * Dark toolbar swatch colour from onToolbarSwatchReady, used as the background of the music
     * controls bar.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and the service receiver compares it with the no_track string before it
     * blanks the title.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and cleared only in onDestroy. onServiceDisconnected and onStop
     * leave it in place, so a non-null value does not prove the connection is live; serviceBound
     * tracks that.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between the cache connection's connect and disconnect callbacks.
     */
    private boolean cacheBound;
    /**
     * Bound cache service. When it is null, the context-menu download and delete actions fall back
     * to starting the cache service with an intent, and CacheStateTask reports no change.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private Audio239576.PlaylistManagerReceiver playlistReceiver;
    /**
     * Background cache reconciliation task. onStop cancels it, and the task checks isCancelled
     * between items.
     */
    private Audio239576.CacheStateTask cacheTask;
    /**
     * Track-info dialog body, inflated once in onCreateDialog(2) and refilled by every
     * onPrepareDialog(2). onSaveInstanceState reads its scroll offset.
     */
    private View infoView;
    /**
     * Vertical scroll offset of the track-info dialog. It is read from the live view when state is
     * saved, restored from the bundle, reset to 0 for each newly shown info, and applied with a
     * posted scrollTo.
     */
    int scrollY;
    /**
     * infoTitle through infoDescription make up the track-info dialog's content. A null or empty
     * value hides that section's heading, line and text.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Item whose info is being fetched. Every posted callback checks that it is still non-null, so
     * clearing it (cancel, onDestroy, showTrackInfo) makes late results be dropped. It is saved in
     * the bundle, and a restored value makes onCreate load the playlist with no age limit.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running fetch task for the track-info dialog. Cancelling the progress dialog or destroying
     * the activity cancels it with interruption allowed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last item whose info fetch came back empty or failed. It is written from posted
     * runnables and read in onPrepareDialog, where a live stream whose URI equals it skips the
     * network fetch.
     */
    volatile String lastBadHtml;
    /**
     * Whether the track arrays need the playlist manager. It gates loading in onCreate,
     * re-checking in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service exist. It is consumed by the
     * connection callback or by refreshPlaylistView, whichever sees both first.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item, held only when needRefreshAction kept it in the menu. The refresh
     * animation is attached to it as an action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh animation asked for before the menu existed, so onCreateOptionsMenu can
     * start it. Saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
     * restored from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be showing. Either dialog button or a cancel
     * clears it, and a saved true value makes onCreate load the playlist with no age limit.
     */
    boolean showingTrackInfo;
    /**
     * Playlist shown in the list. After a successful load, the connection callback may swap it for
     * the service's own object when both describe the same list, so that both sides share one
     * current index and state.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheController cacheRequest;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Accent colour, with -1 meaning not resolved yet. onCreate fills it once, and the share
     * fallback text uses it.
     */
    int accentColor = -1;
    /**
     * Sound type waiting on a permission: 1 ringtone, 2 notification, 3 alarm, -1 for none. It is
     * also the request code passed to requestPermissions, so onRequestPermissionsResult can tell
     * which sound to set.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Track index paired with pendingPermissionRequest. Both are reset to -1 together whenever the
     * request finishes, is refused or is abandoned.
     */
    private int pendingTrackIndex = -1;
    /**
     * Read from podcast preferences on every onStart.
     */
    private PlayMode playerMode;
    /**
     * One Toast reused by showToast, so a new status message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast;
    /**
     * Tint for enabled controls and active indicators. applyThemeColors recomputes it.
     */
    private int activeColor;
    /**
     * Tint for the shuffle and repeat indicators when off, derived in applyThemeColors by blending
     * the toolbar theme with activeColor.
     */
    private int inactiveColor;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. playTrackAt binds only
     * when it is false.
     */
    private boolean serviceBound;
    /**
     * Marks a bind already issued but not yet connected, so onStart does not bind twice and onStop
     * still unbinds a pending connection.
     */
    private boolean bindRequested;
    /**
     * ringtoneEnabled through shareEnabled switch the matching context-menu entries on and gate
     * their handlers. shareMenuEnabled does the same for the toolbar share action.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the current-time blink, flipped on each tick of progressIndicator.
     */
    private boolean blinkVisible;
    /**
     * Created by the constructor, so it posts to the looper of the thread that builds the
     * activity. All fetch results are posted through it to reach the views.
     */
    private final Handler handler;
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation;
    /**
     * Connection to the playback service, bound from onStart and playTrackAt with the same object
     * so onStop can unbind either one.
     */
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * Blinks the current-time text while playback is paused. It is started on Paused and stopped
     * on Playing, Preparing or Stopped.
     */
    private BlinkHelper progressIndicator;
    /**
     * Seek bar ticker that posts itself again after 1000 ms only while the service reports
     * playing, so it stops after a pause or stop.
     */
    private Runnable progressRunnable;

    /**
     * Field initialisers, the two service connections and the two UI runnables are all built here,
     * before onCreate runs.
     */
    public Audio239576() {
        this.playerMode = PlayMode.STREAM;
        this.toast = null;
        this.activeColor = -536870913;
        this.inactiveColor = -536870913;
        this.serviceBound = false;
        this.bindRequested = false;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        // Runs when the playback service binds: it stores the service, refreshes the seek bar and
        // reconciles the activity's playlist with the service's.
        this.playerConnection = new ServiceConnection() {
            public final void onServiceConnected(ComponentName className, IBinder service) {
                Audio239576.this.audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
                Audio239576.this.serviceBound = true;
                Audio239576.this.updateSeekBar();
                // Resuming a paused session shows the blinking time at once instead of waiting for
                // the next state broadcast.
                if (Audio239576.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused && Audio239576.this.progressIndicator != null) {
                    Audio239576.this.progressIndicator.start();
                }

                // Reconciliation rule: if the service holds a non-empty playlist that isSameAs
                // ours, the activity adopts the service's object; if it holds none or an empty
                // one, it is given ours. If it holds a different playlist, neither side changes,
                // and isPlaylistPlaying stays false.
                if (Audio239576.this.playlist != null && Audio239576.this.audioService != null) {
                    Playlist servicePlaylist = Audio239576.this.audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (Audio239576.this.playlist.isSameAs(servicePlaylist)) {
                            Audio239576.this.playlist = servicePlaylist;
                            Audio239576.this.audioService.startIndex = 0;
                            // Autoplay is turned off on the service so that binding alone never
                            // starts playback; playTrackAt or the play button start it.
                            Audio239576.this.audioService.setAutoplay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter)Audio239576.this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        Audio239576.this.audioService.setPlaylist(Audio239576.this.playlist);
                        Audio239576.this.audioService.startIndex = 0;
                        Audio239576.this.audioService.setAutoplay(false);
                    }

                    // A pending autoplay is consumed here only when a playlist already exists;
                    // otherwise refreshPlaylistView consumes it after the load.
                    if (Audio239576.this.autoPlayPending) {
                        Audio239576.this.playTrackAt(0);
                        Audio239576.this.autoPlayPending = false;
                    }
                }

                // The indicators read the persisted modes, not the service's playlist fields.
                Audio239576.this.updateShuffleIndicator(Audio239576.this.getShuffleMode());
                Audio239576.this.updateRepeatIndicator(Audio239576.this.getRepeatMode());
            }

            // Only the bound flag is cleared, so audioService keeps its last reference.
            public final void onServiceDisconnected(ComponentName name) {
                Audio239576.this.serviceBound = false;
            }
        };
        // Connection to the cache service. On connect it queues the cache data file named after
        // this activity.
        this.cacheConnection = new ServiceConnection() {
            public final void onServiceConnected(ComponentName className, IBinder service) {
                Audio239576.this.cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
                Audio239576.this.cacheBound = true;
                Audio239576.this.cacheService.queueItem("Audio239576_cache.dat");
            }

            public final void onServiceDisconnected(ComponentName name) {
                Audio239576.this.cacheBound = false;
                Audio239576.this.cacheRequest = null;
            }
        };
        // Toggles the current-time text between visible and invisible on each call. BlinkHelper
        // decides when the calls happen.
        this.progressIndicator = new BlinkHelper(new Runnable() {
            public final void run() {
                if (Audio239576.this.currentTimeView != null) {
                    if (Audio239576.this.blinkVisible) {
                        Audio239576.this.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        Audio239576.this.currentTimeView.setVisibility(View.INVISIBLE);
                    }

                    Audio239576.this.blinkVisible = !Audio239576.this.blinkVisible;
                }

            }
        });
        // Copies the service position into the seek bar and time label. A position of -1 shows
        // "0:00".
        this.progressRunnable = new Runnable() {
            public final void run() {
                if (Audio239576.this.audioService != null) {
                    if (Audio239576.this.seekBar != null) {
                        int position = Audio239576.this.audioService.getPosition();
                        if (position != -1) {
                            Audio239576.this.seekBar.setProgress(position);
                            Audio239576.this.setCurrentTime(TimeFormatter.format(position));
                        } else {
                            Audio239576.this.seekBar.setProgress(position);
                            Audio239576.this.setCurrentTime("0:00");
                        }

                        // Rescheduling only while playing makes the ticker stop itself;
                        // updateSeekBar and the Playing broadcast start it again.
                        if (Audio239576.this.audioService.isPlaying()) {
                            Audio239576.this.seekBar.postDelayed(Audio239576.this.progressRunnable, 1000L);
                        }
                    }

                }
            }
        };
    }

    /**
     * Builds the share text for one item: the title, then a bracket holding whichever of artist,
     * album and year are non-empty joined by ", ", then the URI for remote items. For example,
     * title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)". An item with no
     * title gives only its URI. The result is wrapped in the listening_to string, so it is never
     * empty even for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            String artist;
            // The variable named artist first holds the title; it is reassigned to the artist just
            // below.
            if (((artist = item.title) != null) && ((artist.length() > 0))) {
                title = artist;
                final boolean hasArtist;
                artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);
                // The bracket is added only if at least one of the three parts is present, so
                // "Song" alone gets no empty "()".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                }
                // Remote items also carry their URI after a space, so a shared message stays
                // useful.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else {
                // Without a title the URI stands in, and remote items then do not get it twice.
                if (((artist = item.uri) != null) && (artist.length() > 0)) {
                    title += item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Second stage of setting a sound, reached once writing system settings is allowed. It records
     * the type and index, then either acts at once when storage permission is held, shows a
     * rationale dialog, or asks the system directly with the type as the request code.
     */
    private void requestStoragePermissionForSound(final int type, final int trackIndex) {
        this.pendingPermissionRequest = type;
        this.pendingTrackIndex = trackIndex;
        int storagePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without the permission the outcome arrives later in onRequestPermissionsResult, which
        // reads the pending fields stored above.
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionDialog(
                        this.getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // The negative button and anything else abandon the pending
                                    // request.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is the stored pending type (1, 2 or 3),
                                        // which onRequestPermissionsResult maps back to a
                                        // RingtoneManager type.
                                        ActivityCompat.requestPermissions(Audio239576.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            // Dismissing the rationale dialog without a button drops the request
                            // as well.
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Audio239576.this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            }
        } else {
            // Permission is already held: the type maps directly to a RingtoneManager constant.
            // Any other type sets nothing but still clears the pending state.
            switch (type) {
                case 1:
                    this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
            }

            this.pendingPermissionRequest = -1;
            this.pendingTrackIndex = -1;
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. maxAgeMilllisec limits
     * how old the saved file may be. Callers pass one day (DateUtils.DAY_IN_MILLIS) or 0.
     * The result arrives as a PlaylistManagerReceiver broadcast.
     */
    private void loadPlaylist(long maxAgeMilllisec) {
        // The action, the JSON file name and the maximum age travel as intent extras; the manager
        // answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.action.LOAD", null, this, Audio239576_PlaylistManager.class);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239576_playlist.json");
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilllisec);
        this.startService(intent);
    }

    /**
     * Final step of a track-info fetch, called from a posted callback or directly. It clears the
     * pending fetch state at once, then on the handler closes the progress dialog, fills the info
     * fields and shows dialog 2.
     */
    void showTrackInfo(final AudioItem item, final FetchResult result) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;

        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public final void run() {
                    Audio239576.this.removeDialog(3);
                    // A non-empty fetch result fills the title with the stream title after two
                    // line separators, and the status section with online state and listener
                    // counts. An empty or null result leaves only the item title and an empty
                    // status, which hides that section.
                    if (result != null && result != FetchResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        String streamTitle = result.getStreamTitle();

                        if (streamTitle.length() > 0) {
                            Audio239576.this.infoTitle = item.title + newline + newline + result.getStreamTitle();
                        } else {
                            Audio239576.this.infoTitle = item.title;
                        }

                        Audio239576.this.infoShoutcast = (result.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline + getString(R.string.metadata_peak_listeners, result.peakListeners) + newline + getString(R.string.metadata_max_listeners, result.maxListeners) + newline + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        Audio239576.this.infoTitle = item.title;
                        Audio239576.this.infoShoutcast = "";
                    }

                    // Artist, album and year are always reset here, so those sections stay hidden
                    // in this dialog.
                    Audio239576.this.infoArtist = "";
                    Audio239576.this.infoAlbum = "";
                    Audio239576.this.infoYear = "";
                    Audio239576.this.infoDescription = item.description;
                    // A fresh dialog opens scrolled to the top; only a restored dialog uses a
                    // saved offset.
                    Audio239576.this.scrollY = 0;
                    Audio239576.this.showingTrackInfo = true;
                    Audio239576.this.showDialog(2);
                    Audio239576.this.isNewBadHtml(item.uri);
                }
            });
        }

    }

    /**
     * Tints the shuffle button: the active colour for SHUFFLE, the default icon with the inactive
     * tint otherwise. Nothing happens if the button is not in the layout.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }

        }
    }

    /**
     * Applies a shuffle mode to the activity playlist and the service playlist, then updates the
     * indicator, persists the mode and shows the message. The menu paths pass null to stay silent,
     * while the button passes a confirmation.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String statusMessage) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            // Switching to SHUFFLE reorders the list at once; switching back only changes the mode
            // field.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean hasPlaylist;
                if (this.playlist != null) {
                    hasPlaylist = true;
                } else {
                    hasPlaylist = false;
                }

                // The service's playlist is shuffled only when it is not the one shuffled above.
                if (!hasPlaylist || !servicePlaylist.isEqualTo(this.playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(mode);
        // The named preference file is shared with getShuffleMode and getRepeatMode, so the stored
        // name is what every later playlist build and menu reads. commit writes it synchronously.
        SharedPreferences prefs = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }

        }
        if (statusMessage != null) {
            if (statusMessage.length() > 0) {
                this.showToast(statusMessage);
            }
        }
    }

    /**
     * Picks the repeat icon and tint: the repeat-one icon for ONE_TRACK, the plain icon tinted
     * active for ALL_TRACKS, and the plain icon tinted inactive for OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }

        }
    }

    /**
     * Sets the repeat mode on the service and on the activity playlist, then refreshes the
     * indicator, persists the mode under REPEAT_MODE and shows any non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (statusMessage != null) {
            if (statusMessage.length() > 0) {
                this.showToast(statusMessage);
            }
        }
    }

    /**
     * Builds an OK and Cancel dialog whose two buttons share one listener, told apart by the which
     * argument. The cancel listener covers back-press and outside taps.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog dialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create();
        dialog.show();
    }

    /**
     * Shows exactly one of play or pause. Pause is shown only when the argument is true and this
     * activity's playlist is the one the service holds, so a service busy with another list still
     * shows play here.
     */
    private void updatePlayPauseButtons(boolean requeryIsPlaying) {
        boolean showPause;
        if (requeryIsPlaying && this.isPlaylistPlaying()) {
            showPause = true;
        } else {
            showPause = false;
        }

        // The buttons are looked up lazily and cached, because this can run from broadcasts before
        // or after onCreate has cached them.
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True when the URL is non-null and differs from lastBadHtml. For a live stream,
     * onPrepareDialog then fetches its info; a URL that failed last time skips straight to an
     * empty result. A null URL gives false.
     */
    private boolean isNewBadHtml(String url) {
        boolean result = false;
        if (url != null && !url.equals(this.lastBadHtml)) {
            result = true;
        }

        return result;
    }

    /**
     * First stage of setting a sound when the app may not write system settings. On OK it opens
     * the system settings screen for this package with request code 50, and onActivityResult picks
     * the flow up from there. Any other outcome drops the pending request.
     */
    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        this.pendingPermissionRequest = type;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(
                this.getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface sender, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.cynoza.dangdut.remix.asyik.terbaru"));
                                Audio239576.this.startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    // Hands the freshly loaded playlist to the service, carrying over the service's current track and state.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist. If the service holds no
        // playlist, the new one is handed over unchanged.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Once the service's playlist is not the activity's previous one, the new playlist
                // is handed over only if it isSameAs the service's; otherwise the method returns
                // and the service keeps its own.
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The current index comes from the service's playlist, but only while that
                    // entry is still the track the service plays. Otherwise the playing item is
                    // looked up in the new playlist, first as an item, then by URI. An index that
                    // is not valid in the new playlist leaves its current index unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service has a playlist, so the new
                // list shows paused or playing correctly.
                newPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    /**
     * Null or empty messages are ignored. Otherwise the one cached Toast is created on first use
     * and then re-texted and re-shown.
     */
    private void showToast(String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(statusMessage);
                this.toast.show();
            }
        }
    }

    /**
     * Recolours the player controls. A variantColor of -1 means the active colour comes from the
     * toolbar theme, if the theme attribute resolves to a non-zero id; any other value is used as
     * is. The inactive colour starts equal to the active one and is then blended with the toolbar
     * theme when that theme exists.
     */
    private void applyThemeColors(int variantColor) {
        int themeId;
        if (variantColor == -1) {
            themeId = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                this.activeColor = ThemeUtils.colorFromTheme(ThemeUtils.themeOf(this, themeId));
            }
        } else {
            this.activeColor = variantColor;
        }

        this.inactiveColor = this.activeColor;
        themeId = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.inactiveColor = ThemeUtils.blendColor(ThemeUtils.themeOf(this, themeId), this.activeColor);
        }

        ImageView view = (ImageView)this.findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)this.findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }

        textView = (TextView)this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }

        view = (ImageView)this.findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)this.findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in the inactive tint here; their update methods switch them to
        // the active tint when a mode is on.
        view = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)this.findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream, and, for ringtones only, that the device has
     * phone hardware. Each failure shows its own long Toast. On success it starts
     * SetRingtoneService with the item, the playlist folder and the type, and that service reports
     * back by broadcast.
     */
    private void setTrackAsSound(int trackIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            boolean hasPlaylist;
            if (this.playlist != null) {
                hasPlaylist = true;
            } else {
                hasPlaylist = false;
            }

            if (hasPlaylist) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.source.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneHardware() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up lazily and cached. A missing view makes this a no-op.
     */
    private void setTotalTime(String totalTimeText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTimeText);
        }
    }

    /**
     * Plays one track: it moves the playlist's current index, hands the whole playlist to the
     * service and starts the play action with the index. The item is read through the adapter, so
     * recyclerView must already exist, and nothing is sent if the adapter has no item there or the
     * service is not yet connected.
     */
    private void playTrackAt(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }

        if (item != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startIndex = 0;
                this.audioService.setAutoplay(false);
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", trackIndex);
                this.startService(intent);
                // Clearing the cached title view makes updateSeekBar look it up and re-show the
                // service's title for the new track.
                this.titleView = null;
                // startService keeps the service running, and a bind is added only when no
                // connection exists yet. Otherwise the seek bar is refreshed at once.
                if (!this.serviceBound) {
                    this.bindRequested = true;
                    this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
                } else {
                    this.updateSeekBar();
                }
            }
        }
    }

    /**
     * The view is looked up lazily and cached. A missing view makes this a no-op.
     */
    private void setCurrentTime(String currentTimeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * Evaluates to "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its user-facing name for Toast messages. Any other type
     * throws IllegalArgumentException, so callers must pass one of the three.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                return this.getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return this.getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return this.getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is updated before the view check, so the text survives recreation even when no
     * title view exists.
     */
    private void setTrackTitle(String titleText) {
        this.statusText = titleText;
        if (this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.titleView != null) {
            this.titleView.setText(titleText);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager. A template playlist with
     * only id, modes and class name is passed through the manager's static slot, while the array
     * resource ids travel as extras. SAVE_AFTER_EXPANDING asks the manager to store the result,
     * and PLAYLIST_EXPANDED delivers it to the receiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio239576_PlaylistManager.class);
        Playlist.Builder expander = new Playlist.Builder(this);
        expander.id = "Audio239576/playlist_721756_671315_239576";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.className = this.getClass().getName();
        Audio239576_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio239576_track_files);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio239576_track_titles);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio239576_track_descriptions);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio239576_track_types);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239576_playlist.json");
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // The refresh spinner runs until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // status.
        this.startRefreshAnimation();
    }

    /**
     * Puts the current playlist into the list: it creates the adapter the first time and swaps the
     * list afterwards. Then it scrolls to the saved first row and consumes a pending autoplay.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio239576));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // getPreferences is this activity's own file, separate from the shared mode file, and
            // savePlaylistPosition writes the same "listIndex" key there.
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                if (this.layoutManager != null) {
                    this.layoutManager.scrollToPosition(listIndex);
                }
            }

            if (this.autoPlayPending && this.playlist != null && this.audioService != null) {
                boolean isPlaylistPlaying = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Autoplay starts track 0 only if the service is stopped, or is paused on a
                // different playlist. Either way the request is used up, so it never fires twice.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isPlaylistPlaying) {
                    this.playTrackAt(0);
                }

                this.autoPlayPending = false;
            }
        }
    }

    /**
     * Reads the repeat mode from the shared preference file, defaulting to OFF. The stored string
     * must be a RepeatMode constant name, because valueOf throws on anything else. The playlist
     * and service fallbacks apply only when the preference file is unavailable.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, for the shuffle mode stored under PLAYLIST_MODE with
     * SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible, plus the
     * playlist's playback state name and current index, in the activity's private preferences.
     * Called from onPause and before a manual refresh.
     */
    private void savePlaylistPosition() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }

        }
    }

    /**
     * The shared test behind the play and pause buttons, the seek bar, prev and next, and the
     * service broadcast receiver: true only when the service exists and holds a playlist that
     * isSameAs this one.
     */
    private boolean isPlaylistPlaying() {
        boolean isPlaying = this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
        return isPlaying;
    }

    /**
     * Before Android M apps need no grant to write system settings, so this is always true there.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    private boolean hasPhoneHardware() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone.
        boolean hasPhoneHardware = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasPhoneHardware;
    }

    /**
     * If the refresh menu item does not exist yet, the request is recorded instead, and
     * onCreateOptionsMenu starts the animation once the item is found.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.refresh_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Removing the action view restores the plain refresh icon. The deferred flag is cleared too,
     * so a later menu creation does not restart the spinner.
     */
    void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshMenuItem, (View) null);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Re-finds the seek bar on every call, because onStop drops the cached reference. It is
     * enabled only while this playlist is the service's. With a track loaded it sets the range to
     * the service duration, fills the title if it was cleared, shows position and total time, and
     * starts the ticker while playing.
     */
    private void updateSeekBar() {
        this.seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (this.seekBar != null) {
            if (this.audioService != null && isPlaylistPlaying()) {
                this.seekBar.setEnabled(true);

                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is taken from the service only when titleView was cleared, which
                    // playTrackAt and onStop do, so a title set by broadcasts is not overwritten.
                    if (this.titleView == null) {
                        setTrackTitle(this.audioService.getTitle());
                    }

                    int position = this.audioService.getPosition();
                    // -1 from the service means no position is known; it shows as 0 and "0:00".
                    // The duration check below follows the same rule.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // Only user drags seek, and only while this playlist is the service's; the label
                // follows the drag either way while a service exists. Changes made by code, such
                // as the ticker, are ignored here.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }

                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }

                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }

        }
    }

    /**
     * Hands the current playlist to the manager through its static slot, then asks it to write the
     * JSON file. The slot must be set before the intent is sent.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.action.SAVE", null, this, Audio239576_PlaylistManager.class);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239576_playlist.json");
        Audio239576_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    public final void onItemClick(final int itemIndex) {
        // Negative indices, such as a row with no adapter position, are ignored.
        if (itemIndex >= 0) {
            this.playTrackAt(itemIndex);
            getEventName();
            this.getActivityTitleForAnalytics();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, final int itemIndex) {
        // The menu encodes the action in the group id (1 ringtone, 2 notification, 3 alarm, 4
        // share, 6 track info) and the track index in the item id; onContextItemSelected decodes
        // both. Each sound and share entry appears only when its flag is on, and the ringtone
        // entry also needs phone hardware.
        if (this.playlist != null && this.playlist.isValidIndex(itemIndex)) {
            AudioItem currentItem = this.playlist.getItem(itemIndex);
            if (currentItem != null) {
                contextMenu.setHeaderTitle(currentItem.title);
                contextMenu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.hasPhoneHardware()) {
                contextMenu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                contextMenu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                contextMenu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                contextMenu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audio239576_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings screen opened by requestWriteSettingsPermission. If the
        // grant is now present and a request is still pending, the flow moves on to the
        // storage-permission stage; if not, the pending request is dropped.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingTrackIndex != -1) {
                    this.requestStoragePermissionForSound(this.pendingPermissionRequest, this.pendingTrackIndex);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the player controls by view id. Play, pause and stop go to the service as
     * intents; prev and next either control the service or only move the local selection; the
     * shuffle and repeat indicators cycle and persist their modes.
     */
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    // The activity's playlist replaces the service's before the play intent, so
                    // pressing play always plays this list, starting at its current index, or 0
                    // when there is no playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startIndex = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }

                    intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When another playlist (or none) is playing, prev and next only move this
                // playlist's current index and redraw the list; no playback starts.
                boolean isPlaying = this.isPlaylistPlaying();
                if (isPlaying) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                boolean isPlaying = this.isPlaylistPlaying();
                if (isPlaying) {
                    this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the persisted mode, not
                // the playlist field.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step
                // with a confirming Toast.
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        // The item id is the track index set in onCreateContextMenu. -1 goes to the superclass.
        final int itemIndex = item.getItemId();
        // The group id selects the action. For the sound groups 1 to 3, the write-settings grant
        // is checked first, and its absence starts the settings flow; otherwise the flow goes
        // straight to the storage-permission stage.
        if (itemIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStoragePermissionForSound(1, itemIndex);
                        } else {
                            this.requestWriteSettingsPermission(1, itemIndex);
                        }
                    }

                    handled = true;
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStoragePermissionForSound(2, itemIndex);
                        } else {
                            this.requestWriteSettingsPermission(2, itemIndex);
                        }
                    }

                    handled = true;
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStoragePermissionForSound(3, itemIndex);
                        } else {
                            this.requestWriteSettingsPermission(3, itemIndex);
                        }
                    }

                    handled = true;
                    break;
                case 4:
                    // Builds a plain-text share intent for the selected track and starts the
                    // chooser-less send, with the app name as a fallback when the text is empty.
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(itemIndex);
                            if (selectedItem != null) {
                                String shareText = this.buildNowPlayingText(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, AppUtils.getAppName(this, this.accentColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }

                    handled = true;
                    break;
                // Groups 5 and 7 to 10, and any unknown group, go to the superclass.
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                default:
                    handled = super.onContextItemSelected(item);
                    break;
                // Track info: showDialog(3) shows the progress dialog, and onPrepareDialog(3)
                // starts the fetch for pendingTrackInfoItem, so the field must be set before the
                // call.
                case 6:
                    if (this.playlist != null) {
                        AudioItem currentItem = this.playlist.getItem(itemIndex);
                        if (currentItem != null) {
                            currentItem.source.isLiveStream();
                            this.pendingTrackInfoItem = currentItem;
                            this.showDialog(3);
                        }
                    }

                    handled = true;
                    break;
                // Groups 11 and 12 download a cacheable, non-live item, with 11 asking for
                // playback afterwards and 12 not. They use the bound cache service when present,
                // otherwise a DOWNLOAD intent with the same autoplay choice.
                case 11:
                    if (this.playlist != null) {
                        AudioItem currentItem = this.playlist.getItem(itemIndex);
                        if (currentItem != null && currentItem.isCacheable() && !currentItem.source.isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(currentItem.uri, false, true);
                            } else {
                                Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", currentItem.uri);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }

                            getEventName();
                            this.getActivityTitleForAnalytics();
                        }
                    }

                    handled = true;
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem currentItem = this.playlist.getItem(itemIndex);
                        if (currentItem != null && currentItem.isCacheable() && !currentItem.source.isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(currentItem.uri, false, false);
                            } else {
                                Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", currentItem.uri);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem currentItem = this.playlist.getItem(itemIndex);
                        if (currentItem != null) {
                            this.cacheService.cancelDownload(currentItem.uri);
                        }
                    }

                    handled = true;
                    break;
                case 14:
                    this.playTrackAt(itemIndex);
                    getEventName();
                    this.getActivityTitleForAnalytics();

                    handled = true;
                    break;
                case 15:
                    this.playTrackAt(itemIndex);
                    getEventName();
                    this.getActivityTitleForAnalytics();

                    handled = true;
                    break;
                // Groups 16 and 17 pause or stop, but only when the selected row is the current
                // track of the playlist the service is playing.
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isSelectedTrackPlaying;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                            isSelectedTrackPlaying = true;
                        } else {
                            isSelectedTrackPlaying = false;
                        }

                        if (isSelectedTrackPlaying) {
                            this.audioService.startIndex = 0;
                            this.audioService.setAutoplay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }

                    handled = true;
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isSelectedTrackPlaying;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                            isSelectedTrackPlaying = true;
                        } else {
                            isSelectedTrackPlaying = false;
                        }

                        if (isSelectedTrackPlaying) {
                            this.audioService.startIndex = 0;
                            this.audioService.setAutoplay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }

                    handled = true;
                    break;
                // Group 18 rewinds the selected track: it seeks the service to 0 if that track is
                // playing, and resets its cached size to 0 when the cache service is bound. The
                // list is redrawn only if something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isSelectedTrackPlaying;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                            isSelectedTrackPlaying = true;
                        } else {
                            isSelectedTrackPlaying = false;
                        }

                        boolean modifiedUI;
                        if (isSelectedTrackPlaying) {
                            this.audioService.startIndex = 0;
                            this.audioService.setAutoplay(false);
                            this.audioService.seekTo(0);
                            if (this.cacheService != null) {
                                this.cacheService.setItemSize(this.playlist.getUri(itemIndex), 0);
                            }

                            modifiedUI = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.setItemSize(this.playlist.getUri(itemIndex), 0);
                            modifiedUI = true;
                        } else {
                            modifiedUI = false;
                        }

                        if (modifiedUI) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    handled = true;
                    break;
                // Group 19 deletes the item's cached file, through the bound service or a DELETE
                // intent.
                case 19:
                    if (this.playlist != null) {
                        AudioItem currentItem = this.playlist.getItem(itemIndex);
                        if (currentItem != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteItem(currentItem.uri);
                            } else {
                                Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", currentItem.uri);
                                this.startService(intent);
                            }
                        }
                    }

                    handled = true;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen in this order: controls and listeners, then the list, then restored state,
     * then the playlist. The playlist step needs recyclerView and layoutManager already set,
     * because refreshPlaylistView and the receivers use them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Audio239576_activity_title);
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated view's own id, so R.id.music_controls stays usable in
            // onToolbarSwatchReady.
            viewStub.setInflatedId(View.NO_ID);
            // If inflation yields no view, the stub is hidden so no empty space is left.
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        boolean showMessages = false;
        if (this.accentColor == -1) {
            this.accentColor = AppUtils.getAccentColor(this);
        }

        // Restores the track-info dialog state and the title text. A restored pending item means a
        // fetch was in progress, which makes the playlist load below skip the age limit.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                showMessages = true;
            }

            this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.infoYear = savedInstanceState.getString("TrackInfoYear");
            this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Autoplay is never armed here, so the later consumers only ever see false from this path.
        this.autoPlayPending = false;
        // If the manager is idle: an expandable playlist is loaded from the saved file, and a
        // fixed one is built at once from the arrays with the persisted modes. If the manager is
        // already busy, its broadcast will deliver the result, so only the refresh state is
        // restored.
        if (!Audio239576_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio239576_track_types, R.array.Audio239576_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Maximum age is one day normally, but 0 when a track-info dialog is being
                // restored, so recreation does not reload an older file and disturb that dialog.
                this.loadPlaylist(!this.showingTrackInfo && !showMessages ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                Playlist.Builder playlistExpander = new Playlist.Builder(this);
                playlistExpander.id = "Audio239576/playlist_721756_671315_239576";
                playlistExpander = playlistExpander.withTracks(this, R.array.Audio239576_track_files, R.array.Audio239576_track_titles, R.array.Audio239576_track_descriptions, R.array.Audio239576_track_types);
                playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                playlistExpander.shuffleMode = this.getShuffleMode();
                playlistExpander.repeatMode = this.getRepeatMode();
                playlistExpander.className = this.getClass().getName();
                this.playlist = playlistExpander.build();
                this.refreshPlaylistView();
            }
        } else {
            // After recreation these flags come from the bundle. Only a fresh start reads them
            // from the resource arrays.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio239576_track_types, R.array.Audio239576_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Audio239576_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys control music volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.attach(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

        // -1 makes the colours come from the toolbar theme until onToolbarSwatchReady supplies a
        // swatch.
        this.applyThemeColors(-1);
    }

    /**
     * Dialog 2 is the track-info view and dialog 3 the indeterminate progress shown while info is
     * fetched. The content of both is filled in onPrepareDialog, which runs each time they are
     * shown.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.infoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setTitle(R.string.audio_context_menu_track_info).setView(this.infoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dlg, int btn) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dlg) {
                        showingTrackInfo = false;
                    }
                }).create();

                return dialog;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and clears the pending item, so
                // any result still posted is dropped by its null check.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dlg) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }

                    }
                });

                return progressDialog;
            default:
                dialog = super.onCreateDialog(id);

                return dialog;
        }
    }

    /**
     * Inflates the options menu. Share is pinned to the toolbar or removed depending on
     * shareMenuEnabled, and refresh is kept only when needRefreshAction is set.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created;
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);

                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (this.needRefreshAction) {
            // The item is held so the refresh animation can be attached, and a start deferred by
            // startRefreshAnimation happens now.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        created = super.onCreateOptionsMenu(inflater, menu, false);
        return created;
    }

    /**
     * Cancels any info fetch and drops the pending item and the service reference. The bound
     * connection itself was already released in onStop.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Items that set handled stop here; the rest, including the shuffle items, also reach the
        // superclass.
        switch (item.getItemId()) {
            case R.id.refresh:
                this.savePlaylistPosition();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share:
                // Share text prefers the service's current title, unless it is the no_track
                // placeholder, plus the URI for remote items. Without a loaded track it uses the
                // playlist's current item, and as a last resort the app name.
                String playingText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String currentTitle = this.audioService.getTitle();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(this.getString(R.string.no_track))) {
                        playingText = this.getString(R.string.listening_to, currentTitle);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (playingText.length() > 0) {
                            playingText = playingText + " ";
                        }

                        playingText = playingText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    playingText = this.buildNowPlayingText(this.playlist.getCurrentItem());
                }

                String defaultText = playingText;
                if (playingText.length() == 0) {
                    defaultText = this.getString(R.string.listening_to, AppUtils.getAppName(this, this.accentColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, defaultText);
                this.startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat menu items act only when a playlist exists, unlike the repeat button.
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Scrolls the list to the playlist's current track, or says there is none when the
                // index is -1.
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;
        }

        boolean consumed = handled || super.onOptionsItemSelected(item);
        return consumed;
    }

    protected void onPause() {
        super.onPause();

        // The list position is saved on every pause, so refreshPlaylistView can scroll back to it
        // after a reload.
        this.savePlaylistPosition();
        this.retainingInstance = false;
    }

    /**
     * Fills a dialog just before it shows. For 2 it copies the info fields into the view; for 3 it
     * starts the right background fetch for pendingTrackInfoItem.
     */
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Only an active info session fills the view. Each section is shown with its text when
            // that field is non-empty, and is fully hidden otherwise.
            if (this.showingTrackInfo && this.infoView != null) {
                TextView textView = (TextView) this.infoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.infoTitle != null && this.infoTitle.length() > 0) {
                        textView.setText(this.infoTitle);
                    } else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = this.infoView.findViewById(R.id.artist_heading);
                final View artistLine = this.infoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) this.infoView.findViewById(R.id.artist_text);
                if (this.infoArtist != null && this.infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(this.infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = this.infoView.findViewById(R.id.album_heading);
                final View albumLine = this.infoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) this.infoView.findViewById(R.id.album_text);
                if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(this.infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = this.infoView.findViewById(R.id.year_heading);
                final View yearLine = this.infoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) this.infoView.findViewById(R.id.year_text);
                if (this.infoYear != null && this.infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(this.infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading = this.infoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.infoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) this.infoView.findViewById(R.id.shoutcast_text);
                if (this.infoShoutcast != null && this.infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.infoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = this.infoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.infoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) this.infoView.findViewById(R.id.description_text);
                if (this.infoDescription != null && this.infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(this.infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the dialog lays out its new text;
                        // scrolling before layout would have no height to move through.
                        final ScrollView scrollView = (ScrollView)this.infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public final void run() {
                                    scrollView.scrollTo(0, scrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams are fetched with Fetcher unless their URI failed last time. Assets are
            // read from the APK with AssetInfoTask, and other items with RemoteInfoTask. Each
            // result is posted to the handler, and a result arriving after a cancel is dropped
            // because pendingTrackInfoItem is then null.
            final AudioItem pendingItem = this.pendingTrackInfoItem;
            if (pendingItem != null) {
                if (pendingItem.source.isLiveStream()) {
                    if (this.isNewBadHtml(pendingItem.uri)) {
                        this.pendingTrackInfoItem = pendingItem;
                        Fetcher.DownloadListener listener = new Fetcher.DownloadListener() {
                            public final void onFetched(final FetchResult result) {
                                if (result != null && result != FetchResult.empty()) {
                                    handler.post(new Runnable() {
                                        public final void run() {
                                            if (pendingTrackInfoItem != null) {
                                                removeDialog(3);
                                                showTrackInfo(pendingItem, result);
                                            }

                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        public final void run() {
                                            if (pendingTrackInfoItem != null) {
                                                removeDialog(3);
                                                showTrackInfo(pendingItem, result);
                                                // A failed or empty fetch records the URI, so asking
                                                // for the same stream's info again shows the empty
                                                // dialog without a network call.
                                                lastBadHtml = pendingItem.uri;
                                            }

                                        }
                                    });
                                }

                            }
                        };
                        Fetcher newTask = new Fetcher(listener);
                        this.trackInfoTask = newTask;
                        newTask.execute(pendingItem.uri);
                    } else {
                        FetchResult result = FetchResult.empty();
                        this.showTrackInfo(pendingItem, result);
                    }
                } else {
                    this.pendingTrackInfoItem = pendingItem;
                    // For non-stream items, both outcomes open the dialog with an empty fetch
                    // result, which shows the item title and description only; the failure branch
                    // also records the URI.
                    TrackInfoListener listener = new TrackInfoListener() {
                        public final void onTrackInfo(final TrackInfo result) {
                            if (result != null && result != TrackInfo.empty()) {
                                handler.post(new Runnable() {
                                    public final void run() {
                                        if (pendingTrackInfoItem != null) {
                                            removeDialog(3);
                                            showTrackInfo(pendingItem, FetchResult.empty());
                                        }

                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    public final void run() {
                                        if (pendingTrackInfoItem != null) {
                                            removeDialog(3);
                                            showTrackInfo(pendingItem, FetchResult.empty());
                                            lastBadHtml = pendingItem.uri;
                                        }

                                    }
                                });
                            }

                        }
                    };
                    if (pendingItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.trackInfoTask = assetTask;

                        try {
                            AssetManager manager = this.getAssets();
                            String assetName = pendingItem.uri;
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            String assetPath;
                            // Assets are opened relative to the playlist folder when there is one,
                            // for example folder "music" and URI "a.mp3" give "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetName;
                            } else {
                                assetPath = assetName;
                            }

                            AssetFileDescriptor asset = manager.openFd(assetPath);
                            assetTask.execute(asset);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public final void run() {
                                        removeDialog(3);
                                        showTrackInfo(pendingItem, FetchResult.empty());
                                        lastBadHtml = pendingItem.uri;
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                        this.trackInfoTask = remoteTask;

                        remoteTask.execute(pendingItem.uri);
                    }
                }
            } else {
                // Without a pending item, which can happen after recreation, the progress dialog
                // is closed and an error Toast is shown.
                if (handler != null) {
                    handler.post(new Runnable() {
                        public final void run() {
                            removeDialog(3);
                            showToast(getString(R.string.unable_to_get_track_info));
                        }
                    });
                }
            }
        }
    }

    /**
     * Checks the radio items that match the persisted shuffle and repeat modes each time the menu
     * opens. Any unknown repeat mode marks "off".
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu subMenu;
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        boolean prepared = super.onPrepareOptionsMenu(menu);

        return prepared;
    }

    /**
     * Request codes 1 to 3 map to ringtone, notification and alarm, and any other code goes to the
     * superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the sound types from requestStoragePermissionForSound.
        // The pending state is cleared whatever the outcome.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Coming back from the background re-checks an expandable playlist: if the manager's status is
     * EXPANDED it expands again, and if it is SAVED it reloads the file when it is at most one day
     * old.
     */
    protected void onRestart() {
        super.onRestart();

        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio239576_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The flag stays true until the next onPause.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back, so a key renamed on one side must change on the other.
     * The scroll offset is read from the live view only while an info dialog is showing; otherwise
     * the field's last value is not written.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (this.pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.infoView != null) {
            View view = this.infoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.scrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.scrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", this.infoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.infoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.infoArtist);
        savedInstanceState.putString("TrackInfoYear", this.infoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.infoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.infoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to the playback service when neither a connection nor a pending bind exists, then
     * registers the three receivers, each only if not already registered. The seek bar is
     * refreshed last, once the views and receivers are in place.
     */
    protected void onStart() {
        super.onStart();

        this.playerMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // This bind uses the START action with player type 0, and autoplay stays off until a
            // track is chosen.
            Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }

        this.updateSeekBar();
    }

    /**
     * Releases everything onStart took, in reverse. The playlist is saved only when it is
     * expandable and the manager is not already saving or expanding, so two writes of the JSON
     * file never overlap.
     */
    protected void onStop() {
        super.onStop();

        if (this.playlistExpandable && !Audio239576_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylistState();
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Unbinds a made or pending connection. The service reference itself stays until
        // onDestroy.
        if (this.serviceBound || this.bindRequested) {
            // Unbinding covers both a live connection and a bind that has not connected yet, so
            // neither leaks.
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Dropping the cached views makes the next onStart and updateSeekBar look them up again.
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * A primaryDark of -1 means no dark swatch, so the controls keep their background.
     * primaryColor is passed on as is, and -1 again means theme colours.
     */
    protected void onToolbarSwatchReady(int primaryDark, int primaryColor) {
        if (primaryDark != -1) {
            this.toolbarColor = primaryDark;
            LinearLayout layout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyThemeColors(primaryColor);
    }

    protected void onUserLeaveHint() {
    }

    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    /**
     * Handles the playlist manager's replies. PLAYLIST_LOADED and PLAYLIST_EXPANDED take the new
     * playlist from the manager's static slot, apply the persisted modes and hand it to the
     * service. PLAYLIST_NOT_LOADED falls back to expanding from the arrays, and ERROR stops the
     * spinner only for an expansion failure.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean doPlay;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            Playlist newPlaylist;
            String status;
            if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // doPlay is false without a service, or when the service already plays a different
                // playlist. For example, a service with no playlist gives true, and one holding
                // another list gives false.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    doPlay = false;
                } else {
                    doPlay = true;
                }

                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                newPlaylist = Audio239576_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Persisted modes override whatever the saved file carried, so the loaded list
                    // matches the indicators.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A freshly loaded playlist is saved back at once. The expanded branch skips
                    // this, because the expand request already asked the manager to save.
                    savePlaylistState();
                    // Handing the list over only when doPlay is true keeps a service busy with
                    // another playlist undisturbed.
                    if (doPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBar();
                    // A session paused on this playlist shows the blinking time straight away.
                    if (audioService != null && isPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (progressIndicator != null) {
                            progressIndicator.start();
                        }
                    }
                }
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    doPlay = false;
                } else {
                    doPlay = true;
                }

                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                newPlaylist = Audio239576_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (doPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Runs even if the manager produced no playlist, so the spinner never stays on.
                stopRefreshAnimation();
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.ERROR".equals(action)) {
                status = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must be a PlaylistStatus constant name, because valueOf
                    // throws on anything else.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors the playback service's broadcasts in the UI, but only while this activity's playlist
     * is the one playing; broadcasts about another list are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (isPlaylistPlaying()) {
                String action = intent.getAction();
                if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.STATE");
                    intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
                    // The STATE extra must hold a PlaybackState constant name. Each state sets the
                    // buttons, the blink and the seek bar; Stopped also blanks the title unless it
                    // already shows the no_track placeholder.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                    switch (state) {
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (progressIndicator != null) {
                                progressIndicator.start();
                            }

                            break;
                        case Playing:
                            // Playing refreshes the whole seek bar, which also restarts the
                            // one-second ticker.
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (progressIndicator != null && currentTimeView != null) {
                                progressIndicator.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            break;
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getTitle());
                            }

                            updatePlayPauseButtons(true);
                            if (progressIndicator != null && currentTimeView != null) {
                                progressIndicator.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            setCurrentTime("0:00");
                            break;
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (progressIndicator != null && currentTimeView != null) {
                                progressIndicator.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                    }

                    // The list is redrawn after every state change, so each row's play marker
                    // follows the service.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // An empty text shows the no_track placeholder. While stopped, any other text
                    // is replaced by an empty title unless the no_track placeholder is already
                    // showing.
                    String text = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.NOW_PLAYING_TEXT");
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }

                    setTrackTitle(text);
                } else if (!"com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED".equals(action)
                        && "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR".equals(action)) {
                    // Service errors replace the title text; a missing message leaves it
                    // unchanged.
                    String errorMessage = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    // Brings the cache metadata of the playlist items in line with the files on disk and the player state.
    final class CacheStateTask extends AsyncTask {
        /**
         * Activity whose playlist, services and list this task reads. It must be set before
         * execute, and doInBackground reads those fields from the worker thread.
         */
        Audio239576 owner;

        /**
         * Walks every playlist item, stopping early if cancelled, and corrects its cache metadata.
         * The result is true when any item was changed, which tells onPostExecute to redraw the
         * list.
         */
        protected final Object doInBackground(Object[] params) {
            boolean isBusy;
            if (this.owner.playlist != null && this.owner.cacheService != null) {
                boolean isCacheEnabled = CachePreferences.keepCached();
                boolean isAutoQueue = CachePreferences.autoDownload();
                if (this.owner.audioService != null) {
                    boolean isCurrentPlaylist = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
                    AudioItem currentTrack;
                    // Outside the service's playlist the current track is the empty item, so no
                    // row counts as current.
                    if (isCurrentPlaylist) {
                        currentTrack = this.owner.audioService.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }

                    int numItems = this.owner.playlist.size();
                    isBusy = false;

                    for (int index = 0; index < numItems && !this.isCancelled(); ++index) {
                        AudioItem item = this.owner.playlist.getItem(index);
                        if (item != null) {
                            String currentUri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentTrack);
                            if (this.owner.cacheService.hasItem(currentUri)) {
                                CacheItem cacheMetadata = this.owner.cacheService.getItem(currentUri);
                                if (cacheMetadata.cached) {
                                    boolean fileExists;
                                    // A cached entry counts as present only when keeping caches is
                                    // enabled and its file exists on disk. Otherwise it is marked
                                    // uncached, so turning caching off clears every cached flag.
                                    if (isCacheEnabled && owner.cacheService != null && currentUri != null && currentUri.length() > 0) {
                                        String destFilename = owner.cacheService.getFilePath(currentUri);
                                        File destFile = new File(destFilename);
                                        fileExists = destFile.exists();
                                    } else {
                                        fileExists = false;
                                    }

                                    if (!fileExists) {
                                        this.owner.cacheService.setItemCached(currentUri, false);
                                        isBusy = true;
                                    }
                                }

                                CacheItem.CacheState state = cacheMetadata.state;
                                // With auto-download on, queued cacheable non-live items start
                                // downloading here. Starting a download does not set the changed
                                // flag.
                                if (isAutoQueue && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        owner.cacheService.startDownload(item.uri, false, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentTrack)) {
                                    this.owner.cacheService.setItemStatus(currentUri, CacheItem.CacheState.STOPPED);
                                    isBusy = true;
                                }
                            }

                            // The current track is marked STREAMING or PLAYING while playing, and
                            // PAUSED while paused. A stopped service leaves its mark unchanged.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (this.owner.audioService.isPlaying()) {
                                    if (this.owner.audioService.isStreaming()) {
                                        this.owner.cacheService.setItemStatus(currentUri, CacheItem.CacheState.STREAMING);
                                        isBusy = true;
                                    } else {
                                        this.owner.cacheService.setItemStatus(currentUri, CacheItem.CacheState.PLAYING);
                                        isBusy = true;
                                    }
                                } else if (this.owner.audioService.isPaused()) {
                                    this.owner.cacheService.setItemStatus(currentUri, CacheItem.CacheState.PAUSED);
                                    isBusy = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only the cached flags are checked; play states
                    // are left as they are.
                    int numItems = this.owner.playlist.size();
                    isBusy = false;

                    for (int index = 0; index < numItems && !this.isCancelled(); ++index) {
                        AudioItem item = this.owner.playlist.getItem(index);
                        if (item != null) {
                            String currentUri = item.uri;
                            if (this.owner.cacheService.hasItem(currentUri)) {
                                CacheItem cacheMetadata = this.owner.cacheService.getItem(currentUri);
                                if (cacheMetadata.cached) {
                                    boolean fileExists = false;
                                    if (isCacheEnabled && owner.cacheService != null && currentUri != null && currentUri.length() > 0) {
                                        File destFile = new File(owner.cacheService.getFilePath(currentUri));
                                        fileExists = destFile.exists();
                                    }

                                    if (!fileExists) {
                                        owner.cacheService.setItemCached(currentUri, false);
                                        isBusy = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (this.owner.playlist != null) {
                    AudioCacheService service = this.owner.cacheService;
                }
                isBusy = false;
            }

            return new Boolean(isBusy);
        }

        protected final void onCancelled() {
        }

        /**
         * Redraws the list only for a finished, uncancelled run that changed something.
         */
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed) {
                RecyclerView.Adapter adapter;
                if (this.owner.recyclerView != null) {
                    adapter = this.owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
