/*
 * Room-style data access for the TopicItemKotlin table, plus a read that attaches each topic's
 * NewsItemKotlin rows. Writes go through three adapters built once in the constructor:
 * insert-or-replace, delete by topicId and update keyed by topicId; database and the delete and
 * update adapters are package-private so TopicDeleteCallable and TopicUpdateCallable can drive
 * them. Most reads wrap a cursor loop in a Callable handed to CoroutinesRoom.execute, acquiring
 * the RoomSQLiteQuery first and releasing it after the cursor closes; getTopicIds is the only
 * public blocking read. getTopicWithRelations collects topic ids first, then calls
 * loadNewsForTopics, which splits its IN query into chunks of at most 999 keys.
 */
package com.calldorado.ui.news.db;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.data.TopicItemKotlin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.TopicWithNews;
import unnamed.NewsSource;

public final class TopicsDaoKotlin_Impl implements TopicsDaoKotlin {
    /**
     * Shared by every method here and by the two callables in this package, which open and close
     * transactions on it directly.
     */
    final RoomDatabase database;
    /**
     * Binds only topicId, so the delete matches by id and ignores whatever topicName the passed
     * object holds.
     */
    final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Because the SQL is INSERT OR REPLACE, inserting a topic that conflicts with an existing row
     * replaces that row instead of failing.
     */
    private final EntityInsertionAdapter insertionAdapter;
    final EntityDeletionOrUpdateAdapter updateAdapter;

