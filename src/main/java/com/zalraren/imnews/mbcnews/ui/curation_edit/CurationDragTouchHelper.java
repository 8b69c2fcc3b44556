/*
 * ItemTouchHelper callback that allows only vertical drag reordering of curation edit rows and
 * disables swiping. Each move passes the two adapter positions to an OnItemMoveListener, and
 * pick-up and release switch the row's highlighted look through CurationEditHolder.onDrag. The
 * casts to CurationEditHolder require the RecyclerView to use CurationEditAdapter.
 */
package com.zalraren.imnews.mbcnews.ui.curation_edit;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CurationDragTouchHelper extends ItemTouchHelper.Callback {

    public OnItemMoveListener listener;

    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was applied, so the drag goes on from the
        // new position and onMove can fire again for each further row passed.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipe flags are 0 in getMovementFlags, so this only logs.
        Log.d(CurationDragTouchHelper.class.getSimpleName(), "[onSwiped]");
    }

    public CurationDragTouchHelper(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        CurationEditAdapter.CurationEditHolder holder = (CurationEditAdapter.CurationEditHolder) viewHolder;
        holder.onDrag(false);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is null when the state returns to idle; skipping the idle case avoids casting
        // null and leaves un-highlighting to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            CurationEditAdapter.CurationEditHolder holder = (CurationEditAdapter.CurationEditHolder) viewHolder;
            holder.onDrag(true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags turn off swipe, leaving only up and down drags.
        return makeMovementFlags(dragFlags, 0);
    }

}
