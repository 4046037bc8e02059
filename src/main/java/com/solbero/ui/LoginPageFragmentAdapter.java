/*
 * Feeds the login intro pager with three pages, each built by LoginPageFragment.createInstance
 * from the same index in three parallel arrays of background, title and subtitle resources. The
 * page count comes from TITLES alone, so the three arrays must keep the same length. Page titles
 * are empty, and each page's indicator icon is its background.
 */
package com.solbero.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solbero.R;
import com.solbero.ui.fragments.LoginPageFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class LoginPageFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter  {
    
    protected static final int[] TITLES = new int[] {R.string.connect, R.string.follow, R.string.share};
    protected static final int[] SUBTITLES = new int[] {R.string.connect_subtitle, R.string.follow_subtitle, R.string.share_subtitle};
    protected static final int[] BACKGROUNDS = new int[] {R.drawable.smile, R.drawable.drink, R.drawable.people};
    private int mCount = TITLES.length;
    
    public LoginPageFragmentAdapter(FragmentManager fm) {
        super(fm);        
    }

    @Override
    public Fragment getItem(int position) {
        // Valid positions run from 0 to 2, as getCount allows.
        return LoginPageFragment.createInstance(BACKGROUNDS[position], TITLES[position], SUBTITLES[position]);
    }
    
    @Override
    public int getCount() {
        return mCount;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getIconResId(int index) {
        // The modulo keeps any index inside BACKGROUNDS; for example, index 4 gives entry 1.
        return BACKGROUNDS[index % BACKGROUNDS.length];
    }

}
