/*
 * Edits one saved SOS contact, whose row id arrives as the "id1" extra, and manages the single
 * number marked for calls. onCreate loads NAME and MOB from table SOS into the fields.
 * readCallNumber then compares SOS2's CALLNUM with the "keynumber" preference to decide whether
 * the call box starts ticked. Ticking or unticking the box writes SOS2 and the preference at once,
 * after a confirm dialog when a call number already exists. The phonebook button fills the fields
 * from a picked contact through onActivityResult, and Save writes the edits back to SOS before
 * returning to ConfigActivity.
 */
package com.dratara.sosapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dratara.sostracemymoveapp.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateUserActivity extends Activity
{
	EditText nameedit,mobedit;
	/**
	 * db1 and db2 are two handles on the same SOS.db file; db1 serves table SOS and the SOS2
	 * updates, db2 the SOS2 reads, insert and delete.
	 */
	SQLiteDatabase db1=null;
    private static String DBNAME="SOS.db";    
	Button saveButton,cancelButton,phonebook;
	CheckBox callCheck;
	/**
	 * inum is the SOS row id from the "id1" extra; name and mob hold that row as loaded, and mob
	 * is what readCallNumber compares the call number against.
	 */
	String inum,name,mob,callok;
	/**
	 * CALLNUM of the last SOS2 row read by readCallNumber; null until a row has been read.
	 */
	String number;
	/**
	 * callcount is 1 only when SOS2 held exactly one row at the last readCallNumber, otherwise 0,
	 * including for two or more rows.
	 */
	int callcount,updateCheck;
	public static final int PICK_CONTACT=1;
	 SharedPreferences pref;
	 /**
	  * Set by the dialog's Cancel so that the unticking it causes does not remove the stored call
	  * number.
	  */
	 Boolean cancelcheck=false;
	 SQLiteDatabase db2=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateuser_xml);
		callCheck=(CheckBox)findViewById(R.id.checkBox1);
		phonebook=(Button)findViewById(R.id.phonebook);
		// The launching intent must carry extras, since getExtras() is used directly.
		inum=getIntent().getExtras().getString("id1");
		saveButton=(Button)findViewById(R.id.Updatebutton1);
		nameedit=(EditText)findViewById(R.id.editTextname);
		mobedit=(EditText)findViewById(R.id.editTextphonenum);
		cancelButton=(Button)findViewById(R.id.cancelButton);
		db1=openOrCreateDatabase(DBNAME,0,null);
		db2=openOrCreateDatabase(DBNAME,0,null);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// If several rows match, the loop keeps the values of the last one.
		Cursor c=db1.rawQuery("SELECT NAME,MOB,CALLOK FROM SOS where id=?", new String[] { inum });
		if(c!=null)
		{
			if(c.moveToFirst()){
				do{
					name=c.getString(c.getColumnIndex("NAME"));
					mob=c.getString(c.getColumnIndex("MOB"));
					callok=c.getString(c.getColumnIndex("CALLOK"));
					if(callok.equalsIgnoreCase("")){
						callok="";
					}
				}while(c.moveToNext());
			}
		}
		
		nameedit.setText(name);
		mobedit.setText(mob);
		// Runs before the listener is attached, so ticking the box here writes nothing to the
		// database.
		readCallNumber();
		
		callCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					// An empty number field cannot become the call number, so the tick is undone
					// with a message.
					if(mobedit.getText().toString().equalsIgnoreCase(""))
					{
						callCheck.setChecked(false);
						Toast.makeText(getApplicationContext(), "Please fill number field", Toast.LENGTH_SHORT).show();
					}
					else{
				
					// Refreshes callcount and number so the dialog names the currently stored call
					// number.
					readCallNumber();
				// With one stored row the user must confirm the replacement; with none or several,
				// the number is stored directly in the else branch.
				if(callcount==1){
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(UpdateUserActivity.this);
 
	                // Setting Dialog Title
	                alertDialog.setTitle("Alert");
 
	                // Setting Dialog Message
	                alertDialog.setMessage("Call option is allowed for one number only. Already set for "+number+". Do you want to update the option to this number?");
	 
	                // OK points both the preference and SOS2 row 1 at the number now in the field.
	                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int which) {
	                    	SharedPreferences.Editor e = pref.edit();
							e.putString("keynumber", mobedit.getText().toString());
							e.commit();
							ContentValues values = new ContentValues();
							values.put("CALLNUM", mobedit.getText().toString());
							db1.update("SOS2", values, "id=?", new String[] { "1" });
	                    	
	                    }
	                   });
 
	               alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                  	// Set before unticking so the unchecked branch keeps the stored number
	                  	// and then clears the flag.
	                  	cancelcheck=true;	   
	                	callCheck.setChecked(false);
	               	    dialog.cancel();
	                  }
	               });
	 
	                // Showing Alert Message
	                alertDialog.show();
				      
				 	
				}
				else{
					// No single call number yet, so the preference and a new SOS2 row both get the
					// field's number.
					SharedPreferences.Editor e = pref.edit();
					e.putString("keynumber", mobedit.getText().toString());
					e.commit();
					db2.execSQL("INSERT INTO SOS2 (CALLNUM)  VALUES (?);", new Object[] { mobedit.getText().toString() });
				}
				
				
					}
				}
				else{
					 // Reading first makes callcount show whether there is a stored call number to
					 // remove.
					 readCallNumber();
		
					if(!cancelcheck){
					if(callcount==1)
					{
						updateCheck=1;
						SharedPreferences.Editor e = pref.edit();
						e.putString("keynumber", "");
						e.commit();
						// callcount is 1 here, so this removes the row with ID 1 and clears the
						// preference. readCallNumber above ticked the box again, so it is unticked.
						db2.delete("SOS2","ID="+callcount,null);
						callCheck.setChecked(false);
						
						
					}	
					}
					// A Cancel skips only its own unticking.
					cancelcheck=false;
					
					
				}
				
			}
		});
			// The picked contact comes back through onActivityResult with request code
			// PICK_CONTACT.
			phonebook.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
                  Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("vnd.android.cursor.dir/contact");
					startActivityForResult(intent, PICK_CONTACT);
			}
		});
		// Leaves without writing SOS; changes already made through the call box stay, since the
		// box writes immediately.
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent(getApplicationContext(),ConfigActivity.class);
				startActivity(i);
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				
				// Nothing is written unless both the name and the number are filled.
				if(nameedit.getText().toString().equalsIgnoreCase("")|| mobedit.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), "Please fill all the fields", Toast.LENGTH_LONG).show();
					
				}
				else{
					ContentValues values = new ContentValues();
					values.put("NAME",nameedit.getText().toString());
					values.put("MOB",mobedit.getText().toString());
					// CALLOK is saved as "0" on every save; the call choice is kept in SOS2 and
					// the preference instead.
					values.put("CALLOK","0");
					// A ticked box points SOS2 row 1 and the preference at the edited number, so
					// editing the call contact's number carries the call option over.
					if (callCheck.isChecked()==true)
					{
						ContentValues callValues = new ContentValues();
						callValues.put("CALLNUM",mobedit.getText().toString());
						db1.update("SOS2", callValues, "id=?", new String[] { "1" });		
						SharedPreferences.Editor e = pref.edit();
						e.putString("keynumber", mobedit.getText().toString());
						e.commit();
					}
					db1.update("SOS", values, "id=?", new String[] { inum });
					Intent i=new Intent(getApplicationContext(),ConfigActivity.class);
					startActivity(i);
					finish();
				}
				
			}
		});
		// Runs again now that the listener is attached; if the earlier call already ticked the
		// box, setChecked(true) changes nothing and the listener is not called.
		readCallNumber();
		
		
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,final Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the picker, leaves the fields unchanged.
		if(resultCode==Activity.RESULT_OK)
		{
			switch (requestCode) {
				case PICK_CONTACT:
					String selectedName;
					Cursor cursor = null;
					String phoneNumber="";
					List<String> allNumbers = new ArrayList<String>();
					List<String> allNames = new ArrayList<String>();
					try {
						// getData() method will have the Content Uri of the
						// selected contact
						Uri result = data.getData();

						// get the contact id from the Uri
						String id = result.getLastPathSegment();

						// query for all phone numbers of the contact
						cursor = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
								new String[] { id }, null);

						int phoneIdx;
						int nameIDx;

						// The query returns one row per phone number of the chosen contact, and
						// each row also carries the contact's display name.
						phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						nameIDx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

						// Each row adds one number and one name, so both lists have one entry per
						// number and phoneNumber ends as the last number read.
						if (cursor.moveToFirst()) {
							while (cursor.isAfterLast() == false) {
								phoneNumber = cursor.getString(phoneIdx);
								String contactName=cursor.getString(nameIDx);
								allNames.add(contactName);
								allNumbers.add(phoneNumber);
								cursor.moveToNext();
							}
						}
					} catch (Exception e) {
						// whatever was read before the failure is still offered below
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						// The numbers become the dialog items; a choice has its hyphens removed,
						// so 12-34 becomes 1234.
						final CharSequence [] items = allNumbers.toArray(new String[allNumbers.size()]);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Choose a number");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								String selectedNumber = items[item].toString();
								selectedNumber = selectedNumber.replace("-", "");
								mobedit.setText(selectedNumber);
							}
						});

						AlertDialog alert = builder.create();
						// The chooser appears only for two or more numbers; with one, phoneNumber
						// is that number, and with none it is "" and the number field is cleared.
						if(allNumbers.size() > 1) {
							alert.show();
						}
						else
						{
							String selectedNumber1 = phoneNumber;
							selectedNumber1 = selectedNumber1.replace("-", "");
							mobedit.setText(selectedNumber1);
						}
						// Every entry holds the same contact's name, so the first fills the name
						// field; with no numbers the name field is left as it is.
						final CharSequence [] names = allNames.toArray(new String[allNames.size()]);
						if (names.length > 0) {
							selectedName = names[0].toString();
							nameedit.setText(selectedName);
						}
					}
					break;
			}
		}
    }
	/**
	 * Reads every SOS2 row, keeps the last CALLNUM in number and sets callcount, then ticks the
	 * call box when that number equals both the "keynumber" preference and mob; it never unticks
	 * the box.
	 */
	private void readCallNumber()
	{
		try{
		Cursor c=db2.rawQuery("SELECT * FROM SOS2" , null);	
		if(c!=null){
			if(c.moveToFirst()){
				do{
				String num=c.getString(c.getColumnIndex("CALLNUM"));
				number=num;
				}while(c.moveToNext());
			}
			int count=c.getCount();
			c.close();
			if(count==1){
				callcount=1;
			}
			else{
				callcount=0;				
			}
			
		}
	}catch (Exception e){
		// On a query error, callcount and number keep their previous values.
		System.out.println(e);
	}
		String s=pref.getString("keynumber", "");
		// The preference defaults to "", so s is never null. If no call number has been read yet,
		// number is null and the box stays as it is. The box is ticked only when the call number
		// is this contact's own number (mob).
		if(s.equalsIgnoreCase(number) && number.equalsIgnoreCase(mob))
		{
			callCheck.setChecked(true);
		}
	}

	
	/**
	 * Both handles opened in onCreate are closed together here.
	 */
	@Override
			protected void onDestroy(){
				super.onDestroy();
				db1.close();
				db2.close();
		}
}
