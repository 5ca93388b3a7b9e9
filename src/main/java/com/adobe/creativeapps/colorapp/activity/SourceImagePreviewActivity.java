/*
 * Displays a local image whose URI string arrives in the "localImageSourcePath" extra, decoded and
 * scaled by ImageReadyActivity's bitmap helper. If decoding returns null the screen closes at
 * once; with no extra it stays open with an empty ImageView.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;

public class SourceImagePreviewActivity extends ActionBarActivity
{
    private ImageView preview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        preview = (ImageView) findViewById(R.id.local_image_preview);

        String sourcePath = getIntent().getStringExtra("localImageSourcePath");
        if(sourcePath != null)
        {
            // The source string is parsed as a URI, so it must be in URI form rather than a bare
            // file path.
            Bitmap bmp = ImageReadyActivity.getScaledBitmapFromFile(this, Uri.parse(sourcePath), 0);
            if(bmp != null)
                preview.setImageBitmap(bmp);
            else
                finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppAnalytics.trackViewLoadEvent(getLocalClassName().replace("activity.",""));
    }
}
