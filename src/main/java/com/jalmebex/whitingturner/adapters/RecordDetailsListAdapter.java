/*
 * Turns one violation, recognition, incident or observation detail object into an ordered list of
 * label/value rows and shows each row as a title and a description. The constructor takes the
 * first element of the data list and, based on the type code, calls one fill method. That method
 * appends single-entry maps to arrayDic in display order. getCount and getView both read arrayDic,
 * so the number of rows is the number of fields the chosen fill method adds, not the size of the
 * data list. Labels come from string resources or literals, and values come from the detail
 * getters, some split or URL-decoded on the way.
 */
package com.jalmebex.whitingturner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.IncidentDetail;
import com.jalmebex.whitingturner.model.ObservationDetail;
import com.jalmebex.whitingturner.model.RecognitionDetail;
import com.jalmebex.whitingturner.model.ViolationDetail;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordDetailsListAdapter extends ArrayAdapter {
    /**
     * Record kind code read by fillArrayDic: 0 violation, 1 recognition, 2 incident, 3
     * observation.
     */
    private int type;
    private ArrayList<Object> mData = new ArrayList();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Display rows in on-screen order; each map holds exactly one label to value entry, and
     * getView shows the map at the same position.
     */
    private ArrayList<HashMap<String,String>> arrayDic = new ArrayList<>();

    public RecordDetailsListAdapter (Context c, ArrayList<Object> data, int type){
        super(c,R.layout.adapter_record_details_list,data);

        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        mData = data;
        this.type = type;
        // The data list must hold at least one element, or get(0) throws
        // IndexOutOfBoundsException. Rows are built once here from values already read out of the
        // detail, so later changes to that object do not reach the list.
        fillArrayDic(data.get(0));
    }

    @Override
    public int getViewTypeCount() {
        // All rows share one layout, so a single view type lets any recycled row be reused for any
        // position.
        return 1;
    }

    @Override
    public int getCount() {
        // The row count comes from arrayDic: 19 for an incident, 17 for each other type, and 0 for
        // an unknown type code.
        return arrayDic.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the two TextViews of an inflated row so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView titulo;
        public TextView descripcion;
    }


    /**
     * Appends 19 incident rows after casting detail to IncidentDetail; any other detail class
     * throws ClassCastException. Several labels here are literal strings rather than resources.
     */
    private void fillIncident(Object detail) {
        IncidentDetail v = (IncidentDetail) detail;

        //Incident Type
        HashMap<String, String> IncidentType = new HashMap< >();
        IncidentType.put("Nature of Incident", v.getType_incident());
        arrayDic.add(IncidentType);

        //Jobsite
        HashMap<String, String> jobsite= new HashMap< >();
        jobsite.put(mContext.getString(R.string.violation_detail_jobsite), v.getJobsite());
        arrayDic.add(jobsite);

        //status
        HashMap<String, String> status= new HashMap< >();
        status.put("Status", v.getStatus());
        arrayDic.add(status);

        //Building
        HashMap<String, String> building = new HashMap< >();
        building.put(mContext.getString(R.string.incident_building), v.getBuilding());
        arrayDic.add(building);

        //Code
        String code = v.getOsga();
        HashMap<String, String> codetext = new HashMap< >();
        // The safety code string is split at its first " - ". The part before it becomes the code
        // row, and the part after the three separator characters becomes the description row. For
        // "A12 - Guardrails", indexOf returns 3, giving "A12" and "Guardrails". The string must
        // contain " - ", since otherwise indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        codetext.put(mContext.getString(R.string.safety_code_text), code.substring(0,code.indexOf(" - ")));
        arrayDic.add(codetext);

        //code2
        HashMap<String, String> codetext2 = new HashMap< >();
        codetext2.put(mContext.getString(R.string.safety_code_description_text), code.substring(code.indexOf(" - ")+3));
        arrayDic.add(codetext2);

        //Trade
        HashMap<String, String> trade = new HashMap< >();
        trade.put(mContext.getString(R.string.incident_trade), v.getTrade());
        arrayDic.add(trade);

        //IncidentDateTime
        HashMap<String, String> incidentdate = new HashMap< >();
        incidentdate.put("Incident Date & Time", v.getIncidentDate());
        arrayDic.add(incidentdate);

        //Date Reported
        HashMap<String, String> daterep = new HashMap< >();
        daterep.put("Date Reported", v.getReported_date());
        arrayDic.add(daterep);

        // Affected person in Tz
        HashMap<String, String> affected_person_inTZ = new HashMap< >();
        affected_person_inTZ.put("Is Affected Party in TZ?  ", v.getIs_affected_party_in_tz());
        arrayDic.add(affected_person_inTZ);

        // Company Name of Affected Person
        HashMap<String, String> company_of_affected_person = new HashMap< >();
        company_of_affected_person.put("Company", v.getaffected_company_name());
        arrayDic.add(company_of_affected_person);

        // Affected Person Name
        HashMap<String, String> affected_person_name = new HashMap< >();
        affected_person_name.put("Name", v.getaffected_person_name());
        arrayDic.add(affected_person_name);

        // Responsible person in Tz
        HashMap<String, String> person_responsible_damage = new HashMap< >();
        person_responsible_damage.put("Is Responsible Party in TZ?  ", v.getIs_person_responsible_damage());
        arrayDic.add(person_responsible_damage);

        //Responsible Person Company Name
        HashMap<String, String> responsible_company_name = new HashMap< >();
        responsible_company_name.put("Responsible Company", v.getresponsible_contractor_name_damage());
        arrayDic.add(responsible_company_name);

        //Responsible Person Name
        HashMap<String, String> responsible_person_name = new HashMap< >();
        responsible_person_name.put("Responsible Party", v.getresponsible_person_name_damage());
        arrayDic.add(responsible_person_name);

        //Created By
        HashMap<String, String> createdBy= new HashMap< >();
        createdBy.put(mContext.getString(R.string.incident_createdby), v.getCreatedBy());
        arrayDic.add(createdBy);

        //Created
        HashMap<String, String> created = new HashMap< >();
        created.put("Created Date/Time", v.getCreated());
        arrayDic.add(created);

        //Platform
        HashMap<String, String> platform = new HashMap< >();
        platform.put(mContext.getString(R.string.platform), v.getPlatform());
        arrayDic.add(platform);


        //Incident Description
        HashMap<String, String> vAdditionalInfo = new HashMap< >();
        // Every '%' is escaped to '%25' before decoding, so decode turns it back into a literal
        // '%' and cannot fail on a bare percent sign, while '+' still becomes a space. For
        // example, "50%+done" becomes "50%25+done" and then "50% done".
        vAdditionalInfo.put("Incident Description", URLDecoder.decode(v.getAdditionalInfo().replace("%","%25")));
        arrayDic.add(vAdditionalInfo);
    }


    /**
     * Appends 17 recognition rows, starting with the correction date. It uses the same contractor
     * lookup, code split and decoding steps as the violation and observation fill methods.
     */
    private void fillRecognition(Object detail) {
        RecognitionDetail v = (RecognitionDetail) detail;

        //Date of Correction
        HashMap<String, String> vCorrectionDate = new HashMap< >();
        vCorrectionDate.put(mContext.getString(R.string.recognitiondate), v.getCorrectionDate());
        arrayDic.add(vCorrectionDate);

        //Jobsite
        HashMap<String, String> vJobsite = new HashMap< >();
        vJobsite.put(mContext.getString(R.string.recognition_detail_jobsite), String.valueOf(v.getJobsite()));
        arrayDic.add(vJobsite);

        //Subjobsite
        HashMap<String, String> vSubjobsite = new HashMap<>();
        vSubjobsite.put(mContext.getString(R.string.subjobsite_text), v.getSubjobsite());
        arrayDic.add(vSubjobsite);

        //Contractor
        Contractor contractor = Contractor.getContractorById(v.getContractorId());
        // Placeholder kept when the lookup gives no contractor: calling getName on null throws
        // NullPointerException, which is caught so the row still appears with this text.
        String contractorName = "** Error while getting Contractor. **";

        try {
            contractorName = contractor.getName();
        } catch (NullPointerException npe) {

        }

        HashMap<String, String> Contractor = new HashMap< >();
        Contractor.put(mContext.getString(R.string.incident_contractor),contractorName);
        arrayDic.add(Contractor);

        //Employee
        HashMap<String, String> vEmployee = new HashMap< >();
        vEmployee.put(mContext.getString(R.string.recognition_detail_employee), v.getEmployee());
        arrayDic.add(vEmployee);

        //Foreman
        HashMap<String, String> vForeman = new HashMap< >();
        // The foreman value is decoded without the '%' escaping used for the additional info.
        // Sequences such as %20 therefore become characters, '+' becomes a space, and a '%' not
        // followed by two hex digits makes decode throw IllegalArgumentException.
        vForeman.put(mContext.getString(R.string.recognition_detail_foreman), URLDecoder.decode(v.getForeman()));
        arrayDic.add(vForeman);

        //Building
        HashMap<String, String> vBuilding = new HashMap< >();
        vBuilding.put(mContext.getString(R.string.recognition_detail_building), v.getBuilding());
        arrayDic.add(vBuilding);

        //Floor
        HashMap<String, String> vFloor = new HashMap< >();
        vFloor.put(mContext.getString(R.string.incident_floor),v.getFloor());
        arrayDic.add(vFloor);

        //Code
        String code = v.getOsga();
        HashMap<String, String> codetext = new HashMap< >();
        // Same " - " split as in fillIncident; the value must contain the separator.
        codetext.put(mContext.getString(R.string.safety_code_text), code.substring(0,code.indexOf(" - ")));
        arrayDic.add(codetext);

        //code2
        HashMap<String, String> codetext2 = new HashMap< >();
        codetext2.put(mContext.getString(R.string.safety_code_description_text), code.substring(code.indexOf(" - ")+3));
        arrayDic.add(codetext2);

        //Priority
        HashMap<String, String> vPriority = new HashMap< >();
        vPriority.put(mContext.getString(R.string.priority_text), v.getPriority());
        arrayDic.add(vPriority);

        //Trade
        HashMap<String, String> vTrade = new HashMap< >();
        vTrade.put(mContext.getString(R.string.recognition_detail_trade), v.getTrade());
        arrayDic.add(vTrade);

        //AdditionalInfo
        HashMap<String, String> vAdditionalInfo = new HashMap< >();
        // Same '%' escaping as in fillIncident, so literal percent signs survive and '+' becomes a
        // space.
        vAdditionalInfo.put(mContext.getString(R.string.recognition_detail_additionalInfo), URLDecoder.decode(v.getAdditionalInfo().replace("%","%25")));
        arrayDic.add(vAdditionalInfo);

        //Created By
        HashMap<String, String> vCreatedBy= new HashMap< >();
        vCreatedBy.put(mContext.getString(R.string.recognition_detail_createdBy), v.getCreatedBy());
        arrayDic.add(vCreatedBy);

        //Created
        HashMap<String, String> vCreated = new HashMap< >();
        vCreated.put("Created Date/Time", v.getCreated());
        arrayDic.add(vCreated);

        //Updated
        HashMap<String, String> vUpdated = new HashMap< >();
        vUpdated.put("Updated Date/Time", v.getUpdated());
        arrayDic.add(vUpdated);

        //Platform
        HashMap<String, String> platform = new HashMap< >();
        platform.put(mContext.getString(R.string.platform), v.getPlatform());
        arrayDic.add(platform);
    }

    /**
     * Appends 17 observation rows; compared with the violation rows, it has a coaching row and no
     * correction date row.
     */
    private void fillObservation(Object detail) {
        ObservationDetail v = (ObservationDetail) detail;

        //Jobsite
        HashMap<String, String> vJobsite = new HashMap< >();
        vJobsite.put(mContext.getString(R.string.violation_detail_jobsite), String.valueOf(v.getJobsite()));
        arrayDic.add(vJobsite);

        //Subjobsite
        HashMap<String, String> vSubjobsite = new HashMap<>();
        vSubjobsite.put(mContext.getString(R.string.subjobsite_text),v.getSubjobsite());
        arrayDic.add(vSubjobsite);

        //Contractor
        Contractor contractor = Contractor.getContractorById(v.getContractorId());
        String contractorName = "** Error while getting Contractor. **";

        try {
            contractorName = contractor.getName();
        } catch (NullPointerException npe) {

        }

        HashMap<String, String> Contractor = new HashMap< >();
        Contractor.put(mContext.getString(R.string.incident_contractor),contractorName );
        arrayDic.add(Contractor);

        //Employee
        HashMap<String, String> vEmployee = new HashMap< >();
        vEmployee.put(mContext.getString(R.string.violation_detail_employee), v.getEmployee());
        arrayDic.add(vEmployee);

        //Foreman
        HashMap<String, String> vForeman = new HashMap< >();
        vForeman.put(mContext.getString(R.string.violation_detail_foreman), URLDecoder.decode(v.getForeman()));
        arrayDic.add(vForeman);

        //Building
        HashMap<String, String> vBuilding = new HashMap< >();
        vBuilding.put(mContext.getString(R.string.violation_detail_building), v.getBuilding());
        arrayDic.add(vBuilding);

        //Floor
        HashMap<String, String> vFloor = new HashMap< >();
        vFloor.put(mContext.getString(R.string.incident_floor),v.getFloor());
        arrayDic.add(vFloor);

        //Code
        String code = v.getOsga();
        HashMap<String, String> codetext = new HashMap< >();
        codetext.put(mContext.getString(R.string.safety_code_text), code.substring(0,code.indexOf(" - ")));
        arrayDic.add(codetext);

        //code2
        HashMap<String, String> codetext2 = new HashMap< >();
        codetext2.put(mContext.getString(R.string.safety_code_description_text), code.substring(code.indexOf(" - ")+3));
        arrayDic.add(codetext2);

        //Priority
        HashMap<String, String> vPriority = new HashMap< >();
        vPriority.put(mContext.getString(R.string.priority_text), v.getPriority());
        arrayDic.add(vPriority);

        //Trade
        HashMap<String, String> vTrade = new HashMap< >();
        vTrade.put(mContext.getString(R.string.violation_detail_trade), v.getTrade());
        arrayDic.add(vTrade);

        //AdditionalInfo
        HashMap<String, String> vAdditionalInfo = new HashMap< >();
        vAdditionalInfo.put(mContext.getString(R.string.violation_detail_additionalInfo), URLDecoder.decode(v.getAdditionalInfo().replace("%","%25")));
        arrayDic.add(vAdditionalInfo);

        //Coaching
        HashMap<String, String> vCoaching= new HashMap< >();
        // Coaching text gets the same '%' escaping as the additional info, so its percent signs
        // are shown literally.
        vCoaching.put(mContext.getString(R.string.violation_detail_coaching), URLDecoder.decode(v.getCoachingProvider().replace("%","%25")));
        arrayDic.add(vCoaching);

        //Created By
        HashMap<String, String> vCreatedBy= new HashMap< >();
        vCreatedBy.put(mContext.getString(R.string.violation_detail_createdBy), v.getCreatedBy());
        arrayDic.add(vCreatedBy);

        //Created
        HashMap<String, String> vCreated = new HashMap< >();
        vCreated.put("Created Date/Time", v.getCreated());
        arrayDic.add(vCreated);

        //Updated
        HashMap<String, String> vUpdated = new HashMap< >();
        vUpdated.put("Updated Date/Time", v.getUpdated());
        arrayDic.add(vUpdated);

        //Platform
        HashMap<String, String> platform = new HashMap< >();
        platform.put(mContext.getString(R.string.platform), v.getPlatform());
        arrayDic.add(platform);
    }

    /**
     * Appends 17 violation rows, with the correction date placed right after the additional info.
     */
    private void fillViolation (Object detail) {
        ViolationDetail v = (ViolationDetail) detail;

        //Jobsite
        HashMap<String, String> vJobsite = new HashMap< >();
        vJobsite.put(mContext.getString(R.string.violation_detail_jobsite), String.valueOf(v.getJobsite()));
        arrayDic.add(vJobsite);

        //Subjobsite
        HashMap<String, String> vSubjobiste = new HashMap<>();
        vSubjobiste.put(mContext.getString(R.string.subjobsite_text),v.getSubjobsite());
        arrayDic.add(vSubjobiste);

        //Contractor
        Contractor contractor = Contractor.getContractorById(v.getContractorId());
        String contractorName = "** Error while getting Contractor. **";

        try {
            contractorName = contractor.getName();
        } catch (NullPointerException npe) {

        }

        HashMap<String, String> Contractor = new HashMap< >();
        Contractor.put(mContext.getString(R.string.incident_contractor),contractorName);
        arrayDic.add(Contractor);

        //Employee
        HashMap<String, String> vEmployee = new HashMap< >();
        vEmployee.put(mContext.getString(R.string.violation_detail_employee), v.getEmployee());
        arrayDic.add(vEmployee);

        //Foreman
        HashMap<String, String> vForeman = new HashMap< >();
        vForeman.put(mContext.getString(R.string.violation_detail_foreman), URLDecoder.decode(v.getForeman()));
        arrayDic.add(vForeman);

        //Building
        HashMap<String, String> vBuilding = new HashMap< >();
        vBuilding.put(mContext.getString(R.string.violation_detail_building), v.getBuilding());
        arrayDic.add(vBuilding);

        //Floor
        HashMap<String, String> vFloor = new HashMap< >();
        vFloor.put(mContext.getString(R.string.incident_floor),v.getFloor());
        arrayDic.add(vFloor);

        //Code
        String code = v.getOsga();
        HashMap<String, String> codetext = new HashMap< >();
        codetext.put(mContext.getString(R.string.safety_code_text), code.substring(0,code.indexOf(" - ")));
        arrayDic.add(codetext);

        //code2
        HashMap<String, String> codetext2 = new HashMap< >();
        codetext2.put(mContext.getString(R.string.safety_code_description_text), code.substring(code.indexOf(" - ")+3));
        arrayDic.add(codetext2);

        //Priority
        HashMap<String, String> vPriority = new HashMap< >();
        vPriority.put(mContext.getString(R.string.priority_text), v.getPriority());
        arrayDic.add(vPriority);

        //Trade
        HashMap<String, String> vTrade = new HashMap< >();
        vTrade.put(mContext.getString(R.string.violation_detail_trade), v.getTrade());
        arrayDic.add(vTrade);

        //AdditionalInfo
        HashMap<String, String> vAdditionalInfo = new HashMap< >();
        vAdditionalInfo.put(mContext.getString(R.string.violation_detail_additionalInfo), URLDecoder.decode(v.getAdditionalInfo().replace("%","%25")));
        arrayDic.add(vAdditionalInfo);

        //Correction Date
        HashMap<String, String> vCorrectionDate = new HashMap< >();
        vCorrectionDate.put(mContext.getString(R.string.violation_detail_correctionDate), v.getCorrectionDate());
        arrayDic.add(vCorrectionDate);

        //Created By
        HashMap<String, String> vCreatedBy= new HashMap< >();
        vCreatedBy.put(mContext.getString(R.string.violation_detail_createdBy), v.getCreatedBy());
        arrayDic.add(vCreatedBy);

        //Created
        HashMap<String, String> vCreated = new HashMap< >();
        vCreated.put("Created Date/Time", v.getCreated());
        arrayDic.add(vCreated);

        //Updated
        HashMap<String, String> vUpdated = new HashMap< >();
        vUpdated.put("Updated Date/Time", v.getUpdated());
        arrayDic.add(vUpdated);

        //Platform
        HashMap<String, String> platform = new HashMap< >();
        platform.put(mContext.getString(R.string.platform), v.getPlatform());
        arrayDic.add(platform);
    }

    /**
     * Chooses the fill method by the type code; a code outside 0 to 3 matches no case, which
     * leaves arrayDic empty and the list without rows. Rows are appended without clearing, so a
     * second call would add every row again.
     */
    private void fillArrayDic(Object detail) {

        switch (type){
            case 0: //Violations
                fillViolation(detail);
                break;

            case 1: //Recognition
                fillRecognition(detail);
                break;

            case 2: //Incidents
                fillIncident(detail);
                break;

            case 3: //Observations
                fillObservation(detail);
                break;
        }



    }


    /**
     * Inflates the row layout only when no recycled view is passed in and stores a ViewHolder as
     * its tag. A recycled view must come from this adapter so that its tag is a ViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecordDetailsListAdapter.ViewHolder holder;

        if (convertView == null) {
            holder = new RecordDetailsListAdapter.ViewHolder();

            // The parent is passed with attachToRoot false, so the row gets layout params from the
            // list while the list itself attaches the view.
            convertView = mInflater.inflate(R.layout.adapter_record_details_list, parent, false);
            holder.titulo = (TextView) convertView.findViewById(R.id.lblRecDetTitle);
            holder.descripcion = (TextView) convertView.findViewById(R.id.lblRecDetDesc);

            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (RecordDetailsListAdapter.ViewHolder) convertView.getTag();
        }

        String label = "";
        String value = "";

        // Each row map holds a single entry, so this loop runs once and sets the title to the
        // label and the description to the value.
        for (Map.Entry<String, String> entry : arrayDic.get(position).entrySet()) {
            label = entry.getKey();
            value = entry.getValue();
            holder.titulo.setText(label);
            holder.descripcion.setText(value);
        }

        return convertView;
    }
}
