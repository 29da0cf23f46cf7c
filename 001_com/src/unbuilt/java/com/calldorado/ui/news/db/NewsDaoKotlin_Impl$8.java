/*
 * Rewrites one stored NewsItemKotlin, matched by headlineId, through the owning DAO's update
 * adapter inside a transaction and returns Unit; item and outer must be set first.
 */
package com.calldorado.ui.news.db;

import com.calldorado.ui.news.data.NewsItemKotlin;

import java.util.concurrent.Callable;

import kotlin.Unit;

class NewsDaoKotlin_Impl$8 implements Callable<Unit> {
    NewsItemKotlin item;
    NewsDaoKotlin_Impl outer;

    @Override
    public Unit call() {
        this.outer.db.beginTransaction();
        try {
            this.outer.updateAdapter.handle(this.item);
            this.outer.db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.outer.db.endTransaction();
        }
    }
}
