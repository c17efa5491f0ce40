/*
 * Shows the details of one notification, identified by the "stringId" extra. onCreate asks
 * DataLoader for the details and registers this activity as the TaskListener. taskStarted shows
 * progress dialog 0, and taskFinished removes it. Only when the result is a Dict does taskFinished
 * inflate the detail layout and fill in each field the Dict contains. For any other result,
 * including null, the page keeps only its navigation bar. onDestroy closes the details task by its
 * type.
 */
package com.NorneTro.CyberMDM;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.control.NavigationBarActivity;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.TaskListener;
import com.NorneTro.CyberMDM.data.TaskType;
import com.NorneTro.CyberMDM.util.Utils;

import java.text.SimpleDateFormat;

import plist.domain.Date;
import plist.domain.Dict;

public class NotificationFellowActivity extends NavigationBarActivity
		implements TaskListener
{
	private LinearLayout layout;
	private LayoutInflater inflater;
	private TextView bodyText;

	private TextView titleText;
	private TextView dateText;
	private TextView authorText;
	private String stringId = null;
	private TextView startText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		stringId = getIntent().getStringExtra("stringId");
		setPageTitle(getResources().getString(R.string.notice_title));
		setLeftLayout();
		// The back control is given a handler that only finishes this page.
		left_back_click_view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		DataLoader.getInstance().getNotificationDetails(this, stringId);
	}

	public void setThisLayout()
	{
		inflater = LayoutInflater.from(this);
		layout = (LinearLayout) inflater
				.inflate(R.layout.notice_fellow_activity, null);
		titleText = (TextView) layout.findViewById(R.id.title_text);
		dateText = (TextView) layout.findViewById(R.id.date_text);
		authorText = (TextView) layout.findViewById(R.id.author_text);
		bodyText = (TextView) layout.findViewById(R.id.bodys_text);
		startText = (TextView) layout.findViewById(R.id.bottom_text);
		// The survey link stays hidden unless taskFinished finds a survey id longer than one
		// character.
		startText.setVisibility(View.GONE);
		mainLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The margins are 15dp left and right, 5dp top and 0 bottom, converted to pixels.
		lps.setMargins(Utils.dipToPixels(this, 15),
				Utils.dipToPixels(this, 5), Utils.dipToPixels(this, 15),
				Utils.dipToPixels(this, 0));
		mainLayout.addView(layout, lps);
	}

	@Override
	public void taskStarted(TaskType taskType)
	{
		showDialog(0);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result)
	{
		removeDialog(0);

		// Results that are null, or anything other than a Dict, skip all the UI below.
		if (result != null)
		{
			if (!(result instanceof Error)
					&& result instanceof Dict)
			{
				// The layout is built here, so the text views exist before any field is set.
				setThisLayout();
				Dict apkDict = (Dict) result;
				if (apkDict.getConfigurationObject("date") != null)
				{
					// The "date" entry is cast to a plist Date and formatted in the device's
					// default time zone as year-month-day and 24-hour hours:minutes.
					Date date = (Date) apkDict.getConfigurationObject("date");
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String nowDate = formatter.format(date.getValue());
					dateText.setText(nowDate);
				}
				if (apkDict.getConfiguration("title") != null)
				{
					titleText.setText(apkDict.getConfiguration("title")
							.getValue());
				}
				if (apkDict.getConfiguration("origin") != null)
				{
					// The author line joins the source label string, a space and the "origin"
					// value.
					authorText.setText(getResources().getString(
							R.string.app_commend_source)
							+ " "
							+ apkDict.getConfiguration("origin").getValue());
				}
				if (apkDict.getConfiguration("body") != null)
				{
					bodyText.setText(apkDict.getConfiguration("body")
							.getValue());
				}

				// A survey id turns on the link that opens the survey in the browser
				if (apkDict.getConfiguration("surveyid") != null)
				{
					System.out
							.println("apkDict.getConfiguration()===== "
									+ apkDict.getConfiguration("surveyid")
											.getValue());
					System.out
							.println("apkDict.getConfiguration()length ======"
									+ apkDict.getConfiguration("surveyid")
											.getValue().length());
					// The id must have at least two characters: "7" keeps the link hidden, while
					// "12" shows it.
					if (apkDict.getConfiguration("surveyid").getValue()
							.length() > 1)
					{
						// final lets the click listener capture the id.
						final String url = apkDict
								.getConfiguration("surveyid").getValue();
						startText.setVisibility(View.VISIBLE);
						startText.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// The link opens the URL that DataLoader.getSurveyUrl returns for
								// this id.
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(DataLoader
												.getSurveyUrl(url)));
								// Names the stock browser component explicitly.
								intent.setClassName("com.android.browser",
										"com.android.browser.BrowserActivity");
								// without the stock browser, any browser opens it
								if (getPackageManager().resolveActivity(intent, 0) == null)
									intent.setComponent(null);
								startActivity(intent);
							}
						});
					}
				}
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closing the task by its type ties the details request to this page's lifetime.
		DataLoader.getInstance().closeTaskWithType(
				TaskType.Task_GetNotificationDetails);
	}
}
