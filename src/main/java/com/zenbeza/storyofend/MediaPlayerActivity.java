/*
 * Plays a numbered list of audio tracks whose titles, URLs and category IDs come from parallel
 * arrays in TracksDataSource. A track is read from external storage when a local copy exists and
 * is streamed from its URL otherwise. onStart wires the buttons and calls playPause, which does
 * one of three things: it toggles the existing MediaPlayer, offers to resume from the position
 * saved in MediaPlayerHolderValues, or starts the current track through playTrack. A
 * self-reposting progress updater keeps the seek bar and time labels in step and, on completion,
 * picks the next track by the repeat, shuffle or in-order rule. Downloads run through an AsyncTask
 * that saves into the same folder playback reads from and records the track in shared preferences,
 * while banner and interstitial ads load alongside.
 */
package com.zenbeza.storyofend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.storyofend.db.TracksDataSource;
import com.zenbeza.storyofend.helperclasses.MediaPlayerHolderValues;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Random;

/**
 * The class is its own SeekBar listener, so user drags on the progress bar seek the player. Its
 * own MediaPlayer.OnCompletionListener method is empty; track completion is handled by the
 * listener that startPlayProgressUpdater installs on each player.
 */
@SuppressWarnings("deprecation")
public class MediaPlayerActivity extends Activity implements
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private ImageButton btnPlaylist;
    private ImageButton btnRepeat;
    private ImageButton btnShuffle;
    private ImageButton btnDownload;
    private ImageView singerImage;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private TextView typeOfReading;
    private String filename;
    /**
     * Single player instance. playTrack releases and replaces it for every track, and
     * destroyInstance releases it and sets it to null, so each use checks for null first.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Created on the activity's thread, so the progress runnables it posts run on the UI thread
     * and may touch the views.
     */
    private final Handler handler = new Handler();
    /**
     * Shared between playback and downloads. playTrack stores the local file path or stream URL
     * here, and DownloadSura and startDownload overwrite it with the URL being fetched.
     */
    private String path;
    /**
     * isRepeat and isShuffle are kept apart by the two toggle buttons: turning one on turns the
     * other off.
     */
    private boolean isRepeat = false;
    private boolean isShuffle = false;
    /**
     * One flag per entry for the batch download path. startDownload walks it from
     * current_downloading_index and starts a download for a true entry, and DownloadSura clears
     * every flag before a single download.
     */
    final boolean[] selected_suras = new boolean[114];
    /**
     * Name of the private SharedPreferences file where onPostExecute records finished downloads as
     * sura_<index> = true.
     */
    private static final String DownloadedSuras = "DownloadedSuras";
    /**
     * Id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog for it.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    private int current_downloading = -1;
    /**
     * Index of the track being downloaded. DownloadSura sets it to a 0-based index, and
     * onPostExecute uses it as the suffix of the preference key.
     */
    private int current_downloading_index = -1;
    /**
     * True for a download started from the download button; onPostExecute then stops instead of
     * calling startDownload for the next selected entry.
     */
    private boolean isSingleDownload = false;
    private SeekBar songProgressBar;
    private NotificationManager mNotificationManager;
    /**
     * 1-based number of the current track, so index currentTrack - 1 into the TracksDataSource
     * arrays. It is static, so its value outlives this activity instance and is read again by
     * onCreate of the next one.
     */
    public static Integer currentTrack = 1;
    private String parentcatID;
    private String basicFolder = "Zenbeza/";
    private String basicReciter = "StoryOfEnd";
    private String reciterName = "قصة النهاية";
    /**
     * Relative folder under the external storage root, Zenbeza/StoryOfEnd, used for reading local
     * copies, saving downloads and sharing.
     */
    private String downloadFolder = basicFolder + basicReciter;
    /**
     * Set by playTrack: true when a local copy exists or a network is connected. The back key
     * saves the resume position only while it is true.
     */
    private boolean isfileaccessable = false;
    /**
     * Static counter used by interstitial_Load. Because it is static it survives across activity
     * instances, so ad pacing counts calls over the whole process.
     */
    private static int loadad = 0;
    private static int lastSeekerCheckPoint = 0;
    private AdView adView;
    /**
     * Starts loading in onCreate and is shown only from the timer in interstitial_Load, and only
     * once isLoaded reports true.
     */
    InterstitialAd interstitial;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must be before
        // setContentView
        setContentView(R.layout.player);
        // All player buttons
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnBackward = (ImageButton) findViewById(R.id.btnBackward);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
        btnDownload = (ImageButton) findViewById(R.id.btndownload);
        singerImage = (ImageView) findViewById(R.id.singerMediaPlayerImage);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songTitleLabel = (TextView) findViewById(R.id.songTitle);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this);

        // All value declarations
        parentcatID = TracksDataSource.parentCategoryID[currentTrack - 1];

        // The picture is chosen by the current track's category ID; for any other ID no image is
        // set here, so the layout's own image stays.
        if (parentcatID.equals("5")) {
            singerImage.setImageResource(R.drawable.tarek);
        } else if (parentcatID.equals("6")) {
            singerImage.setImageResource(R.drawable.nabel);
        } else if (parentcatID.equals("8")) {
            singerImage.setImageResource(R.drawable.hassan);
        }

        // Ads
        adView = (AdView) findViewById(R.id.adView);
        // Every callback of this listener is empty, so ad load failures, clicks and closes have no
        // effect on playback.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

        // Load the adView with an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner request is made as soon as the activity is created, whatever the state of
        // playback.
        adView.loadAd(adRequest);

        // Start Interstitial Ads - Create the interstitial.
        interstitial = new InterstitialAd(this);
        // The ad unit ID comes from string resources. Loading starts here so the ad may be ready
        // by the time interstitial_Load's timer ends.
        interstitial.setAdUnitId(getResources().getString(R.string.adUnitId));

        // Create ad request.
        AdRequest adRequest1 = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest1);
        // end Interstitial Ads
    }

    /**
     * onStart runs after onCreate and again each time the activity comes back after being stopped.
     * The listeners are rebound and playPause is called each time; with a player already present,
     * that call toggles it between playing and paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            initUIComponents();
            playPause();
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
    }

    /**
     * Creates the download folder, attaches a click listener to each control and registers for
     * call-state changes. The button listeners are set with plain setters, so a second call
     * replaces them.
     */
    private void initUIComponents() {
        try {
            File SDCardRoot = Environment.getExternalStorageDirectory();
            // This is the same folder that playTrack reads from and downloads write to, for
            // example <external root>/Zenbeza/StoryOfEnd.
            String downloadpath = SDCardRoot.getAbsolutePath() + "/" + downloadFolder;
            File downloadDirectory = new File(downloadpath);
            // mkdirs also creates the parent folder when needed and returns false without error
            // when the folder already exists, so repeated calls leave it as is.
            downloadDirectory.mkdirs();
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
        // ButtonPlay Action Listener
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                playPause();
            }
        });
        // Button Next Action Listener
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                nextTrack();
            }
        });
        // Button Previous Action Listener
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                prevTrack();
            }
        });
        // Button Forward Action Listener 5sec
        btnForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                if (mMediaPlayer != null) {
                    // Seeks 5000 ms ahead but never past the duration. For example, at 58000 of
                    // 60000 ms the sum 63000 is too large, so the seek goes to 60000.
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    // check if seekForward time is lesser then total duration!
                    if (currentPosition + 5000 <= mMediaPlayer.getDuration()) {
                        // Seek to 5 seconds forward
                        mMediaPlayer.seekTo(currentPosition + 5000);
                    } else {
                        // if the seek forward time is greater then
                        // total duration set it to end
                        mMediaPlayer.seekTo(mMediaPlayer.getDuration());
                    }
                }
            }
        });
        // Button Backward Action Listener 5sec
        btnBackward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                if (mMediaPlayer != null) {
                    // Mirror of the forward button. For example, at 3000 ms, 3000 - 5000 is
                    // negative, so the seek goes to 0.
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    // check if seekBackward time is greater then 0 sec
                    if (currentPosition - 5000 >= 0) {
                        mMediaPlayer.seekTo(currentPosition - 5000);
                    } else {
                        // if the seek backward time is before the
                        // start set it to starting point
                        mMediaPlayer.seekTo(0);
                    }
                }
            }
        });
        // Media Player Title Text Action Listener (track picker)
        songTitleLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                AlertDialog dialog = new AlertDialog.Builder(
                        MediaPlayerActivity.this)
                        .setTitle("الرجاء اختيار المحاضرة للانتقال اليها")
                        .setItems(TracksDataSource.media,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which, boolean isChecked) {
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Picker rows are 0-based positions in
                                        // TracksDataSource.media, so 1 is added to get the 1-based
                                        // track number playTrack expects. The chosen track starts
                                        // at position 0.
                                        playTrack(which + 1, 0);
                                    }
                                }).create();
                dialog.show();
            }
        });
        // Playlist Action Listener
        btnPlaylist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                // Opens the same track picker as the title label.
                AlertDialog dialog = new AlertDialog.Builder(
                        MediaPlayerActivity.this)
                        .setTitle("الرجاء اختيار المحاضرة للانتقال اليها")
                        .setItems(TracksDataSource.media,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which, boolean isChecked) {
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        playTrack(which + 1, 0);
                                    }
                                }).create();
                dialog.show();

            }
        });

        /**
         * Download file listener
         */
        btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                // Asks for confirmation. On yes, the current track is downloaded by its 0-based
                // index currentTrack - 1; on no, nothing happens.
                new AlertDialog.Builder(MediaPlayerActivity.this)
                        .setIcon(android.R.drawable.alert_light_frame)
                        .setTitle("تأكيد تحميل الملف")
                        .setMessage(
                                "هل أنت متأكد أنك تريد تحميل المحاضرة الصوتية الحالية")
                        .setPositiveButton("نعم",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        DownloadSura(currentTrack - 1);
                                    }
                                })
                        .setNegativeButton("لا",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        });
        // Share Action Listener
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                // The track number is passed as text, but shareSura builds the file name from
                // currentTrack itself.
                shareSura(String.valueOf(currentTrack));
            }
        });
        // Button Repeat Action Listener
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                // Turning repeat on also turns shuffle off and resets its image, so at most one
                // mode button is shown focused. Turning repeat off leaves shuffle untouched.
                if (isRepeat) {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(),
                            "ايقاف تكرار الملف", Toast.LENGTH_SHORT).show();
                    btnRepeat.setImageResource(R.drawable.btn_repeat);
                } else {
                    // make repeat to true
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(),
                            "تفعيل تكرار الملف", Toast.LENGTH_SHORT).show();
                    // make shuffle to false
                    isShuffle = false;
                    btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
                    btnShuffle.setImageResource(R.drawable.btn_shuffle);
                }
            }
        });
        // Button Shuffle Action Listener
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                // Same rule as repeat in reverse: turning shuffle on clears repeat and resets its
                // image.
                if (isShuffle) {
                    isShuffle = false;
                    Toast.makeText(getApplicationContext(),
                            "ايقاف الاختيار العشوائي", Toast.LENGTH_SHORT).show();
                    btnShuffle.setImageResource(R.drawable.btn_shuffle);
                } else {
                    // make shuffle to true
                    isShuffle = true;
                    Toast.makeText(getApplicationContext(),
                            "تفعيل الاختيار العشوائي", Toast.LENGTH_SHORT)
                            .show();
                    // make repeat to false
                    isRepeat = false;
                    btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
                    btnRepeat.setImageResource(R.drawable.btn_repeat);
                }
            }
        });

        // Telephone Manager interruption Listener
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When the call state returns to idle, the player is started whatever its state was before
        // and the progress updater is restarted. On ringing it is paused. The off-hook state has
        // no case, so an answered call leaves the player paused until the state goes back to idle.
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();
                            startPlayProgressUpdater();
                            if (mMediaPlayer.isPlaying()) {
                                btnPlay.setImageResource(R.drawable.btn_pause);
                            } else {
                                btnPlay.setImageResource(R.drawable.btn_play);
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        break;
                }
            }
        };
        // The registration lasts until destroyInstance calls listen again with LISTEN_NONE.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Set in initUIComponents and read by destroyInstance to stop call-state callbacks.
     */
    PhoneStateListener listener;
    TelephonyManager telephonyManager;

    public void onSurfaceCreated() {
    }

    /**
     * Returns true only when there is an active network and it reports connected. A null network
     * info gives false, and any exception while asking is logged and also gives false.
     */
    boolean isOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                status = true;
            }
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
        return status;
    }

    /**
     * Advances with wrap-around. With N titles in TracksDataSource.media, track N goes to 1;
     * otherwise the number grows by one. The new track starts from its beginning.
     */
    public void nextTrack() {
        try {
            if (currentTrack == TracksDataSource.media.length) {
                currentTrack = 1;
            } else {
                currentTrack++;
            }
            playTrack(currentTrack, 0);
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
    }

    /**
     * Goes back with wrap-around: track 1 goes to the last title, N; otherwise the number drops by
     * one.
     */
    public void prevTrack() {
        try {
            if (currentTrack == 1) {
                currentTrack = TracksDataSource.media.length;
            } else {
                currentTrack--;
            }
            playTrack(currentTrack, 0);
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
    }

    /**
     * Three cases. With a player present, it flips between paused and playing and refreshes the
     * button image. With no player and a pending resume in MediaPlayerHolderValues for this same
     * track and category, it asks whether to continue from the saved position. Otherwise it starts
     * the current track from 0.
     */
    public void playPause() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
                // The updater is called in both directions. While playing, it schedules its next
                // run; while paused, it refreshes the labels and the chain stops.
                startPlayProgressUpdater();
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_play);
                    }
                }
            }

			/* Resumes Playing */
            else if (MediaPlayerHolderValues.trackID == currentTrack.intValue() && MediaPlayerHolderValues.parentTrackID.equals(parentcatID) && MediaPlayerHolderValues.needresumeing == true) {
                // The flag is cleared before the dialog is shown, so the resume offer appears once
                // per saved position, whatever the answer.
                MediaPlayerHolderValues.needresumeing = false;
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("متابعة قراءة الملف")
                        .setMessage(
                                "هل تريد المتابعة من اخر مكان توقفت عنده في المرة السابقة")
                        .setPositiveButton("نعم",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        playTrack(currentTrack, MediaPlayerHolderValues.lastSeekPosition);
                                    }
                                })
                        .setNegativeButton("لا",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        playTrack(currentTrack, 0);
                                    }
                                }).show();
            } else {
                playTrack(currentTrack, 0);
            }
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
    }

	/*
	 * Shares the downloaded file of the current track
	 */

    public void shareSura(String suraId) {
        // The name is the zero-padded track number taken from currentTrack, for example track 7
        // gives 007.mp3, looked up in the download folder. The file URI is sent with an audio MIME
        // type through a chooser.
        String filename = String.format("%03d", currentTrack) + ".mp3";
        File SDCardRoot = Environment.getExternalStorageDirectory();
        String fileName = SDCardRoot.getAbsolutePath() + "/" + downloadFolder + "/" + filename;
        File audio = new File(fileName);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
        startActivity(Intent.createChooser(intent, "مشاركة عن طريق"));
    }

    /**
     * sura is 1-based; seekTime is in milliseconds and is applied only when it is greater than 0.
     * The source is chosen in order: first a local file named after the last segment of the
     * track's URL, then the URL itself when a network is connected. If neither is available, an
     * error dialog is shown. Every call ends with interstitial_Load.
     */
    public void playTrack(Integer sura, Integer seekTime) {
        isfileaccessable = false;
        try {
            // Displays the track name on top of play
            songTitleLabel.setText(TracksDataSource.media[sura - 1]);
            File SDCardRoot = Environment.getExternalStorageDirectory();
            // Splitting on slashes and taking the last piece gives the file name; for a URL ending
            // in /name.mp3 that is name.mp3. This is the same name DownloadFileAsync gives the
            // saved file, so a finished download is found here.
            String temp[] = TracksDataSource.urls[sura - 1].split("/");
            String filename = temp[temp.length - 1];
            File file = new File(SDCardRoot.getAbsolutePath() + "/"
                    + downloadFolder + "/" + filename);
            if (file.exists()) {
                isfileaccessable = true;
                path = "/sdcard/" + downloadFolder + "/" + filename;
                Toast.makeText(getApplicationContext(),
                        "يتم قراءة الملف من الذاكرة الداخلية", Toast.LENGTH_SHORT).show();

            } else if (isOnline()) {
                isfileaccessable = true;
                path = TracksDataSource.urls[sura - 1];
            } else {
                // Offline without a local copy: path still gets the URL, but the flag stays false,
                // so the branch below shows the error instead of trying to play.
                isfileaccessable = false;
                path = TracksDataSource.urls[sura - 1];

            }

            // currentTrack changes only after the lookups above succeed. An out-of-range sura
            // throws at the first array access, which is caught, leaving the old number and a
            // false flag.
            currentTrack = sura;
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
        if (isfileaccessable) {
            try {
                if (mMediaPlayer != null) {
                    // The old player is released before it is replaced, so only one player holds
                    // the audio resources at a time.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(path);
                // prepare is the blocking form: it returns only once the source is ready, so start
                // can follow at once.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // Sets the seek bar range to the track duration
                songProgressBar.setMax(mMediaPlayer.getDuration());
                startPlayProgressUpdater();

                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_play);
                    }
                }
                // The seek comes after start, so playback begins at 0 and then jumps. The label is
                // refreshed here at once rather than waiting for the next updater tick.
                if (seekTime > 0) {
                    mMediaPlayer.seekTo(seekTime);
                    String current_duration;
                    current_duration = time_format(mMediaPlayer
                            .getCurrentPosition());
                    songCurrentDurationLabel.setText(current_duration);
                }
            } catch (Exception e) {
                // Any failure in setting the source, preparing or starting the player lands here
                // and shows an error dialog naming the track.
                new AlertDialog.Builder(MediaPlayerActivity.this)
                        .setTitle("خطأ أثناء تشغيل الصوت")
                        .setMessage(
                                "لا يمكن الاستماع إلى "
                                        + " "
                                        + TracksDataSource.media[currentTrack - 1]
                                        + "\n"
                                        + "الرجاء التأكد من الاتصال بالانترنت")
                        .setNeutralButton("موافق", null).show();
                mMediaPlayer.stop();
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_play);
                    }
                }
            }

        } else {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.btn_pause);
                } else {
                    btnPlay.setImageResource(R.drawable.btn_play);
                }
            }
            // No source was available. The dialog names media[currentTrack - 1], which is the
            // requested track only if the lookups above reached the assignment of currentTrack.
            new AlertDialog.Builder(MediaPlayerActivity.this)
                    .setTitle("خطأ أثناء تشغيل الصوت")
                    .setMessage(
                            "لا يمكن الاستماع إلى "
                                    + " "
                                    + TracksDataSource.media[currentTrack - 1]
                                    + "\n"
                                    + "الرجاء التأكد من الاتصال بالانترنت")
                    .setNeutralButton("موافق", null).show();
            if (mMediaPlayer != null) {

                mMediaPlayer.stop();
                if (mMediaPlayer.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.btn_pause);
                } else {
                    btnPlay.setImageResource(R.drawable.btn_play);
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        interstitial_Load();
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:minutes:seconds
     */
    private String time_format(Integer timeToConvert) {
        // Plain integer division splits the milliseconds. For example, 3725000 gives 1 hour, then
        // (3725000 - 3600000) / 60000 = 2 minutes, then (125000 - 120000) / 1000 = 5 seconds,
        // printed as 01:02:05. Hours of 100 or more print with more than two digits.
        Integer hours = timeToConvert / (1000 * 60 * 60);
        Integer minutes = (timeToConvert - (hours * 1000 * 60 * 60))
                / (1000 * 60);
        Integer seconds = (timeToConvert - ((hours * 1000 * 60 * 60) + (minutes * 1000 * 60))) / 1000;
        String convertedTime = String.format("%02d", hours) + ":"
                + String.format("%02d", minutes) + ":"
                + String.format("%02d", seconds);
        return convertedTime;
    }

    /**
     * Updates the seek bar and time labels, repeating every second while playing
     */
    public void startPlayProgressUpdater() {
        // Each run reads the position and duration, refreshes the bar and labels, and installs the
        // completion listener again. It then reposts itself after 1000 ms only while playing. When
        // the player is not playing it calls pause instead, which ends the chain until playPause,
        // playTrack or the phone listener calls it again.
        try {
            if (mMediaPlayer != null) {
                songProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
                String total_duration = time_format(mMediaPlayer.getDuration());
                songTotalDurationLabel.setText(total_duration);
                String current_duration = time_format(mMediaPlayer
                        .getCurrentPosition());
                songCurrentDurationLabel.setText(current_duration);
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.stop();
                                    }
                                }
                                // Every branch ends with playTrack(currentTrack, 0). Repeat
                                // replays the same number, shuffle first picks a random one, and
                                // the default branch advances with wrap-around the same way
                                // nextTrack does.
                                if (isRepeat) {
                                    playPause();
                                } else if (isShuffle) {
                                    // shuffle is on
                                    // - play a random
                                    // song
                                    Random rand = new Random();
                                    // nextInt(length) returns 0 to length - 1, and adding 1 gives
                                    // a 1-based track from 1 to length. With 10 titles, 0..9
                                    // becomes 1..10. The track that just ended can be picked
                                    // again.
                                    currentTrack = rand.nextInt((TracksDataSource.media.length - 1) - 0 + 1) + 1;
                                    playPause();
                                } else {
                                    if (currentTrack == TracksDataSource.media.length) {
                                        currentTrack = 1;
                                    } else {
                                        currentTrack++;
                                    }
                                }
                                playTrack(currentTrack, 0);
                            }
                        });

                if (mMediaPlayer.isPlaying()) {
                    Runnable notification = new Runnable() {
                        public void run() {
                            startPlayProgressUpdater();
                        }
                    };
                    // The next refresh is scheduled only because the player was playing at this
                    // moment, and it runs one second later.
                    handler.postDelayed(notification, 1000);
                } else {
                    mMediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            Log.e("Error Title", "error: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back saves the position, the track number and its category in the static
     * MediaPlayerHolderValues and sets needresumeing, which playPause checks on the next start.
     * The key is consumed, and the activity closes through destroyInstance.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle Back key Action Here
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Saved only when the last playTrack found a source and a player exists, so a track
            // that failed to open leaves no resume offer.
            if (isfileaccessable && mMediaPlayer != null) {

                MediaPlayerHolderValues.lastSeekPosition = mMediaPlayer.getCurrentPosition();
                MediaPlayerHolderValues.needresumeing = true;
                MediaPlayerHolderValues.trackID = currentTrack;
                MediaPlayerHolderValues.parentTrackID = parentcatID;

            }
            destroyInstance();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // Also on Destroy Action Listener
    @Override
    protected void onDestroy() {
        // onDestroy goes through destroyInstance, which calls super.onDestroy itself, as Android
        // requires of this override.
        destroyInstance();
    }

    /**
     * Releases the player, cancels notifications, stops call-state callbacks, then finishes the
     * activity. It runs from the back key and again from onDestroy; because of the null checks and
     * the nulling of mMediaPlayer, the second pass skips the release already done.
     */
    private void destroyInstance() {

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (mNotificationManager != null) {
                mNotificationManager.cancelAll();
            }
            if (telephonyManager != null) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            finish();
            super.onDestroy();
        } catch (Exception e) {
            super.onDestroy();
            Log.e("ERROR: ", e.getMessage());
        }
    }

    /**
     * sura is a 0-based index here, as passed from the download button (currentTrack - 1). Marking
     * the download as single keeps onPostExecute from moving on to startDownload.
     */
    private void DownloadSura(int sura) {
        try {
            isSingleDownload = true;
            Arrays.fill(selected_suras, false);
            current_downloading_index = sura;
            if (mProgressDialog != null) {
                // On the first download mProgressDialog is still null, because onCreateDialog
                // creates it only when the task's onPreExecute calls showDialog.
                mProgressDialog.setMessage("جاري تحميل محاضرة"
                        + TracksDataSource.media[sura]);
            }
            path = TracksDataSource.urls[current_downloading_index];
            new DownloadFileAsync().execute(path);
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
    }

    /**
     * Batch path. Starting at current_downloading_index, it skips an entry whose flag is false by
     * moving the index on and calling itself, and it starts one DownloadFileAsync for a true
     * entry. The increment after the if runs on every call, including in each frame returning from
     * the recursion. Nothing starts once the index reaches selected_suras.length - 1.
     */
    private void startDownload() {
        try {
            if (current_downloading_index < selected_suras.length - 1) {
                if (selected_suras[current_downloading_index] == true) {
                    if (mProgressDialog != null
                            && current_downloading_index > 0
                            && current_downloading_index < 115) {
                        mProgressDialog.setMessage("تحميل "
                                + TracksDataSource.media[current_downloading_index]);
                    }
                    path = TracksDataSource.urls[current_downloading_index - 1];
                    new DownloadFileAsync().execute(path);
                } else {
                    current_downloading_index++;
                    startDownload();
                }
            }
            current_downloading_index++;
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time for an id; later showDialog calls reuse the
        // same dialog. The message set here therefore reflects the index at first creation, and it
        // is set only for indexes 1 to 114.
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                if (mProgressDialog != null && current_downloading_index > 0
                        && current_downloading_index < 115) {
                    mProgressDialog.setMessage("تحميل "
                            + TracksDataSource.media[current_downloading_index]);
                }
                mProgressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancelable, so the user can dismiss the dialog with back. No cancel listener is
                // set, so the task keeps running.
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    // Interfaces
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Only user drags make the player seek. The updater's own setProgress calls also arrive here
     * with fromUser false and are ignored, so the player never seeks to the position it just
     * reported.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fromUser && mMediaPlayer != null) {
            mMediaPlayer.seekTo(progress);
            String current_duration = time_format(mMediaPlayer.getCurrentPosition());
            songCurrentDurationLabel.setText(current_duration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // SubClasses
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Set to the target file path once the output file is opened; the cleanup after a failed
         * transfer deletes this path.
         */
        String temp1 = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the UI thread before the background work begins.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            OutputStream output = null;
            InputStream input = null;
            try {
                // Returns the saved file's path. When offline or when the transfer fails, nothing
                // is kept and null is returned. onPostExecute runs all the same.
                if (isOnline()) {
                    URL url = new URL(aurl[0]);
                    URLConnection conexion = url.openConnection();
                    conexion.connect();

                    int lenghtOfFile = conexion.getContentLength();
                    input = new BufferedInputStream(conexion.getInputStream());
                    File SDCardRoot = Environment.getExternalStorageDirectory();
                    String temp[] = url.toString().split("/");
                    String filename = temp[temp.length - 1];
                    // The file is created in the download folder with the last URL segment as its
                    // name, the name playTrack looks up. An existing file of that name is
                    // overwritten.
                    output = new FileOutputStream(SDCardRoot.getAbsolutePath()
                            + "/" + downloadFolder + "/" + filename);
                    temp1 = SDCardRoot.getAbsolutePath() + "/"
                            + downloadFolder + "/" + filename;

                    // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which
                    // ends the loop.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage depends on the server reporting a length. For example,
                        // 512000 of 1024000 bytes gives 50. Without a length none is shown.
                        if (lenghtOfFile > 0) {
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    return temp1;
                }
            } catch (Exception e) {
                Log.e("Error Title", "error: " + e.getMessage(), e);
                try {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A partial file would be found by name and played as if it were whole.
                new File(temp1).delete();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and parses the percentage string that doInBackground
            // published.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String downloaded) {
            try {
                // The dialog is dismissed whether or not the file was saved.
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                // writing tracks for offline listening usage
                SharedPreferences settings = getSharedPreferences(
                        DownloadedSuras, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // One boolean per index in the private DownloadedSuras preferences file, for a
                // track that was saved whole.
                if (downloaded != null) {
                    // For example, index 4 writes sura_4. commit writes the value synchronously
                    // before returning.
                    editor.putBoolean("sura_" + current_downloading_index, true);
                    editor.commit();
                }
                // In batch mode this moves on to the next selected entry once the current download
                // has ended, whether it succeeded or not.
                if (!isSingleDownload) {
                    startDownload();
                }
            } catch (Exception e) {
                Log.e("Error Title", "error: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Paces interstitials by the static loadad counter. A call that finds it at 0, 4 or 8 starts a
     * timer, 50000 ms when it is 0 and 10000 ms otherwise; the timer's onFinish increments the
     * counter and shows the ad if one has loaded. Any other call only increments it, and from 9 on
     * no timer starts. If each timer ends before the next call, the calls that start timers are
     * the 1st, 5th and 9th.
     */
    void interstitial_Load() {
        int x = 10000;
        if (loadad == 0) {
            x = 50000;
        }

        if (loadad % 4 == 0 && loadad < 9) {

            // The tick interval is 5 ms, but onTick does nothing, so only onFinish matters.
            new CountDownTimer(x, 5) {

                public void onTick(long millisUntilFinished) {
                    // not used
                }

                public void onFinish() {
                    // The counter grows when the timer ends, not when it starts, so a call
                    // arriving during the wait still sees the old value and can start another
                    // timer.
                    loadad++;
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }.start();
        } else {
                loadad++;
        }
    }

}
