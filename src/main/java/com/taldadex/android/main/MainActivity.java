/*
 * Runs the main screen: a start-edge navigation drawer, action bar icons and a six-tab ViewPager.
 * onCreate inflates the layout and calls initViews, which looks up the views and builds the pager.
 * onCreate then registers the activity as the click handler for every drawer item and action bar
 * icon. onClick either starts another activity, moves the pager to a page index, or toggles the
 * drawer; logout clears prefs and restarts at login. Back presses close the drawer first, then pop
 * named fragment back stack entries, then defer to a registered OnBackPressedListener, and finally
 * show an exit dialog.
 */
package com.taldadex.android.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.about.AboutActivity;
import com.taldadex.android.add_worker.AddWorkerMainFragment;
import com.taldadex.android.add_worker.SearchWorkerFragment;
import com.taldadex.android.bill_payment.BillPaymentActivity;
import com.taldadex.android.bill_payment.BillPaymentFragment;
import com.taldadex.android.login_registration_forgotpw.LoginActivity;
import com.taldadex.android.orders.MyOrdersActivity;
import com.taldadex.android.profile.MyProfileActivity;
import com.taldadex.android.search.SearchActivity;

import java.util.ArrayList;

import module.adapter.MainPagerAdapter;
import module.base.BaseActivity;
import module.utils.LogUtil;
import module.utils.UIUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only as the log tag for support back stack changes.
     */
    private static final String FRAGMENT_TAG = "fragment_tag";
    /**
     * Request code passed to startActivityForResult when opening the overlay-permission settings
     * screen in onResume.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2678;
    protected DrawerLayout drawerLayout;
    FragmentManager fragmentManager;
    private TextView tvMyProfile, tvManageWorker, tvManageMessage, tvMyOrder, tvNeighours,
            tvEvent, tvLogout, tvActionbarTitle, tvAbout, tvMyBillPayment;
    private ImageView ivMenu, ivSearch, ivLogo, ivAddWorker;
    private TabLayout mainTabLayout;
    public ViewPager mainViewPager;
    /**
     * Reused by each navigating branch of onClick; it holds whichever Intent was built last.
     */
    private Intent intent;
    private MainPagerAdapter mainPagerAdapter;
    /**
     * Tab icons in tab order; setupViewPager assigns entry i to tab i, so it must hold at least as
     * many drawables as there are tabs.
     */
    ArrayList<Drawable> iconsList = new ArrayList<>();
    /**
     * Registered through setOnBackPressedListener, consulted by onBackPressed and click, and
     * cleared in onDestroy.
     */
    public OnBackPressedListener onBackPressedListener;
    /**
     * onCreate sets this, so getInstance returns the activity created last (null before any).
     */
    private static MainActivity mainActivity;

    public static MainActivity getInstance() {
        return mainActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        initViews();

        mainActivity = this;
        ivMenu.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivAddWorker.setOnClickListener(this);
        tvMyProfile.setOnClickListener(this);
        tvManageWorker.setOnClickListener(this);
        tvManageMessage.setOnClickListener(this);
        tvMyOrder.setOnClickListener(this);
        tvNeighours.setOnClickListener(this);
        tvEvent.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvMyBillPayment.setOnClickListener(this);
        tvAbout.setOnClickListener(this);

        // Cached for onBackPressed, which looks up fragments in its containers by id.
        fragmentManager = getSupportFragmentManager();

        // Logs the support FragmentManager's back stack size on every change; initViews adds a
        // separate logger for the framework FragmentManager.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d(FRAGMENT_TAG, "MainFragmentManager BackStack Added, Count: " + getSupportFragmentManager().getBackStackEntryCount());
            }
        });

    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Settings.canDrawOverlays exists only from API 23. Because this runs on every resume, the
        // settings screen opens again each time the user returns without granting the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have overlay permission
            if (!Settings.canDrawOverlays(this)) {
                // We don't have permission so prompt the user
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }

    }

    private void initViews() {
        tvMyProfile = (TextView) findViewById(R.id.slider_my_profile);
        tvManageWorker = (TextView) findViewById(R.id.slider_manage_workers);
        tvManageMessage = (TextView) findViewById(R.id.slider_manage_message);
        tvMyOrder = (TextView) findViewById(R.id.slider_my_order);
        tvNeighours = (TextView) findViewById(R.id.slider_neighbours);
        tvEvent = (TextView) findViewById(R.id.slider_event);
        tvLogout = (TextView) findViewById(R.id.slider_logout);
        tvMyBillPayment = (TextView) findViewById(R.id.slider_my_bill_payment);
        tvAbout = (TextView) findViewById(R.id.slider_about);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        ivMenu = (ImageView) findViewById(R.id.actionbar_menu);
        ivLogo = (ImageView) findViewById(R.id.actionbar_logo);
        ivSearch = (ImageView) findViewById(R.id.actionbar_search);
        ivAddWorker = (ImageView) findViewById(R.id.actionbar_add_worker);

        mainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mainTabLayout = (TabLayout) findViewById(R.id.main_tablayout);

        // Runs after mainViewPager and mainTabLayout are assigned, since setupViewPager
        // dereferences both.
        setupViewPager();

        // Watches android.app.FragmentManager, which is separate from the support manager used
        // everywhere else here.
        getFragmentManager().addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d("BackStackCount", "=" + getFragmentManager().getBackStackEntryCount());

            }
        });

    }


    private void setupViewPager() {

        mainTabLayout.addTab(mainTabLayout.newTab().setTag("Home"));
        mainTabLayout.addTab(mainTabLayout.newTab().setTag("MyNeighbours"));
        mainTabLayout.addTab(mainTabLayout.newTab().setTag("ManageWorkers"));
        mainTabLayout.addTab(mainTabLayout.newTab().setTag("ManageMessages"));
        mainTabLayout.addTab(mainTabLayout.newTab().setTag("Events"));
        mainTabLayout.addTab(mainTabLayout.newTab().setTag("Complaints"));

        iconsList.add(getResources().getDrawable(R.drawable.hometab));
        iconsList.add(getResources().getDrawable(R.drawable.neighbourtab));
        iconsList.add(getResources().getDrawable(R.drawable.workertab));
        iconsList.add(getResources().getDrawable(R.drawable.messagetab));
        iconsList.add(getResources().getDrawable(R.drawable.eventtab));
        iconsList.add(getResources().getDrawable(R.drawable.complainttab));

        // The adapter receives the tab count (six here) as its page count.
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mainTabLayout.getTabCount());
        mainViewPager.setAdapter(mainPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the tags set above belong to
        // tabs that this call replaces.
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
        // Icons are applied only after setupWithViewPager because that call recreates the tabs;
        // icons set earlier would be lost.
        for (int i = 0; i < mainTabLayout.getTabCount(); i++) {
            mainTabLayout.getTabAt(i).setIcon(iconsList.get(i));
        }

        mainViewPager.setOffscreenPageLimit(0);

    }

    @Override
    public void onClick(View view) {
        // Pager indices follow the tab order in setupViewPager: 1 is neighbours, 2 workers, 3
        // messages and 4 events. Index 0 and the complaints page at index 5 have no drawer item.
        switch (view.getId()) {
            case R.id.actionbar_menu:
                toggleDrawer();
                break;
            case R.id.actionbar_logo:
                toggleDrawer();
                break;
            case R.id.actionbar_search:
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.actionbar_add_worker:
                break;
            case R.id.slider_my_profile:
                intent = new Intent(MainActivity.this, MyProfileActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.slider_manage_workers:
                mainViewPager.setCurrentItem(2);
                toggleDrawer();
                break;
            case R.id.slider_manage_message:
                mainViewPager.setCurrentItem(3);
                toggleDrawer();
                break;
            case R.id.slider_my_order:
                intent = new Intent(MainActivity.this, MyOrdersActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.slider_neighbours:
                mainViewPager.setCurrentItem(1);
                toggleDrawer();
                break;
            case R.id.slider_event:
                mainViewPager.setCurrentItem(4);
                toggleDrawer();
                break;
            case R.id.slider_my_bill_payment:
                LogUtil.debug("my Payment");
                intent = new Intent(MainActivity.this, BillPaymentActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.slider_about:
                intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.slider_logout:
                // Clears the stored user preferences held by BaseActivity before going to login.
                prefs.clear();
                intent = new Intent(MainActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK starts login in a fresh task and removes this
                // task's activities, so back cannot return to the main screen; finish() also ends
                // this instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                toggleDrawer();
                finish();
                break;
        }
    }

    private void toggleDrawer() {
        // The drawer sits at the start edge, so one call opens it when closed and closes it when
        // open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any fragment handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // Each branch checks which fragment occupies a container and pops the back stack through
        // the entry recorded under that name, including it. This needs a matching addToBackStack
        // name; without one, nothing is popped. super.onBackPressed is never called, so back alone
        // never closes this activity.
        if (fragmentManager.findFragmentById(R.id.manage_workers_main_container) instanceof AddWorkerMainFragment) {
            fragmentManager.popBackStack("AddWorkerMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (fragmentManager.findFragmentById(R.id.search_fragment_container) instanceof SearchWorkerFragment) {
            fragmentManager.popBackStack("SearchWorkerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (fragmentManager.findFragmentById(R.id.main_home_container) instanceof BillPaymentFragment) {
            fragmentManager.popBackStack("BillPaymentFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            UIUtils.showExitDialog(this);
        }

    }

    /**
     * Lets a hosted screen take over back handling once no named fragment branch applies.
     */
    public interface OnBackPressedListener {
        public void doBack();
    }

    /**
     * Calls the registered listener directly, so setOnBackPressedListener must have been called
     * first.
     */
    public void click(){
        onBackPressedListener.doBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener so the destroyed activity no longer holds it.
        onBackPressedListener=null;
    }
}
