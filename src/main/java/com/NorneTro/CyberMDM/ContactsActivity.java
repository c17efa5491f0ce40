/*
 * Shows two switchable contact pages and sends their network work through DataLoader, with every
 * result coming back to taskFinished. The personal page shows local and server contact counts and
 * offers backup and restore. Confirming either one opens a progress popup, which the Handler fills
 * with percentages until a completion message or the result dialog closes it. The company page is
 * a pull-to-refresh expandable list filled in pages of 20 contacts: a pull replaces the data, and
 * reaching the last row appends the next page. The flags isPullRefresh and isDownItemRefresh,
 * together with dataCount, are shared by the list callbacks, the adapter and taskFinished; they
 * stop load-more from firing while a request is pending and decide how a reply is merged.
 */
package com.NorneTro.CyberMDM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.data.ContactsHelper;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;
import com.NorneTro.CyberMDM.data.User;
import com.NorneTro.CyberMDM.util.PullToRefreshExpandableListView;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends NavigationBarActivity implements TaskListener
{
	/**
	 * isPerson is true while the company page is shown, so the person tab may switch back.
	 * isCompany is true while the person page is shown. Both start with the person page visible,
	 * which is the flipper's first child.
	 */
	private boolean isPerson = false;
	private boolean isCompany = true;
	/**
	 * Set once the first company load has started, so later visits to the company tab reuse the
	 * loaded list and rely on pull-to-refresh for new data.
	 */
	private boolean isLoad = false;
	private LayoutInflater inflater;
	private LinearLayout tabLayout;
	private LinearLayout personLayout ;
	private LinearLayout companyLayout ;
	private TextView personContacts;
	private TextView companyContacts ;
	private EditText searchEdit ;
	private Button searchButton;
	private ViewFlipper viewFlipper;
	private PopupWindow popupWindow;
	private TextView percentText;
	private LinearLayout progressLayout;
	private ProgressBar horizontalProgressBar;
	private TextView popupText;
	private Handler handler;
	private LinearLayout popupLayout;
	private TextView backUpText ;
	private TextView reStoreText ;
	private TextView localText ;
	private TextView serverText ;
	private FrameLayout footerLayout;
	private ImageView progressImage; AnimationDrawable animation;   
    /**
     * Ids handed to TabSelectedOnClick to pick the action in its switch. They are compile-time
     * constants, which is what lets them serve as case labels.
     */
    private final int PERSON_ID = 2001;
    private final int COMPANY_ID = 2002;
    private final int BACKUP_ID = 2003;
    private final int RESTORE_ID = 2004;
    private final int SEARCH_ID = 2005;
    /**
     * Keys of the row maps. NAME is the only key the adapter binds to a view; the phone and email
     * keys only carry data to the detail screen.
     */
    private final String NAME = "name";
    private final String PHONENUMBER = "phoneNumber";
    private final String EMAIL = "email";
    /**
     * Set while a pull refresh or the first company load is pending, so that when the reply
     * arrives taskFinished clears the lists before adding the new page.
     */
    private boolean isPullRefresh = false ;
    /**
     * Set while a load-more request is pending. It blocks further load-more triggers and makes
     * taskFinished merge the reply into the existing groups.
     */
    private boolean isDownItemRefresh = false ;
    private PullToRefreshExpandableListView expandableListView;
    private MySimpleExpandableListAdapter mAdapter;
    /**
     * Group rows, and at the same index each group's child rows. Both lists are handed to the
     * adapter and changed in place, so index i of one always belongs with index i of the other.
     */
    private ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * Number of contacts (children, not groups) loaded so far; it is the offset for the next page
     * request.
     */
    private int dataCount = 0;
    private TextView readmoreView;
    
	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState);
		mainLayout.setBackgroundColor(Color.WHITE);
		inflater = LayoutInflater.from(this);
		// The tab bar is built before setPageCenterView receives it; in the reverse order
		// tabLayout would still be null.
		setTab();
		setPageCenterView(tabLayout);
		setRightLayout(this);
		setLeftLogoLayout();
		// The flipper must exist before the pages are added to it. The person page becomes child 0
		// and the company page child 1, which setViewFlipperAnimation relies on.
		setFlipper();
		setMessageHandler();
		setHorizontalProgress();
	}
	public void setTab()
	{
		tabLayout = (LinearLayout)inflater.inflate(R.layout.contacts_tab_layout, null);
		personContacts = (TextView)tabLayout.findViewById(R.id.person_contacts);
		personContacts.setBackgroundResource(R.drawable.left);
		personContacts.setOnClickListener(new TabSelectedOnClick(PERSON_ID));
		// The person tab starts selected and unclickable, matching isCompany starting as true.
		personContacts.setClickable(false);
		companyContacts = (TextView)tabLayout.findViewById(R.id.company_contacts);
		companyContacts.setOnClickListener(new TabSelectedOnClick(COMPANY_ID));
		
	}
	public void setHorizontalProgress()
	{
		progressLayout = (LinearLayout)inflater.inflate(R.layout.contacts_progress_bar, null);
		popupText = (TextView)progressLayout.findViewById(R.id.progress_text_title);
		percentText= (TextView)progressLayout.findViewById(R.id.progress_text_percent);
		horizontalProgressBar = (ProgressBar)progressLayout.findViewById(R.id.progressBar1);
		// A transparent background leaves the look to the popup's drawable. The maximum of 100
		// lets handler messages be used directly as percentages.
		progressLayout.setBackgroundColor(0);
		horizontalProgressBar.setMax(100);
		horizontalProgressBar.setProgress(0);

	}
	
	public void showPopupWindow()
	{
		// Each call builds a new popup around the same progressLayout, 250 by 110 dip and centred
		// over mainLayout. showMsgDialog and the handler dismiss the most recent one.
		popupWindow = new PopupWindow(progressLayout, Utils.dipToPixels( context, 250), Utils.dipToPixels( context, 110));
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.contacts_progress_bg));
		popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
		popupWindow.update();

	}
	public void setFlipper()
	{	
		viewFlipper = new ViewFlipper(this);
		setPersonLayout();
		setCompanyLayout();
		mainLayout.addView(viewFlipper, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	public void setPersonLayout()
	{
		personLayout = (LinearLayout)inflater.inflate(R.layout.contacts_person_layout,null);
		backUpText = (TextView)personLayout.findViewById(R.id.back_up_text);
		reStoreText = (TextView)personLayout.findViewById(R.id.restore_text);
		localText = (TextView)personLayout.findViewById(R.id.local_text);
		serverText = (TextView)personLayout.findViewById(R.id.author_text);
		
		// The count labels and the backup and restore links stay hidden until a task reply reaches
		// the last else branch of taskFinished, which fills in the counts.
		backUpText.setVisibility(View.GONE);
		reStoreText.setVisibility(View.GONE);
		localText.setVisibility(View.GONE);
		serverText.setVisibility(View.GONE);
		viewFlipper.addView(personLayout);
		backUpText.setOnClickListener(new TabSelectedOnClick(BACKUP_ID));
		reStoreText.setOnClickListener(new TabSelectedOnClick(RESTORE_ID));
		
	}
	
	public void setCompanyLayout()
	{
		companyLayout = (LinearLayout)inflater.inflate(R.layout.contacts_company_layout, null);
		searchEdit = (EditText)companyLayout.findViewById(R.id.search_et);
		searchButton = (Button)companyLayout.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new TabSelectedOnClick(SEARCH_ID));
		setExpandableListView();
		// The search controls, like the list, stay hidden until the first company page arrives.
		searchEdit.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		// Index 1 keeps the company page after the person page, so showNext moves to it and
		// showPrevious returns from it.
		viewFlipper.addView(companyLayout,1);
	}
	
	 public void setExpandableListView() 
	 {
	    	expandableListView = (PullToRefreshExpandableListView) companyLayout.findViewById(R.id.company_contact_listview);
	        // With no group indicator and a group click handler that swallows the click, groups
	        // act as fixed headers that taskFinished keeps expanded.
	        expandableListView.setGroupIndicator(null);
	        expandableListView.setonRefreshListener(new RefreshListener());
	        // The adapter receives the same group and child lists that taskFinished fills, so
	        // changes to them show after notifyDataSetChanged.
	        mAdapter = new MySimpleExpandableListAdapter
	                (
	                        this,
	                        groupData, 
	                        R.layout.company_parent_layout, 
	                        new String[] { NAME }, 
	                        new int[] { R.id.text1 }, 
	                        childData, 
	                        R.layout.company_child_layout, 
	                        new String[] { NAME }, 
	                        new int[] { R.id.text1 }
	                );
	        expandableListView.setAdapter(mAdapter);
	        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
	        {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) 
				{
					// Returning true consumes the click, so tapping a group can't collapse it.
					return true;
				}
			});
	        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
	        {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int parent_position, int child_position, long id)
				{
					// The positions index straight into childData, so the lists must stay in the
					// order the adapter shows them.
					Map<String, String> dataMap = childData.get(parent_position).get(child_position);
					User user = new User();
					// The child map is turned back into a User so the detail screen receives name,
					// phone and email under the user extra.
					user.name = dataMap.get(NAME);
					user.phoneNumber = dataMap.get(PHONENUMBER);
					user.email = dataMap.get(EMAIL);
					Intent i = new Intent(ContactsActivity.this,ContactCompanyItemActivity.class);
					i.putExtra("user", user);
					startActivity(i);
					return true;
				}
			});
	        // The footer is added before the list is hidden, and it stays invisible until a full
	        // page of 20 contacts arrives.
	        addFooter();
	        expandableListView.setVisibility(View.GONE);
	        
	 }
	 public void readmore()
	 {
		 // Switches the footer into its busy state, then asks for 20 more contacts starting at
		 // offset dataCount. For example, after two full pages dataCount is 40, so the request
		 // starts at 40. The caller sets isDownItemRefresh first so the reply is merged rather
		 // than replacing the list.
		 readmoreView.setText(getResources().getString(R.string.pull_to_refresh_refreshing_label));
		 progressImage.setVisibility(View.VISIBLE);
		 readmoreView.setClickable(false);
		 animation.start();
		 DataLoader.getInstance().getCompanyContacts(ContactsActivity.this, DataLoader.getCompanyContactsUrl(dataCount, 20));
	 }
	 private void addFooter() 
	 {
		// Builds a footer holding the load-more text and, in the same frame, the spinner image
		// that readmore shows while a page loads.
		footerLayout = new FrameLayout(this);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerLayout.setBackgroundColor(Color.argb(255, 243, 243, 243));
        progressImage = new ImageView(this);
        progressImage.setVisibility(View.GONE);
        progressImage.setBackgroundResource(R.drawable.refresh_animation_list);   
        // The cast expects the background resource to be an animation list; readmore starts this
        // animation and taskFinished stops it.
        animation = (AnimationDrawable)progressImage.getBackground(); 
        readmoreView = new TextView(this);
        readmoreView.setText(getResources().getString(R.string.infomation_remore));
        readmoreView.setGravity(Gravity.CENTER);
        readmoreView.setLines(2);
        readmoreView.setTextSize(20);
        readmoreView.setTextColor(Color.GRAY);
        footerLayout.addView(readmoreView,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lps.setMargins(0, Utils.dipToPixels(this,5), 0, Utils.dipToPixels(this,5));
        footerLayout.addView(progressImage,lps);
        progressImage.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        expandableListView.addFooterView(footerLayout);
	 }
	@Override
	protected void onResume()
	{
		// Each return to the screen clears the search box, shows dialog 4 and asks for fresh local
		// and server counts. taskFinished removes the dialog when any task finishes.
		searchEdit.setText("");
		showDialog(4);
		DataLoader.getInstance().checkLocalAndServerContactsInfo(this);
		super.onResume();
	}
	@Override
	protected void onPause()
   	{
		super.onPause();
   	}
	public void setViewFlipperAnimation(int animation)
	{
		// Case 0 shows the person page and case 1 the company page. The tab now shown gets the
		// background and stops being clickable, and the other tab becomes clickable. Other values
		// do nothing.
		switch(animation)
		{
			case 0:
				companyContacts.setBackgroundResource(0);
				personContacts.setBackgroundResource(R.drawable.left);
				isCompany = true;
				isPerson  = false;
				personContacts.setClickable(false);
				companyContacts.setClickable(true);
	    		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.push_left_in));
	    		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.push_right_out));
	    		// With only two pages, showPrevious and showNext each toggle between them, so
	    		// callers must ask only for the page not showing. The isPerson and isCompany
	    		// checks in TabSelectedOnClick ensure this.
	    		viewFlipper.showPrevious();
	    	break;
			case 1:
	    		companyContacts.setBackgroundResource(R.drawable.right);
	    		personContacts.setBackgroundResource(0);
	    		isCompany = false;
	    		isPerson  = true;
	    		personContacts.setClickable(true);
				companyContacts.setClickable(false);
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.push_right_in));
	    		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.push_left_out));
	    		viewFlipper.showNext();
	    	break;
		}
	
		
		
	}
	
	
	
	/**
	 * Case 0 confirms a backup and case 1 a restore. Each confirm opens the progress popup, sets
	 * its title and passes handler so progress can reach the bar. Case 2 is only a notice with one
	 * button and starts nothing.
	 */
	protected void showExitAlertDialog(int id) 
	{
        switch(id)
        {
	        case 0:
	        	
	        	new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.contact_back_up_yes_or_not)).setNegativeButton
	        	(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener() {
	            	@Override 
	                public void onClick(DialogInterface dialog, int which) { }
	            }).setPositiveButton(getResources().getString(R.string.contact_back_up_yes_s),
	            new DialogInterface.OnClickListener() {
	            	@Override
	                public void onClick(DialogInterface dialog, int whichButton) {               	
	            		showPopupWindow();
	            		popupText.setText(getResources().getString(R.string.contact_back_up_doing));
	            		DataLoader.getInstance().backupPersonalContacts(ContactsActivity.this,handler);
	                }
	            }).show();
	        	break;
	        case 1:
	        	new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.contact_restore_yes_or_not)).setNegativeButton
	        	(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener() {
	            	@Override
	                public void onClick(DialogInterface dialog, int which) { }
	            }).setPositiveButton(getResources().getString(R.string.contact_restore_yes_s),
	            new DialogInterface.OnClickListener() {
	            	@Override
	                public void onClick(DialogInterface dialog, int whichButton) {               	
	            		showPopupWindow();
	            		popupText.setText(getResources().getString(R.string.contact_restore_doing));
	            		DataLoader.getInstance().restorePersonalContacts(ContactsActivity.this,handler);
	                }
	            }).show();
	            break;
	        case 2:
	        	new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.prompt_backup)).setPositiveButton(getResources().getString(R.string.detect_confirm),
	        	new DialogInterface.OnClickListener() {
	            	@Override
	                public void onClick(DialogInterface dialog, int whichButton) {               	
	                }
	            }).show();
	        	break;
        }
       
        
    }
	protected void showMsgDialog(String msg,String status) 
	{
		// Expects a popup from showPopupWindow. Backup and restore replies end here, closing the
		// progress popup before the result dialog appears.
		popupWindow.dismiss();
        new AlertDialog.Builder(this)
        .setTitle(status)
        .setMessage(msg)
            .setPositiveButton(getResources().getString(R.string.contact_finish),
            new DialogInterface.OnClickListener() {
            	@Override
                public void onClick(DialogInterface dialog, int whichButton) { }
            })
            .show();
    }
	@Override
	public void taskStarted(TaskType type) 
	{
		
	}

	@Override
	public void taskFinished(TaskType type, Object result) 
	{
		// Every reply removes dialogs 1 to 4, so the wait dialogs from onResume and from the first
		// company load end whichever task finished.
		removeDialog(1);
		removeDialog(2);
		removeDialog(3);
		removeDialog(4);
		// Task types are matched by their string form. A failed check only shows a toast here; the
		// count labels are still updated by the else branch further down, which runs for every
		// type except company contacts.
		if(type.toString().equals("Task_CheckLocalAndServerContactsInfo"))
	   	{
			if(result instanceof Error)
			{
				Toast.makeText(this,getResources().getString(R.string.infomation_load_fails), Toast.LENGTH_LONG).show();
			}
			else if(result instanceof HashMap<?, ?>)
			{
				
			}
	   	}
		// A backup reply is an Error, a map of operation counts or null, and each of these leads
		// to a result dialog through showMsgDialog.
		if(type.toString().equals("Task_BackupPersonalContacts"))
	   	{
			if(result instanceof Error)
			{
				showMsgDialog(getResources().getString(R.string.contact_back_up_fails), "");
			}
			else if(result instanceof HashMap<?, ?>)
			{
				HashMap<String,Integer> resultMap = (HashMap<String,Integer>)result;
				int newCount ; int updateCount ; int deleteCount ;
				// A count missing from the map is read as 0 instead of unboxing a null Integer.
				if(resultMap.get(Configs.ContactsNewOperation)!=null)
				{
					newCount = resultMap.get(Configs.ContactsNewOperation);
				}
				else newCount = 0;
				if(resultMap.get(Configs.ContactsUpdateOperation)!=null)
				{
					updateCount = resultMap.get(Configs.ContactsUpdateOperation);
				}
				else updateCount = 0;
				if(resultMap.get(Configs.ContactsDeleteOperation)!=null)
				{
					deleteCount = resultMap.get(Configs.ContactsDeleteOperation);
				}
				else deleteCount = 0;
				// For example, new 3, update 0 and delete 1 give allCount 4 and a message with the
				// finish line, an add line with 3 and a delete line with 1; zero counts are left
				// out. An allCount of 0 gives the done message with an empty title.
				int allCount = newCount+updateCount+deleteCount;
				String toastString = "";
				if(allCount!=0)
				{
					toastString = getResources().getString(R.string.contact_back_up_finish)+'\n';
					if(newCount>0)
					{
						toastString = toastString + getResources().getString(R.string.contact_back_up_add)+" "+newCount+'\n';
					}
					if(updateCount>0)
					{
						toastString = toastString + getResources().getString(R.string.contact_back_up_update)+" "+updateCount+'\n';
					}
					if(deleteCount>0)
					{
						toastString = toastString + getResources().getString(R.string.contact_back_up_delete)+" "+deleteCount+'\n';
					}
					showMsgDialog(toastString,this.getResources().getString(R.string.contact_back_up_yes));
				}
				else 
				{
					toastString = getResources().getString(R.string.contact_back_up_done);
					showMsgDialog(toastString,"");
				}
			}
			else if(result == null)
			{
				String toastString = getResources().getString(R.string.contact_back_up_done);
				showMsgDialog(toastString,"");
			}
	   	}
		// Restore replies are handled the same way as backup replies, using the restore texts.
		if(type.toString().equals("Task_RestorePersonalContacts"))
	   	{
	   		
			if(result instanceof Error)
			{
				showMsgDialog(getResources().getString(R.string.contact_restore_fails),"");
			}
			else if(result instanceof HashMap<?, ?>)
			{
				HashMap<String,Integer> resultMap = (HashMap<String,Integer>)result;
				int newCount ; int updateCount ; int deleteCount ;
				if(resultMap.get(Configs.ContactsNewOperation)!=null)
				{
					newCount = resultMap.get(Configs.ContactsNewOperation);
				}
				else newCount = 0;
				if(resultMap.get(Configs.ContactsUpdateOperation)!=null)
				{
					updateCount = resultMap.get(Configs.ContactsUpdateOperation);
				}
				else updateCount = 0;
				if(resultMap.get(Configs.ContactsDeleteOperation)!=null)
				{
					deleteCount = resultMap.get(Configs.ContactsDeleteOperation);
				}
				else deleteCount = 0;
				int allCount = newCount+updateCount+deleteCount;
				String toastString = "";
				if(allCount!=0)
				{
					toastString = getResources().getString(R.string.contact_restore_finish)+'\n';
					if(newCount>0)
					{
						toastString = toastString + getResources().getString(R.string.contact_restore_add)+" "+newCount+'\n';
					}
					if(updateCount>0)
					{
						toastString = toastString + getResources().getString(R.string.contact_restore_update)+" "+updateCount+'\n';
					}
					if(deleteCount>0)
					{
						toastString = toastString + getResources().getString(R.string.contact_restore_delete)+" "+deleteCount+'\n';
					}
					showMsgDialog(toastString,this.getResources().getString(R.string.contact_restore_yes));
				}
				else 
				{
					toastString = getResources().getString(R.string.contact_restore_done);
					showMsgDialog(toastString,"");
				}
			}
			else if(result == null)
			{
				String toastString = getResources().getString(R.string.contact_restore_done);
				showMsgDialog(toastString,"");
			}
	   	}
		// A company reply is an Error or a list of group maps, each with a name and a userList of
		// User objects.
		if(type.toString().equals("Task_GetCompanyContacts"))
	   	{
	   		if(result instanceof Error)
	   		{		
	   			// the request is over: the footer and both flags are reset so that loading can go on
	   			progressImage.setVisibility(View.GONE);
	   			animation.stop();
	   			readmoreView.setText(getResources().getString(R.string.infomation_remore));
	   			isDownItemRefresh = false;
	   			isPullRefresh = false;
	   			expandableListView.onRefreshComplete();
				Toast.makeText( this, R.string.getting_contact_company_fails, Toast.LENGTH_SHORT).show();
	   		}
	   		else if(result instanceof List<?>)
	   		{	
		   		 ArrayList<HashMap<String,Object>> newList = (ArrayList<HashMap<String,Object>>)result; 
		   		 if(result !=null)
		   		 {
		   			int newDataSize = 0 ;
		   	   		int newListSize = newList.size();
		   	   		progressImage.setVisibility(View.GONE);
		   	   		animation.stop();
		   	   		readmoreView.setText(getResources().getString(R.string.infomation_remore));
		   	   		// A pull refresh or the first load starts over: the offset and both lists are
		   	   		// cleared before the new page is added.
		   	   		if(isPullRefresh)
			   		{
		   	   			dataCount = 0;
			   			groupData.clear();
			   			childData.clear();
			   		} 
		   	   		// Each group map becomes one group row and one list of child rows; newDataSize
		   	   		// counts contacts, not groups.
		   	   		for(int i = 0 ; i<newListSize ; i++)
		   	   		{
		   	   			HashMap<String, String> curGroupName = new HashMap<String, String>();
		   	   			HashMap<String,Object> curGroupMap = newList.get(i);
		   	   			curGroupName.put(NAME,(String)curGroupMap.get("name") );
		   	   			ArrayList<HashMap<String,String>> children = new ArrayList<HashMap<String,String>>();
		   	   			ArrayList<User> userList = (ArrayList<User>) curGroupMap.get("userList");
		   	   			for(User curUser : userList)
		   	   			{
		   	   				HashMap<String,String> curChildMap = new HashMap<String,String>();
		   	   				curChildMap.put(NAME, curUser.name);
		   	   				curChildMap.put(PHONENUMBER,curUser.phoneNumber);
		   	   				curChildMap.put(EMAIL,curUser.email);
		   	   				children.add(curChildMap);
		   	   				newDataSize++;
		   	   			}
		   	   			
		   	   			// when loading more, the first group may continue the last group already shown
		   	   			if(isDownItemRefresh&&groupData!=null) 
		   	   			{			
		   	   				// Load-more starts only from a child row of the last group, so
		   	   				// groupData holds at least one group here.
		   	   				String lastGroupName = groupData.get(groupData.size()-1).get("name");
		   	   				// Only the first group of a page can continue the last shown group.
		   	   				// For example, if the list ends with group A and the new page starts
		   	   				// with A, its contacts are appended to that group instead of making a
		   	   				// second A header.
		   	   				if(i == 0 && lastGroupName.equals(curGroupMap.get("name")))
		   	   				{
		   	   					childData.get(childData.size()-1).addAll(children);
				            }
		   	   				else
		   	   				{
		   	   					groupData.add(curGroupName);              
		   	   					childData.add(children);   	   		
		   	   				}
		   	   			}
		   	   			
	   	   				else
		   	   			{
		   	   				groupData.add(curGroupName);              
		   	   				childData.add(children);   	   		
		   	   			}	
		   	   		}
	   		  	   // A page with fewer than 20 contacts is taken as the last one, so the footer
	   		  	   // hides and load-more stops. For example, 12 contacts hide it and 20 keep it
	   		  	   // shown.
	   		  	   if(newDataSize <20)
	   		  	   {
		   		  	footerLayout.setVisibility(View.GONE);
		   		  	readmoreView.setVisibility(View.GONE);
	   		  	   }
	   		  	   else 
	   		  	   {
	   		  		footerLayout.setVisibility(View.VISIBLE);
	   		  		readmoreView.setVisibility(View.VISIBLE);
	   		  	   }
	   		  	   // The offset grows by the contacts received, whether they were merged or formed
	   		  	   // new groups; after a pull refresh it restarts from 0.
	   		  	   dataCount = dataCount + newDataSize;
	   	   		   // setData receives the same lists the adapter already holds, so
	   	   		   // notifyDataSetChanged is what redraws the rows.
	   	   		   mAdapter.setData(groupData, childData);
	   	   		   mAdapter.notifyDataSetChanged();
	   	   		   expandableListView.onRefreshComplete();
	   	   		   // Every group is expanded again, since new groups arrive collapsed and clicks
	   	   		   // can't expand them.
	   	   		   for(int i = 0 ; i< groupData.size();i++)
			   		 {
			   			expandableListView.expandGroup(i);
			   		 }
	   	   		   // The search controls and list show once a page has loaded, and clearing both
	   	   		   // flags allows load-more again.
	   	   		   searchEdit.setVisibility(View.VISIBLE);
	   	   		   searchButton.setVisibility(View.VISIBLE);
	   	   		   expandableListView.setVisibility(View.VISIBLE);
	   	   		   isDownItemRefresh = false;
	   	   		   isPullRefresh = false;
	   		   }
	   		}
	   	}
	   	else
	   	{
	   		// Runs for every task except company contacts, including backup, restore and the check
	   		// from onResume, so the person page counts refresh after each one. Backup shows only
	   		// when local contacts exist and restore only when server contacts exist.
	   		if(ContactsHelper. getInstance().localContactsCount!=0)
		   	{
		   		backUpText.setVisibility(View.VISIBLE);
		   	}
		   	else
		   	{
		   		backUpText.setVisibility(View.GONE);
		   	}
		   	if(ContactsHelper. getInstance().serverContactsCount!=0)
		   	{
		   		reStoreText.setVisibility(View.VISIBLE);
		   	}
		   	else
		   	{
		   		reStoreText.setVisibility(View.GONE);
		   	}
		   	// The labels show the counts even when they are 0.
		   	localText.setVisibility(View.VISIBLE);
		   	serverText.setVisibility(View.VISIBLE);
		   	localText.setText( getResources().getString(R.string.contact_person_local) + " " + ContactsHelper. getInstance().localContactsCount);
		   	serverText.setText(  getResources().getString(R.string.contact_person_net) + " " + ContactsHelper. getInstance().serverContactsCount);
	   		   	     
	   	}
		
	}
	
	/**
	 * Handles the pull gesture on the company list.
	 */
	class RefreshListener implements PullToRefreshExpandableListView.OnRefreshListener 
	 {  
		    @Override
		    public void onRefresh() 
		    {  
		    	isDownItemRefresh = false;
		    	isPullRefresh = true;
		    	// Resetting the offset and setting isPullRefresh make the reply replace the whole
		    	// list with its first page.
		    	dataCount = 0;
		    	// a load-more still under way would otherwise be taken for the refresh's reply
		    	DataLoader.getInstance().closeTaskWithType(TaskType.Task_GetCompanyContacts);
		    	DataLoader.getInstance().getCompanyContacts(ContactsActivity.this, DataLoader.getCompanyContactsUrl(dataCount, 20));
	        }  
    }  
	/**
	 * Ties each clickable view to the action id it was given at construction.
	 */
	class TabSelectedOnClick implements View.OnClickListener
	{
		int id;
		public TabSelectedOnClick(int id) 
		{
			this.id = id;
		}
		@Override
		public void onClick(View v) 
		{
			switch(id)
			{
				case PERSON_ID:
					// Switches back only while the company page is shown.
					if(isPerson)
					{
						setViewFlipperAnimation(0);
					   
					}
					
				break;
				case COMPANY_ID:
					if(isCompany)
					{
						// The first visit to the company page loads the first 20 contacts as a
						// pull refresh, so taskFinished clears the lists first; later visits only
						// switch pages.
						if(!isLoad)
						{
							showDialog(3);
							expandableListView.firstOn();
							isPullRefresh =true;
							isDownItemRefresh = false;
							DataLoader.getInstance().getCompanyContacts(ContactsActivity.this, DataLoader.getCompanyContactsUrl(dataCount, 20));
							isLoad = true;
						}
						setViewFlipperAnimation(1);
						
					}
				break;
				case BACKUP_ID:
					// When the code from DataLoader equals this fixed string, only the notice
					// dialog shows and no backup starts.
					if("00000000000".equals(DataLoader.getCode()))
					{
						showExitAlertDialog(2);
					}
					else
					{
						showExitAlertDialog(0);
					}
				break;
				case RESTORE_ID:
					// Restore always asks for confirmation first.
					showExitAlertDialog(1);
				break;
				case SEARCH_ID:
					Intent i = new Intent(ContactsActivity.this,ContactCompanySeachActivity.class);
					// The trimmed search text, which may be empty, goes to the search screen as
					// the name extra.
					i.putExtra("name", searchEdit.getText().toString().trim());
					startActivity(i);
					
					
				break;
			}
		}
	}
	public void setMessageHandler()
	{
  		// The views the handler updates are set by setHorizontalProgress, which onCreate runs right
  		// after this, before any backup or restore can post a message.
  		handler = new Handler(){
			// The Handler is created on the main thread during onCreate, so handleMessage runs
			// there and may update views even when messages are sent from another thread.
			@Override
			public void handleMessage(Message msg) {
				System.out.println("what ================ "+msg.what);
				// PROGRESS_END marks the end of the operation, other values are progress percentages
				if( msg.what != ContactsHelper.PROGRESS_END ){
					// Any value other than PROGRESS_END goes straight to a bar whose maximum is 100. For
					// example, 45 shows "45%" with the bar at 45 of 100.
					percentText.setText((msg.what)+"%");
					horizontalProgressBar.setProgress((msg.what));
				}else{
					// Closes only the popup; the result dialog comes later from taskFinished
					// through showMsgDialog.
					popupWindow.dismiss();
				}
				super.handleMessage(msg);
			}
		};
  		
  		
	}
	/**
	 * Adds load-more on scroll to SimpleExpandableListAdapter: drawing the last child row starts
	 * the next page request.
	 */
	class MySimpleExpandableListAdapter extends SimpleExpandableListAdapter
    {
		private ArrayList<HashMap<String, String>> mGroupData;
	    private ArrayList<ArrayList<HashMap<String, String>>> mChildData;
	    /**
	     * Keeps its own references to the group and child lists so getChildView can find the last
	     * group and child.
	     */
	    public MySimpleExpandableListAdapter(Context context, ArrayList<HashMap<String, String>> groupData, int groupLayout,
                String[] groupFrom, int[] groupTo, ArrayList<ArrayList<HashMap<String, String>>> childData,
                int childLayout, String[] childFrom, int[] childTo) 
	    {
	            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom,childTo);

	            mGroupData = groupData;
	            mChildData = childData;
	    }

	    /**
	     * Replaces only the references that getChildView reads. taskFinished always passes the
	     * activity's own two lists, the same ones given at construction.
	     */
	    public void setData(ArrayList<HashMap<String, String>> mGroupData,
	                    ArrayList<ArrayList<HashMap<String, String>>> mChildData) {

	            this.mGroupData = mGroupData;
	            this.mChildData = mChildData;
	    }

	    @Override
	    public View getChildView(int groupPosition, int childPosition,
	                    boolean isLastChild, View convertView, ViewGroup parent)
	    {
	    	// reaching the last child of the last group loads the next page
	    	if(groupPosition == (mGroupData.size()-1))
	    	{
	    		System.out.println("groupPosition:"+groupPosition);
	    		// Only the very last child row is a trigger.
	    		if(childPosition == (mChildData.get(groupPosition).size()-1))
	    		{
	    			System.out.println("childPosition:"+childPosition);
	    			System.out.println("footerLayout.getVisibility() : "+footerLayout.getVisibility());
	    			System.out.println("isDownItemRefresh : "+isDownItemRefresh);
	    			System.out.println("isPullRefresh : "+isPullRefresh);
	    			// Load-more fires only while the footer is visible, which means the last page
	    			// was full, and while no pull or load-more request is pending.
	    			if(footerLayout.getVisibility() == View.VISIBLE&&!isDownItemRefresh&&!isPullRefresh)
	    			{
	    				System.out.println("readmore start!");
	    				// The flag is set before the request so that redrawing the same row while
	    				// scrolling doesn't start a second page.
	    				isDownItemRefresh = true;
	    				isPullRefresh = false;
	    				readmore();
	    			}
	    		}
	    	}
	        // The base class still builds the row; this override only adds the trigger.
	        return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent); 
	    } 
    }
}
