/*
 * RecyclerView adapter for the curation edit list, keeping a list of Curation objects that it
 * edits in place. Binding a row sets its priority from its position, shows its active state and
 * wires a tap toggle and a drag handle. Moves from CurationDragTouchHelper swap two entries and
 * renumber their priorities. After each bind and each toggle it tells the presenter whether every
 * curation is active, and getEditCurations returns the same list for saving.
 */
package com.zalraren.imnews.mbcnews.ui.curation_edit;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CurationEditAdapter extends RecyclerView.Adapter<CurationEditAdapter.CurationEditHolder> implements CurationDragTouchHelper.OnItemMoveListener {

    public OnStartDragListener mDragListener;
    public CurationEditContract.Presenter mPresenter;

    /**
     * notifyDatas replaces this with the caller's list rather than copying it, so edits change the
     * caller's objects.
     */
    public List<CurationMenu.Curation> mDatas = new ArrayList<>();

    public CurationEditAdapter(OnStartDragListener startDragListener, CurationEditContract.Presenter presenter) {
        mDragListener = startDragListener;
        mPresenter = presenter;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void notifyDatas(List<CurationMenu.Curation> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<CurationMenu.Curation> getEditCurations() {
        return mDatas;
    }

    @Override
    public void onItemMove(int from, int to) {

        // Priorities are 1-based positions: moving row 2 to row 3 swaps the two entries, then the
        // entry now at 2 gets priority 3 and the one at 3 gets priority 4.
        Collections.swap(mDatas, from, to);
        mDatas.get(from).setPriority(from + 1);
        mDatas.get(to).setPriority(to + 1);

        notifyItemMoved(from, to);
    }

    public void setSelectAll(boolean isSelected) {
        // Sets every entry's active flag without looking at the default flag the tap toggle
        // checks; the full rebind then repaints each row.
        for(CurationMenu.Curation c : mDatas) {
            c.setActive(isSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list returns true, since no entry fails the check.
     */
    private boolean isAllSelected() {
        for (CurationMenu.Curation curation : mDatas) {
            if (!curation.isActiveCuration())
                return false;
        }

        return true;
    }

    public interface OnStartDragListener {
        void onStartDrag(CurationEditHolder viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull CurationEditHolder holder, int position) {
        CurationMenu.Curation curation = mDatas.get(position);
        holder.bind(curation);
    }

    @NonNull
    @Override
    public CurationEditHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_curation_edit, parent, false);
        return new CurationEditHolder(v);
    }

    /**
     * Text colors for active (white) and inactive (grey) cards, picked from the container's
     * selected state.
     */
    public final String COLOR_WHITE = "#ffffff";
    public final String COLOR_GREY = "#757575";

    public class CurationEditHolder extends RecyclerView.ViewHolder {
        public FrameLayout editContainer;
        public TextView tvCuration;
        public ImageView ivCuration;

        public CurationEditHolder(@NonNull View itemView) {
            super(itemView);
            editContainer = itemView.findViewById(R.id.container_edit);
            tvCuration = itemView.findViewById(R.id.tv_curation);
            ivCuration = itemView.findViewById(R.id.iv_drag);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bind(CurationMenu.Curation curation) {

            // Reporting on every bind refreshes the select-all icon whenever rows are rebound.
            mPresenter.isAllSelected(isAllSelected());

            // Priority follows the bound position, so rebinding keeps 1-based priorities in list
            // order.
            curation.setPriority(getAdapterPosition() + 1);
            editContainer.setOnClickListener(v -> {
                // Cards whose default flag is "Y" cannot be switched by tapping; a toast explains
                // this instead.
                if (curation.getDefaultBool().equals("Y")) {
                    Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.edit_cannot_off), Toast.LENGTH_SHORT).show();
                } else {
                    // The container's selected state leads: it flips first, then text color and
                    // the curation's active flag follow it, and then the all-active state is sent
                    // again.
                    editContainer.setSelected(!editContainer.isSelected());
                    tvCuration.setTextColor(Color.parseColor(editContainer.isSelected() ? COLOR_WHITE : COLOR_GREY));
                    curation.setActive(editContainer.isSelected());
                    mPresenter.isAllSelected(isAllSelected());
                }
            });


            tvCuration.setText(curation.getTitle());
            // The selected state drives the container's background and, through the colors below,
            // the text.
            editContainer.setSelected(curation.isActiveCuration());
            tvCuration.setTextColor(Color.parseColor(editContainer.isSelected() ? COLOR_WHITE : COLOR_GREY));
            tvCuration.setSelected(curation.isActiveCuration());

            //drag handled
            ivCuration.setOnTouchListener((v, event) -> {
                // Returning false leaves the event to other handlers; ACTION_DOWN on the handle is
                // enough to start the drag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDragListener.onStartDrag(this);
                }
                return false;
            });
        }

        /**
         * Called with true when ItemTouchHelper picks the row up and false from clearView when it
         * is dropped.
         */
        public void onDrag(boolean isDragged) {
            editContainer.setBackground(ContextCompat.getDrawable(itemView.getContext(),
                    isDragged ? R.drawable.bg_edit_hovered_item : R.drawable.selector_edit_item));
            if (isDragged) {
                tvCuration.setTextColor(Color.parseColor(COLOR_WHITE));
                ivCuration.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_drag_on));
            } else {
                // Restores the color from the card's current selected state.
                tvCuration.setTextColor(Color.parseColor(editContainer.isSelected() ? COLOR_WHITE : COLOR_GREY));
                ivCuration.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.selector_drag));
            }
        }
    }
}
