/*
 * Shows the current polls as a vertical list and submits a vote for the chosen answer.
 * onCreateView inflates the layout, sets up the recycler and requests the list. The reply is
 * parsed with Gson into pollsList, and each poll's "options" object is then copied key by key. A
 * new adapter is built with this fragment as its click listener. A submit click passes the
 * selected radio view's tag as the option id to processSubmitPoll, which on a "success" status
 * shows a toast and reloads the list. pollsList is shared state: getPollParams reads the poll id
 * by adapter position, so it must be the list currently displayed.
 */
package com.taldadex.android.polls;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import module.adapter.PollsRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.Polls;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class PollCurrentFragment extends BaseFragment implements PollsRecyclerAdapter.MyOnClickListener {

    private View view;
    /**
     * Starts empty and is replaced wholesale by each list reply; adapter positions index into it.
     */
    private List<Polls> pollsList = new ArrayList<>();
    private RecyclerView pollRecycler;
    private LinearLayoutManager layoutManager;
    private PollsRecyclerAdapter pollsRecyclerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initViews looks up the recycler through it.
        view = inflater.inflate(R.layout.fragment_current_polls, container, false);
        initViews();
        processGetPollList();
        return view;
    }

    private void initViews() {
        pollRecycler = (RecyclerView) view.findViewById(R.id.current_polls_recycler);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pollRecycler.setLayoutManager(layoutManager);
    }

    private void processGetPollList() {
        // When offline, nothing is requested and no message is shown here, so the list stays
        // empty.
        if (!isOnline()) return;
        OtherService.getInstance(getActivity()).
                getStringArray(getPollListParams(), ServerHelper.GET_POLL_LIST_CURRENT,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                if (object != null) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) object;
                                        LogUtil.debug("POLL: " + jsonObject.toString());
                                        Type type = new TypeToken<ArrayList<Polls>>() {
                                        }.getType();
                                        // Gson parses the whole "data" array first. The loop below
                                        // walks that same array, so index i in both refers to the
                                        // same poll; for example, three polls give pollsList size
                                        // 3 and the loop runs i = 0 to 2.
                                        pollsList = new Gson().fromJson(jsonObject.get("data").toString(), type);
                                        // Getting options
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // getJSONObject throws JSONException when a poll has
                                            // no "options" object; the catch below then ends the
                                            // loop and skips building the adapter.
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i).getJSONObject("options");
                                            Iterator<?> keys = jsonObject1.keys();
                                            while (keys.hasNext()) {
                                                String key = (String) keys.next();
                                                String value = jsonObject1.getString(key);
                                                // Each value is read as a string; for example,
                                                // {"a1":"Yes"} puts "a1" mapped to "Yes" into that
                                                // poll's options.
                                                pollsList.get(i).options.put(key, value);
                                            }
                                        }
                                        // A fresh adapter is made per reply, with the recycler's
                                        // current pixel width converted to dp; the last argument
                                        // is false here and true in the previous-polls fragment.
                                        pollsRecyclerAdapter = new PollsRecyclerAdapter(AppUtility.pxToDp(context, pollRecycler.getWidth()), getActivity(), pollsList, false);
                                        pollsRecyclerAdapter.setMyOnClickListener(PollCurrentFragment.this);
                                        pollRecycler.setAdapter(pollsRecyclerAdapter);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
    }

    private String getPollListParams() {
        // For client id 42 this yields "&" + the employer_id key + "=42"; it starts with "&",
        // unlike the "?" in getPollParams.
        return "&" + ParamUtils.employer_id + "=" + prefs.getClientId();
    }

    @Override
    public void onMyClick(View v, View radioView, int position) {
        // Only the submit view acts; any other clicked view is ignored.
        if (v.getId() == R.id.item_poll_tv_submit) {
            if (radioView != null) { // Selected answer id
                // A non-null radioView means an answer is selected, and its tag text is sent as
                // the option id.
                processSubmitPoll(position, radioView.getTag().toString());
            } else { // At least 1 answer to be selected
                Toast.makeText(getActivity(), "Please select your answer", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void processSubmitPoll(int position, String option_id) {
        if (!isOnline()) return;
        OtherService.getInstance(getActivity()).
                getStringObject(getPollParams(position, option_id), ServerHelper.VOT_TO_POLL,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                // The screen was left before the reply: nothing to show.
                                if (getActivity() == null) return;
                                try {
                                    JSONObject jsonObject = (JSONObject) object;
                                    // getString throws when "status" is absent, which the catch
                                    // absorbs; any status other than "success" is ignored without
                                    // a message.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(getActivity(), "Your vote is submitted successfully", Toast.LENGTH_SHORT).show();
                                        // The reload replaces pollsList and the adapter, so votes
                                        // already cast appear in the refreshed data.
                                        processGetPollList();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

    }

    private String getPollParams(int position, String option_id) {
        // For position 1 and option "x" this gives "?" + option_id + "=x&" + voter_id + "=<client
        // id>&" + poll_id + "=" + the id of the second poll. The position must be valid for the
        // current pollsList.
        return "?" + ParamUtils.option_id + "=" + option_id + "&" + ParamUtils.voter_id + "=" + prefs.getClientId() + "&"
                + ParamUtils.poll_id + "=" + pollsList.get(position)._id.$id;
    }
}
