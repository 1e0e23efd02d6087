package com.jalmebex.whitingturner;

/**
 * Receives the employee ("number-name") chosen in AffectedEmployeeDialog; field 0 is the affected
 * employee, 1 the responsible one.
 */
public interface IAffectedEmployee {

    void selectedEmployee(String employee);

    void selectedEmployee(String employee, int field);
}
