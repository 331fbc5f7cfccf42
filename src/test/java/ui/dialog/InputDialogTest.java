package ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    private InputDialog show(InputDialog.InputMode mode) {
        InputDialog dialog = new InputDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setMode(mode);
        dialog.setText("secret");
        dialog.show();
        return dialog;
    }

    @Test
    public void passwordModeHidesWhatIsTyped() {
        assertTrue(show(InputDialog.InputMode.PASSWORD).getInputView().getTransformationMethod()
                instanceof PasswordTransformationMethod);
        assertFalse(show(InputDialog.InputMode.FILENAME).getInputView().getTransformationMethod()
                instanceof PasswordTransformationMethod);
    }
}
