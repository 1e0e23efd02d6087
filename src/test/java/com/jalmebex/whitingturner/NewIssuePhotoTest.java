/*
 * Drives the new-issue form's photo picker through the camera and gallery paths set up in
 * NewIssueScreen, then checks the thumbnail strip, the attached file and the limits on photo count
 * and total size. Each test calls open first, because addPhoto, tap and thumbnails all read the
 * form field that open sets.
 */
package com.jalmebex.whitingturner;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class NewIssuePhotoTest extends NewIssueScreen {

    private LinearLayout thumbnails() {
        return form.findViewById(R.id.attachementImageLayout);
    }

    @Test
    public void cameraAndGalleryPhotosAreCompressedShownAndRemovable() throws IOException {
        open("Violation");
        // The 3000x2000 camera photo is the one checked for downscaling; the small gallery photo
        // only adds a second thumbnail.
        File taken = addPhoto(true, 3000, 2000);
        addPhoto(false, 800, 600);
        assertEquals(2, thumbnails().getChildCount());
        assertEquals(View.GONE, form.findViewById(R.id.attachementImage).getVisibility());

        ImageView thumbnail = thumbnails().getChildAt(0).findViewById(R.id.imageView);
        // The thumbnail's URI is read from the ImageView's private mUri field by reflection; it
        // must differ from the camera file, so the form attaches a separate copy.
        String attached = ReflectionHelpers.getField(thumbnail, "mUri").toString();
        assertNotEquals(taken.getPath(), attached);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds decodes only the header, so outWidth and outHeight give the copy's
        // size without loading its pixels.
        BitmapFactory.decodeFile(attached, size);
        byte[] data = Files.readAllBytes(Paths.get(attached));
        // ffd8 is the JPEG start-of-image marker, and 1500x1000 is 3000x2000 halved on each side,
        // so the copy is a JPEG scaled down with its 3:2 ratio kept.
        assertEquals("ffd8 1500x1000", String.format("%02x%02x ", data[0], data[1]) + size.outWidth + "x" + size.outHeight);

        thumbnails().getChildAt(0).findViewById(R.id.attachementEditImage).performClick();
        idle();
        answerYes();
        assertEquals(1, thumbnails().getChildCount());
    }

    @Test
    public void photosStopAtFiveAndAtTwentyMegabytes() throws IOException {
        open("Observation");
        for (int i = 0; i < 5; i++) addPhoto(false, 200, 100);
        assertEquals(5, thumbnails().getChildCount());
        // After the fifth photo the add button is hidden, and a tap on it must open no dialog: the
        // latest dialog stays the same object.
        assertEquals(View.GONE, form.findViewById(R.id.addImages).getVisibility());
        Object last = ShadowDialog.getLatestDialog();
        tap(R.id.addImages);
        assertEquals(last, ShadowDialog.getLatestDialog());

        File big = new File(context.getCacheDir(), "big.jpg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 20 * 1024 * 1024 + 1 is one byte past 20 MiB; setLength gives the file that length
            // with no image content.
            file.setLength(20 * 1024 * 1024 + 1);
        }
        // The saved draft in prefs names the big file as its photo, so the reopened form already
        // holds 20 MiB plus one byte before the add tap.
        prefs.edit().putString("savedData", "{\"app_case_type_id\":4,\"photo\":\"" + big.getPath() + "\"}").commit();
        reopen("Observation");
        tap(R.id.addImages);
        assertEquals("Maximum total file size is 20MB", message());
    }
}
