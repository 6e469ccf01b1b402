/*
 * Shows one folder of external storage at a time as a sorted list, starting at the storage root,
 * and returns the path of the tapped file. showFolder sets currentDir and names together, so a
 * click position always maps to the entry shown there. A folder tap descends; a file tap sets
 * RESULT_OK with the path and the root path's length, then finishes. Back climbs to the parent
 * until the root, where normal back closes the picker.
 */
package com.pelterio.dkadu.secretmessage;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.cyvifen.mclean.CustomFileList;
import com.cyvifen.mclean.CustomList;

import java.io.File;
import java.util.Arrays;

/**
 * Browses external storage and hands the tapped file back to the file tabs.
 */
public class FilePicker extends ListActivity {

    private File homeDir;
    private File currentDir;
    private String[] names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeDir = Environment.getExternalStorageDirectory();
        showFolder(homeDir);
    }

    private void showFolder(File folder) {
        currentDir = folder;
        // list() gives null for an unreadable folder; an empty array then shows an empty list and
        // keeps sort from failing.
        names = folder.list();
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        if ("DECODE".equals(getIntent().getStringExtra("action"))) {
            setListAdapter(new CustomFileList(getLayoutInflater(), names, folder.getPath()));
        } else {
            setListAdapter(new CustomList(getLayoutInflater(), names, folder.getPath()));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File picked = new File(currentDir, names[position]);
        if (picked.isDirectory()) {
            showFolder(picked);
        } else {
            Intent data = new Intent();
            data.putExtra("file_path", picked.getPath());
            data.putExtra("homePathSize", homeDir.getPath().length());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentDir.equals(homeDir)) {
            super.onBackPressed();
        } else {
            showFolder(currentDir.getParentFile());
        }
    }
}
