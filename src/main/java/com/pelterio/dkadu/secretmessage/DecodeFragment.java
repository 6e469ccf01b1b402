/*
 * Decrypts a pasted message with a user-entered key and lets the user share, copy or save the
 * result to a text file on external storage. Decrypted output is read back from its text field by
 * every share, copy and save action, so those actions depend on a successful decrypt having filled
 * it. Saving opens a popup that assigns the popup window and file-name field. The confirm listener
 * then reads those fields, so the popup must be built before it runs. The host activity forwards
 * back presses here, and two of them restart the main screen.
 */
package com.pelterio.dkadu.secretmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class DecodeFragment extends Fragment implements OnBackPressedListener,TabChangedListener{
	private EditText encryptedText;
	private EditText decryptedText;
	private Activity context;
	private EditText saltText;
	/**
	 * Counts back presses since the view was last created; only the values 1 and 2 trigger any
	 * action.
	 */
	private int backCount = 0;
	
	/**
	 * Popup window and its name field are reassigned each time the save popup is built and are
	 * read by both popup button listeners.
	 */
	private PopupWindow pwindo;
	private Button btnNoPopup;
	private Button btnYesPopup;
	private EditText encStorePathText;
	/**
	 * Root of the inflated layout; the toasts in this class take their context from it.
	 */
	private View view;
	/**
	 * Directory for saved files, built in onCreateView from the external storage root plus a
	 * constant suffix.
	 */
	private String decryptDirectoryPath;
	
	
	private OnClickListener no_button_click_listener = new OnClickListener() {
        public void onClick(View v) {
        	pwindo.dismiss();
        }
    };
    
    
    /**
     * Writes a file named after the popup's name field with ".txt" appended, for example "notes"
     * becomes decryptDirectoryPath + "/notes.txt". If the name is empty, only a hint is set and
     * the popup stays open.
     */
    private OnClickListener yes_button_click_listener = new OnClickListener() {
         public void onClick(View v) {
        	 
        	 Writer writer = null;
           	 String secretMessage = decryptedText.getText().toString();
        	 String plnMsg = encryptedText.getText().toString();
        	 // Built before the empty check; when the name is empty the value is simply never
        	 // used.
        	 String fileName = encStorePathText.getText().toString()+".txt";
        	 if(StringUtil.isStringNull(encStorePathText.getText().toString())){
        		 encStorePathText.setHint("Enter File Name");
        	 }else{
        	 try {
        	           writer = new BufferedWriter(new OutputStreamWriter(
        	        		   new FileOutputStream(decryptDirectoryPath+"/"+fileName), "utf-8"));
        	          
        	           // Three labelled lines are written: the encrypted text, the key, and the
        	           // decrypted text.
        	           writer.write("Encrypted Message : "+plnMsg);
        	           writer.write("\nKey : "+saltText.getText().toString());
        	           writer.write("\nOriginal Message : "+secretMessage);
        	           writer.flush();
        	          
        	       } catch (IOException ex) {
        	           Toast toast = Toast.makeText(view.getContext(), "File not saved", Toast.LENGTH_LONG);
        	           toast.show();
        	           // Returning here leaves the popup open so the user can retry; the finally
        	           // block still runs first.
        	           return;
        	       } finally {
        	          // If the stream could not be opened, writer is still null and the resulting
        	          // exception is swallowed by this catch.
        	          try {writer.close();} catch (Exception ex) {}
        	   }
        	 Toast toast = Toast.makeText(view.getContext(), "File saved", Toast.LENGTH_LONG);
        	 toast.show();
        	 pwindo.dismiss();
        	 }
        }
    };
    
  
	@Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
		
		// The directory is created on each view creation if absent, so later saves can write into
		// it directly.
		decryptDirectoryPath =  Environment.getExternalStorageDirectory().toString()+AppConstants.DEC_MSG_DIR_PATH;
		 File decryptDir = new File(decryptDirectoryPath);
		 if(!decryptDir.exists())
			decryptDir.mkdirs();
		 
		// Recreating the view resets the two-press exit sequence.
		backCount = 0;
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_decode,container, false);
        encryptedText = (EditText)view.findViewById(R.id.editText);
        saltText = (EditText)view.findViewById(R.id.saltText);
        decryptedText = (EditText)view.findViewById(R.id.decryptedText);
      
       
       Button decButton = (Button) view.findViewById(R.id.decButton);
       // Validates the message first, then the key, and reports the first empty one through a
       // hint. Decryption is attempted only when both are present.
       decButton.setOnClickListener(new OnClickListener(){
			 public void onClick(View v){
				 JEncryption encrypt = new JEncryption();
				 String encryptedMesasge = encryptedText.getText().toString();
				 if(StringUtil.isStringNull(encryptedMesasge)){
					 encryptedText.setHint(AppConstants.ERR_NO_DECRYPT);
				 }else{
				 
				 String salt = saltText.getText().toString();
				 if(StringUtil.isStringNull(salt)){
					 saltText.setHint(AppConstants.ERR_ENTER_KEY);
				}else{
				try{
				// The key is passed before the message; any exception from decryption is reported
				// as a bad key or message rather than crashing.
				String plainMessage = encrypt.deCryptMessage(salt, encryptedMesasge);
				decryptedText.setText(plainMessage);
				}catch(Exception e){
					Toast toast = Toast.makeText(view.getContext(), "Please enter correct key/message.", Toast.LENGTH_LONG);
					toast.show();
				}finally{
					// Runs after success or failure so the keyboard is hidden in both cases.
					hideKeybord();
				}
			}
		}
	  }
	});

      
      ImageButton share = (ImageButton)view.findViewById(R.id.share);
      share.setOnClickListener(new OnClickListener(){
		 	  public void onClick(View v){
		 		  
		 		  // Sharing is restricted to one package; if it is not installed, a toast is shown
		 		  // instead of falling back to a chooser.
		 		  boolean installed = AppUtil.appInstalledOrNot(context, "com.whatsapp");
		 		  if(installed)
		 		  {
		 			  	Intent sendIntent = new Intent();
		 			    sendIntent.setAction(Intent.ACTION_SEND);
		 			    String originalMessage = decryptedText.getText().toString();
		 			    if(StringUtil.isStringNull(originalMessage)){
		 			    	decryptedText.setHint(AppConstants.ERR_NO_DECRYPTION_YET);
		 			    }else{
		 			    sendIntent.putExtra(Intent.EXTRA_TEXT,originalMessage );
		 			    sendIntent.setType("text/plain");
		 			    // Setting the package sends the intent straight to that app without a
		 			    // chooser.
		 			    sendIntent.setPackage("com.whatsapp");
		 			    startActivity(sendIntent);
		 			   }
		 		  }
		 		  
		 		else
		 		{
		 			Toast toast = Toast.makeText(view.getContext(), AppConstants.NO_WHATSAPP, Toast.LENGTH_LONG);
		 			toast.show();
		 		} 
		         
		 	  }
		});
      
      
      ImageButton shareVia = (ImageButton)view.findViewById(R.id.sharevia);
      // Unlike the button above, this lets the system chooser list every app that accepts plain
      // text.
      shareVia.setOnClickListener(new OnClickListener(){
		 	  public void onClick(View v){
		 		  	     Intent generalShareIntent = new Intent();
		 		         generalShareIntent.setAction(Intent.ACTION_SEND);
		 		         generalShareIntent.setType("text/plain");
		 		         String originalMessage = decryptedText.getText().toString();
		 		         if(StringUtil.isStringNull(originalMessage)){
		 		        	 decryptedText.setHint(AppConstants.ERR_NO_DECRYPTION_YET);
			 			    }else{
		 		         generalShareIntent.putExtra(Intent.EXTRA_TEXT, originalMessage);
		 		         startActivity(Intent.createChooser(generalShareIntent, "Share via"));
			 			   }
		 	  }
		});
      
      ImageButton copyDecBtn = (ImageButton)view.findViewById(R.id.copyDecBtn);
       copyDecBtn.setOnClickListener(new OnClickListener(){
		 	  public void onClick(View v){
		 		  	 String originalMessage = decryptedText.getText().toString();
		 		  	 // With nothing decrypted, focus goes to the key field if a message is already
		 		  	 // entered, otherwise to the message field, and the toast text matches that
		 		  	 // choice.
		 		  	 if(StringUtil.isStringNull(originalMessage)){
		 		  		 String errMsg = "Please enter text to Decrypt";
		 		  		 String plnMsg = encryptedText.getText().toString();
		 		  		 if(plnMsg!=null&&plnMsg.length()!=0){
		 		  			showKeyboard(saltText);
		 		  			errMsg = AppConstants.ERR_ENTER_KEY;
		 		  		 }else{
		 		  			showKeyboard(encryptedText);
		 		  		 }
		 		  		 Toast toast = Toast.makeText(view.getContext(), "Nothing is decrypted yet \n"+errMsg, Toast.LENGTH_LONG);
		 		  	     toast.show();
		 		  	 }else{
		 		  	 // API levels below 11 lack ClipData, so the older text clipboard service is
		 		  	 // used there.
		 		  	 if(android.os.Build.VERSION.SDK_INT<11){
		 		  	      android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
		 		  	      clipboard.setText(originalMessage);
		 		  	    } else{
		 		  	      android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
		 		  	      android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", originalMessage);
		 		  	      clipboard.setPrimaryClip(clip);
		 		  	    }
		 		  	 Toast toast = Toast.makeText(view.getContext(), "Decrypted message copied", Toast.LENGTH_LONG);
		 		  	 toast.show();
		 		  	 }
		 	  }
		});
       
       ImageButton saveBtn = (ImageButton)view.findViewById(R.id.saveBtn);
       saveBtn.setOnClickListener(new OnClickListener(){
		 	  public void onClick(View v){
		 		         String originalaMsg = decryptedText.getText().toString();
		 		         String plnMsg = encryptedText.getText().toString();
		 		         // Same focus choice as the copy button, except the popup only opens when
		 		         // decrypted text exists.
		 		         if(StringUtil.isStringNull(originalaMsg)){
		 		        	String errMsg = "Please Enter text to Decrypt";
		 		        	if(StringUtil.isStringNull(plnMsg)){
		 		        		showKeyboard(encryptedText);
		 		        	}else{
		 		        		showKeyboard(saltText);
		 		        		errMsg = AppConstants.ERR_ENTER_KEY;
		 		        	}
		 		        	Toast toast = Toast.makeText(view.getContext(), "Nothing is decrypted yet \n"+errMsg, Toast.LENGTH_LONG);
		 		  	        toast.show();
			 			    }else{
			 			    initiatePopupWindow();
			 			   }
		 		  	 }
		});
       
       ImageButton refreshBtn = (ImageButton)view.findViewById(R.id.refreshBtn);
       refreshBtn.setOnClickListener(new OnClickListener(){
		 	  public void onClick(View v){
		 		        // Clearing all three fields also empties the decrypted text that the
		 		        // share, copy and save actions read.
		 		        encryptedText.setText("");
		 		        saltText.setText("");
		 		        decryptedText.setText("");
		 	  }
		});
       
         
		return view;
	}
	
	/**
	 * Places the cursor at the trimmed length, so "abc  " puts it after "c", not after the
	 * trailing spaces. The soft keyboard is requested 200 ms later, after the focus change has
	 * been applied.
	 */
	public void showKeyboard(final EditText editText){
   	 
   	    // get length of text in box
   	    int len = editText.getText().toString().trim().length();
   	    
   	    editText.requestFocus();
   	    editText.setSelection(len);
   	    editText.setFocusable(true);
   	    
   	    editText.postDelayed(new Runnable() {

   	    @Override
   	    public void run() {
   	    InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
   	    keyboard.showSoftInput(editText, 0);
   	     }
   	   }, 200);
      }
	
	/**
	 * Hides the keyboard using the window token of whichever view in the activity currently has
	 * focus.
	 */
	public void hideKeybord(){
		InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Builds and shows the save popup, then wires its buttons and name field. Any exception while
	 * building is only printed, so no popup appears and the save silently does nothing.
	 */
	private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.screen_popup, (ViewGroup) view.findViewById(R.id.popup_element));
            // Measures with unspecified bounds so the wrap-content popup gets its natural size.
            layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            
            // The last argument makes the popup focusable, which lets its name field take keyboard
            // input.
            pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

            btnYesPopup = (Button) layout.findViewById(R.id.btnYesPopup);
            btnYesPopup.setOnClickListener(yes_button_click_listener);
            
            TextView text = (TextView)layout.findViewById(R.id.textPath);
            text.setText("Save @ /EncryptStore/data/decrypted");
            
            encStorePathText = (EditText)layout.findViewById(R.id.encStorePathText);
            // Opens the keyboard on the name field straight away so the user can type a file name.
            showKeyboard(encStorePathText);
            
            btnNoPopup = (Button) layout.findViewById(R.id.btnNoPopup);
            btnNoPopup.setOnClickListener(no_button_click_listener);
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void doBack() {
		this.onBackPressed();		
	}
	
	
	 /**
	  * First press shows a warning toast, and the second finishes this activity and starts
	  * MainActivity without a transition animation. Later presses fall through both branches and
	  * do nothing until the view is recreated.
	  */
	 public void onBackPressed() {
		 backCount++;
		    if (backCount == 1) {
		    	 Toast toast = Toast.makeText(view.getContext(), "Press back again to EXIT", Toast.LENGTH_LONG);
		    	 toast.show();
		    }else{
		    if(backCount==2){ 
		    	getActivity().finish();
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
		    	}
		    }
		}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((CustomTabActivity)getActivity()).setDecOnBackPressedListener(this);
		((CustomTabActivity)getActivity()).setDecTabChangedListener(this);
	}
	
	@Override
	public void doRefreshScreen() {
		
	}

}
