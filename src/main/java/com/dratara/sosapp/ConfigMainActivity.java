/*
 * Settings screen for the SOS feature, backed by the app-private SQLite file SOS.db. On creation
 * it reads the location-option flags from table SOS3, the message text and on/off state from table
 * SOS1, and the row count of table SOS, then copies them into the views. After that, each user
 * change is written straight back to the row with id 1 of SOS1 or SOS3: every handler opens the
 * shared db2 field, runs an update and closes it. The four checkboxes keep two rules: at least one
 * of cell tower and GPS stays checked, and an address-link box stays checked only while its source
 * box is.
 */
package com.dratara.sosapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dratara.sostracemymoveapp.R;

public class ConfigMainActivity extends Activity implements View.OnTouchListener  {
	
	
	
	ToggleButton onoffButton;
	Button emergencyContacts;
	String addContactCount;
	/**
	 * Message text and on/off state, set by loadMessage from the last SOS1 row it reads.
	 */
	String name;
	String toggle;
	TextView addCount;
	CheckBox celltower;
	CheckBox gps;
	CheckBox celltoweraddresslink;
	CheckBox gpsaddresslink;
	EditText smstext;
	/**
	 * The location flags are copied from SOS3 by loadLocationOptions, and onCreate treats 1 as
	 * checked and any other value as unchecked. contactCount stays 0 if counting fails.
	 */
	int id,gpsValue,cellValue,gpsGoogle,cellGoogle,gpsAddress,cellAddress,contactCount;

	/**
	 * One handle shared by every listener. Each listener reassigns it before use, because a
	 * listener it triggers may reopen and close the same field.
	 */
	SQLiteDatabase db2=null,db1=null;

