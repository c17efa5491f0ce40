/*
 * Searches the company directory by name and lists the matches sorted by their phonetic spelling.
 * The search box is pre-filled from the "name" extra. A search runs on every button press and on
 * every onResume, but only when the trimmed text is non-empty. FilterContactorAsync builds the
 * query URL, fetches a plist and turns each dictionary into a map of name, phone, email and
 * phonetic values. onPostExecute then replaces resultList and installs a new SimpleAdapter that
 * shows the names. Tapping a row builds a User from that row's map and opens
 * ContactCompanyItemActivity.
 */
package com.NorneTro.CyberMDM;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.User;
import com.NorneTro.CyberMDM.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import plist.domain.Array;
import plist.domain.Dict;
import plist.domain.PList;
import plist.domain.PListObject;

public class ContactCompanySeachActivity extends NavigationBarActivity implements
		AdapterView.OnItemClickListener {
	private LinearLayout myLayout;
	private LayoutInflater inflater;
	private EditText searchEdit;
	private Button searchButton;
	private ListView resultListView;
	private SimpleAdapter listViewAdapter;
	/**
	 * Replaced as a whole on the UI thread after each search, so a row click always reads the same
	 * list the adapter is showing.
	 */
	private ArrayList<Map<String, String>> resultList = new ArrayList<Map<String, String>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		myLayout = (LinearLayout) inflater.inflate(
				R.layout.contact_company_seach, null);
		setPageTitle(getResources().getString(R.string.contact_company_seach));
		setLeftLayout();
		setSearchView();
		this.setContentView(myLayout);
	}

	public void setSearchView() {
		searchEdit = (EditText) myLayout.findViewById(R.id.search_et);
		searchEdit.setText((String) this.getIntent().getSerializableExtra("name"));
		searchButton = (Button) myLayout.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				asyncSetListView();
			}
		});
		resultListView = (ListView) myLayout.findViewById(R.id.search_list);
		resultListView.setOnItemClickListener(this);
		left_back_click_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Searching on resume shows results for the pre-filled name as soon as the screen opens,
		// and refreshes them when the user returns.
		asyncSetListView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		User user = new User();
		// A map may lack phone or email; those fields then stay null in the User, and the detail
		// screen hides them.
		user.name = resultList.get(position).get("name");
		user.phoneNumber = resultList.get(position).get("phone");
		user.email = resultList.get(position).get("email");
		Intent intent = new Intent(this, ContactCompanyItemActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	// 后台线程只建新列表，界面线程在onPostExecute里换上，点击和列表读的是同一份数据
	private class FilterContactorAsync extends AsyncTask<String, Void, ArrayList<Map<String, String>>> {
		@Override
		protected ArrayList<Map<String, String>> doInBackground(String... names) {
			// Every failure in this method returns null, which onPostExecute reports with a toast.
			String urlString = null;
			try {
				urlString = DataLoader.getCompanyContactsUrl(names[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			Object resultObject = null;
			try {
				resultObject = DataLoader.getPListFromUrl(urlString);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			ArrayList<Map<String, String>> users = new ArrayList<Map<String, String>>();
			Map<String, String> userMap;
			Dict userDict;
			List<Map<String, String>> userLink = new LinkedList<Map<String,String>>();
			if (resultObject instanceof PList) {
				PList companyContactsPlist = (PList) resultObject;
				// The root element is cast to an Array and each of its items to a Dict.
				Array resultArray = (Array) companyContactsPlist.getRootElement();
				userLoop:for (Iterator<PListObject> iterator = resultArray.iterator(); iterator
						.hasNext();) {
					userMap = new HashMap<String, String>();
					userDict = (Dict) iterator.next();
					System.out.println("userDict:"+userDict);

					if (userDict != null) {
						if (userDict.getConfiguration("name") != null) {
							userMap.put("name", userDict.getConfiguration("name").getValue());
						}
						if (userDict.getConfiguration("phone") != null) {
							userMap.put("phone", userDict.getConfiguration("phone").getValue());
						}
						if (userDict.getConfiguration("email") != null) {
							userMap.put("email", userDict.getConfiguration("email").getValue());
						}
						// The phonetic spelling of the name is the sort key for the insertion
						// below.
						userMap.put("phonetic", Utils.cn2Spell(userMap.get("name")));
					}
					System.out.println("userMap:"+userMap);

					// 按拼音顺序插入联系人
					int userCount = userLink.size();
					try {
					    if(userCount == 0){
					    	userLink.add(userMap);
					    	// The first entry has nothing to compare with; continue moves on to
					    	// the next dictionary.
					    	continue;
					    }
						for (int i = 0; i < userCount; i++) {
							if ((userMap.get("phonetic")
									.compareToIgnoreCase(userLink.get(i).get("phonetic"))) < 0) {
								userLink.add(i, userMap);
								// The labeled continue skips the append check and moves on to the
								// next dictionary.
								continue userLoop;
							}
							if(i == userCount-1){
								userLink.add(i+1, userMap);
							}
						}
					} catch (Exception e) {
						// An exception thrown while comparing, for example when an entry has no
						// phonetic value, discards the whole result.
						e.printStackTrace();
						return null;
					}
				}
				users.addAll(userLink);
				return users;
			}
			// A fetched object that is not a PList is also reported as a failure.
			return null;
		}

		protected void onPostExecute(ArrayList<Map<String, String>> result) {
			super.onPostExecute(result);
			if (result != null) {
				resultList = result;
				listViewAdapter = new SimpleAdapter(
						ContactCompanySeachActivity.this, resultList,
						R.layout.contact_company_seach_listview,
						new String[] { "name" }, new int[] { R.id.text1 });
				resultListView.setAdapter(listViewAdapter);
			} else {
				Toast.makeText(ContactCompanySeachActivity.this,
						R.string.getting_contact_company_fails, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void asyncSetListView() {
		String name = searchEdit.getText().toString().trim();
		// An empty query starts no task and leaves the current list as it is.
		if ((name != null) && (!"".equals(name))) {
			new FilterContactorAsync().execute(new String[] { name });
		}
	}
}
