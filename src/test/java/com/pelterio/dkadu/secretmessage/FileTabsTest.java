/*
 * Robolectric tests that drive the file tabs as a user would, from MainActivity's file choice.
 * Files are picked through a real FilePicker built from the intent the tab started, and the
 * picker's result is handed back to CustomTabActivity as that request's answer. Setup writes
 * seeded random bytes to Docs/report.pdf and creates an empty Docs/Old, so the picker has a folder
 * and a file to list. The tests check the files written under EncryptStore and DecryptStore, that
 * nothing is written on a missing or wrong key, picker navigation, and the share intents.
 */
package com.pelterio.dkadu.secretmessage;

import static com.pelterio.dkadu.secretmessage.UserSteps.click;
import static com.pelterio.dkadu.secretmessage.UserSteps.field;
import static com.pelterio.dkadu.secretmessage.UserSteps.fragment;
import static com.pelterio.dkadu.secretmessage.UserSteps.idle;
import static com.pelterio.dkadu.secretmessage.UserSteps.openTabs;
import static com.pelterio.dkadu.secretmessage.UserSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvifen.mclean.CustomFileList;
import com.cyvifen.mclean.CustomList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileTabsTest {

    private final File home = Environment.getExternalStorageDirectory();
    private final byte[] original = new byte[70000];
    private CustomTabActivity tabs;
    private FileEncodeFragment hide;
    private FileDecodeFragment seek;

    @Before
    public void openFileTabs() throws Exception {
        // A fixed seed writes the same 70000 bytes on every run.
        new Random(7).nextBytes(original);
        // mkdirs also creates Docs, so report.pdf can be written beside Old.
        new File(home, "Docs/Old").mkdirs();
        Files.write(new File(home, "Docs/report.pdf").toPath(), original);
        tabs = openTabs(R.id.fileBtn);
        hide = fragment(tabs, FileEncodeFragment.class);
        seek = fragment(tabs, FileDecodeFragment.class);
    }

    /** Taps the browse button and opens the FilePicker that it starts. */
    private FilePicker browse(Fragment tab) {
        click(tab, R.id.browse);
        // peek leaves the request queued; pick later takes it with
        // getNextStartedActivityForResult, so receiveResult can match the answer to it.
        Intent request = shadowOf(tabs).peekNextStartedActivityForResult().intent;
        // Building the picker from the tab's own intent lets its "action" extra choose the adapter
        // just as on a device.
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, request).setup().get();
        idle();
        return picker;
    }

    private static void tap(FilePicker picker, String name) {
        ListView list = picker.getListView();
        ListAdapter entries = list.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // getItem returns the entry name, as the listing test asserts, so the name alone finds
            // the row.
            if (entries.getItem(i).equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Picks the file through FilePicker and hands the result back to the tab. */
    private void pick(Fragment tab, String... path) {
        FilePicker picker = browse(tab);
        for (String name : path) {
            tap(picker, name);
        }
        // Tapping a file must finish the picker with RESULT_OK; its result intent is then
        // delivered to the tabs as the answer to the queued request.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private void selectTab(int position) {
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    @Test
    public void hiddenFileIsFoundAgainByteForByte() throws Exception {
        pick(hide, "Docs", "report.pdf");
        // The shown path is relative to the storage root, e.g. "/Docs/report.pdf" rather than the
        // full path.
        assertEquals("/Docs/report.pdf", text(hide, R.id.file_path));
        type(hide, R.id.saltText, "k3y");
        click(hide, R.id.encButton);
        // The hidden copy keeps the source name, adds ".cryptx" and goes under EncryptStore.
        assertEquals("/EncryptStore/report.pdf.cryptx", text(hide, R.id.enc_file_path));
        File hidden = new File(home, "EncryptStore/report.pdf.cryptx");
        // ISO-8859-1 maps each byte to one char, so contains checks byte-wise that the first 64
        // plaintext bytes do not appear as a run in the hidden file.
        assertFalse(new String(Files.readAllBytes(hidden.toPath()), "ISO-8859-1")
                .contains(new String(original, 0, 64, "ISO-8859-1")));

        selectTab(1);
        pick(seek, "EncryptStore", "report.pdf.cryptx");
        assertEquals("/EncryptStore/report.pdf.cryptx", text(seek, R.id.file_path));
        type(seek, R.id.saltText, "k3y");
        click(seek, R.id.decButton);
        // Seeking drops ".cryptx" and writes under DecryptStore.
        assertEquals("/DecryptStore/report.pdf", text(seek, R.id.dec_file_path));
        // The found file must equal all 70000 original bytes.
        assertArrayEquals(original, Files.readAllBytes(new File(home, "DecryptStore/report.pdf").toPath()));
    }

    @Test
    public void noKeyOrAWrongKeyWritesNothing() {
        pick(hide, "Docs", "report.pdf");
        click(hide, R.id.encButton);
        // With no key only the hint changes (note its trailing space) and EncryptStore stays
        // empty.
        assertEquals("Please enter key ", field(hide, R.id.saltText).getHint().toString());
        assertEquals(0, new File(home, "EncryptStore").list().length);

        type(hide, R.id.saltText, "k3y");
        // delete succeeds only on an empty folder; without EncryptStore the write fails and
        // enc_file_path stays empty.
        assertTrue(new File(home, "EncryptStore").delete());
        click(hide, R.id.encButton);
        assertEquals("", text(hide, R.id.enc_file_path));
        // Recreating the folder lets the next click succeed, so the seek tab has a hidden file to
        // open.
        assertTrue(new File(home, "EncryptStore").mkdirs());
        click(hide, R.id.encButton);
        selectTab(1);
        pick(seek, "EncryptStore", "report.pdf.cryptx");
        // "k3z" differs from "k3y" by one character, which must be enough to make decryption write
        // nothing.
        type(seek, R.id.saltText, "k3z");
        click(seek, R.id.decButton);
        assertEquals(0, new File(home, "DecryptStore").list().length);
        assertEquals("", text(seek, R.id.dec_file_path));
    }

    @Test
    public void pickerListsTheFolderGoesUpOnBackThenClosesWithNoResult() {
        FilePicker picker = browse(hide);
        // The hide tab's request does not carry action "DECODE", so the picker uses CustomList.
        assertTrue(picker.getListAdapter() instanceof CustomList);
        tap(picker, "Docs");
        ListAdapter entries = picker.getListAdapter();
        // Sorted by char code, "Old" comes before "report.pdf" since 'O' (79) precedes 'r' (114).
        assertEquals(2, entries.getCount());
        assertEquals("Old", entries.getItem(0));
        assertEquals("report.pdf", entries.getItem(1));
        assertEquals("report.pdf", ((TextView) picker.getListView().getChildAt(1).findViewById(R.id.txt)).getText().toString());
        tap(picker, "Old");
        // Old is empty, so the list has no rows.
        assertEquals(0, picker.getListAdapter().getCount());

        // Back from Old returns to Docs with its 2 entries.
        picker.onBackPressed();
        assertEquals(2, picker.getListAdapter().getCount());
        picker.onBackPressed();
        // A second back reaches the root, which still lists entries and does not finish.
        assertTrue(picker.getListAdapter().getCount() > 1);
        assertFalse(picker.isFinishing());
        // Back at the root closes the picker; with no result set its code is RESULT_CANCELED.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // The seek tab's request carries action "DECODE", so its picker uses CustomFileList.
        assertTrue(browse(seek).getListAdapter() instanceof CustomFileList);
    }

    @Test
    public void shareViaHandsOnTheWrittenFile() {
        pick(hide, "Docs", "report.pdf");
        type(hide, R.id.saltText, "k3y");
        click(hide, R.id.encButton);
        click(hide, R.id.sharevia);
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share offers the written file as a file Uri in EXTRA_STREAM, wrapped in a chooser.
        assertEquals(Uri.fromFile(new File(home, "EncryptStore/report.pdf.cryptx")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        selectTab(1);
        pick(seek, "EncryptStore", "report.pdf.cryptx");
        type(seek, R.id.saltText, "k3y");
        click(seek, R.id.decButton);
        click(seek, R.id.sharevia);
        share = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // After seeking, the shared stream is the decrypted file instead.
        assertEquals(Uri.fromFile(new File(home, "DecryptStore/report.pdf")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
