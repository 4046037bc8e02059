/*
 * One page of the login screen: a background drawable with a title and a subtitle, all given as
 * resource ids. createInstance stores the three ids straight in fields and onCreateView applies
 * them to a freshly inflated layout. onSaveInstanceState and onCreate carry the ids across
 * recreation, since fields set by the factory are not kept when the system rebuilds the fragment.
 */
package com.solbero.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solbero.R;

public class LoginPageFragment extends SherlockFragment{
	private static final String KEY_CONTENT = "content";
	private static final String KEY_BACKGROUND_RESOURCE = "background";
	private static final String KEY_SUBTITLE = "subtitle";
	private int mBackgroundRes;
	private int mSubTitleRes;
	private int mTitleRes;
	private TextView titleTextView;
	private TextView subTitleTextview;
	private View background;
	/**
	 * Parameter order is background, title, subtitle; all three must be valid resource ids because
	 * onCreateView resolves them directly.
	 */
	public static LoginPageFragment createInstance(int backgroundRes,int titleRes,int subTitle){
		LoginPageFragment lpf = new LoginPageFragment();
		lpf.mBackgroundRes = backgroundRes;
		lpf.mTitleRes = titleRes;
		lpf.mSubTitleRes = subTitle;
		return lpf;
	}
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  // Inflated with no parent, so the container passed in is not used and the root's layout
		  // parameters from the XML are not applied.
		  background = inflater.inflate(R.layout.login_page_layout, null);
		 titleTextView = (TextView)background.findViewById(R.id.page_title);
		 subTitleTextview = (TextView)background.findViewById(R.id.page_subtitle);
		 background.setBackgroundResource(mBackgroundRes);
		 titleTextView.setText(getText(mTitleRes));
		 subTitleTextview.setText(getText(mSubTitleRes));
	    return background;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if(savedInstanceState != null){
	    	// KEY_CONTENT holds the title id and is the only key tested; the other two can be read
	    	// because onSaveInstanceState always writes all three together.
	    	if(savedInstanceState.containsKey(KEY_CONTENT)){
	    		// Views are not created yet; onCreateView applies the restored resources
	    		mTitleRes = savedInstanceState.getInt(KEY_CONTENT);
	    		mSubTitleRes = savedInstanceState.getInt(KEY_SUBTITLE);
	    		mBackgroundRes = savedInstanceState.getInt(KEY_BACKGROUND_RESOURCE);
	    	}
	    }
	   
	  }

	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt(KEY_CONTENT, mTitleRes);
	    outState.putInt(KEY_SUBTITLE, mSubTitleRes);
	    outState.putInt(KEY_BACKGROUND_RESOURCE, mBackgroundRes);
	  }
}
