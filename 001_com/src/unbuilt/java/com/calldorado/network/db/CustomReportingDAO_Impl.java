/*
 * Implements the reporting DAO on Room for table custom_tb, storing each StatsRequestPayload as
 * one 16-column row. Columns 1 to 8 hold the payload's own fields, and its AdEvent is flattened
 * into columns 9 to 16. Three statement adapters, built once in the constructor, share that column
 * order for insert, update and delete. Each write method runs its whole batch in one transaction,
 * so the batch either commits in full or rolls back. getByStatus rebuilds payloads from a cursor,
 * and two private helpers convert DispatchStatus to and from text; the helpers must stay in step
 * with each other and with the enum.
 */
package com.calldorado.network.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AdEvent;
import unnamed.DispatchStatus;
import unnamed.StatsRequestPayload;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomReportingDAO_Impl implements CustomReportingDAO {
  // Every adapter and query runs against this database, and the write methods open and end their
  // transactions on it.
  private final RoomDatabase __db;

  // Built once in the constructor, this adapter binds all 16 columns of a payload for each
  // inserted row.
  private final EntityInsertionAdapter __insertionAdapterOfStatsRequestPayload;

  // Deletes one row per payload, matched on its id only.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStatsRequestPayload;

  // Rewrites all 16 columns of the row whose id equals the payload's id. The id is bound twice:
  // once as the new value and once as the WHERE key.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfStatsRequestPayload;

  public CustomReportingDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatsRequestPayload = new EntityInsertionAdapter<StatsRequestPayload>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE drops a row that would break a constraint, such as an id already present,
        // instead of failing the batch. Because of this, insert never overwrites an existing row.
        return "INSERT OR IGNORE INTO `custom_tb` (`id`,`clid`,`cdo_version`,`app_version`,`mcc`,`app_id`,`event_status`,`local_timestamp`,`provider`,`status`,`error_code`,`error_message`,`ad_unit_id`,`ad_object`,`ad_id`,`custom_number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatsRequestPayload value) {
        // Positions 1 to 8 hold the payload's own fields in the order of the column list above. A
        // null getter result is bound as SQL NULL rather than a default, so nullable fields come
        // back as null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getClid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClid());
        }
        if (value.getCdoVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCdoVersion());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppVersion());
        }
        if (value.getMcc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getMcc());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppId());
        }
        if (value.getEventStatus() == null) {
          stmt.bindNull(7);
        } else {
          // The enum is stored as its constant name. For example, IN_DISPATCH becomes the text
          // "IN_DISPATCH", which getByStatus turns back into the enum with the matching helper.
          stmt.bindString(7, __DispatchStatus_statusToString(value.getEventStatus()));
        }
        if (value.getLocalTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalTimestamp());
        }
        // The AdEvent is read once into a local, and its fields fill positions 9 to 16 of the same
        // row.
        final AdEvent _tmpAdEvent = value.getAdEvent();
        if(_tmpAdEvent!=null) {
          if (_tmpAdEvent.getProvider() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpAdEvent.getProvider());
          }
          if (_tmpAdEvent.getStatus() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpAdEvent.getStatus());
          }
          if (_tmpAdEvent.getErrorCode() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindLong(11, _tmpAdEvent.getErrorCode());
          }
          if (_tmpAdEvent.getErrorMessage() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpAdEvent.getErrorMessage());
          }
          if (_tmpAdEvent.getAdUnitId() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpAdEvent.getAdUnitId());
          }
          if (_tmpAdEvent.getAdObject() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpAdEvent.getAdObject());
          }
          if (_tmpAdEvent.getAdId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindLong(15, _tmpAdEvent.getAdId());
          }
          if (_tmpAdEvent.getCustomNumber() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindLong(16, _tmpAdEvent.getCustomNumber());
          }
        } else {
          // With no AdEvent, all eight ad columns are bound as NULL. getByStatus reads exactly
          // this case back as a null AdEvent.
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
      }
    };
    this.__deletionAdapterOfStatsRequestPayload = new EntityDeletionOrUpdateAdapter<StatsRequestPayload>(__db) {
      @Override
      public String createQuery() {
        // A payload with a null id binds NULL here. Since NULL never equals anything in SQL, no
        // row is deleted for it.
        return "DELETE FROM `custom_tb` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatsRequestPayload value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfStatsRequestPayload = new EntityDeletionOrUpdateAdapter<StatsRequestPayload>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure stop the statement with an error, and the
        // transaction in update then rolls the batch back.
        return "UPDATE OR ABORT `custom_tb` SET `id` = ?,`clid` = ?,`cdo_version` = ?,`app_version` = ?,`mcc` = ?,`app_id` = ?,`event_status` = ?,`local_timestamp` = ?,`provider` = ?,`status` = ?,`error_code` = ?,`error_message` = ?,`ad_unit_id` = ?,`ad_object` = ?,`ad_id` = ?,`custom_number` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatsRequestPayload value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getClid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClid());
        }
        if (value.getCdoVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCdoVersion());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppVersion());
        }
        if (value.getMcc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getMcc());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppId());
        }
        if (value.getEventStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, __DispatchStatus_statusToString(value.getEventStatus()));
        }
        if (value.getLocalTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalTimestamp());
        }
        // This is the same flattening as in the insert adapter. Positions 9 to 16 must line up
        // with the ad columns in the SET list.
        final AdEvent _tmpAdEvent = value.getAdEvent();
        if(_tmpAdEvent!=null) {
          if (_tmpAdEvent.getProvider() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpAdEvent.getProvider());
          }
          if (_tmpAdEvent.getStatus() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpAdEvent.getStatus());
          }
          if (_tmpAdEvent.getErrorCode() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindLong(11, _tmpAdEvent.getErrorCode());
          }
          if (_tmpAdEvent.getErrorMessage() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpAdEvent.getErrorMessage());
          }
          if (_tmpAdEvent.getAdUnitId() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpAdEvent.getAdUnitId());
          }
          if (_tmpAdEvent.getAdObject() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpAdEvent.getAdObject());
          }
          if (_tmpAdEvent.getAdId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindLong(15, _tmpAdEvent.getAdId());
          }
          if (_tmpAdEvent.getCustomNumber() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindLong(16, _tmpAdEvent.getCustomNumber());
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        // Position 17 is the WHERE key, so the row is found by the id the payload holds now. A
        // null id updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getId());
        }
      }
    };
  }

  // This DAO lists no converter classes, because the DispatchStatus mapping is done in place by
  // the private helpers below.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each of the three known constants to its name, and passes null through as null. A
  // constant added to DispatchStatus without a case here throws IllegalArgumentException whenever
  // a payload holding it is written.
  private String __DispatchStatus_statusToString(DispatchStatus value) {
    if (value == null) return null;
    switch (value) {
      case AVAILABLE: return "AVAILABLE";
      case IN_DISPATCH: return "IN_DISPATCH";
      case DISPATCHED: return "DISPATCHED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
    }
  }

  // Does the inverse of the helper above, so the two sets of names must stay identical. The switch
  // is case-sensitive, so text such as "dispatched" or any other unknown value throws and ends the
  // whole read.
  private DispatchStatus __DispatchStatus_stringToStatus(String value) {
    if (value == null) return null;
    switch (value) {
      case "AVAILABLE": return DispatchStatus.AVAILABLE;
      case "IN_DISPATCH": return DispatchStatus.IN_DISPATCH;
      case "DISPATCHED": return DispatchStatus.DISPATCHED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  @Override
  public void insert(StatsRequestPayload... adEvent) {
    // Fails fast if called inside a suspending transaction on this database, before any
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All varargs payloads are written in one transaction. Under OR IGNORE, conflicting payloads
      // are skipped and the rest are written. An empty argument list writes no rows.
      __insertionAdapterOfStatsRequestPayload.insert(adEvent);
      __db.setTransactionSuccessful();
    } finally {
      // This runs even when binding or execution throws. If setTransactionSuccessful was not
      // reached, ending the transaction rolls back every row of the batch.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CustomReportingList events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each list element in turn by id, and all deletions commit together or none do.
      __deletionAdapterOfStatsRequestPayload.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(CustomReportingList events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is updated by its id inside this one transaction. An exception on any
      // element, such as an unknown DispatchStatus in the converter, also undoes the updates
      // already made for earlier elements.
      __updateAdapterOfStatsRequestPayload.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<StatsRequestPayload> getByStatus(String status) {
    // LIKE treats % and _ as wildcards and, in SQLite, ignores ASCII case. So "available" also
    // matches AVAILABLE, and "%" matches every non-null status. A null status binds NULL and
    // matches no row.
    final String _sql = "SELECT * FROM custom_tb WHERE event_status LIKE ?";
    // Acquires a pooled statement with one argument slot, which is returned to the pool in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction. The column indexes below are looked up by name once, so they
    // do not depend on the column order of SELECT *.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClid = CursorUtil.getColumnIndexOrThrow(_cursor, "clid");
      final int _cursorIndexOfCdoVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cdo_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfEventStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "event_status");
      final int _cursorIndexOfLocalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "local_timestamp");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
      final int _cursorIndexOfAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_unit_id");
      final int _cursorIndexOfAdObject = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_object");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_id");
      final int _cursorIndexOfCustomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_number");
      // The list is sized to the cursor's row count so it does not grow while being filled.
      final List<StatsRequestPayload> _result = new ArrayList<StatsRequestPayload>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpClid;
        if (_cursor.isNull(_cursorIndexOfClid)) {
          _tmpClid = null;
        } else {
          _tmpClid = _cursor.getString(_cursorIndexOfClid);
        }
        final String _tmpCdoVersion;
        if (_cursor.isNull(_cursorIndexOfCdoVersion)) {
          _tmpCdoVersion = null;
        } else {
          _tmpCdoVersion = _cursor.getString(_cursorIndexOfCdoVersion);
        }
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        final Integer _tmpMcc;
        if (_cursor.isNull(_cursorIndexOfMcc)) {
          _tmpMcc = null;
        } else {
          _tmpMcc = _cursor.getInt(_cursorIndexOfMcc);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final AdEvent _tmpAdEvent;
        // An AdEvent is created only if at least one of its eight columns is non-null. A stored
        // AdEvent whose fields were all null therefore reads back as a null AdEvent.
        if(_cursor.isNull(_cursorIndexOfProvider) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfErrorCode) && _cursor.isNull(_cursorIndexOfErrorMessage) && _cursor.isNull(_cursorIndexOfAdUnitId) && _cursor.isNull(_cursorIndexOfAdObject) && _cursor.isNull(_cursorIndexOfAdId) && _cursor.isNull(_cursorIndexOfCustomNumber)) {
          _tmpAdEvent = null;
        } else {
          final String _tmpProvider;
          if (_cursor.isNull(_cursorIndexOfProvider)) {
            _tmpProvider = null;
          } else {
            _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
          }
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          }
          final Integer _tmpErrorCode;
          if (_cursor.isNull(_cursorIndexOfErrorCode)) {
            _tmpErrorCode = null;
          } else {
            _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          }
          final String _tmpErrorMessage;
          if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
            _tmpErrorMessage = null;
          } else {
            _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
          }
          final String _tmpAdUnitId;
          if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
            _tmpAdUnitId = null;
          } else {
            _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
          }
          final String _tmpAdObject;
          if (_cursor.isNull(_cursorIndexOfAdObject)) {
            _tmpAdObject = null;
          } else {
            _tmpAdObject = _cursor.getString(_cursorIndexOfAdObject);
          }
          final Integer _tmpAdId;
          if (_cursor.isNull(_cursorIndexOfAdId)) {
            _tmpAdId = null;
          } else {
            _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
          }
          // The constructor takes seven of the eight ad fields, so custom_number is read and set
          // just after.
          _tmpAdEvent = new AdEvent(_tmpProvider,_tmpStatus,_tmpErrorCode,_tmpErrorMessage,_tmpAdUnitId,_tmpAdObject,_tmpAdId);
          final Integer _tmpCustomNumber;
          if (_cursor.isNull(_cursorIndexOfCustomNumber)) {
            _tmpCustomNumber = null;
          } else {
            _tmpCustomNumber = _cursor.getInt(_cursorIndexOfCustomNumber);
          }
          _tmpAdEvent.setCustomNumber(_tmpCustomNumber);
        }
        // id, event_status and local_timestamp are not constructor arguments, so they are applied
        // with setters after the payload is built.
        final StatsRequestPayload _item = new StatsRequestPayload(_tmpClid,_tmpCdoVersion,_tmpAppVersion,_tmpAdEvent,_tmpMcc,_tmpAppId);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final DispatchStatus _tmpEventStatus;
        // This column is read without the isNull check the other columns get. Text other than the
        // three known names throws IllegalArgumentException and ends the whole query.
        _tmpEventStatus = __DispatchStatus_stringToStatus(_cursor.getString(_cursorIndexOfEventStatus));
        _item.setEventStatus(_tmpEventStatus);
        final String _tmpLocalTimestamp;
        if (_cursor.isNull(_cursorIndexOfLocalTimestamp)) {
          _tmpLocalTimestamp = null;
        } else {
          _tmpLocalTimestamp = _cursor.getString(_cursorIndexOfLocalTimestamp);
        }
        _item.setLocalTimestamp(_tmpLocalTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both calls run on return or on exception, closing the cursor before the pooled statement
      // is released for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
