package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * This is the model to manage the Contractor Jobsites on the database and do operations on it.
 */

@Table(name = "contractor_jobsite")
public class ContractorJobsite extends Model {

    /**
     * Holds contractor.id, the server id, and not the local primary key; the jobsite joins rely on
     * this.
     */
    @Column(name = "contractor")
    public long contractor_id;

    @Column(name = "jobsite")
    public long jobsite_id;


    public ContractorJobsite() {
        super();
    }

    /**
     * Plain link between one contractor and one jobsite; nothing here stops duplicate pairs from
     * being saved.
     */
    public ContractorJobsite(long contractor_id, long jobsite_id) {
        this.contractor_id = contractor_id;
        this.jobsite_id = jobsite_id;
    }
}
