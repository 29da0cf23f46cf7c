/*
 * Implements the Room database holding the `NewsItemKotlin` and `TopicItemKotlin` tables. Room
 * gets the open delegate from `createOpenDelegate`. On a fresh file it calls `createAllTables`. On
 * later opens it checks the on-disk schema with `onValidateSchema`. `onOpen` then starts the
 * invalidation tracker. The DAO implementations are created lazily on first request and receive
 * this database instance. The same two table names appear in the create SQL, the schema check, the
 * invalidation tracker and `clearAllTables`, so renaming a table means changing every one of those
 * places.
 */
package com.calldorado.ui.news.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

class NewsDatabaseKotlin_Impl : NewsDatabaseKotlin() {
  /**
   * Built on the first `newsDao()` call and reused afterwards; Kotlin's default `lazy` is
   * synchronized, so concurrent first calls still share one instance.
   */
  private val newsDao = lazy {
    NewsDaoKotlin_Impl(this)
  }

  private val topicsDao = lazy {
    TopicsDaoKotlin_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 2 plus two identity hashes; the first hash is the one written into
    // `room_master_table` below, and Room compares the stored value against it when opening an
    // existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "5897e1f653ee7aef419cc41632935580", "5965428242f4e9266e7927cba230056d") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The column names, types and NOT NULL flags here must match the `TableInfo` built in
        // `onValidateSchema`, otherwise every open of a freshly created file fails validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `NewsItemKotlin` (`headlineId` TEXT NOT NULL, `title` TEXT, `description` TEXT, `content` TEXT, `providerHeadlineUrl` TEXT, `imageUrl` TEXT, `publishedTimestamp` TEXT, `countryId` TEXT, `createTimestamp` TEXT, `localeNews` TEXT, `topicParentId` TEXT, `sourceName` TEXT, `sourceHeadlineUrl` TEXT, PRIMARY KEY(`headlineId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TopicItemKotlin` (`topicId` TEXT NOT NULL, `topicName` TEXT NOT NULL, PRIMARY KEY(`topicId`))")
        // `room_master_table` keeps a single row with id 42; `INSERT OR REPLACE` overwrites that
        // row instead of adding a second one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5897e1f653ee7aef419cc41632935580')")
      }

