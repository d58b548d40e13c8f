package com.gallanex.funeffects.adv.actividad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RatingBar;

import com.gallanex.funeffects.R;

/**
 * Dialog-styled rating screen. Choosing stars opens the app's own store page and closes the
 * screen; back closes it.
 */
public class ActividadDialogStars extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogstars);
        ((RatingBar) findViewById(R.id.stars)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                finish();
            }
        });
    }
}
