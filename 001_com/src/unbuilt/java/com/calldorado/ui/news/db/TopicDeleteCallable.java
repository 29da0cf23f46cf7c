/*
 * Deletes one topic row through the DAO's deletion adapter inside a transaction that is marked
 * successful only after handle returns; topic and dao must be set before call runs.
 */
package com.calldorado.ui.news.db;

import com.calldorado.ui.news.data.TopicItemKotlin;

import java.util.concurrent.Callable;

import kotlin.Unit;

class TopicDeleteCallable implements Callable<Unit> {
    TopicItemKotlin topic;
    TopicsDaoKotlin_Impl dao;

    @Override
    public Unit call() throws Exception {
        this.dao.database.beginTransaction();
        try {
            this.dao.deletionAdapter.handle(this.topic);
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
