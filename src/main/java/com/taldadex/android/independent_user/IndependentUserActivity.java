/*
 * Hosts a main screen with a drawer of navigation items, an action bar with menu and search icons,
 * and a ViewPager. onCreate binds the views with ButterKnife, hides the tab strip and calls
 * setupViewPager, which builds the adapter and gives each tab an icon. onClick handles every bound
 * tap by opening screens and toggling the drawer; logout clears prefs before restarting at login.
 * onBackPressed closes the drawer first, then unwinds a single back stack entry, and otherwise
 * asks before exiting.
 */
package com.taldadex.android.independent_user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;
import com.taldadex.android.login_registration_forgotpw.LoginActivity;
import com.taldadex.android.profile.MyProfileActivity;
import com.taldadex.android.search.SearchActivity;

import java.util.ArrayList;

import module.adapter.IndependentUserPagerAdapter;
import module.base.BaseActivity;

public class IndependentUserActivity extends BaseActivity  {

    @BindView(R.id.main_viewpager)
    protected ViewPager mainViewPager;
    @BindView(R.id.main_tablayout)
    protected TabLayout mainTabLayout;
    @BindView(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;
    @BindView(R.id.actionbar_menu)
    protected ImageView ivMenu;
    @BindView(R.id.actionbar_search)
    protected ImageView ivSearch;
    @BindView(R.id.actionbar_logo)
    protected ImageView ivLogo;
    private Intent intent;
    private IndependentUserPagerAdapter mainPagerAdapter;

    private static final String FRAGMENT_TAG = "fragment_tag";
    /**
     * Holds one icon per tab position; setupViewPager fills it with five drawables.
     */
    private ArrayList<Drawable> iconsList = new ArrayList<>();
    /**
     * This is the support fragment manager, and onBackPressed reads it. The listener in onCreate
     * watches the platform manager from getFragmentManager instead.
     */
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_independent_user);
        // Binding must follow setContentView, since it fills the @BindView fields from the
        // inflated layout; every later use of those fields depends on it.
        ButterKnife.bind(this);
        //parent Activity TabLayout
        mainTabLayout.setVisibility(View.GONE);

        fragmentManager = getSupportFragmentManager();
        setupViewPager();
        // This listener only logs the entry count of the platform fragment manager.
        getFragmentManager().addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d("BackStackCount", "=" + getFragmentManager().getBackStackEntryCount());
            }
        });
    }

    private void setupViewPager() {
        // One tab is added first so getTabCount() is 1 when the adapter is created.
        // setupWithViewPager then replaces the tabs with ones built from the adapter's pages.
        mainTabLayout.addTab(mainTabLayout.newTab().setTag("Home"));
        iconsList.add(getResources().getDrawable(R.drawable.hometab));
        iconsList.add(getResources().getDrawable(R.drawable.neighbourtab));
        iconsList.add(getResources().getDrawable(R.drawable.workertab));
        iconsList.add(getResources().getDrawable(R.drawable.messagetab));
        iconsList.add(getResources().getDrawable(R.drawable.eventtab));

        mainPagerAdapter = new IndependentUserPagerAdapter(getSupportFragmentManager(),
                mainTabLayout.getTabCount());
        mainViewPager.setAdapter(mainPagerAdapter);
        mainTabLayout.setupWithViewPager(mainViewPager);
        mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mainViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Icons are taken by tab position, so the adapter must supply at most five pages; a sixth
        // tab would make iconsList.get throw IndexOutOfBoundsException.
        for (int count = 0; count < mainTabLayout.getTabCount(); count++) {
            mainTabLayout.getTabAt(count).setIcon(iconsList.get(count));
        }
        mainViewPager.setOffscreenPageLimit(0);
    }



    /**
     * Drawer items start their screen and then call toggleDrawer, which closes the drawer because
     * it is open while they are tapped. Search leaves the drawer as it is.
     */
    @OnClick({R.id.actionbar_menu, R.id.slider_logout, R.id.actionbar_search, R.id.slider_my_profile, R.id.slider_workers, R.id.slider_order_now, R.id.slider_verification_orders})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_menu:
                toggleDrawer();
                break;
            case R.id.slider_workers:
                intent = new Intent(this, WorkerManagementActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.slider_order_now:
                intent = new Intent(this, OrderNowActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.slider_verification_orders:
                intent = new Intent(this, VerificationOrdersActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.slider_my_profile:
                intent = new Intent(this, MyProfileActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.actionbar_search:
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.slider_logout:
                // Clearing prefs before starting LoginActivity drops the stored user data.
                // NEW_TASK with CLEAR_TASK empties the task so back cannot reach this screen, and
                // finish ends this instance.
                prefs.clear();
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                toggleDrawer();
                this.finish();
                break;

        }
    }



    /**
     * Opens the drawer at the start edge if it is closed, and closes it if it is open.
     */
    private void toggleDrawer(){
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Exit finishes only this activity; Cancel just dismisses the dialog and leaves the screen in
     * place.
     */
    public void showExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage("Exit Dewi?");
        alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                IndependentUserActivity.this.finish();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // The checks run in order. An open drawer is closed. With exactly one back stack entry,
        // entries are popped down to and including the one named "AddWorkerMainFragment". With
        // zero entries or more than one, the exit dialog is shown.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (fragmentManager.getBackStackEntryCount() == 1) {
            fragmentManager.popBackStack("AddWorkerMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else
            showExitDialog();
    }
}
