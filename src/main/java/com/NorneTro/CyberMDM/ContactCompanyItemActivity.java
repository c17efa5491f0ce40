/*
 * Shows one company contact, received as a serialized User in the "user" extra, and offers ways to
 * act on it. The user can share the contact through the SMS composer, copy it into the personal
 * contacts through ContactHandle, call the number or text it. initView finds the views and
 * attaches the listeners. dataHandle then loads the user and the ContactHandle, fills the fields
 * and hides the phone or email rows when they are blank. The listeners read user and contactHandle
 * only when clicked, so they see the values dataHandle set.
 */
package com.NorneTro.CyberMDM;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.User;

public class ContactCompanyItemActivity extends NavigationBarActivity{
	public static final String TAG="ContactsEditor";
	public static final String ACCOUNT_NAME="com.example.cybermdmcontacts.ContactsEditor.ACCOUNT_NAME";
	public static final String ACCOUNT_TYPE="com.example.cybermdmcontacts.ContactsEditor.ACCOUNT_TYPE";
	private LinearLayout myLayout;
	private TextView phoneTextView,emailTextView;
	private Button shareContactButton,addtoPersonButton,callButton,smsButton;
	private EditText nameEditText,phoneEditText,emailEditText;
	private User user;
	private LayoutInflater inflater;
	private ContactHandle contactHandle;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		myLayout = (LinearLayout)inflater.inflate(R.layout.contact_company_detail, null);
		setPageTitle(getResources().getString(R.string.contact_company_detail));
		setLeftLayout();
		initView();
		this.setContentView(myLayout);
		// Runs after initView, because it writes into the views initView looked up.
		dataHandle();
	}
	
	private void initView() {
		nameEditText = (EditText) myLayout.findViewById(R.id.phone_name_edit);
		phoneEditText = (EditText) myLayout.findViewById(R.id.phone_number_edit);
		emailEditText = (EditText) myLayout.findViewById(R.id.email_edit);
		phoneTextView = (TextView) myLayout.findViewById(R.id.company_contact_mobile);
		emailTextView = (TextView) myLayout.findViewById(R.id.company_contact_email);
		
		shareContactButton = (Button) myLayout.findViewById(R.id.share_contact);
		addtoPersonButton = (Button) myLayout.findViewById(R.id.addto_person);
		callButton = (Button) myLayout.findViewById(R.id.call);
		smsButton = (Button) myLayout.findViewById(R.id.sms);
	
		
		shareContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message text is built only from the non-empty fields, each line ending with
				// ";\n". For example, a contact with a name and a phone number but no email gives
				// two lines. The bare "smsto:" address leaves the recipient for the user to
				// choose.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:"));
				String userInfo = "";
				if(user.name != null && !"".equals(user.name)){
				userInfo += getString(R.string.contact_company_name)+user.name+";\n";
				}
				if(user.phoneNumber != null && !"".equals(user.phoneNumber)){
						userInfo += getString(R.string.contact_company_number)+user.phoneNumber+";\n"; 
				}
				if(user.email != null && !"".equals(user.email)){
					userInfo += getString(R.string.contact_company_email)+user.email+";\n";
				}
				intent.putExtra("sms_body", userInfo);
				startActivity(intent);
				
			}
		});
		
		addtoPersonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The success toast and finish follow directly once insert returns.
				contactHandle.insert(user);	
				Toast.makeText(ContactCompanyItemActivity.this, getString(R.string.add_contact_success), Toast.LENGTH_SHORT).show();
				finish();
			}
			
		});
		
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // ACTION_CALL places the call immediately, without going through the dialer. This
				 // button is hidden when the contact has no phone number.
				 Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+user.phoneNumber));
				 startActivity(intent);
				
			}
		});
		
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					// Opens the SMS composer addressed to the contact's number with an empty body.
					intent.setData(Uri.parse("smsto:"+user.phoneNumber));
					intent.putExtra("sms_body", "");
					startActivity(intent);
			}
		});
		
		// The back area comes from NavigationBarActivity; here it simply closes this screen.
		left_back_click_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		
	}	
	private void dataHandle() {
		contactHandle = new ContactHandle(getContentResolver());
		user = (User)getIntent().getSerializableExtra("user");
		nameEditText.setText(user.name);
		// A blank phone number hides the phone field, its label, and the call and SMS buttons
		// together.
		if(user.phoneNumber != null && !"".equals(user.phoneNumber)){
		phoneEditText.setText(user.phoneNumber);		
		}else{
			phoneEditText.setVisibility(View.GONE);
			phoneTextView.setVisibility(View.GONE);
			callButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
		}
		// A blank email hides both the email field and its label.
		if(user.email != null && !"".equals(user.email)){
	    emailEditText.setText(user.email);
		}else{
			emailEditText.setVisibility(View.GONE);
			emailTextView.setVisibility(View.GONE);
		}
	}	
}
