/*
 * Tests IncidentDetail, the screen for one IncidentNew case, opened through CaseScreenTest's open
 * helper with incident 301 of the seed after Home has started. It checks the status label and the
 * labelled rows the screen shows and which menu items are visible. It also checks that Share and
 * News Flash reach the service, by waiting for the dialog or the toast that reports the reply.
 */
package com.jalmebex.whitingturner;

import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.views.IncidentDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncidentDetailTest extends CaseScreenTest {

    @Test
    public void showsAnIncidentWithItsRowsAndStatus() {
        startHome();

        IncidentDetail detail = open(IncidentDetail.class, "incidentnew", IncidentNew.getById(301));

        assertEquals("IN-PROGRESS", status(detail));
        assertEquals("subcontractor", row(detail, "Nature of Incident"));
        assertEquals("North Tower", row(detail, "Building"));
        assertEquals("Apex Electrical LLC", row(detail, "Company"));
        assertEquals("2001 - Maria Lopez", row(detail, "Name"));
        assertEquals("Bayside Concrete Inc.", row(detail, "Responsible Company"));
        assertEquals("Worker cut a hand on a sheet metal edge.", row(detail, "Incident Description"));
        assertTrue(shown(detail, R.id.action_share));
        // An incident in progress offers Share but not Close.
        assertFalse(shown(detail, R.id.action_close));
    }

    @Test
    public void shareSendsTheIncidentFormAndShowsTheDialog() {
        startHome();
        IncidentDetail detail = open(IncidentDetail.class, "incidentnew", IncidentNew.getById(301));

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The reply arrives asynchronously, so the test polls until the latest alert carries the
        // sharing message.
        waitFor("the share dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(
                "An email has been sent to you for issue sharing purposes."));
    }

    @Test
    public void newsflashIsSentToTheService() {
        startHome();
        IncidentDetail detail = open(IncidentDetail.class, "incidentnew", IncidentNew.getById(301));

        shadowOf(detail).clickMenuItem(R.id.action_send_newsflash);

        // The toast text is the only sign that the service accepted the newsflash, so the test
        // polls for it.
        waitFor("the newsflash reply", () -> "News Flash was sent successfully".equals(ShadowToast.getTextOfLatestToast()));
    }
}
