/*
 * Robolectric tests of the message tabs, where text is hidden with a key in EncodeFragment and
 * found in DecodeFragment. hideMessage and seekMessage type into the fields as a user would and
 * tap the button; the tests then read fields, hints, toasts, popups, the clipboard and started
 * intents. They cover the round trip, empty input, saving through the name popup, copy, chooser
 * and direct sends, and refresh.
 */
package com.pelterio.dkadu.secretmessage;

import static com.pelterio.dkadu.secretmessage.UserSteps.click;
import static com.pelterio.dkadu.secretmessage.UserSteps.field;
import static com.pelterio.dkadu.secretmessage.UserSteps.fragment;
import static com.pelterio.dkadu.secretmessage.UserSteps.openTabs;
import static com.pelterio.dkadu.secretmessage.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessageTabsTest {

    private CustomTabActivity tabs;
    private EncodeFragment hide;
    private DecodeFragment seek;

    @Before
    public void openMessageTabs() {
        tabs = openTabs(R.id.textBtn);
        hide = fragment(tabs, EncodeFragment.class);
        seek = fragment(tabs, DecodeFragment.class);
    }

    private String hideMessage(String message, String key) {
        type(hide, R.id.editText, message);
        type(hide, R.id.saltText, key);
        click(hide, R.id.encButton);
        // The result is whatever secretText shows after the tap, empty if nothing was hidden.
        return text(hide, R.id.secretText);
    }

    private void seekMessage(String secret, String key) {
        type(seek, R.id.editText, secret);
        type(seek, R.id.saltText, key);
        click(seek, R.id.decButton);
    }

    private static String text(Fragment fragment, int id) {
        return field(fragment, id).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private Intent chooserTarget() {
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void hiddenMessageIsFoundAgainWithTheSameKeyOnly() {
        String secret = hideMessage("meet at noon", "k3y");
        assertFalse(secret.isEmpty());
        assertFalse(secret.contains("meet at noon"));
        // Hiding the same message with the same key twice must give different secret texts, so the
        // output cannot be deterministic.
        assertNotEquals("the secret text changes each time", secret, hideMessage("meet at noon", "k3y"));

        seekMessage(secret, "k3y");
        assertEquals("meet at noon", text(seek, R.id.decryptedText));

        // Clearing first proves that the failed seek below writes nothing rather than leaving the
        // earlier result.
        type(seek, R.id.decryptedText, "");
        seekMessage(secret, "k3z");
        // A one-character change to the key must fail with this toast instead of showing wrong
        // text.
        assertEquals("Please enter correct key/message.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(seek, R.id.decryptedText));
    }

    @Test
    public void emptyMessageOrKeySetsTheFieldsHint() {
        // A message of just a space counts as empty and only sets the hint.
        hideMessage(" ", "k3y");
        assertEquals("Please Enter text to Encrypt", field(hide, R.id.editText).getHint().toString());
        hideMessage("hello", "");
        assertEquals("Please enter key", field(hide, R.id.saltText).getHint().toString());
        // With the key missing nothing is hidden, so secretText stays empty.
        assertEquals("", text(hide, R.id.secretText));

        seekMessage("", "k3y");
        assertEquals("Nothing to decrypt", field(seek, R.id.editText).getHint().toString());
    }

    @Test
    public void saveWritesTheThreeLinesUnderEncryptStore() throws Exception {
        String secret = hideMessage("meet at noon", "k3y");
        File saved = new File(Environment.getExternalStorageDirectory(), "EncryptStore/data/encrypted/plan.txt");
        // delete succeeds only on an empty folder; removing it makes the first save fail with a
        // toast while the popup stays open for a retry.
        assertTrue(saved.getParentFile().delete());
        click(hide, R.id.saveBtn);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.encStorePathText)).setText("plan");
        popup.getContentView().findViewById(R.id.btnYesPopup).performClick();
        assertEquals("File not saved", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        // Once the folder exists again, the same tap saves and closes the popup.
        assertTrue(saved.getParentFile().mkdirs());
        popup.getContentView().findViewById(R.id.btnYesPopup).performClick();
        assertFalse(popup.isShowing());
        // The hide tab saves three lines: original, key, then secret text.
        assertEquals("Original Message : meet at noon\nKey : k3y\nEncrypted Message : " + secret,
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        seekMessage(secret, "k3y");
        click(seek, R.id.saveBtn);
        popup = latestPopup();
        EditText name = (EditText) popup.getContentView().findViewById(R.id.encStorePathText);
        // An empty name only sets the hint and keeps the popup open.
        popup.getContentView().findViewById(R.id.btnYesPopup).performClick();
        assertEquals("Enter File Name", name.getHint().toString());
        assertTrue(popup.isShowing());
        name.setText("plan");
        saved = new File(Environment.getExternalStorageDirectory(), "EncryptStore/data/decrypted/plan.txt");
        assertTrue(saved.getParentFile().delete());
        popup.getContentView().findViewById(R.id.btnYesPopup).performClick();
        assertEquals("File not saved", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        assertTrue(saved.getParentFile().mkdirs());
        popup.getContentView().findViewById(R.id.btnYesPopup).performClick();
        // The seek tab saves the same three lines in reverse order.
        assertEquals("Encrypted Message : " + secret + "\nKey : k3y\nOriginal Message : meet at noon",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Exactly one file shows that the failed attempts left nothing behind.
        assertEquals(1, saved.getParentFile().list().length);
    }

    @Test
    public void withNothingHiddenOrFoundSaveCopyAndShareSaySo() {
        // Kept so the check below shows that neither save nor copy opened a popup.
        PopupWindow before = latestPopup();
        click(hide, R.id.saveBtn);
        assertEquals("Nothing is encrypted yet\nPlease Enter text to Encrypt", ShadowToast.getTextOfLatestToast());
        // Text is typed but no key, so nothing is decrypted and copy has nothing to copy.
        type(seek, R.id.editText, "c2VjcmV0");
        click(seek, R.id.copyDecBtn);
        assertEquals("Nothing is decrypted yet \nPlease enter key", ShadowToast.getTextOfLatestToast());
        assertEquals(before, latestPopup());

        // Share with nothing hidden only sets the secretText hint; share-key with no key sets the
        // key hint.
        click(hide, R.id.sharevia);
        assertEquals("Nothing is encrypted yet", field(hide, R.id.secretText).getHint().toString());
        click(hide, R.id.sharekeyvia);
        assertEquals("Please enter key", field(hide, R.id.saltText).getHint().toString());
        // None of these taps may start an activity.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void copyAndShareViaHandOnTheText() {
        String secret = hideMessage("meet at noon", "k3y");
        click(hide, R.id.copyEncBtn);
        ClipboardManager clipboard = (ClipboardManager) tabs.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the secret text as the clip's first item.
        assertEquals(secret, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(hide, R.id.sharevia);
        // chooserTarget unwraps the intent the chooser would send.
        assertEquals(secret, chooserTarget().getStringExtra(Intent.EXTRA_TEXT));
        click(hide, R.id.sharekeyvia);
        assertEquals("k3y", chooserTarget().getStringExtra(Intent.EXTRA_TEXT));

        seekMessage(secret, "k3y");
        click(seek, R.id.copyDecBtn);
        assertEquals("meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(seek, R.id.sharevia);
        assertEquals("meet at noon", chooserTarget().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsAppSendsOnlyWhenInstalled() {
        String secret = hideMessage("meet at noon", "k3y");
        // With the package not installed, share only toasts and starts nothing.
        click(hide, R.id.share);
        assertEquals("Whatsapp not installed on device.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a PackageInfo under that name makes the package manager find it, so the next
        // share sends ACTION_SEND straight to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        click(hide, R.id.share);
        Intent sent = shadowOf(tabs).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(secret, sent.getStringExtra(Intent.EXTRA_TEXT));

        // The seek tab sends the found message, not the secret text.
        seekMessage(secret, "k3y");
        click(seek, R.id.share);
        sent = shadowOf(tabs).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("meet at noon", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshClearsTheFields() {
        hideMessage("meet at noon", "k3y");
        click(hide, R.id.refreshBtn);
        // The seek is run only to fill its fields before refresh clears them.
        seekMessage("c2VjcmV0", "k3y");
        click(seek, R.id.refreshBtn);
        // Refresh empties the message and key fields of both tabs.
        for (Fragment tab : new Fragment[] {hide, seek}) {
            assertEquals("", text(tab, R.id.editText));
            assertEquals("", text(tab, R.id.saltText));
        }
        // The output fields are cleared as well.
        assertEquals("", text(hide, R.id.secretText));
        assertEquals("", text(seek, R.id.decryptedText));
    }
}
