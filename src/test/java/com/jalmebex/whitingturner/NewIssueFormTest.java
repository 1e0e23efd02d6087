/*
 * Tests the NewIssue form: the type spinner that switches among three report layouts, the spinners
 * filled from the synced database and chained to the choice above them, the picker dialogs that
 * fill labels, and opening a stored case to edit it. It uses NewIssueScreen's helpers and its form
 * and controller fields. Expected lists are the item texts joined by "|" as items returns them, so
 * a leading "|" stands for an empty first entry.
 */
package com.jalmebex.whitingturner;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.NewIssue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NewIssueFormTest extends NewIssueScreen {

    /**
     * Exactly one of the three layouts must be VISIBLE, and the other two GONE rather than
     * INVISIBLE.
     */
    private void assertFormShown(int shown) {
        for (int id : new int[]{R.id.violationRecognition, R.id.contentIncidentReport, R.id.contentObservationReport})
            assertEquals(id == shown ? View.VISIBLE : View.GONE, form.findViewById(id).getVisibility());
    }

    /**
     * Polls, since a list may fill only after the pick that drives it.
     */
    private void assertList(Spinner list, String expected) {
        waitFor("the list " + expected, () -> items(list.getAdapter()).equals(expected));
    }

    @Test
    public void choosingATypeShowsItsFormAndAChangeOfAFilledFormAsksFirst() {
        open("Recognition");
        Spinner types = spinner(R.id.listCategoriesReports);
        assertEquals("Violation|Recognition|Incident|Observation", items(types.getAdapter()));
        assertEquals("Recognition", types.getSelectedItem().toString());
        assertFormShown(R.id.violationRecognition);
        // For a recognition the correction date cannot be edited.
        assertFalse(form.findViewById(R.id.correctionDateInput).isEnabled());

        pick(types, "Incident");
        assertFormShown(R.id.contentIncidentReport);
        // The incident form hides the attachment area, and the observation form below shows it.
        assertEquals(View.GONE, form.findViewById(R.id.attachmentLayout).getVisibility());

        type(R.id.summaryTextareaIncident, "Worker slipped on the ramp");
        // A pause and a resume come between typing and the next pick; the typed text must survive
        // them, so the change still asks first.
        controller.pause().resume();
        pick(types, "Observation");
        assertEquals("Are you sure you want to change the issue type?", message());
        // The negative answer keeps both the type and its form.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Incident", types.getSelectedItem().toString());
        assertFormShown(R.id.contentIncidentReport);

        pick(types, "Observation");
        answerYes();
        assertFormShown(R.id.contentObservationReport);
        assertEquals(View.VISIBLE, form.findViewById(R.id.attachmentLayout).getVisibility());
    }

    @Test
    public void listsComeFromTheSyncedDatabaseAndFollowTheChoiceAbove() {
        open("Violation");
        assertList(spinner(R.id.lisbuildings), "|North Tower|Parking Garage");
        assertList(spinner(R.id.listSubJobsite), "|Phase 1 - Core and Shell");
        assertList(spinner(R.id.listTrade), "|Carpentry|Concrete|Electrical");
        assertList(priority(R.id.priority_recognition_violation), "|High|Medium|Low");
        // The foreman list stays empty until a contractor is chosen; choosing Summit Builders
        // below fills it with David Chen.
        assertList(spinner(R.id.listForeman), "");

        // Floors follow the building: Parking Garage lists P1, and North Tower lists Level 1 and
        // Level 2.
        pick(spinner(R.id.lisbuildings), "Parking Garage");
        assertList(spinner(R.id.listfloorsRecognitionViolation), "|P1");
        pick(spinner(R.id.lisbuildings), "North Tower");
        assertList(spinner(R.id.listfloorsRecognitionViolation), "|Level 1|Level 2");

        // The OSHA lists chain three levels deep, and each one starts with "Select" instead of an
        // empty row.
        assertList(spinner(R.id.listOsha), "Select|1926.100 - Head Protection|1926.500 - Fall Protection");
        pick(spinner(R.id.listOsha), "1926.500 - Fall Protection");
        assertList(spinner(R.id.listsubsection), "Select|1926.501 - Duty to have fall protection");
        pick(spinner(R.id.listsubsection), "1926.501 - Duty to have fall protection");
        assertList(spinner(R.id.listdinamicSubSection), "Select|1926.501(b)(1) - Unprotected sides and edges");

        tap(R.id.contractorLabel);
        choose(null, "Summit Builders Inc.");
        assertList(spinner(R.id.listForeman), "|David Chen");
    }

    @Test
    public void pickersFillTheFormAndTheRepeatOffenderListsEarlierCases() {
        open("Violation");
        tap(R.id.contractorLabel);
        choose(null, "Summit Builders Inc.");
        assertEquals("Summit Builders Inc.", text(R.id.contractorLabel));
        tap(R.id.affctedEmployeeLabel);
        // The search "chen" narrows the employee list to its one match.
        assertEquals("1002 - David Chen", items(choose("chen", "1002 - David Chen").getAdapter()));
        assertEquals("1002 - David Chen", text(R.id.affctedEmployeeLabel));
        assertEquals(View.VISIBLE, form.findViewById(R.id.repeatOffender).getVisibility());
        tap(R.id.repeatOffender);
        // Once a contractor and an employee are set, the repeat-offender list shows the earlier
        // cases stored for them.
        assertEquals("402 - Observation", items(alert().getListView().getAdapter()));
        answerYes();

        tap(R.id.correctionDateInput);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 0, 15);
        answerYes();
        assertEquals("01/15/2031", text(R.id.correctionDateInput));

        pick(spinner(R.id.listCategoriesReports), "Incident");
        tap(R.id.labelIncident);
        // The incident type picker takes several choices, and its label joins them with a comma
        // and a space.
        choose(null, "Subcontractor", "Near Miss");
        assertEquals("Subcontractor, Near Miss", text(R.id.labelIncident));
        tap(R.id.contractorLabelIncident);
        choose(null, "Apex Electrical LLC");
        tap(R.id.affctedEmployeeLabelIncident);
        choose(null, "2001 - Maria Lopez");
        tap(R.id.responsiblePersonLabelIncident);
        choose(null, "Summit Builders Inc.");
        tap(R.id.responsibleEmployeeLabelIncident);
        choose(null, "1001 - Sarah Mitchell");
        assertEquals("Apex Electrical LLC 2001 - Maria Lopez Summit Builders Inc. 1001 - Sarah Mitchell",
                text(R.id.contractorLabelIncident) + " " + text(R.id.affctedEmployeeLabelIncident) + " "
                        + text(R.id.responsiblePersonLabelIncident) + " " + text(R.id.responsibleEmployeeLabelIncident));

        tap(R.id.DateReportedIncident);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        answerYes();
        assertEquals("03/05/2024", text(R.id.DateReportedIncident));
        tap(R.id.TimeOfIncident);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 5);
        answerYes();
        assertEquals("2:05 PM", text(R.id.TimeOfIncident));
    }

    @Test
    public void theRepeatOffenderListsTheHighestCaseNumberFirst() {
        open("Violation");
        // Renumbering case 101 to 1101 makes it the highest number, so it must lead the list:
        // 1101, 401, 301, 102, ordered by number rather than by type.
        SQLiteUtils.execSql("UPDATE violation SET id = 1101 WHERE id = 101");
        tap(R.id.contractorLabel);
        choose(null, "Apex Electrical LLC");
        tap(R.id.affctedEmployeeLabel);
        choose(null, "2001 - Maria Lopez");
        tap(R.id.repeatOffender);
        assertEquals("1101 - Violation|401 - Observation|301 - Incident|102 - Violation", items(alert().getListView().getAdapter()));
    }

    /** Opens the form on a stored case to edit it. */
    private void edit(Issue issue) {
        // The form opens in edit mode with the case under "issue", and is then settled so its
        // lists can fill.
        controller = Robolectric.buildActivity(NewIssue.class, new Intent(home, NewIssue.class)
                .putExtra("typeFormDefault", "edit").putExtra("issue", issue)).setup();
        form = controller.get();
        settle();
    }

    @Test
    public void editingAStoredCaseShowsItsFloorAndDates() {
        home = startHome();
        edit(Violation.getById(101));
        // The floor spinner is polled because the stored floor can be selected only after the list
        // has filled.
        waitFor("the violation's floor", () -> "Level 1".equals(String.valueOf(spinner(R.id.listfloorsRecognitionViolation).getSelectedItem())));

        Observation observation = Observation.getById(402);
        edit(observation);
        String stored = observation.getCorrectionDate();
        // The stored yyyy-MM-dd date is reordered to MM/dd/yyyy: characters 5 to 7 hold the month,
        // 8 to 10 the day and 0 to 4 the year.
        assertEquals(stored.substring(5, 7) + "/" + stored.substring(8, 10) + "/" + stored.substring(0, 4), text(R.id.correctionDateInputObservation));

        // An Incident that was never saved, holding only its datetime, is enough for the form;
        // 12:30:00 shows as "12:30 PM".
        Incident incident = new Incident();
        incident.setIncident_datetime("2024-03-05 12:30:00");
        edit(incident);
        assertEquals("03/05/2024 12:30 PM", text(R.id.correctionDateInputIncident));
    }
}
