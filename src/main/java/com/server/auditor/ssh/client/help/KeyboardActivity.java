/*
 * Keyboard test screen that records how physical key presses arrive. While the pressed-keys field
 * has focus, dispatchKeyEvent hands every key event to handleKeyEvent2, which logs a description
 * of each key-down event, shows a modifier-plus-key label in that field and appends both to
 * resultBuffer. The buffer starts with device details from onCreate and gains a block each time
 * the add button saves the three inputs. The send menu item shares it as a plain-text intent and
 * then finishes the activity.
 */
package com.server.auditor.ssh.client.help;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.util.Date;

public class KeyboardActivity extends SshBaseFragmentActivity {

    private EditText applicationInput;
    private EditText combinationInput;
    private EditText pressedKeysInput;
    private View buttonsLayout;
    private ImageButton clearButton;
    private ImageButton addButton;
    private TextView comboTextView;
    /**
     * Report text for the whole session. It is only appended to, never trimmed, so everything
     * written since onCreate ends up in the sent message.
     */
    private StringBuilder resultBuffer = new StringBuilder();
    /**
     * Hash of the last logged description, starting at 0. Each new key-down description is
     * compared with it so that consecutive identical ones are skipped.
     */
    private int lastEventHash = 0;


    private boolean isCapsLockOn(KeyEvent event){
        return ((event.getMetaState() & KeyEvent.META_CAPS_LOCK_ON) != 0);
    }

