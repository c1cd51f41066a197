/*
 * Stores per-book flags in a private SharedPreferences file named after the encoded book id, so
 * each book keeps its own settings; the only flag here defaults to false until set.
 */
package com.torbedor.ting.base.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.componments.util.KeyEncoder;
import com.torbedor.ting.base.AppModule;

public class BookStatusModel {

    private SharedPreferences preferences;


    public BookStatusModel(String bookId) {

        // Each book id gets its own preferences file; the context comes from AppModule and must be
        // ready before construction.
        preferences = AppModule.getContext().getSharedPreferences("BookStatusModel"+KeyEncoder.encode(bookId), Context.MODE_PRIVATE);

    }

    public boolean isNeedNavToRecommend(){
        return preferences.getBoolean("isNeedNavToRecommend", false);
    }

    public void setNeedNavToRecommend(boolean isNeedNavToRecommend){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isNeedNavToRecommend", isNeedNavToRecommend);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
