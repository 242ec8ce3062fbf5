/*
 * Adapts a caller's list of escalation rules for a spinner without copying it. getView and
 * getDropDownView index into that list directly. The closed spinner uses the platform
 * simple_spinner_item, while drop-down rows use si_escalation and fill its sie_text view. A null
 * rule shows "???". Changes to the list are never announced, because observer registration does
 * nothing.
 */
package com.telnoria.squeaks.ui.spinner;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.EscalationRule;

import java.util.List;

/**
 * Spinner adapter over the given escalation rules, built like WorkFlowsAdapter. The last entry is
 * left out of the count: it can be shown as the selection (setSelection(getCount())) but is not
 * offered in the drop-down. Observer calls are ignored.
 */
public class EscalationsAdapter implements SpinnerAdapter {
    /**
     * The caller's list itself; later changes to it show up on the next getView or
     * getDropDownView.
     */
    private List<EscalationRule> _escalationRules;

    public EscalationsAdapter(List<EscalationRule> escalationRules) {
        _escalationRules = escalationRules;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        // With four rules the count is 3, so the drop-down offers positions 0 to 2, and position 3
        // can only be shown through setSelection.
        return(_escalationRules.size() - 1);
    }

    /**
     * Always the rule itself, placeholders such as "(none)" included; their id is null.
     */
    @Override
    public Object getItem(int position) {
        return _escalationRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position may be the index left out of getCount when the selection was set to it.
        EscalationRule escalationRule = _escalationRules.get(position);
        if(convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);

        // The cast depends on simple_spinner_item's root being a TextView; with a single view
        // type, recycled views come from that same layout.
        TextView text = (TextView) convertView;

        if(text != null) {
            if (escalationRule == null) {
                text.setText("???");
            } else {
                text.setText(escalationRule.getName());
            }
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
        // Reports non-empty whatever the list holds.
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        EscalationRule escalationRule = _escalationRules.get(position);
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.si_escalation, parent, false);
        }
        // If the layout lacks sie_text, the row is returned without text.
        TextView text = convertView.findViewById(R.id.sie_text);
        if(text != null) {
            if (escalationRule == null) {
                text.setText("???");
            } else {
                text.setText(escalationRule.getName());
            }
        }
        return convertView;
    }
}
