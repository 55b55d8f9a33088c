/*
 * Shows one screen of diagnostic text: device name, app version and Android release, each as a
 * bold label on its own line.
 */
package com.brarono.mediahound.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarono.mediahound.R;
import com.brarono.mediahound.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        TextView infoTV = findViewById(R.id.app_version_tv);
        // Html.fromHtml turns the <b> and <br> tags into bold spans and line breaks inside the
        // single TextView.
        infoTV.setText(Html.fromHtml("<b>Device:</b> "+ Utils.getDeviceName()+"<br><b>App version:</b> " + Utils.getVersionName(this) + "<br><b>OS version:</b> " + Build.VERSION.RELEASE));
    }
}
