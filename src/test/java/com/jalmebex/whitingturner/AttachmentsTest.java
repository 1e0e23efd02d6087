/*
 * Robolectric tests of the attachment gallery that a case's detail screen opens: it lists the
 * case's attachments, a tap shows one full size, a picked photo is uploaded, and the add-photo
 * item is hidden on a closed case. Each test starts the home screen, opens IssueDetail with the
 * inherited open helper, and then follows each intent a screen starts by building that activity
 * with start. Work finishes off the calling thread, so the tests poll with waitFor on the grid's
 * item count rather than asserting at once.
 */
package com.jalmebex.whitingturner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;

import com.jalmebex.whitingturner.model.Attachment;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.AttachmentGallery;
import com.jalmebex.whitingturner.views.FullimageView;
import com.jalmebex.whitingturner.views.IssueDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttachmentsTest extends CaseScreenTest {

    /** Opens the gallery from the detail of the case, as its Attachments item does. */
    private AttachmentGallery gallery(long violationId) {
        // Follows the same path as the detail's Attachments menu item, so the gallery gets the
        // intent and extras that the detail itself builds.
        IssueDetail detail = open(IssueDetail.class, "issue", Violation.getById(violationId));
        shadowOf(detail).clickMenuItem(R.id.action_attach);
        return start(AttachmentGallery.class, shadowOf(detail).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails here if the screen launched some other activity, instead of building the wrong
        // screen from its intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work posted to the main thread during setup, so the caller reads views after it
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int shownCount(AttachmentGallery gallery) {
        GridView grid = gallery.findViewById(R.id.attachment_grid);
        // Returns -1 while the grid has no adapter, so a wait for a count is never met before the
        // list is set, even a wait for 0.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    @Test
    public void galleryShowsTheCaseAttachmentsAndATapOpensTheImage() {
        startHome();
        AttachmentGallery gallery = gallery(101);
        waitFor("the attachments", () -> shownCount(gallery) == 1);
        // The local store must also hold exactly one attachment for case 101 once the gallery has
        // loaded.
        assertEquals(1, Attachment.getAttachmentFromIssue(101).size());

        GridView grid = gallery.findViewById(R.id.attachment_grid);
        // Clicking position 0 fires the grid's item listener, which starts the full-image screen
        // with the first attachment's URL.
        grid.performItemClick(null, 0, 0);

        Intent tap = shadowOf(gallery).getNextStartedActivity();
        String url = service.getBaseUrl() + "files/seed_101_1.jpg";
        assertEquals(url, tap.getStringExtra("image"));
        WebView image = start(FullimageView.class, tap).findViewById(R.id.webview);
        // FullimageView loads the WebView with Base64-encoded data, so the last loaded data is
        // decoded back into page text before the image tag is checked.
        String page = new String(Base64.decode(shadowOf(image).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page.contains("<img src='" + url + "'"));
    }

    @Test
    public void addingAPhotoUploadsItToTheCase() throws Exception {
        startHome();
        AttachmentGallery gallery = gallery(101);
        waitFor("the attachments", () -> shownCount(gallery) == 1);
        File photo = new File(context.getCacheDir(), "picked.jpg");
        // Writes a real 8 by 8 JPEG, so the upload has bytes that can be compared after the round
        // trip.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        shadowOf(gallery).clickMenuItem(R.id.action_add_photo);
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Delivers the file's URI as the picker's result, as a gallery app returning a photo
        // would.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // A count of 2 means the upload finished and the gallery reloaded the list from the
        // service.
        waitFor("the upload and reload", () -> shownCount(gallery) == 2);
        // Index 1 is the new attachment, after the one already on case 101, and its file_url is
        // relative to the service base URL.
        String stored = service.attachments(101).get(1).get("file_url").getAsString();
        try (InputStream in = new URL(service.getBaseUrl() + stored).openStream()) {
            // The bytes served back must equal the picked file, byte for byte.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void addPhotoIsOfferedOnlyOnAnOpenCase() {
        startHome();
        IssueDetail detail = open(IssueDetail.class, "issue", Violation.getById(101));
        shadowOf(detail).clickMenuItem(R.id.action_close);
        // Waits until the stored case's status id becomes 2, which happens only after the close
        // reply has been handled.
        waitFor("the close reply", () -> Violation.getById(101).getAppCaseStatusId() == 2);

        // Closed case 101 hides the add-photo item, while case 102, left open, still shows it.
        assertFalse(shown(gallery(101), R.id.action_add_photo));
        assertTrue(shown(gallery(102), R.id.action_add_photo));
    }
}
