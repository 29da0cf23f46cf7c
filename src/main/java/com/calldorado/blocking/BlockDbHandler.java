/*
 * Stores blocked entries in the tbl_block table, with columns block_prefix, block_phoneno,
 * block_type and contact_name, through the database field from DatabaseAccessor, behind one shared
 * instance. Insert, delete and the exact lookup first strip whitespace and non-word characters
 * from prefix and number, so " +45 " is stored and matched as "45". insertBlock and deleteBlock
 * call isInBlockDb first, so an existing pair is not inserted twice, and a missing pair is not
 * deleted. shouldBlockNumber adds prefix matching against rows of block type 3 to the exact
 * lookup. When the database field is null, each method returns -1, false or an empty list.
 */
package com.calldorado.blocking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calldorado.blocking.data_models.BlockObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseAccessor;
import com.calldorado.log.ClogLogger;

public class BlockDbHandler extends DatabaseAccessor {
    private static final String TAG = "BlockDbHandler";
    private static BlockDbHandler instance;

    private BlockDbHandler(Context context) {
        super(context);
    }


    /**
     * Lazy double-checked creation. Only the first caller's context reaches the constructor;
     * contexts passed later are ignored.
     */
    public static BlockDbHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (BlockDbHandler.class) {
                if (instance == null) {
                    instance = new BlockDbHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure. It also returns
     * -1 when the pair is already stored, when prefix or number is null, or when there is no
     * database.
     */
    public long insertBlock(BlockObject blockObject) {
        if (isInBlockDb(blockObject)) {
            return -1;
        }

        ContentValues values = new ContentValues();

        String cleanPrefix = null;
        String cleanNumber = null;
        if (blockObject != null) {
            if (blockObject.getPrefix() != null) {
                // For example, "+1 (555) 010" becomes "1555010": spaces go first, then the plus
                // sign and brackets.
                cleanPrefix = blockObject.getPrefix().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }

            if (blockObject.getPhoneNo() != null) {
                cleanNumber = blockObject.getPhoneNo().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }
            if (cleanPrefix == null || cleanNumber == null) {
                return -1;
            }
        }

        values.put("block_prefix", cleanPrefix);
        values.put("block_phoneno", cleanNumber);
        // Block type and contact name are stored as given, without normalizing.
        values.put("block_type", blockObject.getBlockType());
        values.put("contact_name" ,blockObject.getContactName());

        if (database != null) {
            return database.insert("tbl_block", null, values);

        }


        return -1;
    }

    /**
     * Deletes a block entry
     *
     * @return number of deleted rows, or -1 if the entry is not in the database
     */
    public int deleteBlock(BlockObject blockObject) {
        // Uses the same normalization as the delete below, so -1 here means no row holds the
        // normalized pair.
        if (!isInBlockDb(blockObject)) {
            return -1;
        }

        String cleanPrefix = null;
        String cleanNumber = null;
        if (blockObject != null) {

            if (blockObject.getPrefix() != null) {
                cleanPrefix = blockObject.getPrefix().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }

            if (blockObject.getPhoneNo() != null) {
                cleanNumber = blockObject.getPhoneNo().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }

            if (cleanPrefix == null || cleanNumber == null) {
                return -1;
            }
        }

        // Matches only the two normalized columns, so every row with that prefix and number is
        // removed, whatever its block_type.
        String whereClause = "block_prefix = ? AND block_phoneno = ?";
        String[] whereArgs = new String[]{cleanPrefix, cleanNumber};

        if (database != null) {
            return database.delete("tbl_block", whereClause, whereArgs);
        }


        return -1;
    }

    /**
     * Checks if is already in block database
     *
     * @return true, if is already in block database
     */
    public boolean isInBlockDb(BlockObject blockObject) {
        // True only when some row holds both normalized values. A null object, a null prefix or
        // number, a missing database or any query exception gives false.
        String cleanPrefix = null;
        String cleanNumber = null;
        if (blockObject != null) {
            if (blockObject.getPrefix() != null) {
                cleanPrefix = blockObject.getPrefix().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }

            if (blockObject.getPhoneNo() != null) {
                cleanNumber = blockObject.getPhoneNo().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }

        }
        ClogLogger.logDebug(TAG, "isDataAlreadyInBlockDb: cleanPrefix = " + cleanPrefix);
        ClogLogger.logDebug(TAG, "isDataAlreadyInBlockDb: cleanNumber = " + cleanNumber);
        if (cleanPrefix == null || cleanNumber == null) {
            return false;
        }
        try {
            ClogLogger.logDebug(TAG, "isDataAlreadyInBlockDb()      cleanNumber = " + cleanNumber + ",      cleanPrefix = " + cleanPrefix);
            SQLiteDatabase database = this.database;
            if (database != null) {
                String[] columns = {
                        "block_prefix",
                        "block_phoneno",
                };
                String where = "block_prefix = ? AND block_phoneno = ?";
                String[] whereArgs = new String[]{cleanPrefix, cleanNumber};

                Cursor cursor = database.query("tbl_block", columns, where, whereArgs, null, null, null);

                // Only whether a row exists matters; the selected columns are not read.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;

                } else {
                    cursor.close();
                }

            } else {
                ClogLogger.logDebug(TAG, "isDataAlreadyInBlockDb: database null");
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns list of all numbers in block table
     *
     * @return List of all numbers in block table
     */
    public List<BlockObject> getBlockedNumbers() {
        // Returns every row, with no ordering given to the query, reading columns by index in the
        // order of the columns array. The result is never null. If reading fails partway, the
        // entries read so far are returned, and the cursor is closed in finally either way.
        Cursor cursor = null;
        List<BlockObject> blockList = new ArrayList<BlockObject>();
        try {
            if (database != null) {
                String table = "tbl_block";
                String columns[] = new String[4];
                columns[0] = "block_prefix";
                columns[1] = "block_phoneno";
                columns[2] = "block_type";
                columns[3] = "contact_name";

                cursor = database.query(table, columns, null, null, null, null, null);
            }
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    BlockObject bo = new BlockObject();
                    ClogLogger.logDebug(TAG,"getBlockedNumbers()   prefix = " + cursor.getString(0)
                            + ",     phoneno = " + cursor.getString(1)
                            + ",       blockType = " + cursor.getInt(2) + ","
                            + "      Contact Name= " + cursor.getString(3));
                    bo.setPrefix(cursor.getString(0));
                    bo.setPhoneNo(cursor.getString(1));
                    bo.setBlockType(cursor.getInt(2));
                    bo.setContactName(cursor.getString(3));
                    blockList.add(bo);
                }
            }

            return blockList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return blockList;
    }

    /**
     * Expects an array holding the prefix at index 0 and the number at index 1. Any items past
     * those two are ignored. A null array, fewer than two items or a null item gives false.
     */
    public boolean isNumberInDb(String[] number) {
        if (number != null && number.length > 1) {
            String cleanPrefix = number[0];
            String cleanNumber = number[1];
            if (cleanPrefix != null && cleanNumber != null) {
                return isInBlockDb(new BlockObject(cleanNumber, cleanPrefix, 4, null));
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * First tries an exact match through isInBlockDb, then scans every row for prefix blocks. A
     * row matches when its prefix equals the given prefix, its type is 3 and the phone starts with
     * its stored number. For example, a stored row of "45", "1234" and type 3 matches prefix "45"
     * with phone "12345678". The scan compares the raw arguments with no normalization. Any
     * exception gives false.
     */
    public boolean shouldBlockNumber(String prefix, String phone) {
        Cursor cursor = null;
        try {
            if (isInBlockDb(new BlockObject(prefix, phone, 4, null))) {
                ClogLogger.logDebug(TAG, "shouldBlockNumber =  true as number already in DB");
                return true;
            }

            if (database != null) {
                String table = "tbl_block";
                String columns[] = new String[4];
                columns[0] = "block_prefix";
                columns[1] = "block_phoneno";
                columns[2] = "block_type";
                columns[3] = "contact_name";

                // The whole table is read on every call; prefix rows are picked out in Java, not
                // by the query.
                cursor = database.query(table, columns, null, null, null, null, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // block type 3 marks a prefix block: the stored number is a leading part of the blocked numbers
                    if (prefix != null
                            && prefix.equals(cursor.getString(0))
                            && 3 == cursor.getInt(2)) {
                        if (phone != null && phone.startsWith(cursor.getString(1))) {
                            ClogLogger.logDebug(TAG, "shouldBlockNumber = true as number is part of a prefix block"
                                    + "     prefix = " + cursor.getString(1));
                            return true;
                        }
                    }

                }
            }
            ClogLogger.logDebug(TAG, "shouldBlockNumber = false");
            return false;
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }
}
