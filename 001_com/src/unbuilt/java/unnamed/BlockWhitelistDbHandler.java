/*
 * Stores and queries call-blocking rules in the tbl_block_whitelist table, where each row holds a
 * prefix, a number, a block type, a contact name, a whitelist flag, a profile and an item id.
 * Prefix and number are stripped of whitespace and non-word characters before saving, deleting or
 * exact matching, so lookups compare the same cleaned form that was stored. saveEntry and
 * editEntry first look a row up by profile plus item id, and saveEntry also rejects exact
 * duplicates through isDataAlreadyInDb. shouldBlockWhitelistNumber makes the block decision from
 * an exact match in the active profile, falling back to prefix rules for block lists. Each method
 * that touches the inherited database field directly returns -1, false or an empty list when it is
 * null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calldorado.CalldoradoApplication;

import java.util.ArrayList;
import java.util.List;

public class BlockWhitelistDbHandler extends DatabaseAccessor {

  private static final String TAG = "BlockWhitelistDbHandler";

  /**
   * Created once by getInstance; the Context passed on that first call is the one handed to the
   * superclass, and later contexts are ignored.
   */
  private static BlockWhitelistDbHandler instance;

  private BlockWhitelistDbHandler(Context context) {
    super(context);
  }

  public static BlockWhitelistDbHandler getInstance(Context context) {
    if (instance == null) {
      synchronized (BlockWhitelistDbHandler.class) {
        if (instance == null) {
          instance = new BlockWhitelistDbHandler(context);
        }
      }
    }
    return instance;
  }

  /**
   * Scans every row and returns true at the first row in the given profile with block type 3 whose
   * block_phoneno value (column 1, not block_prefix) is a leading part of phoneno, e.g. stored
   * "0900" matches "0900123". No database, no match or any exception gives false.
   */
  private boolean shouldPrefixBlock(String phoneno, int activeProfile) {
    boolean shouldBlockNumber = false;
    Cursor cursor = null;
    try {
      if (database != null) {
        cursor = database.query("tbl_block_whitelist",
            new String[]{"block_prefix",
                "block_phoneno", "block_type",
                "contact_name",
                "is_whitelist",
                "block_profile"}, null, null, null, null, null);
      }
      if (cursor != null) {
        while (cursor.moveToNext()) {
          DebugLogger
              .debug(TAG, "activeProfile = " + activeProfile + ",    db profile = " + cursor
                  .getInt(5));
          // Column indexes follow the projection above: 5 is block_profile, 2 is block_type, 1 is
          // block_phoneno.
          if (activeProfile == cursor.getInt(5)) {
            int blockType = cursor.getInt(2);
            // block type 3 is a prefix block
            if (3 == blockType
                && phoneno != null
                && phoneno.startsWith(cursor.getString(1))) {
              DebugLogger.debug(TAG,
                  "shouldBlockNumber = true as number is part of a prefix block     prefix = "
                      + cursor.getString(1));
              shouldBlockNumber = true;
              // One match is enough, so the scan stops here and the cursor is closed in finally.
              break;
            }
          }
        }
      }
      if (!shouldBlockNumber) {
        DebugLogger.debug(TAG, "shouldPrefixBlock() shouldBlockNumber = false");
      }
    } catch (Exception e) {
      DebugLogger.debug(TAG, "shouldPrefixBlock() exception shouldBlockNumber = false");
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return shouldBlockNumber;
  }

  // =======================  DB entries handling ================================================

  /**
   * saves a new entry to the database
   */
  public long saveEntry(BlockEntry entry) {
    // Insertion proceeds only if no row already uses this profile plus item id, and no row matches
    // the entry's cleaned prefix, number, whitelist flag and profile.
    boolean itemIdIsUniqueAndOk = false;

    // small check to see what we are being asked to save
    DebugLogger.debug(TAG, "save   prefix = " + entry.getPrefix()
        + ",     phoneNo = " + entry.getPhoneNumber() + ",     blockType = " + entry
        .getBlockType()
        + ",    name = " + entry.getContactName() + ",      isWhitelist = " + entry
        .isWhitelist()
        + ",    profile = " + entry.getProfile());

    Cursor cursor = null;
    try {
      // Profile and item id are ints concatenated into the SQL, so the query needs no selection
      // arguments.
      String itemQuery = "Select * from " + "tbl_block_whitelist"
          + " where " + "block_profile" + "=" + entry.getProfile()
          + " AND "
          + "block_item_id" + "=" + entry.getItemId();
      if (database == null) {
        return -1;
      }
      cursor = database.rawQuery(itemQuery, null);

      // Any existing row with the same profile and item id blocks the insert; a lookup exception
      // also leaves the flag false.
      if (cursor.getCount() == 0) {
        itemIdIsUniqueAndOk = true;
      } else {
        DebugLogger.debug(TAG, "Cannot add entry as the combination of profile + itemId is "
            + "already present in DB");
      }

      cursor.close();
    } catch (Exception e) {
      DebugLogger.debug(TAG, "Exception when looking up item to edit");
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (itemIdIsUniqueAndOk) {
      if (!isDataAlreadyInDb(entry)) {
        DebugLogger.debug(TAG, "saving new entry");
        ContentValues values = new ContentValues();
        String cleanNumber = null;
        String cleanPrefix = null;
        // Cleaning first removes whitespace, then every run of non-word characters, e.g. "+1 (555)
        // 123" becomes "+1(555)123" and then "1555123"; letters, digits and underscores survive.
        if (entry.getPrefix() != null) {
          cleanPrefix = entry.getPrefix().replaceAll("\\s+", "")
              .replaceAll("\\W+", "");
        }
        if (entry.getPhoneNumber() != null) {
          cleanNumber = entry.getPhoneNumber().replaceAll("\\s+", "")
              .replaceAll("\\W+", "");
        }
        // A null prefix or number skips the insert and the method returns -1; empty strings after
        // cleaning are still saved here.
        if (cleanPrefix != null && cleanNumber != null) {
          int isWhitelistInt = entry.isWhitelist() ? 1 : 0;
          values.put("block_prefix", cleanPrefix);
          values.put("block_phoneno", cleanNumber);

          values.put("block_type", entry.getBlockType());
          values.put("contact_name", entry.getContactName());
          values.put("is_whitelist", isWhitelistInt);
          values.put("block_profile", entry.getProfile());
          values.put("block_item_id", entry.getItemId());
          if (database != null) {
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            return database
                .insert("tbl_block_whitelist", null, values);
          }
        }
      }
    }

    return -1;
  }

  /**
   * deletes a particular entry from the database
   */
  public int deleteEntry(BlockEntry entry) {
    // Stays -1 when the entry is not found or cannot be cleaned, so callers can tell that case
    // from a delete of zero rows.
    int entryDeletionSuccess = -1;
    // isDataAlreadyInDb also returns false for a null entry, so the null check below is never
    // reached with null.
    if (isDataAlreadyInDb(entry)) {
      String cleanNumber = null;
      String cleanPrefix = null;
      int isWhitelistInt = -1;
      if (entry != null) {

        if (entry.getPrefix() != null) {
          cleanPrefix = entry.getPrefix().replaceAll("\\s+","").replaceAll("\\W+", "");
        }
        if (entry.getPhoneNumber() != null) {
          cleanNumber = entry.getPhoneNumber().replaceAll("\\s+","").replaceAll("\\W+", "");
        }
        if (cleanPrefix != null && cleanNumber != null) {
          if (entry.isWhitelist()) {
            isWhitelistInt = 1;//true
          } else {
            isWhitelistInt = 0;// false
          }
          // The row is matched on the same four columns isDataAlreadyInDb uses; block type,
          // contact name and item id play no part.
          String selection = "block_prefix" + " = ? AND "
              + "block_phoneno" + " = ? AND "
              + "is_whitelist" + " = ? AND "
              + "block_profile" + " = ?";
          String[] selectionArgs = {cleanPrefix, cleanNumber,
              Integer.toString(isWhitelistInt),
              Integer.toString(entry.getProfile())};
          if (database != null) {
            // delete returns the number of rows removed, which can exceed one if several rows
            // share these four values.
            entryDeletionSuccess = database
                .delete("tbl_block_whitelist", selection,
                    selectionArgs);
          }
        }
      }
    }
    return entryDeletionSuccess;
  }

  /**
   * Deletes all the items for a particular profile
   */
  public int deleteByProfile(int blockProfile) {
    // Removes every row of the profile, whitelist and block rows alike, and returns the count
    // removed.
    String selection =
        "block_profile" + "=" + blockProfile;

    if (database != null) {
      return database
          .delete("tbl_block_whitelist", selection, null);
    } else {
      return -1;
    }
  }

  /**
   * Updates the single row found by profile plus item id, replacing prefix, number, name and block
   * type while keeping that row's whitelist flag. Returns the number of rows updated, or -1 when
   * the row is missing, ambiguous or the new data is unusable.
   */
  public long editEntry(String newPrefix, String newNumber, String newName,
      boolean isBlockType4, int profile, int itemId) {
    String oldPrefix = null;
    String oldNumber = null;
    int oldBlockType = -1;
    String oldName = null;
    // -1 marks that no row was read; the update below refuses to run while it stays -1.
    int oldIsWhitelist = -1;

    DebugLogger.debug(TAG, "editWhitelistEntry()      profile = " + profile + ",     itemId = "
        + itemId);
    Cursor cursor = null;
    try {
      String itemQuery = "Select * from " + "tbl_block_whitelist"
          + " where " + "block_profile" + "=" + profile
          + " AND "
          + "block_item_id" + "=" + itemId;
      if (database == null) {
        return -1;
      }
      cursor = database.rawQuery(itemQuery, null);

      if (cursor.getCount() > 0) {
        // Exactly one row must match, since the update selection below would otherwise change
        // several rows at once.
        if (cursor.getCount() == 1) {
          DebugLogger.debug(TAG, "entry found -> updating");
          // saving the old values to check against mess-up later
          cursor.moveToNext();
          oldPrefix = cursor.getString(
              cursor.getColumnIndex("block_prefix"));
          oldNumber = cursor.getString(
              cursor.getColumnIndex("block_phoneno"));
          oldBlockType = cursor
              .getInt(cursor.getColumnIndex("block_type"));
          oldName = cursor.getString(
              cursor.getColumnIndex("contact_name"));
          oldIsWhitelist = cursor.getInt(
              cursor.getColumnIndex("is_whitelist"));
          DebugLogger.debug(TAG,
              "oldPrefix = " + oldPrefix + ",   oldNumber = " + oldNumber
                  + ",    oldBlocktype = " + oldBlockType + ",   oldName = " + oldName
                  + ",   oldIsWhitelist = " + oldIsWhitelist);
        } else {
          DebugLogger.debug(TAG, "more than one entry found. Cannot update");
          cursor.close();
          return -1;
        }
      } else {
        cursor.close();
        DebugLogger.debug(TAG, "entry not in DB");
        return -1;
      }

      cursor.close();
    } catch (Exception e) {
      // After an exception the old values stay unset, so oldIsWhitelist remains -1 and the edit is
      // rejected as bad data.
      DebugLogger.debug(TAG, "Exception when looking up item to edit");
    }

    try {
      ContentValues values = new ContentValues();
      String cleanNumber = null;
      String cleanPrefix = null;
      if (newPrefix != null) {
        cleanPrefix = newPrefix.replaceAll("\\s+", "")
            .replaceAll("\\W+", "");
      }
      if (newNumber != null) {
        cleanNumber = newNumber.replaceAll("\\s+", "")
            .replaceAll("\\W+", "");
      }
      // Unlike saveEntry, an edit also rejects a prefix or number that is empty after cleaning,
      // e.g. a number of only "-" and spaces.
      if (cleanPrefix != null && !cleanPrefix.isEmpty()
          && cleanNumber != null && !cleanNumber.isEmpty()
          && oldIsWhitelist != -1) {
        values.put("block_prefix", cleanPrefix);
        values.put("block_phoneno", cleanNumber);
        // Only types 4 and 3 can be written by an edit; the old block type read above is logged
        // but not reused.
        if (isBlockType4) {
          values.put("block_type", 4);
        } else {
          values.put("block_type", 3);
        }
        values.put("contact_name", newName);
        // The whitelist flag is copied from the stored row, so an edit cannot move an entry
        // between whitelist and block list.
        values.put("is_whitelist", oldIsWhitelist);
        values.put("block_profile", profile);
        values.put("block_item_id", itemId);

        String selection =
            "block_profile" + "=" + profile + " AND "
                + "block_item_id" + "=" + itemId;

        long itemsUpdated = 0;
        if (database != null) {
          itemsUpdated = database
              .update("tbl_block_whitelist", values, selection, null);
        }
        // Returns 0 when the database field is null at this point, not -1.
        return itemsUpdated;
      } else {
        DebugLogger.debug(TAG, "Bad data input. Failed edit");
        return -1;
      }
    } catch (Exception e) {
      return -1;
    }
  }

  // =======================  DB Querying ========================================================

  /**
   * Figures out if the data is already in the Db for the given profile.
   */
  public boolean isDataAlreadyInDb(BlockEntry entry) {
    // Stays -1 only when entry is null, and in that case the method returns false before using it.
    int isWhitelistInt = -1;
    String cleanNumber = null;
    String cleanPrefix = null;
    if (entry != null) {
      if (entry.getPrefix() != null) {
        cleanPrefix = entry.getPrefix().replaceAll("\\s+", "").replaceAll("\\W+", "");
      }
      if (entry.getPhoneNumber() != null) {
        cleanNumber = entry.getPhoneNumber().replaceAll("\\s+", "").replaceAll("\\W+", "");
      }
      if (entry.isWhitelist()) {
        isWhitelistInt = 1;// true
      } else {
        isWhitelistInt = 0;// false
      }
    }
    // A null prefix or number means nothing can match, so the method returns false without
    // querying.
    if (cleanPrefix != null && cleanNumber != null) {
      try {
        DebugLogger.debug(TAG, "isDataAlreadyInBlockDb()      cleanNumber = " + cleanNumber
            + ",      cleanPrefix = " + cleanPrefix + ",    profile = " + entry
            .getProfile()
            + ",     isWhitelist = " + entry.isWhitelist() + "");
        DebugLogger
            .debug(TAG, "isDataAlreadyInBlockDb: boolAsInt = " + isWhitelistInt);
        DebugLogger
            .debug(TAG, "isDataAlreadyInBlockDb: blockProfile = " + entry.getProfile());
        String[] columns = new String[]{"block_prefix",
            "block_phoneno",
            "is_whitelist",
            "block_profile"};
        // Exact match on cleaned prefix, cleaned number, whitelist flag as 1 or 0, and profile,
        // all passed as bound arguments.
        String selection = "block_prefix" + " = ? AND "
            + "block_phoneno" + " = ? AND "
            + "is_whitelist" + " = ? AND "
            + "block_profile" + " = ?";
        String[] selectionArgs = {cleanPrefix, cleanNumber,
            Integer.toString(isWhitelistInt),
            Integer.toString(entry.getProfile())};

        Cursor cursor;
        if (database == null) {
          DebugLogger.debug(TAG, "2 isDataAlreadyInBlockWhitelistDb = false");
          return false;
        }
        cursor = database.query("tbl_block_whitelist", columns,
            selection, selectionArgs, null, null, null);

        // Any matching row counts; the cursor is closed on both branches before returning.
        if (cursor.getCount() > 0) {
          cursor.close();
          DebugLogger.debug(TAG, "isDataAlreadyInBlockDb = true");
          return true;
        } else {
          cursor.close();
          DebugLogger.debug(TAG, "1 isDataAlreadyInBlockWhitelistDb = false");
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        DebugLogger.debug(TAG, "3 isDataAlreadyInBlockWhitelistDb = false");
        return false;
      }
    }
    return false;
  }

  /**
   * Returns every row of the given profile as a BlockEntry, whitelist and block rows alike, with
   * isWhitelist set from the stored flag.
   */
  public List getWhitelistedNumbers(int whitelistProfile) {
    Cursor cursor = null;
    BlockEntry blockEntry;
    List whitelistedNumbers = new ArrayList<>();
    try {
      if (database != null) {
        // All rows are read and filtered by profile in the loop below rather than in the query.
        cursor = database.query("tbl_block_whitelist",
            new String[]{"block_prefix",
                "block_phoneno", "block_type",
                "contact_name",
                "is_whitelist",
                "block_profile",
                "block_item_id"}, null, null, null, null, null);
      }
      if (cursor != null) {
        while (cursor.moveToNext()) {
          if (cursor.getInt(5) == whitelistProfile) {
            // saving new from cursor
            blockEntry = new BlockEntry();

            DebugLogger.debug(TAG,
                "getWhitelistedNumbers()   prefix = " + cursor.getString(0)
                    + ",     phoneno = " + cursor.getString(1)
                    + ",       blockType = " + cursor.getInt(2)
                    + ",      Contact Name= " + cursor.getString(3));
            blockEntry.setPrefix(cursor.getString(0));
            blockEntry.setPhoneNumber(cursor.getString(1));
            blockEntry.setBlockType(cursor.getInt(2));

            blockEntry.setContactName(cursor.getString(3));

            int isWhitelist = cursor.getInt(4);
            boolean isWhitelistBoolean = false;
            // Any positive stored flag reads as whitelisted; 0 or a negative value reads as
            // blocked.
            if (isWhitelist > 0) {
              isWhitelistBoolean = true;
            } else {
              isWhitelistBoolean = false;
            }
            blockEntry.setWhitelist(isWhitelistBoolean);
            blockEntry.setProfile(cursor.getInt(5));

            blockEntry.setItemId(cursor.getInt(6));

            whitelistedNumbers.add(blockEntry);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return whitelistedNumbers;
  }

  /**
   * The profile comes from the application object's call chain, not from the caller. With
   * isWhitelist false the number is blocked when it is listed or matches a prefix rule; with
   * isWhitelist true it is blocked only when it is not listed.
   */
  public boolean shouldBlockWhitelistNumber(Context context, String number, String prefix,
      boolean isWhitelist) {
    boolean shouldBlockNumber = false;
    boolean isNumberInList = false;
    int profile = CalldoradoApplication.BHj(context).MDh()
        .i8P().hGy();

    DebugLogger
        .debug(TAG,
            "shouldBlockWhitelistNumber()  number = " + number + prefix + ",     isWhitelist" +
                " = " + isWhitelist + ",    profile = " + profile);
    try {

      // The probe entry carries the caller's whitelist flag, so only rows of the same list kind
      // and profile can match.
      isNumberInList = isDataAlreadyInDb(
          new BlockEntry(number, prefix, 4, null,
              isWhitelist, profile, 0));
      // Example: isWhitelist false, number not listed, a type 3 row "0900" in the profile and
      // number "0900555" gives true through shouldPrefixBlock.
      if (!isNumberInList) {
        if (!isWhitelist) { // if the number is blocked
          // The number argument is what gets matched against the stored prefix rules here.
          shouldBlockNumber = shouldPrefixBlock(number, profile);
        } else {
          // Whitelist mode: a number absent from the whitelist is blocked; prefix rules are not
          // consulted.
          shouldBlockNumber = true;
        }
      } else {
        DebugLogger.debug(TAG, "shouldBlockWhitelistNumber()    number is in DB");
        // Listed numbers are blocked on a block list and let through on a whitelist.
        shouldBlockNumber = !isWhitelist;
      }
    } catch (Exception e) {
      DebugLogger.debug(TAG, "exception when determining if should block");
      // On an exception the call is not blocked, whichever list kind was asked for.
      shouldBlockNumber = false;
    }
    return shouldBlockNumber;
  }
}
