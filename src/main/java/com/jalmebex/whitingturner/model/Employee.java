/*
 * Maps employee records received as JSON through Gson onto the employee table through
 * ActiveAndroid. Name, division, employee number and contractor id are both deserialized and
 * stored. The JSON id lands in _id, which has no Column and so is not persisted; lookups by id use
 * the table's own _id row id instead.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class for employees
 */
@Table(id = "_id", name = "employee")
public class Employee extends Model {

    /**
     * Filled by Gson from the JSON key id but not stored, since it carries no Column annotation.
     */
    @SerializedName("id")
    private int _id;

    @SerializedName("name")
    @Column(name = "name")
    private String name;

    @SerializedName("division")
    @Column(name = "division")
    private String division;

    @SerializedName("employee_number")
    @Column(name = "employee_number")
    private int employee_number;

    @SerializedName("contractor_id")
    @Column(name = "contractor_id")
    private int contractor_id;

    public Employee(){
        super();
    }

    public Employee(int id, String name, String division, int employeeNumber, int contractorId) {
        _id = id;
        this.name = name;
        this.division = division;
        this.employee_number = employeeNumber;
        this.contractor_id = contractorId;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public int getEmployee_number() {
        return employee_number;
    }

    public void setEmployee_number(int employee_number) {
        this.employee_number = employee_number;
    }

    public int getContractor_id() {
        return contractor_id;
    }

    public void setContractor_id(int contractor_id) {
        this.contractor_id = contractor_id;
    }

    public static List<Employee> getAll() {
        return new Select().from(Employee.class).execute();
    }
    
    public static Employee getById(int id)
    {
        // The _id in this query is the row id column declared on @Table, not the _id field, which
        // is never written to the database.
        return new Select().from(Employee.class).where("_id = ?",id).executeSingle();
    }

    @Override
    public String toString() {
        return String.valueOf(employee_number);
    }
}
