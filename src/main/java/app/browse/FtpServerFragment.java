/*
 * Shows and controls an FTP server service over Wi-Fi. The toggle button starts or stops
 * FTPServerService, and a charset list dialog restarts the service with the chosen charset.
 * updateUi is the single refresh point: it reads Wi-Fi and server state from FTPServerService's
 * static methods, rewrites the SSID, icon, URL, status, charset and button, and stops the service
 * when Wi-Fi or the address is missing. It is triggered by a broadcast receiver registered from
 * onResume to onPause and by updateHandler, which is registered with WifiStateObserver in
 * onActivityCreated, onStart and onResume and unregistered in onPause, onStop and onDestroy.
 */
package app.browse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simple.filemanager.R;
import com.simple.filemanager.module.ftp.FTPServerService;
import com.simple.filemanager.ui.activity.BaseActivity;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import app.storage.StorageConstants;
import ftpserver.FtpConfig;
import ftpserver.FtpHelper;
import ftpserver.WifiStateObserver;
import logging.Logger;
import valrazo.CheckBoxRecyclerView;

public class FtpServerFragment extends ContextFragment {
    private WifiManager wifiManager;
    private ImageView statusIcon;
    private TextView charsetText;
    private TextView wifiNameText;
    private TextView statusText;
    private TextView urlText;
    private Button toggleButton;
    /**
     * Set when the dialog is created and reset to null on the dismissal paths in code. The charset
     * click builds a new dialog only when this one is null or not showing.
     */
    private AlertDialog charsetDialog;
    /**
     * Set in onActivityCreated. updateUi and both click listeners use it, so they must not run
     * before that.
     */
    private Activity activity;
    /**
     * Any Wi-Fi state or connectivity broadcast triggers a full updateUi. The receiver is
     * registered in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUi();
        }
    };

    /**
     * Returns null when the manager reports no connection info.
     */
    private String getWifiSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return (wifiInfo == null) ? null : wifiInfo.getSSID();
    }

    /**
     * Views are found through the activity, so the activity's layout must contain these ids. The
     * toggle listener is attached once here.
     */
    private void initViews() {
        statusIcon = activity.findViewById(R.id.status);
        wifiNameText = activity.findViewById(R.id.wifiName);
        charsetText = activity.findViewById(R.id.charset);

        statusText = activity.findViewById(R.id.status_text);
        urlText = activity.findViewById(R.id.url);

        toggleButton = activity.findViewById(R.id.toggle);
        toggleButton.setOnClickListener(toggleClickListener);
    }

    /**
     * Multi-window mode exists only from Android N onward, so on older versions, or without an
     * activity, this returns false.
     */
    private boolean isInMultiWindow() {
        boolean multiMode = false;
        Activity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (getActivity().isInMultiWindowMode()) {
                    multiMode = true;
                }
            }
        }
        Logger.debug("FTPFragment", "isInMultiMode, multiMode:" + multiMode);
        return multiMode;
    }


    /**
     * Only warns. Callers check the storage state again themselves before starting the service.
     */
    private void showStorageWarning() {
        boolean isWritable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (!isWritable) {
            Toast warnToast = Toast.makeText(activity,
                    R.string.storage_on_warning, Toast.LENGTH_LONG);
            warnToast.setGravity(Gravity.CENTER, 0, 0);
            warnToast.show();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initViews();
        // The helper's context is set once, from the application context, and an existing one is
        // kept.
        if (FtpHelper.getContext() == null) {
            Context ctx = activity.getApplicationContext();
            if (ctx == null) {
                throw new NullPointerException("Null context!?!?!?");
            }
            FtpHelper.setContext(ctx);
        }
        charsetText.setOnClickListener(charsetClickListener);

        // The charset row is shown only while StorageConstants.isShowHiddenFiles() is true.
        // updateUi applies the same rule on every refresh.
        if (!StorageConstants.isShowHiddenFiles()) {
            charsetText.setVisibility(View.GONE);
        }
        WifiStateObserver.register(updateHandler);
        // Must be assigned before updateUi, which calls getWifiSsid when Wi-Fi is connected.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        updateUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pane, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is unregistered before the observer is released.
        WifiStateObserver.unregister(updateHandler);
        WifiStateObserver.release();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // An open charset dialog is closed when the window mode changes. A failed dismiss is only
        // logged, and the reference is dropped either way.
        if (charsetDialog != null && charsetDialog.isShowing()) {
            try {
                charsetDialog.dismiss();
            } catch (Exception e) {
                Logger.error("FTPFragment", "mFtpCharSetDialog.dismiss, e:" + e);
            }
            charsetDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WifiStateObserver.unregister(updateHandler);
        // Pairs with the registration in onResume. Unregistering a receiver that was never
        // registered throws.
        activity.unregisterReceiver(wifiReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        WifiStateObserver.register(updateHandler);
        updateUi();
        // The receiver is registered after the first updateUi, so later broadcasts only refresh an
        // already drawn screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(wifiReceiver, filter);

    }

    @Override
    public void onStart() {
        super.onStart();
        WifiStateObserver.register(updateHandler);
        updateUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        WifiStateObserver.unregister(updateHandler);
    }

    /**
     * Broadcasts and handler messages can arrive while the fragment is detached. The isAdded check
     * stops getString and view updates from running then.
     */
    public void updateUi() {
        if (!isAdded())
            return;

        final boolean wifiIsAvailable = FTPServerService.isWifiConnected();

        // Update wifi name

        if (wifiIsAvailable) {
            wifiNameText.setText(getWifiSsid());
        } else {
            wifiNameText.setText(getString(R.string.no_wifi_hint_low_case));
        }
        // Update the server status icon
        statusIcon.setImageResource(wifiIsAvailable ?
                R.drawable.ftp_status_wifi :
                R.drawable.ftp_status_no_wifi);
        boolean isServerRunning = FTPServerService.isServerRunning();
        Logger.info("FTPFragment", "updateUi, running:" + isServerRunning + ", isWifiReady:" + wifiIsAvailable);

        if (isServerRunning) {
            // Update the URL text view
            InetAddress address = FTPServerService.getWifiAddress();
            if (address != null) {
                String portStr = (FTPServerService.getPort() != 21) ? (":" + FTPServerService.getPort()) : "";
                statusText.setText(getString(R.string.ftp_wifi_running));
                urlText.setText("ftp://" + address.getHostAddress() + portStr);
                charsetText.setText(getString(R.string.charset) + FtpHelper.getCharsetDisplayName());
            } else {
                // A running server without a Wi-Fi address is stopped, and the rest of the method
                // treats it as stopped.
                Context ctx2 = activity.getApplicationContext();
                ctx2.stopService(new Intent(ctx2, FTPServerService.class));
                isServerRunning = false;
                urlText.setText("");
                statusText.setText("");
            }
        } else {
            // When the server is not running, a charset dialog left open is closed.
            if (charsetDialog != null && charsetDialog.isShowing()) {
                try {
                    charsetDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                charsetDialog = null;
            }
        }

        toggleButton.setEnabled(true);
        // Without Wi-Fi a running server is stopped and the button shows the no-Wi-Fi hint.
        // Tapping it then opens the Wi-Fi settings.
        if (wifiIsAvailable) {
            toggleButton.setText(isServerRunning ? R.string.stop_ftp : R.string.start_ftp);
        } else {
            if (FTPServerService.isServerRunning()) {
                Context ctx = activity.getApplicationContext();
                ctx.stopService(new Intent(ctx, FTPServerService.class));
            }

            toggleButton.setText(R.string.no_wifi_hint);
        }
        // Overwrites any status set above, so the final text follows the local isServerRunning
        // flag.
        statusText.setText(isServerRunning ? R.string.ftp_wifi_running : R.string.ftp_stop);
        urlText.setVisibility(isServerRunning ? View.VISIBLE : View.GONE);
        if (StorageConstants.isShowHiddenFiles()) {
            charsetText.setVisibility(isServerRunning ? View.VISIBLE : View.GONE);
        } else {
            charsetText.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order. From Android 13 (TIRAMISU), notifications must be enabled, otherwise
     * permission is requested and nothing else happens. The last error is then cleared. Without
     * Wi-Fi the Wi-Fi settings open. A root path that is not a directory ends the tap silently.
     * After that the root is set, and the service is started if it is stopped, or stopped if it is
     * running.
     */
    View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (!mgr.areNotificationsEnabled()) {
                    if (activity instanceof BaseActivity){
                        ((BaseActivity)activity).requestNotificationPermission();                    }
                    return;
                }
            }
            FtpHelper.setLastError(null);
            if (!FTPServerService.isWifiConnected()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                return;
            }
            File root = new File(FtpConfig.rootPath);
            if (!root.isDirectory())
                return;
            final Context ctx2 = activity.getApplicationContext();

            final Intent intent = new Intent(ctx2, FTPServerService.class);

            FtpHelper.setRootDir(root);
            boolean isServerRunning = FTPServerService.isServerRunning();
            if (!isServerRunning) {
                // When storage is not mounted the user sees the toast and the next check skips the
                // start.
                showStorageWarning();
                boolean isWritable = Environment.MEDIA_MOUNTED
                        .equals(Environment.getExternalStorageState());
                if (isWritable) {
                    // From Android O the service is started with startForegroundService, which
                    // obliges the service to call startForeground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ctx2.startForegroundService(intent);
                    } else {
                        ctx2.startService(intent);
                    }
                }

            } else {
                ctx2.stopService(intent);
            }
        }
    };

    private View.OnClickListener charsetClickListener = new View.OnClickListener() {
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            // Builds a new dialog only when none is showing, so repeated taps do not stack
            // dialogs.
            if (charsetDialog == null || !charsetDialog.isShowing()) {
                boolean isMultiMode = isInMultiWindow();
                LayoutInflater inflater = LayoutInflater.from(activity);
                View layout = inflater.inflate(R.layout.dialog_ftp_charset, null);
                CheckBoxRecyclerView mRecyclerView = layout.findViewById(R.id.charsetRecyclerView);
                CharsetAdapter adapter = new CharsetAdapter();
                adapter.setData(FtpConfig.getCharsets());
                mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                mRecyclerView.setAdapter(adapter);
                // The chosen charset is stored first, so it persists even when the early returns
                // below skip the restart. The server is stopped if it is running and then started
                // again only when storage is mounted. The dialog is closed only at the end of this
                // path and stays open after an early return.
                adapter.setOnItemClickListener(new CharsetAdapter.OnCharsetClickListener() {
                    @Override
                    public void onItemClick(View v2, int position) {
                        FtpHelper.setLastError(null);
                        FtpHelper.setCharset(FtpConfig.getCharsets().get(position));
                        if (!FTPServerService.isWifiConnected()) {
                            return;
                        }
                        File root = new File(FtpConfig.rootPath);
                        if (!root.isDirectory())
                            return;
                        FtpHelper.setRootDir(root);

                        final Context ctx2 = activity.getApplicationContext();
                        final Intent intent = new Intent(ctx2, FTPServerService.class);
                        boolean isServerRunning = FTPServerService.isServerRunning();
                        if (isServerRunning) {
                            ctx2.stopService(intent);
                        }
                        showStorageWarning();

                        boolean isWritable = Environment.MEDIA_MOUNTED
                                .equals(Environment.getExternalStorageState());
                        if (isWritable) {
                            ctx2.startService(intent);
                        }
                        if (charsetDialog != null) {
                            try {
                                charsetDialog.dismiss();
                            } catch (Exception e) {
                                Logger.error("FTPFragment", "mFtpCharSetDialog.dismiss, e:" + e);
                            }
                            charsetDialog = null;
                        }
                    }
                });

                // Without multi-window mode the dialog gets a title. The cancel button is added in
                // both cases.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 99);
                if (!isMultiMode) {
                    builder.setTitle(R.string.ftp_select_language).setNegativeButton(R.string.cancel, null);
                }
                builder.setView(layout).setNegativeButton(R.string.cancel, null);
                charsetDialog = builder.create();
                charsetDialog.show();
            }

        }

    };
    /**
     * Created with the looper of the thread that constructs the fragment. Message 0 drops queued
     * duplicates and refreshes once. Message 1 only drops queued copies of itself. Other codes are
     * ignored.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    removeMessages(0);
                    updateUi();
                    break;
                }
                case 1: {
                    removeMessages(1);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Lists charset names and marks the one FtpHelper currently holds. From Android O the mark is
     * an icon, before that a checked radio button.
     */
    private static class CharsetAdapter extends RecyclerView.Adapter<CharsetAdapter.CharsetViewHolder> {
        private CharsetViewHolder mHolder;
        private OnCharsetClickListener listener;
        protected List dataList;
        private List<String> mCharsetsList = new ArrayList<>();

        private LayoutInflater inflater;

        public CharsetAdapter() {
            super();
        }

        /**
         * On versions where the holder has no icon view this does nothing.
         */
        private void setIconVisible(CharsetViewHolder holder, boolean isVisible) {
            if (holder.iconView == null) {
                return;
            }
            if (isVisible) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mCharsetsList.size();
        }

        /**
         * The click listener captures the position at bind time. The current charset is read on
         * every bind. When it is null, neither marker is changed.
         */
        @Override
        public void onBindViewHolder(final CharsetViewHolder holder, final int position) {

            holder.nameText.setText(mCharsetsList.get(position));
            final String charset = FtpHelper.getCharset();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onItemClick(holder.itemView, position);
                    }
                }
            });

            if (charset != null) {
                if (holder.radioButton != null) {
                    holder.radioButton.setChecked(charset.equals(mCharsetsList.get(position)));
                }
                setIconVisible(holder, charset.equals(mCharsetsList.get(position)));
            }
        }

        /**
         * Each call inflates a new row and returns a new holder for it.
         */
        @Override
        public CharsetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.dialog_ftp_charset_item, parent, false);
            mHolder = new CharsetViewHolder(v);
            return new CharsetViewHolder(v);
        }

        /**
         * The given list is kept, not copied, and getItemCount reads it directly. The raw type
         * means elements are only assumed to be strings when bound.
         */
        public void setData(List charset) {
            mCharsetsList = charset;
            this.dataList = charset;
        }

        public void setOnItemClickListener(OnCharsetClickListener listener) {
            this.listener = listener;
        }

        public interface OnCharsetClickListener {
            void onItemClick(View v, int position);
        }


        /**
         * The same id rb_charset is read as an ImageView from Android O and as a RadioButton
         * before that. Only one of the two fields is ever set.
         */
        class CharsetViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            RadioButton radioButton;
            ImageView iconView;

            public CharsetViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.charset_name);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    iconView = itemView.findViewById(R.id.rb_charset);
                } else {
                    radioButton = itemView.findViewById(R.id.rb_charset);
                }
            }
        }
    }

}
