/*
 * Room database for the headline and topic tables that exposes their DAOs and is built lazily as
 * one shared instance.
 */
package com.calldorado.ui.news.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.data.TopicItemKotlin

@Database(entities = [NewsItemKotlin::class, TopicItemKotlin::class], version = 1, exportSchema = false)
abstract class NewsDatabaseKotlin : RoomDatabase(){
    abstract fun newsDao(): NewsDaoKotlin?
    abstract fun topicsDao(): TopicsDaoKotlin?

    companion object {
        // Volatile so other threads see the instance once it is set.
        @Volatile
        private var instance: NewsDatabaseKotlin? = null

        fun getDatabase(context: Context): NewsDatabaseKotlin {
            if (instance == null) {
                synchronized(this) {
                    // The application context avoids holding an Activity; on a version change
                    // without a migration, the tables are dropped and rebuilt.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        NewsDatabaseKotlin::class.java,
                        "news_db_kotlin"
                    ).allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
                }
            }
            return instance!!
        }
    }
}
