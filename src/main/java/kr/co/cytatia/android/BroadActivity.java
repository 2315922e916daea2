package kr.co.cytatia.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The live screen, opened for result 50 with the extras "stream" (the stream key) and "bitrate"
 * (the position in R.array.bitrate). Camera capture and the video upload to the streaming server
 * need a device and that server, which are not rebuilt here: this screen shows the stream key and
 * the chosen bitrate, and its close button ends the broadcast so the caller closes the live on
 * the server.
 */
public class BroadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad);

        String[] bitrates = getResources().getStringArray(R.array.bitrate);
        int bitrate = getIntent().getIntExtra("bitrate", 0);

        ((TextView) findViewById(R.id.BroadStream)).setText(getIntent().getStringExtra("stream"));
        ((TextView) findViewById(R.id.BroadBitrate)).setText(bitrates[bitrate]);

        findViewById(R.id.BtnBroadClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
