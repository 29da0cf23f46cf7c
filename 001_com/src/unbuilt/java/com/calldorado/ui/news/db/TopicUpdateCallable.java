/*
 * Updates one topic row through the DAO's update adapter inside a transaction that commits only if
 * handle returns normally; topic and dao must be assigned before call runs.
 */
package com.calldorado.ui.news.db;

import com.calldorado.ui.news.data.TopicItemKotlin;

import java.util.concurrent.Callable;

import kotlin.Unit;

class TopicUpdateCallable implements Callable<Unit> {
    TopicItemKotlin topic;
    TopicsDaoKotlin_Impl dao;

    @Override
    public Unit call() throws Exception {
        this.dao.database.beginTransaction();
        try {
            this.dao.updateAdapter.handle(this.topic);
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
