/*
 * MVP contract for the curation edit screen: the presenter loads and saves curations and hears
 * whether all are active, and the view shows them and sets the select-all button.
 */
package com.zalraren.imnews.mbcnews.ui.curation_edit;

import com.zalraren.imnews.mbcnews.data.model.CurationMenu;

import java.util.List;

public interface CurationEditContract {

    interface View {

        void showCuration(List<CurationMenu.Curation> items);

        void switchAllButton(boolean isSelected);

    }

    interface Presenter {
        void loadCurations();

        void saveCurations(List<CurationMenu.Curation> selectedCurations);

        void isAllSelected(boolean isAllSelected);
    }

}
