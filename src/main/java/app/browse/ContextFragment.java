/*
 * Base fragment that stores the hosting activity's application context in onCreate and keeps an
 * active flag that subclasses read, for example before reloading on resume.
 */
package app.browse;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public abstract class ContextFragment extends Fragment {
    private final static String LOG_TAG = ContextFragment.class.getName();
    protected Context context;
    protected boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
    }
}
