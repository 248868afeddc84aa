/*
 * Hosts the main library screen: a navigation drawer, a tab pager of library fragments, the
 * now-playing controls inherited from BasePlaybackActivity, and a floating button that either
 * creates playlists or shuffles tracks. onCreate binds views and the button first, then builds the
 * pager through onPermissionGranted only when storage write permission is already held, so
 * viewPager and pagerAdapter stay null until then. Fragments report back through the listener
 * interfaces: setTracks supplies the list the button shuffles, and registerFragment hands over the
 * folder fragment used for back navigation. Page changes switch the button mode and save the tab
 * index, and results from the settings and smart-playlist screens arrive under request codes 1 and
 * 2.
 */
package com.zaltevex.musicplayer.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltevex.musicplayer.ItemCollection;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.MainPagerAdapter;
import com.zaltevex.musicplayer.fragments.BetaSignupDialog;
import com.zaltevex.musicplayer.dialogs.DialogUtils;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.fragments.AlbumFragment;
import com.zaltevex.musicplayer.fragments.ArtistFragment;
import com.zaltevex.musicplayer.fragments.FolderFragment;
import com.zaltevex.musicplayer.fragments.GenreFragment;
import com.zaltevex.musicplayer.fragments.PlaylistFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.Track;
import com.ringdroid.RingdroidSelectActivity;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends BasePlaybackActivity
		implements NavigationView.OnNavigationItemSelectedListener, FolderFragment.FolderInteractionListener,
		TracksFragment.TrackListListener, AlbumFragment.AlbumListener, ArtistFragment.ArtistListener,
		GenreFragment.GenreInteractionListener, PlaylistFragment.PlaylistListener
{
	/**
	 * Created in onPermissionGranted, so it is null until storage permission is held;
	 * onActivityResult checks it before switching pages.
	 */
	MainPagerAdapter pagerAdapter;
	/**
	 * Also null before the permission path runs, which is why onBackPressed and onActivityResult
	 * test it before use.
	 */
	private ViewPager viewPager;
	/**
	 * Receives every title through the overridden setTitle, so it must be looked up before the
	 * first setTitle call in onCreate.
	 */
	private TextView toolbarTitle;
	/**
	 * Assigned in onCreate before onPermissionGranted can run, which matters because
	 * onPermissionGranted calls setAddMode and that method sets this button's icon.
	 */
	private FloatingActionButton fab;

	// The fragment will register itself on the main activity
	private FolderFragment folderFragment;

	// Tracks handed in by a fragment, shuffled when the fab is pressed
	ArrayList<Track> tracks;

	// When true, the fab acts like an add button else, a shuffle button
	boolean addMode;

	/**
	 * Builds the pager, restores the start tab, wires the fab mode to page changes and shows the
	 * first-run welcome dialog; onCreate calls it directly when the permission is already granted.
	 */
	@Override
	protected final void onPermissionGranted()
	{
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		// The start page is stored as a string; Integer.valueOf throws NumberFormatException if
		// the stored text is not a number.
		int startIndex = Integer.valueOf(prefs.preferences.getString("startPage", "0"));
		// Start page 6 means reopen the last opened tab
		if (startIndex == 6)
			startIndex = Integer.valueOf(prefs.preferences.getString("lastOpenedTab", "0"));
		// Passing false jumps without animation. Example: startPage "6" with lastOpenedTab "3"
		// opens tab 3 directly.
		viewPager.setCurrentItem(startIndex, false);
		// The page listener is attached only afterwards, so it never sees this first selection;
		// the fab mode has to be set here to match the opening tab.
		setAddMode(pagerAdapter.getItem(startIndex) instanceof PlaylistFragment);
		// Keeps up to six pages on each side of the current one alive, so the tab fragments are
		// not torn down while swiping.
		viewPager.setOffscreenPageLimit(6);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(final int position)
			{
				// Only the playlist tab turns the fab into an add button; every other tab makes it
				// shuffle.
				if (pagerAdapter.getItem(position) instanceof PlaylistFragment)
					setAddMode(true);
				else
					setAddMode(false);
				// Saved as a string in the same form startPage uses, so start page 6 can read it
				// back with Integer.valueOf.
				prefs.preferences.edit().putString("lastOpenedTab", String.valueOf(position)).apply();
			}

			@Override
			public void onPageScrollStateChanged(final int state)
			{

			}
		});

		final TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		// The tab strip follows the pager and takes its titles from the adapter.
		tabs.setupWithViewPager(viewPager);
		scheduleAdLoad(getString(R.string.homeNativeAd));

		// The welcome dialog appears on each permission-path run while this preference flag is
		// false or absent.
		if (!prefs.preferences.getBoolean("KEY_HAVE_SHOWN_BETA_DIALOG", false))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_text_icon_centered, null, false);
			ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.dialog_image);
			TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
			TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
			dialogImage.setImageResource(R.drawable.ic_info_outline_white_48dp);
			dialogTitle.setText("Welcome");
			dialogMessage.setText("This app is still in development. Will you like to be notified when we" +
					" launch officially and gain early access to promos ?");
			builder.setView(dialogView);
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					// YES opens the signup dialog fragment, while LATER only dismisses.
					new BetaSignupDialog().show(getSupportFragmentManager(), "SubscribeFragment");
				}
			});
			builder.setNegativeButton("LATER", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		setSupportActionBar(toolbar);
		// Goes through the overridden setTitle, which writes into toolbarTitle, so this must stay
		// after toolbarTitle is found.
		setTitle(getString(R.string.title_activity_main));

		bindNowPlayingViews();

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle shows the drawer icon in the toolbar and opens or closes the drawer when it
		// is tapped.
		android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawerOpen, R.string.drawerClose);
		drawer.addDrawerListener(toggle);
		// Show the drawer indicator matching the drawer's current state
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// The drawer header is the first and only header view inflated into the NavigationView.
		View header = navigationView.getHeaderView(0);
		ImageView navIcon = (ImageView) header.findViewById(R.id.navIcon);
		// Loads the launcher icon into the drawer header, cropped to a circle, without Glide's
		// fade-in animation.
		Glide.with(this).load(R.mipmap.ic_launcher)
				.dontAnimate().centerCrop()
				.bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(this).getBitmapPool()))
				.into(navIcon);

		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// In add mode the fab offers a popup choice between a smart and a regular
				// playlist; otherwise it starts shuffled playback.
				if (addMode)
				{
					PopupMenu popupMenu = new PopupMenu(MainActivity.this,
							view, Gravity.START);
					popupMenu.getMenuInflater().inflate(R.menu.menu_add_playlist,
							popupMenu.getMenu());
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{
						@Override
						public boolean onMenuItemClick(final MenuItem item)
						{
							switch (item.getItemId())
							{
								case R.id.actionNewSmartPlaylist:
									// Request code 2 routes the result to onActivityResult, which
									// jumps to the playlist tab and broadcasts the new smart
									// playlist's ID.
									logSelectContent("smart_playlist", "fab_item");
									Intent intent = new Intent(MainActivity.this,
											SmartPlaylistActivity.class);
									startActivityForResult(intent, 2);
									overridePendingTransition(android.R.anim.slide_in_left,
											android.R.anim.slide_out_right);
									break;
								case R.id.actionNewRegularPlaylist:
								{
									logSelectContent("regular_playlist", "fab_item");
									// Existing playlists are loaded once when the dialog opens and
									// serve as the list of names a new playlist must not repeat.
									final ArrayList<Playlist> playlists = MediaLoader.getPlaylists(MainActivity.this);
									final Activity activity = MainActivity.this;
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									builder.setTitle(activity.getString(R.string.newPlaylist));
									View dialogView = activity.getLayoutInflater().inflate(R.layout.edittext, null, false);
									final EditText nameText = (EditText) dialogView.findViewById(R.id.editText);
									builder.setView(dialogView);
									builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									});
									builder.setPositiveButton(activity.getString(R.string.save), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// Saves under whatever text is in the field; the
											// watcher below keeps this button disabled unless that
											// text is a non-empty, unused name.
											com.zaltevex.musicplayer.dialogs.PlaylistManager.createPlaylist(activity, nameText.getText().toString());
										}
									});
									final AlertDialog playlistDialog = builder.show();
									// Scratch playlist that only holds the typed name, so
									// contains() can compare it against the loaded playlists.
									final Playlist playlist = new Playlist(0L, null, 0L, 0);
									nameText.addTextChangedListener(new TextWatcher()
									{
										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after)
										{

										}

										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count)
										{

										}

										@Override
										public void afterTextChanged(Editable s)
										{
											// Saving needs a name that no other playlist has
											playlist.name = s.toString();
											// Example: an empty field, or a name matching an
											// existing playlist, disables Save; any other
											// non-empty name enables it.
											playlistDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0
													&& !playlists.contains(playlist));
										}
									});
									// Disabled at first because the field starts empty. It has to
									// come after show(), since AlertDialog.getButton returns null
									// before the dialog is shown.
									playlistDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
									break;
								}
								default:
									break;
							}
							// Returning true marks every menu click as handled, including unknown
							// items.
							return true;
						}
					});
					popupMenu.show();
				} else
				{
					// tracks holds the list last handed over by a fragment through setTracks; when
					// none was given, every track is streamed from the library instead.
					if (tracks != null)
					{
						// Shuffles a copy, so the fragment's list keeps its order for the next
						// press.
						ArrayList<Track> playTracks = new ArrayList<>(tracks);
						Collections.shuffle(playTracks);
						playTracks(playTracks, 0);
					} else
					{
						// Streams tracks in the background and starts playback early rather than
						// waiting for the whole library to load.
						new AsyncTask<Void, Track, Void>()
						{
							private boolean shuffleStarted = false;
							private final ArrayList<Track> pendingTracks = new ArrayList<>();

							@Override
							protected Void doInBackground(Void... params)
							{
								MediaLoader.streamTracks(MainActivity.this, 1, null, new ItemCollection<Track>()
								{
									@Override
									public boolean isEmpty()
									{
										return !isUnusable() && !isCancelled();
									}

									@Override
									public void clear()
									{

									}

									@Override
									public void add(Track item)
									{
										// Each track the loader adds is sent to onProgressUpdate
										// on the UI thread through publishProgress.
										publishProgress(item);
									}

									@Override
									public void notifyChanged()
									{
										// This callback runs on the background thread, so the
										// toast is posted to the UI thread.
										if (!isUnusable())
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													Toast.makeText(MainActivity.this,
															getString(R.string.errorShufflingSongs),
															Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								});
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid)
							{
								// Tracks left after the first batch are shuffled on their own. If
								// playback already began they join the queue; otherwise the
								// library held fewer than five tracks and this starts playback
								// with all of them.
								if (!pendingTracks.isEmpty())
								{
									Collections.shuffle(pendingTracks);
									if (!shuffleStarted)
										playTracks(pendingTracks, 0);
									else addToQueue(pendingTracks);
								}
							}

							@Override
							protected void onProgressUpdate(Track... values)
							{
								// Example: with 12 tracks, the fifth arrival shuffles and plays
								// the first five, and the remaining 7 collect here until
								// onPostExecute queues them.
								pendingTracks.add(values[0]);
								if (!shuffleStarted)
								{
									if (pendingTracks.size() >= 5)
									{
										Collections.shuffle(pendingTracks);
										// A copy is passed because pendingTracks is cleared right
										// after and then reused for the later tracks.
										playTracks(new ArrayList<>(pendingTracks), 0);
										shuffleStarted = true;
										pendingTracks.clear();
									}
								}
							}
						}.execute();
					}
				}
			}
		});

		Intent intent = getIntent();
		if (intent != null)
		{
			// Set when this activity is opened again after the settings screen, so the changed
			// preferences are reloaded.
			boolean settingsClosed = intent.getBooleanExtra("SETTINGS_CLOSED", false);
			if (settingsClosed)
				refreshPreferences();
		}

		analytics.logEvent("app_open", new Bundle());
		// Without this permission the pager is not built here, and the permission is requested
		// instead.
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Without the permission the pager is not built here and
		// the permission is requested instead.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED)
			onPermissionGranted();
		else
		{
			// The rationale toast appears only when Android reports that the user has refused
			// before; the request follows either way.
			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		        Toast.makeText(this, getString(R.string.storagePermRationale),
						Toast.LENGTH_LONG).show();

			// permissionRequestCode comes from the base activity, which receives the answer to
			// this request.
			android.support.v4.app.ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Search opens its own screen, and the item still passes to the superclass afterwards.
		if (id == R.id.actionSearch)
		{
			startActivity(new Intent(this, SearchActivity.class));
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			case R.id.actionSmartPlaylist:
				logSelectContent("smart_playlist", "navigation_drawer_item");
				intent = new Intent(this, SmartPlaylistActivity.class);
				// Same request code 2 as the fab's smart-playlist item, so both paths end in the
				// same onActivityResult branch.
				startActivityForResult(intent, 2);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			case R.id.actionRingtoneCutter:
				logSelectContent("ringtone_cutter", "navigation_drawer_item");
				intent = new Intent(this, RingdroidSelectActivity.class);
				// The PICK action is set on the ringtone cutter's selection screen before it is
				// launched.
				intent.setAction("android.intent.action.PICK");
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			case R.id.actionEqualizer:
				logSelectContent("equalizer", "navigation_drawer_item");
				startActivity(new Intent(this, EqualizerActivity.class));
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			case R.id.actionSleepTimer:
				logSelectContent("sleep_timer", "navigation_drawer_item");
				showSleepTimer();
				break;
			case R.id.actionSettings:
				logSelectContent("settings", "navigation_drawer_item");
				intent = new Intent(this, SettingsActivity.class);
				// CLEAR_TOP plus request code 1 lets onActivityResult reload preferences when
				// settings returns RESULT_OK.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			case R.id.actionShareApp:
				logSelectContent("share_app", "navigation_drawer_item");
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.shareAppSubject));
				intent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.shareAppMsg));
				// A chooser lets the user pick which app sends the share text.
				startActivity(Intent.createChooser(intent, "Share with"));
				break;
			case R.id.actionRateApp:
				logSelectContent("rate_app", "navigation_drawer_item");
				String appPackageName = getString(R.string.appPackageName);
				// Tries the store app's market link first and falls back to the web page when no
				// activity can handle it.
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ appPackageName)));
				} catch (ActivityNotFoundException anfe)
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				break;
			case R.id.actionAboutUs:
				logSelectContent("about_us", "navigation_drawer_item");
				// The about dialog's button closes it and opens a second dialog listing licenses
				// and credits.
				DialogUtils.showTextIconDialog(this,
						R.drawable.ic_info_outline_white_48dp, getString(R.string.aboutUs),
						getString(R.string.aboutUsMsg), getString(R.string
								.licensesAndCreditsCap), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								Activity activity = MainActivity.this;
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_with_icon, null, false);
								ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.dialog_image);
								TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
								TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
								dialogImage.setImageResource(R.drawable.ic_info_outline_white_48dp);
								dialogTitle.setText(R.string.licensesAndCredits);
								String credits = "<b>Icons & Images:</b><br/><br/>Repeat by Alex P. from the Noun Project<br/><br/>"
										+ "Shuffle by Robin Marsh from the Noun Project<br/><br/>"
										+ "Shuffle Off by Casey Lind from the Noun Project<br/><br/>"
										+ "IOS line icons by Studiofern, Nessa, Pavel Dunn, Lee Faro, Pavel Dunn from www.flaticon.com<br/><br/>"
										+ "Album arts & Artist images from Spotify and Last.FM<br/><br/>"
										+ "<b>Third Party Libraries:</b><br/><br/>"
										+ "<b>SpinKit:</b><br/>Version: 1.1.0<br/>Developer: JKV<br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>FancyAdapters:</b><br/>Version: 0.3.1<br/>Developer: Sam Ortiz Cale<br/>The MIT License (MIT)<br/><br/>"
										+ "<b>ProgressLayout:</b><br/>Version: 1.0<br/>Developer: Deniz Arslan<br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>GreenDAO:</b><br/>Version: 3.2.0<br/>Developer: Greenrobot<br/>Licensed under Apache License, Version 2.0 <br/><br/>"
										+ "<b>Gson:</b><br/>Version: 2.7<br/>Developer: Google<br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>Glide:</b><br/>Version: 3.7.0<br/>Developer: Bump Technologies <br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>TimeDurationPicker:</b><br/>Version: 1.0.3<br/>Developer: Lars Brink<br/>The MIT License (MIT)<br/><br/>"
										+ "<b>Vector-Compat:</b><br/>Version: 1.0.5<br/>Developer: Omar T<br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>Mini Equalizer:</b><br/>Version: 1.0.0<br/>Developer: Marta<br/>Licensed under GNU GENERAL PUBLIC LICENSE, Version 2<br/><br/>"
										+ "<b>RecyclerView Animators:</b><br/>Version: 2.2.4<br/>Developer: Kenji Mori<br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>OkHttp:</b><br/>Version: 3.4.1<br/>Developer: Square<br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>Okio:</b><br/>Version: 1.10.0<br/>Developer: Square<br/>Licensed under Apache License, Version 2.0<br/><br/>"
										+ "<b>Special Thanks:</b><br/><br/>To <b>Jam Music Player</b> and <b>Ringdroid</b> Developers";
								// From Android N, fromHtml needs a mode flag; the older
								// single-argument overload is used below that level.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
									dialogMessage.setText(Html.fromHtml(credits, Html.FROM_HTML_MODE_LEGACY));
								else
									dialogMessage.setText(Html.fromHtml(credits));
								builder.setView(dialogView);
								builder.setNegativeButton(activity.getString(R.string.dismiss), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface creditsDialog, int which)
									{
										creditsDialog.dismiss();
									}
								});
								builder.show();
							}
						});
				break;
			default:
				break;
		}

		// The drawer closes after any item, including unknown ones, and true marks the selection
		// as handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Both static calls run on every start, and always in this order.
		com.a.a.RatePrompt.countLaunch(this);
		com.a.a.RatePrompt.showRateDialogIfDue(this);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Null is passed to the superclass so the action bar shows no title of its own; the
		// toolbar's TextView shows it instead.
		super.setTitle(null);
		toolbarTitle.setText(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 1 is the settings screen and code 2 the smart-playlist screen; any other code goes
		// to the base activity.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
				refreshPreferences();
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			// Skipped when permission was never granted, since the pager then does not exist.
			if (viewPager != null && pagerAdapter != null)
			{
				// Page 4 is the tab the new smart playlist should appear on. The result intent is
				// read without a null check, so RESULT_OK must come with data.
				viewPager.setCurrentItem(4, false);
				// -1 is used when the result carries no ID.
				long playlistID = data.getLongExtra("SmartPlaylistID", -1);
				Intent intent = new Intent("com.zaltevex.musicplayer.fragments.SMART_PLAYLIST_ADDED_BROADCAST");
				intent.putExtra("com.zaltevex.musicplayer.fragments.SMART_PLAYLIST_ID", playlistID);
				// The local broadcast tells the listening fragment which smart playlist was just
				// added.
				android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back is consumed only on page 5 with a registered folder fragment whose
		// navigateUp(false) returns true. Example: on page 2, or when navigateUp returns false at
		// the top folder, the activity handles back as usual.
		if (viewPager == null || viewPager.getCurrentItem() != 5 || (folderFragment == null
				|| !folderFragment.navigateUp(false)))
			super.onBackPressed();
	}

	@Override
	public void registerFragment(FolderFragment folderFragment)
	{
		// The folder fragment hands itself over here; onBackPressed uses this reference.
		this.folderFragment = folderFragment;
	}

	@Override
	protected void updateProgress(int progress)
	{
		// progressLayout belongs to the base activity's now-playing views.
		progressLayout.setCurrentProgress(progress);
	}

	@Override
	protected void showTrack(Track track)
	{
		// Each track change shown by the base class refreshes the now-playing bar.
		updateNowPlayingBar(track);
	}

	@Override
	public MorphButton.MorphState getPlayState()
	{
		// The play/pause button's current state is taken as the playback state.
		return playPauseButton.getState();
	}

	@Override
	public void onPlayStateChanged(MorphButton.MorphState state)
	{
		// The second argument animates the button's change to the new state.
		playPauseButton.setState(state, true);
	}

	/**
	 * Stores the mode the fab click handler reads and swaps the icon to match: plus for add,
	 * shuffle otherwise.
	 */
	public void setAddMode(boolean addMode)
	{
		this.addMode = addMode;
		if (addMode)
			fab.setImageResource(R.drawable.ic_add_white_24dp);
		else fab.setImageResource(R.drawable.ic_shuffle_variant_white_24dp);
	}

	/**
	 * No reaction is needed here, since the fab keeps its own copy of the list given to setTracks.
	 */
	@Override
	public void onTrackAdded()
	{

	}

	@Override
	public void onTracksCleared()
	{

	}

	@Override
	public void setTracks(List<Track> tracks)
	{
		// Stores a copy, so later changes to the fragment's list do not change what the fab
		// shuffles.
		this.tracks = new ArrayList<>(tracks);
	}
}
