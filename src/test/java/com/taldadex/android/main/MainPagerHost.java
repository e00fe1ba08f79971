package com.taldadex.android.main;

import static com.taldadex.android.TestSupport.waitUntil;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.manage_message.ManageMessageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import module.bin.UserDetail;
import module.data.ApplicationPrefs;
import module.service.UserService;

/**
 * Test host for the pages of MainActivity's pager until MainActivity comes in (issue 9): the
 * action-bar title and the main_viewpager the pages look up, with MainActivity's page order
 * (1 neighbours, 3 messages, 4 events; the other pages are blank here). Starts on page "page".
 */
public class MainPagerHost extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(R.id.actionbar_title);
        root.addView(title);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.main_viewpager);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 1 ? new MyNeighboursFragment() : position == 3 ? new ManageMessageFragment()
                        : position == 4 ? new EventsFragment() : new Fragment();
            }

            @Override
            public int getCount() {
                return 6;
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }

    /** Logs a user in as LoginActivity does: the login call, then the user's details saved in the prefs. */
    public static void login(String email, String password) throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("account_type", "Guest");
        AtomicReference<UserDetail> user = new AtomicReference<>();
        UserService.getInstance(activity).loginUser(params, response -> user.set((UserDetail) response));
        waitUntil(() -> user.get() != null);
        ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication()).saveUserDetails(user.get());
    }

    /** The text each row of the list shows in the given view. */
    public static List<String> names(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return names;
    }
}
