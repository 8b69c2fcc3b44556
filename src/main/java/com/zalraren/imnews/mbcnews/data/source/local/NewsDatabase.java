/*
 * Room database with one entity, the curation. getInstance builds it under the class lock, using
 * the application context and the file "news.db", and keeps it in the static instance field that
 * every later call returns.
 */
package com.zalraren.imnews.mbcnews.data.source.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zalraren.imnews.mbcnews.data.model.CurationMenu;

/**
 * The app's database; it holds the cached curations.
 */
@Database(entities = {CurationMenu.Curation.class}, version = 1, exportSchema = false)
public abstract class NewsDatabase extends RoomDatabase {

    // Public and non-final, so other code can also set it; getInstance builds only while it is
    // null.
    public static NewsDatabase instance;

    public abstract CurationsDao curationsDao();

    public static synchronized NewsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), NewsDatabase.class, "news.db").build();
        }
        return instance;
    }
}
