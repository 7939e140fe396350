/*
 * Shows the splash layout, copies the bundled fb.png asset to a file named from the cache
 * directory path if it is missing, then moves on to RecordVoice. Offline, it waits 2000 ms and
 * moves on. Online, it loads an interstitial ad and starts a 500 ms timer whose ticks check on the
 * main thread whether the ad is ready. A ready ad is shown and closing it moves on, while no ad by
 * the 15th tick moves on without one.
 */
package com.midevex.girlvoicechanger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    static boolean adClosed = false;
    static InterstitialAd interstitialAd;
    ConnectionDetector connectionChecker;
    boolean connected;
    private InputStream assetStream;
    private FileOutputStream outputStream;
    private File cacheFile;

    /**
     * Copies until read returns -1, writing only the bytes actually read, so a 2500-byte asset
     * goes out as 1024, 1024 and 452 bytes. Neither stream is closed here; the caller closes both.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void loadInterstitialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish removes the splash from the back stack, so pressing back in RecordVoice does not
     * return here.
     */
    private void gotoRecordVoice() {
        Intent recordVoice = new Intent(this, RecordVoice.class);
        startActivity(recordVoice);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.splash);
            connectionChecker = new ConnectionDetector(SplashScreen.this);
            connected = connectionChecker.isConnectingToInternet();
            cacheFile = new File(getCacheDir().getAbsolutePath() + "fb.png");
            // The copy happens only when the file is absent, so later launches skip it.
            if (!cacheFile.exists()) {
                try {
                    assetStream = getAssets().open("fb.png");
                    outputStream = new FileOutputStream(cacheFile);
                    copyStream(assetStream, outputStream);
                    assetStream.close();
                    assetStream = null;
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connected) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_entryid));
                loadInterstitialAd();
                startTimer();
                // Once the ad is shown the timer is cancelled, so the move onward comes from
                // onAdClosed.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd = null;
                        adClosed = true;
                        gotoRecordVoice();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("=========", "   Add failed  ------------- " + errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.v("=========", "   Add loadded  ------------- ");
                    }
                });
            } else {
                // Offline, a fixed 2000 ms delay replaces the ad wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoRecordVoice();
                    }
                }, 2000);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Back is ignored, so the splash cannot be left before it moves on by itself.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // A screen closed while waiting (for example, on rotation) stops its timer and pending
        // checks, so only the live screen moves on.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    Timer timer;
    TimerTask timerTask;
    /**
     * Created on the main thread together with the activity, so runnables posted to it run on the
     * main thread, where the ad and navigation calls are made.
     */
    final Handler handler = new Handler();
    int  elapsedTicks =0;

    /**
     * interstitialAd must be set before this is called, because every tick reads it. The first
     * tick runs at once and then one every 500 ms.
     */
    public void startTimer() {
        timer = new Timer();

        initializeTimerTask();

        timer.schedule(timerTask, 0, 500);
    }

    public void initializeTimerTask() {

        // The timer thread only counts ticks; the ad check and navigation are posted to handler.
        // Ticks run at 0, 500, 1000 ms and so on, so elapsedTicks first exceeds 14 on the 15th
        // tick, about 7000 ms in.
        timerTask = new TimerTask() {
            public void run() {

                elapsedTicks++;


                handler.post(new Runnable() {
                    public void run() {

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();

                            // Once the ad is up, further ticks are stopped and the flow continues
                            // through onAdClosed.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }

                        }else if(elapsedTicks>14) {
                            // No ad after more than 14 ticks: the timer is stopped and the app
                            // moves on without it.
                            Log.e("splash", "hello world else if" + elapsedTicks);
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }
                            gotoRecordVoice();

                        } else {
                            Log.e("splash", "hello world else else" + elapsedTicks);
                        }
                    }
                });
            }
        };
    }
}
