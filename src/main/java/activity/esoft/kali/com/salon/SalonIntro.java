/*
 * Shows the intro layout, and its single button starts MainActivity.
 */
package activity.esoft.kali.com.salon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Shown once, on first launch: one intro screen, then on to sign-in.
 */
public class SalonIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Button introNext = (Button) findViewById(R.id.introNext);
        introNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SalonIntro.this, MainActivity.class));
                // Finishing here drops the intro from the task, so Back on the sign-in screen does
                // not return to it.
                finish();
            }
        });
    }
}
