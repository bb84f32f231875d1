/*
 * Base activity that runs the fragment transactions of every screen. Each navigator method first
 * makes this activity the fragment's navigator, then adds or replaces it in the subclass's
 * container, and may put it on the back stack. Home goes through onBackPressed, so a stacked
 * fragment is popped and an unstacked root finishes the activity.
 */
package com.cyleto.starmon.android.app.base;

import android.os.Bundle;
import android.view.MenuItem;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseFragment;
import net.garleza.android.lib.app.FragmentNavigator;

/**
 * Host of the app's screens. Fragments go into the view getContentViewId() names, and each one
 * gets this activity as its navigator. Up acts like back: it pops the fragment back stack, or
 * finishes at the root. Subclasses that handle home themselves do not call super for it.
 */
public abstract class StarMonActivity extends BaseActionBarActivity implements FragmentNavigator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass gets the Up arrow here; the screens that hide the action bar do so after
        // this call.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addFragment(BaseFragment baseFragment) {
        // The navigator is set before the commit, so the fragment already has it once the
        // transaction attaches it.
        baseFragment.setNavigator(this);
        getSupportFragmentManager().beginTransaction()
                .add(getContentViewId(), baseFragment)
                .commit();
    }

    @Override
    public void addFragmentWithStack(BaseFragment baseFragment) {
        baseFragment.setNavigator(this);
        // addToBackStack(null) records an unnamed entry, so back or Up undoes this add and shows
        // what lay beneath.
        getSupportFragmentManager().beginTransaction()
                .add(getContentViewId(), baseFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void replaceFragment(BaseFragment baseFragment) {
        baseFragment.setNavigator(this);
        // With no back stack entry the old fragment is gone; back then finishes the activity when
        // nothing is stacked.
        getSupportFragmentManager().beginTransaction()
                .replace(getContentViewId(), baseFragment)
                .commit();
    }

    @Override
    public void replaceFragmentWithStack(BaseFragment baseFragment) {
        baseFragment.setNavigator(this);
        getSupportFragmentManager().beginTransaction()
                .replace(getContentViewId(), baseFragment)
                .addToBackStack(null)
                .commit();
    }
}
