/*
 * Hosts the add-worker screen: it reads an optional boolean extra, sets up a custom action bar
 * whose title depends on that flag, and places an AddWorkerMainFragment in
 * R.id.add_worker_container on the back stack. Back navigation follows the fragment back stack, so
 * the activity closes once that stack is empty.
 */
package com.taldadex.android.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.add_worker.AddWorkerMainFragment;

public class AddWorkerActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate; when it is absent, isForOrder stays false and the title
     * reads Search Worker.
     */
    public static final String EXTRA_FOR_ORDER = "is_for_order";

    private TextView tvActionbarTitle;
    private ImageView ivActionbarSearch, ivActionbarBack, ivActionbarMenu;
    public boolean isForOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_worker);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(EXTRA_FOR_ORDER)) {
            isForOrder = bundle.getBoolean(EXTRA_FOR_ORDER);
        }

        // Must run after isForOrder is read, because initViews picks the title from it, and before
        // the back click listener is attached, because ivActionbarBack is null until then.
        initViews();

        ivActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AddWorkerMainFragment addWorkerMainFragment = new AddWorkerMainFragment();

        // The fragment goes on the back stack, so Back pops it first. When the stack count reaches
        // zero, the listener below finishes the activity instead of leaving an empty container.
        // A recreated activity gets its fragment and back stack entry back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.add_worker_container, addWorkerMainFragment).addToBackStack("AddWorkerMainFragment").commit();

        if (getSupportFragmentManager() != null) {
            // Registered on every onCreate, including recreation, so any pop that empties the
            // stack, whether from Back or from fragment code, ends the activity.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    }

                }
            });
        }

    }

    private void initViews() {
        tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        tvActionbarTitle.setText(isForOrder ? "Add Worker" : "Search Worker");
        ivActionbarSearch = (ImageView) findViewById(R.id.actionbar_search);
        ivActionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        ivActionbarMenu = (ImageView) findViewById(R.id.actionbar_menu);

        ivActionbarMenu.setVisibility(View.GONE);
        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarSearch.setVisibility(View.GONE);

    }
}
