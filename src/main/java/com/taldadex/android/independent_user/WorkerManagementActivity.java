/*
 * Hosts ManageWorkersFragment in a container below a custom action bar with back and search icons.
 * The fragment is added only on first creation. Permission results are passed, together with this
 * activity's fragment manager, to BaseActivity.handOnPermissionsResult. Back first unwinds the
 * fragment back stack and finishes the activity only when the stack is empty.
 */
package com.taldadex.android.independent_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;
import com.taldadex.android.manage_workers.ManageWorkersFragment;
import com.taldadex.android.search.SearchActivity;

import module.base.BaseActivity;

public class WorkerManagementActivity extends AppCompatActivity {
    @BindView(R.id.actionbar_menu)
    ImageView mIVMenu;
    @BindView(R.id.actionbar_back)
    ImageView mIVBack;
    @BindView(R.id.actionbar_search)
    ImageView mIVSearch;
    @BindView(R.id.actionbar_title)
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_management);
        // Must follow setContentView so that the action-bar views exist to be bound.
        ButterKnife.bind(this);

        mIVBack.setVisibility(View.VISIBLE);
        // Unlike the menu icon, the search icon's visibility is not changed here.
        mIVMenu.setVisibility(View.GONE);

        // Only on a first onCreate: after recreation the restored fragment stays in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.manage_workers_main_container,new ManageWorkersFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitle.setText("Manage Workers");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls super first, then hands the result and the fragment manager to the shared
        // BaseActivity helper.
        BaseActivity.handOnPermissionsResult(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_search})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.actionbar_back:
                onBackPressed();
                break;

            case R.id.actionbar_search:
                startActivity(new Intent(WorkerManagementActivity.this, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            // POP_BACK_STACK_INCLUSIVE removes the AddWorkerMainFragment entry and every entry
            // above it in one press, not just the top entry.
            getSupportFragmentManager().popBackStack("AddWorkerMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else
            finish();
    }
}
