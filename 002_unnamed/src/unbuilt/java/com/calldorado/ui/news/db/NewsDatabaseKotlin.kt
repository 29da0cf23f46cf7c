/*
 * Room database holding both headlines and topics, with one process-wide instance created on the
 * first getDatabase call and reused after that.
 */
package com.calldorado.ui.news.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.calldorado.ui.news.data.NewsItemKotlin
import unnamed.NewsTopicEntity

@Database(entities = [NewsItemKotlin::class, NewsTopicEntity::class], version = 1, exportSchema = false)
abstract class NewsDatabaseKotlin : RoomDatabase() {
    abstract fun newsDao(): NewsDaoKotlin?
    abstract fun topicsDao(): TopicsDaoKotlin?
    companion object{

        @Volatile
        private var INSTANCE : NewsDatabaseKotlin? = null


        fun getDatabase(context: Context): NewsDatabaseKotlin{


            // A set volatile INSTANCE is returned without locking; only when it is null does the
            // caller build one while holding the companion's lock.
            return INSTANCE ?: synchronized(this){
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    NewsDatabaseKotlin::class.java,
                    "news_db_kotlin"
                ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
                INSTANCE = instance
                instance
            }
        }
    }

}
