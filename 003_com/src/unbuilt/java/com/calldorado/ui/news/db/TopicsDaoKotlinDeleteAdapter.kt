package com.calldorado.ui.news.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import unnamed.NewsTopic

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class TopicsDaoKotlinDeleteAdapter() : EntityDeleteOrUpdateAdapter<NewsTopic>() {
  protected override fun createQuery(): String = "DELETE FROM `TopicItemKotlin` WHERE `topicId` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: NewsTopic) {
    statement.bindText(1, entity.topicId)
  }
}
