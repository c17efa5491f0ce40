/*
 * Startup screen base: a full-screen landing image with a centered spinner, plus an optional
 * background load. onCreate builds the views and, only if mEnter is already true, starts an
 * AsyncTask that calls beginLoading, doLoading and finishLoading in that order. Subclasses
 * override doLoading for the work and must set mEnter before calling super.onCreate.
 */
package com.NorneTro.CyberMDM.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.NorneTro.CyberMDM.R;

public class StartupBaseActivity extends Activity implements StartupDataLoaderInterface {
    
    protected ImageView mImageView = null;
    protected ProgressBar mProgressBar = null;
    protected AsyncDataLoader mDataLoader = null;
    protected int mBackgroundImageId = -1;
    /**
     * Checked at the end of onCreate; false by default, so no load runs unless a subclass sets it
     * first.
     */
    protected boolean mEnter = false;
    
    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread,
     * so doLoading must not touch views.
     */
    protected class AsyncDataLoader extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... params) {

            doLoading();
            return null;
        }

        /**
         * finishLoading is not called here, so a cancelled load leaves the spinner visible.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Long result) {
            finishLoading();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            beginLoading();
            super.onPreExecute();
        }
    }
    
    /**
     * Depends on mProgressBar, which exists only after onCreate.
     */
    public void beginLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook; with no override the spinner shows and hides at once.
     */
    public void doLoading() {
    }
    
    public void finishLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites any value set before onCreate; change mImageView afterwards to use another
        // image.
        mBackgroundImageId = R.drawable.landing_page;
        
        FrameLayout topLayout = new FrameLayout(this);
        
        FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
        mImageView = new ImageView(this);
        mImageView.setLayoutParams(contentLP);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageResource(mBackgroundImageId);
        topLayout.addView(mImageView);
        
        FrameLayout.LayoutParams progressLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mProgressBar = new ProgressBar(this, null);
        topLayout.addView(mProgressBar, progressLP);
        mProgressBar.setVisibility(View.GONE);
        
        setContentView(topLayout);
        
        if (mEnter == true) {
            mDataLoader = new AsyncDataLoader();
            mDataLoader.execute();
        }
    }
}
