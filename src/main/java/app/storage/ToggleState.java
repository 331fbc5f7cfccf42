/*
 * Holds one process-wide on/off flag, off until setEnabled is called, reached through a lazily
 * created singleton.
 */
package app.storage;

public class ToggleState {

    private static ToggleState instance;
    private boolean isOpen = false;

    private ToggleState() {
    }

    public static ToggleState getInstance() {
        if (null == instance) {
            instance = new ToggleState();
        }
        return instance;
    }

    public boolean isEnabled() {
        return isOpen;
    }

    public void setEnabled(boolean enabled) {
        isOpen = enabled;
    }
}
