/*
 * Builds the adapters for the drop-down lists on a new-issue form, reading rows from local model
 * classes off the main thread. The activity holds one ArrayAdapter field per list. The inner
 * AsyncTask picks a list by its typeList code, queries the matching model class, and stores the
 * new adapter in the matching activity field. It also returns that adapter as its result. Some
 * lists depend on an earlier choice: buildings and sub-jobsites use the "jobsite" preference,
 * foremen use selectedContractor, and floors, areas and safety-code subsections use the task's
 * parentId.
 */
package com.jalmebex.whitingturner.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.ReportCategory;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Area;
import com.jalmebex.whitingturner.model.BodyPart;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.CausationFactors;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.InjuryType;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.ReportTopic;
import com.jalmebex.whitingturner.model.ReportType;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is the shared state for the background task below: the task reads prefs and
 * selectedContractor from it and writes into its adapter fields, so those fields hold whatever
 * list was built last for each code.
 */
public class NewIssue extends AppCompatActivity implements
        WebServiceCallback,
        View.OnClickListener,
        IAffectedEmployee,
        IContractor,
        IIncident

{
    /**
     * Activity-level context; the inner task declares its own mContext with the same name, and
     * inside the task that field hides this one.
     */
    private Context mContext;
    /**
     * Preferences read for the "jobsite" key by the building, foreman and sub-jobsite lists; a
     * stored value of 0 is treated as no jobsite selected.
     */
    private SharedPreferences prefs;
    /**
     * Holds the building list built by typeList 1, with a blank Building first.
     */
    private ArrayAdapter<Building> dataAdapter;
    private ArrayAdapter<Priority> listPriorityAdapter;
    private ArrayAdapter<ReportCategory> listCategoriesAdapter;
    private ArrayAdapter<SubJobsite> listSubJobsitesAdapter;
    private ArrayAdapter<Trade> tradeAdapter;
    private ArrayAdapter<User> employeeAdapter;
    private ArrayAdapter<CausationFactors> listCausationAdapter;
    /**
     * The safety-code adapters come in three parallel sets of parent, subsection and dynamic
     * subsection, filled by typeList 4 to 6, 24 to 26 and 27 to 29. This keeps each set's choices
     * separate from the other two.
     */
    private ArrayAdapter<SafetyCode> oshaAdapter;
    private ArrayAdapter<SafetyCode> subsectionAdapter;
    /**
     * Written by typeList 6 and also by typeList 10, so it holds the list from whichever of those
     * two ran last.
     */
    private ArrayAdapter<SafetyCode> dinamicSubsectionAdapter;
    private ArrayAdapter<ReportTopic> reportTopic;
    private ArrayAdapter<SafetyCode> oshaIncidentAdapter;
    private ArrayAdapter<SafetyCode> subsectionIncidentAdapter;
    private ArrayAdapter<SafetyCode> dinamicIncidentSubsectionAdapter;
    private ArrayAdapter<SafetyCode> oshaObservationAdapter;
    private ArrayAdapter<SafetyCode> subsectionObservationAdapter;
    private ArrayAdapter<SafetyCode> dinamicObservationSubsectionAdapter;
    private ArrayAdapter<BodyPart> bodypart;
    private ArrayAdapter<InjuryType> injuryAdapter;
    private ArrayAdapter<ReportType> reportTypeAdapter;
    private ArrayAdapter<Area> areaAdapter;
    private ArrayAdapter<Contractor> contractorAdapter;
    /**
     * Three floor adapters (typeList 12, 20 and 21) are built from the same building query but
     * kept apart, so each floor spinner keeps its own list.
     */
    private ArrayAdapter<Floor> floorAdapter;
    private ArrayAdapter<Floor> floorObservationAdapter;
    private ArrayAdapter<Floor> floorRecgViolationAdapter;
    private ArrayAdapter<String> lostTimeAdapter;
    /**
     * Static source for typeList 23. It is copied in array order, so spinner position 1 is "Yes"
     * and position 2 is "No".
     */
    private static String[] incidentRadioProperties={"","Yes","No"};
    /**
     * Read by typeList 3 to choose which foremen to list; while it is null, the foreman list holds
     * only its placeholder entry.
     */
    private Contractor selectedContractor;



    /**
     * Non-static inner task, so it can reach the enclosing activity's prefs, selectedContractor
     * and adapter fields. It takes no input and reports no progress, and its result is the adapter
     * it built, or null. AsyncTask delivers that result to onPostExecute on the main thread.
     */
    private class FillSelectItemsInBackground extends AsyncTask<Void,Void,ArrayAdapter>
    {

        /**
         * Selects which switch branch in doInBackground runs; values 0 to 15 and 20 to 30 are
         * handled.
         */
        private int typeList;
        private Spinner list;
        /**
         * Context passed to every ArrayAdapter built by this task; it hides the activity field of
         * the same name.
         */
        private Context mContext;
        /**
         * Key of the parent row for dependent lists. For cases 5, 6, 10 and 25 to 29 it is a
         * parent safety-code id. Cases 12, 20 and 21 use it as a building id, and case 14 uses it
         * as a floor id. Other cases ignore it.
         */
        private Long parentId;

        /**
         * Does nothing beyond the superclass call; no UI state is prepared before the background
         * work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // Builds and stores the spinner adapter selected by typeList
        @Override
        protected ArrayAdapter doInBackground(Void... voids) {

            // Every handled case builds a fresh LinkedList, wraps it in an adapter with the same
            // item and drop-down layouts, stores it in an activity field and returns it. Codes 16
            // to 19 and anything above 30 fall through to the null return.
            switch (typeList)

            {
                case 0:

                    // The cast requires GetAllReportCategories to return a LinkedList at runtime;
                    // any other List type would throw ClassCastException here.
                    LinkedList<ReportCategory> listCategories =
                            (LinkedList<ReportCategory>) GetAllReportCategories();
                    listCategoriesAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_new_issue,
                            listCategories);
                    listCategoriesAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listCategoriesAdapter;
                case 1:

                    List<Building> builds;

                    // A jobsite of 0 means no jobsite is stored. For example, with "jobsite" unset
                    // the default 0 is returned and every building is listed. With "jobsite" = 12,
                    // only that jobsite's buildings are listed.
                    if(prefs.getLong("jobsite",0)!=0)
                    {
                        builds=Building.getBuildingsForJobsite(prefs.getLong("jobsite",0));
                    }
                    else
                    {
                        builds=Building.getAll();
                    }

                    LinkedList<Building> linkedListBuild = new LinkedList<>();
                    // The blank building goes in before the query results, so it is always at
                    // position 0 even when no buildings are found. In that case the spinner holds
                    // exactly one entry.
                    linkedListBuild.add(Building.getEmptyBuilding());
                    for(int k=0;k<builds.size();k++)
                    {
                        linkedListBuild.add(builds.get(k));
                    }
                    //Fill the spinners
                    Log.i("BUILDINGS",String.valueOf(builds.size()));
                    // The logged count is the query size, one less than the adapter's item count
                    // because of the blank entry.
                    dataAdapter = new ArrayAdapter<Building>(mContext, R.layout.spinner_new_issue,linkedListBuild);

                    dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return dataAdapter;

                case 2:
                    LinkedList<Trade> linkedListTrades = new LinkedList<>();

                    List<Trade> trades = Trade.getAll();

                    // As with buildings, the blank trade is always present at position 0, so an
                    // empty trade table still yields a one-entry list.
                    linkedListTrades.add(Trade.getEmptyTrade());

                    for(int k=0;k<trades.size();k++)
                    {
                        linkedListTrades.add(trades.get(k));
                    }

                    //Filling the spinner
                    tradeAdapter = new ArrayAdapter<Trade>(mContext, R.layout.spinner_new_issue,linkedListTrades);

                    tradeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return tradeAdapter;

                case 3:

                    // The primitive long from preferences is boxed here; with no jobsite stored it
                    // is 0L.
                    Long n_jobsiteID = prefs.getLong("jobsite",0);

                    LinkedList<User> linkedListUsers = new LinkedList<>();

                    // Placeholder user placed first so the spinner starts blank; it is added even
                    // when no contractor is selected.
                    linkedListUsers.add(new User(0L,1,"",0,"","","","","","","0",0,0));

                    if(selectedContractor!=null)
                    {
                        // Only runs once a contractor has been chosen; foremen are filtered by
                        // both the current jobsite and that contractor.
                        List<User> users = User.getAllForemanWithJobsiteAndContractotID(n_jobsiteID,selectedContractor);
                        // Sorts the returned list in place by User's natural ordering before
                        // copying it, so that list must be modifiable.
                        java.util.Collections.sort(users);
                        linkedListUsers.addAll(users);
                    }
                    employeeAdapter = new ArrayAdapter<User>(mContext, R.layout.spinner_new_issue, linkedListUsers);
                    employeeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return employeeAdapter;

                case 4:

                    LinkedList<SafetyCode> linkedListOsha = new LinkedList<>();
                    List<SafetyCode> oshaList = SafetyCode.getParents();
                    Log.i("SIZE",String.valueOf(oshaList.size()));
                    for(int k=0;k<oshaList.size();k++)
                    {
                        linkedListOsha.add(oshaList.get(k));
                    }
                    // Sorting happens before the placeholder is added so that addFirst keeps it at
                    // index 0. Sorting after adding it would move the placeholder to wherever its
                    // ordering put it.
                    java.util.Collections.sort(linkedListOsha);
                    linkedListOsha.addFirst(getDummySafetyCode());
                    oshaAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListOsha);
                    oshaAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return oshaAdapter;


                case 5:

                    LinkedList<SafetyCode> linkedListSub = new LinkedList<>();
                    // Children of the selected parent code. The placeholder on the next step is
                    // added unconditionally, so a parent with no children still gives a one-entry
                    // list.
                    List<SafetyCode> subList = SafetyCode.getChildrenForId(parentId);

                    linkedListSub.add(getDummySafetyCode());

                    if(subList.size()!=0) {

                        for(int k=0;k<subList.size();k++)
                        {
                            linkedListSub.add(subList.get(k));
                        }

                    }

                    subsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSub);
                    subsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return subsectionAdapter;

                case 6:
                    // Same construction as case 5, but stored in the dynamic-subsection field so
                    // that a second, deeper level of codes can be listed separately.
                    LinkedList<SafetyCode> linkedListDinamicSub = new LinkedList<>();
                    List<SafetyCode> dinamicSubList = SafetyCode.getChildrenForId(parentId);

                    linkedListDinamicSub.add(getDummySafetyCode());

                    if(dinamicSubList.size()!=0) {

                        for(int k=0;k<dinamicSubList.size();k++)
                        {
                            linkedListDinamicSub.add(dinamicSubList.get(k));
                        }
                    }
                    dinamicSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListDinamicSub);
                    dinamicSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return dinamicSubsectionAdapter;
                case 7:

                    LinkedList<ReportTopic> linkedListReportTopic = new LinkedList<>();
                    List<ReportTopic> reportTopicList = ReportTopic.getAll();
                    // Unlike buildings and trades, the blank topic is only added when topics
                    // exist. An empty table gives an adapter with zero entries, not one blank
                    // entry.
                    if(reportTopicList.size()!=0) {

                        linkedListReportTopic.add(ReportTopic.getEmptyReportTopic());

                        for(int k=0;k<reportTopicList.size();k++)
                        {
                            linkedListReportTopic.add(reportTopicList.get(k));
                        }
                    }

                    reportTopic = new  ArrayAdapter<ReportTopic>(mContext, R.layout.spinner_new_issue, linkedListReportTopic);
                    reportTopic.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return reportTopic;

                case 8:
                    LinkedList<BodyPart> linkedListBodyPart = new LinkedList<>();
                    List<BodyPart> bodyPartList = BodyPart.getAll();

                    // Blank body part only added when at least one body part exists; with none,
                    // the spinner is empty.
                    if(bodyPartList.size()!=0) {

                        linkedListBodyPart.add(BodyPart.getEmptyBodyPart());

                        for(int k=0;k<bodyPartList.size();k++)
                        {
                            linkedListBodyPart.add(bodyPartList.get(k));
                        }
                    }

                    bodypart = new  ArrayAdapter<BodyPart>(mContext, R.layout.spinner_new_issue, linkedListBodyPart);
                    bodypart.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return bodypart;

                case 9:
                    LinkedList<InjuryType> linkedListInjuryType = new LinkedList<>();
                    List<InjuryType> injuryTypeList = InjuryType.getAll();

                    // Blank injury type only added when injury types exist, so the adapter is
                    // empty rather than one blank row when the table is empty.
                    if(injuryTypeList.size()!=0) {

                        linkedListInjuryType.add(InjuryType.getEmptyInjuryType());

                        for(int k=0;k<injuryTypeList.size();k++)
                        {
                            linkedListInjuryType.add(injuryTypeList.get(k));
                        }
                    }

                    injuryAdapter = new  ArrayAdapter<InjuryType>(mContext, R.layout.spinner_new_issue, linkedListInjuryType);
                    injuryAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return injuryAdapter;

                case 10:
                    // Unlike cases 5 and 6, no placeholder is added, so the first child code is at
                    // position 0. With no children, the adapter has no entries.
                    LinkedList<SafetyCode> linkedListSafety = new LinkedList<>();
                    List<SafetyCode> safetyList = SafetyCode.getChildrenForId(parentId);

                    if(safetyList.size()!=0) {

                        for(int k=0;k<safetyList.size();k++)
                        {
                            linkedListSafety.add(safetyList.get(k));
                        }
                    }
                    dinamicSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSafety);
                    dinamicSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return dinamicSubsectionAdapter;

                case 11:

                    // No placeholder is added, so with contractors present the first one is at
                    // position 0 and an empty table gives an empty list.
                    LinkedList<Contractor> linkedListContractor = new LinkedList<>();
                    List<Contractor> contractorlist = Contractor.getAll();

                    if(contractorlist.size()!=0) {

                        for(int k=0;k<contractorlist.size();k++)
                        {
                            linkedListContractor.add(contractorlist.get(k));
                        }
                    }
                    contractorAdapter = new ArrayAdapter<Contractor>(mContext, R.layout.spinner_new_issue, linkedListContractor);
                    contractorAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return contractorAdapter;

                case 12:

                    LinkedList<Floor> linkedListFloor = new LinkedList<>();
                    Log.i("TEST","Ingreso");
                    // Floors of the building whose id is in parentId. The blank floor is only
                    // added when floors exist: two floors give three entries, and no floors give
                    // zero.
                    List<Floor> floorList = Floor.getByBuildingId(parentId);
                    if(floorList.size()!=0) {
                        linkedListFloor.add(Floor.getEmptyFloor());
                        for(int k=0;k<floorList.size();k++)
                        {
                            linkedListFloor.add(floorList.get(k));
                        }
                    }

                    floorAdapter = new ArrayAdapter<Floor>(mContext, R.layout.spinner_new_issue, linkedListFloor);
                    floorAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return floorAdapter;

                case 13:
                    // Blank report type is only added when the query returns rows; an empty table
                    // yields an empty adapter.
                    LinkedList<ReportType> linkedListReportType = new LinkedList<>();
                    List<ReportType> reportTypeList = ReportType.getAll();

                    if(reportTypeList.size()!=0) {

                        linkedListReportType.add(ReportType.getEmptyReportType());

                        for(int k=0;k<reportTypeList.size();k++)
                        {
                            linkedListReportType.add(reportTypeList.get(k));
                        }
                    }

                    reportTypeAdapter = new  ArrayAdapter<ReportType>(mContext, R.layout.spinner_new_issue, linkedListReportType);
                    reportTypeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return reportTypeAdapter;

                case 14:

                    LinkedList<Area> linkedListArea = new LinkedList<>();
                    // Areas of the floor whose id is in parentId. As with floors, the blank area
                    // appears only when at least one area exists.
                    List<Area> areaList = Area.getAreaForFloor(parentId);
                    if(areaList.size()!=0) {

                        linkedListArea.add(Area.getEmptyArea());
                        for(int k=0;k<areaList.size();k++)
                        {
                            linkedListArea.add(areaList.get(k));
                        }
                    }


                    areaAdapter = new ArrayAdapter<Area>(mContext, R.layout.spinner_new_issue, linkedListArea);
                    areaAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return areaAdapter;
                case 15:
                    LinkedList<SubJobsite> linkedListSubJobsite = new LinkedList<>();
                    // The blank sub-jobsite is added before querying, so it is present even when
                    // the jobsite has none or no jobsite is stored.
                    linkedListSubJobsite.add(SubJobsite.getEmptySubJobsite());

                    // Uses the same "jobsite" preference as the building list; with the default 0,
                    // this queries sub-jobsites for jobsite 0.
                    List<SubJobsite> subJobsiteList = SubJobsite.getAllByJobsite(prefs.getLong("jobsite", 0));

                    int size = subJobsiteList.size();
                    if (size > 0) {
                        for (int k = 0; k < size; k++) {
                            linkedListSubJobsite.add(subJobsiteList.get(k));
                        }
                    }

                    listSubJobsitesAdapter = new ArrayAdapter<SubJobsite>(mContext, R.layout.spinner_new_issue, linkedListSubJobsite);
                    listSubJobsitesAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listSubJobsitesAdapter;

                case 20:
                    // Same floor query as case 12 but stored in the observation floor field, so
                    // this spinner's list does not replace the one from case 12.
                    LinkedList<Floor> linkedListFloorObs = new LinkedList<>();
                    Log.i("TEST","Ingreso");
                    List<Floor> floorListObs = Floor.getByBuildingId(parentId);
                    if(floorListObs.size()!=0) {
                        linkedListFloorObs.add(Floor.getEmptyFloor());
                        for(int k=0;k<floorListObs.size();k++)
                        {
                            linkedListFloorObs.add(floorListObs.get(k));
                        }
                    }

                    floorObservationAdapter = new ArrayAdapter<Floor>(mContext, R.layout.spinner_new_issue, linkedListFloorObs);
                    floorObservationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return floorObservationAdapter;

                case 21:
                    // Third copy of the floor query, stored in its own field so this spinner's
                    // list is kept apart from cases 12 and 20.
                    LinkedList<Floor> linkedListFloorViolation = new LinkedList<>();
                    Log.i("TEST","Ingreso");
                    List<Floor> floorViolationObs = Floor.getByBuildingId(parentId);
                    if(floorViolationObs.size()!=0) {
                        linkedListFloorViolation.add(Floor.getEmptyFloor());
                        for(int k=0;k<floorViolationObs.size();k++)
                        {
                            linkedListFloorViolation.add(floorViolationObs.get(k));
                        }
                    }

                    floorRecgViolationAdapter = new ArrayAdapter<Floor>(mContext, R.layout.spinner_new_issue, linkedListFloorViolation);
                    floorRecgViolationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return floorRecgViolationAdapter;

                case 22:
                    // Blank causation factor is only added when factors exist; zero rows give an
                    // empty adapter.
                    LinkedList<CausationFactors> linkedListCausationFactors = new LinkedList<>();
                    List<CausationFactors> causationFactorsList = CausationFactors.getAll();
                    if(causationFactorsList.size()!=0) {

                        linkedListCausationFactors.add(CausationFactors.getEmptyCausation());

                        for(int k=0;k<causationFactorsList.size();k++)
                        {
                            linkedListCausationFactors.add(causationFactorsList.get(k));
                        }
                    }

                    listCausationAdapter = new ArrayAdapter<CausationFactors>(mContext,R.layout.spinner_new_issue,linkedListCausationFactors);
                    listCausationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listCausationAdapter;

                case 23:
                    // The list is built from the static array rather than a query, so it always
                    // has exactly three entries.
                    LinkedList<String> linkedListLostTime = new LinkedList<>();
                    for(int k=0;k<incidentRadioProperties.length;k++)
                    {
                        linkedListLostTime.add(incidentRadioProperties[k]);
                    }
                    lostTimeAdapter = new ArrayAdapter<String>(mContext,R.layout.spinner_new_issue,linkedListLostTime);
                    lostTimeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return lostTimeAdapter;

                case 24:

                    // Incident copy of case 4: parents sorted first, then the placeholder put at
                    // the front, stored in the incident field.
                    LinkedList<SafetyCode> linkedListOhsaIncident = new LinkedList<>();
                    List<SafetyCode> oshaIncidentList = SafetyCode.getParents();
                    Log.i("SIZE",String.valueOf(oshaIncidentList.size()));
                    for(int k=0;k<oshaIncidentList.size();k++)
                    {
                        linkedListOhsaIncident.add(oshaIncidentList.get(k));
                    }
                    java.util.Collections.sort(linkedListOhsaIncident);
                    linkedListOhsaIncident.addFirst(getDummySafetyCode());
                    oshaIncidentAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListOhsaIncident);
                    oshaIncidentAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return oshaIncidentAdapter;

                case 25:

                    LinkedList<SafetyCode> linkedListSubIncident = new LinkedList<>();
                    // Incident copy of case 5; the placeholder is always present, so a parent with
                    // no children gives one entry.
                    List<SafetyCode> subListIncident = SafetyCode.getChildrenForId(parentId);

                    linkedListSubIncident.add(getDummySafetyCode());

                    if(subListIncident.size()!=0) {

                        for(int k=0;k<subListIncident.size();k++)
                        {
                            linkedListSubIncident.add(subListIncident.get(k));
                        }

                    }

                    subsectionIncidentAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSubIncident);
                    subsectionIncidentAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return subsectionIncidentAdapter;

                case 26:
                    // Incident copy of case 6, stored in its own field so it does not replace the
                    // general dynamic subsection list.
                    LinkedList<SafetyCode> linkedListDinamicSubIncident = new LinkedList<>();
                    List<SafetyCode> dinamicSubListIncident = SafetyCode.getChildrenForId(parentId);

                    linkedListDinamicSubIncident.add(getDummySafetyCode());

                    if(dinamicSubListIncident.size()!=0) {

                        for(int k=0;k<dinamicSubListIncident.size();k++)
                        {
                            linkedListDinamicSubIncident.add(dinamicSubListIncident.get(k));
                        }
                    }
                    dinamicIncidentSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListDinamicSubIncident);
                    dinamicIncidentSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return dinamicIncidentSubsectionAdapter;

                case 27:

                    // Observation copy of case 4: sorted parents with the placeholder forced to
                    // index 0 after sorting.
                    LinkedList<SafetyCode> linkedListOshaObservation = new LinkedList<>();
                    List<SafetyCode> oshaListObservation = SafetyCode.getParents();
                    Log.i("SIZE",String.valueOf(oshaListObservation.size()));
                    for(int k=0;k<oshaListObservation.size();k++)
                    {
                        linkedListOshaObservation.add(oshaListObservation.get(k));
                    }
                    java.util.Collections.sort(linkedListOshaObservation);
                    linkedListOshaObservation.addFirst(getDummySafetyCode());
                    oshaObservationAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListOshaObservation);
                    oshaObservationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return oshaObservationAdapter;


                case 28:

                    LinkedList<SafetyCode> linkedListSubObservation = new LinkedList<>();
                    // Observation copy of case 5, always starting with the placeholder.
                    List<SafetyCode> subListObservation = SafetyCode.getChildrenForId(parentId);

                    linkedListSubObservation.add(getDummySafetyCode());

                    if(subListObservation.size()!=0) {

                        for(int k=0;k<subListObservation.size();k++)
                        {
                            linkedListSubObservation.add(subListObservation.get(k));
                        }

                    }

                    subsectionObservationAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSubObservation);
                    subsectionObservationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return subsectionObservationAdapter;

                case 29:
                    LinkedList<SafetyCode> linkedListDinamicObservation = new LinkedList<>();
                    // Observation copy of case 6, stored in the observation dynamic-subsection
                    // field.
                    List<SafetyCode> dinamicSubListOservation = SafetyCode.getChildrenForId(parentId);

                    linkedListDinamicObservation.add(getDummySafetyCode());

                    if(dinamicSubListOservation.size()!=0) {

                        for(int k=0;k<dinamicSubListOservation.size();k++)
                        {
                            linkedListDinamicObservation.add(dinamicSubListOservation.get(k));
                        }
                    }
                    dinamicObservationSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListDinamicObservation);
                    dinamicObservationSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return dinamicObservationSubsectionAdapter;

                case 30:
                    LinkedList<Priority> linkedListPriority = new LinkedList<>();
                    List<Priority> priorityList = Priority.getAll();

                    // Blank priority is only added when priorities exist; an empty table gives an
                    // adapter with no entries.
                    if(priorityList.size()!=0){
                        linkedListPriority.add(Priority.getEmptyPriority());

                        for(int k=0;k<priorityList.size();k++ ){
                            linkedListPriority.add(priorityList.get(k));
                        }
                    }

                    listPriorityAdapter= new ArrayAdapter<Priority>(mContext,R.layout.spinner_new_issue,linkedListPriority);
                    listPriorityAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listPriorityAdapter;
            }

            // Reached only for codes without a case; no activity field is changed, and the code
            // that receives the result must cope with null.
            return null;
        }


    }
}
