/*
 * Lets the user turn a typed message and key into an encrypted string with JEncryption, then
 * share, copy or save it. onCreateView makes the external-storage folder for saved messages, binds
 * the three text fields and wires every button. Each button reads the current field text when
 * clicked, and secretText is where encryptText puts the result that sharing, copying and saving
 * use. Saving goes through a popup whose Yes listener writes a text file into
 * encryptDirectoryPath. Back presses arrive from CustomTabActivity, which this fragment registers
 * with in onViewCreated, and a second press restarts MainActivity.
 */
package com.pelterio.dkadu.secretmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvifen.mclean.AppConstants;
import com.pelterio.dkadu.secretmessage.util.AppUtil;
import com.pelterio.dkadu.secretmessage.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class EncodeFragment extends Fragment implements OnBackPressedListener, TabChangedListener {

    /**
     * Host activity captured in onCreateView; the share listener uses it for the installed-app
     * check.
     */
    private Activity context;
    private View view;
    private EditText editText;
    private EditText saltText;
    private EditText secretText;
    /**
     * Save popup built by initiatePopupWindow; the Yes and No listeners dismiss it, so they only
     * work once it has been shown.
     */
    private PopupWindow pwindo;
    /**
     * File-name field inside the popup; it stays null until the popup has been built.
     */
    private EditText encStorePathText;
    private Button btnYesPopup;
    private Button btnNoPopup;
    /**
     * Counts back presses since the view was last created; onBackPressed acts only on the values 1
     * and 2.
     */
    private int backCount=0;
    /**
     * External-storage root plus AppConstants.ENC_MSG_DIR_PATH; it is set in onCreateView and is
     * the folder that saved .txt files go into.
     */
    private String encryptDirectoryPath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The save folder is worked out and created if absent each time the view is inflated,
        // before any button can write into it.
        String primaryExternalStorage = Environment.getExternalStorageDirectory().toString();
        encryptDirectoryPath = primaryExternalStorage+AppConstants.ENC_MSG_DIR_PATH;

        File encryptDir = new File(encryptDirectoryPath);
        if(!encryptDir.exists()) {
            encryptDir.mkdirs();
        }

        context = getActivity();

        // Resetting here means a recreated view needs two fresh back presses to exit.
        backCount=0;
        view = inflater.inflate(R.layout.fragment_encode, container, false);
        editText = (EditText) view.findViewById(R.id.editText);
        saltText = (EditText) view.findViewById(R.id.saltText);
        secretText = (EditText) view.findViewById(R.id.secretText);





        Button encButton = (Button)view.findViewById(R.id.encButton);
        encButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                encryptText();

            }});

        ImageButton share = (ImageButton) view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sends straight to one app: the hard-coded package is checked first, and a toast
                // is shown instead when it is not installed.
                boolean appInstalled = AppUtil.appInstalledOrNot(context, "com.whatsapp");
                if (appInstalled) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String secretMsg = secretText.getText().toString();
                    sendIntent.putExtra(Intent.EXTRA_TEXT,secretMsg);
                    // An empty result only puts the error into secretText's hint; the extra was
                    // already added above, but the intent is then dropped unsent.
                    if (StringUtil.isStringNull(secretMsg)) {
                        secretText.setHint(AppConstants.ERR_NO_ENCRYPT);
                    } else {
                        sendIntent.setType("text/plain");
                        // setPackage delivers the intent to that app directly, with no chooser.
                        sendIntent.setPackage("com.whatsapp");

                        startActivity(sendIntent);
                    }

                } else {
                    Toast toast= Toast.makeText(view.getContext(), AppConstants.NO_WHATSAPP, Toast.LENGTH_LONG);
                    toast.show();
                }
            }});

        ImageButton shareVia = (ImageButton) view.findViewById(R.id.sharevia);
        shareVia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unlike the button above, this goes through the system chooser, so any app that
                // accepts text/plain can receive it.
                Intent generalShareIntent = new Intent();
                generalShareIntent.setAction(Intent.ACTION_SEND);
                generalShareIntent.setType("text/plain");

                String secretMsg = secretText.getText().toString();
                if (StringUtil.isStringNull(secretMsg)) {
                    secretText.setHint(AppConstants.ERR_NO_ENCRYPT);
                } else {
                    generalShareIntent.putExtra(Intent.EXTRA_TEXT,secretMsg);
                    startActivity(Intent.createChooser(generalShareIntent, "Share via"));

                }


            }});

        ImageButton copyEncBtn = (ImageButton) view.findViewById(R.id.copyEncBtn);
        copyEncBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String secretMsg = secretText.getText().toString();
                // With nothing encrypted, the keyboard goes to the first missing input. For
                // example, with message "hi" and no key it opens on saltText and the toast ends
                // with AppConstants.ERR_ENTER_KEY.
                if (StringUtil.isStringNull(secretMsg)) {
                    String errMsg = AppConstants.ERR_TXT_TO_ENCRYPT;
                    String plainMsg = editText.getText().toString();
                    if (plainMsg==null || plainMsg.length()==0) {
                        showKeyboard(editText);
                    } else {
                        showKeyboard(saltText);
                        errMsg = AppConstants.ERR_ENTER_KEY;
                    }
                    Toast toast= Toast.makeText(view.getContext(), "Nothing is encrypted yet \n"+errMsg, Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    // API levels below 11 only have the older android.text.ClipboardManager; from
                    // 11 on the ClipData form is used.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(context.CLIPBOARD_SERVICE);
                        clipboard.setText(secretMsg);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", secretMsg);
                        clipboard.setPrimaryClip(clip);
                    }

                    Toast toast= Toast.makeText(view.getContext(), "Encrypted message copied", Toast.LENGTH_LONG);
                    toast.show();
                }
            }});

        ImageButton saveBtn = (ImageButton) view.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String secretMsg = secretText.getText().toString();
                String plainMsg = editText.getText().toString();
                // Same guard as the copy button; the file-name popup opens only once secretText
                // holds a result.
                if (StringUtil.isStringNull(secretMsg)) {
                    String errMsg = AppConstants.ERR_TXT_TO_ENCRYPT;

                    if (StringUtil.isStringNull(plainMsg)) {
                        showKeyboard(editText);
                    } else {
                        showKeyboard(saltText);
                        errMsg = AppConstants.ERR_ENTER_KEY;
                    }
                    Toast toast= Toast.makeText(view.getContext(), "Nothing is encrypted yet\n"+errMsg, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    initiatePopupWindow();
                }
            }});

        ImageButton shareKeyVia = (ImageButton) view.findViewById(R.id.sharekeyvia);
        shareKeyVia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent generalShareIntent = new Intent();
                generalShareIntent.setAction(Intent.ACTION_SEND);
                generalShareIntent.setType("text/plain");

                // Shares the key field rather than the encrypted text; an empty key only sets the
                // hint.
                String saltTex = saltText.getText().toString();
                if (StringUtil.isStringNull(saltTex)) {
                    saltText.setHint(AppConstants.ERR_ENTER_KEY);
                } else {
                    generalShareIntent.putExtra(Intent.EXTRA_TEXT,saltTex);
                    startActivity(Intent.createChooser(generalShareIntent, "Share via"));

                }
            }});

        ImageButton refreshBtn = (ImageButton) view.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears all three fields; a file saved earlier is left as it is.
                editText.setText("");
                saltText.setText("");
                secretText.setText("");
            }});

        return view;
    }

    /**
     * Checks the message first, then the key, and puts the error into the hint of the first empty
     * one. Only with both present does JEncryption.enCryptMessage run (key first, then message).
     * The result then goes into secretText and the keyboard is closed.
     */
    public void encryptText() {
        JEncryption encrypt = new JEncryption();

        String plainMessage = editText.getText().toString();
        if (StringUtil.isStringNull(plainMessage)) {
            editText.setHint(AppConstants.ERR_TXT_TO_ENCRYPT);
        } else {
            String salt = saltText.getText().toString();
            if (StringUtil.isStringNull(salt)) {
                saltText.setHint(AppConstants.ERR_ENTER_KEY);
            } else {
                String encryptMsg = encrypt.enCryptMessage(salt, plainMessage);
                secretText.setText(encryptMsg);
                hideKeybord();
            }

        }

    }

    /**
     * Puts the cursor at the trimmed text length, focuses the field and, 200 ms later through a
     * Handler on the calling thread, asks InputMethodManager to show the keyboard, so the focus
     * change is applied before the keyboard appears. For example, text "abc  " gives len 3, which
     * leaves the cursor after "c" and not at the very end.
     */
    public void showKeyboard(final EditText editText) {
        int len = editText.getText().toString().trim().length();
        editText.requestFocus();
        editText.setSelection(len);
        editText.setFocusable(true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }

        }, 200);
    }

    /**
     * Hides the keyboard using the window token of whichever view in the activity currently has
     * focus.
     */
    public void hideKeybord(){
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Builds the save popup from R.layout.screen_popup, shows it centred, wires Yes and No and
     * opens the keyboard on the file-name field. Any exception while building is only printed.
     */
    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(this.getActivity().LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.screen_popup, (ViewGroup) view.findViewById(R.id.popup_element));

            // Measuring with UNSPECIFIED lets the layout work out its own size before the
            // WRAP_CONTENT window is created.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The final true makes the popup focusable, which its EditText needs in order to take
            // typing.
            pwindo = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            pwindo.showAtLocation(layout, Gravity.CENTER, 0,0);

            btnYesPopup= (Button) layout.findViewById(R.id.btnYesPopup);
            btnYesPopup.setOnClickListener(yes_button_click_listener);

            TextView textPath = (TextView) layout.findViewById(R.id.textPath);
            String descText = "Save @ /EncryptStore/data/encrypted";
            textPath.setText(descText);

            encStorePathText = (EditText) layout.findViewById(R.id.encStorePathText);
            showKeyboard(encStorePathText);

            btnNoPopup = (Button) layout.findViewById(R.id.btnNoPopup);
            btnNoPopup.setOnClickListener(no_button_click_listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the popup without writing anything.
     */
    private View.OnClickListener no_button_click_listener = new View.OnClickListener() {
        public void onClick(View v) {
            pwindo.dismiss();
        }


    };



    /**
     * Writes the original message, key and encrypted text as three labelled lines in UTF-8 to
     * encryptDirectoryPath/<name>.txt, replacing any file with that name. For example, the name
     * "note" gives ".../note.txt".
     */
    private View.OnClickListener yes_button_click_listener = new View.OnClickListener() {
        public void onClick(View v) {

            Writer writer = null;
            String secretMsg = secretText.getText().toString();
            String plainMsg = editText.getText().toString();
            String fileName = encStorePathText.getText().toString()+".txt";
            // An empty name only sets the hint and leaves the popup open.
            if (StringUtil.isStringNull(encStorePathText.getText().toString())) {
                encStorePathText.setHint("Enter File Name");
            } else {
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(encryptDirectoryPath + "/" + fileName), "utf-8"));
                    writer.write( "Original Message : "+plainMsg);
                    writer.write( "\nKey : "+saltText.getText().toString());
                    writer.write( "\nEncrypted Message : "+secretMsg);
                    writer.flush();
                } catch (IOException ex) {
                    Toast toast= Toast.makeText(view.getContext(), "File not saved", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                } finally {
                    // Runs on both paths; any exception from closing is swallowed.
                    try {writer.close();} catch (Exception ex) {}
                }
                Toast toast= Toast.makeText(view.getContext(), "File saved", Toast.LENGTH_LONG);
                toast.show();
                pwindo.dismiss();
            }
        }


    };

    @Override
    public void doBack() {
        onBackPressed();
    }

    /**
     * The first press only warns. The second finishes the host activity and starts MainActivity
     * without animation. Later presses match neither branch and do nothing.
     */
    public void onBackPressed(){
        backCount++;
        if (backCount==1) {
            Toast toast= Toast.makeText(view.getContext(), "Press back again to EXIT", Toast.LENGTH_LONG);
            toast.show();
        } else if (backCount==2) {
            super.getActivity().finish();
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
    }

    /**
     * Nothing is refreshed for this tab when tabs change.
     */
    @Override
    public void doRefreshScreen() {

    }

    /**
     * Registers this fragment with the host through the encode back-press and tab-change setters;
     * the cast requires the host to be a CustomTabActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CustomTabActivity)getActivity()).setEncOnBackPressedListener(this);
        ((CustomTabActivity)getActivity()).setEncTabChangedListener(this);
    }
}
