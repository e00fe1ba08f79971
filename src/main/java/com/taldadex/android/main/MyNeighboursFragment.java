/*
 * Shows a paged, text-filterable list of residents fetched from the server. onResume empties the
 * list, resets the offset and requests the first page. PaginationScrollListener asks for more
 * pages as the user scrolls, gated by isLoading and by TOTAL_ITEMS from the last reply. Each reply
 * is parsed with Gson, appended, and the offset advanced; the typed search text is then reapplied
 * as a filter. Tapping a resident stores it in Session as the preselected recipient and moves the
 * main pager to page 3.
 */
package com.taldadex.android.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.adapter.MyNeighboursRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.ResidentDetail;
import module.blu.ParamUtils;
import module.custom_listener.PaginationScrollListener;
import module.data.Session;
import module.service.OtherService;
import module.service.RequestCallBackWithError;
import module.utils.LogUtil;

import org.json.JSONObject;
import module.blu.ServerHelper;

public class MyNeighboursFragment extends BaseFragment implements MyNeighboursRecyclerAdapter.MyOnClickListener {
    private View view;

    private EditText etSearch;
    private ImageView ivSearch;
    private RelativeLayout searchBar;
    private MyNeighboursRecyclerAdapter myNeighboursRecyclerAdapter;
    private RecyclerView myNeighbourRecycler;
    private List<ResidentDetail> residentDetailList = new ArrayList<>();
    /**
     * ITEMS_PER_PAGE is both the limit sent per request and the step OFFSET grows by. TOTAL_ITEMS
     * is the server's total_rows and stays 0 until the first reply, so isLastPage reports true
     * before then.
     */
    private int ITEMS_PER_PAGE = 10, TOTAL_ITEMS;
    private int previousLastItem = 0;
    private int scrollCount = 0;
    /**
     * Offset for the next request: 0 after onResume, then 10, 20, … after each non-empty reply.
     */
    private int OFFSET = 0;

    boolean isLoading = false;
    LinearLayoutManager layoutManager;

    /**
     * Last search text, saved in onPause and after each edit, and reapplied to etSearch when a
     * page arrives.
     */
    private String searchText="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_my_neighbours, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because the scroll listener below is built with layoutManager, which
        // initViews creates.
        initViews();

