/*
 * Lets the user write a message to one resident. It fetches the resident list from the server,
 * shows it as suggestions under the To field, and sends the subject and body to whichever resident
 * was last picked. The residents request starts in onCreateView, and its reply builds the adapter.
 * The adapter reports row taps back through onMyClick, which stores currentSelectedResident. A
 * receiver preselected in Session is picked by simulating a tap on its row. Sending goes through
 * validateInput and then getSendMessageParams, and both read currentSelectedResident, so nothing
 * can be sent before the list has arrived and a row is chosen.
 */
package com.taldadex.android.manage_message;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.adapter.MessageSuggestionsRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.ResidentDetail;
import module.blu.ParamUtils;
import module.data.Session;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class ComposeFragment extends BaseFragment implements View.OnClickListener, MessageSuggestionsRecyclerAdapter.MyOnClickListener{

    private View view;

    private EditText etTo;
    private EditText etSubject;
    private EditText etMessage;
    private TextView tvSearchResult;
    private TextView tvSend;

    private RecyclerView suggestionsRecyclerView;
    private LinearLayoutManager layoutManager;

    private MessageSuggestionsRecyclerAdapter messageSuggestionsRecyclerAdapter;

    private List<ResidentDetail> residentDetailList;
    /**
     * Set only by onMyClick, from a real or simulated row tap. It stays null until then and is not
     * reset here after a send, so a second message goes to the same resident unless another row is
     * picked.
     */
    private ResidentDetail currentSelectedResident;

    /**
     * Copied from Session when the residents arrive; -1 means no receiver was preselected. The
     * position is only tested against -1, and the row itself is found by matching
     * defaultReceiverId.
     */
    private int defaultReceiverPosition = -1;
    private String defaultReceiverId ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_compose_message, container, false);

        // Views must be bound before the request starts, since its callback uses
        // suggestionsRecyclerView, layoutManager and the text fields.
        initViews();

        // The list comes back asynchronously. Until it does, the adapter is null and validateInput
        // refuses to send.
        processGetResidentsList();

        tvSend.setOnClickListener(this);
        return view;
    }

    // to Initialize views.
    private void initViews() {

        etTo = (EditText)view.findViewById(R.id.compose_message_et_to);
        etSubject = (EditText)view.findViewById(R.id.compose_message_et_subject);
        etMessage = (EditText)view.findViewById(R.id.compose_message_et_message);
        tvSearchResult = (TextView)view.findViewById(R.id.compose_message_tv_search_result);
        tvSend = (TextView)view.findViewById(R.id.compose_message_tv_send);

        suggestionsRecyclerView = (RecyclerView)view.findViewById(R.id.compose_message_recyclerview);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        suggestionsRecyclerView.setLayoutManager(layoutManager);

    }

    // To get list of residents

    private void processGetResidentsList() {
        // getStringArray sends the query built by getRecidentsParams to GET_RESIDENTS. Only
        // onSuccess is handled, so without a successful reply the adapter is never created and the
        // suggestions stay empty.
        OtherService.getInstance(getActivity()).getStringArray(getRecidentsParams(), ServerHelper.GET_RESIDENTS, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {

                try {

                    JSONObject jsonObject = (JSONObject) response;

                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ResidentDetail objects from the "data" array rather than untyped
                    // maps.
                    Type listType = new TypeToken<ArrayList<ResidentDetail>>() {
                    }.getType();

                    residentDetailList = new Gson().fromJson(jsonObject.get("data").toString(), listType);

                    // removing user's own details from the list
                    for (int i = 0; i < residentDetailList.size(); i++) {
                        // Compares user_data._id.$id, ignoring case, with the signed-in user's id
                        // so the user's own entry is dropped from the suggestions.
                        if (residentDetailList.get(i).user_data._id.$id.equalsIgnoreCase(prefs.getUserId())) {
                            residentDetailList.remove(i);
                        }
                    }

                    // The adapter gets tvSearchResult as well as the list. Its row taps come back
                    // to onMyClick with the tapped position.
                    messageSuggestionsRecyclerAdapter = new MessageSuggestionsRecyclerAdapter(getActivity(), residentDetailList, tvSearchResult);
                    messageSuggestionsRecyclerAdapter.setMyOnClickListener(ComposeFragment.this);
                    suggestionsRecyclerView.setAdapter(messageSuggestionsRecyclerAdapter);


                    final Session session = Session.getInstance();
                    defaultReceiverPosition = session.getPreSelectedReceiverPosition();
                    defaultReceiverId = session.getPreSelectedReceiverId();

                    // A value other than -1 signals a pending preselection from Session. The row
                    // is then located by comparing each resident's user_data id with
                    // defaultReceiverId.
                    if (defaultReceiverPosition!=-1){

                        for (int i = 0; i <residentDetailList.size() ; i++) {
                            if (residentDetailList.get(i).user_data._id.$id.equalsIgnoreCase(defaultReceiverId)){

                                // Scrolling first brings the row into the layout. post delays the
                                // click until the RecyclerView has run its next pass, when
                                // findViewByPosition can return that row's view.
                                suggestionsRecyclerView.scrollToPosition(i);

                                final int selectPosition = i;
                                suggestionsRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final LinearLayout linearLayout = (LinearLayout) layoutManager.findViewByPosition(selectPosition).findViewById(R.id.item_message_main_layout);
                                        // performClick on the row layout runs the adapter's
                                        // row-click handling as a tap would; onMyClick reacts to
                                        // this same layout id by storing currentSelectedResident.
                                        // Focus then moves to the subject field.
                                        linearLayout.performClick();
                                        etSubject.requestFocus();
                                    }
                                });

                                // The preselection is cleared in Session as soon as a match is
                                // found, so a later list load does not pick it again. If no id
                                // matches, Session keeps it.
                                session.setPreSelectedRecipients(-1, "");
                                break;
                            }
                        }

                    }


                    // The filter watcher is attached only when the list is non-empty. With no
                    // residents, typing in the To field filters nothing.
                    if (residentDetailList.size() > 0) {

                        etTo.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (s != null) {
                                    // Each edit re-filters the adapter with the full current text,
                                    // including the empty text left after a send clears the field.
                                    messageSuggestionsRecyclerAdapter.filter(s.toString());
                                }

                            }
                        });

                    }

                } catch (Exception e) {

                    // Any parse or lookup failure lands here, such as a missing "data" key or a
                    // null id, and is only logged. The screen keeps whatever was set up before the
                    // exception.
                    e.printStackTrace();
                    LogUtil.debug(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds ?<parent_id key>=<parent id>&<employer_id key>=<user id>&<type key>=resident, with
     * values appended unencoded. The employer value here is the user id, whereas the send request
     * uses the client id.
     */
    private String getRecidentsParams() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        stringBuilder.append(ParamUtils.parent_id);
        stringBuilder.append("=");
        stringBuilder.append(prefs.getParentId());
        stringBuilder.append("&");
        stringBuilder.append(ParamUtils.employer_id);
        stringBuilder.append("=");
        stringBuilder.append(prefs.getUserId());
        stringBuilder.append("&");
        stringBuilder.append(ParamUtils.type);
        stringBuilder.append("=");
        stringBuilder.append("resident");
        LogUtil.debug("Recident PARAMS: " + stringBuilder);
        return stringBuilder.toString();
    }


    @Override
    public void onClick(View v) {

        // Only the send button is registered with this listener.
        switch (v.getId()) {

            case R.id.compose_message_tv_send:

                // if network available then send message
                if(!isOnline()){
                    // Offline: nothing is sent and the fields keep their text.
                    return;
                }
                // validateInput runs first because getSendMessageParams dereferences
                // currentSelectedResident and would throw if no recipient had been chosen.
                if(validateInput()) {
                    OtherService.getInstance(getActivity()).getStringObject(getSendMessageParams(), ServerHelper.SEND_MESSAGE, new RequestCallBack() {

                        @Override
                        public void onSuccess(Object response) {
                            try {

                                JSONObject jsonObject = (JSONObject) response;
                                // Only a status of "success", in any letter case, clears the three
                                // fields. Any other status, or a missing status key caught below,
                                // keeps the text and shows the same error toast.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                    // Clearing etTo also fires its TextWatcher, which re-filters
                                    // the suggestions with an empty string.
                                    etTo.setText("");
                                    etSubject.setText("");
                                    etMessage.setText("");
                                    Toast.makeText(getActivity(), "Message Sent", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
        }

    }

    // returns params for send message service
    private String getSendMessageParams() {

        // Subject and message go through Uri.encode, so "Hi & bye" becomes Hi%20%26%20bye and
        // cannot split the query. The ids and fixed values are appended as they are. The recipient
        // is the selected resident's own _id.$id, not the user_data id used to drop the user from
        // the list.
        StringBuilder params = new StringBuilder();
        params.append("?");
        params.append(ParamUtils.user_id);
        params.append("=");
        params.append(prefs.getUserId());
        params.append("&");
        params.append(ParamUtils.account_type);
        params.append("=");
        params.append("flat");
        params.append("&");
        params.append(ParamUtils.employer_id);
        params.append("=");
        params.append(prefs.getClientId());
        params.append("&");
        params.append(ParamUtils.type);
        params.append("=");
        params.append("resident");
        params.append("&");
        params.append(ParamUtils.recipients);
        params.append("=");
        params.append(currentSelectedResident._id.$id);
        params.append("&");
        params.append(ParamUtils.subject);
        params.append("=");
        params.append(Uri.encode(etSubject.getText().toString()));
        params.append("&");
        params.append(ParamUtils.message);
        params.append("=");
        params.append(Uri.encode(etMessage.getText().toString()));
        return params.toString();
    }

    // returns true if all the required inputs are entered.
    private boolean validateInput() {

        // All three checks run even after one fails, so the recipient toast shows whenever no
        // recipient is set, whatever the text fields hold.
        boolean flag = true;

        // Subject and message are both required. A failure here clears the flag but shows no toast
        // in this method.
        if (!Validation.hasText(etSubject)) {
            flag = false;
        }
        if (!Validation.hasText(etMessage)) {
            flag = false;
        }
        // A recipient counts as chosen only when the adapter exists (the residents list has
        // arrived), has a selected position and a resident has been stored.
        if (messageSuggestionsRecyclerAdapter == null || messageSuggestionsRecyclerAdapter.selected_position < 0 || currentSelectedResident == null) {
            Toast.makeText(context, "Please select any recipient", Toast.LENGTH_SHORT).show();
            flag = false;
        }

        return flag;
    }

    @Override
    public void onMyClick(View view, int pos) {

        // Only taps on the row's main layout change the selection, and pos indexes
        // residentDetailList directly.
        switch (view.getId()) {
            case R.id.item_message_main_layout:
                currentSelectedResident = residentDetailList.get(pos);
                break;
        }

    }

    /**
     * Makes the fragment's root view focusable and focused so it receives key events. It does
     * nothing if the view has not been created yet.
     */
    public void setMyKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                        // Back with text in the To field clears it and returns true, consuming the
                        // event. With an empty field it returns false, so back goes on to its
                        // default handling.
                        if (etTo.getText().toString().trim().length() > 0) {
                            etTo.setText("");
                            etTo.clearFocus();
                            return true;
                        }

                    }
                    return false;
                }
            });
        }
    }
}
