/*
 * Shows the user's inbox as a paged list, filters it by search text, and opens a tapped message in
 * DisplayMessageActivity. Each onResume clears messageList, resets OFFSET and asks for the first
 * page. Later pages are requested through the PaginationScrollListener callbacks while scrolling.
 * Each successful reply appends to messageList, advances OFFSET by ITEMS_PER_PAGE and stores the
 * server's total_rows in TOTAL_ITEMS. The listener's callbacks compare TOTAL_ITEMS with the list
 * size to decide whether more remain.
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

public class InboxFragment extends BaseFragment implements View.OnClickListener, MessageRecyclerAdapter.MyOnClickListener {

    private View view;

    private FloatingActionButton floatingActionButton;

    private EditText etSearch;
    private ImageView ivSearch;

    private RelativeLayout searchBar;
    private RecyclerView messageRecycler;
    LinearLayoutManager layoutManager;

    private MessageRecyclerAdapter messageRecyclerAdapter;

    /**
     * Appended to page by page and cleared on each onResume. The adapter was constructed with this
     * list and is told of changes through notifyDataSetChanged.
     */
    private List<Message> messageList = new ArrayList<Message>();
    /**
     * Page size: sent as the limit, used as the step for OFFSET, and handed to the scroll
     * listener.
     */
    private int ITEMS_PER_PAGE = 10;
    /**
     * Total rows reported by the server; 0 until the first successful reply.
     */
    private int TOTAL_ITEMS;
    private int previousLastItem = 0;
    private int scrollCount = 0;
    /**
     * Offset of the next page to request. With 10 per page it goes 0, 10, 20 as replies arrive,
     * and onResume puts it back to 0.
     */
    private int OFFSET = 0;
    /**
     * True while a page request is in flight, which stops the scroll listener from requesting
     * more. It is reset when the reply is in, whatever it holds.
     */
    boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_messages, container, false);

        initViews();
        floatingActionButton.setOnClickListener(this);


        return view;
    }

    // to Initialize views.
    private void initViews() {
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.messages_floatingbutton_compose);

        etSearch = (EditText) view.findViewById(R.id.messages_et_search);
        ivSearch = (ImageView) view.findViewById(R.id.messages_iv_search);


        searchBar = (RelativeLayout) view.findViewById(R.id.messages_layout_searchbar);
        messageRecycler = (RecyclerView) view.findViewById(R.id.messages_recyclerview);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        messageRecycler.setLayoutManager(layoutManager);

        // The adapter is created over the still-empty messageList; rows fill in after the first
        // reply.
        messageRecyclerAdapter = new MessageRecyclerAdapter(getActivity(), messageList, "Inbox");
        messageRecyclerAdapter.setMyOnClickListener(this);
        messageRecycler.setAdapter(messageRecyclerAdapter);
        messageRecycler.addOnScrollListener(new PaginationScrollListener(layoutManager, ITEMS_PER_PAGE) {
            @Override
            protected void loadMoreItems() {
                // Asks for another page only while fewer items are loaded than TOTAL_ITEMS. For
                // example, with 20 of 25 loaded and OFFSET at 20, it requests offset 20.
                if (messageList.size() < TOTAL_ITEMS) {
                    processGetMessageList();
                }
            }

            @Override
            public int getTotalPageCount() {
                // Returns the server's total row count as it stands.
                return TOTAL_ITEMS;
            }

            @Override
            public boolean isLastPage() {
                boolean isLastPage = false;
                // Reports the last page once the loaded count reaches the total, so 25 of 25
                // returns true. Before any reply both values are 0, so it also reports true then.
                if (messageList.size() >= TOTAL_ITEMS)
                    isLastPage = true;
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            protected void isScrollingUp(boolean isScrollingUp) {
            }
        });

         /*
        * A text watcher to observe changes in the input field.
        * */
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows the close image while there is text and the search image when the
                // field is empty. The adapter is filtered on every change, empty text included.
                if (s != null) {

                    if (s.toString().length() > 0) {
                        ivSearch.setImageDrawable(getResources().getDrawable(R.drawable.closegray));
                    } else {
                        ivSearch.setImageDrawable(getResources().getDrawable(R.drawable.searchg));

                    }

                    // filtering the data list with the search result.
                    if (messageRecyclerAdapter != null) {
                        messageRecyclerAdapter.filter(s.toString());
                    }

                }
            }
        });


        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text runs the watcher above, which swaps the icon back and filters
                // with an empty string.
                etSearch.setText("");
                etSearch.clearFocus();
            }
        });


    }

    private void processGetMessageList() {
        // Offline: returns before isLoading is set, so neither a request nor any state change
        // happens.
        if (!isOnline()) {
            return;
        }

        isLoading = true;
        OtherService.getInstance(getActivity()).getStringArray(getMessageParams(), ServerHelper.GET_MESSAGE_INBOX_LIST, new RequestCallBackWithError() {
            @Override
            public void onSuccess(Object response) {
                try {

                    JSONObject jsonObject = (JSONObject) response;
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        Type listType = new TypeToken<ArrayList<Message>>() {
                        }.getType();
                        List<Message> tempMessageList = new Gson().fromJson(jsonObject.get("data").toString(), listType);

                        // New items are appended after those already loaded rather than replacing
                        // the list.
                        messageList.addAll(tempMessageList);
                        messageRecyclerAdapter.notifyDataSetChanged();

                        // OFFSET advances only when the list holds items, so an empty first reply
                        // leaves it at 0.
                        if (messageList.size() > 0) {
                            OFFSET = OFFSET + ITEMS_PER_PAGE;
                        }

                        // TOTAL_ITEMS is refreshed from total_rows on every successful page, after
                        // the items have been appended.
                        TOTAL_ITEMS = Integer.parseInt(jsonObject.getString(ParamUtils.total_rows));
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed. The list keeps what it had, and isLoading is
                    // still reset below.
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
     * For the first page this gives &<user_id key>=<user id>&<limit key>=10&<offset key>=0. OFFSET
     * is read when the request is built, before its reply advances it.
     */
    private String getMessageParams() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&");
        stringBuilder.append(ParamUtils.user_id);
        stringBuilder.append("=");
        stringBuilder.append(prefs.getUserId());
        stringBuilder.append("&");
        stringBuilder.append(ParamUtils.limit);
        stringBuilder.append("=");
        stringBuilder.append(ITEMS_PER_PAGE);
        stringBuilder.append("&");
        stringBuilder.append(ParamUtils.offset);
        stringBuilder.append("=");
        stringBuilder.append(OFFSET);

        LogUtil.debug("MESSAGE LIST PARAMS: " + stringBuilder.toString());
        return stringBuilder.toString();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.messages_floatingbutton_compose:
                // Switches the parent fragment's ViewPager to page 0 with a smooth scroll, doing
                // nothing if the parent has no view. This relies on the fragment being nested in a
                // parent whose view holds manage_message_viewpager.
                if(getParentFragment().getView()!=null) {
                    ((ViewPager) getParentFragment().getView().findViewById(R.id.manage_message_viewpager)).setCurrentItem(0, true);
                }
                break;
        }
    }

    @Override
    public void onMyClick(View view, int pos) {

        switch (view.getId()) {
            case R.id.item_message_main_layout:
                Bundle bundle = new Bundle();
                // All fields for DisplayMessageActivity travel as strings in the Intent extras.
                // The type "inbox" also becomes that screen's title and the type sent with its
                // delete request.
                bundle.putString(ParamUtils.msg_id, messageList.get(pos)._id.$id);
                bundle.putString(ParamUtils.subject, messageList.get(pos).subject);
                bundle.putString(ParamUtils.name, messageList.get(pos).sender.name);
                bundle.putString(ParamUtils.image, messageList.get(pos).sender.image);
                bundle.putString(ParamUtils.message, messageList.get(pos).message);
                bundle.putString(ParamUtils.date_created, messageList.get(pos).date_created);
                bundle.putString(ParamUtils.type, "inbox");
                Intent intent = new Intent(getActivity(), DisplayMessageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // The row is marked read locally at once, so it shows as read without waiting for
                // the server. onResume reloads the list on return anyway.
                messageList.get(pos).read = "Y";
                messageRecyclerAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * Makes the root view focusable and focused so it receives key events. Every back key event
     * shows a "Back" toast. If search text is present, it is cleared and the event is consumed;
     * otherwise the method returns false and back proceeds.
     */
    public void setMyKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        Toast.makeText(getActivity(), "Back", Toast.LENGTH_SHORT).show();
                        if (etSearch.getText().toString().trim().length() > 0) {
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

    @Override
    public void onResume() {
        // Each return to this screen reloads from the first page: the list is emptied, the adapter
        // is notified, OFFSET is reset and page one is requested. This is skipped when the view
        // does not exist yet.
        super.onResume();
        if (getView() != null) {
            messageList.clear();
            if (messageRecyclerAdapter != null) {
                messageRecyclerAdapter.notifyDataSetChanged();
            }

            OFFSET = 0;
            processGetMessageList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
