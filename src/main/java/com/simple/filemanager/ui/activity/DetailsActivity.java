/*
 * Shows details for one file or folder whose path arrives as the "path" intent extra. The screen
 * closes early when the extras are missing or the path resolves to no entry. onCreate fills the
 * name, size, mount, modification time and the hidden, readable and writable flags from the
 * resolved FileEntry. For a directory it also starts a background walk. The walk's running byte
 * total travels as message 100 through sizeHandler to the size label, and onDestroy cancels it.
 */
package com.simple.filemanager.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.media.ExtraFilesAdapter;
import app.storage.FileSizeUtils;
import app.storage.MountPointManager;
import app.storage.PathUtils;
import app.storage.StorageUtils;
import com.simple.filemanager.R;
import file.category.FileEntry;

import java.io.File;

public class DetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private FileEntry fileEntry;
    private AsyncTask sizeTask;

    /**
     * Built during construction on the main thread, so handleMessage runs there and may touch
     * views even though the totals come from the background walk.
     */
    private Handler sizeHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    // Each message carries the whole running total, not an increment, so a later
                    // message simply replaces the label.
                    long size = message.getData().getLong("SIZE");
                    ((TextView) findViewById(R.id.details_size)).setText(formatSize(size));
                    break;
            }
        }
    };

    private Context context = this;
    private MountPointManager mountPointManager = MountPointManager.getInstance();

    /**
     * Walks the tree of fileEntry.path off the UI thread. The size label grows with each file
     * counted until the walk ends or isCancelled() turns true.
     */
    private void calculateSize() {
        sizeTask = new AsyncTask() {

            private long size = 0;

            @Override
            protected Object doInBackground(Object[] params) {
                String path = (String) params[0];

                size = 0;

                countSize(path);

                return null;
            }

            // Walks the tree recursively and posts the running total after each file
            private void countSize(String path) {
                if (isCancelled()) {
                    return;
                }

                File file = new File(path);

                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // listFiles gives null for an unreadable folder or an I/O error, so such a
                    // subtree adds nothing.
                    if (files == null) {
                        return;
                    }
                    for (File f : files) {
                        if (isCancelled()) {
                            return;
                        }

                        countSize(f.getPath());
                    }
                } else {
                    // Only non-directory entries add bytes, and an update is posted per file. A
                    // folder holding 3 files of 10 bytes posts 10, 20 and 30. A tree with no files
                    // posts nothing, so the label keeps the value set in onCreate.
                    size += file.length();
                    sendSizeUpdate(size);
                }
            }
        }.execute(fileEntry.path);
    }

    /**
     * Values of 1024 or more get the binary-unit form followed by the raw count in parentheses, so
     * 2048 shows both parts while 512 shows only the R.string.size text.
     */
    private String formatSize(long size) {
        return size >= 1024 ? FileSizeUtils.formatSizeBinary(size) + " (" + context.getResources().getString(R.string.size, size) + ')'
                : context.getResources().getString(R.string.size, size);
    }

    /**
     * Called from the worker thread, it hands the total to sizeHandler under what 100 and key
     * "SIZE", as handleMessage expects.
     */
    private void sendSizeUpdate(long size) {
        Message message = new Message();
        message.what = 100;
        Bundle bundle = new Bundle();
        bundle.putLong("SIZE", size);
        message.setData(bundle);
        sizeHandler.sendMessage(message);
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
        setContentView(R.layout.activity_details);

        StorageUtils.setLightStatusBar(this, true);

        ((TextView) findViewById(R.id.screen_title)).setText(R.string.details_label);
        findViewById(R.id.button_add).setVisibility(View.INVISIBLE);

        // Without extras there is no path to show, so the screen closes, and the return keeps the
        // code below from using a null fileEntry.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();

            return;
        }

        fileEntry = StorageUtils.getFileInfo(bundle.getString("path"));
        if (fileEntry == null) {
            Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            finish();

            return;
        }

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        TextView pathView = findViewById(R.id.details_path);

        if (fileEntry.directory) {
            // The walk starts before the size label is set below, but its messages queue on this
            // same main thread. The label therefore first shows fileEntry.length and is then
            // overwritten by the totals.
            calculateSize();
        } else {
            ExtraFilesAdapter.lookupExtension(PathUtils.getExtension(fileEntry.path));
        }
        pathView.setText(fileEntry.name);
        ((TextView) findViewById(R.id.details_size)).setText(formatSize(fileEntry.length));

        // Shown as the mount label, a separator, then the description path for the entry's path.
        StringBuilder builder = new StringBuilder(context.getString(R.string.mount));
        builder.append(File.separator);
        builder.append(mountPointManager.getDescriptionPath(fileEntry.path));

        ((TextView) findViewById(R.id.details_mount)).setText(builder.toString());
        ((TextView) findViewById(R.id.details_modification)).setText(StorageUtils.formatDateTime(context, fileEntry.modified));

        ((TextView) findViewById(R.id.details_isHidden)).setText(fileEntry.hidden ? R.string.yes : R.string.no);
        ((TextView) findViewById(R.id.details_isReadable)).setText(fileEntry.readable ? R.string.yes : R.string.no);
        ((TextView) findViewById(R.id.details_isWritable)).setText(fileEntry.writable ? R.string.yes : R.string.no);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the walk, which would otherwise hold this activity until done.
        if (sizeTask != null) {
            // cancel(false) does not interrupt the thread; countSize sees isCancelled() at its
            // next check and unwinds.
            sizeTask.cancel(false);
        }
    }
}
