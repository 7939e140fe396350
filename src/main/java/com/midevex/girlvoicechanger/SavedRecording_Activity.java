/*
 * Lists saved .mp3 recordings from a GirlsVoiceChanger folder on external storage and plays one at
 * a time. Each row also offers share, two ringtone actions, rename and delete. onCreate builds the
 * folder path, reads the screen size and fills three parallel lists from the file names. It then
 * hands them to RecordingAdapter, which draws each row from the same index of every list. Playback
 * state lives in activity fields, so every row's play button works against one shared MediaPlayer.
 * A row's share button stores its position in selectedIndex before the options dialog opens, and
 * rename and delete later act on that index.
 */
package com.midevex.girlvoicechanger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SavedRecording_Activity extends AppCompatActivity {

    /**
     * Absolute folder path ending in a slash, so a file name can be appended directly. It is set
     * in onCreate before anything reads it.
     */
    private String recordingsDir;

    /**
     * Parallel lists: entry i of fileNames, titles and subtitles all describe the same recording.
     * Every add, remove or set must therefore touch all three at the same index, or rows will show
     * or act on the wrong file.
     */
    private ArrayList<String> fileNames = new ArrayList<String>();
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<String> subtitles = new ArrayList<String>();
    private ListView listView;
    private RecordingAdapter adapter;

    Toolbar toolbar;
    Context context;
    LayoutInflater inflater;
    private Dialog renameDialog, shareDialog;
    private ImageView noRecordingImage;
    /**
     * Play button and texts of the row that last started playing. They are shared across rows so
     * that a tap on any row, or the options dialog, can reset the old row's look.
     */
    private ImageView playButton;
    private TextView titleText, nameText;
    MediaPlayer player;
    int state = 0;
    /**
     * playState is 1 while a row counts as playing and 0 when idle. playingPosition is that row's
     * index, replayCount counts taps on it since it started, and selectedIndex is the row the
     * options dialog acts on.
     */
    int playingPosition;
    int selectedIndex;
    int playState = 0;
    int replayCount;
    AlertDialog.Builder deleteDialogBuilder;

    int counter = 0;
    DisplayMetrics metrics;
    int screenWidth;
    int screenHeight;

    ConnectionDetector connectionChecker;
    boolean connected;

    private void loadRecordingList() {
        ArrayList<String> nameList = new ArrayList<String>();
        try {
            File dir = new File(recordingsDir);
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getAbsolutePath().toString().endsWith(".mp3")
                            && !(files[i].getName()).equalsIgnoreCase("output.mp3")
                            && !(files[i].getName()).equalsIgnoreCase("output_sound.mp3")
                            && files[i].getName().contains("@@")) {
                        nameList.add(files[i].getName());
                    }
                }
            }
            // The lists are cleared only after the scan, so each call replaces their contents
            // instead of appending.
            fileNames.clear();
            fileNames.addAll(nameList);
            subtitles.clear();
            titles.clear();
            for (String name : fileNames) {
                // Every kept name contains @@ and ends in .mp3, so the split always gives at least
                // two parts and list[1] exists.
                String[] list = name.split("@@");
                titles.add(list[0]);
                subtitles.add(list[1]);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Puts a banner ad into the banner_saved frame, using the unit id from the Banner_Ad_id
     * string. It also sets the gap layout's height from RecordVoice.dpToPx(5, ...). Any failure,
     * such as a missing view, is swallowed, so the screen still opens without the ad.
     */
    public void displayAd() {
        try {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.gap_bannersaved);
            layout.getLayoutParams().height = RecordVoice.dpToPx(5, SavedRecording_Activity.this);
            AdView ad = new AdView(this);
            ad.setAdSize(AdSize.BANNER);
            ad.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout container = (FrameLayout) findViewById(R.id.banner_saved);
            container.addView(ad);
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the options dialog for the row at selectedIndex, which the caller must set first. A
     * playing recording is stopped first and its row reset to the idle look, so no sound keeps
     * playing while the file may be renamed or deleted.
     */
    public void gotoShareImageOption() {
        if (player != null) {
            try {
                player.stop();
                player.release();
                // The stopped row is no longer playing, so its next tap plays it again.
                playState = 0;
                playButton.setImageResource(R.drawable.play);
                titleText.setTextColor(getResources().getColor(R.color.black_color));
                nameText.setTextColor(getResources().getColor(R.color.txtColor));
            } catch (Exception e) {

                Log.i("Sound "," Sount Stop ==> "+e.getMessage());
            }

        }
        shareDialog = new Dialog(SavedRecording_Activity.this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.saveactivitypopupdialog);
        shareDialog.show();

        LinearLayout layout = (LinearLayout) shareDialog.findViewById(R.id.infoLayout);
        // The dialog must be shown before its views are looked up. Its width is three quarters of
        // the screen: a 1080 px wide screen gives 1080 - 270 = 810 px.
        layout.getLayoutParams().width = screenWidth - screenWidth / 4;

        TextView txtShare = (TextView) shareDialog.findViewById(R.id.txtShare);
        TextView txtRingTone = (TextView) shareDialog.findViewById(R.id.txtRingTone);
        TextView txtNRingTone = (TextView) shareDialog.findViewById(R.id.txtNRingTone);
        TextView txtRename = (TextView) shareDialog.findViewById(R.id.txtRename);
        TextView txtDelet = (TextView) shareDialog.findViewById(R.id.txtDelet);

        // Each action closes this dialog first. Share and both ringtone actions pass the folder
        // and the stored file name to ExcludedUrls.
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                ExcludedUrls.shareSound(recordingsDir, fileNames.get(selectedIndex), SavedRecording_Activity.this.context);
            }
        });
        txtRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                ExcludedUrls.setRingTone(recordingsDir, fileNames.get(selectedIndex), SavedRecording_Activity.this.context);
            }
        });
        txtNRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                ExcludedUrls.setNRingTone(recordingsDir, fileNames.get(selectedIndex), SavedRecording_Activity.this.context);
            }
        });
        txtRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                renameSound();
            }
        });
        txtDelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // Delete asks for confirmation in a new AlertDialog; only OK removes anything, and
                // Cancel just closes it.
                deleteDialogBuilder = new AlertDialog.Builder(SavedRecording_Activity.this);
                deleteDialogBuilder.setTitle("Are you sure you want to delete this Recording..?");

                deleteDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // recordingsDir ends with a slash, so plain concatenation gives the full
                        // path.
                        File recording = new File(recordingsDir + fileNames.get(selectedIndex));
                        if (recording.exists()) {
                            recording.delete();
                            Toast.makeText(context,"Delete Recording Successfully",100).show();
                        }
                        // The entry is dropped from all three lists even if the file was already
                        // gone, keeping the lists aligned with each other and with the adapter.
                        fileNames.remove(selectedIndex);
                        subtitles.remove(selectedIndex);
                        titles.remove(selectedIndex);
                        adapter.notifyDataSetChanged();
                        // Once the last entry is gone, the placeholder image is shown again.
                        if (fileNames.size() == 0) {
                                noRecordingImage.setVisibility(View.VISIBLE);
                            }
                    }
                });
                deleteDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                deleteDialogBuilder.create().show();



            }
        });
    }

    /**
     * Order matters here. context, recordingsDir and the screen size are set before the list is
     * loaded and the adapter created, because rows read screenHeight, inflater and the lists. The
     * ad is requested only if the connection check passes once, at creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savedrecording);
        context = SavedRecording_Activity.this;
        toolbar = (Toolbar) findViewById(R.id.toolbar_save);
        toolbar.setTitle(getResources().getString(R.string.saveRecording));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordingsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + "GirlsVoiceChanger/";
        connectionChecker = new ConnectionDetector(SavedRecording_Activity.this);
        connected = connectionChecker.isConnectingToInternet();

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        loadRecordingList();

        if (connected) {
            displayAd();
        }

        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.list_savedRecording);
        adapter = new RecordingAdapter(SavedRecording_Activity.this);
        listView.setAdapter(adapter);
        noRecordingImage = (ImageView) findViewById(R.id.noRecordingFile);
        // With no matching files, the placeholder image is shown in place of an empty list.
        if (fileNames.size() == 0) {
            noRecordingImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws one row per entry of fileNames, reading the title and subtitle from the same index. It
     * keeps no data of its own, so notifyDataSetChanged after any list change is enough to redraw.
     */
    public class RecordingAdapter extends BaseAdapter {
        Context context;

        public RecordingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return fileNames.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Caches a row's views in the view's tag, so recycled rows skip the lookups.
         */
        class ViewHolder {
            private RelativeLayout infoLayout, gapLayout;
            private TextView titleView, nameView;
            private ImageView playButton, shareButton;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Only a new row is inflated and sized. A recycled row reuses its holder but still
            // gets fresh text and listeners below, because its position has changed.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_savedrecording, null, true);
                holder = new ViewHolder();
                holder.infoLayout = (RelativeLayout) view.findViewById(R.id.savedRecordingInfoLayout);
                holder.gapLayout = (RelativeLayout) view.findViewById(R.id.savedGapLayout);
                holder.titleView = (TextView) view.findViewById(R.id.txtTitle);
                holder.nameView = (TextView) view.findViewById(R.id.txtName);
                holder.playButton = (ImageView) view.findViewById(R.id.imgPlayRecording);
                holder.shareButton = (ImageView) view.findViewById(R.id.imgShare);

                // The gap is 5 raw pixels. The buttons are square at a twentieth of the screen
                // height, so a 1920 px tall screen gives 96 by 96 px.
                holder.gapLayout.getLayoutParams().height = 5;
                holder.playButton.getLayoutParams().width = screenHeight / 20;
                holder.playButton.getLayoutParams().height = screenHeight / 20;
                holder.shareButton.getLayoutParams().width = screenHeight / 20;
                holder.shareButton.getLayoutParams().height = screenHeight / 20;

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.titleView.setText(titles.get(position));
            holder.nameView.setText(subtitles.get(position));
            final ViewHolder current = holder;
            // Toggle for the one shared player. If something is playing, it is stopped first.
            // Tapping another row sets playState to 0, so that row starts. Tapping the playing row
            // raises replayCount to 1 and leaves playState at 1, so it only stops. A second tap on
            // that row raises replayCount to 2, playState drops to 0, and the recording plays
            // again from the start.
            current.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imgPlay = (ImageView) v;
                    if (playButton != null && playState == 1) {
                        if (player != null) {
                            try {
                                player.stop();
                                player.release();
                                playButton.setImageResource(R.drawable.play);
                                titleText.setTextColor(getResources().getColor(R.color.black_color));
                                nameText.setTextColor(getResources().getColor(R.color.txtColor));
                            } catch (Exception e) {
                                Log.e("Error ", " Error At Play Recording " + e.getMessage());
                            }
                        }
                        if (playingPosition == position) {
                            replayCount++;
                            if (replayCount > 1) {
                                playState = 0;
                            }
                        } else {
                            playState = 0;
                        }
                    }
                    // Starting playback makes this row the shared current row, so a later tap or
                    // the options dialog can reset its look.
                    if (playState == 0) {
                        playButton = imgPlay;
                        titleText = current.titleView;
                        nameText = current.nameView;
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(recordingsDir + fileNames.get(position));
                            current.playButton.setImageResource(R.drawable.pause);
                            titleText.setTextColor(getResources().getColor(R.color.color_primary));
                            nameText.setTextColor(getResources().getColor(R.color.color_primary));
                            // prepare runs synchronously before start. playState, replayCount and
                            // playingPosition change only after start returns, so a failure leaves
                            // the old state in place.
                            player.prepare();
                            player.start();
                            playState = 1;
                            replayCount = 0;
                            playingPosition = position;
                            // When playback ends on its own, the row returns to idle. The next tap
                            // on it then skips the stop branch and builds a new player.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    current.playButton.setImageResource(R.drawable.play);
                                    playState = 0;
                                    // The finished player is released; the next tap builds a
                                    // new one.
                                    mediaPlayer.release();
                                    titleText.setTextColor(getResources().getColor(R.color.black_color));
                                    nameText.setTextColor(getResources().getColor(R.color.txtColor));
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
                            // An unreadable or deleted file plays nothing, so the row goes back
                            // to idle and the player is freed.
                            player.release();
                            current.playButton.setImageResource(R.drawable.play);
                            titleText.setTextColor(getResources().getColor(R.color.black_color));
                            nameText.setTextColor(getResources().getColor(R.color.txtColor));
                        }
                    }
                }
            });
            // The share button records its row in selectedIndex for the dialog and for its rename
            // and delete actions.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    gotoShareImageOption();
                }
            });
            return view;
        }
    }

    /**
     * Stops and frees the shared player when the screen closes. Any error from stop or release is
     * ignored, so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void renameSound() {
        renameDialog = new Dialog(SavedRecording_Activity.this);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.setContentView(R.layout.save_dialog);
        renameDialog.setCancelable(false);
        renameDialog.show();

        LinearLayout layout = (LinearLayout) renameDialog.findViewById(R.id.saveDialog_layout);
        layout.getLayoutParams().width = screenWidth - screenWidth / 6;

        TextView txtHeader = (TextView) renameDialog.findViewById(R.id.txtDialogTitle);
        txtHeader.setText(getResources().getString(R.string.renameTitleDialog));

        final EditText input = (EditText) renameDialog.findViewById(R.id.filename);
        Button save = (Button) renameDialog.findViewById(R.id.save);
        Button cancel = (Button) renameDialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }

        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newname = input.getText().toString();
                // Empty input only shows a toast and keeps the dialog open.
                if(newname.length()>0) {
                    File recording = new File(recordingsDir, fileNames.get(selectedIndex));
                    // The lists change only if the file rename succeeds. On failure the dialog
                    // stays open and nothing in the list changes.
                    if (recording.renameTo(new File(recordingsDir, titles.get(selectedIndex) + "@@" + newname + ".mp3"))) {
                        try {
                            System.out.println("renamed");
                            renameDialog.dismiss();
                            subtitles.set(selectedIndex, newname + ".mp3");
                            fileNames.set(selectedIndex, titles.get(selectedIndex) + "@@" + newname + ".mp3");
                            adapter.notifyDataSetChanged();
                            Toast.makeText(context,"Rename Recording Successfully",100).show();
                        } catch (Exception e) {
                            Log.e("Error ","Error  "+e.getMessage());
                        }
                    } else {
                        System.out.println("Error");
                    }
                }else {
                    Toast.makeText(context,"Fill the Recording Name",100).show();
                }
            }
        });
    }
}
