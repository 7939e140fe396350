/*
 * Lists ten preset voice effects and lets the user preview the recorded clip with one, save it, or
 * hand it off. Each row's play button sets selectedIndex and calls applyAndPlay. That method maps
 * the index to a pitch value and, on a new thread, runs SoundStretchHolder.soundStretch.process to
 * turn output.mp3 in dataPath into output_sound.mp3, then plays that file with a fresh
 * MediaPlayer. Each settings button stops playback and opens a popup menu. Save renders a
 * separately named copy, while ringtone, notification and share use the last preview file. The
 * fields mediaPlayer, currentPlayButton, currentTitleView, isPlaying, isPaused and lastIndex are
 * shared by all rows and the worker thread, and carry the play and stop state from tap to tap.
 */
package com.midevex.girlvoicechanger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ApplyEffect_Activity extends AppCompatActivity
{
    private ListView     listView;
    MediaPlayer          mediaPlayer;
    /**
     * Row index whose effect both preview and save use; the play and settings taps set it before
     * doing anything else.
     */
    int                  selectedIndex = 0;
    /**
     * Derived from selectedIndex by the same ten-way table in applyAndPlay and saveSound. The
     * render paths only run while it is non-zero, and it starts at zero before any row is chosen.
     */
    private float        pitch = 0.0f;
    /**
     * Taken from RecordVoice.saveDirPath. File names are appended by plain concatenation, so it
     * needs a trailing separator for the files to land inside the directory.
     */
    private String       dataPath;
    private ArrayList<String> textList = new ArrayList<>();
    private ArrayList<String> pathList = new ArrayList<>();
    DisplayMetrics         metrics;
    int                    screenHeight, screenWidth;
    private String[]       effectNames =
                                       {
                                               "Young Lady",
                                               "Small Baby",
                                               "3 Years Baby",
                                               "10 Years Girl",
                                               "16 Years Girl",
                                               "21 Years Girl",
                                               "35 Years Girl",
                                               "Old Women",
                                               "High Pitch Tone Girl",
                                               "Low Pitch Tone Girl"

                                       };
    /**
     * Together with isPaused and lastIndex, this drives the play listener's state. It is set true
     * at the end of every tap that reaches the second branch, including a tap that only stops
     * playback.
     */
    boolean                isPlaying = false;
    private boolean        isPaused = false;
    /**
     * Index of the row last rendered for preview, or -1 when there is none. When it matches
     * selectedIndex, the next tap on that row stops playback instead of rendering again.
     */
    int                    lastIndex = -1;
    /**
     * Preview render target inside dataPath. Each preview overwrites it, and it is also the file
     * that the ringtone, notification and share actions pass on.
     */
    private String         outputFileName = "output_sound.mp3";
    private String       selectedEffect;
    private String       fileName;
    boolean                isSaved = false;
    private Dialog         saveDialog;
    /**
     * The row views last highlighted, kept so that a later tap, a settings tap or the completion
     * listener can put them back to the play icon and black text.
     */
    private ImageView      currentPlayButton;
    private TextView       currentTitleView;
    private ProgressDialog progressDialog;
    Toolbar                toolbar;
    Context                context;
    VoiceListAdapter adapter;
    ConnectionDetector connectionDetector;
    boolean            isConnected;

    /**
     * Shrinks the spacer above the banner to 5 dp, then builds a standard banner with the unit id
     * from string resources and loads it into the banner_effect container. Any exception, such as
     * a missing view, is ignored and the screen simply shows no ad.
     */
    public void displayAd()
    {
        try
        {
            RelativeLayout gap = (RelativeLayout) findViewById(R.id.gap_bannereffect);
            gap.getLayoutParams().height = RecordVoice.dpToPx(5, ApplyEffect_Activity.this);
            AdView adView = new AdView(ApplyEffect_Activity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout adContainerView = findViewById(R.id.banner_effect);
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch (Exception e){}
    }

    /**
     * Shows the popup anchored to the tapped row's settings icon. Save goes through saveSound,
     * which renders a new file for selectedIndex. Ringtone, notification and share pass dataPath
     * and outputFileName, so they act on whatever preview was rendered last, not necessarily the
     * row whose menu was opened.
     */
    public void menuitems(ImageView settings)
     {
            PopupMenu popup = new PopupMenu(ApplyEffect_Activity.this, settings);
            //Inflating the Popup using xml file
            popup.getMenuInflater()
                    .inflate(R.menu.main1, popup.getMenu());
            popup.getMenu().size();
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    switch (item.getItemId())
                    {
                        case R.id.save:
                            saveSound();
                            break;
                        case R.id.ringtone:
                            ExcludedUrls.setRingTone(dataPath, outputFileName, context);
                            break;
                        case R.id.notification:
                            ExcludedUrls.setNRingTone(dataPath, outputFileName, context);
                            break;
                        case R.id.share:
                            ExcludedUrls.shareSound(dataPath, outputFileName,context);
                            break;

                    }

                    // Returning true marks every item as handled, including ids the switch does
                    // not match.
                    return true;
                }
            });

            popup.show();

    }


    @Override
    protected void onDestroy()
    {
        // Stops and releases the shared player when the screen goes away. The empty catch keeps
        // teardown from failing when the player is in a state where stop throws, for example after
        // applyAndPlay has released it.
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }catch (Exception e){}
    }

    /**
     * Builds the effect list screen. The recording is read from RecordVoice.saveDirPath, and the banner is
     * only requested when a connection is found at start-up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyeffect);
        context = ApplyEffect_Activity.this;
        toolbar = (Toolbar) findViewById(R.id.toolbar_effect);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        connectionDetector = new ConnectionDetector(context);
        isConnected = connectionDetector.isConnectingToInternet();
        dataPath = RecordVoice.saveDirPath;
        Log.e("dataPath",""+dataPath);
        // Screen size in pixels is read once here. It sizes the list rows in getView and the save
        // dialog in saveSound, so it must be captured before the adapter is set.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getting screen height and width
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        if(isConnected) {
            displayAd();
        }
        listView = (ListView) findViewById(R.id.list);
        // The adapter is built over effectNames, so a row's position doubles as the index into the
        // pitch table.
        adapter = new VoiceListAdapter(ApplyEffect_Activity.this, effectNames);
        listView.setAdapter(adapter);

    }


    /**
     * Binds one row per effect name and wires its play and settings buttons. The listeners capture
     * the row position and write the activity's shared playback fields.
     */
    public class VoiceListAdapter extends ArrayAdapter<String> {

        private final Activity activity;
        private final String[] effects;

        public VoiceListAdapter(Activity context, String[] effects) {
            super(context, R.layout.list_row, effects);
            this.activity = context;
            this.effects = effects;
        }

        /**
         * Caches a row's views in the row's tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView title;
            private ImageView playButton;
            private ImageView settingsButton;
            private RelativeLayout textLayout;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {

            final ViewHolder holder;
            if(contentView == null)
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                contentView = inflater.inflate(R.layout.list_row, null, true);
                holder = new ViewHolder();
                holder.textLayout = (RelativeLayout) contentView.findViewById(R.id.txtLayout);
                holder.title = (TextView) contentView.findViewById(R.id.title);
                holder.playButton = contentView.findViewById(R.id.play);
                holder.settingsButton = (ImageView) contentView.findViewById(R.id.settings);
                // Sizes are fractions of the screen height. With 1920 pixels, the text strip is
                // 1920/15 = 128 pixels high and each icon is 1920/20 = 96 pixels square.
                holder.textLayout.getLayoutParams().height = screenHeight/15;
                holder.playButton.getLayoutParams().width = screenHeight/20;
                holder.playButton.getLayoutParams().height = screenHeight/20;
                holder.settingsButton.getLayoutParams().width = screenHeight/20;
                holder.settingsButton.getLayoutParams().height = screenHeight/20;
                contentView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) contentView.getTag();
            }

            // Every bind resets the icon and colour to idle, so a recycled view never shows
            // another row's highlight. A row that is still playing also shows as idle once it is
            // rebound.
            holder.playButton.setImageResource(R.drawable.play);
            holder.title.setText(effects[position]);
            holder.title.setTextColor(getResources().getColor(R.color.black_color));
            // Opening the menu stops any playback and clears the highlight on the playing row
            // first, so the menu never runs alongside a preview. The next play tap on any row
            // renders and plays again.
            holder.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the row here lets a Save chosen from this menu use this row's
                    // pitch and effect name.
                    selectedIndex = position;

                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                        } catch (Exception e) {}
                    }

                    if(currentPlayButton != null) {
                        // Clearing lastIndex makes the next play tap on this same row render again
                        // instead of taking the stop path.
                        lastIndex = -1;
                        currentPlayButton.setImageResource(R.drawable.play);
                        currentTitleView.setTextColor(getResources().getColor(R.color.black_color));
                    }
                    menuitems(holder.settingsButton);


                }
            });


            // Each tap first stops whatever the shared player is doing, then chooses between
            // rendering, stopping and rendering again. For a row at index 3, starting idle: tap
            // one renders and plays, and lastIndex becomes 3. Tap two stops, finds lastIndex equal
            // to 3 and sets isPaused. Tap three clears isPaused and renders again from the start.
            // Tap four stops once more. A tap on a different row while one is playing stops it and
            // renders the new row at once.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final ImageView     playButton = (ImageView) v;
                    selectedIndex = position;
                    if(currentPlayButton != null)
                    {

                        // The try keeps a player in a state that rejects stop from crashing the
                        // tap.
                        try
                        {
                            if (mediaPlayer != null)
                            {
                                mediaPlayer.stop();
                                currentPlayButton.setImageResource(R.drawable.play);
                                currentTitleView.setTextColor(getResources().getColor(R.color.black_color));
                            }

                            // isPlaying is still true from any earlier tap that reached the second
                            // branch, so this resets it to false and lets the decision below run.
                            if(isPlaying)
                            {
                                mediaPlayer.stop();
                                playButton.setImageResource(R.drawable.play);
                                currentTitleView.setTextColor(getResources().getColor(R.color.black_color));
                                isPlaying = false;
                            }
                        } catch (Exception e) {}

                    }


                    if(isPlaying == false)
                    {
                        // The tapped row becomes the current one before rendering, so the
                        // completion listener and later taps reset this row.
                        currentPlayButton = playButton;
                        currentTitleView = holder.title;

                        currentTitleView.setTextColor(getResources().getColor(R.color.color_primary));
                        playButton.setImageResource(R.drawable.pause);

                        if (isPaused==false)
                        {
                            // A new row renders and plays. lastIndex is updated as soon as
                            // applyAndPlay returns, which happens before the worker thread
                            // finishes rendering.
                            if(lastIndex != selectedIndex) {
                                applyAndPlay();
                                lastIndex = selectedIndex;
                            }
                            else
                            {
                                // Same row as the last render: playback was already stopped above,
                                // so this only turns the row back to idle and sets isPaused so the
                                // next tap renders again.
                                isPaused = true;
                                currentPlayButton.setImageResource(R.drawable.play);
                                currentTitleView.setTextColor(getResources().getColor(R.color.black_color));

                            }
                        }
                        else
                        {
                            isPaused = false;
                            applyAndPlay();
                        }

                        // This is set even on the stop path; the reset at the top of the next tap
                        // clears it again before the decision.
                        isPlaying = true;

                    }

                }
            });

            return contentView;
        }

        /**
         * Maps selectedIndex to a pitch and effect name. If the recording output.mp3 exists in
         * dataPath, it shows a progress dialog, then renders and plays on a new thread. For
         * example, index 1 gives pitch 20.0, and output.mp3 is rendered into output_sound.mp3 with
         * that value. An index outside 0 to 9 leaves the previous pitch in place.
         */
        private void applyAndPlay()
        {
            try {
                // The first call creates a player; later calls stop and release the old one.
                // Either way the worker releases it and builds a fresh player after rendering.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }catch (Exception e){}
            if(selectedIndex == 0)
            {
                pitch = 5.0f;
                selectedEffect = effectNames[0];
            }

            else if(selectedIndex == 1)
            {
                pitch = 20.0f;
                selectedEffect = effectNames[1];
            }

            else if(selectedIndex == 2)
            {
                pitch = 15.0f;
                selectedEffect = effectNames[2];
            }

            else if(selectedIndex == 3)
            {
                pitch = 10.0f;
                selectedEffect = effectNames[3];
            }

            else if(selectedIndex == 4)
            {
                pitch = 8.0f;
                selectedEffect = effectNames[4];
            }

            else if(selectedIndex == 5)
            {
                pitch = 8.0f;
                selectedEffect = effectNames[5];
            }

            else if(selectedIndex == 6)
            {
                pitch = 5.0f;
                selectedEffect = effectNames[6];
            }

            else if(selectedIndex == 7)
            {
                // Index 7 is the only negative entry. Rows 4 and 5 share 8.0 and rows 0 and 6
                // share 5.0, so each of those pairs renders the same audio.
                pitch = -0.5f;
                selectedEffect = effectNames[7];
            }

            else if(selectedIndex == 8)
            {
                pitch = 30.0f;
                selectedEffect = effectNames[8];
            }

            else if(selectedIndex == 9)
            {
                pitch = 4.0f;
                selectedEffect = effectNames[9];
            }

            // A missing recording and a zero pitch each end with a toast and no render; every
            // index from 0 to 9 assigns a non-zero pitch.
            if (new File(dataPath + "output.mp3").exists() == true) {
                if(pitch != 0.0f) {

                    progressDialog = new ProgressDialog(ApplyEffect_Activity.this);
                    progressDialog.setTitle("Changing Voice:");
                    progressDialog.setMessage("Converting Voice ...........");
                    progressDialog.show();

                    // Rendering and the player rebuild run in order on this thread, so the new
                    // player is only pointed at output_sound.mp3 after process returns.
                    new Thread(new Runnable() {

                        public void run() {
                            SoundStretchHolder.soundStretch.process(dataPath + "output.mp3", dataPath + outputFileName,
                                    0.0f, pitch, 0.0f);

                            progressDialog.dismiss();
                            try {
                                // The previous player is released again here. The new one is then
                                // prepared synchronously on this thread and started.
                                mediaPlayer.release();
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(dataPath + outputFileName);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                // When playback ends naturally, the current row's icon, colour and
                                // play state are reset to idle, so the next tap plays again.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        currentPlayButton.setImageResource(R.drawable.play);
                                        currentTitleView.setTextColor(getResources().getColor(R.color.black_color));
                                        isPlaying = false;
                                        lastIndex = -1;
                                    }
                                });

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();


                }
                else
                {
                    Toast.makeText(ApplyEffect_Activity.this, "Please select the voice type", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ApplyEffect_Activity.this, "Please record the voice", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Repeats the pitch table for selectedIndex, then shows a name dialog that cannot be cancelled
     * and whose width is five sixths of the screen: on a 1080-pixel screen, 1080 - 1080/6 = 900
     * pixels. Cancel only closes it. Save renders a separate named file, so the preview file is
     * untouched.
     */
    public void saveSound()
    {
        if(selectedIndex == 0)
        {
            pitch = 5.0f;
            selectedEffect = effectNames[0];
        }

        else if(selectedIndex == 1)
        {
            pitch = 20.0f;
            selectedEffect = effectNames[1];
        }

        else if(selectedIndex == 2)
        {
            pitch = 15.0f;
            selectedEffect = effectNames[2];
        }

        else if(selectedIndex == 3)
        {
            pitch = 10.0f;
            selectedEffect = effectNames[3];
        }

        else if(selectedIndex == 4)
        {
            pitch = 8.0f;
            selectedEffect = effectNames[4];
        }

        else if(selectedIndex == 5)
        {
            pitch = 8.0f;
            selectedEffect = effectNames[5];
        }

        else if(selectedIndex == 6)
        {
            pitch = 5.0f;
            selectedEffect = effectNames[6];
        }

        else if(selectedIndex == 7)
        {
            pitch = -0.5f;
            selectedEffect = effectNames[7];
        }

        else if(selectedIndex == 8)
        {
            pitch = 30.0f;
            selectedEffect = effectNames[8];
        }

        else if(selectedIndex == 9)
        {
            pitch = 4.0f;
            selectedEffect = effectNames[9];
        }

        saveDialog = new Dialog(ApplyEffect_Activity.this);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.save_dialog);
        saveDialog.setCancelable(false);
        saveDialog.show();
        LinearLayout layout = (LinearLayout) saveDialog.findViewById(R.id.saveDialog_layout);
        layout.getLayoutParams().width = screenWidth - (screenWidth / 6);
        final EditText filename = (EditText) saveDialog.findViewById(R.id.filename);
        Button save = (Button) saveDialog.findViewById(R.id.save);
        Button cancel   = (Button)saveDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name made only of spaces counts as empty and
                // gets the filename toast.
                fileName = filename.getText().toString().trim();
                if (fileName.length() != 0)
                {
                    if (new File(dataPath + "output.mp3").exists() == true) {
                        if(pitch != 0.0f) {

                            progressDialog = new ProgressDialog(ApplyEffect_Activity.this);
                            progressDialog.setTitle("Changing Voice:");
                            progressDialog.setMessage("Converting Voice ...........");
                            progressDialog.show();

                            new Thread(new Runnable() {

                                public void run() {
                                    // The saved file goes next to the recording, named as the
                                    // effect name, "@@", the typed name and .mp3. Index 1 with the
                                    // name hello gives "Small Baby@@hello.mp3" in dataPath.
                                    SoundStretchHolder.soundStretch.process(dataPath + "output.mp3", dataPath+selectedEffect+"@@"+fileName+".mp3",
                                            0.0f, pitch, 0.0f);

                                    // Both dialogs close only after rendering, so the save dialog,
                                    // which cannot be cancelled, stays up while the work runs.
                                    progressDialog.dismiss();
                                    saveDialog.dismiss();
                                }
                            }).start();

                        }
                        else
                        {
                            Toast.makeText(ApplyEffect_Activity.this, "Please select the voice type", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ApplyEffect_Activity.this, "Please record the voice", Toast.LENGTH_LONG).show();
                    }

                }
                else
                    {
                    Toast.makeText(ApplyEffect_Activity.this, "Please enter filename", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
