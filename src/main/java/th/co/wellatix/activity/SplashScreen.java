package th.co.wellatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Date;

import th.co.wellatix.R;

public class SplashScreen extends AppCompatActivity {
    private static final int TIME_SLEEP = 3000;
    // epoch milliseconds after which the splash delay is skipped
    private static final long TIME_EXPIRED = 1478995200000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Date currentDate = new Date();
        // Before TIME_EXPIRED the screen waits TIME_SLEEP (3000 ms) on a background thread. After
        // it, MainActivity starts at once.
        if (currentDate.getTime() < TIME_EXPIRED) {
            countDownScreen();
        } else {
            goToMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps Back from returning to the splash.
        finish();
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void countDownScreen() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    sleep(TIME_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// The finally block still opens MainActivity if the sleep is interrupted.
					goToMainActivity();
                }
            }
        };
        thread.start();
    }
}
