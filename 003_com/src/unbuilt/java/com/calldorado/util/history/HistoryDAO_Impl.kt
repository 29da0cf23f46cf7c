/*
 * Implements HistoryDAO on a Room database, turning HistoryModel objects into rows of the history
 * table and back. Writes go through two adapters built once in the init block. One binds all eight
 * columns for an INSERT and the other binds only id for a DELETE, and both run inside a write
 * transaction through performBlocking. Each read prepares its SQL on a connection from
 * performBlocking, binds any argument, finds column indices by name, steps through the rows to
 * build HistoryModel instances, and closes the statement in a finally block. The only shared state
 * is the database and the two adapters, all set at construction and never reassigned.
 */
package com.calldorado.util.history

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Built with the RoomDatabase that owns the history table. Every public method blocks the calling
 * thread until its SQL completes, because each one is wrapped in performBlocking.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
public class HistoryDAO_Impl(
  __db: RoomDatabase,
) : HistoryDAO {
  /**
   * Source of every connection. Each method passes it to performBlocking together with flags that
   * choose read-only or write access and whether a transaction wraps the block.
   */
  private val __db: RoomDatabase

  /**
   * Reusable insert helper. Its SQL column list and its binding order must stay aligned position
   * by position, or values land in the wrong columns.
   */
  private val __insertAdapterOfHistoryModel: EntityInsertAdapter<HistoryModel>

  /**
   * Delete helper that identifies rows by id alone, so every other field of the model passed in is
   * ignored.
   */
  private val __deleteAdapterOfHistoryModel: EntityDeleteOrUpdateAdapter<HistoryModel>

  /**
   * Assigns the database and builds both adapters once. Every method depends on these vals being
   * set, and the constructor guarantees that before any call.
   */
  init {
    this.__db = __db
    // INSERT OR ABORT makes a constraint violation fail the current statement with an exception,
    // instead of replacing or skipping the row.
    this.__insertAdapterOfHistoryModel = object : EntityInsertAdapter<HistoryModel>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `history` (`id`,`calldorado_version`,`app_name`,`app_code`,`target_sdk`,`minimum_sdk`,`android_version`,`timestamp`) VALUES (?,?,?,?,?,?,?,?)"


      // Placeholders are 1-based and follow the column order in the SQL, so id is 1 and timestamp
      // is 8. Nullable strings get an explicit bindNull so a Kotlin null becomes SQL NULL. id, the
      // three integers and the timestamp are bound directly, because the model exposes them as
      // non-null.
      protected override fun bind(statement: SQLiteStatement, entity: HistoryModel) {
        statement.bindText(1, entity.id)
        val _tmpCalldoradoVersion: String? = entity.calldoradoVersion
        if (_tmpCalldoradoVersion == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCalldoradoVersion)
        }
        val _tmpAppName: String? = entity.appName
        if (_tmpAppName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAppName)
        }
        statement.bindLong(4, entity.appVersionCode)
        // targetSdk and minimumSdk are Ints widened to Long, since SQLite integers are bound as
        // 64-bit values. The read methods narrow them back with toInt.
        statement.bindLong(5, entity.targetSdk.toLong())
        statement.bindLong(6, entity.minimumSdk.toLong())
        val _tmpAndroidVersion: String? = entity.androidVersion
        if (_tmpAndroidVersion == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAndroidVersion)
        }
        statement.bindLong(8, entity.timeStamp)
      }
    }
    // Uses the same statement-binding contract as the insert adapter, but with a single
    // placeholder.
    this.__deleteAdapterOfHistoryModel = object : EntityDeleteOrUpdateAdapter<HistoryModel>() {
      protected override fun createQuery(): String = "DELETE FROM `history` WHERE `id` = ?"

      // Only the id is bound. A model whose id matches no row deletes nothing, and a DELETE that
      // touches zero rows raises no SQL error.
      protected override fun bind(statement: SQLiteStatement, entity: HistoryModel) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * The arguments are database, readOnly = false and inTransaction = true. The whole batch runs in
   * one transaction, so an exception from any row, such as an OR ABORT conflict, propagates and
   * rolls back the rows already inserted in that call.
   */
  public override fun insertAll(vararg histories: HistoryModel?): Unit = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfHistoryModel.insert(_connection, histories)
  }

  /**
   * Runs as a write transaction like insertAll, with the adapter binding the model's id into the
   * DELETE.
   */
  public override fun delete(historyModel: HistoryModel?): Unit = performBlocking(__db,
      false, true) { _connection ->
    __deleteAdapterOfHistoryModel.handle(_connection, historyModel)
  }

  /**
   * Reads the whole table with readOnly = true and no transaction. The list is built fresh and
   * returned, so an empty table gives an empty list rather than null. Row order is whatever SQLite
   * produces, since the query has no ORDER BY.
   */
  public override fun getAll(): List<HistoryModel>? {
    val _sql: String = "SELECT * FROM history"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once, before stepping, so the mapping does not depend on
        // the column positions SELECT * produces. getColumnIndexOrThrow throws if the result lacks
        // a column, so the table schema and this mapping must stay in step.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalldoradoVersion: Int = getColumnIndexOrThrow(_stmt,
            "calldorado_version")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfAppVersionCode: Int = getColumnIndexOrThrow(_stmt, "app_code")
        val _columnIndexOfTargetSdk: Int = getColumnIndexOrThrow(_stmt, "target_sdk")
        val _columnIndexOfMinimumSdk: Int = getColumnIndexOrThrow(_stmt, "minimum_sdk")
        val _columnIndexOfAndroidVersion: Int = getColumnIndexOrThrow(_stmt, "android_version")
        val _columnIndexOfTimeStamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<HistoryModel> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, which ends the
        // loop. Nullable text columns are checked with isNull before getText so that NULL maps to
        // Kotlin null. id is read without a check because HistoryModel takes it as non-null.
        while (_stmt.step()) {
          val _item: HistoryModel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCalldoradoVersion: String?
          if (_stmt.isNull(_columnIndexOfCalldoradoVersion)) {
            _tmpCalldoradoVersion = null
          } else {
            _tmpCalldoradoVersion = _stmt.getText(_columnIndexOfCalldoradoVersion)
          }
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpAppVersionCode: Long
          _tmpAppVersionCode = _stmt.getLong(_columnIndexOfAppVersionCode)
          val _tmpTargetSdk: Int
          // The column is read as a 64-bit value and narrowed with toInt, which keeps only the low
          // 32 bits. A stored 4294967297 would therefore come back as 1.
          _tmpTargetSdk = _stmt.getLong(_columnIndexOfTargetSdk).toInt()
          val _tmpMinimumSdk: Int
          _tmpMinimumSdk = _stmt.getLong(_columnIndexOfMinimumSdk).toInt()
          val _tmpAndroidVersion: String?
          if (_stmt.isNull(_columnIndexOfAndroidVersion)) {
            _tmpAndroidVersion = null
          } else {
            _tmpAndroidVersion = _stmt.getText(_columnIndexOfAndroidVersion)
          }
          val _tmpTimeStamp: Long
          _tmpTimeStamp = _stmt.getLong(_columnIndexOfTimeStamp)
          // Constructor arguments are positional and must follow HistoryModel's parameter order,
          // the same order used when binding on insert.
          _item = HistoryModel(_tmpId,_tmpCalldoradoVersion,_tmpAppName,_tmpAppVersionCode,_tmpTargetSdk,_tmpMinimumSdk,_tmpAndroidVersion,_tmpTimeStamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With a single placeholder, IN (?) behaves like id = ?, and LIMIT 1 caps the list at one
   * element. A null historyId is bound as NULL, and under SQL comparison rules id IN (NULL)
   * matches no row, so the result is an empty list.
   */
  public override fun loadById(historyId: String?): List<HistoryModel>? {
    val _sql: String = "SELECT * FROM history WHERE id IN (?) LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind positions start at 1. The var stays at 1 because only one argument is bound.
        var _argIndex: Int = 1
        if (historyId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, historyId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalldoradoVersion: Int = getColumnIndexOrThrow(_stmt,
            "calldorado_version")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfAppVersionCode: Int = getColumnIndexOrThrow(_stmt, "app_code")
        val _columnIndexOfTargetSdk: Int = getColumnIndexOrThrow(_stmt, "target_sdk")
        val _columnIndexOfMinimumSdk: Int = getColumnIndexOrThrow(_stmt, "minimum_sdk")
        val _columnIndexOfAndroidVersion: Int = getColumnIndexOrThrow(_stmt, "android_version")
        val _columnIndexOfTimeStamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<HistoryModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: HistoryModel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCalldoradoVersion: String?
          if (_stmt.isNull(_columnIndexOfCalldoradoVersion)) {
            _tmpCalldoradoVersion = null
          } else {
            _tmpCalldoradoVersion = _stmt.getText(_columnIndexOfCalldoradoVersion)
          }
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpAppVersionCode: Long
          _tmpAppVersionCode = _stmt.getLong(_columnIndexOfAppVersionCode)
          val _tmpTargetSdk: Int
          _tmpTargetSdk = _stmt.getLong(_columnIndexOfTargetSdk).toInt()
          val _tmpMinimumSdk: Int
          _tmpMinimumSdk = _stmt.getLong(_columnIndexOfMinimumSdk).toInt()
          val _tmpAndroidVersion: String?
          if (_stmt.isNull(_columnIndexOfAndroidVersion)) {
            _tmpAndroidVersion = null
          } else {
            _tmpAndroidVersion = _stmt.getText(_columnIndexOfAndroidVersion)
          }
          val _tmpTimeStamp: Long
          _tmpTimeStamp = _stmt.getLong(_columnIndexOfTimeStamp)
          _item = HistoryModel(_tmpId,_tmpCalldoradoVersion,_tmpAppName,_tmpAppVersionCode,_tmpTargetSdk,_tmpMinimumSdk,_tmpAndroidVersion,_tmpTimeStamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row whose calldorado_version equals the argument, in no guaranteed order and
   * with no limit. Passing null yields an empty list, because a comparison with NULL is never
   * true. Rows with a NULL version therefore cannot be fetched here.
   */
  public override fun loadByCdoVersion(calldoradoVersion: String?): List<HistoryModel>? {
    val _sql: String = "SELECT * FROM history WHERE calldorado_version IN (?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (calldoradoVersion == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, calldoradoVersion)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalldoradoVersion: Int = getColumnIndexOrThrow(_stmt,
            "calldorado_version")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfAppVersionCode: Int = getColumnIndexOrThrow(_stmt, "app_code")
        val _columnIndexOfTargetSdk: Int = getColumnIndexOrThrow(_stmt, "target_sdk")
        val _columnIndexOfMinimumSdk: Int = getColumnIndexOrThrow(_stmt, "minimum_sdk")
        val _columnIndexOfAndroidVersion: Int = getColumnIndexOrThrow(_stmt, "android_version")
        val _columnIndexOfTimeStamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<HistoryModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: HistoryModel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCalldoradoVersion: String?
          if (_stmt.isNull(_columnIndexOfCalldoradoVersion)) {
            _tmpCalldoradoVersion = null
          } else {
            _tmpCalldoradoVersion = _stmt.getText(_columnIndexOfCalldoradoVersion)
          }
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpAppVersionCode: Long
          _tmpAppVersionCode = _stmt.getLong(_columnIndexOfAppVersionCode)
          val _tmpTargetSdk: Int
          _tmpTargetSdk = _stmt.getLong(_columnIndexOfTargetSdk).toInt()
          val _tmpMinimumSdk: Int
          _tmpMinimumSdk = _stmt.getLong(_columnIndexOfMinimumSdk).toInt()
          val _tmpAndroidVersion: String?
          if (_stmt.isNull(_columnIndexOfAndroidVersion)) {
            _tmpAndroidVersion = null
          } else {
            _tmpAndroidVersion = _stmt.getText(_columnIndexOfAndroidVersion)
          }
          val _tmpTimeStamp: Long
          _tmpTimeStamp = _stmt.getLong(_columnIndexOfTimeStamp)
          _item = HistoryModel(_tmpId,_tmpCalldoradoVersion,_tmpAppName,_tmpAppVersionCode,_tmpTargetSdk,_tmpMinimumSdk,_tmpAndroidVersion,_tmpTimeStamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one model rather than a list: the first row whose app_code equals appVersionCode, or
   * null when none matches. If several rows share a code, which one comes back depends on SQLite's
   * scan order.
   */
  public override fun loadByAppVersionCode(appVersionCode: Long): HistoryModel? {
    val _sql: String = "SELECT * FROM history WHERE app_code IN (?) LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The parameter is a non-null Long, so there is no bindNull branch here, unlike the String
        // lookups.
        _stmt.bindLong(_argIndex, appVersionCode)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalldoradoVersion: Int = getColumnIndexOrThrow(_stmt,
            "calldorado_version")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfAppVersionCode: Int = getColumnIndexOrThrow(_stmt, "app_code")
        val _columnIndexOfTargetSdk: Int = getColumnIndexOrThrow(_stmt, "target_sdk")
        val _columnIndexOfMinimumSdk: Int = getColumnIndexOrThrow(_stmt, "minimum_sdk")
        val _columnIndexOfAndroidVersion: Int = getColumnIndexOrThrow(_stmt, "android_version")
        val _columnIndexOfTimeStamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: HistoryModel?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCalldoradoVersion: String?
          if (_stmt.isNull(_columnIndexOfCalldoradoVersion)) {
            _tmpCalldoradoVersion = null
          } else {
            _tmpCalldoradoVersion = _stmt.getText(_columnIndexOfCalldoradoVersion)
          }
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpAppVersionCode: Long
          _tmpAppVersionCode = _stmt.getLong(_columnIndexOfAppVersionCode)
          val _tmpTargetSdk: Int
          _tmpTargetSdk = _stmt.getLong(_columnIndexOfTargetSdk).toInt()
          val _tmpMinimumSdk: Int
          _tmpMinimumSdk = _stmt.getLong(_columnIndexOfMinimumSdk).toInt()
          val _tmpAndroidVersion: String?
          if (_stmt.isNull(_columnIndexOfAndroidVersion)) {
            _tmpAndroidVersion = null
          } else {
            _tmpAndroidVersion = _stmt.getText(_columnIndexOfAndroidVersion)
          }
          val _tmpTimeStamp: Long
          _tmpTimeStamp = _stmt.getLong(_columnIndexOfTimeStamp)
          _result = HistoryModel(_tmpId,_tmpCalldoradoVersion,_tmpAppName,_tmpAppVersionCode,_tmpTargetSdk,_tmpMinimumSdk,_tmpAndroidVersion,_tmpTimeStamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects the app_code column itself, so the result is the matched value, not a count or a
   * boolean. A stored code of 42 queried with 42 returns 42, while a query with no match falls to
   * the else branch and returns 0L.
   */
  public override fun hasAppVersionCode(appVersionCode: Long): Long {
    val _sql: String = "SELECT app_code FROM history WHERE app_code = (?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, appVersionCode)
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          // Index 0 is the only selected column. Result columns are 0-based, while bind positions
          // are 1-based.
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The WHERE clause uses app_name itself as the condition instead of comparing it with a value,
   * so SQLite decides row by row whether that value counts as true. Rows with a NULL app_name
   * never qualify. The first qualifying row is returned, or null if none qualifies.
   */
  public override fun loadByAppVersionName(): HistoryModel? {
    val _sql: String = "SELECT * FROM history WHERE app_name LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalldoradoVersion: Int = getColumnIndexOrThrow(_stmt,
            "calldorado_version")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfAppVersionCode: Int = getColumnIndexOrThrow(_stmt, "app_code")
        val _columnIndexOfTargetSdk: Int = getColumnIndexOrThrow(_stmt, "target_sdk")
        val _columnIndexOfMinimumSdk: Int = getColumnIndexOrThrow(_stmt, "minimum_sdk")
        val _columnIndexOfAndroidVersion: Int = getColumnIndexOrThrow(_stmt, "android_version")
        val _columnIndexOfTimeStamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: HistoryModel?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCalldoradoVersion: String?
          if (_stmt.isNull(_columnIndexOfCalldoradoVersion)) {
            _tmpCalldoradoVersion = null
          } else {
            _tmpCalldoradoVersion = _stmt.getText(_columnIndexOfCalldoradoVersion)
          }
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpAppVersionCode: Long
          _tmpAppVersionCode = _stmt.getLong(_columnIndexOfAppVersionCode)
          val _tmpTargetSdk: Int
          _tmpTargetSdk = _stmt.getLong(_columnIndexOfTargetSdk).toInt()
          val _tmpMinimumSdk: Int
          _tmpMinimumSdk = _stmt.getLong(_columnIndexOfMinimumSdk).toInt()
          val _tmpAndroidVersion: String?
          if (_stmt.isNull(_columnIndexOfAndroidVersion)) {
            _tmpAndroidVersion = null
          } else {
            _tmpAndroidVersion = _stmt.getText(_columnIndexOfAndroidVersion)
          }
          val _tmpTimeStamp: Long
          _tmpTimeStamp = _stmt.getLong(_columnIndexOfTimeStamp)
          _result = HistoryModel(_tmpId,_tmpCalldoradoVersion,_tmpAppName,_tmpAppVersionCode,_tmpTargetSdk,_tmpMinimumSdk,_tmpAndroidVersion,_tmpTimeStamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorts by timestamp in descending order and takes one row, so the highest timestamp wins. With
   * timestamps 100 and 250 stored, the row with 250 is returned. An empty table gives null, and
   * ties are settled by SQLite's order.
   */
  public override fun findNewest(): HistoryModel? {
    val _sql: String = "SELECT * FROM history ORDER BY timestamp DESC LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalldoradoVersion: Int = getColumnIndexOrThrow(_stmt,
            "calldorado_version")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "app_name")
        val _columnIndexOfAppVersionCode: Int = getColumnIndexOrThrow(_stmt, "app_code")
        val _columnIndexOfTargetSdk: Int = getColumnIndexOrThrow(_stmt, "target_sdk")
        val _columnIndexOfMinimumSdk: Int = getColumnIndexOrThrow(_stmt, "minimum_sdk")
        val _columnIndexOfAndroidVersion: Int = getColumnIndexOrThrow(_stmt, "android_version")
        val _columnIndexOfTimeStamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: HistoryModel?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCalldoradoVersion: String?
          if (_stmt.isNull(_columnIndexOfCalldoradoVersion)) {
            _tmpCalldoradoVersion = null
          } else {
            _tmpCalldoradoVersion = _stmt.getText(_columnIndexOfCalldoradoVersion)
          }
          val _tmpAppName: String?
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          }
          val _tmpAppVersionCode: Long
          _tmpAppVersionCode = _stmt.getLong(_columnIndexOfAppVersionCode)
          val _tmpTargetSdk: Int
          _tmpTargetSdk = _stmt.getLong(_columnIndexOfTargetSdk).toInt()
          val _tmpMinimumSdk: Int
          _tmpMinimumSdk = _stmt.getLong(_columnIndexOfMinimumSdk).toInt()
          val _tmpAndroidVersion: String?
          if (_stmt.isNull(_columnIndexOfAndroidVersion)) {
            _tmpAndroidVersion = null
          } else {
            _tmpAndroidVersion = _stmt.getText(_columnIndexOfAndroidVersion)
          }
          val _tmpTimeStamp: Long
          _tmpTimeStamp = _stmt.getLong(_columnIndexOfTimeStamp)
          _result = HistoryModel(_tmpId,_tmpCalldoradoVersion,_tmpAppName,_tmpAppVersionCode,_tmpTargetSdk,_tmpMinimumSdk,_tmpAndroidVersion,_tmpTimeStamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns an empty list. Every field in this DAO is bound and read directly as text or integer,
   * with no converter involved.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
