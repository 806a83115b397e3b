/*
 * Feeds an ExpandableListView a single header group whose children are the localized names of
 * eight store services. Each child view is a check box showing the name. The box is checked when
 * the shared toggles list contains that name. The adapter only reads the list, so the caller must
 * notify the adapter after changing the list for the boxes to update.
 */
package th.co.wellatix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.wellatix.R;

/**
 * Store filter: one group (the header) whose children are the service names, each a check box
 * that is checked when its name is in the toggles list. The list is shared with the caller, which
 * adds and removes names on child clicks.
 */
public class FilterExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The array's order sets the child positions and ids, so reordering it changes which service
     * each child position means.
     */
    private static final int[] SERVICE_NAMES = {
            R.string.wifi_service,
            R.string.cafe_service,
            R.string.atm_service,
            R.string.pharmacy_service,
            R.string.currency_service,
            R.string.freshfood_service,
            R.string.parking_service,
            R.string.seating_service
    };

    private Context mContext;
    /**
     * The caller's list is kept by reference, so the caller's changes show on the next bind.
     */
    private ArrayList<String> mToggles;

    public FilterExpandableListAdapter(Context context, ArrayList<String> toggles) {
        mContext = context;
        mToggles = toggles;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the same for every group position, because there is only one group.
        return SERVICE_NAMES.length;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mContext.getString(R.string.filter_services);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // The name is resolved in the current locale, so the toggles list must hold names in the
        // same language to match.
        return mContext.getString(SERVICE_NAMES[childPosition]);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The ids are the positions, and they stay stable because SERVICE_NAMES is a fixed array.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused, so the layout is inflated only for a new row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_filter_group, parent, false);
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.filter_group_text);
        titleText.setText(getGroup(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_filter_item, parent, false);
        }

        String serviceName = getChild(groupPosition, childPosition);

        CheckBox filterCheck = (CheckBox) convertView.findViewById(R.id.checkBox);
        filterCheck.setText(serviceName);
        // The checked state is set on every bind, because a recycled check box still has the state
        // of its previous row.
        filterCheck.setChecked(mToggles.contains(serviceName));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that child clicks reach the caller's listener.
        return true;
    }
}
