/*
 * A LitePal table row that pairs a conversation id with the JSON text of its messages. The setters
 * return the row, so they can be chained before saving.
 */
package com.book.bo.weird.talk.data_base;

import com.example.litepal.crud.LitePalSupport;

/**
 * One stored row: the messages of one conversation (indexId) as a JSON array.
 */
public class OnLineMsgBeanWrapper extends LitePalSupport {
    private String indexId;
    private String data;

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }

    public OnLineMsgBeanWrapper setData(String data) {
        this.data = data;
        return this;
    }

    public String getData() {
        return data;
    }
}
