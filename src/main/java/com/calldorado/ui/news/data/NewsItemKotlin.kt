/*
 * Defines the Room table of news articles, one row per headlineId; the embedded source's columns
 * sit in the same row, and topicParentId ties each article to a topic.
 */
package com.calldorado.ui.news.data

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
class NewsItemKotlin(

        @PrimaryKey
        val headlineId:String,

        val title:String?,

        val description:String?,

        var content:String?,

        val providerHeadlineUrl:String?,

        val imageUrl:String?,

        val publishedTimestamp:String?,

        val countryId:String?,

        val createTimestamp:String?,

        val localeNews:String?,

        @Embedded
        val source:NewsSource?,

        val topicParentId:String?

) : Serializable
