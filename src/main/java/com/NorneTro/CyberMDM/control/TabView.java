/*
 * Lays out count equal-width TabButtons in one black row and turns a click into a selection. Each
 * button's view id is its index: onClick reads the id, selectTab updates the buttons through
 * changeState, then notifies the OnSelectTabListener, which must be set before any selection. Each
 * TabButton keeps an on/off icon pair added by setTabIcon, and setCurrentState swaps icon, colors
 * and clickability. setTabText and setTabIcon index their arrays by tab, so each array needs at
 * least count entries.
 */
package com.NorneTro.CyberMDM.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NorneTro.CyberMDM.util.Utils;

import java.util.ArrayList;

public class TabView extends LinearLayout implements View.OnClickListener{

	/**
	 * ON and OFF are both state flags and indexes into TabButton.states, where addStates puts the
	 * on icon at 0 and the off icon at 1.
	 */
	private final int ON = 0;
	private final int OFF = 1;
	private TabButton[] tabButton = null;
	private int tabCount;
	private OnSelectTabListener onSelectTabListener;
	Context context;

	public TabView(Context context, int count) {
		super(context);
		this.context = context;
		
		tabCount = count;
		setBackgroundColor(Color.BLACK);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		tabButton = new TabButton[tabCount];

		for (int i = 0; i < tabCount; i++) {
			tabButton[i] = new TabButton(context);
			// The id doubles as the tab index: onClick passes it to selectTab, and changeState
			// finds buttons by it.
			tabButton[i].setId(i);
			tabButton[i].setOnClickListener(this);
			// Weight 1 on every button splits the row width equally.
			LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
			layout.addView(tabButton[i], buttonLP);
			
		}

		LinearLayout.LayoutParams tabViewLayoutLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.addView(layout, tabViewLayoutLP);

	}

	public void setTabText(String[] tabName) {
		for (int i = 0; i < tabCount; i++)
			tabButton[i].setText(tabName[i]);
	}

	public void setTabIcon(int[] IconOn, int[] IconOff) {
		for (int i = 0; i < tabCount; i++)
			tabButton[i].addStates(IconOn[i], IconOff[i]);

	}
	

	public void setSelectTabListener(OnSelectTabListener listener) {
		onSelectTabListener = listener;
	}

	/**
	 * Marks the chosen button ON and every other button OFF; e.g. with 3 tabs and sel 1, button 1
	 * becomes ON and buttons 0 and 2 become OFF.
	 */
	private void changeState(int sel) {
		((TabButton) findViewById(sel)).setCurrentState(ON);

		for (int i = 0; i < tabCount; i++) {
			if (i != sel)
				((TabButton) findViewById(i)).setCurrentState(OFF);

		}
	}
	
    public void selectTab(int i) {
		
		if(i < tabCount-1) {
			changeState(i);
		}
		
		onSelectTabListener.onSelectTab(i);
		
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		selectTab(id);

	}

	/**
	 * One tab: an icon view above a label, plus a bottom strip; states holds icon resource ids as
	 * an on/off pair.
	 */
	class TabButton extends RelativeLayout {
		private ArrayList<Integer> states = new ArrayList<Integer>();
		private View imageView = null;
		private TextView textView = null;
		private LinearLayout bottomLayout = null;
		private LinearLayout paddingLayout = null;

		public TabButton(Context context) {
			super(context);
			
			
			setBackgroundColor(Color.argb(0xff, 100, 100, 100));
			paddingLayout = new LinearLayout(context);
			imageView = new View(context);
			textView = new TextView(context);
			bottomLayout = new LinearLayout(context);

			bottomLayout.setBackgroundColor(Color.argb(0xff, 0xff, 0x91, 0x08));
			paddingLayout.setBackgroundColor(Color.argb(0xff, 0x2c, 0x2c, 0x2c));
			
			// The label's BELOW rule reads this id when the rule is added, so the id has to be set
			// first.
			imageView.setId(1000);

			LayoutParams imageViewLP = new LayoutParams(
					Utils.dipToPixels(context, 20),
					Utils.dipToPixels(context, 20));
			LayoutParams textLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams paddingLayoutLP = new RelativeLayout.LayoutParams(
					Utils.dipToPixels(context, 1),
					RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams bottomLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Utils.dipToPixels(context, 2));

			imageViewLP.addRule(CENTER_HORIZONTAL);
			imageViewLP.topMargin = Utils.dipToPixels(context, 10);
			imageViewLP.bottomMargin = Utils.dipToPixels(context, 3);
			textLP.addRule(CENTER_HORIZONTAL);
			textLP.addRule(BELOW, imageView.getId());
			paddingLayoutLP.setMargins(0, Utils.dipToPixels(context, 5), 0,
					Utils.dipToPixels(context, 5));
			paddingLayoutLP.addRule(RelativeLayout.ALIGN_LEFT);
			bottomLP.addRule(ALIGN_PARENT_BOTTOM);
			addView(imageView, imageViewLP);
			addView(textView, textLP);
			addView(bottomLayout, bottomLP);
			
			
			textView.setTextSize(12);
			textView.setTextColor(0xff888888);
			// The strip starts hidden, and setCurrentState sets it GONE in both states.
			bottomLayout.setVisibility(GONE);

		}
		

		/**
		 * Appends an on/off icon pair and immediately applies the OFF state, so every tab starts
		 * unselected once its icons are set.
		 */
		public void addStates(int on, int off) {
			states.add(on);
			states.add(off);

			setCurrentState(OFF);
		}
		

		public void setText(String text) {
			textView.setText(text);
		}

		/**
		 * The icon is applied only when states has entries, so tabs without icons skip it; state
		 * must be ON or OFF because it indexes states.
		 */
		public void setCurrentState(int state) {
			if (states != null && states.size() > 0)
				imageView.setBackgroundResource(states.get(state));
			
			if (state == ON) {
				// The selected tab is made non-clickable, so tapping it again produces no click
				// and no repeated selection.
				setClickable(false);
				textView.setTextColor(0xffffffff);
				bottomLayout.setVisibility(View.GONE);
				setBackgroundColor(Color.argb(0xff, 0, 0, 0));
				paddingLayout.setBackgroundColor(Color.argb(0xff, 0, 0, 0));
			}
			else {
				setClickable(true);
				textView.setTextColor(0xff888888);
				bottomLayout.setVisibility(View.GONE);
				setBackgroundColor(Color.argb(0xff, 48, 48, 48));
				paddingLayout.setBackgroundColor(Color.argb(0xff, 0x2c, 0x2c, 0x2c));
			}

		}
	}


	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}



}
