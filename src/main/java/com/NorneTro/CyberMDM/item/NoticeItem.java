/*
 * Builds a 60dp notice row: a read-state marker on the left, a title with an author line and
 * publish time below it, an arrow on the right and a bottom divider. setData picks the marker by
 * asking CacheHandler whether the notice's "id" has been read. It then builds the author and date
 * lines from string resource prefixes and the Dict's "origin" and "date" entries.
 */
package com.NorneTro.CyberMDM.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.handler.CacheHandler;
import com.NorneTro.CyberMDM.util.ListViewLines;
import com.NorneTro.CyberMDM.util.Utils;

import java.text.SimpleDateFormat;

import plist.domain.Date;
import plist.domain.Dict;

public class NoticeItem extends LinearLayout {
	/**
	 * Kept from the constructor because setData needs it to load the prefix strings.
	 */
	Context context;

	private ImageView readStatusIcon;

	private RelativeLayout relative;
	private RelativeLayout authorLayout;
	private ContentTextView noticeTitleTextView;
	private ContentTextView pubDateTextView;
	private ContentTextView authorTextView;
	private TextView rightIconTextView;
	/**
	 * Ids the text column's RIGHT_OF and LEFT_OF rules use to locate the marker and the arrow.
	 */
	private int leftID = 1001;
	private int rightID = 1002;

	public NoticeItem(Context context) {
		super(context);

		this.context = context;

		setLayout(context);
	}

	public void setLayout(Context context) {
		relative = new RelativeLayout(context);
		relative.setBackgroundResource(R.drawable.list_item_bg);

		addView(relative, new LayoutParams(LayoutParams.MATCH_PARENT, Utils
				.dipToPixels(context, 60)));

		readStatusIcon = new ImageView(context);
		readStatusIcon.setId(leftID);

		rightIconTextView = new TextView(context);
		rightIconTextView.setId(rightID);

		rightIconTextView.setBackgroundResource(R.drawable.right_icon);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		// The title is 18sp black text on one line, cut with an ellipsis when too long.
		noticeTitleTextView = new ContentTextView(context, 18,
				Color.BLACK);
		noticeTitleTextView.setSingleLine(true);
		noticeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
		// A 30dp line under the title holds the author on the left and the date on the right, both
		// vertically centred.
		authorLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams authorLPS = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		authorLPS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		authorLPS.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams dateLPS = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		dateLPS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dateLPS.addRule(RelativeLayout.CENTER_VERTICAL);
		authorTextView = new ContentTextView(context, 12, Color.GRAY);
		pubDateTextView = new ContentTextView(context, 12, Color.GRAY);

		authorLayout.addView(authorTextView, authorLPS);
		authorLayout.addView(pubDateTextView, dateLPS);

		textLayout.addView(noticeTitleTextView);
		textLayout.addView(authorLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 30)));

		// The marker is 16x16dp, vertically centred and 10dp in from the left edge.
		RelativeLayout.LayoutParams leftLPS = new RelativeLayout.LayoutParams(
				Utils.dipToPixels(context, 16), Utils
						.dipToPixels(context, 16));

		leftLPS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLPS.addRule(RelativeLayout.CENTER_VERTICAL);

		leftLPS.setMargins(Utils.dipToPixels(context, 10), Utils
				.dipToPixels(context, 0), 0, 0);

		RelativeLayout.LayoutParams rightLPS = new RelativeLayout.LayoutParams(
				Utils.dipToPixels(context, 10), Utils.dipToPixels(context, 16));

		rightLPS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLPS.addRule(RelativeLayout.CENTER_VERTICAL);
		rightLPS.setMargins(0, 0, Utils.dipToPixels(context, 8), 0);

		// The text column sits between the marker and the arrow, 10dp below the top of the row.
		RelativeLayout.LayoutParams centerLPS = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 60));
		centerLPS.addRule(RelativeLayout.RIGHT_OF, leftID);
		centerLPS.addRule(RelativeLayout.LEFT_OF, rightID);
		centerLPS.setMargins(Utils.dipToPixels(context, 10), Utils
				.dipToPixels(context, 10), 0, 0);

		// A 1dp divider pinned to the bottom, inset 10dp on each side.
		RelativeLayout.LayoutParams bottomLPS = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 1));
		bottomLPS.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLPS.setMargins(Utils.dipToPixels(context, 10), 0, Utils
				.dipToPixels(context, 10), 0);

		relative.addView(readStatusIcon, leftLPS);

		relative.addView(rightIconTextView, rightLPS);
		relative.addView(textLayout, centerLPS);
		relative.addView(new ListViewLines(context), bottomLPS);

	}

	/**
	 * Text size, in sp, and colour are fixed when the view is built.
	 */
	class ContentTextView extends TextView {

		public ContentTextView(Context context, float size, int color) {
			super(context);
			setTextColor(Color.BLACK);
			setTextSize(size);
			setTextColor(color);
		}

	}

	/**
	 * A null dict leaves the row unchanged. Each key lookup is dereferenced without a check.
	 */
	public void setData(Dict realDict) {
		if (null != realDict) {
			// A true result from hasReadArticle for this id shows mark_read, and false shows
			// un_read. The drawable is set as the background, so it is stretched to the 16x16dp
			// box.
			readStatusIcon
					.setBackgroundResource(CacheHandler
							.hasReadArticle(realDict.getConfiguration("id")
									.getValue()) ? R.drawable.mark_read
							: R.drawable.un_read);
			noticeTitleTextView.setText(realDict.getConfiguration("title")
					.getValue());

			// Joins the notice_author prefix, one space and the origin value. For example, a
			// prefix "From" and an origin "HR" give "From HR".
			String origin = new StringBuilder().append(
					context.getString(R.string.notice_author)).append(" ")
					.append(realDict.getConfiguration("origin").getValue())
					.toString();
			authorTextView.setText(origin);

			// The "date" entry must hold a plist Date, or the cast throws a ClassCastException.
			// The pattern gives a four-digit year, two-digit month and day, and 24-hour time with
			// seconds, in the device's default time zone.
			Date createDate = (Date) realDict.getConfigurationObject("date");
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String realD = fmt.format(createDate.getValue());

			// The line is the notice_date prefix, one space, the formatted time and one trailing
			// space.
			String notice_date = new StringBuilder().append(
					context.getString(R.string.notice_date)).append(" ")
					.append(realD).append(" ").toString();

			pubDateTextView.setText(notice_date);

		}
	}
}
