package com.jalnovo.ventiloremotecontrol;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Locale;

/**
 * Shows the help file that SettingsActivity.checkUpdates downloads: the device language's, else
 * the English one.
 */
public class ManualActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The help file is a local file, which a WebView loads only when allowed to.
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);

        File helpFile = helpFile(Locale.getDefault().getLanguage().toLowerCase());
        if (!helpFile.canRead()) {
            helpFile = helpFile("en");
        }
        if (helpFile.canRead()) {
            webView.loadUrl(Uri.fromFile(helpFile).toString());
        } else {
            webView.loadData(getString(R.string.manual_missing), "text/plain", "UTF-8");
        }
    }

    private File helpFile(String language) {
        return new File(getExternalFilesDir(null), String.format(Locale.getDefault(), SettingsActivity.HELP_FILE_FORMAT, language));
    }
}
