/*
 * Implements NewsDaoKotlin over the Room table NewsItemKotlin. It covers inserts, full-row
 * updates, deletes, content patches, pruning of the oldest items per topic, and row counts. The
 * constructor builds the statement adapters once against the given database. Every suspend method
 * wraps its work in a Callable and hands it to CoroutinesRoom.execute with the caller's
 * Continuation. Writes run inside begin/setTransactionSuccessful/end blocks, and acquired
 * statements and queries are released in finally blocks.
 */
package com.calldorado.ui.news.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calldorado.ui.news.data.NewsItemKotlin;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.NewsSource;

public final class NewsDaoKotlin_Impl implements NewsDaoKotlin {
    /**
     * Package-private, like deleteAdapter and updateAdapter, because the Callables in this package
     * reach them through their outer field.
     */
    final RoomDatabase db;
    /**
     * Used only by insertAll; binds all 13 columns.
     */
    private final EntityInsertionAdapter<NewsItemKotlin> insertAdapter;
    final EntityDeletionOrUpdateAdapter<NewsItemKotlin> deleteAdapter;
    final EntityDeletionOrUpdateAdapter<NewsItemKotlin> updateAdapter;
    /**
     * Shared statements are handed out through acquire and must be given back with release after
     * each use, as updateContent and deleteOldestByTopic do in their finally blocks.
     */
    private final SharedSQLiteStatement updateContentStatement;
    private final SharedSQLiteStatement deleteOldStatement;

