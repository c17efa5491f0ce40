/*
 * A contact record that renders itself as a plist-style dict fragment. toXmlString writes fixed
 * keys for id, operation, version, name, organization, note and nickname, then appends one array
 * per non-empty label map through xmlStringFromMap. The add methods fill those maps lazily, and
 * escape keeps text values well-formed.
 */
package com.NorneTro.CyberMDM.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ContactItem implements Serializable {
	private static final long serialVersionUID = 6595741226231220092L;
	public String contactId;
	public String contactVersion;
	public String operation = Configs.ContactsNewOperation;
	public String firstName = "";
	public String lastName;
	public String middleName;
	public String organization = "";
	public String note = "";
	public String job = "";
	public String department = "";
	public String birthday = "";
	public String nickName = "";
	public HashMap<String, String> phones;
	public HashMap<String, String> urls;
	public HashMap<String, String> IMs;
	public HashMap<String, String> addresses;
	public HashMap<String, String> emails;
	public int deleted;
	
	/** 文本里的 &amp; &lt; &gt; 写成实体，XML 才完整 */
	private static String escape(String text) {
		// & is replaced first; otherwise the & in the &lt; and &gt; just written would turn into
		// &amp;lt;. Example: a<b&c becomes a&lt;b&amp;c. Null passes through, and string
		// concatenation then prints it as null.
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * A null or empty map returns an empty string, so its key is left out entirely. Otherwise each
	 * entry becomes a dict with the escaped label as key and the escaped value as string; e.g.
	 * phones {home: 555} gives one dict inside an array under key 3. HashMap order is unspecified,
	 * so the dict order can differ between runs.
	 */
	private String xmlStringFromMap(String key, HashMap<String, String> map) {
		String str = "";
		if(map==null || map.size()==0)
			return str;
		
		str += "<key>" + key + "</key>\n";
		str += "<array>\n";
		
		Set<String> keys = map.keySet();
		Iterator<String> itr = keys.iterator();
		 String theKey;
		while (itr.hasNext()) {
		  theKey = itr.next();
		  str += "<dict>\n";
		  str += "<key>" + escape(theKey) + "</key>\n";
		  str += "<string>" + escape(map.get(theKey)) + "</string>\n";
		  str += "</dict>\n";
		}

		str += "</array>\n";
		return str;
	}
	
	/**
	 * The fragment opens and closes its own dict but has no XML declaration or plist wrapper.
	 */
	public String toXmlString() {
		String model = "<dict>\n<key>200</key>\n<integer>" + contactId + "</integer>\n" +
				"<key>100</key>\n<string>"  + operation + "</string>\n" +
				"<key>contactVersion</key>\n<string>"  + contactVersion + "</string>\n" +
				"<key>0</key>\n<string>"  + escape(firstName) + "</string>\n" +
				"<key>10</key>\n<string>"  + escape(organization) + "</string>\n" +
				"<key>14</key>\n<string>"  + escape(note) + "</string>\n" +
				"<key>19</key>\n<string>"  + escape(nickName) + "</string>\n";
		model += xmlStringFromMap("3", phones);
		model += xmlStringFromMap("13", IMs);
		model += xmlStringFromMap("5", addresses);
		model += xmlStringFromMap("4", emails);
		model += "</dict>\n";
		return model;
	}
	
	/**
	 * Each add method creates its map on first use; reusing a label replaces the earlier value.
	 */
	public void addPhone(String label, String number) {
		if(phones == null)
			phones = new HashMap<String, String>();
		phones.put(label, number);
	}
	
	public void addUrl(String label, String url) {
		if(urls == null)
			urls = new HashMap<String, String>();
		urls.put(label, url);
	}
	
	public void addIM(String label, String IM) {
		if(IMs == null)
			IMs = new HashMap<String, String>();
		IMs.put(label, IM);
	}
	
	public void addAddress(String label, String address) {
		if(addresses == null)
			addresses = new HashMap<String, String>();
		addresses.put(label, address);
	}
	
	public void addEmail(String label, String email) {
		if(emails == null)
			emails = new HashMap<String, String>();
		emails.put(label, email);
	}
	
}
