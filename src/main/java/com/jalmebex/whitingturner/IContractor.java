package com.jalmebex.whitingturner;

import com.jalmebex.whitingturner.model.Contractor;

/**
 * Receives the contractor chosen in ContractorDialog; field 0 is the affected company, 1 the
 * responsible company.
 */
public interface IContractor {

    void selectedContractor(Contractor contractor);

    void selectedContractor(Contractor contractor, int field);
}
