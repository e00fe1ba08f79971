/*
 * Supplies state names to a list or spinner widget using the platform's single-line row layout,
 * and reuses recycled rows through a holder kept in each row's tag.
 */
package module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import module.bin.State;

public class StateListAdapter extends BaseAdapter {
    private Context context;
    private List<State> stateList;
    private LayoutInflater layoutInflater;

    public StateListAdapter(Context context, List<State> stateList) {
        this.context = context;
        this.stateList = stateList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stateList.size();
    }

    @Override
    public Object getItem(int i) {
        return stateList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so an id follows the position, not the State object.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when none is handed back for reuse; a reused row already
        // carries its holder in its tag, so findViewById runs once per row.
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            holder.tvStateName = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvStateName.setText(stateList.get(i).name);

        return view;
    }

    /**
     * Holds the text view found in a row.
     */
    private class ViewHolder {
        TextView tvStateName;
    }
}
