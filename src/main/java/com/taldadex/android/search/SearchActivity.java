/*
 * Runs a search screen built on one fragment container. The options fragment reports the chosen
 * search type through onMyCheckedChange, which stores it in searchKey. The search button then
 * swaps in a result-list fragment that gets that key and the typed text as arguments. A result
 * fragment is built only when both the key and the text are present. Every fragment swap goes
 * through the FragmentManager saved in onCreate.
 */
package com.taldadex.android.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;

import module.base.BaseActivity;
import module.blu.ParamUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener, FragmentSearchOptions.OnMyCheckedChangeListener {

    private ImageView ivActionbarBack, ivActionbarSearch, ivActionbarMenu;
    private TextView tvActionbarTitle;
    private FragmentManager fragmentManager;
    private Fragment fragment;
    private EditText etSearchText;
    private TextView tvSearch;
    /**
     * Empty means no option has been chosen yet; only onMyCheckedChange changes it, and onClick
     * checks its length before searching.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        initViews();

        fragmentManager = getSupportFragmentManager();
        fragment = new FragmentSearchOptions();
        ((FragmentSearchOptions) fragment).setOnMyCheckedChangeListener(this);
        fragmentManager.beginTransaction().replace(R.id.search_activity_container, fragment).commit();

        tvSearch.setOnClickListener(this);
        ivActionbarBack.setOnClickListener(this);
    }

    private void initViews() {
        tvActionbarTitle = findViewById(R.id.actionbar_title);
        tvActionbarTitle.setText("Search Worker");

        ivActionbarSearch = findViewById(R.id.actionbar_search);
        ivActionbarBack = findViewById(R.id.actionbar_back);
        ivActionbarMenu = findViewById(R.id.actionbar_menu);
        ivActionbarMenu.setVisibility(View.GONE);

        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarSearch.setVisibility(View.GONE);

        etSearchText = findViewById(R.id.search_et_number);
        tvSearch = findViewById(R.id.search_tv_search);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.search_tv_search:
                // The option is checked before the text, so when neither is set the user sees only
                // the toast and no field error.
                if (searchKey.length() > 0) {
                    if (!TextUtils.isEmpty(etSearchText.getText())) {
                        fragment = new FragmentSearchResultList();
                        Bundle args = new Bundle();
                        args.putString(ParamUtils.identity_proof_proof_key, searchKey);
                        args.putString(ParamUtils.identity_proof_id, etSearchText.getText().toString());
                        fragment.setArguments(args);

                        // If a result list already fills the container, it is replaced without a
                        // new back-stack entry, so Back always returns straight to the options
                        // fragment; searching twice in a row leaves one entry, not two.
                        if (fragmentManager.findFragmentById(R.id.search_activity_container) instanceof FragmentSearchResultList) {
                            fragmentManager.beginTransaction().replace(R.id.search_activity_container, fragment).commit();
                        } else {
                            fragmentManager.beginTransaction().replace(R.id.search_activity_container, fragment)
                                    .addToBackStack("FragmentSearchResultList").commit();
                        }
                    } else {
                        etSearchText.setError("Query Required");
                    }
                } else {
                    Toast.makeText(SearchActivity.this, "Please select any search option", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onMyCheckedChange(String idKey) {
        searchKey = idKey;
    }
}