    public TopicsDaoKotlin_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Binds topicId at position 1 and topicName at position 2, turning a null field into SQL
        // NULL rather than calling bindString with null.
        this.insertionAdapter = new EntityInsertionAdapter<TopicItemKotlin>(roomDatabase) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `TopicItemKotlin` (`topicId`,`topicName`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, TopicItemKotlin topicItemKotlin) {
                if (topicItemKotlin.getTopicId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, topicItemKotlin.getTopicId());
                }
                if (topicItemKotlin.getTopicName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, topicItemKotlin.getTopicName());
                }
            }
        };
        // A topic with a null id binds NULL, and topicId = NULL is never true in SQL, so such a
        // delete removes no row.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TopicItemKotlin>(roomDatabase) {
            public String createQuery() {
                return "DELETE FROM `TopicItemKotlin` WHERE `topicId` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, TopicItemKotlin topicItemKotlin) {
                if (topicItemKotlin.getTopicId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, topicItemKotlin.getTopicId());
                }
            }
        };
        // UPDATE OR ABORT stops the statement on a constraint conflict instead of replacing rows.
        // The id is bound twice: position 1 is the new value and position 3 is the WHERE key, so
        // the id is rewritten to itself and only topicName really changes.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TopicItemKotlin>(roomDatabase) {
            public String createQuery() {
                return "UPDATE OR ABORT `TopicItemKotlin` SET `topicId` = ?,`topicName` = ? WHERE `topicId` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, TopicItemKotlin topicItemKotlin) {
                if (topicItemKotlin.getTopicId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, topicItemKotlin.getTopicId());
                }
                if (topicItemKotlin.getTopicName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, topicItemKotlin.getTopicName());
                }
                if (topicItemKotlin.getTopicId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, topicItemKotlin.getTopicId());
                }
            }
        };
    }

    /**
     * Returns the shared immutable empty list from Collections, so callers must not add to it.
     */
    public static List emptyTopicList() {
        return Collections.emptyList();
    }

    /**
     * Fills the lists already stored as values in the map with the news rows whose topicParentId
     * equals the key; nothing is returned, the caller's lists are mutated in place. Maps over 999
     * entries are split into sub-maps that reuse the same list objects, so the recursive calls
     * still fill the caller's lists.
     */
    private void loadNewsForTopics(ArrayMap<String, ArrayList<NewsItemKotlin>> arrayMap) {
        Set<String> keySet = arrayMap.keySet();
        // An empty map issues no query, leaving every list untouched.
        if (!keySet.isEmpty()) {
            // Keeps each IN clause at or under 999 bound parameters, the classic SQLite
            // per-statement limit. For 2500 keys this recurses with 999, 999 and then 502 keys.
            if (arrayMap.size() > 999) {
                // Large key sets are loaded in chunks of 999 keys
                int size = arrayMap.size();
                // i2 walks the original map by index, while i counts entries placed in the current
                // chunk.
                int i2 = 0;
                int i = 0;
                ArrayMap arrayMap2 = new ArrayMap(999);
                while (i2 < size) {
                    arrayMap2.put((String) arrayMap.keyAt(i2), (ArrayList) arrayMap.valueAt(i2));
                    i2++;
                    i++;
                    // A full chunk is queried at once and replaced with a fresh map so the next
                    // keys start a new batch.
                    if (i == 999) {
                        loadNewsForTopics(arrayMap2);
                        arrayMap2 = new ArrayMap(999);
                        i = 0;
                    }
                }
                // Queries the leftover partial chunk; with exactly 1998 keys i ends at 0 and no
                // extra call is made.
                if (i > 0) {
                    loadNewsForTopics(arrayMap2);
                    return;
                }
                return;
            }
            // Single-batch path: builds one SELECT with as many placeholders as there are keys.
            StringBuilder newStringBuilder = StringUtil.newStringBuilder();
            // The select list fixes column positions 0 to 12, and the NewsItemKotlin constructor
            // below reads them by those numeric indices, so reordering this list would scramble
            // fields.
            newStringBuilder.append("SELECT `headlineId`,`title`,`description`,`content`,`providerHeadlineUrl`,`imageUrl`,`publishedTimestamp`,`countryId`,`createTimestamp`,`localeNews`,`topicParentId`,`sourceName`,`sourceHeadlineUrl` FROM `NewsItemKotlin` WHERE `topicParentId` IN (");
            int size2 = keySet.size();
            StringUtil.appendPlaceholders(newStringBuilder, size2);
            newStringBuilder.append(")");
            // The argument count passed to acquire must equal the number of placeholders appended
            // above.
            RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(newStringBuilder.toString(), size2 + 0);
            Iterator<String> it = keySet.iterator();
            int i4 = 1;
            while (it.hasNext()) {
                String next = it.next();
                // Keys are bound in key-set order starting at index 1; a null key binds NULL,
                // which matches no row in an IN test.
                if (next == null) {
                    acquire.bindNull(i4);
                } else {
                    acquire.bindString(i4, next);
                }
                i4++;
            }
            // Runs without a cancellation signal, so a batch cannot be cancelled once it starts.
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int columnIndex = CursorUtil.getColumnIndex(query, "topicParentId");
                // If the result has no topicParentId column, no rows are attached and the lists
                // stay empty.
                if (columnIndex != -1) {
                    while (query.moveToNext()) {
                        if (!query.isNull(columnIndex)) {
                            // Rows with a null parent are skipped, and a parent with no entry in
                            // this map yields null and is dropped.
                            ArrayList<NewsItemKotlin> newsItems = arrayMap.get(query.getString(columnIndex));
                            if (newsItems != null) {
                                // Columns 0 to 9 map in order to the first ten arguments; a
                                // NewsSource is built from sourceName (11) and sourceHeadlineUrl
                                // (12) only when at least one is non-null; topicParentId (10) is
                                // passed last.
                                newsItems.add(new NewsItemKotlin(query.isNull(0) ? null : query.getString(0), query.isNull(1) ? null : query.getString(1), query.isNull(2) ? null : query.getString(2), query.isNull(3) ? null : query.getString(3), query.isNull(4) ? null : query.getString(4), query.isNull(5) ? null : query.getString(5), query.isNull(6) ? null : query.getString(6), query.isNull(7) ? null : query.getString(7), query.isNull(8) ? null : query.getString(8), query.isNull(9) ? null : query.getString(9), (query.isNull(11) && query.isNull(12)) ? null : new NewsSource(query.isNull(11) ? null : query.getString(11), query.isNull(12) ? null : query.getString(12)), query.isNull(10) ? null : query.getString(10)));
                            }
                        }
                    }
                }
            } finally {
                query.close();
            }
        }
    }

    /**
     * Inserts all topics in one transaction, so a failure partway through rolls back the whole
     * array; the result is Unit once the suspending call resumes.
     */
    @Override
    public Object insertTopics(final TopicItemKotlin[] topicItemKotlinArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                TopicsDaoKotlin_Impl.this.database.beginTransaction();
                try {
                    TopicsDaoKotlin_Impl.this.insertionAdapter.insert(topicItemKotlinArr);
                    TopicsDaoKotlin_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TopicsDaoKotlin_Impl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllTopics(Continuation<? super List<TopicItemKotlin>> continuation) {
        // Acquired before the callable is scheduled and released only in its finally block, after
        // the cursor is closed.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM TopicItemKotlin", 0);
        // The false flag means no transaction is opened; the cancellation signal lets a cancelled
        // coroutine abort the query.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<TopicItemKotlin>>() {
            public List<TopicItemKotlin> call() throws Exception {
                String str;
                String str2;
                Cursor query = DBUtil.query(TopicsDaoKotlin_Impl.this.database, acquire, false, null);
                try {
                    // Column indices are looked up by name and throw if a column is missing, so
                    // SELECT * stays correct if column order changes.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "topicId");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "topicName");
                    // The list is sized from the row count; each row becomes one TopicItemKotlin,
                    // with NULL columns passed as null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        if (query.isNull(columnIndexOrThrow)) {
                            str = null;
                        } else {
                            str = query.getString(columnIndexOrThrow);
                        }
                        if (query.isNull(columnIndexOrThrow2)) {
                            str2 = null;
                        } else {
                            str2 = query.getString(columnIndexOrThrow2);
                        }
                        arrayList.add(new TopicItemKotlin(str, str2));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * Blocking variant of getTopicIdList; Room's assertNotSuspendingTransaction check rejects a
     * call made from inside a suspending transaction before the query runs.
     */
    @Override
    public List<String> getTopicIds() {
        String str;
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT topicId FROM TopicItemKotlin", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                // The single selected column is read by index 0; a NULL id is kept as a null entry
                // rather than skipped.
                if (query.isNull(0)) {
                    str = null;
                } else {
                    str = query.getString(0);
                }
                arrayList.add(str);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public Object getTopicIdList(Continuation<? super List<String>> continuation) {
        // Same query as getTopicIds, but run through CoroutinesRoom with cancellation support
        // instead of on the calling thread.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT topicId FROM TopicItemKotlin", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<String>>() {
            public List<String> call() throws Exception {
                String str;
                Cursor query = DBUtil.query(TopicsDaoKotlin_Impl.this.database, acquire, false, null);
                try {
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        if (query.isNull(0)) {
                            str = null;
                        } else {
                            str = query.getString(0);
                        }
                        arrayList.add(str);
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns one TopicWithNews per matching topic row, each holding that topic's news items; no
     * match gives an empty list.
     */
    @Override
    public Object getTopicWithRelations(String str, Continuation<? super List<TopicWithNews>> continuation) {
        // A null id binds NULL, and topicId == NULL never matches, so the result is empty.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM TopicItemKotlin WHERE topicId == ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // Runs as a transaction so the topic read and the news read in loadNewsForTopics see the
        // same database state.
        return CoroutinesRoom.execute(this.database, true, DBUtil.createCancellationSignal(), new Callable<List<TopicWithNews>>() {
            public List<TopicWithNews> call() throws Exception {
                TopicItemKotlin topicItemKotlin;
                String str;
                String str2;
                TopicsDaoKotlin_Impl.this.database.beginTransaction();
                try {
                    Cursor query = DBUtil.query(TopicsDaoKotlin_Impl.this.database, acquire, true, null);
                    try {
                        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "topicId");
                        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "topicName");
                        // First pass: each distinct non-null topic id becomes a key mapped to an
                        // empty list, so duplicates share one list.
                        ArrayMap arrayMap = new ArrayMap();
                        while (query.moveToNext()) {
                            if (!query.isNull(columnIndexOrThrow)) {
                                String string = query.getString(columnIndexOrThrow);
                                if (((ArrayList) arrayMap.get(string)) == null) {
                                    arrayMap.put(string, new ArrayList());
                                }
                            }
                        }
                        // Rewinds to before the first row so the second pass below visits every
                        // row again.
                        query.moveToPosition(-1);
                        TopicsDaoKotlin_Impl.this.loadNewsForTopics(arrayMap);
                        ArrayList arrayList = new ArrayList(query.getCount());
                        while (query.moveToNext()) {
                            String str3 = null;
                            // A topic object is built unless both columns are NULL, in which case
                            // the TopicWithNews gets a null topic.
                            if (query.isNull(columnIndexOrThrow) && query.isNull(columnIndexOrThrow2)) {
                                topicItemKotlin = null;
                            } else {
                                if (query.isNull(columnIndexOrThrow)) {
                                    str = null;
                                } else {
                                    str = query.getString(columnIndexOrThrow);
                                }
                                if (query.isNull(columnIndexOrThrow2)) {
                                    str2 = null;
                                } else {
                                    str2 = query.getString(columnIndexOrThrow2);
                                }
                                topicItemKotlin = new TopicItemKotlin(str, str2);
                            }
                            if (!query.isNull(columnIndexOrThrow)) {
                                str3 = query.getString(columnIndexOrThrow);
                            }
                            // A row with a null id looks up null, which was never added as a key,
                            // so it falls back to a fresh empty list.
                            ArrayList newsItems = (ArrayList) arrayMap.get(str3);
                            if (newsItems == null) {
                                newsItems = new ArrayList();
                            }
                            TopicWithNews topicWithNews = new TopicWithNews();
                            topicWithNews.setTopic(topicItemKotlin);
                            topicWithNews.setNewsItems(newsItems);
                            arrayList.add(topicWithNews);
                        }
                        // Success path: marks the transaction successful, then closes the cursor,
                        // releases the query and ends the transaction so the work commits.
                        TopicsDaoKotlin_Impl.this.database.setTransactionSuccessful();
                        query.close();
                        acquire.release();
                        TopicsDaoKotlin_Impl.this.database.endTransaction();
                        return arrayList;
                    } catch (Throwable th) {
                        query.close();
                        acquire.release();
                        throw th;
                    }
                } catch (Throwable th2) {
                    TopicsDaoKotlin_Impl.this.database.endTransaction();
                    throw th2;
                }
            }
        }, continuation);
    }

    /**
     * Resumes with the first matching topic, or null when no row matches; any further rows are
     * ignored.
     */
    @Override
    public Object getTopicById(String str, Continuation<? super TopicItemKotlin> continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM TopicItemKotlin WHERE topicId == ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<TopicItemKotlin>() {
            public TopicItemKotlin call() throws Exception {
                String str;
                Cursor query = DBUtil.query(TopicsDaoKotlin_Impl.this.database, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "topicId");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "topicName");
                    TopicItemKotlin topicItemKotlin = null;
                    // Only the first row is read; an empty cursor leaves topicItemKotlin null.
                    if (query.moveToFirst()) {
                        String str2 = null;
                        if (query.isNull(columnIndexOrThrow)) {
                            str = null;
                        } else {
                            str = query.getString(columnIndexOrThrow);
                        }
                        if (!query.isNull(columnIndexOrThrow2)) {
                            str2 = query.getString(columnIndexOrThrow2);
                        }
                        topicItemKotlin = new TopicItemKotlin(str, str2);
                    }
                    return topicItemKotlin;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * Resumes with the row count as a Long, read from column 0 of the first result row.
     */
    @Override
    public Object getTopicCount(Continuation<? super Long> continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM TopicItemKotlin", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<Long>() {
            public Long call() throws Exception {
                Long l;
                Cursor query = DBUtil.query(TopicsDaoKotlin_Impl.this.database, acquire, false, null);
                try {
                    // Gives null if no row can be read or the value is NULL; otherwise wraps the
                    // long count.
                    if (!query.moveToFirst() || query.isNull(0)) {
                        l = null;
                    } else {
                        l = Long.valueOf(query.getLong(0));
                    }
                    return l;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * Deletes every topic whose id is not in the list; for ["a","b"] the SQL becomes DELETE FROM
     * TopicItemKotlin WHERE NOT topicId in (?,?) with "a" and "b" bound to 1 and 2. Under SQL
     * three-valued logic a null entry makes NOT IN evaluate to NULL for non-matching ids, so those
     * rows are kept.
     */
    @Override
    public Object deleteTopicsNotIn(final List<String> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                StringBuilder newStringBuilder = StringUtil.newStringBuilder();
                newStringBuilder.append("DELETE FROM TopicItemKotlin WHERE NOT topicId in (");
                StringUtil.appendPlaceholders(newStringBuilder, list.size());
                newStringBuilder.append(")");
                // The statement is compiled and bound before the transaction starts; only the
                // execution runs inside it.
                SupportSQLiteStatement compileStatement = TopicsDaoKotlin_Impl.this.database.compileStatement(newStringBuilder.toString());
                int i = 1;
                for (String str : list) {
                    if (str == null) {
                        compileStatement.bindNull(i);
                    } else {
                        compileStatement.bindString(i, str);
                    }
                    i++;
                }
                // The delete runs in its own transaction and is committed only if
                // executeUpdateDelete returns normally.
                TopicsDaoKotlin_Impl.this.database.beginTransaction();
                try {
                    compileStatement.executeUpdateDelete();
                    TopicsDaoKotlin_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TopicsDaoKotlin_Impl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
