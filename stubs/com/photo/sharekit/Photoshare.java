/*
 * Small working replacement for a share library's screen that can't be had here: it shows the
 * picture at the intent's data Uri and shares it. The "NativeAdId" extra is for ads, which are
 * not rebuilt.
 */
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Photoshare extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri picture = getIntent().getData();
        if (getIntent().getStringExtra("appname") != null) {
            setTitle(getIntent().getStringExtra("appname"));
        }
        ImageView image = new ImageView(this);
        image.setImageURI(picture);
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, picture);
            startActivity(Intent.createChooser(send, "Share"));
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(share);
        layout.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(layout);
    }
}
