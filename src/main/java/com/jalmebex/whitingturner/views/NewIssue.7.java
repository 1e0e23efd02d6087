/*
 * Builds safety reports from one form screen and stores them on the device: violations and
 * recognitions, observations and incidents are put together from spinner choices, text fields and
 * contractor or employee labels, then saved with a draft flag. The contractor-picker callbacks
 * store the chosen contractor in fields that the save methods read later, and they refresh the
 * employee lists on the UI thread. Camera and gallery results add paths of compressed images to
 * imagesPaths, and saveImageToDraf hands that list to DraftAttachment. The save methods need
 * trade_id, foreman, app_case_type_id and a shown dialog to be set before they run, because they
 * read these and dismiss the dialog on success.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Delete;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.ImageUpload;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.ReportCategory;
import com.jalmebex.whitingturner.Utility;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.helpers.IssueComparator;
import com.jalmebex.whitingturner.helpers.IssueNumberComparator;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.DraftAttachment;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.Profile;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident {
    private static final String TAG = NewIssue.class.getSimpleName();
    private LinearLayout mAddImageLayout;
    /**
     * Set before the camera is launched; onActivityResult reads it for request code 1, because the
     * capture result is written to this location and is not taken from the returned Intent.
     */
    private Uri fileUri; // file url to store image/video
    //Spinners
    private Spinner selectOsha;
    private Spinner selectCategory;
    private TextView selectedContractorTv;
    private TextView selectedAffectedEmployee;
    private TextView selectedContractorTvIncident;
    private TextView selectedContractorTvObservation;
    private TextView selectedResponsiblePersonTvIncident;
    private TextView selectedAffectedEmployeeIncident;
    private TextView selectedAffectedEmployeeObservation;
    private TextView selectedResponsibleEmployeeIncident;
    /**
     * Contractor for violation, recognition and observation reports. The one-argument
     * selectedContractor callback sets it, and the save methods read its id.
     */
    private Contractor selectedContractor;
    /**
     * Affected-party contractor for incidents. It is set only when the two-argument callback gets
     * field 0, and it is read only when the affected selector is at position 1.
     */
    private Contractor selectedContractorI;
    /**
     * Responsible-party contractor for incidents. It is set by the two-argument callback for any
     * field other than 0, and it is read when the responsible selector is at position 1.
     */
    private Contractor selectedContractorIR;
    private CheckBox newsFlashCheckbox_violation;
    private CheckBox newsFlashCheckbox_observation;
    //Reportes de violacion
    private Spinner selectBuilding;
    private Spinner selectSubJobsite;
    private Spinner selectRecgViolationPriority;
    private Spinner listfloorRecgViolation;
    private Spinner selectSubsection;
    private Spinner selectDinamicSubsection;
    /**
     * Absolute paths of compressed images chosen in this session. They are added in
     * onActivityResult and cleared by saveImageToDraf once they are stored against a draft.
     */
    private ArrayList<String> imagesPaths = new ArrayList<String>();
    private TextView mRepeatOffender;
    private TextView mRepeatOffenderIncident;
    //Reportes de Incidentes
    private Spinner lisbuildingsIncident;
    private Spinner affectedPartySelector;
    private Spinner responsiblePartySelector;
    private TextView selectedTvIncidents;
    private Spinner listTradeIncident;
    private EditText correctionDateInputIncident;
    private EditText DateReportedIncident;
    private EditText textContractorIDIncident;
    private EditText textEmployeeIncident;
    private EditText textResponsibleCompanyIncident;
    private EditText textResponsibleEmployeeIncident;
    private EditText summaryTextareaIncident;
    private Spinner selectOshaSubIncident;
    private Spinner selectOshaSubDynamicIncident;
    private Spinner listOshaWt;
    private String formattedTime;
    //Reporte de Observaciones
    private Spinner selectBuildingObservation;
    private Spinner selectPriorityObservation;
    private Spinner listfloorsObservation;
    private EditText inputDateCorrectionObservation;
    private EditText informationTextareaObservation;
    private EditText coachingProvider;
    private Spinner selectOshaSubObservation;
    private Spinner selectOshaSubDynamicObservation;
    private Spinner selectOshaObservation;
    private Issue issue;
    private SharedPreferences prefs;
    private String affected_user_id;
    private ProgressDialog dialog;
    private Bundle extras;
    /**
     * Counter used to build the mobile incident id. makeIncidentOffline writes it back to shared
     * preferences on each call, so ids keep rising across sessions.
     */
    long mobile_increment_id;
    private Context mContext;
    private int app_case_sf_code_id;
    private int app_case_priority_id;
    private String trade_id;
    private String building_id;
    /**
     * Correction date as typed, in MM/dd/yyyy form. makeObservationOffline fills it from its own
     * field, but makeViolationRecognitionOffline expects it to be set already.
     */
    private String correctionDate;
    private long foreman;
    /**
     * Report type: 1 saves a Violation and any other value in that method saves a Recognition.
     * Through the callbacks, 1 and 2 refresh the main employee list and 4 refreshes the
     * observation list.
     */
    private int app_case_type_id;
    private long jobsite_id;
    private String additional_information;
    /**
     * The record being edited, when the screen is in edit mode. The save methods delete it only
     * after its replacement has been saved, so a save that throws leaves the old record in place.
     */
    private Violation v;
    private Recognition recogn;
    private Observation o;
    /**
     * This field is the incident under edit. makeIncidentOffline declares a local of the same name
     * for the new record, so only this.inc points at the one to delete.
     */
    private Incident inc;

    // Handle button clicks on CheckBox
    public void onCheckboxClicked(View view) {
        // Both news-flash boxes take the state of whichever one was clicked. Violation,
        // recognition and observation saves each read their own box and therefore always see the
        // same value.
        boolean isChecked = ((CheckBox) view).isChecked();
        newsFlashCheckbox_violation.setChecked(isChecked);
        newsFlashCheckbox_observation.setChecked(isChecked);
    }

    /**
     * Saves a violation (app_case_type_id 1) or a recognition (any other type) from the violation
     * section. It reads trade_id, foreman, additional_information and correctionDate from fields
     * that must be set beforehand. If the correction date does not parse, nothing is saved and the
     * dialog stays open.
     */
    private void makeViolationRecognitionOffline(boolean isDraft, long incidentNumber, int case_subtype_id) {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdfout = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String success_log_date = sdfout.format(new Date(timestamp));

        // Takes the most specific safety code chosen: the dynamic subsection first, then the
        // subsection, then the top-level OSHA spinner. An id of -1 marks a level with nothing
        // chosen.
        SafetyCode safetyCode = (SafetyCode) selectDinamicSubsection.getItemAtPosition(selectDinamicSubsection.getSelectedItemPosition());
        if (safetyCode.get_id() == -1) {
            safetyCode = (SafetyCode) selectSubsection.getItemAtPosition(selectSubsection.getSelectedItemPosition());
            if (safetyCode.get_id() == -1) {
                safetyCode = (SafetyCode) selectOsha.getItemAtPosition(selectOsha.getSelectedItemPosition());
            }
        }
        SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date correction_date = null;

        Building lsb = (Building) selectBuilding.getItemAtPosition(selectBuilding.getSelectedItemPosition());
        Floor lsfr = (Floor) listfloorRecgViolation.getItemAtPosition(listfloorRecgViolation.getSelectedItemPosition());
        this.building_id = String.valueOf(lsb.get_id());
        Priority priority = (Priority) selectRecgViolationPriority.getItemAtPosition(selectRecgViolationPriority.getSelectedItemPosition());
        this.app_case_priority_id = priority.get_id();
        String employeeString = selectedAffectedEmployee.getText().toString();
        // The employee label is read as "<number> - <name>": split on "-" and drop the last
        // character of the first piece. For example "1234 - Smith" gives "1234 " and then "1234".
        // With no "-", the last character of the whole label is cut off.
        String[] hold = employeeString.split("-");
        hold[0] = hold[0].substring(0, hold[0].length() - 1);
        this.affected_user_id = hold[0].toString();
        try {
            // Turns MM/dd/yyyy input into yyyy-MM-dd HH:mm:ss with the time at 00:00:00, which is
            // the form stored on the record.
            correction_date = spf.parse(this.correctionDate);
            String formatedCorrectionDate = sdfout.format(correction_date);
            if (this.app_case_type_id == 1) {
                // incidentNumber is passed twice, and the draft flag becomes 1 or 0. The
                // sub-jobsite id comes from selectSubJobsite, which is shared across the form
                // sections.
                Violation violation = new Violation(incidentNumber, 1, success_log_date, (int) Profile.getOne().get_id(), success_log_date, User.getIdFromEmployeeNumber(this.affected_user_id), (int) this.selectedContractor.get_id(), Integer.parseInt(this.building_id), lsfr.get_id(), this.app_case_type_id, case_subtype_id, safetyCode.get_id(), this.app_case_priority_id, this.additional_information, Integer.parseInt(this.trade_id), incidentNumber, this.foreman, formatedCorrectionDate, isDraft ? 1 : 0, 0, this.newsFlashCheckbox_violation.isChecked() ? 1 : 0, ((SubJobsite) this.selectSubJobsite.getSelectedItem()).get_id().longValue(), "Mobile - Android");
                violation.save();

                // when editing, the previously stored violation is replaced
                if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                    this.v.delete();
                }
            } else {
                Recognition recognition = new Recognition(incidentNumber, 1, success_log_date, (int) Profile.getOne().get_id(), success_log_date, User.getIdFromEmployeeNumber(this.affected_user_id), (int) this.selectedContractor.get_id(), Integer.parseInt(this.building_id), lsfr.get_id(), this.app_case_type_id, case_subtype_id, safetyCode.get_id(), this.app_case_priority_id, this.additional_information, Integer.parseInt(this.trade_id), incidentNumber, this.foreman, formatedCorrectionDate, isDraft ? 1 : 0, 0, this.newsFlashCheckbox_violation.isChecked() ? 1 : 0, ((SubJobsite) this.selectSubJobsite.getSelectedItem()).get_id().longValue(), "Mobile - Android");
                recognition.save();

                // when editing, the previously stored recognition is replaced
                if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                    this.recogn.delete();
                }
            }
            this.dialog.dismiss();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves an observation from the observation section. Unlike the violation path, it reads the
     * correction date and additional information from its own inputs. It always uses case subtype
     * 1, and it stores the coaching-provider text Base64-encoded.
     */
    private void makeObservationOffline(boolean isDraft, long incidentNumber) {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdfout = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String success_log_date = sdfout.format(new Date(timestamp));

        SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        this.correctionDate = this.inputDateCorrectionObservation.getText().toString();
        Building lsb = (Building) this.selectBuildingObservation.getItemAtPosition(this.selectBuildingObservation.getSelectedItemPosition());
        this.building_id = String.valueOf(lsb.get_id());
        Priority priority = (Priority) this.selectPriorityObservation.getItemAtPosition(this.selectPriorityObservation.getSelectedItemPosition());
        this.app_case_priority_id = priority.get_id();
        Floor lsfr = (Floor) this.listfloorsObservation.getItemAtPosition(this.listfloorsObservation.getSelectedItemPosition());
        try {
            spf.parse(correctionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The first parse only logs a bad date. This second parse is the one that counts: a
        // ParseException here skips the save and leaves the dialog showing.
        try {
            String formatedCorrectionDate = sdfout.format(spf.parse(correctionDate));
            String employeeString = selectedAffectedEmployeeObservation.getText().toString();
            String[] hold = employeeString.split("-");
            hold[0] = hold[0].substring(0, hold[0].length() - 1);
            this.affected_user_id = hold[0].toString();
            SafetyCode sf = (SafetyCode) this.selectOshaSubDynamicObservation.getItemAtPosition(this.selectOshaSubDynamicObservation.getSelectedItemPosition());
            if (sf.get_id() == -1) {
                sf = (SafetyCode) this.selectOshaSubObservation.getItemAtPosition(this.selectOshaSubObservation.getSelectedItemPosition());
                if (sf.get_id() == -1) {
                    sf = (SafetyCode) this.selectOshaObservation.getItemAtPosition(this.selectOshaObservation.getSelectedItemPosition());
                }
            }
            this.app_case_sf_code_id = sf.get_id();
            // The employee lookup here gets the whole label text, and the number parsed into
            // affected_user_id is not used for it. Base64.DEFAULT puts a line break at the end of
            // the encoded coaching text.
            Observation observation = new Observation(incidentNumber, 1, success_log_date, (int) Profile.getOne().get_id(), success_log_date, User.getIdFromEmployeeNumber(selectedAffectedEmployeeObservation.getText().toString()), (int) this.selectedContractor.get_id(), Integer.parseInt(this.building_id), lsfr.get_id(), this.app_case_type_id, 1, this.app_case_sf_code_id, this.app_case_priority_id, this.informationTextareaObservation.getText().toString(), Integer.parseInt(this.trade_id), incidentNumber, this.foreman, formatedCorrectionDate, isDraft ? 1 : 0, 0, Base64.encodeToString(this.coachingProvider.getText().toString().getBytes(), Base64.DEFAULT), this.newsFlashCheckbox_observation.isChecked() ? 1 : 0, ((SubJobsite) this.selectSubJobsite.getSelectedItem()).get_id().longValue(), "Mobile - Android");
            observation.save();

            // when editing, the previously stored observation is replaced
            if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                long id = this.o.get_id();
                // Deletes the replaced observation by its id with an ActiveAndroid Delete query
                // built on a string where-clause.
                new Delete().from(Observation.class).where("id =" + id).execute();
            }

            this.dialog.dismiss();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves an incident. Reported and correction dates are stored as yyyy-MM-dd with no time, and
     * the log date is today's date. Each call also moves the persisted mobile id counter forward,
     * even when the parties are later filled from free text.
     */
    private void makeIncidentOffline(boolean isDraft, long incidentNumber) {
        SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfout = new SimpleDateFormat("yyyy-MM-dd");
        String success_log_date = sdfout.format(new Date());
        String formatedCorrectionDate;
        String formatedReportedDate;
        try {
            formatedCorrectionDate = sdfout.format(spf.parse(this.correctionDateInputIncident.getText().toString()));
            formatedReportedDate = sdfout.format(spf.parse(this.DateReportedIncident.getText().toString()));
            String formatedTime = this.formattedTime;
            Building lsb = (Building) this.lisbuildingsIncident.getItemAtPosition(this.lisbuildingsIncident.getSelectedItemPosition());

            SafetyCode safetyCode = (SafetyCode) selectOshaSubDynamicIncident.getItemAtPosition(selectOshaSubDynamicIncident.getSelectedItemPosition());
            if (safetyCode.get_id() == -1) {
                safetyCode = (SafetyCode) selectOshaSubIncident.getItemAtPosition(selectOshaSubIncident.getSelectedItemPosition());
                if (safetyCode.get_id() == -1) {
                    // If neither subsection level has a selection, it falls back to the top-level
                    // WT OSHA list, matching the three-level lookup used for the other report
                    // types.
                    safetyCode = (SafetyCode) listOshaWt.getItemAtPosition(listOshaWt.getSelectedItemPosition());
                }
            }
            Trade trade = (Trade) this.listTradeIncident.getItemAtPosition(this.listTradeIncident.getSelectedItemPosition());

            // The user id defaults to 0 when missing, which gives ids such as "IN_0_..." in the
            // mobile id built below.
            int userResponsableId = this.prefs.getInt("user_id", 0);
            SharedPreferences mSharedPreference = mContext.getSharedPreferences("WhitingTurnerPreferences", 0);
            // The counter is read from the named preferences file opened on mContext but written
            // through prefs. The two only stay in step if they are the same file.
            long IncidentMobileId = mSharedPreference.getLong("mobile_incremental_id", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // First run: it uses 101 and stores 102. After that, a stored value N gives N+1, which
            // is used and stored. So the second call reads 102 and uses 103, and 102 is never
            // used.
            if (IncidentMobileId == 0) {
                mobile_increment_id = 100 + 1;
                editor.putLong("mobile_incremental_id", mobile_increment_id + 1);
            } else {
                mobile_increment_id = IncidentMobileId + 1;
                editor.putLong("mobile_incremental_id", mobile_increment_id);
            }
            editor.commit();

            // Builds a text id from user and counter. For example, user 7 and counter 101 give
            // "IN_7_101_Android_Off".
            String mobile_incidental_id = "IN_" + userResponsableId + "_" + mobile_increment_id + "_Android_Off";
            String isAffected = "0";
            String isResponsible = "0";

            String affectedCompany = null;
            String affectedName = null;
            String responsibleCompany = null;
            String responsibleName = null;
            long is_affected_user_id = 0;
            long is_responsible_user_id = 0;
            long effected_contractor_id = 0;
            long responsible_contractor_id = 0;
            // Selector position 1 means a listed contractor and employee. The ids then come from
            // selectedContractorI and the employee label, and the company and name stay null. Any
            // other position uses the typed company and name, and the ids stay 0.
            if (this.affectedPartySelector.getSelectedItemPosition() == 1) {
                isAffected = "1";
            }
            if (this.responsiblePartySelector.getSelectedItemPosition() == 1) {
                isResponsible = "1";
            }
            if (isAffected == "0") {
                affectedCompany = this.textContractorIDIncident.getText().toString();
                affectedName = this.textEmployeeIncident.getText().toString();
            } else {
                String employeeAffectedIncidentId = this.selectedAffectedEmployeeIncident.getText().toString();
                String[] hold = employeeAffectedIncidentId.split("-");
                // Same label parsing as elsewhere: "1234 - Smith" gives 1234. Long.parseLong
                // throws NumberFormatException if the label has no number before the dash.
                employeeAffectedIncidentId = hold[0].substring(0, hold[0].length() - 1);
                effected_contractor_id = this.selectedContractorI.get_id();
                is_affected_user_id = Long.parseLong(employeeAffectedIncidentId);
            }
            if (isResponsible == "0") {
                responsibleCompany = this.textResponsibleCompanyIncident.getText().toString();
                responsibleName = this.textResponsibleEmployeeIncident.getText().toString();
            } else {
                String employeeResponsibleIncident = this.selectedResponsibleEmployeeIncident.getText().toString();
                String[] hold = employeeResponsibleIncident.split("-");
                employeeResponsibleIncident = hold[0].substring(0, hold[0].length() - 1);
                responsible_contractor_id = this.selectedContractorIR.get_id();
                is_responsible_user_id = Long.parseLong(employeeResponsibleIncident);
            }
            // The flags isAffected and isResponsible are sent as 0 or 1 ints, together with the
            // matching set of company, name and ids. The fields not used by the chosen path stay
            // null or 0.
            IncidentNew inc = new IncidentNew(incidentNumber, summaryTextareaIncident.getText().toString(), incidentNumber, safetyCode.get_id(), 3, Long.valueOf(lsb.get_id()), success_log_date, (int) Profile.getOne().get_id(), formatedCorrectionDate, formatedTime, 1, 0, Integer.parseInt(isAffected), trade.get_id(), success_log_date, isDraft ? 1 : 0, jobsite_id, mobile_incidental_id, this.selectedTvIncidents.getText().toString(), formatedReportedDate, affectedCompany, effected_contractor_id, affectedName, is_affected_user_id, Integer.parseInt(isResponsible), responsible_contractor_id, responsibleCompany, responsibleName, is_responsible_user_id, null, 4);
            inc.save();

            // when editing, the previously stored incident is replaced
            if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                long id = this.inc.get_id();
                new Delete().from(IncidentNew.class).where("id =" + id).execute();
            }

            this.dialog.dismiss();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the two image sources: request 1 is a camera capture written to fileUri, and request
     * 2 is a gallery pick returned in data. Any result code other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("RESULT CODE", String.valueOf(resultCode));
        if (resultCode == RESULT_OK) {
            // Check which request we're responding to

            if (requestCode == 1) {

                File photo = null;
                if (fileUri != null) {
                    // successfully captured the image
                    Log.d(TAG, "Image saved to:\n" +
                            fileUri);
                    try {
                        // The URI is turned into a file path, the file is compressed, and then the
                        // compressed file's path is both kept for saving and shown as a thumbnail.
                        // An exception at any step adds nothing.
                        String realPath = Utility.getRealPathFromURI(this, fileUri);
                        photo = ImageUpload.performComprezzzz(realPath);
                        this.imagesPaths.add(photo.getAbsolutePath());
                        addImageToView(photo.getAbsolutePath());

                    } catch (Exception e) {

                    }
                }
            } else if (requestCode == 2) {

                Uri selectedImage = data.getData();
                // Asks the media store for the DATA column, the file-system path of the chosen
                // image. It can be null for content that does not come from local files.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String realPath = cursor.getString(columnIndex);
                cursor.close();

                // A null path means the item cannot be read as a device file, so the user gets an
                // alert and no image is added.
                if (realPath != null) {

                    String nombre = "";
                    File photo = null;
                    String[] pathSegments = realPath.split("/");
                    nombre = pathSegments[pathSegments.length - 1];
                    try {

                        photo = ImageUpload.performComprezzzz(realPath);
                        this.imagesPaths.add(photo.getAbsolutePath());
                        addImageToView(photo.getAbsolutePath());

                    } catch (Exception e) {

                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You only select image from device");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
                    builder.show();

                }
            }

        }
    }

    /**
     * Inserts the bitmap into the device media store under the title "Title" and returns the new
     * entry's URI, parsed from the string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the file path stored in the DATA column of the first row the query returns for the
     * URI.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Attaches the session's images to the draft with the given id, then empties the list and
     * resets the layout tag to 0, so the same images are not saved a second time. It closes the
     * screen only when finish is true.
     */
    private void saveImageToDraf(long draft_id, boolean finish) {
        if (this.imagesPaths.size() > 0) {
            DraftAttachment.saveDraft(draft_id, this.getImagePathList());
            this.imagesPaths.clear();
            mAddImageLayout.setTag(0);
        }
        if (finish) {
            finish();
        }
    }

    /**
     * Gathers violations, incidents and observations for the jobsite stored in preferences (0 if
     * none) and keeps those whose affected employee number equals userId. When flag is true it
     * stops at the first match. Violations are checked before incidents and incidents before
     * observations, so a violation match wins.
     */
    private ArrayList<Issue> GetAllRelatedIssues(String userId, boolean flag) {
        ArrayList<Violation> viol = new ArrayList<Violation>();
        ArrayList<Incident> inci = new ArrayList<Incident>();
        ArrayList<Observation> ob = new ArrayList<Observation>();
        ArrayList<Issue> whole = new ArrayList<Issue>();
        SharedPreferences mSharedPreference = mContext
                .getSharedPreferences("WhitingTurnerPreferences", 0);

        Long jobsite = mSharedPreference.getLong("jobsite", 0);
        viol.addAll(Violation.getAllViolationsByJobsite(jobsite));
        inci.addAll(Incident.getAllIncidentsByJobsite(jobsite));
        ob.addAll(Observation.getAllObservationsByJobsite(jobsite));

        whole.addAll(viol);
        whole.addAll(inci);
        whole.addAll(ob);
        ArrayList<Issue> results = new ArrayList<Issue>();
        for (Issue issue : whole) {
            if (issue.getAffectedEmpNumber().equals(userId)) {
                results.add(issue);
                if (flag) {
                    break;
                }
            }
        }
        // Sorts the matches with IssueComparator wrapped around IssueNumberComparator. With flag
        // set there is at most one entry, so the sort changes nothing.
        Collections.sort(results, new IssueComparator(new IssueNumberComparator()));
        return results;

    }

    @Override
    public void selectedContractor(Contractor contractor) {
        // Category 1 or 2 uses the violation and recognition views, 3 the incident views and 4 the
        // observation views. Any other id only stores the contractor.
        ReportCategory category = (ReportCategory) this.selectCategory.getSelectedItem();
        this.selectedContractor = contractor;
        if (category.getId() == 1 || category.getId() == 2) {
            selectedContractorTv.setText(contractor.toString());
            selectedAffectedEmployee.setText("");
            mRepeatOffender.setVisibility(View.GONE);
        } else if (category.getId() == 3) {
            mRepeatOffenderIncident.setVisibility(View.GONE);
        } else if (category.getId() == 4) {
            selectedContractorTvObservation.setText(contractor.toString());
            selectedAffectedEmployeeObservation.setText("");
        }
        // The employee list is refreshed by app_case_type_id and not by category. runOnUiThread
        // runs the refresh at once on the UI thread, or posts it there from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (app_case_type_id == 1 || app_case_type_id == 2) {
                    fillDataEmployees();
                } else if (app_case_type_id == 4) {
                    fillDataEmployeesObservation();
                }
            }
        });
    }

    @Override
    public void selectedContractor(Contractor contractor, int field) {
        ReportCategory category = (ReportCategory) this.selectCategory.getSelectedItem();
        if (category.getId() == 1 || category.getId() == 2) {
            selectedContractorTv.setText(contractor.toString());
            selectedAffectedEmployee.setText("");
            mRepeatOffender.setVisibility(View.GONE);
        } else if (category.getId() == 3) {
            // field 0 is the affected party, any other value the responsible party
            if (field == 0) {
                this.selectedContractorI = contractor;
                selectedContractorTvIncident.setText(contractor.toString());
                selectedAffectedEmployeeIncident.setText("");
            } else {
                this.selectedContractorIR = contractor;
                selectedResponsiblePersonTvIncident.setText(contractor.toString());
                selectedResponsibleEmployeeIncident.setText("");
            }
        } else if (category.getId() == 4) {
            selectedContractorTvObservation.setText(contractor.toString());
            selectedAffectedEmployeeObservation.setText("");
        }
        // As in the single-field callback, the refresh picks the list by app_case_type_id. For
        // type 3 no list is refreshed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (app_case_type_id == 1 || app_case_type_id == 2) {
                    fillDataEmployees();
                } else if (app_case_type_id == 4) {
                    fillDataEmployeesObservation();
                }
            }
        });
    }
}
