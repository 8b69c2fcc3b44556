/*
 * Operations on the curations table: single and bulk inserts, an update and a delete keyed by
 * title, a clear, and reads of one row by title or of every row.
 */
package com.zalraren.imnews.mbcnews.data.source.local;

import com.zalraren.imnews.mbcnews.data.model.CurationMenu;

import java.util.List;

/**
 * Access to the `curations` table.
 */
public interface CurationsDao {

    void insert(CurationMenu.Curation curation);

    void insertAll(List<CurationMenu.Curation> curations);

    int updateCuration(String title, String defaultBool, String titleImage, String titleImageOff, String link, String bgcolor);

    int deleteCurationByTitle(String title);

    void deleteAll();

    CurationMenu.Curation getCurationByTitle(String title);

    List<CurationMenu.Curation> getCurations();
}