    private boolean isCtrlOn(KeyEvent event){
        return ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0);
    }

    private boolean isFnOn(KeyEvent event){
        return ((event.getMetaState() & KeyEvent.META_FUNCTION_ON) != 0);
    }

    private boolean isNumLockOn(KeyEvent event){
        return ((event.getMetaState() & KeyEvent.META_NUM_LOCK_ON) != 0);
    }

    /**
     * Returns false for every event, because capture for this screen happens in dispatchKeyEvent
     * instead.
     */
    @Override
    protected boolean handleKeyEvent(KeyEvent event){
        return false;
    }

    /**
     * Only key-down events are described and shown, but true is returned for every event. Key-up
     * and other actions are therefore consumed too, and none of them reach the focused field or
     * normal dispatch.
     */
    private boolean handleKeyEvent2(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            final StringBuilder eventContent = new StringBuilder("\n\\* onKey event *\\\n");
            eventContent.append("Key Code: ").append(event.getKeyCode()).append("\n");
            eventContent.append("Action: ").append(event.getAction()).append("\n");
            eventContent.append("Meta State: ").append(event.getMetaState()).append("\n");
            eventContent.append("Flags: ").append(event.getFlags()).append("\n");
            // All device-related info may fail on some devices
            try {
                eventContent.append("Source: ").append(event.getSource()).append("\n");
                eventContent.append("Keyboard Type: ").append(event.getDevice().getKeyboardType()).append("\n");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Ugly avoiding of debug info duplication
            int hash = eventContent.toString().hashCode();
            // An event whose code, action, meta state, flags, source and keyboard type all match
            // the previous key-down produces the same hash and is skipped. The field and buffer
            // change only when one of these values differs.
            if(lastEventHash != hash) {

                lastEventHash = hash;
                timber.log.Timber.w(eventContent.toString());
                String keyCombo = "";

                int keyCode = event.getKeyCode();
                // getDisplayLabel gives a single char, which is 0 when the key has no printable
                // label. trim() strips that 0, so such keys take the key-code branch below.
                char[] chars = Character.toChars(event.getDisplayLabel());

                // Prefixes are added in a fixed order, so Ctrl and Shift held with the key
                // labelled A shows as "Ctrl + Shift + A".
                if(isNumLockOn(event)) {
                    keyCombo += "NumLock: ";
                }

                if(isCapsLockOn(event)) {
                    keyCombo += "CapsLock: ";
                }

                if(event.isAltPressed()) {
                    keyCombo += "Alt + ";
                }

                if(isCtrlOn(event)) {
                    keyCombo += "Ctrl + ";
                }

                if(isFnOn(event)) {
                    keyCombo += "Fn: ";
                }

                if(event.isShiftPressed()) {
                    keyCombo += "Shift + ";
                }

                if (TextUtils.isEmpty(String.valueOf(chars).trim())) {
                    switch (keyCode) {

                        // Modifier keys show only the prefix string, without their own key code.
                        // Any other unlabelled key shows the prefix followed by its numeric key
                        // code.
                        case KeyEvent.KEYCODE_NUM_LOCK:
                        case KeyEvent.KEYCODE_CAPS_LOCK:
                        case KeyEvent.KEYCODE_ALT_LEFT:
                        case KeyEvent.KEYCODE_ALT_RIGHT:
                        case KeyEvent.KEYCODE_CTRL_LEFT:
                        case KeyEvent.KEYCODE_CTRL_RIGHT:
                        case KeyEvent.KEYCODE_FUNCTION:
                        case KeyEvent.KEYCODE_SHIFT_LEFT:
                        case KeyEvent.KEYCODE_SHIFT_RIGHT:{
                            pressedKeysInput.setText(keyCombo);
                            break;
                        }
                        default: {
                            pressedKeysInput.setText(keyCombo + keyCode);
                            break;
                        }

                    }

                } else {
                    pressedKeysInput.setText(keyCombo + String.valueOf(chars));
                }

                // The label is read back after setText so the report records it exactly as shown.
                // setText also fires the text watcher, which shows the add and clear buttons.
                eventContent.append("Visualization - ").append(pressedKeysInput.getText().toString()).append("\n");
                resultBuffer.append(eventContent);


            }
        }

        return true;
    }

    /**
     * Adds the application and combination fields only when they are non-empty. Puts the account
     * username into the subject when an API key with a username exists, sends the buffer as the
     * message body and closes the screen.
     */
    private void sendTestResults() {

        if (!TextUtils.isEmpty(applicationInput.getText().toString()))
            resultBuffer.append("\n").append("Application: ").append(applicationInput.getText().toString()).append("\n");

        if (!TextUtils.isEmpty(combinationInput.getText().toString()))
            resultBuffer.append("Combination: ").append(combinationInput.getText().toString()).append("\n");

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");
        final ApiKey currentAccount = AppSettings.getInstance().getApiKey();

        if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getUsername()))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("SSH Client Keyboard Test Results from %s", currentAccount.getUsername()));
        else
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SSH Client Keyboard Test Results");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"android@support.example"});
        emailIntent.putExtra(Intent.EXTRA_TEXT, resultBuffer.toString());
        startActivity(emailIntent);
        finish();

    }

    /**
     * Header block for the report: the current date, model, board, release codename, release and
     * SDK level.
     */
    private String buildDeviceInfo() {

        return "Date: " + new Date().toString() +
               "\nDevice Model: " + Build.MODEL +
               "\nDevice Board: " + Build.BOARD +
               "\nAndroid Version: " + Build.VERSION.CODENAME + " "+ Build.VERSION.RELEASE +  " (sdk:" + Build.VERSION.SDK_INT + ")\n";

    }

    private void setupToolbar () {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.keyboard_issue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // pressedKeysInput is assigned late in onCreate. Events that arrive before then, or while
        // another field has focus, take normal dispatch and can be typed into the other inputs.
        if (pressedKeysInput != null && pressedKeysInput.isFocused()) {
              return handleKeyEvent2(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        inflateContent(R.layout.keyboard_issue_fragment);
        setupToolbar();

        buttonsLayout = findViewById(R.id.LinlayButtons);
        comboTextView = findViewById(R.id.textViewCombo);
        // Hidden until the pressed-keys field holds text; from then on the watcher below toggles
        // it.
        buttonsLayout.setVisibility(View.GONE);
        addButton = buttonsLayout.findViewById(R.id.imageButtonAdd);
        clearButton = buttonsLayout.findViewById(R.id.imageButtonClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedKeysInput.getText().clear();
            }
        });

        // Appends a test-case block with the three field values and adds a "combination -> keys in
        // app application" line to comboTextView. It then clears all three fields, and clearing
        // the pressed-keys field makes the watcher hide the buttons again. The inputs are assigned
        // below but read only at click time, after onCreate has finished.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultBuffer.append("\n\n\\* !!! TestCase Added !!! *\\\n");
                resultBuffer.append(applicationInput.getText().toString()).append("\n");
                resultBuffer.append(combinationInput.getText().toString()).append("\n");
                resultBuffer.append(pressedKeysInput.getText().toString()).append("\n\n");
                comboTextView.setText(comboTextView.getText() + "\n" + combinationInput.getText().toString() + " -> " +  pressedKeysInput.getText().toString() + " in app " + applicationInput.getText().toString());
                pressedKeysInput.getText().clear();
                combinationInput.getText().clear();
                applicationInput.getText().clear();
            }
        });

        applicationInput = findViewById(R.id.editTextApplication);
        combinationInput = findViewById(R.id.editTextCombination);
        pressedKeysInput = findViewById(R.id.editTextPressedKeys);
        // TYPE_NULL stops the input method from editing this field as text, so its content is
        // whatever handleKeyEvent2 and the buttons put there.
        pressedKeysInput.setInputType(InputType.TYPE_NULL);
        pressedKeysInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Re-applied before each text change so the field keeps TYPE_NULL however its text
                // is updated.
                pressedKeysInput.setInputType(InputType.TYPE_NULL);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The buttons are visible exactly when the field is non-empty, so add and clear
                // appear only once a key label is shown.
                if (TextUtils.isEmpty(pressedKeysInput.getText().toString()))
                    buttonsLayout.setVisibility(View.GONE);
                else
                    buttonsLayout.setVisibility(View.VISIBLE);
            }
        });

        // Written last in onCreate, so the device header is the first text in a fresh buffer.
        resultBuffer.append(buildDeviceInfo());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.keyboard_issue_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the send item is handled here; every other item, including home-up, goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.send:
                sendTestResults();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
