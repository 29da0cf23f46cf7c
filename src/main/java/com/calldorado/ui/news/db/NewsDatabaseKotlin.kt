/*
 * Room database holding news items and topics, reached through one lazily built, process-wide
 * instance from which callers take the two DAOs.
 */
package com.calldorado.ui.news.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.data.TopicEntity

@Database(
    entities = [NewsItemKotlin::class, TopicEntity::class],
    version = 1,
    exportSchema = false
)
abstract class NewsDatabaseKotlin : RoomDatabase() {
    abstract fun newsDao(): NewsDaoKotlin?
    abstract fun topicsDao(): TopicsDaoKotlin?

    companion object {

        @Volatile
        private var INSTANCE: NewsDatabaseKotlin? = null

        fun getDatabase(context: Context): NewsDatabaseKotlin {
            // Reading the volatile field once into a local lets the fast path return without
            // taking the lock.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // Building on the application context keeps the singleton from holding an
                // activity. Main-thread queries are allowed, and a version change with no
                // migration drops and recreates the tables, losing stored rows.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    NewsDatabaseKotlin::class.java,
                    "news_db_kotlin"
                ).allowMainThreadQueries().fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                return instance
            }
        }

    }
}
