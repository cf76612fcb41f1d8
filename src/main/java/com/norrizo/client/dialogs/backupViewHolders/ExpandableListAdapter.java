package com.norrizo.client.dialogs.backupViewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norrizo.client.R;

import java.util.HashMap;
import java.util.List;

/**
 * Backups list of the restore dialog: one group per backup place (USB, Auto, User), its backup names as children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mListDataHeader;
    private HashMap<String, List<String>> mListDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        mContext = context;
        mListDataHeader = listDataHeader;
        mListDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextViewHolder holder = getHolder(convertView, parent, R.layout.list_group_backup, R.id.groupTextView);
        holder.textView.setText((String) getGroup(groupPosition));
        return holder.view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextViewHolder holder = getHolder(convertView, parent, R.layout.list_item_backup, R.id.childTextView);
        holder.textView.setText((String) getChild(groupPosition, childPosition));
        return holder.view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private TextViewHolder getHolder(View convertView, ViewGroup parent, int layoutId, int textViewId) {
        if (convertView != null) {
            return (TextViewHolder) convertView.getTag();
        }
        TextViewHolder holder = new TextViewHolder();
        holder.view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        holder.textView = (TextView) holder.view.findViewById(textViewId);
        holder.view.setTag(holder);
        return holder;
    }

    static class TextViewHolder {
        View view;
        TextView textView;
    }
}
