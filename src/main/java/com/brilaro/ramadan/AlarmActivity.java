/*
 * Alarm page that reads the alarm type and time from the launching intent, starts the default
 * ringtone looping on the ring stream, and fills a heading and a details text from string
 * resources chosen by the type. The steps in onCreate depend on each other: the extras must be
 * read and the views looked up before the texts are set. Both the off button and the back key stop
 * any playing sound, open the main screen and finish this page. The options menu offers settings,
 * alarm settings, a store search and the about page.
 */
package com.brilaro.ramadan;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AlarmActivity extends AppCompatActivity {
    /**
     * Alarm kind from the intent extra; only 1, 2 and 10 select texts, and any other value leaves
     * the layout texts as they are.
     */
    int type;
    /**
     * Time string from the intent extra, appended after the heading label.
     */
    String time="";

    TextView textView_heading,textView_details;
    Ringtone ringtoneAlarm;
    /**
     * Created in play_sound and checked by alarm_off and onBackPressed to stop a ringtone that is
     * still playing.
     */
    MediaPlayer mMediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_receiver_layout);


        // SetTextOfTextView reads type, time and both text views, so it has to run after
        // getIntentFunction and AllFindViewById.
        getIntentFunction();
        AllFindViewById();
        play_sound();
        SetTextOfTextView();
    }


    private void play_sound() {
        try {
            // The default ringtone is played through MediaPlayer with looping on, so it keeps
            // sounding until alarm_off or the back key stops it.
            Uri ringtone=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer=new MediaPlayer();
            mMediaPlayer.setDataSource(this, ringtone);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Playback starts only when the ring stream volume is non-zero; at zero the player
            // exists but is never prepared or started, so isPlaying stays false and the later stop
            // calls are skipped.
            if(audioManager.getStreamVolume(AudioManager
                    .STREAM_RING)!=0){
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        }catch (Exception e){}


    }

    /**
     * getInt returns 0 when the type extra is absent, and 0 matches none of the cases in
     * SetTextOfTextView.
     */
    public void getIntentFunction() {
        Intent in=getIntent();
        Bundle extras=in.getExtras();
        type=extras.getInt("type");
        time=extras.getString("time").toString();
    }

    /**
     * Takes a View so it can serve as a click handler; it stops the looping sound if it is
     * running, opens the main screen and finishes this page so it leaves the back stack.
     */
    public void alarm_off(View view) {
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
        }

        Intent in=new Intent(getApplicationContext(),MainActivity.class);
        startActivity(in);
        finish();

    }


    public void AllFindViewById()
    {
        textView_heading= (TextView) findViewById(R.id.alarm_rec_time);
        textView_details=(TextView) findViewById(R.id.alarm_rec_doa);
    }

    public void SetTextOfTextView(){
        // For example, type 2 with time 18:05 sets the heading to the iftar label followed by " :
        // 18:05" and the details to the iftar text; types 1 and 10 share the same details text but
        // use different heading labels.
        if(type==1){
            textView_heading.setText(getResources().getString(R.string.alarm_last_time)+" : "+time);

            textView_details.setText(getResources().getString(R.string.roja_niyot));
        }
        else if (type==2){
            textView_heading.setText(getResources().getString(R.string.alarm_iftar_time)+" : "+time);
            textView_details.setText(getResources().getString(R.string.iftar_niyot));
        }
        else if(type==10){
            textView_heading.setText(getResources().getString(R.string.alarm_sheri_alarm_time)+" : "+time);

            textView_details.setText(getResources().getString(R.string.roja_niyot));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent setting_intent = new Intent(getApplicationContext(), NotificationSettingActivity.class);
            startActivity(setting_intent);
            return true;
        }

        if (id == R.id.action_alarm_settings) {
            Intent setting_intent = new Intent(getApplicationContext(), AlarmSettingActivity.class);
            startActivity(setting_intent);
            return true;
        }

        // Opens a store search URI only when an active network exists, otherwise shows a toast;
        // returning true in both cases keeps the item from reaching the superclass.
        if (id == R.id.action_more_apps) {


            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // connected to the internet

                Intent browser_intent = new Intent(Intent.ACTION_VIEW);
                browser_intent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
                startActivity(browser_intent);
            } else {
                // not connected to the internet
                Toast.makeText(AlarmActivity.this,"ইন্টারনেট কানেক্টিভিটি অন করে নিন",Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (id == R.id.action_about_us) {
            Intent setting_intent = new Intent(getApplicationContext(), About_Activity.class);
            startActivity(setting_intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back behaves like the off button instead of the default: it stops the sound, opens the main
     * screen and finishes this page.
     */
    @Override
    public void onBackPressed() {
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
        }

        Intent in=new Intent(getApplicationContext(),MainActivity.class);
        startActivity(in);
        finish();

    }

}
