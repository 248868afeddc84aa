/*
 * Base RecyclerView adapter that keeps a boolean selection flag for each item in a parallel list,
 * indexed by position. Subclasses build holders through createViewHolder, and every holder created
 * is also recorded in viewHolders.
 */
package com.elvodex.adapter;

import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  public List<T> items; //May be modified directly; SelectionSyncObserver resizes the selections when the data set changes
  protected List<Boolean> selections = new ArrayList<>();

  protected List<VH> viewHolders = new ArrayList<>();
  protected ActionMode actionMode;

  public SelectableAdapter(List<T> items) {
    this.items = items;
    // Seeds one unselected flag per item so selections starts the same length as items.
    for (int i = 0; i < items.size(); i++) selections.add(false);
    registerAdapterDataObserver(new SelectionSyncObserver());
  }


  @Override
  public int getItemCount() { return items.size(); }

  public abstract VH createViewHolder(ViewGroup parent);

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    VH viewHolder = createViewHolder(parent);
    // The list only grows, so holders are kept for the adapter's lifetime.
    viewHolders.add(viewHolder);
    return viewHolder;
  }


  /* Selection Code */
  public final boolean isActionMode() { return actionMode != null; }
  public final void selectItem(int position) {
    if (!isActionMode()) {
      selections.set(position, !selections.get(position));
      actionMode = null;
      int selectCount = 0;
      for (boolean s : selections) {selectCount += s ? 1 : 0;}
      if (selectCount == 0 && actionMode != null) {
        actionMode.finish();
        actionMode = null;
      }
    }
  }

  /* Keeps the selections list the same size as the items list whenever the data set changes */
  private final class SelectionSyncObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Only notifyDataSetChanged reaches this method; the per-range notify calls use the base
     * observer's empty handlers and leave the sizes unchanged.
     */
    @Override public final void onChanged() {
      while (items.size()!=selections.size()) {
        int size = items.size();
        // Flags are added or removed only at the end, e.g. items 5 and selections 3 appends two
        // false flags.
        if (size<selections.size()) selections.remove(selections.size()-1);
        else if (size>selections.size()) selections.add(false);
      }
    }
  }

}
