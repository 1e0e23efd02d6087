/*
 * Submits the new-issue form for each case type against the test service and checks the service's
 * cases, the error alerts for bad input and the local model rows. submitted is the shared ending:
 * it confirms, expects the success alert, dismisses it so the form finishes, then finds the case
 * by its description. Descriptions must therefore differ between the cases a test submits, and the
 * case count taken before a submit shows whether a rejected form sent anything.
 */
package com.jalmebex.whitingturner;

import com.google.gson.JsonObject;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.NewIssue;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewIssueSubmitTest extends NewIssueScreen {

    /** Submits, checks the answer shown and returns the id the service gave the case. */
    private long submitted(String description) {
        submitAndConfirm();
        assertEquals("Your issue was submitted succesfully", message());
        answerYes();
        assertTrue(form.isFinishing());
        // The service assigns the id, so the case is found by its additional_information text; the
        // first match is returned.
        for (JsonObject c : service.cases())
            if (c.get("additional_information").getAsString().equals(description)) return c.get("id").getAsLong();
        throw new AssertionError("The service has no case " + description);
    }

    @Test
    public void aMissingOrWrongFieldShowsItsMessageAndSendsNothing() {
        open("Violation");
        int cases = service.cases().size();
        submit();
        // An empty Violation form is rejected on its contractor first.
        assertEquals("Contractor can't be empty", message());

        pick(spinner(R.id.listCategoriesReports), "Incident");
        fillIncident("Load swung over the ramp");
        // The alert shows the reported date is checked against the incident date and rejected when
        // it is earlier.
        type(R.id.DateReportedIncident, "01/02/2020");
        submit();
        assertEquals("Reported Date cannot be earlier than Incident Date", message());
        assertEquals(cases, service.cases().size());
    }

    @Test
    public void aPhotoThatIsNotUploadedStopsTheSubmit() throws Exception {
        open("Violation");
        addPhoto(true, 600, 400);
        fillCase(false, "Open edge at stair 3");
        // The copy made for the upload is gone from the cache before Submit.
        Field paths = NewIssue.class.getDeclaredField("imagesPaths");
        paths.setAccessible(true);
        // Deletes each file listed in the form's private imagesPaths field, so the photo's upload
        // copy cannot be read at submit time.
        for (Object path : (List<?>) paths.get(form)) new File((String) path).delete();
        int cases = service.cases().size();
        submitAndConfirm();
        // The missing file ends in the network error alert, and the unchanged case count shows no
        // case was created without its photo.
        assertEquals("Error on create issue: Network error. Please try again in a moment.", message());
        assertEquals(cases, service.cases().size());
    }

    @Test
    public void eachTypeIsSentWithItsPhotosAndKeptUnderTheServicesId() throws IOException {
        open("Violation");
        // The home screen stays paused for all four submits and is checked only after it resumes
        // at the end.
        homeBehind(true);
        addPhoto(true, 600, 400);
        addPhoto(false, 400, 300);
        fillCase(false, "Open edge at stair 3");
        long violation = submitted("Open edge at stair 3");
        // Both the camera and the gallery photo reach the service as attachments of the violation.
        assertEquals(2, service.attachments(violation).size());
        // The local Violation row is found under the service's id, with getIsCreate 0.
        assertEquals(0, Violation.getById(violation).getIsCreate());

        reopen("Recognition");
        fillCase(false, "Kept the deck clean");
        long recognition = submitted("Kept the deck clean");
        // A recognition is sent with case type id 2.
        assertEquals(2, serviceCase(recognition).get("app_case_type_id").getAsInt());
        assertEquals("Kept the deck clean", Recognition.getById(recognition).getAdditionalInformation());

        reopen("Incident");
        fillIncident("Load swung over the ramp");
        long incident = submitted("Load swung over the ramp");
        assertEquals("Load swung over the ramp", IncidentNew.getById(incident).getAdditionalInformation());

        reopen("Observation");
        addPhoto(true, 300, 200);
        fillCase(true, "Crew tied off on level 2");
        long observation = submitted("Crew tied off on level 2");
        assertEquals(1, service.attachments(observation).size());
        assertEquals("Crew tied off on level 2", Observation.getById(observation).getAdditionalInformation());

        homeBehind(false);
        // homeList wraps every id in bars, so "|12|" matches only the whole id 12 and not, for
        // example, the end of 112.
        waitFor("the new cases in the home list", () -> homeList().contains("|" + violation + "|")
                && homeList().contains("|" + recognition + "|") && homeList().contains("|" + incident + "|")
                && homeList().contains("|" + observation + "|"));
    }
}