        myNeighbourRecycler.addOnScrollListener(new PaginationScrollListener(layoutManager, ITEMS_PER_PAGE) {
            @Override
            protected void isScrollingUp(boolean isUpscrolling) {
                if (isUpscrolling) {
                    // Visibility changes are posted to the UI thread; scrolling up hides the
                    // search bar and scrolling down shows it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            protected void loadMoreItems() {
                // Only requests while fewer items are loaded than the total. For example, with
                // TOTAL_ITEMS 25 and 20 loaded, the next request goes out with offset 20.
                if (residentDetailList.size() < TOTAL_ITEMS) {
                    processGetResidentsList();
                }
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_ITEMS;
            }

            @Override
            public boolean isLastPage() {
                return (residentDetailList.size() >= TOTAL_ITEMS);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty query shows the close icon; clicking it empties the text, and that
                // edit runs this method again to restore the search icon and unfilter the list.
                if (editable.toString().length() > 0) {
                    ivSearch.setImageDrawable(getResources().getDrawable(R.drawable.closegray));
                } else {
                    ivSearch.setImageDrawable(getResources().getDrawable(R.drawable.searchg));
                }

                // Filtering happens in the adapter on every edit; the fragment's list is not
                // changed.
                myNeighboursRecyclerAdapter.filter(editable.toString());

                searchText=editable.toString();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
                etSearch.clearFocus();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sets the shared action bar title when this pager page becomes visible; getActivity can
        // be null if the hint arrives before attachment.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                ((TextView) getActivity().findViewById(R.id.actionbar_title)).setText(R.string.tab_title_my_neighbours);
            }
        }
    }

    private void initViews() {
        etSearch = (EditText) view.findViewById(R.id.my_neighbours_et_search);
        searchBar = (RelativeLayout) view.findViewById(R.id.my_neighbours_layout_searchbar);

        ivSearch = (ImageView) view.findViewById(R.id.my_neighbours_iv_search);

        myNeighbourRecycler = (RecyclerView) view.findViewById(R.id.my_neighbours_recyclerview);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        myNeighbourRecycler.setLayoutManager(layoutManager);
        // The adapter is built over residentDetailList, which this fragment later clears and
        // appends to before calling notifyDataSetChanged.
        myNeighboursRecyclerAdapter = new MyNeighboursRecyclerAdapter(getActivity(), residentDetailList);
        myNeighboursRecyclerAdapter.setMyOnClickListener(this);
        myNeighbourRecycler.setAdapter(myNeighboursRecyclerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only once the view exists, and starts from offset 0 on every resume so the list
        // is rebuilt from scratch.
        if (getView() != null) {
            LogUtil.debug("MyNeighboursFragment Resume");
            residentDetailList.clear();
            if (myNeighboursRecyclerAdapter != null)
                myNeighboursRecyclerAdapter.notifyDataSetChanged();
            OFFSET = 0;

            processGetResidentsList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("MyNeighboursFragment Pause");
        searchText=etSearch.getText().toString();
    }

    private void processGetResidentsList() {
        // Set before the request and cleared once the request ends. The scroll listener
        // reads it to avoid starting overlapping requests.
        isLoading = true;
        LogUtil.debug("MyNeighboursFragment ServiceCall");
        // This check only logs; the request below still goes out.
        if (getActivity() == null) {
            LogUtil.debug("MyNeighboursFragment ActivityNULL");
        }
        OtherService.getInstance(getActivity()).getStringArray(getRecidentsParams(), ServerHelper.GET_RESIDENTS, new RequestCallBackWithError() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject object = (JSONObject) response;
                    Type listType = new TypeToken<ArrayList<ResidentDetail>>() {
                    }.getType();
                    // The TypeToken keeps the generic element type so Gson can build
                    // ResidentDetail objects from the reply's "data" array.
                    List<ResidentDetail> detailsList = (new Gson()).fromJson(object.get("data").toString(), listType);

                    // Leave the current user out of the neighbours list
                    for (int i = 0; i < detailsList.size(); i++) {
                        if (detailsList.get(i).user_data._id.$id.equalsIgnoreCase(prefs.getUserId())) {
                            detailsList.remove(i);
                        }
                    }
                    residentDetailList.addAll(detailsList);
                    // For example, a first reply of 10 rows moves OFFSET from 0 to 10 for the next
                    // request.
                    if (residentDetailList.size() > 0) {
                        OFFSET += ITEMS_PER_PAGE;
                    }
                    LogUtil.debug("MyNeighboursFragment onSuccess");
                    // A missing total_rows, an unparsable number or any other error above is
                    // logged, and the remaining steps in the try block are skipped.
                    TOTAL_ITEMS = Integer.parseInt(object.getString(ParamUtils.total_rows));
                    LogUtil.debug("MyNeighboursFragment list size: " + residentDetailList.size());
                    myNeighboursRecyclerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug(e.getMessage());
                }
                // Runs after the try/catch, so a reply that fails to parse still ends the loading
                // state.
                isLoading = false;
                if(searchText.trim().length()>0){
                    // Setting the text fires afterTextChanged, which refilters the newly loaded
                    // rows with the saved query.
                    etSearch.setText(searchText);
                }
            }

            // A reply that is not a success also ends the request, so scrolling may ask again.
            @Override
            public void onError() {
                isLoading = false;
            }
        });
    }

    /**
     * Builds the query string. For example, with page size 10 and offset 0 it ends in limit=10,
     * offset=0 and type=resident after the parent id and user id pairs; the key names come from
     * ParamUtils.
     */
    private String getRecidentsParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append(ParamUtils.parent_id);
        sb.append("=");
        sb.append(prefs.getParentId());

        sb.append("&");
        sb.append(ParamUtils.employer_id);
        sb.append("=");
        sb.append(prefs.getUserId());

        sb.append("&");
        sb.append(ParamUtils.limit);
        sb.append("=");
        sb.append(ITEMS_PER_PAGE);


        sb.append("&");
        sb.append(ParamUtils.offset);
        sb.append("=");
        sb.append(OFFSET);

        sb.append("&");
        sb.append(ParamUtils.type);
        sb.append("=");
        sb.append("resident");

        LogUtil.debug("Recident==" + " PARAMS: " + sb);
        return sb.toString();
    }

    @Override
    public void onMyClick(View view, int postion) {

        // Reacts only to taps on an item's main layout, and only while attached to an activity.
        if (view.getId() == R.id.item_neighbours_list_layout_main && getActivity() != null) {
            LogUtil.debug("MyNeighboursFragment Position: " + postion + " Id: " + residentDetailList.get(postion).user_data._id.$id);
            // Records the tapped resident's position and id in the Session singleton, then moves
            // the main pager to index 3, the messages tab in MainActivity's tab order.
            Session.getInstance().setPreSelectedRecipients(postion, residentDetailList.get(postion).user_data._id.$id);
            ((ViewPager) getActivity().findViewById(R.id.main_viewpager)).setCurrentItem(3, true);
        }
    }
}