	/**
	 * Reassigned each time the message dialog is built, so the OK handler reads the text box of
	 * the dialog most recently opened.
	 */
	EditText userInput;
	private static String DBNAME="SOS.db";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_main);
		addCount=(TextView)findViewById(R.id.contactnum);
		smstext=(EditText)findViewById(R.id.editcustomtext);
		emergencyContacts=(Button)findViewById(R.id.donebutton);
		celltower=(CheckBox)findViewById(R.id.celltowercheck);
		gps=(CheckBox)findViewById(R.id.gpscheck);
		celltoweraddresslink=(CheckBox)findViewById(R.id.celltowercheck2);
		gpsaddresslink=(CheckBox)findViewById(R.id.gpscheck2);
		onoffButton=(ToggleButton)findViewById(R.id.toggleButton1);
		// Not focusable, so a tap goes to the click listener below, which opens the edit dialog
		// instead of editing inline.
		smstext.setFocusable(false);
		// SOS3 flags must be loaded before the checkboxes are set below. loadMessage also sets
		// onoffButton, so it must run after that view is found.
		this.loadLocationOptions();
		loadMessage();
		// Fills contactCount, which the label text on the next line needs.
		this.countContacts();
		
		// Example: with 3 rows in SOS the label starts "Currently 3 contacts in emergency list."
		// followed by a line break.
		addContactCount="Currently "+contactCount+" contacts in emergency list.\nclick the button to add or update.";
		
		
		addCount.setText(addContactCount);
		// The boxes are set here, before their change listeners are attached below, so filling
		// them from the database writes nothing back.
		if(gpsValue==1)
			gps.setChecked(true);
		else
			gps.setChecked(false);
		if(cellValue==1)
			celltower.setChecked(true);
		else
			celltower.setChecked(false);
		if(gpsAddress==1)
			gpsaddresslink.setChecked(true);
		else
			gpsaddresslink.setChecked(false);
		if(cellAddress==1)
			celltoweraddresslink.setChecked(true);
		else
			celltoweraddresslink.setChecked(false);
		smstext.setText(name);
		// toggle must be non-null here, so SOS1 needs a row with a TOGGLE value. Any value other
		// than ON, ignoring case, shows the button off.
		if(toggle.equalsIgnoreCase("ON"))
			onoffButton.setChecked(true);
		else
			onoffButton.setChecked(false);
		// A click listener fires only on user taps, not on setChecked. The ToggleButton has
		// already flipped when onClick runs, so isChecked gives the new state.
		onoffButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
				if(onoffButton.isChecked()){
					ContentValues values = new ContentValues();
	                values.put("TOGGLE", "ON");
	                String inum="1";
	                // Only the row with id 1 is changed. If SOS1 has no such row the update
	                // affects nothing.
	                db2.update("SOS1",values,"id=?",new String[]{inum});
				} else {
					ContentValues values = new ContentValues();
	                values.put("TOGGLE", "OFF");
	                String inum="1";
	                db2.update("SOS1",values,"id=?",new String[]{inum});

				}
				db2.close();
			}

		});
		
		smstext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LayoutInflater li=LayoutInflater.from(ConfigMainActivity.this);
		        View promptsView=li.inflate(R.layout.prompt,null);
		        
		    	AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(ConfigMainActivity.this);
		    	alertDialogBuilder.setView(promptsView);

		    	userInput=(EditText)promptsView.findViewById(R.id.editTextDialogUserInput);

		    	// Pre-fills the dialog with the stored message so the user edits it rather than
		    	// retyping it.
		    	userInput.setText(name);

		    	// Not cancelable, so back or an outside touch leave it open; only OK or Cancel
		    	// close it.
		    	alertDialogBuilder.setCancelable(false)
		    		.setPositiveButton("OK",new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog,int id){
		    				db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);

		    				ContentValues values = new ContentValues();

		                        values.put("NAME", userInput.getText().toString());

		                        String inum="1";


		                        db2.update("SOS1",values,"id=?",new String[]{inum});
		                        db2.close();

		                        // Re-reads SOS1 so that name, and the text shown next, come from
		                        // the database rather than from the dialog.
		                        loadMessage();
		                        
		                        smstext.setText(name);
		    			}
		    		}).setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog,int id){
		    				dialog.cancel();
		    			}
		    		});

		    		AlertDialog alertDialog=alertDialogBuilder.create();
		    		alertDialog.show();
			}
		});
		
		
		
		emergencyContacts.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the contact editor. This activity is not finished, so it stays beneath it.
				Intent i=new Intent(getApplicationContext(),ConfigActivity.class);
				startActivity(i);
			}
			
		});
			
		     
		celltower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            // Unchecking the cell source also clears its address link. setChecked(false) runs
	            // the link's own listener, which stores 0, and this block stores 0 as well.
	            if(!isChecked)
	            {
	            	celltoweraddresslink.setChecked(false);
	            	// Reopened after setChecked because the link listener it triggered reassigned
	            	// and closed this same field.
	            	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);

	            	ContentValues values = new ContentValues();
	            	values.put("CELLADDRESS", 0);
	            	String inum="1";
                    db2.update("SOS3",values,"id=?",new String[]{inum});
                    db2.close();
	            }
	        	// Opened again because the block above may have closed it.
	        	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
	        	if(isChecked)
	        	{
	        		
	        		ContentValues values = new ContentValues();
	                values.put("CELLTOWER", 1);
	                String inum="1";
	                db2.update("SOS3",values,"id=?",new String[]{inum});
	                db2.close();
	                
	        	}
	        	else  if(!gps.isChecked())
                {
	        		// Trace with GPS off and the user unchecking cell tower: the link is cleared,
	        		// CELLTOWER is stored as 1 and the box is re-checked, so both screen and table
	        		// end with cell tower on.
	        		Toast.makeText(getApplicationContext(),"Atleast one SMS communication option should be checked", Toast.LENGTH_LONG).show();
	        		ContentValues values = new ContentValues();
	                values.put("CELLTOWER", 1);
	                String inum="1";
	                db2.update("SOS3",values,"id=?",new String[]{inum});
	                db2.close();
	                // re-checking fires this listener again, which reopens db2
	                celltower.setChecked(true);
                }
	        	else {
	    
					// Ordinary uncheck while GPS is still on: store 0.
					ContentValues values = new ContentValues();
					values.put("CELLTOWER", 0);
					String inum = "1";
					db2.update("SOS3", values, "id=?",
							new String[] { inum });
					db2.close();
				}
	        }
    
	    });
		// Same rules as the cell tower listener, with GPS and cell tower swapped and GPSADDRESS
		// cleared on uncheck.
		gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if(!isChecked)
	            {
	            	gpsaddresslink.setChecked(false);
	            	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);

	            	ContentValues values = new ContentValues();
	            	values.put("GPSADDRESS", 0);
	            	String inum="1";
                    db2.update("SOS3",values,"id=?",new String[]{inum});
                    db2.close();
	            }
	        	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
	        	if(isChecked)
	        	{
	        		
	        		ContentValues values = new ContentValues();
	                values.put("GPS", 1);
	                String inum="1";
	                db2.update("SOS3",values,"id=?",new String[]{inum});
	                db2.close();
	                
	        	}
	        	else  if(!celltower.isChecked())
                {
	        		Toast.makeText(getApplicationContext(),"Atleast one SMS communication option should be checked", Toast.LENGTH_LONG).show();
	        		ContentValues values = new ContentValues();
	                values.put("GPS", 1);
	                String inum="1";
	                db2.update("SOS3",values,"id=?",new String[]{inum});
	                db2.close();
	                // re-checking fires this listener again, which reopens db2
	                gps.setChecked(true);
                }
	        	else
	        	{
	        		ContentValues values = new ContentValues();
	                values.put("GPS", 0);
	                String inum="1";
	                db2.update("SOS3",values,"id=?",new String[]{inum});
	                db2.close();
	        	}
	        }
	        
	    });
		celltoweraddresslink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
	    		// A link checked while its source is off is forced back off, and 0 is stored below.
	    		if(!celltower.isChecked())
	    			celltoweraddresslink.setChecked(false);
	            // Reads the box again rather than isChecked, because the line above may just have
	            // changed it.
	            if(celltoweraddresslink.isChecked())
	            {
	              ContentValues values = new ContentValues();
	              values.put("CELLADDRESS", 1);
	              String inum="1";

	              db2.update("SOS3",values,"id=?",new String[]{inum});
	              db2.close();
	            }
	            else
	            {
	            	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
	            	ContentValues values = new ContentValues();
	            	values.put("CELLADDRESS", 0);
	            	String inum="1";
	                db2.update("SOS3",values,"id=?",new String[]{inum});
	                db2.close();
	            }
	        }
	    });
		// Mirror of the cell address-link listener, tied to the gps box.
		gpsaddresslink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
	    		if(!gps.isChecked())
	    			gpsaddresslink.setChecked(false);
	            if(gpsaddresslink.isChecked())
	            {
	              ContentValues values = new ContentValues();
	              values.put("GPSADDRESS", 1);
	              String inum="1";

	              db2.update("SOS3",values,"id=?",new String[]{inum});
	              db2.close();
	            }
	            else
	            {
	            	db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
	            	ContentValues values = new ContentValues();
	            	values.put("GPSADDRESS", 0);
	            	String inum="1";
	                db2.update("SOS3",values,"id=?",new String[]{inum});
	                db2.close();
	            }
	        }
	    });
		

	}
	@Override
	public void onBackPressed() {
		
		// After the default back handling, MainActivity is started explicitly and this screen
		// finished, so MainActivity is what shows next.
		super.onBackPressed();
		Intent i=new Intent(getApplicationContext(),MainActivity.class);
		startActivity(i);
		finish();
	}

	
	/**
	 * Counts the rows of table SOS using the cursor's row count. The loop only reads each row's
	 * columns into locals. Any exception is printed, and contactCount keeps its earlier value,
	 * which is 0 on first use.
	 */
	private void countContacts()
	{
		try{
			db1=ConfigMainActivity.this.openOrCreateDatabase(DBNAME,MODE_PRIVATE,null);
			
			Cursor c=db1.rawQuery("SELECT * FROM "+"SOS",null);
			if(c!=null)
			{
				if(c.moveToFirst())
				{
					do{
						int nid=c.getInt(c.getColumnIndex("ID"));
						String nname=c.getString(c.getColumnIndex("NAME"));
						String nmob=c.getString(c.getColumnIndex("MOB"));
						String ncall=c.getString(c.getColumnIndex("CALLOK"));
					}
					while(c.moveToNext());
				}
				// getCount covers every row, and is 0 when moveToFirst found none.
				contactCount=c.getCount();
				c.close();
				db1.close();
			}
		}
		catch(Exception e)
		{
			
			System.out.println(e);
		}
	}
	
	/**
	 * Reads every SOS1 row and sets onoffButton for each in turn, so name and toggle end with the
	 * last row's values. Errors are printed and leave both as they were.
	 */
	private void loadMessage()
	{
		try{
			
			db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
			
			Cursor c=db2.rawQuery("SELECT * FROM "+"SOS1",null);
			
			if(c!=null)
			{

			if(c.moveToFirst()){

			do{

			int nid=c.getInt(c.getColumnIndex("ID"));

			name=c.getString(c.getColumnIndex("NAME"));
			
			toggle=c.getString(c.getColumnIndex("TOGGLE"));
			if(toggle.equalsIgnoreCase("ON"))
				onoffButton.setChecked(true);
			else
				onoffButton.setChecked(false);

			}while(c.moveToNext());
			}
			c.close();
			db2.close();
				
			}
			else {

			Toast.makeText(getApplicationContext(), "Count Scheduler Not Found", Toast.LENGTH_LONG).show();
			}
			}catch(Exception e)

			{
			System.out.println(e);
			}
	}
	
	/**
	 * Copies the SOS3 flags into fields, and with several rows the last one wins. With no rows or
	 * an error all flags stay 0, which onCreate shows as every box unchecked.
	 */
	private void loadLocationOptions()
	{
		try{
			
			db2=ConfigMainActivity.this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
			
			Cursor c=db2.rawQuery("SELECT * FROM "+"SOS3",null);
			
		if(c!=null)
		{

		if(c.moveToFirst()){

		do{

		id=c.getInt(c.getColumnIndex("ID"));

		cellValue=c.getInt(c.getColumnIndex("CELLTOWER"));
		gpsValue=c.getInt(c.getColumnIndex("GPS"));
		cellGoogle=c.getInt(c.getColumnIndex("CELLGOOGLE"));
		cellAddress=c.getInt(c.getColumnIndex("CELLADDRESS"));
		gpsGoogle=c.getInt(c.getColumnIndex("GPSGOOGLE"));
		gpsAddress=c.getInt(c.getColumnIndex("GPSADDRESS"));



		}while(c.moveToNext());
		}
		c.close();
		db2.close();
			
		}
		else {
		Toast.makeText(getApplicationContext(), "Count Scheduler Not Found", Toast.LENGTH_LONG).show();
		}
		}catch(Exception e)

		{
		System.out.println(e);
		}
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the view's normal handling still runs.
		return false;
	}
	
	
}
