/*
 * Tests the draft kept when a user leaves the new-case form with the back key. Answering yes
 * stores the form under the "savedData" preference, reopening restores every field, and answering
 * no removes the draft. NewIssueScreen supplies the form, its controller and the open, reopen,
 * pick, type, fill and answer helpers used here. Each test fills the form, leaves it, reopens it
 * and then reads the spinners and labels back.
 */
package com.jalmebex.whitingturner;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DraftTest extends NewIssueScreen {

    /** Leaves the form with the back key, answering the question with that button. */
    private void leave(int button) {
        // The back key asks whether to save the record rather than closing at once, and the idle
        // lets that question show.
        form.onBackPressed();
        idle();
        assertEquals("Do you want to save the record?", message());
        answer(button);
        assertTrue(form.isFinishing());
        // Takes the old form through pause, stop and destroy, so the next one is built fresh and
        // can get its values only from the draft.
        controller.pause().stop().destroy();
    }

    private CheckBox newsflash() {
        // The checkbox is looked up inside the violation recognition section of the form.
        return form.findViewById(R.id.violationRecognition).findViewById(R.id.newsFlashCheckbox);
    }

    private void assertChosen(Spinner list, String expected) {
        // Polls rather than asserting once, so a choice that is restored after the form first
        // shows still passes.
        waitFor(expected + " chosen again", () -> String.valueOf(list.getSelectedItem()).equals(expected));
    }

    @Test
    public void leavingSavesTheFormReopeningRestoresItAndDiscardClearsIt() throws IOException {
        open("Violation");
        addPhoto(false, 400, 300);
        pick(spinner(R.id.listSubJobsite), "Phase 1 - Core and Shell");
        fillCase(false, "Open edge at stair 3");
        pick(spinner(R.id.listdinamicSubSection), "1926.501(b)(1) - Unprotected sides and edges");
        type(R.id.correctionDateInput, "01/15/2031");
        newsflash().performClick();
        // The positive answer saves the draft, which must then exist in the preferences.
        leave(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.contains("savedData"));

        reopen("Violation");
        assertEquals("Violation", spinner(R.id.listCategoriesReports).getSelectedItem().toString());
        // Fields the test did not pick directly must also come back, with the values the form held
        // when it was left.
        assertChosen(spinner(R.id.listSubJobsite), "Phase 1 - Core and Shell");
        assertChosen(spinner(R.id.lisbuildings), "North Tower");
        assertChosen(spinner(R.id.listfloorsRecognitionViolation), "Level 2");
        assertChosen(spinner(R.id.listTrade), "Electrical");
        assertChosen(spinner(R.id.listOsha), "1926.500 - Fall Protection");
        assertChosen(spinner(R.id.listsubsection), "1926.501 - Duty to have fall protection");
        assertChosen(spinner(R.id.listdinamicSubSection), "1926.501(b)(1) - Unprotected sides and edges");
        assertChosen(priority(R.id.priority_recognition_violation), "High");
        assertTrue(newsflash().isChecked());
        assertEquals("Apex Electrical LLC|2001 - Maria Lopez|Open edge at stair 3|01/15/2031",
                text(R.id.contractorLabel) + "|" + text(R.id.affctedEmployeeLabel) + "|"
                        + text(R.id.informationTextarea) + "|" + text(R.id.correctionDateInput));
        // One photo thumbnail is restored with the draft.
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.attachementImageLayout)).getChildCount());
        pick(spinner(R.id.listCategoriesReports), "Recognition");
        // Switching the category asks a question, and answering yes must still keep the single
        // attached photo.
        answerYes();
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.attachementImageLayout)).getChildCount());

        // The negative answer drops the draft, so the form reopens with empty labels and no photo.
        leave(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("savedData"));
        reopen("Violation");
        assertEquals("", text(R.id.contractorLabel));
        assertEquals(0, ((LinearLayout) form.findViewById(R.id.attachementImageLayout)).getChildCount());
    }

    @Test
    public void violationAndObservationDraftsKeepTheirForemanAndSendIt() {
        home = startHome();
        for (String type : new String[]{"Violation", "Observation"}) {
            boolean observation = type.equals("Observation");
            // Violation and observation forms keep separate foreman lists, so each type is checked
            // on its own list.
            int foreman = observation ? R.id.listForemanObservation : R.id.listForeman;
            reopen(type);
            fillCase(observation, type + " with a foreman");
            pick(spinner(foreman), "Maria Lopez");
            leave(DialogInterface.BUTTON_POSITIVE);
            reopen(type);
            assertChosen(spinner(foreman), "Maria Lopez");
            submitAndConfirm();
            // The last case sent to the service carries foreman_id 3, the user id of Maria Lopez.
            assertEquals(3, service.cases().get(service.cases().size() - 1).get("foreman_id").getAsInt());
        }
    }

    @Test
    public void anIncidentDraftRestoresItsPartiesAndDates() {
        open("Incident");
        fillIncident("Load swung over the ramp");
        type(R.id.correctionDateInputIncident, "03/04/2024");
        type(R.id.DateReportedIncident, "03/05/2024");
        type(R.id.TimeOfIncident, "9:30 AM");
        leave(DialogInterface.BUTTON_POSITIVE);

        reopen("Incident");
        assertChosen(spinner(R.id.lisbuildingsIncident), "Parking Garage");
        assertChosen(spinner(R.id.listOshaWt), "1926.100 - Head Protection");
        assertChosen(spinner(R.id.listTradeIncident), "Concrete");
        assertChosen(spinner(R.id.responsiblePartySpinner), "No");
        // All the labels are joined with "|", so a single failure shows every restored value at
        // once.
        assertEquals("Near Miss|Apex Electrical LLC|2001 - Maria Lopez|Bayside Concrete Inc.|Crane operator|03/04/2024|03/05/2024|9:30 AM|Load swung over the ramp",
                String.join("|", text(R.id.labelIncident), text(R.id.contractorLabelIncident), text(R.id.affctedEmployeeLabelIncident),
                        text(R.id.textResponsibleCompanyIncident), text(R.id.textResponsibleEmployeeIncident), text(R.id.correctionDateInputIncident),
                        text(R.id.DateReportedIncident), text(R.id.TimeOfIncident), text(R.id.summaryTextareaIncident)));
    }
}
