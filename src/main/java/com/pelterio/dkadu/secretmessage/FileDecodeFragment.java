/*
 * Lets the user pick an encrypted file and a key, decrypt it with JEncryption into an
 * external-storage DecryptStore folder, and share the result. The browse button starts FilePicker
 * for a result. onActivityResult stores the chosen file in selectedFile, which decryptFile then
 * reads, so a file must be picked before decrypting does anything. decryptFile sets destPath,
 * which the share button reads. Back presses are routed from CustomTabActivity through the decode
 * listener setters.
 */
package com.pelterio.dkadu.secretmessage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterio.dkadu.secretmessage.util.StringUtil;

import java.io.File;

public class FileDecodeFragment extends Fragment implements OnBackPressedListener, TabChangedListener {

    private View view;
    private ImageButton browseBtn;
    /**
     * Set only by onActivityResult; null until a file is picked.
     */
    private File selectedFile;
    private static final int REQUEST_PICK_FILE = 1;
    private TextView filePath;
    private TextView decFilePath;
    private EditText saltText;
    /**
     * External-storage root, kept so that displayed paths can drop it as a prefix.
     */
    private String primary_sd;
    private int backCount=0;
    private String decryptDirectoryPath;
    /**
     * Output path of the last decryption attempt; null before the first one, and set even when
     * decryption then fails.
     */
    private String destPath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        primary_sd = Environment.getExternalStorageDirectory().getPath();
        // The output folder is created if absent each time the view is built.
        decryptDirectoryPath = primary_sd+"/DecryptStore";

        File decryptDir = new File(decryptDirectoryPath);
        if(!decryptDir.exists()) {
            decryptDir.mkdirs();
        }
        backCount=0;
        view = inflater.inflate(R.layout.fragment_file_decode, container, false);
        filePath = (TextView) view.findViewById(R.id.file_path);
        decFilePath = (TextView) view.findViewById(R.id.dec_file_path);
        saltText = (EditText) view.findViewById(R.id.saltText);
        browseBtn = (ImageButton) view.findViewById(R.id.browse);
        browseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.browse:
                        Intent intent = new Intent(v.getContext(), FilePicker.class);
                        intent.putExtra("action","DECODE");
                        startActivityForResult(intent, REQUEST_PICK_FILE);
                        break;
                    default:
                        break;
                }
            }
        });

        Button decButton = (Button)view.findViewById(R.id.decButton);
        decButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                decryptFile();
            }});

        ImageButton shareVia = (ImageButton) view.findViewById(R.id.sharevia);

        shareVia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (destPath!=null) {
                    Intent generalShareIntent = new Intent();
                    generalShareIntent.setAction(Intent.ACTION_SEND);
                    generalShareIntent.setType("image/*");
                    File encryptedFile = new File(destPath);
                    Uri uri = Uri.fromFile(encryptedFile);
                    generalShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(generalShareIntent, "Share via"));
                }

            }});

        return view;
    }

    /**
     * For example, key "k" and the picked file "notes.txt.cryptx" give destPath primary_sd +
     * "/DecryptStore/notes.txt", cut at the last dot. On success decFilePath shows
     * "/DecryptStore/notes.txt". With no file picked nothing happens and no message is shown.
     */
    public void decryptFile() {
        JEncryption encrypt = new JEncryption();
        String key = saltText.getText().toString();
        if (StringUtil.isStringNull(key)) {
            saltText.setHint("Please enter key ");
        } else if (selectedFile!=null) {
            String fileName = selectedFile.getName();
            destPath = decryptDirectoryPath + "/" + fileName;
            destPath = destPath.substring(0,destPath.lastIndexOf("."));
            if (encrypt.decryptFile(key,selectedFile,destPath)) {
                decFilePath.setText(destPath.substring(primary_sd.length()));
            }

        }
    }

    /**
     * resultCode is not checked; any result carrying file_path is used. homePathSize (default 0)
     * is the number of leading characters dropped for display, so 7 turns "/sdcard/a/b.cryptx"
     * into "/a/b.cryptx".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_FILE:
                if (data!=null && data.hasExtra("file_path")) {
                    selectedFile = new File(data.getStringExtra("file_path"));
                    int homePathSize = data.getIntExtra("homePathSize",0);
                    filePath.setText(selectedFile.getPath().substring(homePathSize));
                }
                break;
        }
    }

    @Override
    public void doBack() {
        onBackPressed();
    }

    /**
     * Same two-press exit as the other tabs: the first press warns, the second finishes the
     * activity and starts MainActivity, and further presses do nothing.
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
     * Registers with the host through the decode setters; the cast requires the host to be a
     * CustomTabActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CustomTabActivity)getActivity()).setDecOnBackPressedListener(this);
        ((CustomTabActivity)getActivity()).setDecTabChangedListener(this);
    }
}
