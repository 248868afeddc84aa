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
    ItemTouchHelper helper = itemTouchHelper;
    // Skipped entirely when the helper is already bound to this RecyclerView.
    if (helper.q != recyclerView) {
      if (helper.q != null) {
        RecyclerView oldView = helper.q;
        if (oldView.m != null) {
          oldView.m.a("Cannot remove item decoration during a scroll  or layout");
        }
        oldView.o.remove(helper);
        if (oldView.o.isEmpty()) {
          oldView.setWillNotDraw(oldView.getOverScrollMode() == View.OVER_SCROLL_NEVER);
        }
        oldView.l();
        oldView.requestLayout();
        RecyclerView.OnItemTouchListener touchListener = helper.w_2;
        oldView.p.remove(touchListener);
        if (oldView.q_2 == touchListener) {
          oldView.q_2 = null;
        }
        if (oldView.x_2 != null) {
          oldView.x_2.remove(helper);
        }
        for (int i = helper.o.size() - 1; i >= 0; i--) {
          ItemTouchHelper.Callback.b(helper.o.get(0).h);
        }
        helper.o.clear();
        helper.t = null;
        helper.u = -1;
        helper.b();
      }
      helper.q = recyclerView;
      if (helper.q != null) {
        Resources resources = recyclerView.getResources();
        // Swipe escape velocities and touch slop come from the new view's resources and context,
        // so they follow its screen density.
        helper.e = resources.getDimension(android.support.v7.recyclerview.R.dimen.item_touch_helper_swipe_escape_velocity);
        helper.f = resources.getDimension(android.support.v7.recyclerview.R.dimen.item_touch_helper_swipe_escape_max_velocity);
        helper.p = ViewConfiguration.get(helper.q.getContext()).getScaledTouchSlop();
        helper.q.a(helper);
        helper.q.a(helper.w_2);
        RecyclerView newView = helper.q;
        if (newView.x_2 == null) {
          newView.x_2 = new ArrayList<>();
        }
        newView.x_2.add(helper);
        // Created once and kept across re-attachment.
        if (helper.v == null) {
          helper.v = new GestureDetectorCompat(helper.q.getContext(), helper.new ItemTouchHelperGestureListener());
        }
      }
    }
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
  public abstract void onItemMove(VH vh1, VH vh2);
  /* User should override this method and perform all code required to physically dismiss items in items array */
  public abstract void onItemDismiss(VH removeViewHolder);

  public final void startDrag(VH viewHolder) {
    // No drag starts while action mode is active.
    if (!isActionMode()) {
      ItemTouchHelper helper = itemTouchHelper;
      // Only start when dragging is allowed and the view belongs to the attached RecyclerView
      if (helper.l.b(helper.q) && viewHolder.a.getParent() == helper.q) {
        helper.a();
        helper.h = 0.0F;
        helper.g = 0.0F;
        helper.a(viewHolder, ItemTouchHelper.ACTION_STATE_DRAG);
      }
    }
  }

  /* Our CallBack Used for Touch Handling */
  private final class TouchCallback extends ItemTouchHelper.Callback {
    @Override
    public final boolean d() { return  !isActionMode(); }

    @Override
    public final int a() {
      int dragFlags = SwipeDragAdapter.this.dragFlags;
      int swipeFlags = SwipeDragAdapter.this.swipeFlags;
      // Drag flags in bits 16-23, swipe flags in bits 8-15, both in bits 0-7 for the idle state
      return dragFlags << 16 | (swipeFlags << 8 | (swipeFlags | dragFlags));
    }

    @Override
    public final boolean a(RecyclerView.ViewHolder u1, RecyclerView.ViewHolder u2) {
      //The dragged item has actually moved
      moved = dragging = true;

      int fromPos = u1.d();
      int toPos = u2.d();
      // The subclass reorders items here; both positions were read beforehand.
      onItemMove((VH) u1, (VH) u2);
      SwipeDragAdapter.this.d_3.b(fromPos, toPos);

      return true;
    }

    @Override
    public final void a(RecyclerView.ViewHolder viewHolder, int actionState) {
      if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
        dragging = true;
        // moved is cleared so a drop without any reorder can be recognised on idle.
        dragStartPosition = viewHolder.c();
        moved = false;
      }
      else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
        swiping = true;
        swipeStartPosition = viewHolder.c();
      }
      else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
        if (dragging) {
          dragging = false;
          // A drag that reordered nothing is treated as a long press: the start item is selected
          // if selectOnDrop is set and a created holder matches that position.
          if (moved || !selectOnDrop) return;
          for (RecyclerView.ViewHolder holder : viewHolders) {
            if (holder.d() == dragStartPosition) {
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
    public final void a(RecyclerView.ViewHolder viewHolder) {
      int position = viewHolder.c();
      // Position is read before the subclass removes the item.
      onItemDismiss((VH) viewHolder);
      SwipeDragAdapter.this.e(position);
    }

    @Override
    public final boolean c() { return false; } //Drags are started through startDrag
  }
}
