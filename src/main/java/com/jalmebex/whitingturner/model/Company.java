/*
 * Maps companies keyed by a unique server id, holding contact details, a license count kept as
 * text, a logotype and a brand color. Unlike the other lookup models here, its strings are
 * returned as stored, with no Base64 decoding.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This is the model to manage the Companies on the database and do operations on it.
 */
@Table(name = "company",id="_id")
public class Company extends Model {
    /**
     * Unique with REPLACE, so saving a company whose server id already exists replaces the stored
     * row.
     */
    @Column(name = "id",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    public int _id;

    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;

    @Column(name = "created")
    @SerializedName("created")
    public String created;

    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;

    @Column(name = "name")
    @SerializedName("name")
    public String name;

    @Column(name = "contact_name")
    @SerializedName("contact_name")
    public String contact_name;

    @Column(name = "email")
    @SerializedName("email")
    public String email;

    /**
     * Kept as a String in both the column and the JSON, so any arithmetic needs parsing first.
     */
    @Column(name = "number_of_licenses")
    @SerializedName("number_of_licenses")
    public String number_of_licenses;

    @Column(name = "logotype")
    @SerializedName("logotype")
    public String logotype;

    @Column(name = "brand_color")
    @SerializedName("brand_color")
    public String brand_color;

    public Company() {
        super();
    }
    /**
     * Sets every column field; the no-arg superclass constructor runs implicitly.
     */
    public Company(int id, int is_active, String created, String updated, String name, String contact_name, String email, String number_of_licenses, String logotype, String brand_color) {
        this._id = id;
        this.is_active = is_active;
        this.created = created;
        this.updated = updated;
        this.name = name;
        this.contact_name = contact_name;
        this.email = email;
        this.number_of_licenses = number_of_licenses;
        this.logotype = logotype;
        this.brand_color = brand_color;
    }

    public int get_id() {
        return _id;
    }

    public int getIs_active() {
        return is_active;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    public String getName() {
        return name;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getEmail() {
        return email;
    }

    public String getNumber_of_licenses() {
        return number_of_licenses;
    }

    public String getLogotype() {
        return logotype;
    }

    public String getBrand_color() {
        return brand_color;
    }

    public static List<Company> getAll() {
        // Returns every stored company, active or not, in no set order.
        return new Select().all().from(Company.class).execute();
    }

    public static Company getById(int id) {
        // Matches the server id column; executeSingle yields the first match, or null when none.
        return new Select().from(Company.class)
                .where("id = ?", id )
                .executeSingle();
    }
}
