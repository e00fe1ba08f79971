/*
 * Shows the user's trashed messages as a paged, searchable list. Its single adapter is bound in
 * initViews over messageList, so every fetched page is appended to that list and only needs a
 * redraw. onResume empties the list, resets OFFSET and fetches the first page; the pagination
 * scroll listener fetches later pages until the list reaches the server's row total, with
 * isLoading holding it back during a pending request. Tapping a row opens DisplayMessageActivity
 * with the sender's details, the search box filters the adapter, and setMyKeyListener lets back
 * clear an active search.
 */
package com.taldadex.android.manage_message;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.adapter.MessageRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.Message;
import module.blu.ParamUtils;
import module.custom_listener.PaginationScrollListener;
import module.service.OtherService;
import module.service.RequestCallBackWithError;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class TrashMessageFragment extends BaseFragment implements View.OnClickListener, MessageRecyclerAdapter.MyOnClickListener{

    private View view;
    private FloatingActionButton floatingActionButton;
    private EditText etSearch;
    private ImageView ivSearch;
    private RelativeLayout searchBar;

    private RecyclerView trashMessageRecycler;
    LinearLayoutManager layoutManager;

    private MessageRecyclerAdapter messageRecyclerAdapter;
    private List<Message> messageList = new ArrayList<>();

    private int TOTAL_ROW =0;
    /**
     * The same value is the limit sent to the server, the step OFFSET grows by after each page and
     * the page size given to the scroll listener.
     */
    private int ITEMS_PER_PAGE = 10; // Items to load per page
    private int previousLastItem = 0;
    /**
     * Row total from the last successful reply; it stays 0 until then, so isLastPage holds and
     * scrolling asks for nothing before the first page arrives.
     */
    private int TOTAL_ITEMS;
    private int scrollCount = 0;
    /**
     * Row offset for the next request, reset to 0 whenever the fragment resumes.
     */
    private int OFFSET= 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_messages, container, false);

        initViews();
        floatingActionButton.setOnClickListener(this);
        return view;
    }

    private void initViews() {
        floatingActionButton = view.findViewById(R.id.messages_floatingbutton_compose);
        etSearch = view.findViewById(R.id.messages_et_search);
        ivSearch = view.findViewById(R.id.messages_iv_search);
        searchBar = view.findViewById(R.id.messages_layout_searchbar);

        trashMessageRecycler = view.findViewById(R.id.messages_recyclerview);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        trashMessageRecycler.setLayoutManager(layoutManager);

        // The adapter holds messageList itself, so rows added to the list later show up after a
        // notifyDataSetChanged.
        messageRecyclerAdapter = new MessageRecyclerAdapter(getActivity(), messageList, "Trash");
        messageRecyclerAdapter.setMyOnClickListener(this);
        trashMessageRecycler.setAdapter(messageRecyclerAdapter);

        // Scrolling near the end asks for more only while no request is pending and the list is
        // still shorter than TOTAL_ITEMS.
        trashMessageRecycler.addOnScrollListener(new PaginationScrollListener(layoutManager, ITEMS_PER_PAGE) {
            @Override
            protected void loadMoreItems() {
                if (messageList.size() < TOTAL_ITEMS) {
                    processGetMessageList();
                }
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_ITEMS;
            }

            @Override
            public boolean isLastPage() {
                return messageList.size()>=TOTAL_ITEMS;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            protected void isScrollingUp(boolean isScroll) {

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
                // A non-empty query swaps the search icon for a clear icon; the adapter already
                // exists here, so the filter applies from the first keystroke.
                if(editable!=null){
                    if(editable.toString().length()>0){
                        ivSearch.setImageDrawable(getResources().getDrawable(R.drawable.closegray));
                    }
                    else{
                        ivSearch.setImageDrawable(getResources().getDrawable(R.drawable.searchg));
                    }
                    if(messageRecyclerAdapter!=null){
                        messageRecyclerAdapter.filter(editable.toString());
                    }
                }
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which restores the search icon and
                // clears the filter.
                etSearch.setText("");
                etSearch.clearFocus();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only once the view exists. Clearing the shared list and notifying first drops stale
        // rows at once, before the first page is fetched again from offset 0.
        if(getView()!=null) {
            messageList.clear();
            if (messageRecyclerAdapter != null) {
                messageRecyclerAdapter.notifyDataSetChanged();
            }
            OFFSET = 0;
            processGetMessageList();
        }
    }

    /**
     * Shared with the scroll listener so it holds back while a page request is pending.
     */
    boolean isLoading=false;
    private void processGetMessageList() {
        // Offline, nothing is sent and isLoading stays false, so a later scroll or resume can try
        // again.
        if (!isOnline()) {
            return;
        }
        isLoading = true;
        OtherService.getInstance(getActivity()).getStringArray(getMessageParams(), ServerHelper.GET_MESSAGE_TRASH_LIST, new RequestCallBackWithError() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject responseObj = (JSONObject) response;
                    String status = responseObj.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        Type listType = new TypeToken<ArrayList<Message>>() {
                        }.getType();
                        List<Message> list = new Gson().fromJson(responseObj.get("data").toString(), listType);
                        // The page joins the list the adapter already holds, so a redraw is enough
                        // on every page.
                        messageList.addAll(list);
                        messageRecyclerAdapter.notifyDataSetChanged();
                        // Example: a first reply with 10 rows and total_rows 14 moves OFFSET from
                        // 0 to 10 and sets TOTAL_ITEMS to 14; the next page from offset 10 brings
                        // the list to 14, and isLastPage turns true.
                        if (messageList.size() > 0) {
                            OFFSET = OFFSET + ITEMS_PER_PAGE;
                        }
                        TOTAL_ITEMS = Integer.parseInt(responseObj.getString(ParamUtils.total_rows));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request is over whatever its reply held, so scrolling may ask again.
                isLoading = false;
            }

            // A reply that is not a success also ends the request, so scrolling may ask again.
            @Override
            public void onError() {
                isLoading = false;
            }
        });
    }

    /**
     * Joins the stored user id, the page size and the current OFFSET into pairs each led by "&";
     * with OFFSET 10 the string carries limit 10 and offset 10.
     */
    private String getMessageParams() {
        String params = "";
        params = "&" + ParamUtils.user_id + "=" + prefs.getUserId();
        params += "&" + ParamUtils.limit + "=" + ITEMS_PER_PAGE;
        params += "&" + ParamUtils.offset + "=" + OFFSET;

        LogUtil.debug("MESSAGE LIST PARAMS: " + params);
        return params;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Moves the parent's pager to its first page with a smooth scroll; this needs the
            // fragment to sit in a parent whose view holds manage_message_viewpager.
            case R.id.messages_floatingbutton_compose:
                if (getParentFragment().getView() != null) {
                    ((ViewPager) getParentFragment().getView().findViewById(R.id.manage_message_viewpager)).setCurrentItem(0, true);
                }
                break;
        }

    }

    @Override
    public void onMyClick(View caller, int position) {
        // position indexes messageList; for trashed messages the sender's name and image go into
        // the bundle, along with the type "trash".
        switch (caller.getId()){
            case R.id.item_message_main_layout:
                Bundle bundle =new Bundle();
                bundle.putString(ParamUtils.msg_id, messageList.get(position)._id.$id);
                bundle.putString(ParamUtils.subject, messageList.get(position).subject);
                bundle.putString(ParamUtils.name, messageList.get(position).sender.name);
                bundle.putString(ParamUtils.image, messageList.get(position).sender.image);
                bundle.putString(ParamUtils.message, messageList.get(position).message);
                bundle.putString(ParamUtils.date_created, messageList.get(position).date_created);
                bundle.putString(ParamUtils.type, "trash");

                Intent intent =new Intent(getActivity(), DisplayMessageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                // The read mark is only local; when the fragment resumes after the activity
                // closes, onResume reloads the list from the server.
                messageList.get(position).read="Y"; // Set status to Y
                messageRecyclerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The root view is made focusable and given focus so it gets key events; a back key with
     * non-blank search text clears the search and consumes the event, and any other case returns
     * false so the press passes on.
     */
    public void setMyKeyListener(){
        if(getView()!=null){
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new android.view.View.OnKeyListener() {
                @Override
                public boolean onKey(View v, final int keyCode, final KeyEvent event) {
                    Toast.makeText(getActivity(), "Yo",Toast.LENGTH_SHORT).show();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if(etSearch.getText().toString().trim().length()>0){
                            etSearch.setText("");
                            etSearch.clearFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }
}
