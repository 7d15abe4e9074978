/*
 * Runs an audio player screen that shows one playlist in a RecyclerView and drives a bound
 * AudioService by sending it start-service intents for play, pause, stop, skip and previous. In
 * onCreate the playlist is either built straight from resource arrays or requested from the
 * Audio239577_PlaylistManager service, whose broadcasts PlaylistManagerReceiver turns into a new
 * playlist, a service sync and a list refresh. onStart binds the audio service and registers three
 * receivers, and onStop saves, unbinds and unregisters them in turn. Shuffle and repeat modes are
 * stored in shared preferences and copied into both the activity playlist and the service
 * playlist. A context menu per row sets a track as a sound after permission checks, shares it, or
 * fetches its details through a progress dialog that leads into a track-info dialog.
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
import android.support.v4.content.ContextCompat;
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

public class Audio239577 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Returned by getActivityTypeForAnalytics and lowercased by analyticsEvent, which therefore
     * yields "audio_event".
     */
    private final static String ACTIVITY_TYPE = "Audio";
    /**
     * Joined with PLAYLIST_ID as "Audio239577/" plus the id, in both places that build a playlist,
     * so loaded, expanded and locally built playlists share one id.
     */
    private final static String AUDIO_FOLDER = "Audio239577";
    private final static String PLAYLIST_ID = "playlist_721756_671315_239577";
    /**
     * The same file name goes with every LOAD, EXPAND and SAVE request, so the manager reads and
     * writes a single stored playlist.
     */
    private final static String PLAYLIST_FILENAME = "Audio239577_playlist.json";
    /**
     * Queued on the cache service as soon as cacheConnection reports a connection.
     */
    private final static String CACHE_FILENAME = "Audio239577_cache.dat";
    /**
     * Shuffle and repeat modes live in this named preferences file, while list index, playback
     * state and track index go to the activity's own getPreferences file.
     */
    private final static String AUDIO_ACTIVITY_PREFS = "com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity";
    private final static String KEY_LIST_INDEX = "listIndex";
    private final static String KEY_SHUFFLE_MODE = "PLAYLIST_MODE";
    private final static String KEY_REPEAT_MODE = "REPEAT_MODE";
    private final static String KEY_STATE = "playerState";
    private final static String KEY_TRACK_INDEX = "currentTrack";
    /**
     * The two dialog ids work as a pair: DIALOG_GET_TRACK_INFO shows a spinner and starts the
     * fetch in onPrepareDialog, and the fetch callback removes it and opens DIALOG_TRACK_INFO with
     * the results.
     */
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult reacts only to this
     * code.
     */
    private final static int REQUEST_MODIFY_SETTINGS = 50;
    private static boolean analyticsEnabled = true;
    /**
     * Static, so every instance of this screen shares one reachability object, which
     * isParentReachable queries.
     */
    private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();
    /**
     * -1 marks an accent colour not yet resolved; onCreate fills it from AppUtils, and it is later
     * passed when building share text from the app name.
     */
    int accentColor = -1;
    /**
     * This pair remembers which sound type (1 ringtone, 2 notification, 3 alarm) and which row are
     * waiting across a permission prompt or the settings screen; -1 in either means nothing is
     * pending, and every outcome resets both.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    protected RecyclerView recycler;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True when the track resource arrays call for the manager to load or expand the playlist; it
     * decides whether onCreate asks the manager, whether onRestart reloads, and whether onStop
     * saves.
     */
    private boolean playlistIsExpandable;
    private MenuItem refreshItem;
    /**
     * Controls whether onCreateOptionsMenu keeps the refresh item; saved and restored with
     * instance state.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next refreshList or service connection starts track 0 and clears the flag;
     * onCreate sets it false.
     */
    private boolean autoplayPending;
    /**
     * Records a refresh animation asked for before the menu existed; onCreateOptionsMenu starts it
     * once refreshItem is found.
     */
    private boolean startProgressWhenActionReady;
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareContextItem = true;
    private boolean showShareAction = true;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private Toast toast = null;
    /**
     * textColor starts as ARGB 0xdfffffff, white with alpha 0xdf of 0xff, and iconColor starts
     * equal to it; applyToolbarColors later replaces both from the theme or the toolbar swatch.
     */
    private int toolbarColor, textColor = 0xdfffffff, iconColor = textColor;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing so onSaveInstanceState
     * can restore the title; the receivers compare it with the no_track string before blanking the
     * title.
     */
    private String statusText;
    /**
     * Comes from the binder in audioConnection; it stays null until the bind completes and is
     * cleared in onDestroy.
     */
    private AudioService audioService;
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * serviceBound turns true in onServiceConnected, while bindRequested turns true as soon as
     * bindService is called; onStop unbinds when either is set, so a bind that never connected is
     * still released, and onStart skips binding while either is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private CacheController cacheController;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Built in the constructor with a runnable that flips the current-time label, giving the
     * paused-state blink.
     */
    private BlinkHelper blinker;
    /**
     * Created when the activity is constructed, so posted runnables run on that thread; fetch
     * callbacks use it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int rotation = -1;
    /**
     * The playlist shown in the list; replaced by manager broadcasts and, in audioConnection, by
     * the service's own instance when both are the same playlist.
     */
    private Playlist playlist;
    protected LinearLayoutManager layoutManager;
    /**
     * Toggled on every blink tick; the blinker runnable shows or hides the label based on its
     * value before flipping it.
     */
    private boolean blinkVisible = false;
    /**
     * Inflated once per creation of DIALOG_TRACK_INFO; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold what the track-info dialog shows; they are written before
     * showDialog, read in onPrepareDialog, and saved and restored so a recreated dialog shows the
     * same text and scroll offset.
     */
    int trackInfoScrollY;
    /**
     * True while the track-info dialog is open; OK or cancel clears it, and onCreate uses it to
     * choose a zero max age for the playlist load.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched; non-null means the progress dialog is pending, and
     * it is saved as a parcelable so a recreated activity can restart the fetch.
     */
    AudioItem gettingItem;
    /**
     * The running fetch, whichever of Fetcher, AssetInfoTask or RemoteInfoTask applies; cancelled
     * when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live-stream fetch that failed; written from a posted runnable and read in
     * onPrepareDialog, and saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * The blinker's runnable hides the label on the first tick, because blinkVisible starts false,
     * and shows it on the second, alternating after that; it does nothing while timeCurrentView is
     * still null.
     */
    public Audio239577() {
        blinker = new BlinkHelper(
                new Runnable() {
                    public void run() {
                        if (timeCurrentView != null) {
                            if (blinkVisible) {
                                timeCurrentView.setVisibility(View.VISIBLE);
                            } else {
                                timeCurrentView.setVisibility(View.INVISIBLE);
                            }
                            blinkVisible = !blinkVisible;
                        }
                    }
                }
        );
    }

    /**
     * Builds the share sentence for one item: the title plus a bracket of the non-empty album,
     * artist and year, then the URI for remote items, all wrapped in the listening_to string. For
     * title "Song", no album, artist "A" and year "1999", the inner text is "Song (A, 1999)".
     */
    private String getListeningText(final AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The bracket appears only when at least one of album, artist or year is
                // non-empty; a bare title stays as it is.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                text = title;
                // Only titled items reach this branch, so a remote URI is appended after the title
                // with one space between.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                // An untitled item falls back to its URI, or to an empty inner text when the URI
                // is null or empty as well.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // Even an empty inner text still passes through the format string, so callers always
        // receive the formatted resource text.
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Stores the pending type and row before checking, so a later permission grant can finish the
     * job. With storage permission it maps type 1, 2 or 3 to the RingtoneManager constant and
     * clears the pending pair; without it, it either shows a rationale dialog or asks directly,
     * using the type itself as the request code that onRequestPermissionsResult switches on.
     */
    private void saveTrackAs(final int type, final int trackIndex) {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // request codes: 1 = ringtone, 2 = notification, 3 = alarm
            switch (type) {
                case 1:
                    setItemAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRingtoneType equals the type stored at the top of this
                                // method, so the request code is again 1, 2 or 3.
                                ActivityCompat.requestPermissions(Audio239577.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;

                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // No rationale is needed, so the request goes straight to the system with the type
                // as request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
    }

    /**
     * Asks the playlist manager service to load the stored playlist file, passing a maximum age in
     * milliseconds; the result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(final long maxAge) {
        final Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.LOAD", null, this, Audio239577_PlaylistManager.class);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called from the Fetcher's listener with a live-stream result. It clears the task and pending
     * item at once, then posts the dialog work to the handler, which swaps the progress dialog for
     * the track-info dialog and records failed URIs.
     */
    void showTrackInfo(final AudioItem item, final FetchResult fetch) {
        trackInfoTask = null;
        gettingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    String lf = System.getProperty("line.separator");
                    // Failure is a null result or the shared FetchResult.empty() instance,
                    // compared by reference; any other result is treated as filled in.
                    if (fetch != null && fetch != FetchResult.empty()) {
                        String streamTitle = fetch.getStreamTitle();
                        if (streamTitle.length() > 0) {
                            // With a stream title the dialog title becomes the item title, a blank
                            // line, then the stream title.
                            trackInfoTitle = item.title + lf + lf + fetch.getStreamTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Five status lines joined by the system line separator: online or
                        // offline, current and unique listeners, peak listeners, max listeners and
                        // bitrate.
                        trackInfoShoutcast = (fetch.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + lf +
                                getString(R.string.metadata_current_listeners, fetch.currentListeners, fetch.uniqueListeners) + lf +
                                getString(R.string.metadata_peak_listeners, fetch.peakListeners) + lf +
                                getString(R.string.metadata_max_listeners, fetch.maxListeners) + lf +
                                getString(R.string.metadata_bitrate, fetch.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // A live stream has no artist, album or year, so these are blanked and
                    // onPrepareDialog hides their sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A fresh dialog starts scrolled to the top; only a restored dialog uses a
                    // saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // A failed fetch records the uri, so the next request for it skips the fetch.
                    if (fetch == null || fetch == FetchResult.empty()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the full text colour; SEQUENTIAL and
     * any other value reset the drawable and use the dimmer iconColor.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicatorShuffle.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity playlist, the service playlist, the icon and the
     * shared preferences, in that order, then shows the optional toast; a null or empty toast text
     * shows nothing.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String toast) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePl = audioService != null ? audioService.getPlaylist() : null;
        if (servicePl != null) {
            servicePl.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service playlist is shuffled only when there is no activity playlist or its
                // order differs from the activity playlist just shuffled above, which avoids
                // shuffling one order twice.
                if (playlist != null ? !servicePl.hasSameOrder(playlist) : true) {
                    servicePl.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(KEY_SHUFFLE_MODE, shuffleMode.name());
                // commit writes synchronously, so getShuffleMode read right after this returns the
                // new value.
                prefsEditor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * OFF and unknown values use the plain repeat drawable in iconColor; ALL_TRACKS uses the same
     * drawable in textColor; ONE_TRACK switches to the repeat-one drawable in textColor.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
        final ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (repeatMode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicatorRepeat.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicatorRepeat.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the repeat mode to the service first and then to the activity playlist, so both
     * agree, before updating the icon and saving the mode name for getRepeatMode.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(KEY_REPEAT_MODE, repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * OK and Cancel share one listener, which must tell them apart by the which argument; back or
     * touching outside goes to the separate cancel listener.
     */
    private void showConfirmDialog(final String text, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Shows the pause button while playing and the play button otherwise, looking each up lazily.
     * Passing false forces the stopped look regardless of the service; passing true still shows
     * play unless the service holds this playlist.
     */
    private void updateControls(final boolean update) {
        final boolean isPlaying = update && isPlayingThisPlaylist();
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
     * A null URI never counts as new, so a live item without a URI goes straight to an empty
     * result.
     */
    private boolean isNewHtml(final String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * False when the cache service is not bound or the URI is null or empty; otherwise it checks
     * the file at the path the cache service gives for that URI.
     */
    private boolean cachedFileExists(final String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Stores the pending pair, then asks the user to open the system write-settings screen for
     * this package; onActivityResult retries saveTrackAs on return. Cancel or back clears the
     * pending pair.
     */
    private void requestWriteSettings(final int type, final int trackIndex) {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.cynoza.dangdut.remix.asyik.terbaru"));
                        startActivityForResult(intent, REQUEST_MODIFY_SETTINGS);
                        break;
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            public void onCancel (DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        });

    }

    /**
     * One Toast object is created lazily and reused with new text; null or empty text shows
     * nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A menuTextColor of -1 means use the toolbar theme's colour, kept unchanged when no toolbar
     * theme is set. iconColor equals textColor unless a toolbar theme exists, in which case
     * ThemeUtils.blendColor combines them. Transport buttons and time labels get textColor and the
     * shuffle and repeat toggles get iconColor.
     */
    private void applyToolbarColors(final int menuTextColor) {
        if (menuTextColor == -1) {
            int toolbarTheme = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeUtils.colorFromTheme(ThemeUtils.themeOf(this, toolbarTheme));
            }
        } else {
            textColor = menuTextColor;
        }
        iconColor = textColor;
        int toolbarTheme = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            iconColor = ThemeUtils.blendColor(ThemeUtils.themeOf(this, toolbarTheme), textColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(textColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(textColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(textColor);
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, index valid, item not a live
     * stream, and phone radio present when the type is ringtone. Each failed check shows its own
     * long toast; passing all starts SetRingtoneService with the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setItemAsSound(final int trackIndex, final int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (!item.source.isLiveStream()) {
                        // Only a ringtone needs a phone radio; notification and alarm sounds pass
                        // this check on any device.
                        if (hasPhoneRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up once and keeps it; does nothing when the layout has no such view.
     */
    private void setTimeTotal(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Marks the index as current, confirms the row exists through the adapter, and gives the
     * service this playlist before sending the play action with the index. The adapter must
     * already be set on recycler, which refreshList does.
     */
    private void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // startIndex goes back to 0 and autoplay is switched off each time this screen hands
            // the service a playlist.
            audioService.startIndex = 0;
            audioService.setAutoplay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar fetch the new title from
            // the service, because it only sets the title when this field is null.
            trackTitleView = null;
            // When no bind is in place yet, the same play intent is used to bind, and
            // audioConnection updates the seek bar once connected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private static String analyticsEvent() {
        return ACTIVITY_TYPE.toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
     */
    private String getTypeName(final int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * statusText is set before the view lookup, so the saved title survives even when the view is
     * missing.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes an empty playlist shell (id, expand mode, saved modes, class name) through the
     * manager's static slot, then sends the resource array ids so the manager fills, expands and
     * saves it. The refresh spinner starts here and stops on PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio239577_PlaylistManager.class);
        Playlist.Builder expander = new Playlist.Builder(this);
        expander.id = AUDIO_FOLDER + "/" + PLAYLIST_ID;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.className = getClass().getName();
        Audio239577_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio239577_track_files);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio239577_track_titles);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio239577_track_descriptions);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio239577_track_types);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then scrolls
     * to the list index saved by savePreferences, with 0 as the default.
     */
    private void refreshList() {
        if (recycler != null) {
            if (recycler.getAdapter() == null) {
                recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio239577));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt(KEY_LIST_INDEX, 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(listIndex);
                }
            }
            // With autoplay pending, track 0 starts when the service is active, or paused on a
            // different playlist; the flag is cleared either way, so the check runs once.
            if (autoplayPending && playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                final boolean isSamePlaylist = playlist.isSameAs(servicePlaylist);
                if (audioService.isActive() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                autoplayPending = false;
            }
        }
    }

    /**
     * The saved name wins, with OFF as the default; valueOf throws on an unknown name and never
     * returns null, so the fallbacks below run only when the preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the saved name first with SEQUENTIAL as the default, then the
     * playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(KEY_SHUFFLE_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible (-1), plus the playback
     * state name and current index when a playlist exists; nothing is saved before the layout
     * manager exists.
     */
    private void savePreferences() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt(KEY_LIST_INDEX, listIndex);
                    if (playlist != null) {
                        prefsEditor.putString(KEY_STATE, playlist.playbackState.name());
                        prefsEditor.putInt(KEY_TRACK_INDEX, playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists, and the service's playlist is the
     * same as this one.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below Android M the permission is granted at install, so this returns true; from M on it
     * asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stopping the blinker mid-cycle could leave the time hidden, so the label is forced visible.
     */
    private void stopBlinking() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio, so only a reported PHONE_TYPE_NONE
     * blocks ringtones.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * With the refresh item present the spinner layout is set at once; otherwise a flag defers it
     * to onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Also clears the deferred flag, so a menu built later does not start a spinner for a finished
     * refresh.
     */
    void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View) null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Puts the bar and the current-time label back to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Looks the bar up again each call, since onStop nulls it. The bar is enabled only while the
     * service plays this playlist; max, progress and labels come from the service, with -1
     * position or duration shown as 0:00. While playing it schedules progressUpdater one second
     * later.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is fetched only when the cached title view is null, which
                    // playTrack arranges before a new track.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTitle());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    }
                    else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A user drag seeks the service only while it still plays this playlist, but the
                // time label follows the thumb in both cases; programmatic progress changes are
                // ignored because fromUser is false.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setTimeCurrent(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                updateControls(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static slot, then starts the SAVE
     * action for the playlist file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.SAVE", null, this, Audio239577_PlaylistManager.class);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio239577_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    // Hands the loaded playlist to the audio service, keeping the current track position when possible.
    private void syncServicePlaylist(final Playlist expanded) {
        // When the service has no playlist, the expanded one is handed over as is. When the
        // service holds a different playlist that is not the same as the expanded one, the method
        // returns early and leaves the service alone.
        if (audioService != null && expanded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(expanded)) {
                        return;
                    }
                    // The service's own index is kept if its item still matches the track the
                    // service is on; otherwise the current item is looked up in the expanded list
                    // by item, then by URI. Example: the service is on index 3 with track X, the
                    // expanded list moved X to index 5, index 3 no longer holds X, so index 5 is
                    // used.
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = expanded.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = expanded.indexOf(currentItem.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    if (expanded.isValidIndex(newIndex)) {
                        expanded.setCurrentIndex(newIndex);
                    }
                }
                // The expanded playlist takes over the service's playback state so the handover
                // does not reset it.
                expanded.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(expanded);
            audioService.startIndex = 0;
        }
    }

    /**
     * Background pass that reconciles cache records with files on disk and with the service's
     * playback. The caller must set audio before execute. onPostExecute redraws the list only when
     * a record changed and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audio239577 audio;
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean itemsChanged = false;
            if (audio.playlist != null && audio.cacheService != null) {
                // The flags come from CachePreferences: keepCached feeds deleteUnplayed and
                // autoDownload feeds downloadQueued, as named.
                final boolean deleteUnplayed = CachePreferences.keepCached();
                final boolean downloadQueued = CachePreferences.autoDownload();
                if (audio.audioService != null) {
                    boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                    // When another playlist is playing, every track is compared against an empty
                    // item instead of the service's current item.
                    AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                    int playlistCount = audio.playlist.size();
                    for (int i = 0; i < playlistCount; i++) {
                        // Checked on each row, so cancel(true) from onStop ends the loop early,
                        // and whatever changed so far is still returned.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem playlistItem = audio.playlist.getItem(i);
                        if (playlistItem != null) {
                            String playlistUri = playlistItem.uri;
                            boolean isCurrentTrack = playlistItem.isSameAs(currentItem);
                            if (audio.cacheService.hasItem(playlistUri)) {
                                CacheItem cacheItem = audio.cacheService.getItem(playlistUri);
                                if (cacheItem.cached) {
                                    // A record marked cached is unmarked when deleteUnplayed is
                                    // false or when its file is missing on disk.
                                    if (!deleteUnplayed || !audio.cachedFileExists(playlistUri)) {
                                        audio.cacheService.setItemCached(playlistUri, false);
                                        itemsChanged = true;
                                    }
                                }
                                CacheItem.CacheState cacheItemState = cacheItem.state;
                                // Queued records start downloading only with auto-download on, and
                                // only for cacheable tracks that are not live streams.
                                if (downloadQueued && cacheItemState == CacheItem.CacheState.QUEUED) {
                                    if (playlistItem.isCacheable() && !playlistItem.source.isLiveStream()) {
                                        audio.cacheService.startDownload(playlistItem.uri, false, false);
                                    }
                                } else if (cacheItemState == CacheItem.CacheState.PLAYING || cacheItemState == CacheItem.CacheState.STREAMING) {
                                    if (!isCurrentPlaylist || !isCurrentTrack) {
                                        audio.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.STOPPED);
                                        itemsChanged = true;
                                    }
                                }
                            }
                            // The current track's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused, and unchanged when stopped.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (audio.audioService.isPlaying()) {
                                    if (audio.audioService.isStreaming()) {
                                        audio.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.STREAMING);
                                        itemsChanged = true;
                                    } else {
                                        audio.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.PLAYING);
                                        itemsChanged = true;
                                    }
                                } else if (audio.audioService.isPaused()) {
                                    audio.cacheService.setItemStatus(playlistUri, CacheItem.CacheState.PAUSED);
                                    itemsChanged = true;
                                }
                            }
                        }
                    }
                } else { // no audio service, so play state is left alone
                    // With no service bound, only the cached-flag check runs, because there is no
                    // playback state to compare.
                    int playlistCount = audio.playlist.size();
                    for (int i = 0; i < playlistCount; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem playlistItem = audio.playlist.getItem(i);
                        if (playlistItem != null) {
                            String playlistUri = playlistItem.uri;
                            if (audio.cacheService.hasItem(playlistUri)) {
                                CacheItem cacheItem = audio.cacheService.getItem(playlistUri);
                                if (cacheItem.cached) {
                                    if (!deleteUnplayed || !audio.cachedFileExists(playlistUri)) {
                                        audio.cacheService.setItemCached(playlistUri, false);
                                        itemsChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (audio.playlist != null) {
                    AudioCacheService cacheService = audio.cacheService;
                }
            }
            return new Boolean(itemsChanged);
        }
        @Override
        protected void onPostExecute(Boolean itemsChanged) {
            if (!isCancelled()) {
                if (itemsChanged && audio.recycler != null) {
                    RecyclerView.Adapter adapter = audio.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        @Override
        protected void onCancelled() {}
    }

    /**
     * Moves the seek bar and time label from the service position, then posts itself again after
     * 1000 ms while the service plays; the chain ends once playback stops or the bar is null,
     * which onStop arranges.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeCurrent("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt the manager's playlist, apply the saved
     * modes, sync the service and refresh the list; only the loaded case saves it back and updates
     * the seek bar and blink. NOT_LOADED triggers an expansion, and an expansion result or
     * ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares against the old
                // playlist; it is also true when the service has no playlist at all.
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatModePreference = getRepeatMode();
                Playlist.ShuffleMode shuffleModePreference = getShuffleMode();
                Playlist myPlaylist = Audio239577_PlaylistManager.getPlaylist();
                if (myPlaylist != null) {
                    playlist = myPlaylist;
                    playlist.repeatMode = repeatModePreference;
                    playlist.shuffleMode = shuffleModePreference;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();
                    if (isPlaying) {
                        // Hands the new instance to the service even after syncServicePlaylist,
                        // covering the case where that method returned early.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateSeekBar();
                    if (audioService != null && isPlayingThisPlaylist() && AudioService.PlaybackState.Paused == audioService.getPlaybackState()) {
                        startBlinking();
                    }
                }
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatModePreference = getRepeatMode();
                Playlist.ShuffleMode shuffleModePreference = getShuffleMode();
                Playlist myPlaylist = Audio239577_PlaylistManager.getPlaylist();
                if (myPlaylist != null) {
                    playlist = myPlaylist;
                    playlist.repeatMode = repeatModePreference;
                    playlist.shuffleMode = shuffleModePreference;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String errorStatus = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    // valueOf throws on a status name outside PlaylistStatus; only ERROR_EXPANDING
                    // has a reaction.
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorStatus);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every broadcast is ignored unless the service is playing this playlist, so another screen's
     * playback leaves these controls alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.STATE");
                    intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
                    // Preparing shows the new title and zeroes the bar; Stopped resets the bar and
                    // may blank the title; Paused starts the blink; Playing restarts progress
                    // updates. All four set the buttons to match.
                    switch (AudioService.PlaybackState.valueOf(stateName)) {
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getTitle());
                            }
                            updateControls(true);
                            stopBlinking();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeCurrent("0:00");
                            break;
                        case Stopped:
                            resetSeekBar();
                            updateControls(false);
                            stopBlinking();
                            // The title is blanked on stop unless it already shows the no_track
                            // text.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        case Paused:
                            updateControls(false);
                            startBlinking();
                            break;
                        case Playing:
                            updateSeekBar();
                            updateControls(true);
                            stopBlinking();
                            break;
                    }
                    // Rows are redrawn after every state change so they reflect the new playback
                    // state.
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // Position in the same unit as the bar's max, with 0 when the extra is
                        // missing.
                        int position = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track; a real text is blanked while the service is
                    // stopped and the title is not already no_track.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                    setTrackTitle(nowPlayingText);
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for RINGTONE_SET and ERROR; neither branch changes any state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Takes the service from the binder's serviceReference, marks it bound and queues the cache
     * file; on disconnect it clears the flag and the controller.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            cacheService.queueItem(CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheController = null;
        }
    };

    /**
     * Play hands the playlist to the service and starts its current index (0 without a playlist)
     * with player type 0; pause and stop only forward the action. Prev and next go to the service
     * when it plays this playlist, otherwise they move this playlist's cursor and redraw the list,
     * or show an error toast without a playlist.
     */
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    analyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // The toggle reads the saved mode, so it flips between SEQUENTIAL and SHUFFLE even
                // before a playlist exists.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                // Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
                // a toast naming the new mode.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the control bar, wires the buttons, sets up the list, restores saved dialog and
     * title state, then chooses how to get the playlist. Receivers are not registered until
     * onStart, so broadcasts from a load started here are handled once the activity starts.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio239577_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id, so later lookups of R.id.music_controls
            // find the control bar itself.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        if (accentColor == -1) {
            accentColor = AppUtils.getAccentColor(this);
        }
        final boolean pendingDialog;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A dialog is pending when track info was open or a fetch was in progress; such a load
            // asks for a max age of 0.
            pendingDialog = showingTrackInfo || gettingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            pendingDialog = false;
        }
        autoplayPending = false;
        // When the manager is idle, expandable tracks are loaded through it, with a max age of 0
        // during a dialog restore and otherwise one day (DateUtils.DAY_IN_MILLIS, 86,400,000 ms);
        // fixed tracks are built here at once.
        if (!Audio239577_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio239577_track_types, R.array.Audio239577_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(showingTrackInfo || pendingDialog ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // Tracks come straight from the four resource arrays, so the list fills without a
                // manager round trip.
                Playlist.Builder expander = new Playlist.Builder(this);
                expander.id = AUDIO_FOLDER + "/" + PLAYLIST_ID;
                expander.withTracks(this, R.array.Audio239577_track_files, R.array.Audio239577_track_titles, R.array.Audio239577_track_descriptions, R.array.Audio239577_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.className = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            // The manager is busy, so its broadcast will deliver the playlist; flags are
            // recomputed only on a fresh start, keeping the restored values otherwise.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio239577_track_types, R.array.Audio239577_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio239577_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.attach(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 means use the toolbar theme's colour; onToolbarSwatchReady may recolour later.
        applyToolbarColors(-1);
    }

    /**
     * Builds the two track-info dialogs and passes any other id to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the spinner stops the fetch and removes the dialog, so the next
                // request builds it afresh; with no task running, cancelling does nothing here.
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    gettingItem = null;
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                }
                            }
                        }
                );
                break;
            }
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Clearing the flag on OK or cancel keeps a later recreation from
                                // reopening the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Share becomes an always-visible action or is removed. Refresh stays only while
     * needRefreshAction is set, and a spinner deferred by startRefreshAnimation starts as soon as
     * the item is found.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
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
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Cancels any running fetch and drops the service reference; unbinding itself happens in
     * onStop.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingItem = null;
        audioService = null;
    }

    /**
     * Stop and refresh work without a playlist, while the repeat items need one to count as
     * handled. The shuffle items leave handled false, so the superclass still sees them after the
     * mode changes.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        final int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // List position and state are saved before the expansion so the rebuilt list can
            // scroll back to the same row.
            savePreferences();
            expandPlaylist();
            analyticsEvent();
            getActivityTitleForAnalytics();
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                layoutManager.scrollToPosition(playlist.getCurrentIndex());
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
        } else if (id == R.id.share) {
            // Prefers the service's current track, using its title unless that is no_track and
            // appending a remote URI; otherwise uses the playlist's current item; with neither,
            // shares the app name.
            String text = "";
            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getTitle();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = getListeningText(playlist.getCurrentItem());
            }
            if (text.length() == 0) {
                text = getString(R.string.listening_to, AppUtils.getAppName(this, accentColor));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves list position and playback state every time the screen leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        savePreferences();
        retainingInstance = false;
    }

    /**
     * For DIALOG_TRACK_INFO it fills each section and hides those whose value is empty. For
     * DIALOG_GET_TRACK_INFO it starts the fetch that suits the pending item, or shows an error
     * toast when there is none.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the new text is laid out;
                            // scrolling before layout would not reach the saved offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            if (gettingItem != null) {
                final AudioItem item = gettingItem;
                // Live streams go through Fetcher unless this URI failed last time, in which case
                // the empty result shows the dialog without fetching again.
                if (item.source.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        gettingItem = item;
                        final Fetcher.DownloadListener fetchListener = new Fetcher.DownloadListener() {
                            @Override
                            public void onFetched(final FetchResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        final Fetcher fetcher = new Fetcher(fetchListener);
                        trackInfoTask = fetcher;
                        fetcher.execute(item.uri);
                    } else {
                        showTrackInfo(item, FetchResult.empty());
                    }
                } else {
                    gettingItem = item;
                    // Shared by asset and remote lookups: it clears the task state, then on the
                    // handler swaps the spinner for the info dialog, falling back to the item's
                    // title when the info has none.
                    final TrackInfoListener trackInfoListener = new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(final TrackInfo info) {
                            trackInfoTask = null;
                            gettingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : item.title;
                                        trackInfoAlbum = info != null ? info.album : "";
                                        trackInfoArtist = info != null ? info.artist : "";
                                        trackInfoYear = info != null ? info.year : "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };
                    // Assets are opened as a file descriptor here; a failure to open clears the
                    // fetch state and shows an error toast instead of the dialog.
                    if (item.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                        trackInfoTask = assetInfoTask;
                        try {
                            String folderAndFile = item.uri;
                            // Assets live under the playlist folder when it has one. After a
                            // rotation the playlist may still be loading, and then has none.
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                folderAndFile = folder + "/" + folderAndFile;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(folderAndFile);
                            assetInfoTask.execute(descriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingItem = null;
                            if (handler != null) {
                                final Runnable showToast = new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        Toast.makeText(Audio239577.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                    }
                                };
                                handler.post(showToast);
                            }
                        }
                    } else {
                        final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.uri);
                    }
                }
            } else {
                if (handler != null) {
                    final Runnable showToast = new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GET_TRACK_INFO);
                            Toast.makeText(Audio239577.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    };
                    handler.post(showToast);
                }
            }
        }
    }

    /**
     * Marks the submenu entries that match the saved modes; a repeat mode outside the three known
     * values checks the off entry.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            final SubMenu submenu = shuffleMenuItem.getSubMenu();
            if (submenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                MenuItem subMenuItem = submenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            final SubMenu submenu = repeatMenuItem.getSubMenu();
            if (submenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                int subMenuItem = 0;
                switch (repeatMode) {
                    case OFF:
                        subMenuItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        subMenuItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        subMenuItem = R.id.repeat_mode_all;
                        break;
                    default:
                        subMenuItem = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuItem = submenu.findItem(subMenuItem);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request codes are the types saveTrackAs uses; a grant sets the pending row as that
     * sound, and the pending pair is cleared in every case, denial included.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For expandable playlists it reloads on return: EXPANDED status triggers a fresh expansion,
     * SAVED a load with a one-day max age, and any other status does nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio239577_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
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
     * Sets retainingInstance before deferring to the superclass.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys match what onCreate reads. The scroll offset is read live from the open dialog, so the
     * restored dialog scrolls to the same place.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (gettingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless a bind is connected or in progress, then registers each
     * receiver once, since a non-null field means it is already registered. Ends by syncing the
     * seek bar with whatever the service already knows.
     */
    protected void onStart() {
        super.onStart();
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; the START action and player type 0
            // travel with the bind intent.
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, stops the
     * cache task, unbinds, and unregisters all three receivers. Cached views are dropped so the
     * next start looks them up again.
     */
    protected void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Audio239577_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    protected void onUserLeaveHint() {
    }

    /**
     * Class names of parent screens come from a string array resource.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio239577_activity_title);
    }

    /**
     * A title colour of -1 leaves the control bar background unchanged; the body colour always
     * goes to applyToolbarColors, where -1 again means the theme colour.
     */
    protected void onToolbarSwatchReady(int titleTextColor, int bodyTextColor) {
        if (titleTextColor != -1)
        {
            toolbarColor = titleTextColor;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(bodyTextColor);
    }

    /**
     * Asks the shared reachability helper with the "material" key.
     */
    protected boolean isParentReachable() {
        return Audio239577.parentReachability.isReachable(this, "material");
    }

    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Only the write-settings return is handled here. If writing is now allowed and a request is
     * pending, saveTrackAs runs again and may still ask for storage permission; otherwise the
     * pending pair is cleared.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MODIFY_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    saveTrackAs(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On connect it stores the service, syncs the seek bar and starts the blink if paused. An
     * empty service is given this playlist; when both hold the same playlist, the activity adopts
     * the service's instance so they share one cursor and state. Pending autoplay then starts
     * track 0.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            updateSeekBar();
            if (AudioService.PlaybackState.Paused == audioService.getPlaybackState()) {
                startBlinking();
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        audioService.setAutoplay(false);
                    } else if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoplay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                    if (autoplayPending) {
                        playTrack(0);
                        autoplayPending = false;
                    }
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    public void onItemClick(int adapterIndex) {
        if (adapterIndex >= 0) {
            playTrack(adapterIndex);
            analyticsEvent();
            getActivityTitleForAnalytics();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int adapterIndex) {
        if (playlist != null && playlist.isValidIndex(adapterIndex)) {
            final AudioItem item = playlist.getItem(adapterIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, adapterIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneMenu && hasPhoneRadio()) {
                menu.add(1, adapterIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(2, adapterIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(3, adapterIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareContextItem) {
                menu.add(4, adapterIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on group id with the row index taken from the item id; an id of -1 goes straight
     * to the superclass. Groups 1 to 3 pass the matching type to saveTrackAs or request write
     * settings first; group 4 shares the row.
     */
    public boolean onContextItemSelected(MenuItem item) {
        final int menuIndex = item.getItemId();
        boolean handled = true;
        if (menuIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneMenu) {
                        if (canWriteSettings()) {
                            saveTrackAs(1, menuIndex);
                        } else {
                            requestWriteSettings(1, menuIndex);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationMenu) {
                        if (canWriteSettings()) {
                            saveTrackAs(2, menuIndex);
                        } else {
                            requestWriteSettings(2, menuIndex);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmMenu) {
                        if (canWriteSettings()) {
                            saveTrackAs(3, menuIndex);
                        } else {
                            requestWriteSettings(3, menuIndex);
                        }
                    }
                    break;
                case 4:
                    if (showShareContextItem) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(menuIndex);
                            if (audioItem != null) {
                                String text = getListeningText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppUtils.getAppName(this, accentColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens the spinner dialog; its onPrepareDialog starts the
                // actual fetch.
                case 6: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            audioItem.source.isLiveStream();
                            gettingItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download a cacheable, non-live track, 11 with autoplay and 12
                // without; without a bound cache service the request goes through a DOWNLOAD
                // intent instead.
                case 11: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true);
                            } else {
                                final Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            analyticsEvent();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, false);
                            } else {
                                final Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    if (playlist != null) {
                        if (cacheService != null) {
                            final AudioItem audioItem = playlist.getItem(menuIndex);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the row.
                case 14:
                    playTrack(menuIndex);
                    analyticsEvent();
                    getActivityTitleForAnalytics();
                    break;
                case 15:
                    playTrack(menuIndex);
                    analyticsEvent();
                    getActivityTitleForAnalytics();
                    break;
                // Groups 16 and 17 send pause or stop only when this playlist is the service's and
                // the row is playable, resetting startIndex and autoplay first.
                case 16: {
                    final boolean discard = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && (playlist.isPlayable(menuIndex));
                    if (discard) {
                        audioService.startIndex = 0;
                        audioService.setAutoplay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    final boolean discard = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && (playlist.isPlayable(menuIndex));
                    if (discard) {
                        audioService.startIndex = 0;
                        audioService.setAutoplay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                // Seeks to the start when the row belongs to the playing playlist, and resets the
                // cached size to 0 whenever a cache service is bound; the list is redrawn only if
                // something changed.
                case 18: {
                    boolean dirty = false;
                    if (audioService != null && playlist != null) {
                        final boolean discard = playlist.isSameAs(audioService.getPlaylist()) && (playlist.isPlayable(menuIndex));
                        if (discard) {
                            audioService.startIndex = 0;
                            audioService.setAutoplay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getUri(menuIndex), 0);
                            }
                            dirty = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(menuIndex), 0);
                            dirty = true;
                        }
                        if (dirty) {
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy through the bound service, or through a DELETE intent
                // when none is bound.
                case 19:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.uri);
                            } else {
                                final Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
}
