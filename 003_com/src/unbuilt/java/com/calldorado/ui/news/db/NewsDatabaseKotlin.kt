/*
 * Room database over the news item and topic tables at schema version 2. getDatabase builds it
 * from the application context on first use and caches it in a volatile field shared by the
 * process.
 */
package com.calldorado.ui.news.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.calldorado.ui.news.data.NewsItemKotlin
import unnamed.NewsTopic

@Database(
    entities = [NewsItemKotlin::class, NewsTopic::class],
    version = 2,
    exportSchema = false
)
abstract class NewsDatabaseKotlin : RoomDatabase() {
    abstract fun newsDao(): NewsDaoKotlin?
    abstract fun topicsDao(): TopicsDaoKotlin?

    companion object {
        @Volatile
        private var INSTANCE: NewsDatabaseKotlin? = null

        fun getDatabase(context: Context): NewsDatabaseKotlin {
            return INSTANCE ?: synchronized(this) {
                // Queries may run on the main thread, and a version change with no migration drops
                // and recreates the tables, losing stored news.
                Room.databaseBuilder(
                    context.applicationContext,
                    NewsDatabaseKotlin::class.java,
                    "news_db_kotlin"
                )
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
