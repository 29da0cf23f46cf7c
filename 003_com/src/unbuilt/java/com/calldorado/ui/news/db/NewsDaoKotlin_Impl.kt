/*
 * Implements the news DAO on Room's connection API. Each method wraps its SQL in
 * performSuspending: reads run read-only without a transaction, and writes run in a transaction.
 * Three entity adapters, built once in init, hold the insert, delete-by-key and full-row update
 * SQL. Their bind methods map the entity's fields, including the embedded source's two columns, to
 * numbered parameters. The query methods prepare SQL on the connection they are handed, bind
 * arguments in placeholder order, step once and close the statement.
 */
package com.calldorado.ui.news.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.calldorado.ui.news.data.NewsItemKotlin
import kotlin.reflect.KClass
import unnamed.NewsSource

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class NewsDaoKotlin_Impl(
  __db: RoomDatabase,
) : NewsDaoKotlin {
  /**
   * Database whose connections performSuspending hands to each method's block.
   */
  private val __db: RoomDatabase

  /**
   * Its statement uses OR IGNORE, so a headlineId already in the table leaves that row untouched
   * and raises no error.
   */
  private val __insertAdapterOfNewsItemKotlin: EntityInsertAdapter<NewsItemKotlin>

  /**
   * Deletes one row matched by headlineId alone; no other field of the entity is bound.
   */
  private val __deleteAdapterOfNewsItemKotlin: EntityDeleteOrUpdateAdapter<NewsItemKotlin>

  /**
   * Rewrites every column of the row whose headlineId equals the entity's.
   */
  private val __updateAdapterOfNewsItemKotlin: EntityDeleteOrUpdateAdapter<NewsItemKotlin>
  init {
    this.__db = __db
    this.__insertAdapterOfNewsItemKotlin = object : EntityInsertAdapter<NewsItemKotlin>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `NewsItemKotlin` (`headlineId`,`title`,`description`,`content`,`providerHeadlineUrl`,`imageUrl`,`publishedTimestamp`,`countryId`,`createTimestamp`,`localeNews`,`topicParentId`,`sourceName`,`sourceHeadlineUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds in the column order of createQuery, not constructor order: topicParentId is 11, and
      // the embedded source takes 12 and 13. Each nullable field binds NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: NewsItemKotlin) {
        statement.bindText(1, entity.headlineId)
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpTitle)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpContent)
        }
        val _tmpProviderHeadlineUrl: String? = entity.providerHeadlineUrl
        if (_tmpProviderHeadlineUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpProviderHeadlineUrl)
        }
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpImageUrl)
        }
        val _tmpPublishedTimestamp: String? = entity.publishedTimestamp
        if (_tmpPublishedTimestamp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPublishedTimestamp)
        }
        val _tmpCountryId: String? = entity.countryId
        if (_tmpCountryId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCountryId)
        }
        val _tmpCreateTimestamp: String? = entity.createTimestamp
        if (_tmpCreateTimestamp == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCreateTimestamp)
        }
        val _tmpLocaleNews: String? = entity.localeNews
        if (_tmpLocaleNews == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLocaleNews)
        }
        val _tmpTopicParentId: String? = entity.topicParentId
        if (_tmpTopicParentId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpTopicParentId)
        }
        // A null source puts NULL in both source columns; otherwise both of its values are bound
        // as text.
        val _tmpSource: NewsSource? = entity.source
        if (_tmpSource != null) {
          statement.bindText(12, _tmpSource.sourceName)
          statement.bindText(13, _tmpSource.sourceHeadlineUrl)
        } else {
          statement.bindNull(12)
          statement.bindNull(13)
        }
      }
    }
    this.__deleteAdapterOfNewsItemKotlin = object : EntityDeleteOrUpdateAdapter<NewsItemKotlin>() {
      protected override fun createQuery(): String = "DELETE FROM `NewsItemKotlin` WHERE `headlineId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NewsItemKotlin) {
        statement.bindText(1, entity.headlineId)
      }
    }
    this.__updateAdapterOfNewsItemKotlin = object : EntityDeleteOrUpdateAdapter<NewsItemKotlin>() {
      // OR ABORT makes a constraint violation abort this statement and undo its changes.
      protected override fun createQuery(): String = "UPDATE OR ABORT `NewsItemKotlin` SET `headlineId` = ?,`title` = ?,`description` = ?,`content` = ?,`providerHeadlineUrl` = ?,`imageUrl` = ?,`publishedTimestamp` = ?,`countryId` = ?,`createTimestamp` = ?,`localeNews` = ?,`topicParentId` = ?,`sourceName` = ?,`sourceHeadlineUrl` = ? WHERE `headlineId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NewsItemKotlin) {
        statement.bindText(1, entity.headlineId)
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpTitle)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpContent)
        }
        val _tmpProviderHeadlineUrl: String? = entity.providerHeadlineUrl
        if (_tmpProviderHeadlineUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpProviderHeadlineUrl)
        }
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpImageUrl)
        }
        val _tmpPublishedTimestamp: String? = entity.publishedTimestamp
        if (_tmpPublishedTimestamp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPublishedTimestamp)
        }
        val _tmpCountryId: String? = entity.countryId
        if (_tmpCountryId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCountryId)
        }
        val _tmpCreateTimestamp: String? = entity.createTimestamp
        if (_tmpCreateTimestamp == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCreateTimestamp)
        }
        val _tmpLocaleNews: String? = entity.localeNews
        if (_tmpLocaleNews == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLocaleNews)
        }
        val _tmpTopicParentId: String? = entity.topicParentId
        if (_tmpTopicParentId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpTopicParentId)
        }
        val _tmpSource: NewsSource? = entity.source
        if (_tmpSource != null) {
          statement.bindText(12, _tmpSource.sourceName)
          statement.bindText(13, _tmpSource.sourceHeadlineUrl)
        } else {
          statement.bindNull(12)
          statement.bindNull(13)
        }
        // Parameter 14 is the WHERE key. Since 1 and 14 carry the same value, the primary key
        // never changes through this adapter.
        statement.bindText(14, entity.headlineId)
      }
    }
  }

  /**
   * Runs as a write inside a transaction, so the whole array is inserted in one transaction; an
   * empty array writes nothing.
   */
  public override suspend fun insertAll(newsItems: Array<NewsItemKotlin>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNewsItemKotlin.insert(_connection, newsItems)
  }

  public override suspend fun getCount(): Long = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) from NewsItemKotlin"
    // use closes the prepared statement even if stepping throws.
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _result: Long
        _result = _stmt.getLong(0)
        _result
      } else {
        0L
      }
    }
  }

  /**
   * Runs read-only outside a transaction. The test topicParentId = ? never matches NULL, so rows
   * without a topic are never counted.
   */
  public override suspend fun countByTopic(num: String): Long = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(headlineId) from NewsItemKotlin WHERE topicParentId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, num)
      if (_stmt.step()) {
        val _result: Long
        _result = _stmt.getLong(0)
        _result
      } else {
        0L
      }
    }
  }

  /**
   * Parameters follow the SQL placeholders, content at 1 and headlineId at 2, which is the reverse
   * of the argument order. An unknown headlineId updates no row and raises no error.
   */
  public override suspend fun updateContent(headlineId: String, content: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE newsitemkotlin SET content = ? WHERE headlineId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, content)
      _argIndex = 2
      _stmt.bindText(_argIndex, headlineId)
      // One step executes the UPDATE; it yields no rows, so the result is discarded.
      _stmt.step()
    }
  }

  /**
   * The subquery picks the topic's keys with the smallest publishedTimestamp, and the outer DELETE
   * removes them. Since publishedTimestamp is text, ordering is by string, so "10" sorts before
   * "9". NULL timestamps sort first in ascending order and are deleted before any other row.
   */
  public override suspend fun deleteOldest(topicId: String, limitOrderSQL: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM NewsItemKotlin WHERE headlineId IN (SELECT headlineId FROM NewsItemKotlin WHERE topicParentId = ? ORDER BY publishedTimestamp ASC LIMIT ?)"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, topicId)
      _argIndex = 2
      // SQLite treats a negative LIMIT as no limit, so a negative value deletes every row of the
      // topic; 0 deletes none.
      _stmt.bindLong(_argIndex, limitOrderSQL)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty, because every column binds as plain text and needs no type converter.
     */
    public fun getRequiredTypeConverters(): List<KClass<*>> = emptyList()
  }
}
