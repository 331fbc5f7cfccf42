/*
 * Shows an AlertDialog with one text field, a clear icon, an error line and caller-added buttons,
 * and checks the text as it changes. Callers set mode, title, text, hint and buttons before the
 * dialog is shown, because onCreate reads them once to build the view, preselect part of the text,
 * create the buttons and install the input filter. Each edit passes through the length filter
 * first and then reaches the text watcher, which toggles the clear icon, validates the text for
 * the mode and enables or disables the positive button. A button press hands the trimmed text to
 * that button's callback; an empty reply closes the dialog and any other reply is shown in the
 * error line.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.simple.filemanager.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class InputDialog extends AlertDialog implements View.OnClickListener {
    private static final String TAG = InputDialog.class.getName();
    private String title;
    private String text;
    private String hint;
    private List<ButtonAction> buttons;
    private EditText inputView;
    private TextView errorView;
    private ImageView clearButton;
    /**
     * Bound to the looper of the thread that constructs the dialog; onStop empties its queue so a
     * pending keyboard request cannot run after the dialog stops.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until onCreate defaults it to NORMAL; validateInput, updateOkButton and
     * applyLengthFilter switch on it, so it must be non-null before the first text change.
     */
    private InputMode mode = null;
    /**
     * When true, file and directory names also reject # % & ^ { and }, on top of / \ : * ? " < > |
     * and tab.
     */
    private boolean strictFilenames = false;
    /**
     * Shared by the text watcher and the length filter, so the leading-dot toast appears at most
     * once per dialog instance.
     */
    private boolean dotWarningShown = false;

    public static enum InputMode {
        NORMAL,
        PASSWORD,
        FILENAME,
        DIRNAME,
        DECOMPRESS;
    }

    /**
     * Pairs an AlertDialog button slot (BUTTON_POSITIVE or BUTTON_NEGATIVE) with its label
     * resource and callback; onCreate creates the buttons from this list and setupButtons wires
     * the callbacks.
     */
    private static class ButtonAction {
        int id;
        int textRes;
        ButtonCallback callback;

        ButtonAction(int id, int textRes, ButtonCallback callback) {
            this.id = id;
            this.textRes = textRes;
            this.callback = callback;
        }
    }

    /**
     * Call before the dialog is shown: the mode at onCreate decides which input filter is
     * installed, while later changes only affect validation.
     */
    public void setMode(InputMode m) {
        mode = m;
    }

    /**
     * The returned string decides the outcome: null or empty dismisses the dialog, anything else
     * is shown in the error line and the dialog stays open.
     */
    public interface ButtonCallback {
        String onResult(View v, int buttonId, CharSequence text);
    }

    public InputDialog(Context context) {
        this(context, null, null);
    }

    public InputDialog(Context context, String title, String text) {
        super(context);
        this.title = title;
        this.text = text;
        buttons = new ArrayList<>();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            updateClearButton();
            validateInput(text);
            // Also fires for the initial text, which onCreate sets before the length filter
            // exists, so a preset name like ".nomedia" triggers the warning too.
            if (!text.toString().isEmpty() && text.charAt(0) == '.'
                    && !dotWarningShown) {
                Toast.makeText(getContext(), R.string.dot_warning, Toast.LENGTH_SHORT).show();
                dotWarningShown = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Also wipes the error line, so a callback's error message disappears as soon as the user
     * edits the text.
     */
    private void updateClearButton() {
        boolean textEmpty = TextUtils.isEmpty(this.inputView.getText());
        clearButton.setVisibility(textEmpty ? View.GONE : View.VISIBLE);
        errorView.setText("");
    }

    private void validateInput(CharSequence text) {
        boolean error;
        // The patterns match a whole string containing any forbidden character: in FILENAME mode
        // "a/b" is an error, which disables the positive button and shows a toast on every change
        // while it stays invalid, whereas "a.b" passes.
        switch (mode) {
            case DIRNAME:
            case FILENAME:
            case DECOMPRESS:
                String invalid = strictFilenames ?
                        ".*[/\\\\:*?\"<>|\t#%&^{}].*" :
                        ".*[/\\\\:*?\"<>|\t].*";
                error = !TextUtils.isEmpty(text) && text.toString().matches(invalid);
                break;
            case PASSWORD:
            case NORMAL:
                error = false;
                break;
            default:
                error = true;
        }
        // getButton can return null here when onCreate's setText fires the watcher before
        // super.onCreate has built the buttons.
        if (text.toString().length() > 0 && !error) {
            Button btn = getButton(DialogInterface.BUTTON_POSITIVE);
            if (btn != null) {
                btn.setEnabled(true);
            }
        } else {
            Button btn = getButton(DialogInterface.BUTTON_POSITIVE);
            if (btn != null) {
                btn.setEnabled(false);
            }
            errorView.setText("");
        }
        if (error) {
            Toast.makeText(getContext(), R.string.invalid_filename, Toast.LENGTH_SHORT).show();
        }
    }

    // Approximate UTF-8 byte count of the string.
    private int byteLength(String inStr) {
        if (inStr == null || inStr.isEmpty()) {
            return 0;
        }
        int len = inStr.length();
        int inStrSize = 0;
        for (int i = 0; i < len; i++) {
            char ch = inStr.charAt(i);
            // Counts 1 byte for 0x01..0x7E, 2 up to 0x7FF and 3 above, per char: "aé中" gives 1 + 2
            // + 3 = 6. A surrogate pair's low half adds 1 to its high half's 3, the pair's 4 bytes.
            if (ch >= 0x0001 && ch <= 0x007e) {
                inStrSize += 1;
            } else if (i > 0 && Character.isSurrogatePair(inStr.charAt(i - 1), ch)) {
                inStrSize += 1;
            } else {
                if (ch > 0x07ff) {
                    inStrSize += 3;
                } else {
                    inStrSize += 2;
                }
            }
        }
        Logger.debug(TAG, "getStrBytesNum, inStr size =" + inStrSize + ",inStr =" + inStr);
        return inStrSize;
    }

    /**
     * Runs after super.onCreate so getButton returns the created buttons; each click handler
     * dismisses the dialog when the callback's result is empty and otherwise keeps it open with
     * the message shown.
     */
    private void setupButtons() {
        for (int i = 0; i < buttons.size(); i++) {
            final ButtonAction action = buttons.get(i);
            Button btn = getButton(action.id);
            if (btn != null && action.callback != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String errStr = action.callback.onResult(v, action.id,
                                inputView.getText().toString().trim());
                        if (TextUtils.isEmpty(errStr)) {
                            dismiss();
                        } else {
                            errorView.setText(errStr);
                        }
                    }
                });
            }
        }
        updateOkButton();
        updateClearButton();
        // The filter only affects edits made from here on; the initial text was set earlier in
        // onCreate.
        applyLengthFilter(inputView, 255);
    }

    /**
     * Only checks emptiness: in NORMAL mode the positive button starts enabled even with empty
     * text, in the other modes it starts disabled until something is typed.
     */
    private void updateOkButton() {
        CharSequence chars = this.inputView.getText();
        boolean enabled;
        switch (this.mode) {
            case FILENAME:
            case DIRNAME:
            case DECOMPRESS:
            case PASSWORD:
                enabled = true;
                if ((TextUtils.isEmpty(chars))) {
                    enabled = false;
                }
                break;
            default:
                enabled = true;
        }
        Button button = getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    private void clearText() {
        // Goes through the text watcher, which in turn disables the positive button for the now
        // empty text.
        inputView.setText("");
        clearButton.setVisibility(View.GONE);
    }

    /**
     * Limits the input length; in the file name modes the length is counted in UTF-8 bytes.
     */
    private void applyLengthFilter(EditText editText, int maxLength) {
        InputFilter.LengthFilter filter = null;
        switch (this.mode) {
            case FILENAME:
            case DIRNAME:
            case DECOMPRESS:
                filter = new InputFilter.LengthFilter(maxLength) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        // Sizes cover the whole current text and the whole source in UTF-8 bytes;
                        // if that encoding is unsupported the char count is used instead.
                        int oldSize = 0;
                        int newSize = 0;
                        String tempOldStr = null;
                        String tempNewStr = null;
                        if (inputView != null) {
                            tempOldStr = inputView.getText().toString();
                            try {
                                oldSize = tempOldStr.getBytes("UTF-8").length;
                                Logger.debug(TAG, "filter,oldSize=" + oldSize + ",oldText=" + tempOldStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                oldSize = tempOldStr.length();
                            }
                        }
                        if (source != null) {
                            tempNewStr = source.toString();
                            try {
                                newSize = tempNewStr.getBytes("UTF-8").length;
                                Logger.debug(TAG, "filter,newSize=" + newSize + ",newText =" + tempNewStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                newSize = tempNewStr.length();
                            }
                        }

                        String result = "";
                        // Example with maxLength 255: current text of 252 bytes and a paste of
                        // "ab中" (5 bytes) gives 257 > 255, so this branch trims the paste instead
                        // of inserting it whole.
                        if (source != null && source.length() > 0
                                && (oldSize + newSize) > maxLength) {
                            Logger.debug(TAG, "oldSize + newSize) > maxLength,source.length()="
                                    + source.length());

                            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            boolean hasVibrator = vibrator.hasVibrator();
                            if (hasVibrator) {
                                vibrator.vibrate(new long[]{100, 100}, -1);
                            }
                            Logger.error(TAG, "input out of range,hasVibrator:" + hasVibrator);

                            // Bytes of the range being replaced (dest from dstart to dend) return
                            // to the budget; in the example nothing is replaced, so leftByte is
                            // 255 - 252 = 3.
                            int leftByte = maxLength - oldSize + byteLength(dest.subSequence(dstart, dend).toString());
                            int maxBytes = leftByte;
                            result = "";
                            boolean finished = false;
                            String oneChar = "";
                            int i = 0;
                            // Takes chars while the running result fits: 'a' leaves 2 bytes, 'b'
                            // leaves 1, then "ab中" would need 5 > 3 bytes, so the loop stops with
                            // result "ab".
                            for (; i < tempNewStr.length(); i++) {
                                if (leftByte <= 0) {
                                    break;
                                }
                                oneChar = String.valueOf(tempNewStr.charAt(i));

                                if (byteLength(result + oneChar) > maxBytes) {
                                    Logger.debug(TAG, "not add char any more because of beyond max " +
                                            "length if added this char.");
                                    finished = true;
                                    break;
                                }
                                result += oneChar;
                                leftByte -= byteLength(oneChar);
                            }

                            // Leaves oneChar holding the first char not taken, which the next
                            // check compares with the last kept char.
                            if (i < tempNewStr.length() && !finished) {
                                oneChar = String.valueOf(tempNewStr.charAt(i));
                            }

                            // If the last kept char and the next one form a surrogate pair,
                            // byteLength counts them together as 4 instead of 3 + 3, so the sums
                            // differ and the high half is dropped rather than inserting half a
                            // character.
                            if (result.length() > 0) {
                                String end_char = result.substring(result.length() - 1, result.length());
                                int end_len = byteLength(end_char);
                                int new_len = byteLength(oneChar);
                                int total_len = byteLength(end_char + oneChar);
                                if (end_len + new_len != total_len) {
                                    Logger.debug(TAG, "do not seperate one whole code into two part");
                                    if (result.length() == 1) {
                                        result = "";
                                    } else {
                                        result = result.substring(0, result.length() - 1);
                                    }
                                }
                            }
                            // The EditText inserts just this returned text, so an empty string
                            // inserts nothing.
                            return result;
                        } else {
                            // Within the byte limit, the warning fires only for a dot typed at
                            // position 0, and the inherited char-count check of LengthFilter still
                            // runs.
                            if (source != null && source.length() > 0 && !dotWarningShown
                                    && (dstart == 0 && source.charAt(0) == '.')) {
                                Toast.makeText(getContext(), R.string.dot_warning, Toast.LENGTH_SHORT).show();
                                dotWarningShown = true;
                            }
                            return source != null ? super.filter(source, start, end, dest, dstart, dend) : "";
                        }
                    }
                };
                break;
            // Passwords and plain text are capped at 255 chars, with no byte counting.
            case PASSWORD:
            case NORMAL:
                filter = new InputFilter.LengthFilter(maxLength);
                break;
        }

        // Replaces the view's whole filter array, so this is the field's one input filter
        // afterwards.
        editText.setFilters(new InputFilter[]{filter});
    }

    public void addNegativeButton(int textRes, ButtonCallback callback) {
        buttons.add(new ButtonAction(BUTTON_NEGATIVE, textRes, callback));
    }

    public void addPositiveButton(int textRes, ButtonCallback callback) {
        buttons.add(new ButtonAction(BUTTON_POSITIVE, textRes, callback));
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard first, while inputView still has a window token.
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == this.clearButton) {
            clearText();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.input_dialog, null);
        inputView = view.findViewById(R.id.input);
        errorView = view.findViewById(R.id.error);
        clearButton = view.findViewById(R.id.clear);

        inputView.addTextChangedListener(textWatcher);
        errorView.setText("");
        // Must happen before setText below, because the watcher switches on mode and a switch on a
        // null enum throws.
        if (this.mode == null) {
            this.mode = InputMode.NORMAL;
        }

        this.clearButton.setOnClickListener(this);

        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        inputView.setText(text);

        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        }

        if (!TextUtils.isEmpty(title)) {
            super.setTitle(title);
        }
        setView(view);

        // Preselects the part usually edited: in FILENAME mode "photo.jpg" selects 0 to 5,
        // "photo"; in DIRNAME and DECOMPRESS mode, or for text without a dot, the whole text is
        // selected.
        int dotIdx = (mode == InputMode.DECOMPRESS || mode == InputMode.DIRNAME)
                ? text.length() : text.lastIndexOf(".");
        if (dotIdx < 0) {
            dotIdx = text.length();
        }

        Selection.setSelection(inputView.getText(), 0, dotIdx);

        // A null listener only makes AlertDialog create the button; setupButtons later installs
        // the real click handling.
        for (int i = 0; i < buttons.size(); i++) {
            ButtonAction action = buttons.get(i);
            setButton(action.id, getContext().getString(action.textRes),
                    (DialogInterface.OnClickListener) null);
        }
        // Builds the dialog, including the buttons from the setButton calls above; getButton
        // returns null before this.
        super.onCreate(savedInstanceState);

        setupButtons();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is taken at once, but the keyboard is requested 100 ms later through handler, so
        // onStop can still cancel it.
        if (hasFocus) {
            inputView.setFocusable(true);
            inputView.setFocusableInTouchMode(true);
            inputView.requestFocus();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(inputView,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 100);
        }
    }

    /**
     * Null until onCreate has inflated the layout.
     */
    public EditText getInputView() {
        return inputView;
    }

    @Override
    public void setTitle(int titleId) {
        // Only stores the string; onCreate applies it, so calling this after the dialog is shown
        // leaves the displayed title unchanged.
        title = getContext().getString(titleId);
    }

    public void setText(String text) {
        // Read once in onCreate; later calls do not change the field's text.
        this.text = text;
    }

    public void setHint(int hintId) {
        this.hint = getContext().getString(hintId);
    }
}
