package com.jalmebex.whitingturner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.NewIssue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's "Report New …" form (NewIssue) after sign-in and the first sync, with the
 * taps a user makes on it.
 */
abstract class NewIssueScreen extends ServiceTest {

    protected HomeActivity home;
    protected ActivityController<NewIssue> controller;
    protected NewIssue form;
    private Media media;

    /** Spinners tell their listener of a choice once, after layout, as on a device. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in, syncs and opens the form as the home tabs' "Report New <type>" row does. */
    protected NewIssue open(String type) {
        home = startHome();
        return reopen(type);
    }

    protected NewIssue reopen(String type) {
        Intent intent = new Intent(home, NewIssue.class).putExtra("typeFormDefault", type);
        controller = Robolectric.buildActivity(NewIssue.class, intent).setup();
        form = controller.get();
        waitFor("the type list", () -> spinner(R.id.listCategoriesReports).getAdapter() != null);
        settle();
        return form;
    }

    /** The home screen goes to the background while the form is open, and comes back. */
    protected void homeBehind(boolean behind) {
        if (behind) InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        else InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
    }

    protected Spinner spinner(int id) {
        return form.findViewById(id);
    }

    /** The priority list of the violation/recognition (or observation) form. */
    protected Spinner priority(int formId) {
        return form.findViewById(formId).findViewById(R.id.listPriority);
    }

    protected String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    protected void tap(int id) {
        form.findViewById(id).performClick();
        idle();
    }

    /** Fills the violation/recognition form (or, for observation, the observation form). */
    protected void fillCase(boolean observation, String description) {
        pick(spinner(observation ? R.id.lisbuildingsObservation : R.id.lisbuildings), "North Tower");
        pick(spinner(observation ? R.id.listfloorsObservation : R.id.listfloorsRecognitionViolation), "Level 2");
        tap(observation ? R.id.contractorLabelObservation : R.id.contractorLabel);
        choose(null, "Apex Electrical LLC");
        tap(observation ? R.id.affctedEmployeeLabelObservation : R.id.affctedEmployeeLabel);
        choose(null, "2001 - Maria Lopez");
        pick(spinner(observation ? R.id.listTradeObservation : R.id.listTrade), "Electrical");
        pick(spinner(observation ? R.id.listOshaObservation : R.id.listOsha), "1926.500 - Fall Protection");
        pick(spinner(observation ? R.id.listobservationsubsection : R.id.listsubsection), "1926.501 - Duty to have fall protection");
        pick(priority(observation ? R.id.priority_observation : R.id.priority_recognition_violation), "High");
        type(observation ? R.id.informationTextareaObservation : R.id.informationTextarea, description);
        if (observation) type(R.id.coachingprovider, "Sarah Mitchell");
    }

    /** Fills the incident form: affected party picked from the lists, responsible party typed. */
    protected void fillIncident(String description) {
        pick(spinner(R.id.lisbuildingsIncident), "Parking Garage");
        pick(spinner(R.id.listOshaWt), "1926.100 - Head Protection");
        pick(spinner(R.id.listTradeIncident), "Concrete");
        tap(R.id.labelIncident);
        choose(null, "Near Miss");
        tap(R.id.contractorLabelIncident);
        choose(null, "Apex Electrical LLC");
        tap(R.id.affctedEmployeeLabelIncident);
        choose(null, "2001 - Maria Lopez");
        pick(spinner(R.id.responsiblePartySpinner), "No");
        type(R.id.textResponsibleCompanyIncident, "Bayside Concrete Inc.");
        type(R.id.textResponsibleEmployeeIncident, "Crane operator");
        type(R.id.summaryTextareaIncident, description);
    }

    /** Once the lists filled in the background have arrived, chooses the item with that text. */
    protected void pick(Spinner list, String text) {
        settle();
        waitFor(text + " in the list", () -> indexOf(list.getAdapter(), text) >= 0);
        list.setSelection(indexOf(list.getAdapter(), text));
        settle();
    }

    /**
     * Lets the background tasks, and what their results start in turn, finish and arrive: three
     * rounds in a row start no new task (a task handed to a new pool thread counts once it runs).
     */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long started = -1;
        for (int quiet = 0, round = 0; quiet < 3 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            waitFor("the background tasks", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
            quiet = pool.getTaskCount() == started ? quiet + 1 : 0;
            started = pool.getTaskCount();
        }
    }

    protected static int indexOf(Adapter adapter, String text) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (String.valueOf(adapter.getItem(i)).equals(text)) return i;
        return -1;
    }

    protected static String items(Adapter adapter) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            all.append(i == 0 ? "" : "|").append(adapter.getItem(i));
        return all.toString();
    }

    /** The service's case with that id. */
    protected JsonObject serviceCase(long id) {
        return service.cases().stream().filter(c -> c.get("id").getAsLong() == id).findFirst().get();
    }

    /** The ids of the cases the home list shows. */
    protected String homeList() {
        ListView list = home.findViewById(R.id.listTabAll);
        StringBuilder ids = new StringBuilder("|");
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            ids.append(((Issue) list.getAdapter().getItem(i)).get_id()).append('|');
        return ids.toString();
    }

    /** In the open picker dialog: searches (if given), taps the rows with those texts, then Select. */
    protected ListView choose(String search, String... rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (search != null) ((SearchView) dialog.findViewById(R.id.listSearchBox)).setQuery(search, false);
        idle();
        ListView list = null;
        for (int id : new int[]{R.id.contractorList, R.id.afemplist, R.id.incidentsList})
            if (dialog.findViewById(id) != null) list = dialog.findViewById(id);
        for (String row : rows)
            list.performItemClick(null, indexOf(list.getAdapter(), row), 0);
        dialog.findViewById(dialog.findViewById(R.id.select) != null ? R.id.select : R.id.selectAFUser).performClick();
        idle();
        return list;
    }

    protected static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message() {
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE …) of the latest alert. */
    protected static void answer(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    protected static void answerYes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The action bar's submit label. */
    protected void submit() {
        form.getSupportActionBar().getCustomView().findViewById(R.id.submitissue).performClick();
        idle();
    }

    /** Submits, confirms and waits for the service's answer. */
    protected void submitAndConfirm() {
        submit();
        answerYes();
        waitFor("the service's answer", () -> message().contains("succesfully") || message().contains("rror"));
    }

    protected void network(boolean connected) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Adds a photo through "Add Photo!": the camera writes a real JPEG to the media store entry
     * the form made, or the gallery hands back the entry of a JPEG already there.
     */
    protected File addPhoto(boolean camera, int width, int height) throws IOException {
        if (media == null) {
            media = Robolectric.buildContentProvider(Media.class).create("media").get();
            shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        }
        tap(R.id.addImages);
        shadowOf(alert()).clickOnItem(camera ? 0 : 1);
        idle();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        Uri image = camera ? started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        File file = jpeg(media.files.get(image), width, height);
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(image));
        idle();
        return file;
    }

    /** The device's media store: every entry has a file path (DATA). */
    public static class Media extends ContentProvider {
        final Map<Uri, File> files = new HashMap<>();

        public Uri insert(Uri uri, ContentValues values) {
            Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(item, new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
            return item;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{files.get(uri).getPath()});
            return row;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Writes a real JPEG of that size. */
    protected static File jpeg(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) image.setRGB(x, y, (x * 7 + y * 13) * 0x10101 & 0xFFFFFF);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
