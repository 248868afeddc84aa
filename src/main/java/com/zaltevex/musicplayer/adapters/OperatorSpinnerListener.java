/*
 * Responds to the operator chosen in one condition row by showing or hiding that row's second
 * value field and label. When the operator's name matches the range string, the second field gets
 * its label, begin and end hints and its own suggestions. Otherwise both are hidden. In every case
 * the first value field is then configured, which also stores the column and operator on the rule.
 */
package com.zaltevex.musicplayer.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Operator;
import com.zaltevex.musicplayer.models.SmartCondition;

/**
 * One instance is made per bound row. It keeps the adapter, that row's holder and the rule the row
 * edits.
 */
final class OperatorSpinnerListener implements AdapterView.OnItemSelectedListener {

    final RuleAdapter adapter;
    final RuleAdapter.RuleViewHolder viewHolder;
    final SmartCondition rule;

    OperatorSpinnerListener(RuleAdapter adapter, RuleAdapter.RuleViewHolder viewHolder, SmartCondition rule) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.rule = rule;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The operator spinner must hold Operator items, or this cast fails.
        Operator operator = (Operator) adapterView.getSelectedItem();
        // The range case is detected by comparing the operator's display name with the localized
        // range string, not by an id.
        if (operator.name.equals(adapter.activity.getString(R.string.isInTheRange))) {
            final int visibility = View.VISIBLE;
            viewHolder.operator2Label.setVisibility(visibility);
            viewHolder.secondValueField.setVisibility(visibility);
            viewHolder.operator2Label.setText(adapter.activity.getString(R.string.to));
            viewHolder.valueField.setHint(adapter.activity.getString(R.string.beginDate));
            viewHolder.secondValueField.setHint(adapter.activity.getString(R.string.endDate));
            // The second field is configured before the first. configureValueInput leaves hints
            // alone for the range operator, so the begin and end hints set just above stay in
            // place.
            RuleAdapter.configureValueInput(adapter, viewHolder.secondValueField, viewHolder.columnSpinner, operator, rule);
        } else {
            final int visibility = View.GONE;
            viewHolder.operator2Label.setVisibility(visibility);
            viewHolder.secondValueField.setVisibility(visibility);
        }
        // This runs for every operator, so the rule's column and operator are refreshed on every
        // selection.
        RuleAdapter.configureValueInput(adapter, viewHolder.valueField, viewHolder.columnSpinner, operator, rule);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
