/*
 * Builds the shared frame for pages hosted in a tab group: a white vertical layout with a 45dp top
 * bar, and the subclass's own content below the bar. The bar has left, centre and right slots,
 * which subclasses fill through setLeftLayout, setLeftLogoLayout, setRightLayout, setPageTitle and
 * setPageCenterView. onCreate installs the frame, and the setContentView override sends each later
 * view into the space under the bar. Once the right slot's message badge exists, its count is
 * refreshed on resume and by a receiver that is registered only between onResume and onPause.
 */
package com.NorneTro.CyberMDM.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NorneTro.CyberMDM.BroadcastReceiver.NoticeSetMesgCount;
import com.NorneTro.CyberMDM.NotificationActivity;
import com.NorneTro.CyberMDM.R;
import com.NorneTro.CyberMDM.data.Configs;
import com.NorneTro.CyberMDM.item.AppMessageNotify;
import com.NorneTro.CyberMDM.util.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must call super.onCreate before setContentView or any slot setter, because every one
 * of them writes into layouts created there.
 */
public abstract class NavigationBarActivity extends SkipActivity implements
		AsyncLoadDataInterface {
	protected Context context;
	protected Context activityContext;

	protected LinearLayout mainLayout;
	protected LinearLayout midLayout;
	protected RelativeLayout topTabLayout;
	protected FrameLayout leftLayout;
	protected LinearLayout rightLayout;
	protected FrameLayout refreshFrame;
	protected View right_msg_view;
	protected LinearLayout refresh;
	protected ViewGroup viewGroup;

	protected View homeIcon;
	protected View left_back_click_view;
	protected View left_back_view;
	protected View left_zhgd_view;
	protected View mName = null;

	protected int screen_width;
	protected int screen_height;
	protected int mIndex = 10020;
	protected int mRightID = 40001;
	/**
	 * Field initialisers run in order, so this becomes 10021 at construction; a later change to
	 * mIndex does not move it.
	 */
	protected int mIndexID = mIndex + 1;

	protected String preActivityId = null;
	protected String currentActivityId = null;
	protected int animationDuration = 250;
	protected Class activityClass;

	protected AppMessageNotify appMessageNotify;
	private NoticeMsgReceiver noticeMsgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These fields are separate from the private preActivityId and currentActivityId kept by
		// SkipActivity, which super.onCreate has already set.
		context = this;
		// Holds the application context, not this activity, so it does not suit dialogs or views
		// that need an activity window.
		activityContext = getApplicationContext();

		activityClass = getClass();
		// These fields hide SkipActivity's fields of the same name; both copies get the same
		// display size, and SkipActivity's animations read their own copy.
		screen_width = getWindowManager().getDefaultDisplay().getWidth();
		screen_height = getWindowManager().getDefaultDisplay().getHeight();

		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.WHITE);

		Intent intent = getIntent();
		if (intent != null) {
			preActivityId = intent.getStringExtra("preActivityId");
			currentActivityId = intent.getStringExtra("currentActivityId");
		}

		topTabLayout = new RelativeLayout(this);
		topTabLayout.setBackgroundResource(R.drawable.navi_bar);
		mainLayout.addView(topTabLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, Utils.dipToPixels(
						context, 45)));

		addLeftView();
		addMidView();
		addRightView();

		// Returning true consumes any touch that no child handled, so taps on empty parts of this
		// page do not fall through to the previous page, whose view stays in the same container
		// beneath this one.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		setContentView(mainLayout);
	}

	@Override
	public void setContentView(View view) {
		// Only the frame itself goes to the window; any other view is appended below the top bar
		// and fills the remaining height, so a subclass's setContentView call places its content
		// under the bar instead of replacing it.
		if (view != mainLayout) {
			mainLayout.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		} else
			super.setContentView(view);
	}

	private void addLeftView() {
		RelativeLayout.LayoutParams leftLayoutLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		leftLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLayout = new FrameLayout(this);
		topTabLayout.addView(leftLayout, leftLayoutLP);
	}

	private void addMidView() {
		RelativeLayout.LayoutParams midLayoutLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		midLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		midLayout = new LinearLayout(this);
		topTabLayout.addView(midLayout, midLayoutLP);
	}

	private void addRightView() {
		RelativeLayout.LayoutParams rightLayoutLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rightLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayout = new LinearLayout(this);
		topTabLayout.addView(rightLayout, rightLayoutLP);
	}

	/**
	 * The 25x20dp back icon sits 10dp from the left edge, and the 50dp-wide click view is added
	 * after it so it lies on top and takes the taps; its listener comes from setLeftOnClick.
	 */
	protected void setLeftLayout() {
		left_back_view = new View(this);
		left_back_view.setBackgroundResource(R.drawable.back);
		FrameLayout.LayoutParams backIconLP = new FrameLayout.LayoutParams(
				Utils.dipToPixels(this, 25), Utils.dipToPixels(this, 20),
				Gravity.CENTER);
		backIconLP.gravity = Gravity.CENTER_VERTICAL;
		backIconLP.setMargins(Utils.dipToPixels(this, 10), 0,
				Utils.dipToPixels(this, 1), 0);
		leftLayout.addView(left_back_view, backIconLP);

		left_back_click_view = new View(this);
		left_back_click_view.setBackgroundResource(R.drawable.back_click_bg);
		FrameLayout.LayoutParams clickLP = new FrameLayout.LayoutParams(
				Utils.dipToPixels(this, 50),
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
		leftLayout.addView(left_back_click_view, clickLP);
		setLeftOnClick();
	}

	protected void setLeftLogoLayout() {
		left_zhgd_view = new View(this);
		left_zhgd_view.setBackgroundResource(R.drawable.zhgd_logo);
		FrameLayout.LayoutParams logoLP = new FrameLayout.LayoutParams(
				Utils.dipToPixels(this, 45), Utils.dipToPixels(this, 35),
				Gravity.CENTER);
		logoLP.gravity = Gravity.CENTER_VERTICAL;
		logoLP.setMargins(Utils.dipToPixels(this, 1),
				Utils.dipToPixels(this, 5), Utils.dipToPixels(this, 5),
				Utils.dipToPixels(this, 5));
		leftLayout.addView(left_zhgd_view, logoLP);
	}

	/**
	 * Must run before the first onResume for the badge to be refreshed, because onResume and
	 * onPause act only when appMessageNotify is set. The badge's click listener uses the given
	 * context, and the home icon gets its listener before it is added at 20x20dp.
	 */
	protected void setRightLayout(final Context context) {
		appMessageNotify = new AppMessageNotify(this);
		LinearLayout.LayoutParams notifyLP = new LinearLayout.LayoutParams(
				Utils.dipToPixels(this, 35), Utils.dipToPixels(this, 35));
		notifyLP.gravity = Gravity.CENTER_VERTICAL;
		notifyLP.rightMargin = Utils.dipToPixels(this, 5);
		rightLayout.addView(appMessageNotify, notifyLP);

		gotoNoticeActivity(context);

		homeIcon = new View(this);
		homeIcon.setBackgroundResource(R.drawable.home_gd);
		LinearLayout.LayoutParams homeLP = new LinearLayout.LayoutParams(
				Utils.dipToPixels(this, 20), Utils.dipToPixels(this, 20),
				Gravity.CENTER);
		homeLP.gravity = Gravity.CENTER_VERTICAL;
		homeLP.setMargins(0, 0, Utils.dipToPixels(this, 5), 0);

		gotoZhgd();
		rightLayout.addView(homeIcon, homeLP);

	}

	/**
	 * Checks every installed package for one fixed package name. If it is present, the listener
	 * looks up that package's launch activity and starts it by class name in a new task; otherwise
	 * it opens a fixed web page with ACTION_VIEW.
	 */
	private void gotoZhgd() {
		homeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PackageManager pm = context.getPackageManager();
				boolean result = false;
				List<PackageInfo> apps = pm.getInstalledPackages(0);
				Iterator<PackageInfo> iter = apps.iterator();
				while (iter.hasNext()) {
					PackageInfo info = iter.next();
					String packageName = info.packageName;
					if (packageName.equals("com.xtownmobile.zhgd")) {
						System.out.println("packageName:" + packageName);
						result = true;
					}
				}
				if (result) {

					try {
						String destPackageName = "com.xtownmobile.zhgd";
						PackageManager targetPm = getPackageManager();
						// If the package has no launch intent this lookup returns null, the
						// getComponent call throws, and the catch shows a toast instead of
						// starting anything.
						Intent intentForPackage = targetPm
								.getLaunchIntentForPackage(destPackageName);
						ComponentName componentName = intentForPackage.getComponent();
						String className = componentName.getClassName();
						Intent mainIntent = new Intent(Intent.ACTION_MAIN);
						mainIntent.setClassName(destPackageName, className);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(mainIntent);
					} catch (Exception e) {
						Toast.makeText(
								NavigationBarActivity.this,
								"Cann't find app com.xtownmobile.zhgd, please change",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				} else {

					Uri uri = Uri
							.parse("http://portal.example/mobile/index.html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Each call appends another TextView to the centre slot, so calling it twice shows both titles
	 * side by side.
	 */
	protected void setPageTitle(String title) {
		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setTextSize(18);
		textView.setTextColor(Color.WHITE);
		midLayout.addView(textView);
	}

	protected void setPageCenterView(View v) {
		// The 27dp height plus 9dp top and bottom margins adds up to 45dp, exactly the top bar's
		// height.
		LinearLayout.LayoutParams vLps = new LinearLayout.LayoutParams(
				Utils.dipToPixels(this, 175), Utils.dipToPixels(this, 27));
		vLps
				.setMargins(0, Utils.dipToPixels(this, 9), 0,
						Utils.dipToPixels(this, 9));
		midLayout.addView(v, vLps);
	}

	@SuppressWarnings("unused")
	protected void setCenterContacts() {
	}

	/**
	 * Public so a subclass can override what the back area does; setLeftLayout calls it after
	 * creating the click view, which must exist first.
	 */
	public void setLeftOnClick() {
		left_back_click_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
		});

	}

	/**
	 * Opens the notification page through startGroupActivity, so it slides in inside the parent
	 * group rather than starting as a separate activity; this needs the parent to be an
	 * ActivityGroup.
	 */
	public void gotoNoticeActivity(final Context context) {
		appMessageNotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NotificationActivity.class);
				startGroupActivity(intent);

			}
		});

	}

	/**
	 * The three load callbacks do nothing here, so a subclass overrides only the ones it needs.
	 */
	@Override
	public void beginLoadData(boolean isLoadLocalData, int threadId) {

	}

	@Override
	public void doingLoadData(boolean isLoadLocalData, int threadId) {

	}

	@Override
	public void finishLoadData(boolean isLoadLocalData, int threadId) {

	}

	/**
	 * Creates the progress dialog for the given id
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		switch (id) {
		case 0:
			dialog.setMessage("loading...");
			break;
		case 1:
			dialog.setMessage(getResources().getString(
					R.string.contact_back_up_doing));
			break;
		case 2:
			dialog.setMessage(getResources().getString(
					R.string.contact_restore_doing));
			break;
		case 3:
			dialog.setMessage(getResources().getString(
					R.string.pull_to_refresh_refreshing_label));
			break;
		case 4:
			dialog.setMessage(getResources()
					.getString(R.string.contact_getting));
			break;
		case 5:
			dialog.setMessage(getResources().getString(
					R.string.netraffic_getting));
			break;
		default:
			return super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (appMessageNotify != null) {
			// The count is read once here because any change that came while the page was paused
			// had no receiver listening.
			NoticeSetMesgCount.getInstance().setNoticeSize(appMessageNotify);
			// 该广播接受者用于接受通知中心未读信息发生变化是的刷新
			noticeMsgReceiver = new NoticeMsgReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Configs.ACTION_GET_NOTIFICATIONLIST);
			registerReceiver(noticeMsgReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (appMessageNotify != null) {
			// Guarded by the same appMessageNotify check as onResume, so each unregister matches
			// one registration.
			unregisterReceiver(noticeMsgReceiver);
		}

	}

	class NoticeMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only this action, so every delivered intent passes and re-reads
			// the unread count into the badge.
			if (action.equals(Configs.ACTION_GET_NOTIFICATIONLIST)) {
				NoticeSetMesgCount.getInstance().setNoticeSize(
						appMessageNotify);
			}
		}

	}
}
