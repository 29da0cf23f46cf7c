package com.calldorado.ui.news.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import unnamed.NewsTopic

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class TopicsDaoKotlinInsertAdapter() : EntityInsertAdapter<NewsTopic>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `TopicItemKotlin` (`topicId`,`topicName`) VALUES (?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: NewsTopic) {
    statement.bindText(1, entity.topicId)
    statement.bindText(2, entity.topicName)
  }
}
