package com.elvodex.adapter;

import android.content.res.Resources;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds drag-to-reorder and swipe-to-dismiss through an ItemTouchHelper bound to recyclerView in
 * the constructor.
 */
public abstract class SwipeDragAdapter<T, VH extends RecyclerView.ViewHolder> extends SelectableAdapter<T, VH> {

  public SwipeDragAdapter(List<T> items, RecyclerView recyclerView) {
    super(items);
    itemTouchHelper = new ItemTouchHelper(new TouchCallback());
    // Attach the touch helper to recyclerView, detaching it from any previous RecyclerView first
    itemTouchHelper.attachToRecyclerView(recyclerView);
  }

  // Drag and Drop code
  protected boolean
    dragging = false,
    swiping = false,
    moved = false,
    selectOnDrop = true;

  /**
   * Defaults: drag up and down, swipe toward start or end.
   */
  protected int
    dragStartPosition = 0,
    swipeStartPosition = 0,
    dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP,
    swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

  protected ItemTouchHelper itemTouchHelper;

  /* User should override this method and perform all code required to physically move items in items array */
  public abstract void onItemMove(VH viewHolder, VH target);
  /* User should override this method and perform all code required to physically dismiss items in items array */
  public abstract void onItemDismiss(VH viewHolder);

  public final void startDrag(VH viewHolder) {
    // No drag starts while action mode is active.
    if (!isActionMode()) {
      itemTouchHelper.startDrag(viewHolder);
    }
  }

  /* Our CallBack Used for Touch Handling */
  private final class TouchCallback extends ItemTouchHelper.Callback {
    @Override
    public final boolean isItemViewSwipeEnabled() { return  !isActionMode(); }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // Drag flags in bits 16-23, swipe flags in bits 8-15, both in bits 0-7 for the idle state
      return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      //The dragged item has actually moved
      moved = dragging = true;

      int fromPos = viewHolder.getAdapterPosition();
      int toPos = target.getAdapterPosition();
      // The subclass reorders items here; both positions were read beforehand.
      onItemMove((VH) viewHolder, (VH) target);
      SwipeDragAdapter.this.notifyItemMoved(fromPos, toPos);

      return true;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
        dragging = true;
        // moved is cleared so a drop without any reorder can be recognised on idle.
        dragStartPosition = viewHolder.getLayoutPosition();
        moved = false;
      }
      else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
        swiping = true;
        swipeStartPosition = viewHolder.getLayoutPosition();
      }
      else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
        if (dragging) {
          dragging = false;
          // A drag that reordered nothing is treated as a long press: the start item is selected
          // if selectOnDrop is set and a created holder matches that position.
          if (moved || !selectOnDrop) return;
          for (RecyclerView.ViewHolder holder : viewHolders) {
            if (holder.getAdapterPosition() == dragStartPosition) {
              selectItem(dragStartPosition);
              break;
            }
          }
        } else if (swiping) {
          // Swipes end without selecting anything.
          swiping = false;
        }
      }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      int position = viewHolder.getLayoutPosition();
      // Position is read before the subclass removes the item.
      onItemDismiss((VH) viewHolder);
      SwipeDragAdapter.this.notifyItemChanged(position);
    }

    @Override
    public final boolean isLongPressDragEnabled() { return false; } //Drags are started through startDrag
  }
}
