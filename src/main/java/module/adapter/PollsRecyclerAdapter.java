/*
 * Shows a list of polls as RecyclerView rows, each inflated from item_poll, with its option rows
 * built in code on every bind. One mode flag, fixed at construction, applies to every row. It
 * shows either vote counts with a proportional bar per option, or a radio group for voting. In
 * voting mode one row at a time is tracked as open through selected_position, and tapping a title
 * re-binds the old and new rows so their detail areas close and open. Submitting a vote goes to a
 * listener set through setMyOnClickListener, which receives the row position and the checked
 * option view.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.List;

import module.bin.Polls;
import module.blu.AppUtility;
import module.utils.LogUtil;

public class PollsRecyclerAdapter extends RecyclerView.Adapter<PollsRecyclerAdapter.ViewHolder> {
    /**
     * Polls shown in list order; the adapter only reads this list, so the caller must notify the
     * adapter after changing it.
     */
    private List<Polls> pollsList;
    private Context context;
    /**
     * Position of the row whose detail area is open in voting mode; -1 means no row has been
     * opened yet.
     */
    private int selected_position = -1;
    /**
     * When true, every row shows counts and bars and no radio buttons; there is no setter, so
     * switching modes needs a new adapter.
     */
    private boolean showResultsOnly = false;
    /**
     * Width that the bar scaling below treats as the whole, converted with AppUtility.dpToPx as if
     * it were in dp.
     */
    private int recyclerWidth = 0;
    /**
     * Receives submit clicks; it stays null until setMyOnClickListener is called, and clicks are
     * dropped while it is null.
     */
    MyOnClickListener myOnClickListenerInterface;


    public PollsRecyclerAdapter(int recyclerWidth, Context context, List<Polls> pollsList, boolean showResultsOnly) {
        this.context = context;
        this.pollsList = pollsList;
        this.showResultsOnly = showResultsOnly;
        this.recyclerWidth = recyclerWidth;
    }

    /**
     * Looks up the row's views once per inflated item_poll layout, so binds do not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMessage, tvSubmit;
        RadioGroup optionRadioGroup;
        LinearLayout detailLayout, mainLayout, resultLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.item_poll_tv_title);
            tvMessage = (TextView) itemView.findViewById(R.id.item_poll_tv_message);
            tvSubmit = (TextView) itemView.findViewById(R.id.item_poll_tv_submit);
            optionRadioGroup = (RadioGroup) itemView.findViewById(R.id.item_poll_radiogroup_options);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.item_poll_layout_detail);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.item_poll_layout_main);
            resultLayout = (LinearLayout) itemView.findViewById(R.id.item_poll_layout_results);
        }
    }

    @Override
    public PollsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_poll, parent, false);
        return new PollsRecyclerAdapter.ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Polls polls = pollsList.get(position);

        holder.tvTitle.setText(polls.question);
        // Holders are recycled, so options and result rows added for an earlier poll are removed
        // before this poll's are added.
        holder.optionRadioGroup.removeAllViews();
        holder.resultLayout.removeAllViews();
        RadioButton radioOption;

        // Option keys in the order the options map iterates them; the same array drives both the
        // result rows and the radio buttons, and each created view is tagged with its key.
        Object[] keys = polls.options.keySet().toArray();
        if (showResultsOnly) {
            //show results only
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.optionRadioGroup.setVisibility(View.GONE);

            //create a result row with a percentage bar for each option
            for (int i = 0; i < keys.length; i++) {
                // Counts the votes whose option_id matches this key, ignoring case; with votes for
                // a, b and A and the key a, the count is 2.
                int voteCount = 0;
                for (int j = 0; j < polls.vote.size(); j++) {
                    voteCount += (polls.vote.get(j).option_id.equalsIgnoreCase(String.valueOf(keys[i]))) ? 1 : 0;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                LinearLayout optionLayout = new LinearLayout(context);
                optionLayout.setLayoutParams(params);
                optionLayout.setOrientation(LinearLayout.VERTICAL);

                TextView optionTextView = new TextView(context);
                params.topMargin = AppUtility.dpToPx(context, 5);
                optionTextView.setLayoutParams(params);
                // isVote holds the key of the option this user voted for. That row gets a tick and
                // reads "Votes" for a count above one, otherwise "Vote". Every other row always
                // reads "Votes".
                if (polls.isVote.equalsIgnoreCase(String.valueOf(keys[i]))) {
                    optionTextView.setText(polls.options.get(String.valueOf(keys[i])) + " (" + voteCount + (voteCount > 1 ? " Votes" : " Vote") + ")  \u2714");
                } else {
                    optionTextView.setText(polls.options.get(String.valueOf(keys[i])) + " (" + voteCount + " Votes)");
                }
                optionTextView.setTag(keys[i]);

                double res = 100;
                double percentage = AppUtility.getPercentage(voteCount, polls.vote.size());

                // width works out to recyclerWidth × percentage / 100. With recyclerWidth 300 and
                // percentage 25, result is 4 and width is 75. A percentage of 0 makes result
                // Infinity and width 0, so no bar is drawn.
                double result = res / percentage;
                double width = recyclerWidth / result;
                LogUtil.debug("Result: " + width);

                LinearLayout.LayoutParams paramsInnerPercent = new LinearLayout.LayoutParams(
                        AppUtility.dpToPx(context, (int) Math.round(width)),
                        AppUtility.dpToPx(context, 10));

                // Coloured bar whose width shows this option's share, drawn over the frame.
                View percentageView = new View(context);
                percentageView.setLayoutParams(paramsInnerPercent);
                percentageView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

                LinearLayout.LayoutParams paramsInnerFrame = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtility.dpToPx(context, 10));

                // Full-width 10dp background track behind the bar.
                View framingView = new View(context);
                framingView.setLayoutParams(paramsInnerFrame);
                framingView.setBackgroundColor(context.getResources().getColor(R.color.message_bg));

                LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Neither child gets layout rules, so both sit at the top-left corner; the bar is
                // added second and is drawn over the frame.
                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(paramsMain);
                relativeLayout.addView(framingView);
                relativeLayout.addView(percentageView);

                optionLayout.addView(optionTextView);
                optionLayout.addView(relativeLayout);

                holder.resultLayout.addView(optionLayout);
            }
        } else {
            //show voting options
            holder.resultLayout.setVisibility(View.GONE);
            holder.optionRadioGroup.setVisibility(View.VISIBLE);

            //create vote option template
            LinearLayout.LayoutParams paramsOption = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // One RadioButton per option, each tagged with its key so the voted option can be
            // found with findViewWithTag further down.
            for (int i = 0; i < keys.length; i++) {
                radioOption = new RadioButton(context);
                radioOption.setLayoutParams(paramsOption);
                radioOption.setText(polls.options.get(String.valueOf(keys[i])));
                radioOption.setTag(keys[i]);
                holder.optionRadioGroup.addView(radioOption);
            }

            //open details
            if (selected_position == position) {
                holder.detailLayout.setVisibility(View.VISIBLE);
            } else {
                holder.detailLayout.setVisibility(View.GONE);
            }
            // A tap on an open row only hides its details and leaves selected_position unchanged.
            // A tap on a closed row first re-binds the previously selected row, which then no
            // longer matches selected_position and hides its details. It then records this row and
            // re-binds it, so only one row shows as open.
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.detailLayout.getVisibility() == View.VISIBLE) {
                        holder.detailLayout.setVisibility(View.GONE);
                    } else {
                        notifyItemChanged(selected_position);
                        selected_position = position;
                        notifyItemChanged(selected_position);
                        holder.detailLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            //check isVote for enable or disable RadioGroup
            if (polls.isVote.trim().length() <= 0) {
                // A blank isVote means this user has not voted yet, so every option stays
                // clickable and the submit button is shown.
                for (int j = 0; j < holder.optionRadioGroup.getChildCount(); j++) {
                    holder.optionRadioGroup.getChildAt(j).setClickable(true);
                }

                holder.tvMessage.setVisibility(View.GONE);
                holder.tvSubmit.setVisibility(View.VISIBLE);
                holder.tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (myOnClickListenerInterface != null) {
                            // The checked button is looked up when the click happens, so the
                            // listener gets the user's latest choice along with this row's
                            // position.
                            myOnClickListenerInterface.onMyClick(view, holder.optionRadioGroup.findViewById(holder.optionRadioGroup.getCheckedRadioButtonId()), position);
                        }
                    }
                });
            } else {
                holder.tvSubmit.setVisibility(View.GONE);
                // After a vote, submit is hidden and a message with the poll's end date, formatted
                // by AppUtility.getConvertedDateOnly, is shown instead.
                StringBuilder message = new StringBuilder();
                message.append("Thanks for voting. Results will be announced after ").append(AppUtility.getConvertedDateOnly(polls.to_date)).append(" or everyone voted.");
                holder.tvMessage.setText(message);
                holder.tvMessage.setVisibility(View.VISIBLE);

                // The lookup compares tags with isVote and its result is used without a null
                // check, so a button tagged exactly with isVote must exist at this point.
                RadioButton reVote = (RadioButton) holder.optionRadioGroup.findViewWithTag(polls.isVote);
                reVote.setChecked(true);
                reVote.setVisibility(View.GONE);
                reVote.setVisibility(View.VISIBLE);

                // Making every button non-clickable keeps the recorded vote from being changed in
                // this row.
                for (int j = 0; j < holder.optionRadioGroup.getChildCount(); j++) {
                    holder.optionRadioGroup.getChildAt(j).setClickable(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return pollsList.size();

    }

    /**
     * Callback for submit taps: the tapped view, the checked radio button view, and the row
     * position.
     */
    public interface MyOnClickListener {
        void onMyClick(View view, View radioView, int position);
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }
}
