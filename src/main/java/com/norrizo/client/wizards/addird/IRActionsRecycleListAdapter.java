/*
 * Supplies a list of IRCommand items to a RecyclerView. Each cell is inflated from the grid
 * layout, wrapped in an IRCommandRecycleViewHolder, and bound to the command at its position along
 * with the shared click listener. The list is kept by reference, so outside changes appear only
 * after a notify call.
 */
package com.norrizo.client.wizards.addird;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrizo.client.R;
import com.norrizo.data.IRCommand;

import java.util.List;

public class IRActionsRecycleListAdapter extends RecyclerView.Adapter<IRCommandRecycleViewHolder> {
    private static final int LAYOUT_RESOURCE = R.layout.unit_item_ir_cmd_select_layout;
    private static final int LAYOUT_GV_RESOURCE = R.layout.unit_item_ir_cmd_select_gv_layout;
    /**
     * Not copied: callers reorder or replace this list and then call a notify method themselves.
     */
    private List<IRCommand> mItems;
    private Context mContext;
    OnIRClickListener mOnIRClickListener;
    protected int unitId;


    public IRActionsRecycleListAdapter(Context context, List<IRCommand> items,
                                       OnIRClickListener onIRClickListener) {
        super();
        this.mContext = context;
        this.mItems = items;

        // A null listener leaves the field null; the holders then ignore taps.
        if (onIRClickListener != null) {
            this.mOnIRClickListener = onIRClickListener;
        }
    }

    /**
     * Returns this so the caller can chain notifyDataSetChanged.
     */
    public IRActionsRecycleListAdapter setmItems(List<IRCommand> mItems) {
        this.mItems = mItems;
        return this;
    }

    @Override
    public IRCommandRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LAYOUT_GV_RESOURCE, parent, false);
        // The holder gets the adapter's context, which it uses to look up icon drawables.
        IRCommandRecycleViewHolder holder = new IRCommandRecycleViewHolder(mContext, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final IRCommandRecycleViewHolder viewHolder, final int position) {
        //Retrieve the proper Item
        final IRCommand irCommand = mItems.get(position);
        // The listener is set again on every bind, because holders are reused for different
        // positions.
        viewHolder.setOnClickListener(mOnIRClickListener);
        viewHolder.bindIRCommand(irCommand);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
