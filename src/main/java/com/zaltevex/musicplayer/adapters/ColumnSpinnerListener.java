/*
 * Handles a column choice in one rule row. The chosen column's operatorGroup picks a fixed set of
 * operators, named from the activity's strings, and that set becomes the adapter of the row's
 * operator spinner. The rule's stored operator is then selected again. Whatever operator the
 * spinner then shows is passed, with the row's value field and column spinner, to
 * RuleAdapter.configureValueInput. The listener shares the adapter's activity and columns list,
 * one view holder and one rule, all fixed at construction.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Column;
import com.zaltevex.musicplayer.models.Operator;
import com.zaltevex.musicplayer.models.SmartCondition;

import java.util.ArrayList;

/**
 * Attached to the column spinner. It rebuilds the operator list for the chosen column's type and
 * restores the rule's saved operator.
 */
final class ColumnSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * These are fixed per listener, so each rule row needs its own instance tied to its own holder
     * and rule.
     */
    final RuleAdapter adapter;
    final RuleAdapter.RuleViewHolder viewHolder;
    final SmartCondition rule;

    ColumnSpinnerListener(RuleAdapter adapter, RuleAdapter.RuleViewHolder viewHolder, SmartCondition rule) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.rule = rule;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Context context = adapter.activity;
        // position indexes adapter.columns, the same list the spinner's adapter was built from in
        // onBindViewHolder.
        Column column = adapter.columns.get(position);
        int type = column.operatorGroup;
        // A fresh list is built on every selection, so operators from a previously chosen column
        // never remain.
        final ArrayList<Operator> operators = new ArrayList<Operator>();
        Operator op;
        // Every column defined in RuleAdapter uses type 0, 1 or 2.
        switch (type) {
            case 0:
                /* Text columns */
                op = new Operator(context.getString(R.string.contains), " LIKE ", "%", "%");
                operators.add(op);
                op = new Operator(context.getString(R.string.doesNotContain), " NOT LIKE ", "%", "%");
                operators.add(op);
                op = new Operator(context.getString(R.string.startsWith), " LIKE ", "", "%");
                operators.add(op);
                op = new Operator(context.getString(R.string.endsWith), " LIKE ", "%", "");
                operators.add(op);
                op = new Operator(context.getString(R.string.is), " = ", "", "");
                operators.add(op);
                op = new Operator(context.getString(R.string.isNot), " != ", "", "");
                operators.add(op);
                break;
            case 1:
                /* Ordered values */
                op = new Operator(context.getString(R.string.isAfter), " > ", "", "");
                operators.add(op);
                op = new Operator(context.getString(R.string.isBefore), " < ", "", "");
                operators.add(op);
                // This single operator carries two SQL fragments, >= and <=, so both ends of the
                // range are inclusive.
                op = new Operator(context.getString(R.string.isInTheRange), " >= ", " <= ", "", "", null);
                operators.add(op);
                break;
            case 2:
                /* Fixed set of values */
                op = new Operator(context.getString(R.string.is), " = ", "", "");
                operators.add(op);
                op = new Operator(context.getString(R.string.isNot), " != ", "", "");
                operators.add(op);
                break;
        }

        // ArrayAdapter shows each Operator through its toString().
        viewHolder.operatorSpinner.setAdapter(new ArrayAdapter<Operator>(adapter.activity, R.layout.simple_list_item, operators));
        if (rule.getOperator() != null) {
            Operator operator = rule.getOperator();
            // The list holds newly built objects, so this match depends on Operator.equals rather
            // than on identity.
            int index = operators.indexOf(operator);
            viewHolder.operatorSpinner.setSelection(index, true);
        }

        // Read after any restore, so the value field is configured for the operator actually
        // shown.
        Operator operator = (Operator) viewHolder.operatorSpinner.getSelectedItem();
        RuleAdapter.configureValueInput(adapter, viewHolder.valueField, viewHolder.columnSpinner, operator, rule);
    }

    /**
     * Nothing is reset here; the row keeps its current operators and value field.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
