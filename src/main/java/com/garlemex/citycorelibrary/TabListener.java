/*
 * Keeps one fragment per action bar tab. Selecting the tab adds or re-attaches the fragment in
 * R.id.fragment_container, and unselecting it detaches the fragment. The fragment is either given
 * up front or created lazily from a class on the first selection. After that, the same instance is
 * reused for the rest of the listener's life.
 */
package com.garlemex.citycorelibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;

/**
 * Shows a tab's fragment in R.id.fragment_container while the tab is selected. The fragment gets
 * the tab's Bundle tag as its arguments.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

    private final FragmentActivity activity;

    private final String tag;

    private final Class<T> fragmentClass;

    /**
     * Stays null until the first selection in the lazy mode; from then on the same fragment is
     * reused.
     */
    private Fragment fragment;

    /**
     * For a fragment that already exists, e.g. one restored after recreation
     */
    public TabListener(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.tag = fragment.getTag();
        // No class is needed in this mode, because fragment is never null here and onTabSelected
        // never instantiates.
        this.fragmentClass = null;
    }

    /**
     * For a fragment created, under the given tag, when the tab is first selected
     */
    public TabListener(FragmentActivity activity, String tag, Class<T> fragmentClass) {
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
    }

    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        // The first selection creates the fragment with the tab's tag as its arguments. That tag
        // must be a Bundle or null, or the cast throws.
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, fragmentClass.getName(), (Bundle) tab.getTag());
            ft.add(R.id.fragment_container, fragment, tag);
        } else {
            // Attach rebuilds the view that detach tore down, while the fragment instance itself
            // is kept.
            ft.attach(fragment);
        }
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            // Detach removes the view but leaves the fragment in the manager under its tag.
            ft.detach(fragment);
        }
    }

    /**
     * Selecting the tab that is already shown does nothing.
     */
    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
    }
}