      // Drops only the two entity tables; `room_master_table` is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `NewsItemKotlin`")
        connection.execSQL("DROP TABLE IF EXISTS `TopicItemKotlin`")
      }

      // No seed rows are inserted after creation, so both tables start empty.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on this connection so observers of either table hear about
        // writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before migrations run; this schema has no FTS tables, matching
        // the empty shadow-table map in `createInvalidationTracker`.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Builds the expected layout of each table and compares it with `read(connection, name)`,
      // returning on the first mismatch, so `TopicItemKotlin` is not checked when `NewsItemKotlin`
      // already differs. Example: if `title` were NOT NULL on disk, notNull true versus false
      // makes the two infos unequal and the result invalid.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsNewsItemKotlin: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        // `primaryKeyPosition` 1 makes `headlineId` the sole key column; position 0 on every other
        // column means it is not part of the key.
        _columnsNewsItemKotlin.put("headlineId", TableInfo.Column(
          name = "headlineId", 
          type = "TEXT", 
          notNull = true, 
          primaryKeyPosition = 1, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("title", TableInfo.Column(
          name = "title", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("description", TableInfo.Column(
          name = "description", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("content", TableInfo.Column(
          name = "content", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("providerHeadlineUrl", TableInfo.Column(
          name = "providerHeadlineUrl", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("imageUrl", TableInfo.Column(
          name = "imageUrl", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("publishedTimestamp", TableInfo.Column(
          name = "publishedTimestamp", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("countryId", TableInfo.Column(
          name = "countryId", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("createTimestamp", TableInfo.Column(
          name = "createTimestamp", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("localeNews", TableInfo.Column(
          name = "localeNews", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("topicParentId", TableInfo.Column(
          name = "topicParentId", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("sourceName", TableInfo.Column(
          name = "sourceName", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNewsItemKotlin.put("sourceHeadlineUrl", TableInfo.Column(
          name = "sourceHeadlineUrl", 
          type = "TEXT", 
          notNull = false, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty, so any index or foreign key present on disk for this table makes
        // the comparison fail.
        val _foreignKeysNewsItemKotlin: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesNewsItemKotlin: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoNewsItemKotlin: TableInfo = TableInfo(
          name = "NewsItemKotlin", 
          columns = _columnsNewsItemKotlin, 
          foreignKeys = _foreignKeysNewsItemKotlin, 
          indices = _indicesNewsItemKotlin)
        val _existingNewsItemKotlin: TableInfo = read(connection, "NewsItemKotlin")
        if (!_infoNewsItemKotlin.equals(_existingNewsItemKotlin)) {
          // The message prints the expected `TableInfo` followed by the one found on disk, which
          // is the place to look when a schema change breaks opening.
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
                |NewsItemKotlin(com.calldorado.ui.news.data.NewsItemKotlin).
                | Expected:
                |""".trimMargin() + _infoNewsItemKotlin + """
                |
                | Found:
                |""".trimMargin() + _existingNewsItemKotlin
          )
        }
        // Unlike the news columns, both topic columns are declared NOT NULL, and the comparison
        // checks that flag too.
        val _columnsTopicItemKotlin: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsTopicItemKotlin.put("topicId", TableInfo.Column(
          name = "topicId", 
          type = "TEXT", 
          notNull = true, 
          primaryKeyPosition = 1, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsTopicItemKotlin.put("topicName", TableInfo.Column(
          name = "topicName", 
          type = "TEXT", 
          notNull = true, 
          primaryKeyPosition = 0, 
          defaultValue = null, 
          createdFrom = TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTopicItemKotlin: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesTopicItemKotlin: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoTopicItemKotlin: TableInfo = TableInfo(
          name = "TopicItemKotlin", 
          columns = _columnsTopicItemKotlin, 
          foreignKeys = _foreignKeysTopicItemKotlin, 
          indices = _indicesTopicItemKotlin)
        val _existingTopicItemKotlin: TableInfo = read(connection, "TopicItemKotlin")
        if (!_infoTopicItemKotlin.equals(_existingTopicItemKotlin)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
                |TopicItemKotlin(com.calldorado.ui.news.data.TopicItemKotlin).
                | Expected:
                |""".trimMargin() + _infoTopicItemKotlin + """
                |
                | Found:
                |""".trimMargin() + _existingTopicItemKotlin
          )
        }
        // Valid, with no message, only when both tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // No FTS shadow tables and no views, so the tracker watches just the two named tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "NewsItemKotlin", "TopicItemKotlin")
  }

  public override fun clearAllTables() {
    // Clears the rows of both tables; the `false` argument agrees with the empty foreign-key sets
    // declared in `onValidateSchema`.
    super.performClear(false, "NewsItemKotlin", "TopicItemKotlin")
  }

  /**
   * Pairs each DAO interface with the converter classes its implementation reports needing.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = buildMap<KClass<*>, List<KClass<*>>> {
      put(NewsDaoKotlin::class, NewsDaoKotlin_Impl.getRequiredConverters())
      put(TopicsDaoKotlin::class, TopicsDaoKotlin_Impl.getRequiredConverters())
    }

  /**
   * No auto-migration specs are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf<KClass<out AutoMigrationSpec>>()

  /**
   * Returns an empty list, so moving between schema versions relies on migrations supplied
   * elsewhere or on Room's fallback behaviour.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
    return _autoMigrations
  }

  /**
   * Declared nullable, but it returns the lazily built implementation.
   */
  public override fun newsDao(): NewsDaoKotlin? = newsDao.value

  public override fun topicsDao(): TopicsDaoKotlin? = topicsDao.value
}
