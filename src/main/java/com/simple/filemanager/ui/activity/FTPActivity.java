/*
 * Hosts an FTP server screen built on the shared title bar layout. It hides the title, file bar
 * and add button, sets the heading text, and places a new FtpServerFragment into fragment_layout.
 * The back button closes the activity.
 */
package com.simple.filemanager.ui.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.browse.FtpServerFragment;
import com.simple.filemanager.R;

public class FTPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FTPActivity.class.getName();

    private ImageView backButton;

    /**
     * Must run after setContentView in onCreate, since every lookup here reads the inflated
     * activity_ftp layout.
     */
    private void setupViews() {

        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.filebar).setVisibility(View.GONE);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        findViewById(R.id.button_add).setVisibility(View.GONE);
        setTitleText(getString(R.string.ftp_use_title));
    }

    private void setTitleText(String text) {
        ((TextView) findViewById(R.id.screen_title)).setText(text);
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp);
        setupViews();
        FtpServerFragment fragment = new FtpServerFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Uses the framework fragment manager, and replace drops whatever the container already
        // holds before adding this fragment.
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.commit();
    }

}
