package plist.domain;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.TimeZone;

public class Date extends PListObject implements IPListSimpleObject<java.util.Date> {

	private static final long serialVersionUID = 3846688440069431376L;
	private static final java.lang.String TAG = Date.class.getSimpleName();

	protected java.util.Date date;
	private SimpleDateFormat iso8601Format;

	public Date() {
		super();
		setType(PListObjectType.DATE);
		// The pattern has no zone: a value ending in the UTC designator "Z" is read in UTC, any
		// other in the device default time zone. Text after the seconds is ignored.
		iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setValue(java.lang.String val) {

		// null or empty text clears the date.
		if (val == null || val.length() < 1) {
			date = null;
			return;
		}

		// Test if ISO8601 date scheme "yyyy-MM-dd'T'HH:mm:ss"
		Scanner sc = new Scanner(val).useDelimiter("-");

		// An integer before the first '-' selects the ISO path; otherwise text goes to Date.parse,
		// which throws IllegalArgumentException if unparseable.
		if (sc.hasNextInt()) {
			try {
				iso8601Format.setTimeZone(val.endsWith("Z") ? TimeZone.getTimeZone("UTC")
						: TimeZone.getDefault());
				date = iso8601Format.parse(val); // yyyy-MM-dd'T'HH:mm:ss
			} catch (ParseException e) {
				// On failure the previous date is kept.
				Log.e(TAG, "#setValue - error parsing val=" + val, e);
			}
		} else {
			// Fall back to the deprecated free-form date parser
			date = new java.util.Date(java.util.Date.parse(val.trim()));
		}
	}

	public java.util.Date getValue() {
		return date;
	}

	public void setValue(java.util.Date val) {
		date = val;
	}

}
