/*
 * Shows the identity proofs passed in the "identityProof2List" extra as swipeable pages with a tab
 * strip, in a window without a title. The list goes straight to IDProofPagerAdapter, and without
 * the extra the activity finishes at once.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.taldadex.android.R;

import java.util.List;

import module.adapter.IDProofPagerAdapter;
import module.bin.IdentityProof2;
import module.utils.LogUtil;
import module.views.WrapContentHeightViewPager;

public class WorkerIDProofActivityDialog extends AppCompatActivity {

    private WrapContentHeightViewPager viewPager;
    private IDProofPagerAdapter idProofPagerAdapter;
    private PagerTabStrip pagerTabStrip;
    private List<IdentityProof2> parcelableIdentityProof2List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_worker_idproof_dialog);

        // initViews has to run before setupViewPager, which uses both views it finds.
        if (getIntent().hasExtra("identityProof2List")) {
            parcelableIdentityProof2List = getIntent().getParcelableArrayListExtra("identityProof2List");
            LogUtil.debug("WorkerIDProofActivityDialog: " + parcelableIdentityProof2List.size());
            initViews();
            setupViewPager();
        } else {
            finish();
        }

    }

    private void initViews() {
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.activity_worker_idproof_dialog_viewpager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
    }

    private void setupViewPager() {
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.primary_color));
        pagerTabStrip.setTextColor(getResources().getColor(R.color.black));
        idProofPagerAdapter = new IDProofPagerAdapter(getSupportFragmentManager(), parcelableIdentityProof2List);
        viewPager.setAdapter(idProofPagerAdapter);
        // Keeps up to three pages on each side of the current one, so with four or fewer proofs
        // every page stays created while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
