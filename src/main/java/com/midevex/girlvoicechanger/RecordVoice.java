/*
 * Runs the app's main recording screen. A tap on the microphone image starts or stops a recording
 * to a fixed file in a folder on external storage, while a Handler updates a timer label once a
 * second; stopping opens ApplyEffect_Activity. At startup, init sizes views from display metrics,
 * asks for permissions, prepares the save folder and loads three native libraries. When online,
 * init also starts LoadAppsTask to download an XML app list into the static apps list, and shows a
 * banner ad. The back key shows an exit dialog with four of those apps when at least four were
 * loaded, and otherwise finishes.
 */
package com.midevex.girlvoicechanger;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RecordVoice extends AppCompatActivity {
    /**
     * Set by exit() from the resources' display metrics each time the dialog is built.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Ends with a slash because record() appends the file name directly; init, makeDir, onResume
     * and onRequestPermissionsResult all set it to the same path.
     */
    public static String saveDirPath;
    /**
     * Result of loadUndowloadedApp over apps, recomputed in onPostExecute after each parsed app is
     * added.
     */
    public static ArrayList<AppInfo> undownloadedApps;
    public static DrawerLayout drawerLayout;
    static String appListUrl = "https://catalog.example/tools2.xml";
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread;
     * it stays null when no download has parsed, so onPostExecute then adds nothing.
     */
    static NodeList appNodes;
    /**
     * Created empty in init only when online, so it can be null; exit(), onBackPressed and every
     * click listener check null and size before indexing.
     */
    public static ArrayList<AppInfo> apps;
    private AudioManager audioManager;
    private ImageView recordIcon;
    int pendingCount = 0;
    boolean flagA = false;
    int lastIndex = -1;
    boolean flagC = false;
    Context context;
    /**
     * Created with the activity on the main thread, so timerTask runs there and may set timeLabel.
     */
    Handler handler = new Handler();
    Toolbar toolbar;
    TextView timeLabel, infoLabel;
    /**
     * Set when a recording starts; timerTask measures elapsed time from it.
     */
    long startTime;
    private ExtAudioRecorder recorder;
    /**
     * True from a successful recorder start until stop; record() chooses its branch on it, and
     * onDestroy and the tap handler's catch read it.
     */
    private boolean recording;
    private File saveDirFile;

    private Animation pulseAnimation;
    private ConnectionDetector connectionDetector;
    /**
     * Set first in onCreate, then again near the end of init.
     */
    private Boolean isOnline = false;
    /**
     * Filled from the window's display metrics in init, and used to size the info layout and the
     * record icon.
     */
    private int displayHeight, displayWidth;
    private AnimationDrawable micAnimation;
    private Dialog exitDialog;
    /**
     * Derived from screenWidth and screenHeight in exit() and used to size every dialog view.
     */
    private int dialogWidth, dialogHeight;

    /*Timer*/

    private Runnable timerTask = new Runnable() {
        public void run() {
            long millis;
            millis = System.currentTimeMillis() - startTime;
            // Example: 3723500 ms gives 3723 s, 62 min, 1 h; after the modulo, seconds is 3 and
            // minutes is 2, so this shows "01 : 02 : 03".
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;

            timeLabel.setText("" + (hours > 9 ? hours : "0" + hours) + " : "
                    + (minutes > 9 ? minutes : "0" + minutes) + " : "
                    + (seconds > 9 ? seconds : "0" + seconds));
            // Reposts itself every second until record() or onDestroy removes it from the
            // handler.
            handler.postDelayed(this, 1000);

        }
    };

    /**
     * Returns the value of the first child node of the first element named tag under element; for
     * name with text X inside, it returns "X". It expects the tag to exist with a text child, and
     * any exception reaches the try in onPostExecute.
     */
    private static String getChildText(String tag, Element element) {
        NodeList list = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node value = list.item(0);
        return value.getNodeValue();
    }

    /*request all permission*/

    private void requestStoragePermissions() {
        // Request code 1 is matched in onRequestPermissionsResult, which reads grantResults in
        // this order: write, record, read.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }

    public static int dpToPx(int dp, Context context) {
        Resources r = context.getResources();
        // Scales by the horizontal physical density xdpi over 160 rather than by the display's
        // density factor; for example, 5 dp at xdpi 320 gives round(5 * 2.0) = 10 px.
        int px = Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Keeps each app whose URL text between the first and second "=" is not in ExcludedUrls.urls,
     * in the original order; an empty input gives an empty list. For a URL ending in id=abc the
     * key is "abc", and the key is logged for each app.
     */
    public static ArrayList<AppInfo> loadUndowloadedApp(ArrayList<AppInfo> all) {
        ArrayList<AppInfo> undwldApps = new ArrayList<>();

        if (all.size() > 0) {
            for (int i = 0; i < all.size(); i++) {
                String url = all.get(i).getAppUrl();
                String[] splitUrl = url.split("=");
                Log.e("info ", "URl==>" + splitUrl[1]);
                if (!(ExcludedUrls.urls.contains(splitUrl[1]))) {
                    undwldApps.add(all.get(i));
                }
            }
        }

        return undwldApps;
    }

    public boolean checkPermission() {
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int record = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int read = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        // True only when all three permissions are granted; a single missing one makes the tap
        // handler open the settings page.
        return (write == PackageManager.PERMISSION_GRANTED && record == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED);
    }

    public void displayAd() {
        try {
            // The banner frame takes one ad; a later call finds it filled and adds nothing.
            if (((FrameLayout) findViewById(R.id.banner)).getChildCount() > 0) {
                return;
            }
            // The gap above the banner is shrunk to 5 dp, converted with dpToPx, before the ad is
            // added.
            RelativeLayout headerAdslayout = (RelativeLayout) findViewById(R.id.gap_bannermain);
            headerAdslayout.getLayoutParams().height = dpToPx(5, this);

            // Built in code with the BANNER size and the unit id from resources, then loaded; any
            // exception here is dropped, so a failed ad leaves the screen working.
            AdView mAdViewBAnner = new AdView(this);
            mAdViewBAnner.setAdSize(AdSize.BANNER);
            mAdViewBAnner.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            final FrameLayout mAdViewlayout = (FrameLayout) findViewById(R.id.banner);
            mAdViewlayout.addView(mAdViewBAnner);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdViewBAnner.loadAd(adRequest);
        } catch (Exception e) {
        }

    }

    /*show exit dialog*/
    public void exit() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_layout1);

        // Reads the size of the whole display, not of the dialog window.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // For a 1080 x 1920 screen, dialogWidth is 1080 - 108 = 972 and dialogHeight is 1920 - 80
        // = 1840.
        dialogWidth = screenWidth - (screenWidth / 10);
        dialogHeight = screenHeight - (screenHeight / 24);

        final LinearLayout exitlinear = (LinearLayout) exitDialog.findViewById(R.id.exitlinear);
        ViewGroup.LayoutParams exitlinear_params = exitlinear.getLayoutParams();
        // With dialogHeight 1840, this is 1840 / 1.3 = 1415.38, cut to 1415.
        exitlinear_params.height = (int) (dialogHeight / 1.3);

        LinearLayout linear442 = (LinearLayout) exitDialog.findViewById(R.id.linear442);
        linear442.getLayoutParams().width = dialogWidth;
        ViewGroup.LayoutParams linear442_params = linear442.getLayoutParams();
        // With dialogHeight 1840, the integer parts are 184 and 153, and 184 + 153 * 4.5 = 872.5,
        // cut to 872.
        linear442_params.height = (int) ((dialogHeight / 10) + ((dialogHeight / 12) * 4.5));

        LinearLayout linear22 = (LinearLayout) exitDialog.findViewById(R.id.linear22);
        linear22.getLayoutParams().width = dialogWidth;
        // Integer division comes first, so 1840 gives 153 * 6 = 918 rather than 920.
        linear22.getLayoutParams().height = (dialogHeight / 12) * 6;

        RelativeLayout real12 = (RelativeLayout) exitDialog.findViewById(R.id.real12);
        real12.getLayoutParams().width = dialogWidth;
        ViewGroup.LayoutParams real12_params = real12.getLayoutParams();
        // With dialogHeight 1840, this is 122 * 1.8 = 219.6, cut to 219.
        real12_params.height = (int) ((dialogHeight / 15) * 1.8);

        RelativeLayout real22 = (RelativeLayout) exitDialog.findViewById(R.id.real22);
        real22.getLayoutParams().width = dialogWidth;
        ViewGroup.LayoutParams real22_params = real22.getLayoutParams();
        real22_params.height = (int) ((dialogHeight / 15) * 1.5);

        View view2 = exitDialog.findViewById(R.id.view2);
        view2.getLayoutParams().width = dialogWidth;
        view2.getLayoutParams().height = dialogHeight / 11;

        ImageView firstImage = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // Each of the four icons is a square a third of the dialog width less 20 px; with width
        // 972 that is 304 px.
        firstImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        firstImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        ImageView secondImage = (ImageView) exitDialog.findViewById(R.id.secondImage);
        secondImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        secondImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        ImageView thirdImage = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        thirdImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        thirdImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        ImageView fourthImage = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        fourthImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        fourthImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        Button ext = (Button) exitDialog.findViewById(R.id.exitImage);
        // Exit and cancel buttons are a quarter of the dialog width wide and a sixth high; with
        // 972 that is 243 by 162.
        ext.getLayoutParams().width = (dialogWidth / 4);
        ext.getLayoutParams().height = (dialogWidth / 6);

        Button cancel = (Button) exitDialog.findViewById(R.id.cancelImage);
        cancel.getLayoutParams().width = (dialogWidth / 4);
        cancel.getLayoutParams().height = (dialogWidth / 6);

        // All four views use the one pulseAnimation built in init, so init must have run before
        // the dialog is shown.
        firstImage.startAnimation(pulseAnimation);
        secondImage.startAnimation(pulseAnimation);
        thirdImage.startAnimation(pulseAnimation);
        fourthImage.startAnimation(pulseAnimation);

        final TextView txt_app_name_img_one = (TextView) exitDialog.findViewById(R.id.firstText);
        final TextView txt_app_name_img_two = (TextView) exitDialog.findViewById(R.id.secondText);
        final TextView txt_app_name_img_three = (TextView) exitDialog.findViewById(R.id.thirdText);
        final TextView txt_app_name_img_four = (TextView) exitDialog.findViewById(R.id.fourthText);

        // Names are filled only when at least four apps are loaded; otherwise the layout's own
        // text stays.
        if (apps != null && apps.size() >= 4) {
            txt_app_name_img_one.setText(apps.get(0).getAppName());
            txt_app_name_img_two.setText(apps.get(1).getAppName());
            txt_app_name_img_three.setText(apps.get(2).getAppName());
            txt_app_name_img_four.setText(apps.get(3).getAppName());
        }

        if (apps != null && apps.size() >= 4) {
            // Each image URL loads asynchronously into its view, with ic_stub shown while loading
            // and when the load fails.
            Glide.with(getApplicationContext())
                    .load(apps.get(0).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(firstImage);

            Glide.with(getApplicationContext())
                    .load(apps.get(1).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(secondImage);

            Glide.with(getApplicationContext())
                    .load(apps.get(2).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(thirdImage);

            Glide.with(getApplicationContext())
                    .load(apps.get(3).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(fourthImage);


            firstImage.startAnimation(pulseAnimation);
            secondImage.startAnimation(pulseAnimation);
            thirdImage.startAnimation(pulseAnimation);
            fourthImage.startAnimation(pulseAnimation);

        }

        // Taps open an app only when online with four apps; otherwise the images do nothing when
        // tapped.
        if (isOnline) {
            if (apps != null && apps.size() >= 4) {
                firstImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The size is checked again at tap time because apps is static and is
                        // changed by onPostExecute.
                        if (apps != null && apps.size() >= 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(apps.get(0).getAppUrl()));
                            startActivity(intent);
                        }

                    }
                });

                secondImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (apps != null && apps.size() >= 2) {

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(apps.get(1).getAppUrl()));
                            startActivity(intent);
                        }
                    }
                });

                thirdImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (apps != null && apps.size() >= 3) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(apps.get(2).getAppUrl()));
                            startActivity(intent);
                        }

                    }
                });

                fourthImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (apps != null && apps.size() >= 4) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(apps.get(3).getAppUrl()));
                            startActivity(intent);
                        }

                    }
                });
            }
        }

        // Cancel only closes the dialog, and the activity keeps running.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });


        // Exit closes the dialog before finishing the activity.
        ext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });

        // With cancelable off, the back key and outside touches do not close the dialog; only its
        // two buttons do.
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    /*initialize*/

    public void init() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Metrics come from the default display, and they set the sizes used below.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        recordIcon = (ImageView) findViewById(R.id.recordicon);
        recordIcon.setBackgroundResource(R.drawable.mic1);

        // On Android 6 and later, missing permissions are requested. If the app also lacks
        // permission to write system settings, that settings screen for this package is opened in
        // a new task.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestStoragePermissions();
                if (!Settings.System.canWrite(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }

        // The save folder sits under the external storage root; mkdir creates only its last level.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        saveDirPath = path + "GirlsVoiceChanger/";

        File saveDir = new File(saveDirPath);

        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        timeLabel = (TextView) findViewById(R.id.mTimeLabel);
        infoLabel = (TextView) findViewById(R.id.txtInfoLable);
        timeLabel.setText("00 : 00 : 00");
        RelativeLayout layoutInfo = (RelativeLayout) findViewById(R.id.layoutInformation);
        // The info panel is a fifth of the display height, so 1920 px gives 384.
        layoutInfo.getLayoutParams().height = displayHeight / 5;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // On the first call from onCreate, isOnline is already set there, and it is set again
        // below. displayAd is called here and again after the list load starts, and adds the
        // banner only once.
        if (isOnline) {
            displayAd();
        }

        // Runs after the existence check above, on the same folder path.
        makeDir();

        // The icon is a square two thirds of the display width; 1080 px gives 720.
        recordIcon.getLayoutParams().width = (int) (displayWidth / 1.5);
        recordIcon.getLayoutParams().height = (int) (displayWidth / 1.5);

        recordIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        // Without permissions, a tap opens this app's settings page instead of
                        // recording.
                        if (!checkPermission()) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.midevex.girlvoicechanger"));
                            startActivity(intent);
                        } else {
                            record();
                        }

                    } else {
                        record();
                    }
                } catch (Exception e) {
                    // Preparing or starting the recorder failed: the button goes back to rest and
                    // the user is told.
                    if (!recording) {
                        micAnimation.stop();
                        recordIcon.setBackgroundResource(R.drawable.mic1);
                        infoLabel.setText(getResources().getString(R.string.start_Recording));
                        Toast.makeText(getApplicationContext(), "Could not start recording", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // These native libraries load on each init; if one is missing, loadLibrary throws an
        // UnsatisfiedLinkError here, which nothing in init catches.
        System.loadLibrary("soundtouch");
        System.loadLibrary("soundstretch");
        System.loadLibrary("ffmpeginvoke");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Scales to 90% about the center over 300 ms and reverses, and loops forever.
        pulseAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        // Resets the toggle so the first tap takes the start branch of record().
        recording = false;

        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Read again here; the value decides the list download and the ad below.
        isOnline = connectionDetector.isConnectingToInternet();

        if (isOnline) {
            // A fresh empty list replaces any earlier one before the task fills it on the main
            // thread when it ends.
            apps = new ArrayList<AppInfo>();
            new LoadAppsTask().execute(appListUrl);
            displayAd();
        }
    }

    public void makeDir() {
        // Uses the same path as init. If the folder exists, delete() is tried and mkdir follows.
        // File.delete removes only an empty directory, so a folder holding files stays as it is,
        // and the second check then finds it present.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        saveDirPath = path + "GirlsVoiceChanger/";
        saveDirFile = new File(saveDirPath);

        if (saveDirFile.exists()) {
            saveDirFile.delete();
            saveDirFile.mkdir();
        }
        if (!saveDirFile.exists()) {
            saveDirFile.mkdir();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit dialog needs four loaded apps, matching the size checks inside exit().
        if (isOnline && apps != null && apps.size() >= 4) {
            exit();
        } else {
            finish();
        }
    }

    /*life cycles*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before init runs, so the first online check in init sees the connection state.
        connectionDetector = new ConnectionDetector(getApplicationContext());
        isOnline = connectionDetector.isConnectingToInternet();

        // Kept for starting activities in record() and onOptionsItemSelected.
        context = RecordVoice.this;
        setContentView(R.layout.activity_main);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The overflow icon is mutated before tinting, so the white multiply filter applies only
        // to this drawable instance and not to other users of the same resource.
        final Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            Drawable drawableCompat = overflowIcon.mutate();
            drawableCompat.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(drawableCompat);
        }
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust the music stream and show the system volume UI; every key event
        // still goes on to super.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Saved files open the saved list; "more" opens a store search by publisher; any other
        // item opens this app's own store page.
        if (item.getItemId() == R.id.savefiles) {
            Intent intent = new Intent(context, SavedRecording_Activity.class);
            context.startActivity(intent);
        } else {
            if (item.getItemId() == R.id.more) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + this.getPackageName()));
                startActivity(intent);
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the only request this activity makes.
            case 1:

                // The results are read by index in the order requestStoragePermissions asked for
                // them. The read result is computed, but only write and record decide the outcome.
                if (grantResults.length > 0) {
                    boolean write = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean record = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                    boolean read = (grantResults[2] == PackageManager.PERMISSION_GRANTED);


                    if (write && record) {
                        // On a grant, the save folder is created if it is absent, since it may not
                        // have been created when permission was still missing.
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                        saveDirPath = path + "GirlsVoiceChanger/";
                        File saveDir = new File(saveDirPath);
                        if (!saveDir.exists()) {
                            saveDir.mkdir();
                        }
                        Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The folder is recreated if it is missing on return, for example after it was removed
        // while the app was in the background.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        saveDirPath = path + "GirlsVoiceChanger/";
        File saveDir = new File(saveDirPath);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen closes is finished, its microphone released
        // and the timer stopped.
        if (recording) {
            handler.removeCallbacks(timerTask);
            // The timer is removed first, so it does not run again after the recorder is gone.
            recorder.stop();
            recorder.release();
            recording = false;
        }
        super.onDestroy();
    }


    /*recording*/

    public void record() {
        // Start branch. The icon swaps to the mic_animation drawable, which is read back as an
        // AnimationDrawable so it can be started and later stopped.
        if (!recording) {
            infoLabel.setText(getResources().getString(R.string.stop_Recording));
            recordIcon.setBackgroundResource(R.drawable.mic_animation);
            micAnimation = (AnimationDrawable) recordIcon.getBackground();
            micAnimation.start();
            // Every recording uses the same file name in the save folder.
            recorder = ExtAudioRecorder.getInstanse(false);
            recorder.setOutputFile(saveDirPath + "output.mp3");
            // Prepare and start come before recording is set to true, so if either throws, the tap
            // handler's catch sees recording still false and resets the button.
            recorder.prepare();
            recorder.start();
            recording = true;
            startTime = System.currentTimeMillis();
            // Any pending timer is removed before posting, so only one timer loop runs at a time.
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);

        } else {
            // Stop branch. The timer stops before the recorder is stopped and released, the label
            // resets to zero, and the effects screen opens to work on the file just written.
            infoLabel.setText(getResources().getString(R.string.start_Recording));
            handler.removeCallbacks(timerTask);
            recordIcon.setBackgroundResource(R.drawable.mic1);
            recorder.stop();
            recorder.release();
            recording = false;
            micAnimation.stop();
            timeLabel.setText("00 : 00 : 00");
            Intent intent = new Intent(context, ApplyEffect_Activity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads and parses the app list on a worker thread, then builds AppInfo entries into apps
     * on the main thread in onPostExecute.
     */
    public class LoadAppsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {

            try {

                // The first execute argument is the list address passed from init.
                URL appListUrl = new URL(urls[0]);
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // refuse DTDs and entity expansion in the downloaded list
                try {
                    docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                docBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                // The whole stream is read and parsed here, off the main thread.
                Document doc = docBuilder.parse(new InputSource(appListUrl.openStream()));
                // Normalizing merges adjacent text nodes, so the first child that getChildText
                // reads holds the full text.
                doc.getDocumentElement().normalize();
                // Each element named app becomes one entry in onPostExecute.
                appNodes = doc.getElementsByTagName("app");

            } catch (Exception e) {
                // getMessage can be null, and Log.e throws on a null message, so it is joined to
                // an empty string.
                Log.e("Error", "" + e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (appNodes != null) {
                    // Nodes that are not elements are skipped, and each element adds one AppInfo
                    // to apps.
                    for (int i = 0; i < appNodes.getLength(); i++) {

                        Node appNode = appNodes.item(i);

                        if (appNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element appElement = (Element) appNode;

                            AppInfo app = new AppInfo();
                            app.setAppName(getChildText("name", appElement));
                            app.setAppUrl(getChildText("url", appElement));
                            app.setImgUrl(getChildText("image", appElement));

                            apps.add(app);

                            // Recomputed after each add. For example, if apps is A, B, C, D, E and
                            // B is excluded, the filtered list A, C, D, E has four entries and
                            // replaces apps; the filter then runs again on each later app.
                            undownloadedApps = RecordVoice.loadUndowloadedApp(apps);

                            if (undownloadedApps.size() >= 4) {
                                // keep only the apps not in the excluded list once there are at least four of them
                                apps.clear();
                                apps.addAll(undownloadedApps);
                            }


                        }

                    }
                }


            } catch (Exception e) {
                // A failure on any node stops the loop, and apps keeps the entries added before
                // it.
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
