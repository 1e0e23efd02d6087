/*
 * Collects and checks a new issue form for several case types, shows alert dialogs, picks dates,
 * gets photos from the camera or gallery, and loads spinner lists in the background. validateForm
 * reads app_case_type_id and calls one validator. Each validator returns the first failing
 * message, or an empty string when every check passes. An empty result leads to an upload call;
 * any other message goes to mustComplete. Spinners treat position 0 as no selection. The photo
 * path runs selectImage, then either a runtime permission request or TakePicture or ChoosePicture,
 * and onRequestPermissionsResult resumes the same action once the user grants access.
 */
package com.jalmebex.whitingturner.views;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.User;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident{

    /**
     * Context used for the menu Toast and handed to every FillSelectItemsInBackground task, so it
     * must be set before any fill method or the submit menu item runs.
     */
    private Context mContext;
    /**
     * Chooses the validation and upload path in validateForm: 1 and 2 share
     * validateViolationAndRecognition, 3 uses validateIncident, 4 uses validateObservation, and
     * any other value does nothing.
     */
    private int app_case_type_id;
    /**
     * Set by TakePicture to the new MediaStore entry that the camera writes into. It is kept in a
     * field rather than a local so it outlives the call that launches the camera.
     */
    private Uri fileUri;
    /**
     * Every spinner the validators check treats position 0 as "nothing chosen", so its adapter
     * must keep a placeholder entry first.
     */
    private Spinner selectCategory;
    private Spinner selectSubJobsite;
    private Spinner selectBuilding;
    private Spinner foremantext;
    private Spinner foremantextObservation;
    private Spinner selectTrade;
    private Spinner selectTradeObservation;
    private Spinner listTradeIncident;
    /**
     * Position 1 requires selectedContractorTvIncident and selectedAffectedEmployeeIncident;
     * position 2 requires the typed textContractorIDIncident and textEmployeeIncident instead.
     */
    private Spinner affectedPartySelector;
    private EditText textContractorIDIncident;
    private TextView selectedContractorTvIncident;
    private EditText textEmployeeIncident;
    private TextView selectedAffectedEmployeeIncident;
    private Spinner lisbuildingsIncident;
    /**
     * Written by setDateCorrection when types is not 0, as MM/dd/yyyy; validateIncident parses it
     * as the reported date.
     */
    private EditText DateReportedIncident;
    private EditText TimeOfIncident;
    /**
     * Written by setDateCorrection when types is 0; validateIncident parses it as the incident
     * date that the reported date must not precede.
     */
    private EditText correctionDateInputIncident;
    private EditText inputDateCorrectionObservation;
    private Spinner listAreaIncident;
    private Spinner listfloorsIncident;
    private EditText coachingProvider;
    private EditText informationTextareaObservation;
    private Spinner listfloorsObservation;
    private Spinner selectPriorityObservation;
    private Spinner selectBuildingObservation;
    /**
     * Works like affectedPartySelector: position 1 checks the two responsible TextViews, and
     * position 2 checks the two typed responsible EditTexts.
     */
    private Spinner responsiblePartySelector;
    private TextView selectedResponsibleEmployeeIncident;
    private EditText textResponsibleCompanyIncident;
    private EditText textResponsibleEmployeeIncident;
    private EditText summaryTextareaIncident;
    private Spinner selectOsha;
    private Spinner selectOshaObservation;
    private EditText inputDateCorrection;
    private EditText textAdditional;
    private TextView selectedContractorTv;
    private TextView selectedAffectedEmployee;
    private TextView selectedResponsiblePersonTvIncident;
    private TextView selectedTvIncidents;
    private TextView selectedContractorTvObservation;
    private TextView selectedAffectedEmployeeObservation;
    private Spinner selectRecgViolationPriority;
    private Spinner listfloorRecgViolation;
    private Spinner listOshaWt;


    /**
     * Opens a date picker starting on today's date. Only formType 2 writes the choice: types 0
     * fills correctionDateInputIncident, and any other types fills DateReportedIncident. With
     * allowFutureDate false, days after today cannot be picked.
     */
    private void setDateCorrection(final int formType , boolean allowFutureDate, final int types) {

        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // DatePicker months are zero-based, so 1 is added. Day 5, month index 2 and year Y
                // give "5-3-Y", which the unpadded d-M-yyyy pattern reads back.
                String selectedDateStr = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                SimpleDateFormat targetFormat = new SimpleDateFormat("d-M-yyyy");
                try{
                    Date selectedDate = targetFormat.parse(selectedDateStr);
                    // Re-formats the date as zero-padded MM/dd/yyyy, so "5-3-Y" becomes "03/05/Y".
                    // validateIncident parses with this same pattern, so the two must change
                    // together.
                    SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    // Any formType other than 2 leaves both incident date fields unchanged.
                    if (formType == 2) {
                        if (types == 0) {
                            correctionDateInputIncident.setText(display.format(selectedDate));
                        } else {
                            DateReportedIncident.setText(display.format(selectedDate));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, mYear, mMonth, mDay );

        DatePicker datePicker = mDatePicker.getDatePicker();
        // The cap is the current moment, so today can still be chosen and later days cannot.
        if ( !allowFutureDate ) {
            datePicker.setMaxDate( mcurrentDate.getTimeInMillis() );
        }
        mDatePicker.show();
    }

    /**
     * Shows the message from a validator. A null or empty message falls back to the generic
     * "complete all fields" text, so callers may pass either.
     */
    private void mustComplete(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Issue");
        if(message != null && !message.equals("")) {
            builder.setMessage(message);
        } else {
            builder.setMessage("You must complete all fields before submitting");
        }
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Alert with a warning icon and an OK button that only closes it; nothing else is changed.
     */
    private void invalidForemanNumber() {
        AlertDialog.Builder invalistText = new AlertDialog.Builder(this);
        invalistText.setMessage("You must enter a valid Foreman ID number");
        invalistText.setIcon(android.R.drawable.ic_dialog_alert);
        invalistText.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        invalistText.show();
    }

    /**
     * Alert titled "ISSUE" with the given text shown unchanged. A null msg is passed straight to
     * setMessage.
     */
    private void errorMsg(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ISSUE");
        builder.setMessage(msg);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Same single-button alert as invalidForemanNumber, but with the employee ID text and no icon.
     */
    private void invalidIdNumber() {
        AlertDialog.Builder invalistText = new AlertDialog.Builder(this);
        invalistText.setMessage("You must enter a valid employee ID number");
        invalistText.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        invalistText.show();
    }


    /**
     * Runs the checks in a fixed order and returns at the first failure, so the user sees one
     * message at a time. The order decides which message appears when several fields are blank. An
     * empty string means every check passed.
     */
    private String validateViolationAndRecognition() {
        if (selectedContractorTv.getText().toString().isEmpty()) {
            return "Contractor can't be empty";
        }

        // The trimmed check makes text made only of spaces count as empty.
        if (inputDateCorrection.getText().toString().isEmpty() || inputDateCorrection.getText().toString().trim().isEmpty()) {
            return "Correction Date can't be empty";
        }

        if (selectedAffectedEmployee.getText().toString().isEmpty()) {
            return "Affected Employee can't be empty";
        }
        // Building and floor use the shared helpers, which reject only position 0.
        if (!validateBuilding(selectBuilding)) {
            return "Building can't be empty";
        }
        if (!validateFloor(listfloorRecgViolation)) {
            return "Floor can't be empty";
        }
        if (selectOsha.getSelectedItemPosition() == 0) {
            return "Safety Code can't be empty";
        }

        if (selectRecgViolationPriority.getSelectedItemPosition() == 0) {
            return "Priority can't be empty";
        }

        if (selectTrade.getSelectedItemPosition() == 0) {
            return "Trade can't be empty";
        }

        if (textAdditional.getText().toString().isEmpty() || textAdditional.getText().toString().trim().isEmpty()) {
            return "Description can't be empty";
        }
        return "";
    }

    /**
     * Checks spinners first, then the nature of incident and both dates, then date order, time,
     * the party details and the description. Like the other validators, it returns the first
     * failing message or an empty string.
     */
    private String validateIncident() {
        if (!validateBuilding(lisbuildingsIncident)) {
            return "Building can't be empty";
        }

        if (listOshaWt.getSelectedItemPosition() == 0) {
            return "Safety Code can't be empty";
        }

        if ( listTradeIncident.getSelectedItemPosition() == 0) {
            return "Trade can't be empty";
        }

        if (affectedPartySelector.getSelectedItemPosition() == 0) {
            return "affected Party can't be empty";
        }

        if (responsiblePartySelector.getSelectedItemPosition() == 0) {
            return "responsible Party can't be empty";
        }

        if (selectedTvIncidents.getText().toString().isEmpty() ) {
            return "Nature of Incident can't be empty";
        }

        if (correctionDateInputIncident.getText().toString().isEmpty() || correctionDateInputIncident.getText().toString().trim().isEmpty()) {
            return "Incident Date can't be empty";
        }

        if (DateReportedIncident.getText().toString().isEmpty() || DateReportedIncident.getText().toString().trim().isEmpty()) {
            return "Reported Date can't be empty";
        }

        // Parses both fields with the same pattern that setDateCorrection writes. An incident date
        // of 03/05/Y with a reported date of 03/04/Y fails. The same day passes, because before is
        // strict.
        SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date formattedDate;
        Date formattedtoday;

        try {
            formattedDate = display.parse(correctionDateInputIncident.getText().toString());
            formattedtoday = display.parse(DateReportedIncident.getText().toString());
            if (formattedtoday != null && formattedDate != null) {
                if (formattedtoday.before(formattedDate)) {
                    return "Reported Date cannot be earlier than Incident Date";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid date format";
        }

        if (TimeOfIncident.getText().toString().isEmpty() || TimeOfIncident.getText().toString().trim().isEmpty()) {
            return "Time of Incident can't be empty";
        }

        // The party spinners already passed the position-0 check above, so only positions 1 and 2
        // add further required fields here.
        if(affectedPartySelector.getSelectedItemPosition() == 2) {
            if (textContractorIDIncident.getText().toString().isEmpty()) {
                return "affected employee company can't be Empty";
            }
            if (textEmployeeIncident.getText().toString().isEmpty()) {
                return "affected employee can't be Empty";
            }
        }

        if(affectedPartySelector.getSelectedItemPosition() == 1 ) {
            if (selectedContractorTvIncident.getText().toString().isEmpty()) {
                return "affected employee company can't be Empty";
            }
            if (selectedAffectedEmployeeIncident.getText().toString().isEmpty()) {
                return "affected employee can't be Empty";
            }
        }

        if(responsiblePartySelector.getSelectedItemPosition() == 2) {
            if (textResponsibleCompanyIncident.getText().toString().isEmpty()) {
                return "responsible employee company can't be Empty";
            }
            if (textResponsibleEmployeeIncident.getText().toString().isEmpty()) {
                return "responsible employee can't be Empty";
            }
        }

        if(responsiblePartySelector.getSelectedItemPosition() == 1) {
            if (selectedResponsiblePersonTvIncident.getText().toString().isEmpty()) {
                return "responsible employee company can't be Empty";
            }
            if (selectedResponsibleEmployeeIncident.getText().toString().isEmpty()) {
                return "responsible employee can't be Empty";
            }
        }

        // Only the trimmed text is tested, so text made only of spaces is rejected.
        if (summaryTextareaIncident.getText().toString().trim().isEmpty() ) {
            return "Incident Description can't be empty";
        }

        return "";
    }

    /**
     * Same first-failure pattern as validateViolationAndRecognition, using the observation
     * widgets, and it also requires the coaching text.
     */
    private String validateObservation() {
        if (selectedContractorTvObservation.getText().toString().isEmpty()) {
            return "Contractor can't be empty";
        }

        if (inputDateCorrectionObservation.getText().toString().isEmpty() || inputDateCorrectionObservation.getText().toString().trim().isEmpty()) {
            return "Observation Date can't be empty";
        }

        if (selectedAffectedEmployeeObservation.getText().toString().isEmpty()) {
            return "Affected Employee can't be empty";
        }
        if (!validateBuilding(selectBuildingObservation)) {
            return "Building can't be empty";
        }
        if (!validateFloor(listfloorsObservation)) {
            return "Floor can't be empty";
        }
        if (selectOshaObservation.getSelectedItemPosition() == 0) {
            return "Safety Code can't be empty";
        }

        if (selectPriorityObservation.getSelectedItemPosition() == 0) {
            return "Priority can't be empty";
        }

        if (selectTradeObservation.getSelectedItemPosition() == 0) {
            return "Trade can't be empty";
        }

        if (informationTextareaObservation.getText().toString().isEmpty() || informationTextareaObservation.getText().toString().trim().isEmpty()) {
            return "Description can't be empty";
        }

        if (coachingProvider.getText().toString().isEmpty() || coachingProvider.getText().toString().trim().isEmpty()) {
            return "Coaching Provided can't be empty";
        }

        return "";
    }

    /**
     * True for any selection other than the placeholder at position 0.
     */
    private boolean validateBuilding(Spinner building) {
        return building.getSelectedItemPosition() != 0;
    }

    /**
     * Same rule as validateBuilding, applied to a floor spinner.
     */
    private boolean validateFloor(Spinner floor) {
        return floor.getSelectedItemPosition() != 0;
    }

    /**
     * Building and floor must both be chosen. The area is required only while listAreaIncident is
     * enabled, so a disabled area spinner passes.
     */
    private boolean validateBuildingFloorAndArea() {
        if (!validateBuilding(lisbuildingsIncident)) {
            return false;
        }
        if (!validateFloor(listfloorsIncident)) {
            return false;
        }
        return !listAreaIncident.isEnabled() || listAreaIncident.getSelectedItemPosition() != 0;
    }


    /**
     * Dispatches on app_case_type_id and either shows the first error through mustComplete or
     * starts the matching upload.
     */
    private void validateForm() {

        if (app_case_type_id == 1 ||  app_case_type_id == 2){
            String _error = validateViolationAndRecognition();
            if (_error.equals("")) {
                if (!selectedAffectedEmployee.getText().toString().isEmpty()) {
                    // The cast requires foremantext's adapter items to be User objects; any other
                    // item type throws ClassCastException here.
                    User u = (User) foremantext.getItemAtPosition(foremantext.getSelectedItemPosition());
                    Log.i("Foreman", String.valueOf(foremantext.getSelectedItemPosition()));
                    if (validateBuilding(selectBuilding)) {
                        if (validateFloor(listfloorRecgViolation)) {
                            uploadViolationAndRecognition();
                        }
                    }

                } else {
                    mustComplete("Affected Employee can't be empty");
                }
            }else {
                mustComplete(_error);
            }
        } else if (app_case_type_id == 3) {
            String _error = validateIncident();
            if (_error.equals("")) {
                uploadIncident();
            } else { mustComplete(_error); }
        } else if (app_case_type_id == 4) {
            String _error = validateObservation();
            if (_error.equals("")) {
                if (!selectedAffectedEmployeeObservation.getText().toString().isEmpty()) {
                    if (validateBuilding(selectBuildingObservation)) {
                        if (validateFloor(listfloorsObservation)) {
                            uploadObservation();
                        }
                    }
                } else {
                    mustComplete("Affected Employee can't be empty");
                }
            } else {
                mustComplete(_error);
            }
        }
    }


    /**
     * Submit only shows a Toast and consumes the event, and cancel closes the activity. Other ids
     * go to the superclass so default handling, such as the home button, still works.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.submitissue:
                Toast.makeText(mContext, "Submit", Toast.LENGTH_LONG).show();
                return true;
            case R.id.cancelissue:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Offers three choices. On API 33 and above, photos need READ_MEDIA_IMAGES, plus CAMERA when
     * taking a picture; below that, WRITE_EXTERNAL_STORAGE is used in its place. A granted
     * permission runs the action at once; otherwise the user is either told to use Settings or
     * asked.
     */
    private void selectImage() {
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (options[item].equals("Take Photo")) {

                        if (ContextCompat.checkSelfPermission(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(NewIssue.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
                        {
                            TakePicture();
                        } else {
                            // A true rationale means the user already refused once, so the code
                            // points to Settings instead of asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, android.Manifest.permission.CAMERA))
                            {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            } else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}, 2224);//2224 is request code for take picture permissions
                            }
                        }


                    } else if (options[item].equals("Choose from Gallery")) {

                        // Picking from the gallery needs only the media permission, not the
                        // camera.
                        if (ContextCompat.checkSelfPermission(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                            ChoosePicture();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            } else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 2225); //2225 is request code for Choose picture permissions
                            }
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                    //end of sdk 33
                } else {

                    // Devices below API 33 follow the same three-way flow, using the storage
                    // permission and request codes 2222 and 2223.
                    if (options[item].equals("Take Photo")) {
                        //check permissions
                        if(ContextCompat.checkSelfPermission(NewIssue.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(NewIssue.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                            TakePicture();
                        }else {
                            // Tell the user to enable the permissions in Settings once they were denied before
                            if(ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, WRITE_EXTERNAL_STORAGE) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, Manifest.permission.CAMERA)) {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            }else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[] {WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2222); //2222 is request code for take picture permissions
                            }
                        }


                    } else if (options[item].equals("Choose from Gallery")) {
                        //Check permissions
                        if(ContextCompat.checkSelfPermission(NewIssue.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            ChoosePicture();
                        } else {
                            if(ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            }else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[] {WRITE_EXTERNAL_STORAGE}, 2223); //2223 is request code for Choose picture permissions
                            }
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                } //end of else sdk 33
            }
        });
        builder.show();
    }


    /**
     * Maps each request code back to the action that asked for it. Take-photo codes need both
     * results granted, in the order requested (storage or media first, then camera).
     * Choose-picture codes need only the first result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The length check covers a cancelled request, where the result array is empty.
            case 2222: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    TakePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to take picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2224: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    TakePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to take picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Choose-picture requests ask for one permission, so only grantResults[0] is read.
            case 2223: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ChoosePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to choose picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2225: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ChoosePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to choose picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Creates a MediaStore entry titled "IMG_" plus a yyyyMMdd_HHmmss timestamp and ".jpg". The
     * camera then writes the full image to that URI instead of returning a thumbnail. Request code
     * 1 marks the result as a camera capture.
     */
    private void TakePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");
        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the system image picker on external images; request code 2 marks the result as a
     * gallery pick.
     */
    private void ChoosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    //Calendar
    public void openCalendarDialog() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
            }
        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    /**
     * Each fill method starts its own FillSelectItemsInBackground on the thread-pool executor.
     * Several spinner loads can therefore run at once and finish in any order.
     */
    private void fillDataSelectCategory () {
        new NewIssue.FillSelectItemsInBackground(0, selectCategory, 0, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataSelectSubJobsite () {
        new NewIssue.FillSelectItemsInBackground(0, selectSubJobsite, 15, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataSelectBuildings () {
        new NewIssue.FillSelectItemsInBackground(1, selectBuilding, 1, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataSelectBuildingsObservation () {
        new NewIssue.FillSelectItemsInBackground(4, selectBuildingObservation, 1, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The only fill call that passes a non-zero fourth argument, so the area list depends on the
     * building id given.
     */
    private void fillDataArea (long building_id) {
        new NewIssue.FillSelectItemsInBackground(3, listAreaIncident, 14, building_id, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills foremantext, whose items validateForm later casts to User.
     */
    private void fillDataEmployees () {
        new NewIssue.FillSelectItemsInBackground(1, foremantext, 3, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataEmployeesObservation () {
        new NewIssue.FillSelectItemsInBackground(4, foremantextObservation, 3, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataTradeIncident () {
        new NewIssue.FillSelectItemsInBackground(3, listTradeIncident, 2, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each trade spinner is filled separately for its own form, and each validator rejects its
     * placeholder at position 0.
     */
    private void fillDataTrade() {
        new NewIssue.FillSelectItemsInBackground(1, selectTrade, 2, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataTradeObservation () {
        new NewIssue.FillSelectItemsInBackground(4, selectTradeObservation, 2, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