    /**
     * Stores the database and creates the three entity adapters and two shared statements, all
     * built against that same database.
     */
    public NewsDaoKotlin_Impl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertionAdapter<NewsItemKotlin>(database) {

            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that would break a constraint, such as a
                // duplicate key, instead of failing the batch; the existing row keeps its old
                // values.
                return "INSERT OR IGNORE INTO `NewsItemKotlin` (`headlineId`,`title`,`description`,`content`,`providerHeadlineUrl`,`imageUrl`,`publishedTimestamp`,`countryId`,`createTimestamp`,`localeNews`,`topicParentId`,`sourceName`,`sourceHeadlineUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, NewsItemKotlin value) {
                // Placeholders 1 to 11 follow the column list order above; each null field is
                // bound with bindNull and every other field with bindString.
                if (value.getHeadlineId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getHeadlineId());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getDescription());
                }
                if (value.getContent() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getContent());
                }
                if (value.getProviderHeadlineUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getProviderHeadlineUrl());
                }
                if (value.getImageUrl() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getImageUrl());
                }
                if (value.getPublishedTimestamp() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getPublishedTimestamp());
                }
                if (value.getCountryId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getCountryId());
                }
                if (value.getCreateTimestamp() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getCreateTimestamp());
                }
                if (value.getLocaleNews() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getLocaleNews());
                }
                if (value.getTopicParentId() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getTopicParentId());
                }
                // The embedded NewsSource is flattened into columns 12 and 13; a null source
                // writes both as NULL, which the reader in NewsDaoKotlin_Impl$11 turns back into a
                // null source.
                NewsSource source = value.getSource();
                if (source != null) {
                    if (source.getSourceName() == null) {
                        statement.bindNull(12);
                    } else {
                        statement.bindString(12, source.getSourceName());
                    }
                    if (source.getSourceHeadlineUrl() == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindString(13, source.getSourceHeadlineUrl());
                    }
                } else {
                    statement.bindNull(12);
                    statement.bindNull(13);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<NewsItemKotlin>(database) {

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                // Matches on headlineId only, so the item's other fields do not affect which row
                // is removed; a null headlineId binds NULL, and headlineId = NULL matches no row.
                return "DELETE FROM `NewsItemKotlin` WHERE `headlineId` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement statement, NewsItemKotlin value) {
                if (value.getHeadlineId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getHeadlineId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<NewsItemKotlin>(database) {

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                // Unlike the insert, OR ABORT stops this statement with an error on a constraint
                // failure rather than skipping it. Placeholders 1 to 13 set every column and 14 is
                // the WHERE key.
                return "UPDATE OR ABORT `NewsItemKotlin` SET `headlineId` = ?,`title` = ?,`description` = ?,`content` = ?,`providerHeadlineUrl` = ?,`imageUrl` = ?,`publishedTimestamp` = ?,`countryId` = ?,`createTimestamp` = ?,`localeNews` = ?,`topicParentId` = ?,`sourceName` = ?,`sourceHeadlineUrl` = ? WHERE `headlineId` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement statement, NewsItemKotlin value) {
                if (value.getHeadlineId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getHeadlineId());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getDescription());
                }
                if (value.getContent() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getContent());
                }
                if (value.getProviderHeadlineUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getProviderHeadlineUrl());
                }
                if (value.getImageUrl() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getImageUrl());
                }
                if (value.getPublishedTimestamp() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getPublishedTimestamp());
                }
                if (value.getCountryId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getCountryId());
                }
                if (value.getCreateTimestamp() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getCreateTimestamp());
                }
                if (value.getLocaleNews() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getLocaleNews());
                }
                if (value.getTopicParentId() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getTopicParentId());
                }
                NewsSource source = value.getSource();
                if (source != null) {
                    if (source.getSourceName() == null) {
                        statement.bindNull(12);
                    } else {
                        statement.bindString(12, source.getSourceName());
                    }
                    if (source.getSourceHeadlineUrl() == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindString(13, source.getSourceHeadlineUrl());
                    }
                } else {
                    statement.bindNull(12);
                    statement.bindNull(13);
                }
                // Binds the same headlineId again for the WHERE clause, so the row is found by its
                // current key and its key is rewritten to the same value.
                if (value.getHeadlineId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getHeadlineId());
                }
            }
        };
        this.updateContentStatement = new SharedSQLiteStatement(database) {

            public String createQuery() {
                // Placeholder 1 is the new content and 2 the headlineId, the order in which
                // updateContent binds them.
                return "UPDATE newsitemkotlin SET content = ? WHERE headlineId = ?";
            }
        };
        this.deleteOldStatement = new SharedSQLiteStatement(database) {

            public String createQuery() {
                // Deletes the N rows of one topic with the smallest publishedTimestamp. With 10
                // rows in topic 't' and a limit of 3, the 3 earliest go and 7 stay. A limit of 0
                // deletes nothing, and in SQLite a negative LIMIT means no limit, so every row of
                // the topic goes.
                return "DELETE FROM NewsItemKotlin WHERE headlineId IN (SELECT headlineId FROM NewsItemKotlin WHERE topicParentId = ? ORDER BY publishedTimestamp ASC LIMIT ?)";
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    // com.calldorado.ui.news.db.NewsDaoKotlin
    public Object insertAll(final NewsItemKotlin[] newsItemKotlinArr, Continuation<? super Unit> continuation) {
        // The true flag marks this as a transactional write. The Callable still opens its own
        // transaction, so an exception leaves endTransaction without success and no item of the
        // array is kept.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                NewsDaoKotlin_Impl.this.db.beginTransaction();
                try {
                    // Runs the INSERT OR IGNORE statement for each element of the array; an empty
                    // array inserts nothing.
                    NewsDaoKotlin_Impl.this.insertAdapter.insert(newsItemKotlinArr);
                    NewsDaoKotlin_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    NewsDaoKotlin_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    // com.calldorado.ui.news.db.NewsDaoKotlin
    public Object updateContent(final String headlineId, final String content, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                // The statement is acquired and bound before the transaction opens; the finally
                // block ends the transaction first and only then releases the statement.
                SupportSQLiteStatement acquire = NewsDaoKotlin_Impl.this.updateContentStatement.acquire();
                if (content == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, content);
                }
                // A null headlineId binds NULL, which matches no row, so the call then changes
                // nothing.
                if (headlineId == null) {
                    acquire.bindNull(2);
                } else {
                    acquire.bindString(2, headlineId);
                }
                NewsDaoKotlin_Impl.this.db.beginTransaction();
                try {
                    // The count of changed rows is dropped, so an unknown headlineId is not
                    // reported as an error.
                    acquire.executeUpdateDelete();
                    NewsDaoKotlin_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    NewsDaoKotlin_Impl.this.db.endTransaction();
                    NewsDaoKotlin_Impl.this.updateContentStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override // com.calldorado.ui.news.db.NewsDaoKotlin
    public Object deleteOldestByTopic(final String topicId, final long limitOrderSQL, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                SupportSQLiteStatement acquire = NewsDaoKotlin_Impl.this.deleteOldStatement.acquire();
                // A null topicId binds NULL; topicParentId = NULL is never true, so nothing is
                // deleted.
                if (topicId == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, topicId);
                }
                // Fills the LIMIT placeholder as an integer; see the worked example on the delete
                // statement in the constructor.
                acquire.bindLong(2, limitOrderSQL);
                NewsDaoKotlin_Impl.this.db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    NewsDaoKotlin_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    NewsDaoKotlin_Impl.this.db.endTransaction();
                    NewsDaoKotlin_Impl.this.deleteOldStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override // com.calldorado.ui.news.db.NewsDaoKotlin
    public Object getNewsItemCount(Continuation<? super Long> continuation) {
        // Acquired with zero bind arguments before execution, and released in the Callable's
        // finally once the cursor is closed.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) from NewsItemKotlin", 0);
        // The false flag marks a read outside a transaction, and the cancellation signal lets a
        // cancelled coroutine abort the running query.
        return CoroutinesRoom.execute(this.db, false, DBUtil.createCancellationSignal(), new Callable<Long>() {

            @Override
            public Long call() {
                Long l;
                Cursor query = DBUtil.query(NewsDaoKotlin_Impl.this.db, acquire, false, null);
                try {
                    // COUNT(*) returns exactly one row, so an empty table yields 0, not null; the
                    // null branch only guards against an empty cursor or a NULL value.
                    if (query.moveToFirst() && !query.isNull(0)) {
                        l = Long.valueOf(query.getLong(0));
                    } else {
                        l = null;
                    }
                    return l;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override // com.calldorado.ui.news.db.NewsDaoKotlin
    public Object getCountByTopicParentId(String topicParentId, Continuation<? super Long> continuation) {
        // COUNT(headlineId) counts only rows whose headlineId is not NULL, so rows with a null
        // headlineId are left out of the topic count.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(headlineId) from NewsItemKotlin WHERE topicParentId = ?", 1);
        // Bound before execution; a null topicParentId binds NULL, which matches no row and gives
        // a count of 0.
        if (topicParentId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, topicParentId);
        }
        return CoroutinesRoom.execute(this.db, false, DBUtil.createCancellationSignal(), new Callable<Long>() {

            @Override
            public Long call() {
                Long l;
                Cursor query = DBUtil.query(NewsDaoKotlin_Impl.this.db, acquire, false, null);
                try {
                    // As in getNewsItemCount, the aggregate yields one row, so a topic with no
                    // items returns 0 rather than null.
                    if (query.moveToFirst() && !query.isNull(0)) {
                        l = Long.valueOf(query.getLong(0));
                    } else {
                        l = null;
                    }
                    return l;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

}
