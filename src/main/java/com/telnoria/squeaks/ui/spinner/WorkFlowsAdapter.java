/*
 * Spinner adapter over a list of message workflows whose last entry is left out of the count, so
 * dropdown positions stop one short of the list's end. The closed spinner uses the platform
 * simple_spinner_item layout, and dropdown rows use si_escalation; both show "???" for null
 * entries. getView greys the text at position getCount(), which is the last list element, and
 * getItem hands back null for an entry named "(none)".
 */
package com.telnoria.squeaks.ui.spinner;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.MessageWorkflow;
import com.telnoria.squeaks.utility.ColorHelper;

import java.util.List;

public class WorkFlowsAdapter implements SpinnerAdapter {
    private List<MessageWorkflow> _workflowList;

    public WorkFlowsAdapter(List<MessageWorkflow> workflowList) {
        _workflowList = workflowList;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        // Example: a list of four workflows gives a count of 3, positions 0 to 2, so the fourth
        // entry is never counted. An empty list gives -1.
        return(_workflowList.size() - 1);
    }

    @Override
    public Object getItem(int position) {
        MessageWorkflow workflow = _workflowList.get(position);
        // Callers get null rather than a workflow for the "(none)" entry.
        if(workflow.getName().equals("(none)"))
            return null;
        return workflow;
    }

    @Override
    public long getItemId(int position) {
        // Every item shares id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageWorkflow workflow = _workflowList.get(position);
        if(convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);

        // The cast relies on simple_spinner_item having a TextView as its root, and on any
        // recycled view coming from the same layout.
        TextView text = (TextView) convertView;

        if(text != null) {
            if (workflow == null) {
                text.setText("???");
            } else {
                text.setText(workflow.getName());
            }
            // Only the uncounted last entry gets the grey text, black at 0x8A alpha, about 54%
            // opaque.
            if(position == getCount())
                text.setTextColor(ColorHelper.parseColor("#8A000000"));
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        MessageWorkflow workflow = _workflowList.get(position);
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.si_escalation, parent, false);
        }
        // Unlike getView, dropdown rows look up their TextView by id inside the si_escalation
        // layout.
        TextView text = convertView.findViewById(R.id.sie_text);
        if(text != null) {
            if (workflow == null) {
                text.setText("???");
            } else {
                text.setText(workflow.getName());
            }
        }
        return convertView;
    }
}
