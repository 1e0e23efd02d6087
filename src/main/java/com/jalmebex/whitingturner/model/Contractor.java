/*
 * Maps contractors with Base64-encoded names, keyed by a unique server id, and links them to
 * jobsites through the contractor_jobsite table. compareTo orders contractors by decoded name,
 * ignoring case, and getAllContractorString and getAllContractorByJobsite sort with it. The
 * jobsite queries inner join on the link table, and hasJobsite checks for one link of this
 * contractor.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the model to manage the Contractors on the database and do operations on it.
 */
@Table(name = "contractor",id="_id")
public class Contractor extends Model  implements Comparable<Contractor> {

    /**
     * Unique with REPLACE, so a repeated server id overwrites the stored row on save.
     */
    @Column(name = "id",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    private long _id;

    @Column(name = "name")
    @SerializedName("name")
    private String name;

    @Column(name = "address")
    @SerializedName("address")
    private String address;

    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    private static Contractor empty_contractor;

    public Contractor() {
        super();
    }

    public Contractor(long id, String name, String address, String updated, int is_active) {
        super();
        this._id = id;
        this.name = name;
        this.address = address;
        this.updated = updated;
        this.is_active = is_active;
    }

    public long get_id() {
        return _id;
    }

    /**
     * Takes an int, widened into the long field.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        byte[] decodedBytes = Base64.decode(name, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    /**
     * Stores the value as given; getName and toString decode Base64, so an encoded string is
     * expected.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public static List<Contractor> getAll() {
        // SQL sorts the encoded text, so callers needing name order sort again on the decoded
        // names.
        return new Select().all().from(Contractor.class).where("Contractor.is_active = 1").orderBy("name ASC").execute();
    }

    public static Contractor getContractorById(long contractor_id)
    {
        return new Select().all().from(Contractor.class).where("id = ?", contractor_id).executeSingle();
    }

    public static Contractor getEmptyContractor(){
        // Created on first use with id 0 and inactive; every call returns the same instance.
        if (empty_contractor == null)
            empty_contractor = new Contractor(0,"","","",0);
        return empty_contractor;
    }

    @Override
    public String toString() {
        byte[] decodedBytes = Base64.decode(name, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    @Override
    public int compareTo(Contractor another) {
        // Both sides go through toString, so the comparison is on decoded names with case ignored:
        // "apex" comes before "Bravo".
        String contractor = another.toString();
        return this.toString().compareToIgnoreCase(contractor);
    }

    public static List<String> getAllContractorString() {
        List<String> stringsContractors = new ArrayList<String>();
        List<Contractor> contractors = getAll();
        // Re-sorts with compareTo because the query ordered the encoded column.
        Collections.sort(contractors);
        for (int i = 0; i < contractors.size(); i++) {
            stringsContractors.add(contractors.get(i).toString());
        }

        return stringsContractors;
    }

    public boolean hasJobsite(Long jobsite_id) {

        // Matches on the server id of this contractor; any link row found counts.
        ContractorJobsite cj = new Select().from(ContractorJobsite.class)
                .where("contractor = ? and jobsite = ?", this._id, jobsite_id ).executeSingle();

        return cj != null;
    }

    public static List<String> getAllContractorStringByJobsite(Long jobsite_id) {
        List<String> stringsContractors = new ArrayList<String>();
        String query = "contractor.is_active = 1 and contractor_jobsite.jobsite = ?";
        // A contractor linked to the jobsite by more than one row comes back once per link.
        List<Contractor> contractors =             new Select().from(Contractor.class)
                .innerJoin(ContractorJobsite.class)
                .on("contractor.id = contractor_jobsite.contractor")
                .where(query, jobsite_id)
                .execute();


        for (Contractor contractor: contractors) {
            stringsContractors.add(contractor.toString());
        }

        // Natural String order is case-sensitive, unlike compareTo, so "Bravo" sorts before "apex"
        // here because uppercase letters come first.
        Collections.sort(stringsContractors);
        return stringsContractors;
    }

    public static ArrayList<Contractor> getAllContractorByJobsite(Long jobsite_id)
    {
        ArrayList<Contractor> contractorsList = new ArrayList<Contractor>();
        String query = "contractor.is_active = 1 and contractor_jobsite.jobsite = ?";


        List<Contractor> contractors =             new Select().from(Contractor.class)
                .innerJoin(ContractorJobsite.class)
                .on("contractor.id = contractor_jobsite.contractor")
                .where(query, jobsite_id)
                .execute();


        for (Contractor contractor: contractors) {
            contractorsList.add(contractor);
        }

        // Sorts with compareTo, so names are compared decoded and without regard to case.
        Collections.sort(contractorsList);
        return contractorsList;


    }


}
