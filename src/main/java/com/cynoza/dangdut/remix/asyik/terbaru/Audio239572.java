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

public class Audio239572 extends AndromoActivity implements
		View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener
{
	private static boolean firstLaunch = true;

	/**
	 * Used to determine if the parent activity is reachable.
	 */
	private static ParentReachability parentChecker = new ParentReachability();

	/**
	 * The toolbar color.
	 */
	private int toolbarColor;

	/**
	 * The accent color.
	 */
	int accentColor = -1;

	/**
	 * The player type.
	 */
	private PlayMode playerType = PlayMode.STREAM;

	/**
	 * The playlist shown by this activity.
	 */
	private Playlist playlist;

	/**
	 * Request code for ActivityCompat#requestPermissions(Activity, String[], int)
	 */
	private int permissionRequestCode = -1;

	/**
	 * Track position stored so the action can be repeated once the permission
	 * has been granted.
	 */
	private int permissionRequestPosition = -1;

	/**
	 * Set from the binder in onServiceConnected and cleared only in onDestroy; because binding is
	 * asynchronous it can still be null when a button or menu item is used, which is why nearly
	 * every caller checks it first.
	 */
	private AudioService audioService;
	/**
	 * Non-null exactly while registered: onStart creates and registers it, onStop unregisters and
	 * nulls it, so the null check in onStart keeps a second registration from happening.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheServiceBound;
	/**
	 * When this is null, the cache context actions fall back to sending an intent that starts
	 * AudioCacheService instead of calling it directly.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Follows the same register-in-onStart, unregister-and-null-in-onStop pattern as
	 * audioServiceReceiver.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and dropped in onStop; a running sync then stops at its next isCancelled check
	 * inside the item loop.
	 */
	private CacheSyncTask cacheSyncTask;
	private CacheController cacheLoader;
	/**
	 * A single Toast is reused by showToast so that a new message replaces the text of the one on
	 * screen instead of queuing behind it.
	 */
	private Toast toast = null;

	/**
	 * The active color.
	 */
	private int activeColor = -536870913;

	/**
	 * The inactive color.
	 */
	private int inactiveColor = -536870913;

	/**
	 * Indicates if the service is bound.
	 */
	private boolean audioServiceBound = false;

	/**
	 * Indicates if the service is being bound.
	 */
	private boolean audioServiceBinding = false;

	/**
	 * Indicates if the ringtone context menu item is offered.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Indicates if the notification sound context menu item is offered.
	 */
	private boolean notificationEnabled = true;

	/**
	 * Indicates if the alarm sound context menu item is offered.
	 */
	private boolean alarmEnabled = true;

	/**
	 * Indicates if the share context menu item is offered.
	 */
	private boolean shareContextEnabled = true;

	/**
	 * Indicates if the share options menu item is shown.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Phase of the blink cycle; each blinker run shows the time view when true, hides it when
	 * false, then flips the flag.
	 */
	private boolean blinkOn = false;
	/**
	 * Created while the activity object is constructed, so it posts to that thread's looper;
	 * background callbacks use it to get back onto the UI thread before touching dialogs or views.
	 */
	private final Handler handler = new Handler();

	/**
	 * Stays -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;

	/**
	 * Vertical scroll of the track info dialog; read from the live ScrollView in
	 * onSaveInstanceState, restored in onCreate and reset to zero whenever fresh track info is
	 * shown.
	 */
	int trackInfoScrollY;

	/**
	 * Receives the AudioService once bindService from onStart or playTrackAt completes, then
	 * reconciles this activity's playlist with whatever the service already holds.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		/**
		 * Called when the connection is made.
		 */
		@Override
		public void onServiceConnected( ComponentName className, IBinder binder ) {
			// The binder carries a reference to the service, which is cast to AudioService;
			// audioService must be set before updateSeekBar below reads it.
			audioService = (AudioService) ( (ServiceBinder) binder ).serviceReference.get();
			audioServiceBound = true;
			updateSeekBar();
			// A service found already paused starts the blinking time display, matching what the
			// Paused broadcast does later.
			if( audioService.getPlaybackState() == AudioService.PlaybackState.Paused ) {
				startBlinking();
			}

			// Decides which playlist instance both sides share: the service's own when it holds
			// the same list, otherwise this activity's list is given to the service.
			if( playlist != null && audioService != null ) {
				Playlist trackList = audioService.getPlaylist();
				if( trackList != null && trackList.size() != 0 ) {
					// Adopting the service's instance means later index changes in this activity
					// and in the service act on one object.
					if( playlist.isSameAs( trackList ) ) {
						playlist = trackList;
						// Resets startIndex and turns autoplay off, the same pair of steps
						// playTrackAt takes when it hands a playlist to the service.
						audioService.startIndex = 0;
						audioService.setAutoplay( false );
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if( adapter != null ) {
							adapter.setPlaylist( trackList );
						}
					}
				} else {
					audioService.setPlaylist( playlist );
					audioService.startIndex = 0;
					audioService.setAutoplay( false );
				}
				// When playlistRefreshPending is set, the first track starts now and the flag is
				// cleared so this happens once per request.
				if( playlistRefreshPending ) {
					playTrackAt( 0 );
					playlistRefreshPending = false;
				}
			}
			// Indicators are redrawn from the stored modes once the service is available.
			updateModeIndicators();
		}

		/**
		 * Called when the connection is lost.
		 */
		@Override
		public void onServiceDisconnected( ComponentName className ) {
			// Only the flag is cleared; audioService keeps its last reference, so calls made
			// before onDestroy still reach the old object.
			audioServiceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		/**
		 * Called when the connection is made.
		 */
		@Override
		public void onServiceConnected( ComponentName className, IBinder binder ) {
			// Same binder pattern as the audio connection; the reference is cast to
			// AudioCacheService.
			audioCacheService = (AudioCacheService) ( (ServiceBinder) binder ).serviceReference.get();
			cacheServiceBound = true;
			audioCacheService.queueItem( "Audio239572_cache.dat" );
		}

		/**
		 * Called when the connection is lost.
		 */
		@Override
		public void onServiceDisconnected( ComponentName className ) {
			// Clearing cacheLoader together with the flag means nothing keeps using a loader tied
			// to a lost service.
			cacheServiceBound = false;
			cacheLoader = null;
		}
	};

	/**
	 * Each run flips the current-time view between visible and invisible using blinkOn; it does
	 * nothing until the view has been looked up.
	 */
	private BlinkHelper blinker = new BlinkHelper( new Runnable() {
		public void run() {
			if( timeCurrentView != null ) {
				if( blinkOn ) {
					timeCurrentView.setVisibility( View.VISIBLE );
				} else {
					timeCurrentView.setVisibility( View.INVISIBLE );
				}
				blinkOn = !blinkOn;
			}
		}
	} );

	/**
	 * Refreshes the seek bar and the current-time label once, then reposts itself on the seek bar
	 * one second later while the service is still playing; after pausing or stopping the loop ends
	 * and updateSeekBar starts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if( audioService != null ) {
				if( seekBar != null ) {
					int seekPosition = audioService.getPosition();
					// A position of -1 means the service knows none, so the label shows 0:00
					// instead of a formatted time.
					if( seekPosition != -1 ) {
						seekBar.setProgress( seekPosition );
						setTimeCurrentText( TimeFormatter.format( seekPosition ) );
					} else {
						seekBar.setProgress( seekPosition );
						setTimeCurrentText( "0:00" );
					}
					if( audioService.isPlaying() ) {
						seekBar.postDelayed( this, 1000 );
					}
				}
			}
		}
	};

	/*
	 * Gets the "listening to" text for the specified audio item.
	 *
	 * @param item The audio item.
	 *
	 * @return The "listening to" text.
	 */
	private String getListeningToText( AudioItem item ) {
		// Starts empty so that a null item still yields the listening_to text, formatted with an
		// empty argument.
		String text = "";
		if( item != null ) {
			text = item.title;
			// With a title, the text is the title plus any details in parentheses; with no title
			// the track's location is used alone.
			if( text != null && text.length() > 0 ) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = ( artist != null && artist.length() > 0 );
				boolean hasAlbum = ( album != null && album.length() > 0 );
				boolean hasYear = ( year != null && year.length() > 0 );
				// Joins whichever of artist, album and year exist with ", " inside parentheses;
				// for example title "Song", artist "Band", album "Live" and no year give "Song
				// (Band, Live)", while only an album gives "Song (Live)".
				if( hasArtist || hasAlbum || hasYear ) {
					text += " (";
					if( hasArtist ) {
						text += artist;
						if( hasAlbum ) {
							text += ", " + album;
						}
						if( hasYear ) {
							text += ", " + year;
						}
					} else {
						if( hasAlbum ) {
							text += album;
							if( hasYear ) {
								text += ", " + year;
							}
						} else {
							if( hasYear ) {
								text += year;
							}
						}
					}
					text += ")";
				}
				// Remote items also carry their address, separated by one space, so the shared
				// text points to the stream.
				if( item.isRemote() ) {
					if( text.length() > 0 ) {
						text += " ";
					}
					text += item.uri;
				}
			} else {
				String location = item.uri;
				if( location != null && location.length() > 0 ) {
					text = item.uri;
				} else {
					text = "";
				}
			}
		}
		// Every branch ends here, wrapping the built text in the listening_to format string.
		text = getString( R.string.listening_to, text );
		return text;
	}

	/**
	 * Requests storage permission and does the desired action.
	 *
	 * @param requestCode The request code (ringtone, notification or alarm).
	 * @param position    The track position.
	 */
	private void requestStoragePermissionAndSet( int requestCode, int position ) {
		// Stored before any prompt so that onRequestPermissionsResult, which receives only the
		// request code, still knows which track and which sound type were chosen.
		permissionRequestCode = requestCode;
		permissionRequestPosition = position;

		// WRITE_EXTERNAL_STORAGE is required before a track can be set as a system sound; the
		// granted case runs the action immediately below.
		if( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
				!= PackageManager.PERMISSION_GRANTED ) {

			// Should we show an explanation?
			if( ActivityCompat.shouldShowRequestPermissionRationale( this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
				// When the system asks for an explanation, OK requests the permission with the
				// stored code, while Cancel, any other button or dismissing the dialog clears the
				// stored request.
				showMessageDialog( getString( R.string.file_save_permission_request ),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								switch( which ) {
									case DialogInterface.BUTTON_NEGATIVE:
										permissionRequestCode = -1;
										permissionRequestPosition = -1;
										break;
									case DialogInterface.BUTTON_POSITIVE:
										// permissionRequestCode equals requestCode here, so the
										// result callback gets the same 1, 2 or 3 that was chosen
										// from the menu.
										ActivityCompat.requestPermissions( Audio239572.this,
												new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE
												},
												permissionRequestCode );
										break;
									default:
										permissionRequestCode = -1;
										permissionRequestPosition = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel( DialogInterface which ) {
								permissionRequestCode = -1;
								permissionRequestPosition = -1;
							}
						} );
			} else {
				// No explanation needed; request the permission
				ActivityCompat.requestPermissions( Audio239572.this,
						new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						},
						requestCode );
			}
		} else {
			// Permission already granted.
			switch( requestCode ) {
				// Codes 1, 2 and 3 match the context menu groups and map to ringtone, notification
				// and alarm; any other code does nothing.
				case 1:
					startSetRingtoneService( position, RingtoneManager.TYPE_RINGTONE );
					break;
				case 2:
					startSetRingtoneService( position, RingtoneManager.TYPE_NOTIFICATION );
					break;
				case 3:
					startSetRingtoneService( position, RingtoneManager.TYPE_ALARM );
					break;
			}
			// The action has already run, so the stored request is cleared to keep
			// onActivityResult from repeating it.
			permissionRequestCode = -1;
			permissionRequestPosition = -1;
		}
	}

	/**
	 * Loads the playlist.
	 *
	 * @param maxAgeMillis The maximum age in milliseconds.
	 */
	private void loadPlaylist( long maxAgeMillis ) {
		// Asks the playlist manager service to read the saved playlist file if it is no older than
		// maxAgeMillis; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast, and the latter triggers expandPlaylist.
		Intent intent = new Intent( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.LOAD",
				null, this, Audio239572_PlaylistManager.class );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
				"Audio239572_playlist.json" );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis );
		startService( intent );
	}

	/**
	 * The trackInfo strings hold the contents of the track info dialog; they are written before
	 * showDialog(2), read in onPrepareDialog and saved in onSaveInstanceState so the dialog can be
	 * refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being fetched; non-null means a fetch is in progress, and it is
	 * saved under "GettingTrackInfo" so onCreate can tell a fetch was interrupted.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch, kept so the progress dialog's cancel listener and onDestroy can cancel
	 * it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Address of the last live stream whose fetch produced no metadata; volatile so a write made
	 * in one thread is seen by reads in another.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the track info dialog is open; cleared by its OK and cancel listeners and saved
	 * across recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Fills in the track info fields from the item and the stream metadata.
	 *
	 * @param item   The audio item.
	 * @param result The stream metadata.
	 */
	private void setTrackInfo( AudioItem item, FetchResult result ) {
		// FetchResult.empty() is compared by reference, so only that exact instance, or null,
		// counts as having no stream metadata.
		if( result != null && result != FetchResult.empty() ) {
			String nl = System.getProperty( "line.separator" );
			// A stream title is placed after a blank line under the item title; for example
			// "Radio" with stream title "Now" becomes "Radio", an empty line, then "Now".
			if( result.getStreamTitle().length() > 0 ) {
				trackInfoTitle = item.title + nl + nl + result.getStreamTitle();
			} else {
				trackInfoTitle = item.title;
			}
			StringBuilder status = new StringBuilder();
			// Builds a five-line status block: online or offline, current and unique listeners,
			// peak listeners, maximum listeners and bitrate, each from its own string resource.
			status.append( result.online != 0 ? getString( R.string.metadata_status_online ) : getString( R.string.metadata_status_offline ) )
					.append( nl )
					.append( getString( R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners ) )
					.append( nl )
					.append( getString( R.string.metadata_peak_listeners, result.peakListeners ) )
					.append( nl )
					.append( getString( R.string.metadata_max_listeners, result.maxListeners ) )
					.append( nl )
					.append( getString( R.string.metadata_bitrate, result.bitrate ) );
			trackInfoShoutcast = status.toString();
		} else {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}
		// Stream metadata supplies no artist, album or year, so these are emptied and
		// onPrepareDialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Shows the track info once it has been loaded.
	 *
	 * @param item   The audio item.
	 * @param result The result to be shown.
	 */
	void showTrackInfo( final AudioItem item, final FetchResult result ) {
		// Cleared first so that a later cancel or onSaveInstanceState no longer sees a fetch that
		// has already finished.
		trackInfoTask = null;
		trackInfoItem = null;
		if( handler != null ) {
			// Posting runs the dialog work on the handler's thread, whichever thread delivered the
			// result.
			handler.post( new Runnable() {
				@Override
				public void run() {
					// Removing dialog 3 instead of dismissing it drops the progress dialog
					// entirely, so onCreateDialog builds a fresh one with a new cancel listener
					// next time.
					removeDialog( 3 );
					setTrackInfo( item, result );
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// showDialog(2) makes onPrepareDialog copy the fields just set into the
					// dialog's views.
					showDialog( 2 );
					// A failed fetch records the address, so the next request for it skips the fetch.
					if( result == null || result == FetchResult.empty() ) {
						// Records the failed address; isNewHtml then returns false for it, and
						// onPrepareDialog shows an empty result without fetching again.
						lastBadHtml = item.uri;
					}
				}
			} );
		}
	}

	/**
	 * One listener serves both OK and Cancel; callers tell the buttons apart by the which
	 * argument.
	 */
	private void showMessageDialog( String message,
	                                DialogInterface.OnClickListener listener,
	                                DialogInterface.OnCancelListener cancelListener ) {
		new android.support.v7.app.AlertDialog.Builder( this )
				.setMessage( message )
				.setPositiveButton( android.R.string.ok, listener )
				.setNegativeButton( android.R.string.cancel, listener )
				.setOnCancelListener( cancelListener )
				.create()
				.show();
	}

	private void updatePlayPauseButtons( boolean isPlaying ) {
		// The pause button shows only when the service is playing and the playlist it plays is
		// this one; otherwise the play button shows, so exactly one of the two is visible once
		// both are found.
		boolean audioPlaying = ( isPlaying && isPlayingThisPlaylist() );
		if( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if( playButton != null ) {
			if( audioPlaying ) {
				playButton.setVisibility( View.GONE );
			} else {
				playButton.setVisibility( View.VISIBLE );
			}
		}
		if( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if( pauseButton != null ) {
			if( audioPlaying ) {
				pauseButton.setVisibility( View.VISIBLE );
			} else {
				pauseButton.setVisibility( View.GONE );
			}
		}
	}

	private boolean isNewHtml( String url ) {
		// Returns false for a null address or the address that last failed; for example with
		// lastBadHtml "x", isNewHtml("x") is false and "y" is true.
		boolean newHtml = ( url != null && !url.equals( lastBadHtml ) );
		return newHtml;
	}

	private void showToast( String message ) {
		// Empty or null messages are ignored; otherwise the shared Toast is created once with
		// empty text and then retexted and shown.
		if( message != null && message.length() > 0 ) {
			if( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if( toast != null ) {
				toast.setText( message );
				toast.show();
			}
		}
	}

	private void requestWriteSettingsAndSet( final int requestCode, final int position ) {
		// Stored so onActivityResult can continue the action after the user returns from the
		// system settings screen.
		permissionRequestCode = requestCode;
		permissionRequestPosition = position;

		showMessageDialog( getString( R.string.write_settings_permission_request ),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						switch( which ) {
							case DialogInterface.BUTTON_POSITIVE:
								// OK opens the system write-settings screen for this package with
								// request code 50, which onActivityResult matches; Cancel, other
								// buttons and dismissal clear the stored request.
								Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
								intent.setData( Uri.parse( "package:com.cynoza.dangdut.remix.asyik.terbaru" ) );
								startActivityForResult( intent, 50 );
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								permissionRequestCode = -1;
								permissionRequestPosition = -1;
								break;
							default:
								/* No action necessary -- dialog will be dismissed */
								permissionRequestCode = -1;
								permissionRequestPosition = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface which ) {
						permissionRequestCode = -1;
						permissionRequestPosition = -1;
					}
				} );
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private String statusText;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView timeTotalView;

	private View trackInfoView;

	/**
	 * Gets the appropriate label for the type of ringtone selected.
	 *
	 * @param type The type of ringtone.
	 *
	 * @return The text.
	 */
	private String getTypeLabel( int type ) {
		String label = null;
		switch( type ) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString( R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString( R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString( R.string.alarm_sound );
				break;
			default:
				// Only the three RingtoneManager types have labels; any other value throws, and
				// every caller in this class passes one of the three.
				throw new IllegalArgumentException( "Invalid type: " + type );
		}
		return label;
	}

	/**
	 * Starts a service to set a ringtone, notification or alarm sound.
	 *
	 * @param position The track position.
	 * @param type     The ringtone type, notification, or alarm.
	 */
	private void startSetRingtoneService( int position, int type ) {
		// Checks run in order: external storage mounted, a playlist present, a valid position, not
		// a live stream, and for ringtones a phone service; the first failed check shows a long
		// toast and the request ends there.
		String status = Environment.getExternalStorageState();
		if( !Environment.MEDIA_MOUNTED.equals( status ) ) {
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, getTypeLabel( type ) ), Toast.LENGTH_LONG ).show();
		} else {
			if( playlist != null ) {
				AudioItem item = null;
				// An out-of-range position leaves item null, which falls through to the
				// could-not-get-selected-item toast.
				if( playlist.isValidIndex( position ) ) {
					item = playlist.getItem( position );
				}
				if( item != null ) {
					if( item.source.isLiveStream() ) {
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getTypeLabel( type ) ), Toast.LENGTH_LONG ).show();
					} else if( !hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE ) {
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
					} else {
						// The item, the playlist folder and the sound type are passed to
						// SetRingtoneService, which does the work; its outcome is broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_ITEM", item );
						intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
						intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_TYPE", type );
						startService( intent );
					}
				} else {
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			} else {
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
	}

	private void setTimeCurrentText( String timeText ) {
		// The view is looked up once and cached; a missing view leaves the text unset without
		// failing.
		if( timeCurrentView == null ) {
			timeCurrentView = (TextView) findViewById( R.id.time_current );
		}
		if( timeCurrentView != null ) {
			timeCurrentView.setText( timeText );
		}
	}

	private void setTimeTotalText( String timeText ) {
		if( timeTotalView == null ) {
			timeTotalView = (TextView) findViewById( R.id.time_total );
		}
		if( timeTotalView != null ) {
			timeTotalView.setText( timeText );
		}
	}

	/**
	 * Plays the track at the specified index.
	 *
	 * @param position The track position.
	 */
	private void playTrackAt( int position ) {
		// The current index is set first so the playlist handed to the service already points at
		// the chosen track.
		if( playlist != null ) {
			playlist.setCurrentIndex( position );
		}
		// The item comes from the adapter; with no adapter, no item or no bound service nothing is
		// played.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem( position ) : null;
		if( item != null && audioService != null ) {
			audioService.setPlaylist( playlist );
			audioService.startIndex = 0;
			audioService.setAutoplay( false );
			// The play request goes to the service as a start intent carrying the track index, so
			// it works even while the bind is still pending.
			Intent intent = new Intent( audioService.getPlayAction(), null, this,
					audioService.getClass() );
			intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", position );
			startService( intent );
			// Clearing trackTitleView makes the next updateSeekBar fill the title from the
			// service.
			trackTitleView = null;
			// An unbound service is bound now and onServiceConnected updates the seek bar; a bound
			// one is updated at once.
			if( !audioServiceBound ) {
				audioServiceBinding = true;
				bindService( intent, audioServiceConnection, Context.BIND_AUTO_CREATE );
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Called when the user clicks on an item.
	 *
	 * @param position The item's list position.
	 */
	@Override
	public final void onItemClick( int position ) {
		// Negative positions are ignored; any other position starts playback of that row.
		if( position >= 0 ) {
			playTrackAt( position );
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Called when the context menu for an item is being built.
	 *
	 * @param menu     The context menu.
	 * @param position The item's list position.
	 */
	@Override
	public final void onCreateContextMenu( ContextMenu menu, int position ) {
		// Each menu item's group id is the action code and its item id is the row position;
		// onContextItemSelected reads both back.
		if( playlist != null && playlist.isValidIndex( position ) ) {
			AudioItem item = playlist.getItem( position );
			if( item != null ) {
				menu.setHeaderTitle( item.title );
				// Track info is offered only for rows that resolve to an item; the sound and share
				// entries depend only on their enabled flags and, for ringtones, on phone service.
				menu.add( 6, position, 0, R.string.audio_context_menu_track_info );
			} else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			if( ringtoneEnabled && hasPhoneService() ) {
				menu.add( 1, position, 0, R.string.audio_context_menu_ringtone );
			}
			if( notificationEnabled ) {
				menu.add( 2, position, 0, R.string.audio_context_menu_notification_sound );
			}
			if( alarmEnabled ) {
				menu.add( 3, position, 0, R.string.audio_context_menu_alarm_sound );
			}
			if( shareContextEnabled ) {
				menu.add( 4, position, 0, R.string.audio_context_menu_share );
			}
		}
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
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared ParentReachability instance with the "material" key whether the parent
		// screen can be reached.
		return parentChecker.isReachable( this, "material" );
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Called when returning from the write settings screen.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Request code 50 is the one requestWriteSettingsAndSet uses for the system write-settings
		// screen.
		if( requestCode == 50 ) {
			if( canWriteSettings() ) {
				// With the setting now allowed and a request still stored, the flow moves on to
				// the storage permission step with the same code and position.
				if( permissionRequestCode != -1 && permissionRequestPosition != -1 ) {
					requestStoragePermissionAndSet( permissionRequestCode, permissionRequestPosition );
				}
			} else {
				// Returning without the setting abandons the stored request.
				permissionRequestCode = -1;
				permissionRequestPosition = -1;
			}
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * Handles clicks on the music controls.
	 *
	 * @param view The clicked view.
	 */
	@Override
	public void onClick( View view ) {
		if( view != null ) {
			int id = view.getId();
			if( id == R.id.play ) {
				// Play does nothing until the service is bound; it resumes from the playlist's
				// current index, or index 0 when there is no playlist.
				if( audioService != null ) {
					audioService.setPlaylist( playlist );
					audioService.startIndex = 0;
					Intent intent = new Intent( audioService.getPlayAction(), null, this,
							audioService.getClass() );
					intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0 );
					intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0 );
					startService( intent );
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if( id == R.id.pause ) {
				if( audioService != null ) {
					startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
				}
			} else if( id == R.id.stop ) {
				if( audioService != null ) {
					startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
				}
			} else if( id == R.id.prev ) {
				// Previous and next go through the service only when it is playing this playlist;
				// otherwise only the local cursor moves and the list is redrawn to show it.
				if( isPlayingThisPlaylist() ) {
					startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
				} else if( playlist != null ) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			} else if( id == R.id.next ) {
				if( isPlayingThisPlaylist() ) {
					startService( new Intent( audioService.getSkipAction(), null, this, audioService.getClass() ) );
				} else if( playlist != null ) {
					playlist.advance( Playlist.AdvanceReason.MANUAL );
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			} else if( id == R.id.indicator_shuffle ) {
				// Toggles between sequential and shuffle using the mode stored in preferences, not
				// the playlist field.
				if( getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL ) {
					setPlaylistMode( Playlist.ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
				} else {
					setPlaylistMode( Playlist.ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
				}
			} else if( id == R.id.indicator_repeat ) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
				// step.
				switch( repeatMode ) {
					case OFF:
						setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
						break;
					case ONE_TRACK:
						setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
						break;
					case ALL_TRACKS:
						setRepeatMode( Playlist.RepeatMode.OFF, getString( R.string.repeat_is_off ) );
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Handles a selected context menu item.
	 *
	 * @param item The selected menu item.
	 *
	 * @return True if the item was handled.
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		// The item id is the row position set in onCreateContextMenu; a value of -1 is passed
		// straight to the superclass.
		int itemId = item.getItemId();
		boolean handled;
		if( itemId != -1 ) {
			switch( item.getGroupId() ) {
				// Groups 1 to 3 set a sound: when the app may already write settings the storage
				// permission step runs directly, and the break inside the if skips the
				// write-settings request.
				case 1:
					if( ringtoneEnabled ) {
						if( canWriteSettings() ) {
							requestStoragePermissionAndSet( 1, itemId );
							break;
						}
						requestWriteSettingsAndSet( 1, itemId );
					}
					break;
				case 2:
					if( notificationEnabled ) {
						if( canWriteSettings() ) {
							requestStoragePermissionAndSet( 2, itemId );
							break;
						}
						requestWriteSettingsAndSet( 2, itemId );
					}
					break;
				case 3:
					if( alarmEnabled ) {
						if( canWriteSettings() ) {
							requestStoragePermissionAndSet( 3, itemId );
							break;
						}
						requestWriteSettingsAndSet( 3, itemId );
					}
					break;
				// Shares the row's listening-to text as plain text, falling back to one built from
				// the app name when that text is empty.
				case 4:
					if( shareContextEnabled ) {
						Intent sendIntent;
						if( playlist != null ) {
							AudioItem audioItem = playlist.getItem( itemId );
							if( audioItem != null ) {
								String text = getListeningToText( audioItem );
								if( text.length() == 0 ) {
									text = getString( R.string.listening_to, AppUtils.getAppName( this, accentColor ) );
								}
								sendIntent = new Intent( Intent.ACTION_SEND );
								sendIntent.setType( "text/plain" );
								sendIntent.putExtra( Intent.EXTRA_TEXT, text );
							} else {
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
								sendIntent = null;
							}
						} else {
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
							sendIntent = null;
						}
						if( sendIntent != null ) {
							startActivity( sendIntent );
						}
					}
					break;
				// Stores the item and shows the progress dialog; onPrepareDialog for id 3 reads
				// trackInfoItem and starts the fetch.
				case 6:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem( itemId );
						if( audioItem != null ) {
							audioItem.source.isLiveStream();
							trackInfoItem = audioItem;
							showDialog( 3 );
						}
					}
					break;
				// Groups 11 and 12 differ only in the autoplay choice: 11 passes true to
				// startDownload's last argument and the AUTOPLAY extra, 12 passes false.
				case 11:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem( itemId );
						// Only cacheable items that are not live streams are downloaded; others
						// are silently ignored.
						if( audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream() ) {
							if( audioCacheService != null ) {
								audioCacheService.startDownload( audioItem.uri, false, true );
							} else {
								Intent intent = new Intent( "com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri );
								intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", true );
								startService( intent );
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						}
					}
					break;
				case 12:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem( itemId );
						if( audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream() ) {
							if( audioCacheService != null ) {
								audioCacheService.startDownload( audioItem.uri, false, false );
								break;
							}
							Intent intent = new Intent( "com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class );
							intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri );
							intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false );
							startService( intent );
						}
					}
					break;
				// Cancelling needs a connected cache service; there is no intent fallback for this
				// action.
				case 13:
					if( playlist != null && audioCacheService != null ) {
						AudioItem audioItem = playlist.getItem( itemId );
						if( audioItem != null ) {
							audioCacheService.cancelDownload( audioItem.uri );
						}
					}
					break;
				// Groups 14 and 15 both start playback of the row.
				case 14:
					playTrackAt( itemId );
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				case 15:
					playTrackAt( itemId );
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				// Pause and stop act only when the service holds this playlist and the row is its
				// current track.
				case 16:
					if( audioService != null && playlist != null
							&& playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( itemId ) ) {
						audioService.startIndex = 0;
						audioService.setAutoplay( false );
						startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
					}
					break;
				case 17:
					if( audioService != null && playlist != null
							&& playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( itemId ) ) {
						audioService.startIndex = 0;
						audioService.setAutoplay( false );
						startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
					}
					break;
				// Restarting a row: the current track is sought to zero and its cached size reset;
				// any other row only has its cached size reset, and the list is redrawn when
				// something changed.
				case 18:
					if( audioService != null && playlist != null ) {
						boolean changed;
						if( playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( itemId ) ) {
							audioService.startIndex = 0;
							audioService.setAutoplay( false );
							audioService.seekTo( 0 );
							if( audioCacheService != null ) {
								audioCacheService.setItemSize( playlist.getUri( itemId ), 0 );
							}
							changed = true;
						} else if( audioCacheService != null ) {
							audioCacheService.setItemSize( playlist.getUri( itemId ), 0 );
							changed = true;
						} else {
							changed = false;
						}
						if( changed ) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if( adapter != null ) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the row's cached file directly when connected, otherwise through a
				// DELETE intent to AudioCacheService.
				case 19:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem( itemId );
						if( audioItem != null ) {
							if( audioCacheService != null ) {
								audioCacheService.deleteItem( audioItem.uri );
								break;
							}
							Intent intent = new Intent( "com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class );
							intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", audioItem.uri );
							startService( intent );
						}
					}
					break;
				// Unknown groups return the superclass result directly, skipping handled = true.
				default:
					return super.onContextItemSelected( item );
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected( item );
		}
		return handled;
	}

	/**
	 * Sets up the activity.
	 *
	 * @param savedInstanceState Activity state information.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setToolbarTitle( R.string.Audio239572_activity_title );
		// The music controls are inflated from a stub; NO_ID keeps the id from the inflated layout
		// instead of giving the root a stub-assigned id.
		ViewStub musicControls = (ViewStub) findViewById( R.id.music_controls );
		if( musicControls != null ) {
			musicControls.setLayoutResource( R.layout.music_controls );
			musicControls.setInflatedId( View.NO_ID );
			View inflated = musicControls.inflate();
			if( inflated == null ) {
				musicControls.setVisibility( View.GONE );
			}
		}
		// Every control button routes its clicks to onClick, which tells them apart by view id.
		if( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if( playButton != null ) {
			playButton.setOnClickListener( this );
		}
		if( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if( pauseButton != null ) {
			pauseButton.setOnClickListener( this );
		}
		ImageButton button = (ImageButton) findViewById( R.id.prev );
		if( button != null ) {
			button.setOnClickListener( this );
		}
		button = (ImageButton) findViewById( R.id.next );
		if( button != null ) {
			button.setOnClickListener( this );
		}

		button = (ImageButton) findViewById( R.id.indicator_shuffle );
		if( button != null ) {
			button.setOnClickListener( this );
		}

		button = (ImageButton) findViewById( R.id.indicator_repeat );
		if( button != null ) {
			button.setOnClickListener( this );
		}


		// The list uses a vertical LinearLayoutManager; layoutManager is kept for scrolling to
		// saved and current positions.
		recyclerView = (RecyclerView) findViewById( R.id.recycler );
		recyclerView.setHasFixedSize( true );

		layoutManager = new LinearLayoutManager( this );
		recyclerView.setLayoutManager( layoutManager );

		// -1 marks an accent not yet resolved, so it is read from the app only once.
		if( accentColor == -1 ) {
			accentColor = AppUtils.getAccentColor( this );
		}

		boolean gettingTrackInfo = false;
		// Restores the track info dialog contents, the pending fetch item and the refresh menu
		// state saved by onSaveInstanceState.
		if( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			// The key "LastBad7Html" must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
			trackInfoItem = savedInstanceState.getParcelable( "GettingTrackInfo" );
			gettingTrackInfo = ( trackInfoItem != null );
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			statusText = savedInstanceState.getString( "StatusText" );
			// A saved title is shown again right away, before the service connects.
			if( statusText != null ) {
				setTrackTitle( statusText );
			}
			startProgressWhenReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
			playlistIsExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}

		// Cleared on every creation so playback never autostarts from a request made by an earlier
		// instance.
		playlistRefreshPending = false;
		// When the playlist manager is idle, this activity decides how to get its list: load it
		// through the manager or build it directly.
		if( !Audio239572_PlaylistManager.isLoadingOrExpanding( this ) ) {
			playlistIsExpandable = Playlist.isExpandable( this,
					R.array.Audio239572_track_types, R.array.Audio239572_track_files );
			if( playlistIsExpandable ) {
				needRefreshAction = true;
				// A zero maximum age forces a fresh load when a track info dialog was open or
				// being fetched before recreation; otherwise a saved playlist up to one day old
				// is accepted.
				loadPlaylist( ( showingTrackInfo || gettingTrackInfo ) ? 0L : DateUtils.DAY_IN_MILLIS );
			} else {
				// A playlist that does not need expanding is built synchronously from the resource
				// arrays and shown at once.
				Playlist.Builder expander = new Playlist.Builder( this );
				expander.id = "Audio239572/playlist_721756_671315_239572";
				expander.withTracks( this,
						R.array.Audio239572_track_files, R.array.Audio239572_track_titles,
						R.array.Audio239572_track_descriptions, R.array.Audio239572_track_types );
				expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				expander.shuffleMode = getPlaylistMode();
				expander.repeatMode = getRepeatMode();
				expander.className = getClass().getName();
				playlist = expander.build();
				refreshTrackList();
			}
		} else {
			// While the manager is already loading or expanding, no new request is sent because
			// its broadcast will deliver the list; expandability is recomputed only on a fresh
			// start, since a restored one comes from the saved state.
			if( savedInstanceState == null ) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable( this,
						R.array.Audio239572_track_types, R.array.Audio239572_track_files );
			}
			// Shows the refresh spinner, or defers it until the menu exists, while an expansion is
			// under way.
			if( Audio239572_PlaylistManager.isExpanding( this ) ) {
				startRefreshAnimation();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		AdManager.attach( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );

		// Records the current display rotation.
		WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();
		if( display != null ) {
			displayRotation = display.getRotation();
		}

		// -1 tells applyThemeColors to take the colors from the toolbar theme.
		applyThemeColors( -1 );
	}

	/**
	 * Creates a dialog with the specified ID.
	 *
	 * @param id The dialog ID.
	 *
	 * @return The dialog.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;
		switch( id ) {
			// Dialog 2 shows track details; its view is kept in trackInfoView so onPrepareDialog
			// can fill it and onSaveInstanceState can read its scroll position.
			case 2:
				trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );
				dialog = new android.support.v7.app.AlertDialog.Builder( this )
						.setTitle( R.string.audio_context_menu_track_info )
						.setView( trackInfoView )
						.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( final DialogInterface dialog, final int id ) {
								showingTrackInfo = false;
							}
						} )
						.setOnCancelListener( new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel( final DialogInterface dialog ) {
								showingTrackInfo = false;
							}
						} )
						.create();
				break;
			// Dialog 3 is the indeterminate progress shown while details are fetched; cancelling
			// it cancels the task, clears the pending item and removes the dialog.
			case 3:
				ProgressDialog pd = new ProgressDialog( this );
				dialog = pd;
				pd.setMessage( getString( R.string.getting_track_info ) );
				pd.setIndeterminate( true );
				pd.setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog ) {
						if( trackInfoTask != null ) {
							trackInfoTask.cancel( true );
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog( 3 );
						}
					}
				} );
				break;
			default:
				dialog = super.onCreateDialog( id );
				break;
		}
		return dialog;
	}

	/**
	 * Decides whether the options menu keeps its refresh item; true only for expandable playlists,
	 * and saved across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Creates the menu items and assigns them to the menu as necessary.
	 *
	 * @param menu The Android menu object.
	 *
	 * @return Returns true for the menu to be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.audio_list_options_menu, menu );

		// When sharing is enabled the share item is always shown as an action with the share icon;
		// otherwise it is removed.
		if( shareMenuEnabled ) {
			MenuItem menuItem = menu.findItem( R.id.share );
			if( menuItem != null ) {
				menuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
				if( menuItem != null ) {
					menuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
					menuItem.setIcon( R.drawable.ic_share_black_24dp );
				}
			}
		} else {
			menu.removeItem( R.id.share );
		}

		// The refresh item is remembered for the spinner; if startRefreshAnimation was called
		// before the menu existed, the deferred spinner starts now.
		if( needRefreshAction ) {
			refreshMenuItem = menu.findItem( R.id.refresh );
			if( startProgressWhenReady ) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem( R.id.refresh );
		}

		return super.onCreateOptionsMenu( inflater, menu, false );
	}

	/**
	 * Null until the menu is created, or when the menu has no refresh item; startRefreshAnimation
	 * and stopRefreshAnimation check it.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Called when the activity is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running fetch so its callback does not post dialog work into a destroyed
		// activity.
		if( trackInfoTask != null ) {
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
	}

	/**
	 * Invoked when an item from the options menu is selected.
	 *
	 * @param item The menu item selected.
	 *
	 * @return Returns true if the item was handled successfully.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean actionBarItemClicked = false;
		switch( item.getItemId() ) {
			case R.id.share:
				String text = "";
				actionBarItemClicked = true;
				// Shares the service's current title unless it is the no-track placeholder, then
				// adds the address for remote items; without a service track the playlist's
				// current item is used, and an empty result falls back to the app name.
				if( audioService != null && audioService.hasTrack() ) {
					String trackTitle = audioService.getTitle();
					if( trackTitle != null && trackTitle.length() > 0
							&& !trackTitle.equals( getString( R.string.no_track ) ) ) {
						text = getString( R.string.listening_to, trackTitle );
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if( currentItem != null && currentItem.isRemote() ) {
						if( text.length() > 0 ) {
							text += " ";
						}
						text += currentItem.uri;
					}
				} else if( playlist != null && playlist.getCurrentIndex() != -1 ) {
					text = getListeningToText( playlist.getCurrentItem() );
				}

				if( text.length() == 0 ) {
					String displayName = AppUtils.getAppName( this, accentColor );
					text = getString( R.string.listening_to, displayName );
				}
				Intent sendIntent = new Intent( Intent.ACTION_SEND );
				sendIntent.setType( "text/plain" );
				sendIntent.putExtra( Intent.EXTRA_TEXT, text );
				startActivity( sendIntent );
				break;

			case R.id.stop:
				actionBarItemClicked = true;
				if( audioService != null ) {
					Intent intent = new Intent( audioService.getStopAction(), null, this,
							audioService.getClass() );
					startService( intent );
				}
				break;
			// Saves the list position before re-expanding so the scroll position survives the
			// rebuild.
			case R.id.refresh:
				actionBarItemClicked = true;
				{
					savePreferences();
					expandPlaylist();
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
				break;
			// The shuffle items leave actionBarItemClicked false, so the superclass also receives
			// them.
			case R.id.shuffle_mode_on:
				setPlaylistMode( Playlist.ShuffleMode.SHUFFLE, null );
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode( Playlist.ShuffleMode.SEQUENTIAL, null );
				break;
			case R.id.repeat_mode_off:
				if( playlist != null ) {
					actionBarItemClicked = true;
					setRepeatMode( Playlist.RepeatMode.OFF, null );
				}
				break;
			case R.id.repeat_mode_single:
				if( playlist != null ) {
					actionBarItemClicked = true;
					setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
				}
				break;
			case R.id.repeat_mode_all:
				if( playlist != null ) {
					actionBarItemClicked = true;
					setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
				}
				break;
			// Scrolls to the playlist's current track, or shows a toast when there is none.
			case R.id.goto_current_track:
				actionBarItemClicked = true;
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					layoutManager.scrollToPosition(playlist.getCurrentIndex());
				} else {
					Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
				}
				break;
			default:
				break;
		}
		// The superclass is asked only when no case here marked the item as handled.
		return actionBarItemClicked || super.onOptionsItemSelected( item );
	}

	/**
	 * Called when the activity is being paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the list position and playlist state whenever the screen leaves the foreground.
		savePreferences();
		isRetainingInstance = false;
	}

	/**
	 * Called when the dialog is being prepared.
	 */
	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog( id, dialog );
		// Dialog 2 is refilled each time it is shown; the title always appears, using a no-title
		// text when empty, while artist, album, year, stream status and description each show
		// their heading, divider and text only when their string is non-empty.
		if( id == 2 ) {
			if( showingTrackInfo && trackInfoView != null ) {
				TextView textView = (TextView) trackInfoView.findViewById( R.id.title_text );
				if( textView != null ) {
					if( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						textView.setText( trackInfoTitle );
					} else {
						textView.setText( getString( R.string.track_has_no_title ) );
					}
				}
				View header = trackInfoView.findViewById( R.id.artist_heading );
				View line = trackInfoView.findViewById( R.id.artist_line );
				textView = (TextView) trackInfoView.findViewById( R.id.artist_text );
				if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if( line != null ) {
						line.setVisibility( View.VISIBLE );
					}
					if( textView != null ) {
						textView.setText( trackInfoArtist );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if( header != null ) {
						header.setVisibility( View.GONE );
					}
					if( line != null ) {
						line.setVisibility( View.GONE );
					}
					if( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}
				header = trackInfoView.findViewById( R.id.album_heading );
				line = trackInfoView.findViewById( R.id.album_line );
				textView = (TextView) trackInfoView.findViewById( R.id.album_text );
				if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if( line != null ) {
						line.setVisibility( View.VISIBLE );
					}
					if( textView != null ) {
						textView.setText( trackInfoAlbum );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if( header != null ) {
						header.setVisibility( View.GONE );
					}
					if( line != null ) {
						line.setVisibility( View.GONE );
					}
					if( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}
				header = trackInfoView.findViewById( R.id.year_heading );
				line = trackInfoView.findViewById( R.id.year_line );
				textView = (TextView) trackInfoView.findViewById( R.id.year_text );
				if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if( line != null ) {
						line.setVisibility( View.VISIBLE );
					}
					if( textView != null ) {
						textView.setText( trackInfoYear );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if( header != null ) {
						header.setVisibility( View.GONE );
					}
					if( line != null ) {
						line.setVisibility( View.GONE );
					}
					if( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}
				header = trackInfoView.findViewById( R.id.shoutcast_heading );
				line = trackInfoView.findViewById( R.id.shoutcast_line );
				textView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
				if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if( line != null ) {
						line.setVisibility( View.VISIBLE );
					}
					if( textView != null ) {
						textView.setText( trackInfoShoutcast );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if( header != null ) {
						header.setVisibility( View.GONE );
					}
					if( line != null ) {
						line.setVisibility( View.GONE );
					}
					if( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}
				header = trackInfoView.findViewById( R.id.description_heading );
				line = trackInfoView.findViewById( R.id.description_line );
				textView = (TextView) trackInfoView.findViewById( R.id.description_text );
				if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if( line != null ) {
						line.setVisibility( View.VISIBLE );
					}
					if( textView != null ) {
						textView.setText( trackInfoDescription );
						textView.setVisibility( View.VISIBLE );
						// The scroll is restored in a posted runnable so it runs after the
						// dialog's text has been laid out.
						final ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById( R.id.scrollview );
						if( scrollView != null ) {
							scrollView.post( new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo( 0, trackInfoScrollY );
								}
							} );
						}
					}
				} else {
					if( header != null ) {
						header.setVisibility( View.GONE );
					}
					if( line != null ) {
						line.setVisibility( View.GONE );
					}
					if( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}
			}
		} else if( id == 3 ) {
			final AudioItem item = this.trackInfoItem;
			if( item != null ) {
				// For a live stream whose address last failed, the fetch is skipped and an empty
				// result is shown, giving just the title and description.
				if( item.source.isLiveStream() ) {
					if( isNewHtml( item.uri ) ) {
						this.trackInfoItem = item;
						Fetcher.DownloadListener listener = new Fetcher.DownloadListener() {
							@Override
							public void onFetched( final FetchResult result ) {
								showTrackInfo( item, result );
							}

							@Override
							public void onError( String errorMessage, int errorCode ) {
								trackInfoTask = null;
								trackInfoItem = null;
								if( handler != null ) {
									handler.post( new Runnable() {
										@Override
										public void run() {
											removeDialog( 3 );
										}
									} );
								}
							}
						};
						Fetcher fetcher = new Fetcher( listener );
						trackInfoTask = fetcher;
						fetcher.execute( item.uri );
					} else {
						//  No need to refresh the data in this case, show the results of the last retrieval.
						showTrackInfo( item, FetchResult.empty() );
					}
				} else {
					this.trackInfoItem = item;
					TrackInfoListener listener = new TrackInfoListener() {
						@Override
						public void onTrackInfo( final TrackInfo info ) {
							trackInfoTask = null;
							trackInfoItem = null;
							if( handler != null ) {
								handler.post( new Runnable() {
									@Override
									public void run() {
										removeDialog( 3 );
										// With no info, the item's own title is shown and the
										// other fields are blank; a non-empty description from
										// info takes precedence over the item's.
										trackInfoTitle = info != null ? info.title : item.title;
										trackInfoArtist = info != null ? info.artist : "";
										trackInfoAlbum = info != null ? info.album : "";
										trackInfoYear = info != null ? info.year : "";
										trackInfoShoutcast = "";
										trackInfoDescription = ( info != null && info.description != null && info.description.length() > 0 )
												? info.description
												: item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog( 2 );
									}
								} );
							}
						}

						@Override
						public void onTrackInfoError( String errorMessage ) {
							trackInfoTask = null;
							trackInfoItem = null;
							if( handler != null ) {
								handler.post( new Runnable() {
									@Override
									public void run() {
										removeDialog( 3 );
									}
								} );
							}
						}
					};
					// Asset tracks are opened from the APK through a file descriptor; for example
					// folder "audio" and uri "a.mp3" give "audio/a.mp3", while a null or empty
					// folder leaves the uri unchanged.
					if( item.isAsset() ) {
						AssetInfoTask task = new AssetInfoTask( listener );
						trackInfoTask = task;
						try {
							String filePath = item.uri;
							String audioFolder = ( playlist != null ) ? playlist.folder : null;
							if( audioFolder != null && !"".equals( audioFolder ) ) {
								filePath = audioFolder + "/" + filePath;
							}
							task.execute( getAssets().openFd( filePath ) );
						} catch( IOException e ) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if( handler != null ) {
								handler.post( new Runnable() {
									@Override
									public void run() {
										removeDialog( 3 );
									}
								} );
							}
						}
					} else {
						// Any other track is read remotely from its address.
						RemoteInfoTask task = new RemoteInfoTask( listener );
						trackInfoTask = task;
						task.execute( item.uri );
					}
				}
			} else {
				// With no item to fetch, the progress dialog is closed at once.
				if( handler != null ) {
					handler.post( new Runnable() {
						@Override
						public void run() {
							removeDialog( 3 );
						}
					} );
				}
			}
		}
	}

	/**
	 * Sets up the overflow menu (if applicable).
	 *
	 * @param menu The Android menu object.
	 *
	 * @return Returns true for the menu to be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		MenuItem shuffleMenuItem = menu.findItem( R.id.shuffle_mode );
		if( shuffleMenuItem != null ) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if( subMenu != null ) {
				// Checks the shuffle submenu entry matching the stored mode.
				int resId = getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem( resId );
				if( item != null ) {
					item.setChecked( true );
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem( R.id.repeat_mode );
		if( repeatMenuItem != null ) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if( subMenu != null ) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				// Checks the repeat submenu entry matching the stored mode.
				switch( repeatMode ) {
					case OFF:
						resId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						resId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						resId = R.id.repeat_mode_all;
						break;
				}
				MenuItem item = subMenu.findItem( resId );
				if( item != null ) {
					item.setChecked( true );
				}
			}
		}

		return super.onPrepareOptionsMenu( menu );
	}

	/**
	 * Called when user chooses an option from a permission request.
	 *
	 * @param requestCode  The request code.
	 * @param permissions  The required permissions.
	 * @param grantResults Granted or denied status.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode,
	                                        String[] permissions, int[] grantResults ) {
		// Codes 1, 2 and 3 come from requestStoragePermissionAndSet; on a grant the stored
		// position is used, since the callback receives only the code. A cancelled request arrives
		// with empty arrays and is treated as denied.
		switch( requestCode ) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if( grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					startSetRingtoneService( permissionRequestPosition, RingtoneManager.TYPE_RINGTONE );
				}
				break;
			}
			case 2: {
				if( grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					startSetRingtoneService( permissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
			}
			case 3: {
				if( grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					startSetRingtoneService( permissionRequestPosition, RingtoneManager.TYPE_ALARM );
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult( requestCode, permissions, grantResults );
			}
		}
		// The stored request is cleared on every path, whether granted, denied or passed to the
		// superclass.
		permissionRequestCode = -1;
		permissionRequestPosition = -1;
	}

	/**
	 * Called when the screen returns after being completely hidden.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// On returning to a started screen, an expandable playlist is refreshed: an EXPANDED
		// manager status re-expands, a SAVED one reloads the saved file up to a day old.
		if( playlistIsExpandable ) {
			AdManager.refresh();
			PlaylistStatus status = Audio239572_PlaylistManager.getStatus( this );
			if( status == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if( status == PlaylistStatus.SAVED ) {
				loadPlaylist( DateUtils.DAY_IN_MILLIS );
			}
		}
	}

	/**
	 * Called when restoring activity state (i.e., after screen rotation).
	 *
	 * @param savedInstanceState The saved state.
	 */
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
	}

	/**
	 * Called when the activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	boolean isRetainingInstance;

	/**
	 * Prepares information about the object for device rotation.
	 *
	 * @return The object to retain about the activity.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Flags that the activity is being recreated with retained state; onPause clears the flag.
		isRetainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Called when saving activity state (i.e., prior to screen rotation).
	 *
	 * @param savedInstanceState The saved state.
	 */
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		super.onSaveInstanceState( savedInstanceState );

		// The pending item is saved only while a fetch is running, so onCreate reads a null when
		// there was none.
		if( trackInfoItem != null ) {
			savedInstanceState.putParcelable( "GettingTrackInfo", trackInfoItem );
		}
		savedInstanceState.putString( "LastBad7Html", lastBadHtml );
		savedInstanceState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		// The scroll position is read from the dialog's live ScrollView just before saving, so the
		// restored dialog returns to where the user was.
		if( showingTrackInfo && trackInfoView != null ) {
			View view = trackInfoView.findViewById( R.id.scrollview );
			if( view != null ) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		savedInstanceState.putString( "TrackInfoTitle", trackInfoTitle );
		savedInstanceState.putString( "TrackInfoAlbum", trackInfoAlbum );
		savedInstanceState.putString( "TrackInfoArtist", trackInfoArtist );
		savedInstanceState.putString( "TrackInfoYear", trackInfoYear );
		savedInstanceState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		savedInstanceState.putString( "TrackInfoDescription", trackInfoDescription );
		savedInstanceState.putBoolean( "StartProgressWhenActionReady", startProgressWhenReady );
		savedInstanceState.putBoolean( "NeedRefreshAction", needRefreshAction );
		savedInstanceState.putBoolean( "PlaylistIsExpandable", playlistIsExpandable );
		savedInstanceState.putString( "StatusText", statusText );
	}

	/**
	 * Called when the activity is starting.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = null;
		// The default play mode is read from the podcast preferences on every start.
		playerType = PodcastPreferences.getDefaultPlayMode( this );
		// Binds only when neither bound nor already binding, so repeated starts do not stack
		// connections.
		if( !audioServiceBound ) {
			if( !audioServiceBinding ) {
				audioServiceBinding = true;
				intent = new Intent( "com.cynoza.dangdut.remix.asyik.terbaru.audio.action.START", null, this,
						AudioService.class );
				intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0 );
				bindService( intent, audioServiceConnection, Context.BIND_AUTO_CREATE );
			}
		}
		// Listens for state, now-playing text, position, track and error broadcasts from the audio
		// service.
		if( audioServiceReceiver == null ) {
			IntentFilter audioStateFilter = new IntentFilter(
					"com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED" );
			audioStateFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			audioStateFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED" );
			audioStateFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED" );
			audioStateFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR" );
			audioStateFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new AudioServiceReceiver();
			if( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, audioStateFilter );
			}
		}
		if( setRingtoneReceiver == null ) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET" );
			ringtoneFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR" );
			ringtoneFilter.addCategory( Intent.CATEGORY_DEFAULT );
			setRingtoneReceiver = new SetRingtoneReceiver();
			if( setRingtoneReceiver != null ) {
				registerReceiver( setRingtoneReceiver, ringtoneFilter );
			}
		}
		// Listens for the playlist manager's loaded, not-loaded, saved, expanded and error
		// broadcasts.
		if( playlistManagerReceiver == null ) {
			IntentFilter playlistsFilter = new IntentFilter(
					"com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			playlistsFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			playlistsFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			playlistsFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			playlistsFilter.addAction( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.ERROR" );
			playlistsFilter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if( playlistManagerReceiver != null ) {
				registerReceiver( playlistManagerReceiver, playlistsFilter );
			}
		}
		// Refreshes the seek bar in case the service was already bound.
		updateSeekBar();
	}

	/**
	 * Called when the activity is being stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if( playlistIsExpandable && !Audio239572_PlaylistManager.isSavingOrExpanding( this ) ) {
			savePlaylist();
		}
		if( cacheSyncTask != null ) {
			cacheSyncTask.cancel( true );
			cacheSyncTask = null;
		}
		// Unbinds when bound or still binding, since a pending bind holds the connection too; both
		// flags are cleared so onStart binds again.
		if( audioServiceBound || audioServiceBinding ) {
			unbindService( audioServiceConnection );
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		if( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		if( setRingtoneReceiver != null ) {
			unregisterReceiver( setRingtoneReceiver );
			setRingtoneReceiver = null;
		}
		if( playlistManagerReceiver != null ) {
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}
		// View references are cleared so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * Called when the colors for the activity have been set.
	 *
	 * @param color  The tint color.
	 * @param accent The accent color.
	 */
	@Override
	protected void onToolbarSwatchReady( int color, int accent ) {
		// -1 means no toolbar color was supplied, so only the accent is applied.
		if( color != -1 ) {
			toolbarColor = color;
			LinearLayout layout = (LinearLayout) findViewById( R.id.music_controls );
			if( layout != null ) {
				layout.setBackgroundColor( toolbarColor );
			}
		}
		applyThemeColors( accent );
	}

	/**
	 * Called when the user is leaving the hosting activity.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Applies the theme colors to the user interface.
	 *
	 * @param color The accent color, or -1 to take it from the toolbar theme.
	 */
	private void applyThemeColors( int color ) {
		// -1 takes the active color from the toolbar theme; any other value is used as given.
		if( color == -1 ) {
			int styleId = ThemeUtils.themeResId( this, R.attr.toolbar_theme );
			if( styleId != 0 ) {
				activeColor = ThemeUtils.colorFromTheme( ThemeUtils.themeOf( this, styleId ) );
			}
		} else {
			activeColor = color;
		}
		// The inactive color defaults to the active one and is blended with the toolbar theme when
		// that theme is found.
		inactiveColor = activeColor;
		int styleId = ThemeUtils.themeResId( this, R.attr.toolbar_theme );
		if( styleId != 0 ) {
			inactiveColor = ThemeUtils.blendColor( ThemeUtils.themeOf( this, styleId ), activeColor );
		}

		// Playback buttons, title and time labels use the active color; the shuffle and repeat
		// indicators start in the inactive color until their modes are drawn.
		ImageView imageView = (ImageView) findViewById( R.id.play );
		if( imageView != null ) {
			imageView.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
		}
		imageView = (ImageView) findViewById( R.id.pause );
		if( imageView != null ) {
			imageView.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
		}
		TextView textView = (TextView) findViewById( R.id.track_title );
		if( textView != null ) {
			textView.setTextColor( activeColor );
		}
		textView = (TextView) findViewById( R.id.time_current );
		if( textView != null ) {
			textView.setTextColor( activeColor );
		}

		imageView = (ImageView) findViewById( R.id.prev );
		if( imageView != null ) {
			imageView.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
		}
		imageView = (ImageView) findViewById( R.id.next );
		if( imageView != null ) {
			imageView.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
		}

		imageView = (ImageView) findViewById( R.id.indicator_shuffle );
		if( imageView != null ) {
			imageView.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
		}
		imageView = (ImageView) findViewById( R.id.indicator_repeat );
		if( imageView != null ) {
			imageView.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
		}

		textView = (TextView) findViewById( R.id.time_total );
		if( textView != null ) {
			textView.setTextColor( activeColor );
		}
	}

	/**
	 * Sets the shuffle mode on the current playlist.
	 *
	 * @param shuffleMode The shuffle mode to set.
	 * @param message     The Toast message.
	 */
	private void setPlaylistMode( Playlist.ShuffleMode shuffleMode, String message ) {
		// The mode is set on this playlist and, when shuffling, its order is reshuffled.
		if( playlist != null ) {
			playlist.shuffleMode = shuffleMode;
			if( shuffleMode == Playlist.ShuffleMode.SHUFFLE ) {
				playlist.shuffle();
			}
		}
		Playlist activePlaylist;
		if( audioService != null ) {
			activePlaylist = audioService.getPlaylist();
		} else {
			activePlaylist = null;
		}
		// The service's playlist gets the same mode; it is reshuffled only when its order differs
		// from this playlist's, or there is no local playlist, so a list already shuffled above is
		// not shuffled twice.
		if( activePlaylist != null ) {
			activePlaylist.shuffleMode = shuffleMode;
			if( shuffleMode == Playlist.ShuffleMode.SHUFFLE
					&& ( playlist != null ? !activePlaylist.hasSameOrder( playlist ) : true ) ) {
				activePlaylist.shuffle();
			}
		}
		updateShuffleIndicator( shuffleMode );
		// The mode name is stored in preferences, where getPlaylistMode reads it back; commit
		// writes synchronously.
		SharedPreferences prefs = getSharedPreferences( "com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", MODE_PRIVATE );
		if( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null ) {
				editor.putString( "PLAYLIST_MODE", shuffleMode.name() );
				editor.commit();
			}
		}
		if( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}

	/**
	 * Sets the repeat mode on the current playlist.
	 *
	 * @param repeatMode The repeatMode to set.
	 * @param message    The Toast message.
	 */
	private void setRepeatMode( Playlist.RepeatMode repeatMode, String message ) {
		// The repeat mode goes to the service first, then to this playlist, and is stored under
		// REPEAT_MODE.
		if( audioService != null ) {
			audioService.setRepeatMode( repeatMode );
		}
		if( playlist != null ) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator( repeatMode );
		SharedPreferences prefs = getSharedPreferences( "com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", MODE_PRIVATE );
		if( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null ) {
				editor.putString( "REPEAT_MODE", repeatMode.name() );
				editor.commit();
			}
		}
		if( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}

	/**
	 * Updates the shuffle indicator.
	 *
	 * @param shuffleMode The current shuffle mode.
	 */
	private void updateShuffleIndicator( Playlist.ShuffleMode shuffleMode ) {
		ImageButton imageButton = (ImageButton) findViewById( R.id.indicator_shuffle );
		if( imageButton != null ) {
			switch( shuffleMode ) {
				case SEQUENTIAL:
					imageButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
					imageButton.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
					break;
				// Shuffle on keeps the current icon and only switches it to the active color.
				case SHUFFLE:
					imageButton.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
					break;
				default:
					imageButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
					imageButton.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
					break;
			}
		}
	}

	/**
	 * Updates the repeat indicator.
	 *
	 * @param repeatMode The current repeat mode.
	 */
	private void updateRepeatIndicator( Playlist.RepeatMode repeatMode ) {
		ImageView imageView = (ImageView) findViewById( R.id.indicator_repeat );
		if( imageView != null ) {
			switch( repeatMode ) {
				case OFF:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
					imageView.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
					break;
				// Repeat one uses its own icon in the active color; off uses the plain repeat icon
				// in the inactive color.
				case ONE_TRACK:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_one_black_24dp ) );
					imageView.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
					imageView.setColorFilter( ThemeUtils.resolveColor( this, R.attr.colorPrimary ) );
					imageView.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
					break;
				default:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
					imageView.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
					break;
			}
		}
	}

	/**
	 * Updates both the shuffle and repeat indicators from the stored modes.
	 */
	private void updateModeIndicators() {
		// Both indicators are drawn from the modes stored in preferences.
		updateShuffleIndicator( getPlaylistMode() );
		updateRepeatIndicator( getRepeatMode() );
	}

	/**
	 * Starts blinking the current time.
	 */
	private void startBlinking() {
		if( blinker != null ) {
			blinker.start();
		}
	}

	/**
	 * Stops blinking the current time and leaves it visible.
	 */
	private void stopBlinking() {
		// Stopping needs the time view, and it is then left visible whatever phase the blink was
		// in.
		if( blinker != null && timeCurrentView != null ) {
			blinker.stop();
			timeCurrentView.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	private void resetSeekBar() {
		// Looks up the seek bar if needed, returns it to the start and resets the time label.
		if( seekBar == null ) {
			seekBar = (SeekBar) findViewById( R.id.seekbar );
		}
		if( seekBar != null ) {
			seekBar.setProgress( 0 );
		}
		setTimeCurrentText( "0:00" );
	}

	/**
	 * Carries the current track and playback state over to the new playlist
	 * and hands it to the audio service.
	 *
	 * @param newPlaylist The new playlist.
	 */
	private void syncServicePlaylist( Playlist newPlaylist ) {
		// Hands a newly loaded or expanded playlist to the service, keeping the service's current
		// track and playback state when the service was playing an equivalent list.
		if( audioService != null && newPlaylist != null ) {
			Playlist activePlaylist = audioService.getPlaylist();
			// A service with no playlist simply receives the new one.
			if( activePlaylist != null ) {
				Playlist.prepare();
				// When the service's list is not equal to this activity's list, the new list takes
				// over only if it is the same playlist; otherwise the method returns and the
				// service keeps its own.
				if( !activePlaylist.isEqualTo( playlist ) ) {
					if( !activePlaylist.isSameAs( newPlaylist ) ) {
						return;
					}
					// The service list's current index is reused while it still points at the
					// service's current item; otherwise the new list is searched for that item,
					// then for its address.
					int currentIndex = activePlaylist.getCurrentIndex();
					if( currentIndex == -1 || !AudioItem.isSameTrack(
							activePlaylist.getItem( currentIndex ), audioService.getCurrentItem() ) ) {
						AudioItem item = audioService.getCurrentItem();
						if( item != null ) {
							currentIndex = newPlaylist.indexOf( item );
							if( currentIndex == -1 ) {
								currentIndex = newPlaylist.indexOf( item.uri );
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index not found stays -1 and is not applied, leaving the new list's own
					// current index.
					if( newPlaylist.isValidIndex( currentIndex ) ) {
						newPlaylist.setCurrentIndex( currentIndex );
					}
				}
				// The new list inherits the service's playback state.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist( newPlaylist );
			audioService.startIndex = 0;
		}
	}

	/**
	 * Saves the playlist for later use.
	 */
	private void savePlaylist() {
		Intent intent = new Intent( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.SAVE",
				null, this, Audio239572_PlaylistManager.class );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
				"Audio239572_playlist.json" );
		// The manager picks up the playlist from this static holder, so it must be set before the
		// service is started.
		Audio239572_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}

	/**
	 * Returns the shuffle mode for the playlist.
	 *
	 * @return The shuffle mode for the playlist.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences( "com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", MODE_PRIVATE );
		if( prefs != null ) {
			// Parses the stored mode name, defaulting to SEQUENTIAL when nothing is stored.
			playlistMode = Playlist.ShuffleMode.valueOf( prefs.getString( "PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name() ) );
		}

		// The playlist, the service and a SEQUENTIAL default are consulted only when no
		// preferences object is available.
		if( playlistMode == null ) {
			if( playlist != null ) {
				playlistMode = playlist.shuffleMode;
			} else if( audioService != null ) {
				playlistMode = audioService.getShuffleMode();
			} else {
				playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Returns the repeat mode for the playlist.
	 *
	 * @return The repeat mode for the playlist.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences( "com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", MODE_PRIVATE );
		if( prefs != null ) {
			// Parses the stored repeat mode, defaulting to OFF; the same fallbacks as
			// getPlaylistMode follow.
			repeatMode = Playlist.RepeatMode.valueOf( prefs.getString( "REPEAT_MODE",
					Playlist.RepeatMode.OFF.name() ) );
		}
		if( repeatMode == null ) {
			if( playlist != null ) {
				repeatMode = playlist.repeatMode;
			} else if( audioService != null ) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Shows the current playlist in the list.
	 */
	private void refreshTrackList() {
		if( recyclerView != null ) {
			// The first call creates the adapter with this activity as click and context menu
			// listener; later calls swap in the new playlist.
			if( recyclerView.getAdapter() == null ) {
				PlaylistAdapter adapter = new PlaylistAdapter( this, this, this,
						playlist, R.layout.audio_list_row_audio239572 );
				recyclerView.setAdapter( adapter );
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}
			// Scrolls to the row index saved by savePreferences, or the top when none is saved.
			SharedPreferences prefs = getPreferences( MODE_PRIVATE );
			if( prefs != null ) {
				int listIndex = prefs.getInt( "listIndex", 0 );
				if( layoutManager != null ) {
					layoutManager.scrollToPosition( listIndex );
				}
			}
			// A pending refresh starts the first track when the service is stopped, or paused on a
			// different playlist; the flag is cleared either way.
			if( playlistRefreshPending && playlist != null && audioService != null ) {
				Playlist trackList = audioService.getPlaylist();
				boolean same = playlist.isSameAs( trackList );
				if( audioService.isStopped() || ( audioService.isPaused() && !same ) ) {
					playTrackAt( 0 );
				}
				playlistRefreshPending = false;
			}
		}
	}

	/**
	 * Saves the preferences.
	 */
	private void savePreferences() {
		if( layoutManager != null ) {
			// Stores the first fully visible row, or 0 when no row is fully visible, so
			// refreshTrackList can scroll back to it.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if( listIndex == RecyclerView.NO_POSITION ) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences( MODE_PRIVATE );
			if( prefs != null ) {
				SharedPreferences.Editor editor = prefs.edit();
				if( editor != null ) {
					editor.putInt( "listIndex", listIndex );
					// The playback state and current track are stored alongside the position when
					// a playlist exists.
					if( playlist != null ) {
						editor.putString( "playerState", playlist.playbackState.name() );
						int currentTrack = playlist.getCurrentIndex();
						editor.putInt( "currentTrack", currentTrack );
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Returns true if the audio service is using this playlist.
	 *
	 * @return True if the audio service is using this playlist.
	 */
	private boolean isPlayingThisPlaylist() {
		// True only when the service is bound, a playlist exists and the service holds the same
		// playlist.
		return ( audioService != null
				&& playlist != null
				&& playlist.isSameAs( audioService.getPlaylist() ) );
	}

	/**
	 * Returns true if the app may modify the system settings.
	 *
	 * @return True if the app may modify the system settings.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = false;
		// Before Android M no runtime write-settings grant exists, so writing is treated as
		// allowed.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			canWrite = Settings.System.canWrite( this );
		} else {
			canWrite = true;
		}
		return canWrite;
	}

	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		// A missing TelephonyManager counts as having phone service; otherwise any phone type
		// other than NONE does.
		boolean hasService = ( manager == null ) || ( manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
		return hasService;
	}

	/**
	 * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * starts it then, and the flag is saved across recreation.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Starts the refresh action animation.
	 */
	private void startRefreshAnimation() {
		// Replaces the refresh item with a progress view when the item exists; otherwise the
		// request is remembered.
		if( refreshMenuItem != null ) {
			android.support.v4.view.MenuItemCompat.setActionView( refreshMenuItem, R.layout.refresh_progress );
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Stops the refresh action animation.
	 */
	void stopRefreshAnimation() {
		// Removes the progress view and drops any deferred request.
		if( refreshMenuItem != null ) {
			android.support.v4.view.MenuItemCompat.setActionView( refreshMenuItem, (View) null );
		}
		startProgressWhenReady = false;
	}

	private void updateSeekBar() {
		// Looked up on every call because onStop clears the cached reference.
		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if( seekBar != null ) {
			// The bar is enabled only while the service plays this playlist; with a track loaded
			// its maximum is the track duration, in the same units as the positions shown.
			if( audioService != null && isPlayingThisPlaylist() ) {
				seekBar.setEnabled( true );
				if( audioService.hasTrack() ) {
					seekBar.setMax( audioService.getDuration() );
					if( trackTitleView == null ) {
						setTrackTitle( audioService.getTitle() );
					}
					int seekPosition = audioService.getPosition();
					if( seekPosition != -1 ) {
						seekBar.setProgress( seekPosition );
						setTimeCurrentText( TimeFormatter.format( seekPosition ) );
					} else {
						seekBar.setProgress( 0 );
						setTimeCurrentText( "0:00" );
					}
					seekPosition = audioService.getDuration();
					if( seekPosition != -1 ) {
						setTimeTotalText( TimeFormatter.format( seekPosition ) );
					} else {
						setTimeTotalText( "0:00" );
					}
					// Starts the once-a-second progressUpdater loop while playing.
					if( audioService.isPlaying() ) {
						seekBar.postDelayed( progressUpdater, 1000 );
					}
				} else {
					seekBar.setProgress( 0 );
				}
				// Only user drags seek the service, and only while it plays this playlist;
				// programmatic progress updates are ignored.
				seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
						if( fromUser && audioService != null ) {
							if( isPlayingThisPlaylist() ) {
								audioService.seekTo( progress );
							}
							setTimeCurrentText( TimeFormatter.format( progress ) );
						}
					}

					@Override
					public void onStartTrackingTouch( SeekBar seekBar ) {
					}

					@Override
					public void onStopTrackingTouch( SeekBar seekBar ) {
					}
				} );
				updatePlayPauseButtons( audioService.isPlaying() );
			} else {
				seekBar.setEnabled( false );
			}
		}
	}

	/**
	 * Sets the text in the Track Title view.
	 *
	 * @param trackTitle The text to show in the Track Title view.
	 */
	private void setTrackTitle( String trackTitle ) {
		// statusText keeps the shown title so onSaveInstanceState can restore it.
		statusText = trackTitle;
		if( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById( R.id.track_title );
		}
		if( trackTitleView != null ) {
			trackTitleView.setText( trackTitle );
		}
	}

	/**
	 * Expands the playlist from the track resources.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio239572_PlaylistManager.class );
		// Builds an empty playlist carrying the id, modes and class name, which the manager fills
		// from the resource arrays passed in the intent.
		Playlist.Builder expander = new Playlist.Builder( this );
		expander.id = "Audio239572/playlist_721756_671315_239572";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = getRepeatMode();
		expander.className = getClass().getName();
		Audio239572_PlaylistManager.setCurrentPlaylist( expander.build() );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio239572_track_files );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio239572_track_titles );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio239572_track_descriptions );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio239572_track_types );
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
				"Audio239572_playlist.json" );
		// Asks the manager to save the expanded list too; the spinner runs until PLAYLIST_EXPANDED
		// or an ERROR_EXPANDING status stops it.
		intent.putExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true );
		startService( intent );
		startRefreshAnimation();
	}

	/**
	 * Returns the event name for analytics tracking.
	 *
	 * @return The event name for analytics tracking.
	 */
	private static String getAnalyticsEventName() {
		// Returns "audio_event".
		return ( "Audio" ).toLowerCase() + "_event";
	}

	/**
	 * Loads the audio layout.
	 */
	@Override
	protected void setContentView() {
		setContentView( R.layout.audio_main );
	}

	/**
	 * Returns the title of the activity for analytics tracking.
	 *
	 * @return The title of the activity.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString( R.string.Audio239572_activity_title );
	}

	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;

	/**
	 * True when the track list has to be built by the playlist manager instead of directly;
	 * restored from saved state and checked in onRestart and onStop.
	 */
	private boolean playlistIsExpandable;
	private boolean playlistRefreshPending;

	/**
	 * Brings the cache states of the playlist items in line with the player.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * The enclosing activity whose playlist and services are read; it must be assigned before
		 * execute, since doInBackground dereferences it.
		 */
		Audio239572 activity;

		/**
		 * Returns true if any cache item state changed.
		 */
		@Override
		protected final Object doInBackground( Object[] param ) {
			boolean updated = false;
			// Runs only with both a playlist and a connected cache service; the returned flag
			// tells onPostExecute whether to redraw.
			if( activity.playlist != null && activity.audioCacheService != null ) {
				boolean autoDelete = CachePreferences.keepCached();
				boolean autoDownload = CachePreferences.autoDownload();

				if( activity.audioService != null ) {
					// When the service plays another list, playing is the empty item so no row
					// matches it.
					boolean sameList = activity.playlist.isSameAs( activity.audioService.getPlaylist() );
					AudioItem playing = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int numItems = activity.playlist.size();
					// The loop checks isCancelled on every pass, so cancelling from onStop ends it
					// early.
					for( int i = 0; i < numItems && !isCancelled(); ++i ) {
						AudioItem item = activity.playlist.getItem( i );
						if( item != null ) {
							String url = item.uri;
							boolean sameItem = item.isSameAs( playing );
							if( activity.audioCacheService.hasItem( url ) ) {
								CacheItem cacheItem = activity.audioCacheService.getItem( url );
								if( cacheItem.cached ) {
									// fileExists is false whenever keepCached is off, so every
									// cached item then loses its flag; with it on, only items
									// whose file is missing do.
									boolean fileExists = autoDelete
											&& ( activity.audioCacheService != null
											&& url != null && url.length() > 0
											&& new File( activity.audioCacheService.getFilePath( url ) ).exists() );
									if( !fileExists ) {
										activity.audioCacheService.setItemCached( url, false );
										updated = true;
									}
								}

								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued items start downloading when auto-download is on and the
								// item is cacheable and not live.
								if( autoDownload && cacheState == CacheItem.CacheState.QUEUED ) {
									if( item.isCacheable() && !item.source.isLiveStream() ) {
										activity.audioCacheService.startDownload( item.uri, false, false );
									}
								} else if( cacheState == CacheItem.CacheState.PLAYING
										|| cacheState == CacheItem.CacheState.STREAMING ) {
									// An item marked playing or streaming that is not the
									// service's current track is set to STOPPED.
									if( !sameList || !sameItem ) {
										activity.audioCacheService.setItemStatus( url, CacheItem.CacheState.STOPPED );
										updated = true;
									}
								}
							}

							//  Mark the item the player is on with the player's state.
							if( sameList && sameItem ) {
								if( activity.audioService.isPlaying() ) {
									boolean streaming = activity.audioService.isStreaming();
									if( streaming ) {
										activity.audioCacheService.setItemStatus( url, CacheItem.CacheState.STREAMING );
									} else {
										activity.audioCacheService.setItemStatus( url, CacheItem.CacheState.PLAYING );
									}
									updated = true;
								} else {
									if( activity.audioService.isPaused() ) {
										activity.audioCacheService.setItemStatus( url, CacheItem.CacheState.PAUSED );
										updated = true;
									}
								}
							}
						}
					}
				} else {
					/*
					 * Clear the cached flag of items whose file is no longer kept.
					 */
					int numItems = activity.playlist.size();
					// Without an audio service only the cached flags are checked, using the same
					// file rule.
					for( int i = 0; i < numItems && !isCancelled(); ++i ) {
						AudioItem item = activity.playlist.getItem( i );
						if( item != null ) {
							String url = item.uri;
							if( activity.audioCacheService.hasItem( url ) ) {
								CacheItem cacheItem = activity.audioCacheService.getItem( url );
								if( cacheItem.cached ) {
									boolean fileExists = autoDelete
											&& ( activity.audioCacheService != null
											&& url != null && url.length() > 0
											&& new File( activity.audioCacheService.getFilePath( url ) ).exists() );
									if( !fileExists ) {
										activity.audioCacheService.setItemCached( url, false );
										updated = true;
									}
								}
							}
						}
					}
				}
			} else {
				if( activity.playlist != null ) {
					AudioCacheService service = activity.audioCacheService;
				}
			}
			return updated;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Redraws list if necessary.
		 *
		 * @param result Result of the task.
		 */
		@Override
		protected final void onPostExecute( Object result ) {
			// Redraws the list only when the task was not cancelled and some item state changed.
			Boolean updated = (Boolean) result;
			if( !isCancelled() && updated ) {
				if( activity.recyclerView != null ) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Receives audio cache broadcasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
		}
	}

	/**
	 * Responds to audio broadcasts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Responds to audio broadcasts.
		 */
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this activity's playlist.
			if( !isPlayingThisPlaylist() ) {
				return;
			}
			if( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED".equals( action ) ) {
				String stateString = intent.getStringExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.STATE" );
				intent.getIntExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0 );
				// The state extra holds an AudioService.PlaybackState name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf( stateString );
				switch( state ) {
				// Playing restarts the seek bar updates and shows the pause button with a steady
				// time.
				case Playing:
					updateSeekBar();
					updatePlayPauseButtons( true );
					stopBlinking();
					break;
				// Paused shows the play button and blinks the time.
				case Paused:
					updatePlayPauseButtons( false );
					startBlinking();
					break;
				// Preparing shows the service's title and the pause button and resets the position
				// to zero.
				case Preparing:
					if( audioService != null ) {
						setTrackTitle( audioService.getTitle() );
					}
					updatePlayPauseButtons( true );
					stopBlinking();
					if( seekBar != null ) {
						seekBar.setProgress( 0 );
					}
					setTimeCurrentText( "0:00" );
					break;
				// Stopped resets the bar, shows play and blanks the title unless it is already the
				// no-track placeholder.
				case Stopped:
					resetSeekBar();
					updatePlayPauseButtons( false );
					stopBlinking();
					if( statusText != null && !statusText.equals( getString( R.string.no_track ) ) ) {
						setTrackTitle( "" );
					}
					break;
				default:
					break;
				}

				// Each state change redraws the rows so per-row state follows the player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
			if( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
				String nowPlayingText = intent.getStringExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.NOW_PLAYING_TEXT" );
				// An empty text becomes the no-track placeholder; a non-empty one is blanked while
				// the service is stopped and a real title is shown.
				if( nowPlayingText == null || nowPlayingText.length() == 0 ) {
					nowPlayingText = getString( R.string.no_track );
				} else {
					if( audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals( getString( R.string.no_track ) ) ) {
						nowPlayingText = "";
					}
				}
				setTrackTitle( nowPlayingText );
			}
			if( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED".equals( action ) ) {
				if( seekBar != null ) {
					// The position extra, defaulting to 0, moves the bar and the time label.
					int seekPosition = intent.getIntExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.SEEK_POSITION", 0 );
					seekBar.setProgress( seekPosition );
					setTimeCurrentText( TimeFormatter.format( seekPosition ) );
				}
			}
			if( "com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR".equals( action ) ) {
				String message = intent.getStringExtra( "com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE" );
				// Errors replace the track title with the message.
				if( message != null ) {
					setTrackTitle( message );
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			if( "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
			} else if( "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR".equals( action ) ) {
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			if( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals( action ) ) {
				// Computed before the playlist field is replaced, so it compares the service's
				// list with the old playlist.
				boolean refreshShuffle = ( audioService != null
						&& ( audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs( playlist ) ) );
				// The stored modes override whatever modes the loaded list carries.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist trackList = Audio239572_PlaylistManager.getCurrentPlaylist();
				if( trackList != null ) {
					playlist = trackList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The loaded list goes to the service, the list view and the indicators, then
					// is saved again through the manager.
					syncServicePlaylist( playlist );
					refreshTrackList();
					updateModeIndicators();
					savePlaylist();

					// A service that had no list, or the old one, is switched to the new instance.
					if( refreshShuffle ) {
						audioService.setPlaylist( playlist );
						audioService.startIndex = 0;
					}
					updateSeekBar();

					// A paused service playing this list blinks the time, as on connection.
					if( audioService != null && isPlayingThisPlaylist()
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused ) {
						startBlinking();
					}
				}
			} else if( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals( action ) ) {
				// A missing or too old saved playlist is rebuilt from the resource arrays.
				expandPlaylist();
			} else if( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals( action ) ) {
				// An expanded list is adopted like a loaded one, but not saved here, and the
				// spinner stops whether or not a list was delivered.
				boolean refreshShuffle = ( audioService != null
						&& ( audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs( playlist ) ) );
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist trackList = Audio239572_PlaylistManager.getCurrentPlaylist();
				if( trackList != null ) {
					playlist = trackList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist( playlist );
					refreshTrackList();
					updateModeIndicators();
					if( refreshShuffle ) {
						audioService.setPlaylist( playlist );
						audioService.startIndex = 0;
					}
				}
				stopRefreshAnimation();
			} else if( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals( action ) ) {
			} else if( "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.ERROR"
					.equals( action ) ) {
				// Only an ERROR_EXPANDING status changes anything: it stops the spinner.
				String statusString = intent.getStringExtra( "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS" );
				if( statusString != null ) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf( statusString );
					switch( playlistStatus ) {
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
