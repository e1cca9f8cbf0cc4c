/*
 * Turns a list of `LogReport` objects into an expandable timeline. Each report is a group headed
 * by its summary date, and its details are the children. If the list is null or empty, one
 * placeholder group is reported; its header view is a shared empty-log layout and it has no
 * children. If a summary's `hasMore` is set, one extra child is added after the details and drawn
 * as a "load more" row. Line and dot visibility are recomputed on every bind so the timeline joins
 * up across groups. Detail level "2" also gets a yellow dot and a help button.
 */
package com.yy.yyudbsec.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.activity.WebActivity;
import com.yy.yyudbsec.biz.account.LogDetail;
import com.yy.yyudbsec.biz.account.LogReport;
import com.yy.yyudbsec.biz.account.LogSummary;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ToastUtils;

import java.util.ArrayList;

public class LoginRecordAdapter extends BaseExpandableListAdapter {

    /**
     * Kept by reference; an empty or null list switches the adapter into placeholder mode.
     */
    private ArrayList<LogReport> groups = null;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Inflated lazily by `getGroupView` and reused for every empty-state view, group or child.
     */
    private LinearLayout emptyView;

    public LoginRecordAdapter(Activity activity, ArrayList<LogReport> groups) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.groups = groups;
    }

    public boolean isDataEmpty() {
        return groups == null || groups.size() <= 0;
    }

    /**
     * True when the group exists and its summary says more records can be loaded, which means it
     * has the extra child row.
     */
    public boolean isGroupMarked(int i) {
        LogReport group = (LogReport) getGroup(i);
        return group != null && group.summary.hasMore;
    }

    /**
     * True only for the extra "load more" child of a marked group, which is always its final
     * position.
     */
    public boolean isLastChild(int groupPosition, int childPosition) {
        return isGroupMarked(groupPosition) && childPosition + 1 == getChildrenCount(groupPosition);
    }

    /**
     * Only position 0 can be the placeholder, and only when there is no data.
     */
    public boolean isEmptyPlaceholder(int groupPosition) {
        return isDataEmpty() && groupPosition <= 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null both for the placeholder group and for positions past the end of the list.
        if (getGroup(groupPosition) == null) return null;

        return this.groups.get(groupPosition).details.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Placeholder mode returns the shared empty view, which `getGroupView` creates.
        if (isDataEmpty()) return emptyView;

        // This check has to come before `getChild`: the extra row's index equals `details.size()`,
        // so it has no detail entry. The row is inflated fresh and carries no `ChildHolder` tag,
        // so it is never reused as a normal child.
        if (isGroupMarked(groupPosition) && isLastChild) {
            return inflater.inflate(R.layout.layout_load_more, parent, false);
        }

        ChildHolder holder = null;
        // The tag check makes sure a recycled "load more" row, or a view of another type, is
        // inflated again instead of being cast.
        if (convertView == null || !(convertView.getTag() instanceof ChildHolder)) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.login_record_child_item, parent, false);
            convertView.setTag(holder);
            holder.extraLineUp = convertView.findViewById(R.id.login_record_child_item_extra_line_up);
            holder.extraLineDown = convertView.findViewById(R.id.login_record_child_item_extra_line_down);
            holder.lineUp = convertView.findViewById(R.id.login_record_child_item_line_up);
            holder.lineDown = convertView.findViewById(R.id.login_record_child_item_line_down);
            holder.pointImage = convertView.findViewById(R.id.login_record_child_item_image_point);
            holder.eventText = (TextView) convertView.findViewById(R.id.login_record_child_item_text_event);
            holder.placeText = (TextView) convertView.findViewById(R.id.login_record_child_item_text_place);
            holder.timeText = (TextView) convertView.findViewById(R.id.login_record_child_item_text_time);
            holder.helpButton = (Button) convertView.findViewById(R.id.login_record_child_item_button_help);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        LogDetail detail = (LogDetail) getChild(groupPosition, childPosition);

        holder.eventText.setText(detail.event);
        holder.placeText.setText(detail.place);
        holder.timeText.setText(detail.time);
        // Every optional part is reset first because recycled views keep the visibility set by
        // their last bind.
        holder.helpButton.setVisibility(View.GONE);
        holder.lineDown.setVisibility(View.VISIBLE);
        holder.extraLineUp.setVisibility(View.GONE);
        holder.extraLineDown.setVisibility(View.GONE);

        // The first child draws an extra line up to its group's dot, and the last child extends
        // down to the next group. The last child of the last group hides both down lines so the
        // timeline ends there.
        if (childPosition == 0) {
            holder.extraLineUp.setVisibility(View.VISIBLE);
        }
        if (isLastChild) {
            if (groupPosition == getGroupCount() - 1) {
                holder.lineDown.setVisibility(View.INVISIBLE);
                holder.extraLineDown.setVisibility(View.INVISIBLE);
            } else {
                holder.extraLineDown.setVisibility(View.VISIBLE);
            }
        }

        // The level is trimmed before comparison, so " 2" also counts as the warning level.
        if ("2".equals(detail.level.trim())) {
            holder.pointImage.setBackgroundResource(R.drawable.bg_timeline_yellow_child_point);
            holder.helpButton.setVisibility(View.VISIBLE);
            // A new listener replaces any earlier one on the recycled button; it opens FAQ entry
            // 23 with the hosting activity.
            holder.helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showShort("打开帮助");
                    WebActivity.openFaq(activity, 23);
                }
            });
        } else {
            holder.pointImage.setBackgroundResource(R.drawable.bg_timeline_green_child_point);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LogReport group = (LogReport) getGroup(groupPosition);
        if (group == null) return 0;
        // For example, 5 details with `hasMore` set give 6 children, and the sixth is the "load
        // more" row.
        if (isGroupMarked(groupPosition)) {
            return group.details.size() + 1;
        }
        return group.details.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // For example, with 3 groups, position 3 gives 3 + 1 > 3, so it returns null instead of
        // throwing.
        if (isDataEmpty() || groupPosition + 1 > groups.size()) {
            return null;
        }

        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // One placeholder group is reported when there is no data, so the empty view still has a
        // row in which to appear.
        return isDataEmpty() ? 1 : this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getCombinedGroupId(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (isDataEmpty()) {
            // It is inflated without a parent because it is shared across calls rather than tied
            // to one list slot.
            if (emptyView == null)
                emptyView = (LinearLayout) inflater.inflate(R.layout.record_empty_log, null);
            return emptyView;
        }

        GroupHolder holder = null;

        if (convertView == null || !(convertView.getTag() instanceof GroupHolder)) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.login_record_group_item, parent, false);

            holder.lineUp = convertView.findViewById(R.id.login_record_group_item_line_up);
            holder.lineDown = convertView.findViewById(R.id.login_record_group_item_line_down);
            holder.pointImage = convertView.findViewById(R.id.login_record_group_item_image_point);
            holder.dateText = (TextView) convertView.findViewById(R.id.login_record_group_item_text_date);
            holder.arrowsButton = (Button) convertView.findViewById(R.id.login_record_group_item_arrows);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // This is reached only with data present, so `groupPosition` indexes `groups` directly.
        LogSummary summary = this.groups.get(groupPosition).summary;
        holder.dateText.setText(summary.date);

        // The first group has nothing above it, so its upper line is hidden.
        if (groupPosition == 0) {
            holder.lineUp.setVisibility(View.INVISIBLE);
        } else {
            holder.lineUp.setVisibility(View.VISIBLE);
        }
        // The down line is hidden only on a collapsed last group; expanded, it links to that
        // group's children.
        if (isExpanded || groupPosition != getGroupCount() - 1) {
            holder.lineDown.setVisibility(View.VISIBLE);
        } else {
            holder.lineDown.setVisibility(View.INVISIBLE);
        }

        // Unlike the child level, the summary level is compared without trimming.
        if ("2".equals(summary.level)) {
            holder.pointImage.setBackgroundResource(R.drawable.bg_timeline_yellow_group_point);
        } else {
            holder.pointImage.setBackgroundResource(R.drawable.bg_timeline_green_group_point);
        }

        // The arrow's selected state tracks expansion, so the drawable can show open or closed.
        holder.arrowsButton.setSelected(isExpanded);

        LogUtils2.info(this, "show log:" + summary.date);

        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        // IDs come from positions through `getCombinedGroupId` and `getCombinedChildId`.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {
        View lineUp;
        View lineDown;
        View pointImage;
        TextView dateText;
        Button arrowsButton;
    }

    private class ChildHolder {
        View extraLineUp, extraLineDown;
        View lineUp;
        View lineDown;
        View pointImage;
        TextView eventText;
        TextView placeText;
        TextView timeText;
        Button helpButton;
    }
}
