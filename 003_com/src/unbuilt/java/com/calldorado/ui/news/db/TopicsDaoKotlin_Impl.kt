package com.calldorado.ui.news.db

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.calldorado.ui.news.data.NewsItemKotlin
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import unnamed.NewsSource
import unnamed.NewsTopic
import unnamed.TopicWithItems

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TopicsDaoKotlin_Impl(
  __db: RoomDatabase,
) : TopicsDaoKotlin {
  private val __db: RoomDatabase

  private val __insertAdapterOfTopicItemKotlin: EntityInsertAdapter<NewsTopic>

  private val __deleteAdapterOfTopicItemKotlin: EntityDeleteOrUpdateAdapter<NewsTopic>

  private val __updateAdapterOfTopicItemKotlin: EntityDeleteOrUpdateAdapter<NewsTopic>
  init {
    this.__db = __db
    this.__insertAdapterOfTopicItemKotlin = TopicsDaoKotlinInsertAdapter()
    this.__deleteAdapterOfTopicItemKotlin = TopicsDaoKotlinDeleteAdapter()
    this.__updateAdapterOfTopicItemKotlin = TopicsDaoKotlinUpdateAdapter()
  }

  public override suspend fun insertTopics(topicItems: Array<NewsTopic>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTopicItemKotlin.insert(_connection, topicItems)
  }

  public override suspend fun getAllTopics(): List<NewsTopic> {
    val _sql: String = "SELECT * FROM TopicItemKotlin"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfTopicId: Int = getColumnIndexOrThrow(_stmt, "topicId")
        val _columnIndexOfTopicName: Int = getColumnIndexOrThrow(_stmt, "topicName")
        val _result: MutableList<NewsTopic> = mutableListOf()
        while (_stmt.step()) {
          val _item: NewsTopic
          val _tmpTopicId: String
          _tmpTopicId = _stmt.getText(_columnIndexOfTopicId)
          val _tmpTopicName: String
          _tmpTopicName = _stmt.getText(_columnIndexOfTopicName)
          _item = NewsTopic(_tmpTopicId,_tmpTopicName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getTopicIds(): List<String?>? {
    val _sql: String = "SELECT topicId FROM TopicItemKotlin"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String?> = mutableListOf()
        while (_stmt.step()) {
          val _item: String?
          if (_stmt.isNull(0)) {
            _item = null
          } else {
            _item = _stmt.getText(0)
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun loadTopicIds(): List<String?> {
    val _sql: String = "SELECT topicId FROM TopicItemKotlin"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String?> = mutableListOf()
        while (_stmt.step()) {
          val _item: String?
          if (_stmt.isNull(0)) {
            _item = null
          } else {
            _item = _stmt.getText(0)
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTopicsWithNews(id: String): List<TopicWithItems> {
    val _sql: String = "SELECT * FROM TopicItemKotlin WHERE topicId == ?"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfTopicId: Int = getColumnIndexOrThrow(_stmt, "topicId")
        val _columnIndexOfTopicName: Int = getColumnIndexOrThrow(_stmt, "topicName")
        // First pass: collect the topic ids whose news items must be loaded
        val _collectionTopicItems: ArrayMap<String, MutableList<NewsItemKotlin>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String?
          if (_stmt.isNull(_columnIndexOfTopicId)) {
            _tmpKey = null
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfTopicId)
          }
          if (_tmpKey != null) {
            if (!_collectionTopicItems.containsKey(_tmpKey)) {
              _collectionTopicItems[_tmpKey] = mutableListOf()
            }
          }
        }
        _stmt.reset()
        loadNewsItems(_connection, _collectionTopicItems)
        val _result: MutableList<TopicWithItems> = mutableListOf()
        while (_stmt.step()) {
          val _item: TopicWithItems
          val _tmpTopic: NewsTopic?
          if (_stmt.isNull(_columnIndexOfTopicId) && _stmt.isNull(_columnIndexOfTopicName)) {
            _tmpTopic = null
          } else {
            val _tmpTopicId: String
            _tmpTopicId = _stmt.getText(_columnIndexOfTopicId)
            val _tmpTopicName: String
            _tmpTopicName = _stmt.getText(_columnIndexOfTopicName)
            _tmpTopic = NewsTopic(_tmpTopicId,_tmpTopicName)
          }
          val _tmpItemsCollection: MutableList<NewsItemKotlin>
          val _tmpKey_1: String?
          if (_stmt.isNull(_columnIndexOfTopicId)) {
            _tmpKey_1 = null
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfTopicId)
          }
          if (_tmpKey_1 != null) {
            _tmpItemsCollection = _collectionTopicItems.getValue(_tmpKey_1)
          } else {
            _tmpItemsCollection = mutableListOf()
          }
          _item = TopicWithItems()
          _item.topic = _tmpTopic
          _item.newsItems = _tmpItemsCollection
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTopicById(id: String): NewsTopic? {
    val _sql: String = "SELECT * FROM TopicItemKotlin WHERE topicId == ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfTopicId: Int = getColumnIndexOrThrow(_stmt, "topicId")
        val _columnIndexOfTopicName: Int = getColumnIndexOrThrow(_stmt, "topicName")
        val _result: NewsTopic?
        if (_stmt.step()) {
          val _tmpTopicId: String
          _tmpTopicId = _stmt.getText(_columnIndexOfTopicId)
          val _tmpTopicName: String
          _tmpTopicName = _stmt.getText(_columnIndexOfTopicName)
          _result = NewsTopic(_tmpTopicId,_tmpTopicName)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countTopics(): Long {
    val _sql: String = "SELECT COUNT(*) FROM TopicItemKotlin"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Long
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) {
          val _tmp: Long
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

  public override suspend fun deleteTopicsNotIn(idList: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM TopicItemKotlin WHERE NOT topicId in (")
    val _inputSize: Int = idList.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in idList) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun loadNewsItems(_connection: SQLiteConnection, map: ArrayMap<String, MutableList<NewsItemKotlin>>) {
    val __mapKeySet: Set<String> = map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay within the bind-argument limit
    if (map.size > 999) {
      recursiveFetchArrayMap(map, true) { _tmpMap ->
        loadNewsItems(_connection, _tmpMap as ArrayMap<String, MutableList<NewsItemKotlin>>)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `headlineId`,`title`,`description`,`content`,`providerHeadlineUrl`,`imageUrl`,`publishedTimestamp`,`countryId`,`createTimestamp`,`localeNews`,`topicParentId`,`sourceName`,`sourceHeadlineUrl` FROM `NewsItemKotlin` WHERE `topicParentId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "topicParentId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfHeadlineId: Int = 0
      val _columnIndexOfTitle: Int = 1
      val _columnIndexOfDescription: Int = 2
      val _columnIndexOfContent: Int = 3
      val _columnIndexOfProviderHeadlineUrl: Int = 4
      val _columnIndexOfImageUrl: Int = 5
      val _columnIndexOfPublishedTimestamp: Int = 6
      val _columnIndexOfCountryId: Int = 7
      val _columnIndexOfCreateTimestamp: Int = 8
      val _columnIndexOfLocaleNews: Int = 9
      val _columnIndexOfTopicParentId: Int = 10
      val _columnIndexOfSourceName: Int = 11
      val _columnIndexOfSourceHeadlineUrl: Int = 12
      while (_stmt.step()) {
        val _tmpKey: String?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getText(_itemKeyIndex)
        }
        if (_tmpKey != null) {
          val _values: MutableList<NewsItemKotlin>? = map[_tmpKey]
          if (_values != null) {
            val _item_1: NewsItemKotlin
            val _tmpHeadlineId: String
            _tmpHeadlineId = _stmt.getText(_columnIndexOfHeadlineId)
            val _tmpTitle: String?
            if (_stmt.isNull(_columnIndexOfTitle)) {
              _tmpTitle = null
            } else {
              _tmpTitle = _stmt.getText(_columnIndexOfTitle)
            }
            val _tmpDescription: String?
            if (_stmt.isNull(_columnIndexOfDescription)) {
              _tmpDescription = null
            } else {
              _tmpDescription = _stmt.getText(_columnIndexOfDescription)
            }
            val _tmpContent: String?
            if (_stmt.isNull(_columnIndexOfContent)) {
              _tmpContent = null
            } else {
              _tmpContent = _stmt.getText(_columnIndexOfContent)
            }
            val _tmpProviderHeadlineUrl: String?
            if (_stmt.isNull(_columnIndexOfProviderHeadlineUrl)) {
              _tmpProviderHeadlineUrl = null
            } else {
              _tmpProviderHeadlineUrl = _stmt.getText(_columnIndexOfProviderHeadlineUrl)
            }
            val _tmpImageUrl: String?
            if (_stmt.isNull(_columnIndexOfImageUrl)) {
              _tmpImageUrl = null
            } else {
              _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
            }
            val _tmpPublishedTimestamp: String?
            if (_stmt.isNull(_columnIndexOfPublishedTimestamp)) {
              _tmpPublishedTimestamp = null
            } else {
              _tmpPublishedTimestamp = _stmt.getText(_columnIndexOfPublishedTimestamp)
            }
            val _tmpCountryId: String?
            if (_stmt.isNull(_columnIndexOfCountryId)) {
              _tmpCountryId = null
            } else {
              _tmpCountryId = _stmt.getText(_columnIndexOfCountryId)
            }
            val _tmpCreateTimestamp: String?
            if (_stmt.isNull(_columnIndexOfCreateTimestamp)) {
              _tmpCreateTimestamp = null
            } else {
              _tmpCreateTimestamp = _stmt.getText(_columnIndexOfCreateTimestamp)
            }
            val _tmpLocaleNews: String?
            if (_stmt.isNull(_columnIndexOfLocaleNews)) {
              _tmpLocaleNews = null
            } else {
              _tmpLocaleNews = _stmt.getText(_columnIndexOfLocaleNews)
            }
            val _tmpTopicParentId: String?
            if (_stmt.isNull(_columnIndexOfTopicParentId)) {
              _tmpTopicParentId = null
            } else {
              _tmpTopicParentId = _stmt.getText(_columnIndexOfTopicParentId)
            }
            val _tmpSource: NewsSource?
            if (_stmt.isNull(_columnIndexOfSourceName) && _stmt.isNull(_columnIndexOfSourceHeadlineUrl)) {
              _tmpSource = null
            } else {
              val _tmpSourceName: String
              _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
              val _tmpSourceHeadlineUrl: String
              _tmpSourceHeadlineUrl = _stmt.getText(_columnIndexOfSourceHeadlineUrl)
              _tmpSource = NewsSource(_tmpSourceName,_tmpSourceHeadlineUrl)
            }
            _item_1 = NewsItemKotlin(_tmpHeadlineId,_tmpTitle,_tmpDescription,_tmpContent,_tmpProviderHeadlineUrl,_tmpImageUrl,_tmpPublishedTimestamp,_tmpCountryId,_tmpCreateTimestamp,_tmpLocaleNews,_tmpSource,_tmpTopicParentId)
            _values.add(_item_1)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
