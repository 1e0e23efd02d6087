/*
 * Keeps trades in the trade table via ActiveAndroid, with the trade name stored Base64-encoded and
 * decoded by getName and toString. getAll returns the active trades sorted by decoded name,
 * compareTo supplies that case-insensitive order, and getEmptyTrade gives a shared placeholder
 * with id 0.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Trade Model
 *
 */

@Table(name = "trade", id = "_id")
public class Trade extends Model implements Comparable<Trade> {

    /**
     * Server id, separate from ActiveAndroid's _id; REPLACE on conflict keeps one row per id.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    private int _id;

    /**
     * The JSON key is trade, while the column and field are called name.
     */
    @Column(name = "name")
    @SerializedName("trade")
    private String name;

    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    private static Trade empty_trade;

    public Trade() {

    }

    public Trade(int _id, String name, int is_active, String updated) {
        this._id = _id;
        this.name = name;
        this.is_active = is_active;
        this.updated = updated;
    }

    public int getIs_active() {
        return is_active;
    }

    public String getUpdated() {
        return updated;
    }

    public static List<Trade> getAll() {
        // The SQL ordering on the encoded column is overridden by the sort that follows.
        List<Trade> trades = new Select().all().from(Trade.class)
                .where("is_active = 1").orderBy("name ASC").execute();
        // Re-sorts by decoded name ignoring case through compareTo, so electrical comes before
        // Plumbing.
        Collections.sort(trades);
        return trades;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        byte[] data = Base64.decode(name, Base64.DEFAULT);
        return new String(data);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Trade trade) {

        String s = trade.toString();
        return this.toString().compareToIgnoreCase(s);
    }

    @Override
    public String toString() {
        // Decodes on every call with the platform default charset, so sorting a list decodes names
        // repeatedly.
        byte[] data = Base64.decode(name, Base64.DEFAULT);
        return new String(data);
    }

    public static Trade getTradeById(int _id){
        return new Select().from(Trade.class).where("id = ?", _id).executeSingle();
    }

    public static Trade getEmptyTrade(){
        // Lazily made once and shared by every caller.
        if (empty_trade == null)
            empty_trade = new Trade(0,"",0,"");
        return empty_trade;
    }
}
