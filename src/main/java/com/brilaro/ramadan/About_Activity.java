/*
 * Shows an about screen whose version label gets a bounce animation and whose button opens a fixed
 * web page in a browser, or shows a short toast when the device reports no active network. The
 * options menu opens the notification or alarm settings screens and passes any other item to the
 * superclass.
 */
package com.brilaro.ramadan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class About_Activity extends AppCompatActivity{
    Button btn_like_facebook;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        btn_like_facebook= (Button) findViewById(R.id.btn_like_facebook);

        // setAnimation only attaches the bounce animation to the label, so it plays when the view
        // is drawn instead of being started explicitly with startAnimation.
        Animation animation= AnimationUtils.loadAnimation(this, R.anim.bounce);
        TextView textView_V= (TextView) findViewById(R.id.textView_V);
        textView_V.setAnimation(animation);

        btn_like_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check runs on each click, so it reflects the network at the
                // moment of the tap rather than when the screen was created.
                ConnectivityManager cm =
                        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Any non-null active network counts as online and the URL goes to whatever app
                // handles ACTION_VIEW for it; with no active network only a short toast is shown.
                if (activeNetwork != null) {
                    // connected to the internet

                    String url = "https://www.facebook.com/examplepublisher";
                    Intent facebook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(facebook_intent);
                } else {
                    // not connected to the internet
                    Toast.makeText(About_Activity.this,"ইন্টারনেট কানেক্টিভিটি অন করে নিন",Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same main menu resource as the other screens; returning true makes the menu
        // appear.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; ids that match neither branch fall through to
        // the superclass.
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
        return super.onOptionsItemSelected(item);
    }
}
