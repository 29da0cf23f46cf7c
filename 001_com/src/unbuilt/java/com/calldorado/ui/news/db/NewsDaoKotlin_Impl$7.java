/*
 * Deletes one NewsItemKotlin through the owning DAO's delete adapter inside a database transaction
 * and returns Unit; item and outer must be set before call.
 */
package com.calldorado.ui.news.db;

import com.calldorado.ui.news.data.NewsItemKotlin;

import java.util.concurrent.Callable;

import kotlin.Unit;

class NewsDaoKotlin_Impl$7 implements Callable<Unit> {
    NewsItemKotlin item;
    NewsDaoKotlin_Impl outer;

    @Override
    public Unit call() {
        this.outer.db.beginTransaction();
        try {
            this.outer.deleteAdapter.handle(this.item);
            this.outer.db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.outer.db.endTransaction();
        }
    }
}
