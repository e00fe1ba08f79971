/*
 * Shows the announcements held by the shared Session as a vertical scrolling list under an action
 * bar that offers only a back button. onCreate inflates the layout, initViews looks up and
 * configures the views, and setDataToViews fills the title and attaches the list; the back button
 * then closes the screen.
 */
package com.taldadex.android.announcement;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;

import module.adapter.AnnouncementRecyclerAdapter;
import module.base.BaseActivity;
import module.data.Session;

public class AnnouncementList extends BaseActivity {
    private ImageView ivActionbarMenu;
    private ImageView ivActionbarBack;
    private ImageView ivActionbarSearch;
    private TextView tvActionbarTitle;

    /**
     * The Session singleton is taken when the activity is constructed, but its announcement list
     * is read only in setDataToViews.
     */
    private Session session = Session.getInstance();
    private RecyclerView announcementRecyclerView;
    private AnnouncementRecyclerAdapter announcementRecyclerAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcment_list);

        // initViews must run first because setDataToViews and the back-button listener below both
        // use the view fields it assigns.
        initViews();
        setDataToViews();

        ivActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnouncementList.this.finish();
            }
        });
    }

    private void initViews() {
        announcementRecyclerView = findViewById(R.id.announcement_recyclerview);

        ivActionbarMenu = findViewById(R.id.actionbar_menu);
        ivActionbarBack = findViewById(R.id.actionbar_back);
        ivActionbarSearch = findViewById(R.id.actionbar_search);
        tvActionbarTitle = findViewById(R.id.actionbar_title);

        // Search and menu are hidden so back is the only action bar control shown here.
        ivActionbarSearch.setVisibility(View.GONE);
        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarMenu.setVisibility(View.GONE);
    }

    private void setDataToViews() {
        tvActionbarTitle.setText("Announcements");

        announcementRecyclerAdapter = new AnnouncementRecyclerAdapter(this, session.getAnnouncementDetailList());
        // Vertical and not reversed, so the adapter's first item sits at the top of the list.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        announcementRecyclerView.setLayoutManager(linearLayoutManager);
        announcementRecyclerView.setAdapter(announcementRecyclerAdapter);
    }
}
