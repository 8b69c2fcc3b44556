/*
 * Screen for reordering and switching curation cards on or off. onCreate wires a
 * CurationEditPresenter, a CurationEditAdapter and an ItemTouchHelper built on
 * CurationDragTouchHelper, then asks the presenter to load curations, which arrive through
 * showCuration. The activity is also the adapter's OnStartDragListener, so touching a row's drag
 * handle starts a drag through the helper. Leaving through finish saves the adapter's current list
 * and returns RESULT_OK with the starting intent.
 */
package com.zalraren.imnews.mbcnews.ui.curation_edit;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;

import app.util.AppHelper;
import app.ui.curationedit.presenter.CurationEditPresenter;

import java.util.List;

public class CurationEditActivity extends AppCompatActivity implements CurationEditContract.View, CurationEditAdapter.OnStartDragListener {

    public TextView mClose;
    public ImageView mSelectAllIcon;

    public CurationEditAdapter mAdapter;
    public CurationEditContract.Presenter mPresenter;

    public RecyclerView mRecyclerView;
    public ItemTouchHelper helper;
    public CurationDragTouchHelper dragTouchHelper;
    public LinearLayout mSelectAllContainer;


    @Override
    public void finish() {
        // Saving here covers the close button and every other path through finish; the saved list
        // is the adapter's own list, carrying the priorities and active flags the edits set.
        mPresenter.saveCurations(mAdapter.getEditCurations());
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curation_edit);

        //Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "카드편집", null);

        mPresenter = new CurationEditPresenter(AppHelper.getDataSource(this), this);
        mAdapter = new CurationEditAdapter(this, mPresenter);
        // The adapter is both list source and move listener, so drag moves reorder its list
        // directly.
        dragTouchHelper = new CurationDragTouchHelper(mAdapter);
        helper = new ItemTouchHelper(dragTouchHelper);

        mRecyclerView = findViewById(R.id.rv_curation);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Attaching after the adapter is set lets the helper act on the bound rows.
        helper.attachToRecyclerView(mRecyclerView);

        mClose = findViewById(R.id.tv_close);
        mClose.setOnClickListener(v -> finish());

        mSelectAllIcon = findViewById(R.id.iv_select_all);
        mSelectAllContainer = findViewById(R.id.container_select_all);
        mSelectAllContainer.setOnClickListener(v -> {
            // The icon's old state is read before it flips, so the adapter gets the new value: an
            // unselected icon leads to setSelectAll(true), then the icon turns selected.
            mAdapter.setSelectAll(!mSelectAllIcon.isSelected());
            mSelectAllIcon.setSelected(!mSelectAllIcon.isSelected());
        });
        mPresenter.loadCurations();
    }

    @Override
    public void onStartDrag(CurationEditAdapter.CurationEditHolder viewHolder) {
        // Starts a drag for the row whose handle got ACTION_DOWN, without waiting for a long
        // press.
        helper.startDrag(viewHolder);
    }

    @Override
    public void showCuration(List<CurationMenu.Curation> items) {
        mAdapter.notifyDatas(items);
    }

    @Override
    public void switchAllButton(boolean isSelected) {
        // Called back with the adapter's all-active check, which keeps the icon in step when
        // single cards are switched.
        mSelectAllIcon.setSelected(isSelected);
    }

}
