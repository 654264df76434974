/*
 * Lets a signed-in user bulk-load events from an .xlsx spreadsheet into the Firebase
 * "event_details" node, and also offers a bundled sample workbook and an email request for access.
 * onCreateView wires the buttons and keeps the file-select button disabled until a listener on
 * "data_load_access" finds the user's email there. Selecting a file runs checkForPermissions, then
 * FileChooserActivity. onActivityResult checks the extension, processFile shows the name and path,
 * and onReadClick turns the first sheet into Event objects through getCellAsString before pushing
 * each one. The access listener registered in onCreateView is removed in onDestroyView.
 */
package activity.esoft.kali.com.salon;

import activity.esoft.kali.com.salon.simplefilechooser.ui.FileChooserActivity;
import activity.esoft.kali.com.salon.utils.UserEventsUpdaterTask;
import activity.esoft.kali.com.salon.utils.Utils;
import activity.esoft.kali.com.salon.vos.Event;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.richeditor.RichEditor;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DataLoadFragment extends Fragment {
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL = 11;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 12;
    private static final String ESSENTIAL_EMAIL = "data.admin@mail.example";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PICK_IMAGE = 1234;
    private static final int ADD_EMAIL_PIC = 799;
    private static final int requestcode = 2995;
    Event event = new Event();
    View view;
    private boolean isTextColor = false;
    private boolean isTextBackgroundColor = false;
    private int RESULT_OK;
    private String mParam1;
    private String mParam2;
    private SharedPreferences preferences;
    private FirebaseAuth auth;
    private OnFragmentInteractionListener mListener;
    private Dialog progress;
    private boolean host;
    private RichEditor mEditor;
    private Button btnUpload;
    private TextView filePath;
    private TextView fileName;
    private Button btnSelect;
    private Button button_email;
    private Button buttonDownlaodSample;
    private String provider;
    private String eventEmailBody;
    private DatePickerDialog fromDatePickerDialog;
    private HorizontalScrollView colorScrollBar;
    private LinearLayout colorLinearBar;
    /**
     * Request code shared by fileGetFromStorage and onActivityResult; the two must match or the
     * chosen file is never handled.
     */
    private int SELECT_FILE = 4;
    private ValueEventListener accessListener;

    public DataLoadFragment() {
        // Required empty public constructor
    }

    private String TAG = "DataLoadingFragment";

    /**
     * Both strings go into the argument bundle, which the framework keeps when it re-creates the
     * fragment, so onCreate reads them back from there rather than from fields set here.
     */
    public static DataLoadFragment newInstance(String param1, String param2) {
        DataLoadFragment fragment = new DataLoadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private String userEmail;

    /**
     * Day-first pattern shared by the spreadsheet date columns: getCellAsString writes date cells
     * in this pattern and convertStringToDate parses with it, so the two must stay in step.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Pattern with time of day, used only for each loaded event's creation stamp.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor, which
        // leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_data_load, container, false);
        auth = FirebaseAuth.getInstance();

        // userEmail stays null when nobody is signed in, and then the access listener below is
        // never registered, so the select button stays disabled.
        if (auth != null && auth.getCurrentUser() != null) {
            userEmail = auth.getCurrentUser().getEmail();
        }

        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Data load");
        btnSelect = (Button) view.findViewById(R.id.button_select);
        fileName = (TextView) view.findViewById(R.id.fileName);
        filePath = (TextView) view.findViewById(R.id.filePath);
        button_email = (Button) view.findViewById(R.id.button_email);
        buttonDownlaodSample = (Button) view.findViewById(R.id.buttonDownlaodSample);

        buttonDownlaodSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the raw resource salondata to Salon/excel/salondata.xlsx under external
                // storage, replacing any earlier copy with that name.
                File salonDir = new File(Environment.getExternalStorageDirectory(), "Salon");
                try {
                    File excelDir = new File(salonDir, "excel");
                    // Creates both Salon and excel in one call when they are missing; an existing
                    // folder leaves the path usable as it is.
                    excelDir.mkdirs();
                    FileOutputStream sampleOut = new FileOutputStream ( excelDir.getPath () + "/salondata" +".xlsx");
                    int size;
                    InputStream is = getResources().openRawResource(R.raw.salondata);
                    // The whole resource passes through one buffer sized by available(), so memory
                    // use grows with the sample workbook.
                    size = is.available();
                    byte[] buf = new byte[size];
                    is.read(buf, 0, size);
                    sampleOut.write(buf);
                    sampleOut.flush();
                    sampleOut.close();
                    Utils.showCustomToast(getActivity(), "Sample excel downloaded in Salon folder of external directory.", R.color.colorPrimary);
                } catch (FileNotFoundException e) {
                    // File not found
                    e.printStackTrace();
                    Utils.showCustomToast(getActivity(), "Failed to download sample excel !", R.color.colorPrimary);
                } catch (IOException ignored) {
                    Utils.showCustomToast(getActivity(), "Failed to download sample excel !", R.color.colorPrimary);
                }
            }
        });

        button_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactEmail(view);
            }
        });
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkForPermissions may start a permission request and return false at once;
                // nothing here reopens the chooser when the answer arrives, so the user has to tap
                // again after granting.
                if (checkForPermissions()) {
                    fileGetFromStorage();
                } else {
                    Utils.showCustomToast(getActivity(), "Please grant permission to add files.", R.color.colorPrimary);
                }
            }
        });

        // Starts disabled so a file cannot be picked before the access list answers; with no
        // signed-in email it is never enabled.
        btnSelect.setEnabled(false);

        // Only users listed under data_load_access may select a file
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("data_load_access");
        if (userEmail != null && !"".equalsIgnoreCase(userEmail)) {
            // addValueEventListener keeps listening until the view is destroyed, so this runs again
            // whenever the access list changes, but it only ever enables the button and never
            // disables it.
            accessListener = databaseReference.orderByValue().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Null or empty children are skipped, the rest are compared ignoring case, and
                    // the first match enables the button and ends the loop.
                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                        String accessEmail = noteDataSnapshot.getValue(String.class);
                        if (accessEmail != null && !"".equalsIgnoreCase(accessEmail)) {
                            if (accessEmail.equalsIgnoreCase(userEmail)) {
                                btnSelect.setEnabled(true);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        return view;
    }

    private void contactEmail(View view) {
        Snackbar.make(view, "Emailing data load access...", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        // The message/rfc822 type limits the chooser to apps that handle email; recipient, subject
        // and a short greeting are prefilled, and the user finishes and sends the message.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ESSENTIAL_EMAIL});
        i.putExtra(Intent.EXTRA_SUBJECT, "SALON App: Requesting access to bulk load !!");
        String body = "Hello, ";
        i.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(Intent.createChooser(i, "Send Email"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a file picked in the file chooser is handled here; a cancelled chooser and other
        // request codes fall through to the superclass.
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK) {

            // Example: "/storage/Salon/excel/salondata.XLSX" yields ".XLSX", which passes because
            // the comparison ignores case, while "/storage/data.v2/notes" has a dot only in a
            // folder name, so the substring is ".v2/notes" and the file is rejected as not xlsx.
            String fileSelected = data.getStringExtra("FILE_SELECTED");
            if(fileSelected.contains(".")){
                String type = fileSelected.substring(fileSelected.lastIndexOf("."));
                if(".xlsx".equalsIgnoreCase(type)){
                    processFile(fileSelected);
                }else {
                    Utils.showCustomToast(getActivity(), "Please select valid xlsx files to load !!", R.color.colorPrimary);
                }
            }else {
                Utils.showCustomToast(getActivity(), "File extension not showing !!", R.color.colorPrimary);
            }
        }
    }

    private void processFile(String path) {
        if (path != null && !"".equalsIgnoreCase(path)) {
            // Example: "/storage/Salon/excel/salondata.xlsx" shows "salondata.xlsx" as the name; a
            // path without "/" gives lastIndexOf -1 and so shows the whole path.
            String lastWord = path.substring(path.lastIndexOf("/") + 1);
            fileName.setText(lastWord);
            filePath.setText(path);
            File file = new File(path);
            if(file != null) {
                onReadClick(file);
            }
        }
    }

    private void fileGetFromStorage() {
        final Intent intent = new Intent(getActivity(), FileChooserActivity.class);
        startActivityForResult(intent, SELECT_FILE);
    }

    public void onReadClick(File file) {

        // try-with-resources closes the stream however parsing ends; the XSSFWorkbook constructor
        // reads the whole workbook into memory from it.
        try (FileInputStream stream = new FileInputStream(file)) {
            // cellInfo is never reset, so each log line written at the end of a row holds the
            // values of every row read so far, joined without separators.
            String cellInfo = "";
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = database.getReference("event_details");
            ArrayList<Event> listOfEvents = new ArrayList<Event>();

            XSSFWorkbook workbook = new XSSFWorkbook(stream);
            XSSFSheet sheet = workbook.getSheetAt(0);

            // The loop bound is the number of rows present in the sheet, and each index is looked
            // up with getRow.
            int rowsCount = sheet.getPhysicalNumberOfRows();
            // One evaluator per workbook lets getCellAsString return the computed result of
            // formula cells instead of their formula text.
            FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
            for (int r = 0; r < rowsCount; r++) {
                // Row 0 holds the column headers
                if(r != 0) {
                    XSSFRow row = sheet.getRow(r);
                    int cellsCount = row.getPhysicalNumberOfCells();
                    // Only rows with exactly 21 cells present become events; a row where a cell
                    // was never filled in has fewer present cells and is skipped without any
                    // message.
                    if(cellsCount == 21){
                        Event event = new Event();
                        for (int c = 0; c < cellsCount; c++) {
                            // Column position alone picks the Event field, from 0 (event name) to
                            // 20 (terms and conditions), so the sheet's column order must match
                            // this chain.
                            String value = getCellAsString(row, c, formulaEvaluator);
                            cellInfo = cellInfo + value;
                            if (c == 0) {
                                event.setEventName(value);
                            } else if (c == 1) {
                                event.setHostedByClub(value);
                            } else if (c == 2) {
                                event.setSubtextExtraForClub(value);
                            } else if (c == 3) {
                                event.setImageUrl(value);
                            } else if (c == 4) {
                                event.setUrl(value);
                            } else if (c == 5) {
                                event.setEmailId(value);
                            } else if (c == 6) {
                                event.setEmailBody(value);
                            } else if (c == 7) {
                                event.setMobileNos(value);
                            } else if (c == 8) {
                                event.setAwardsText(value);
                            } else if (c == 9) {
                                // Text that does not parse as a number throws
                                // NumberFormatException, which reaches the outer catch and stops
                                // the whole file.
                                if (value != null && !"".equalsIgnoreCase(value)) {
                                    // Numeric cells come back as e.g. "5.0"
                                    event.setTotalAwards((int) Double.parseDouble(value));
                                }
                            } else if (c == 10) {
                                event.setTotalMedals(value);
                            } else if (c == 11) {
                                // Example: "State|National" becomes [State, National], "State"
                                // becomes [State], and an empty cell stores null rather than an
                                // empty list.
                                if (value != null && !"".equalsIgnoreCase(value) && value.contains("|")) {
                                    event.setRecognizedBy(parsePipe(value));
                                } else if (value != null && !"".equalsIgnoreCase(value) && !value.contains("|")) {
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(value);
                                    event.setRecognizedBy(list);
                                } else {
                                    event.setRecognizedBy(null);
                                }
                            } else if (c == 12) {
                                // Same three cases as column 11: pipe-separated list, single-item
                                // list, or null for an empty cell.
                                if (value != null && !"".equalsIgnoreCase(value) && value.contains("|")) {
                                    event.setSections(parsePipe(value));
                                } else if (value != null && !"".equalsIgnoreCase(value) && !value.contains("|")) {
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(value);
                                    event.setSections(list);
                                } else {
                                    event.setSections(null);
                                }
                            } else if (c == 13) {
                                event.setEntryFee(value);
                            } else if (c == 14) {
                                event.setDiscount(value);
                            } else if (c == 15) {
                                event.setComments(value);
                            } else if (c == 16) {
                                // The cell value is not used. Today's date is formatted as
                                // dd/MM/yyyy and parsed back, which drops the time, so every
                                // loaded event starts at midnight of the day it was loaded.
                                Calendar newDate = Calendar.getInstance();
                                event.setStartDate(convertStringToDate(formatter.format(newDate.getTime())));
                            } else if (c == 17) {
                                // Date columns need dd/MM/yyyy text or a date-formatted cell,
                                // which getCellAsString converts to that pattern; any other
                                // content leaves the date null.
                                event.setLastDate(convertStringToDate(value));
                            } else if (c == 18) {
                                event.setJudgeDay(convertStringToDate(value));
                            } else if (c == 19) {
                                event.setResultDay(convertStringToDate(value));
                            } else if (c == 20) {
                                event.setTermsAndConditions(value);
                            }
                        }

                        // Creator email, creation stamp and publisher label are the same for every
                        // row loaded in one run and never come from the sheet.
                        event.setCreaterEmailId(ESSENTIAL_EMAIL);
                        String strDate = sdf.format(new Date());
                        event.setDateCreated(strDate);
                        event.setUser("Sample Publisher");
                        listOfEvents.add(event);
                    }
                    Log.e("DataLoading", cellInfo);
                }
            }

            if(listOfEvents.size() > 0){
                for (final Event databaseEvent : listOfEvents) {
                    // push().getKey() creates a unique, time-ordered key on the client without a
                    // server round trip, so the key can be stored inside the event before the
                    // event is written under that same child.
                    databaseEvent.setKey(databaseReference.push().getKey());
                    Log.e("DataLoading", "Going to load with Key " + databaseEvent.getKey());
                    databaseReference
                            .child(databaseEvent.getKey())
                            .setValue(databaseEvent, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError,
                                                       DatabaseReference databaseReference) {
                                    if (databaseError != null) {
                                        Utils.showCustomToast(getActivity(), "Event could not be saved -. " + databaseError.getMessage(), R.color.colorPrimary);
                                    }else{
                                        Log.e("DataLoading", "Data Loaded ");
                                        // Saving In User's Info
                                        UserEventsUpdaterTask userEventsUpdaterTask = new UserEventsUpdaterTask(getContext(), ESSENTIAL_EMAIL, databaseEvent.getKey(), databaseEvent.getEventName(), databaseEvent.getLastDate());
                                        userEventsUpdaterTask.execute("");

                                        Utils.showCustomToast(getActivity(), "Events successfully loaded - " + databaseEvent.getEventName(), R.color.colorPrimary);
                                    }
                                }
                            });
                }
            }

        } catch (Exception e1) {
            // Any failure while opening or parsing the file lands here before the write loop
            // starts, so one bad row means nothing from the file is saved.
            Log.e("DataLoading", "Error loading excel data", e1);
            Utils.showCustomToast(getActivity(), "Error loading excel data :: " + e1.getMessage(), R.color.colorPrimary);
        }
    }

    /**
     * Returns null for null, empty or unparseable input; the parse exception is swallowed, so a
     * bad date gives a null field instead of failing the row. Because the shared formatter is
     * lenient by default, an out-of-range day such as 32 rolls into the next month rather than
     * failing.
     */
    public Date convertStringToDate(String dateStr) {
        Date dateD = null;
        if (dateStr != null && !"".equalsIgnoreCase(dateStr)) {
            try {
                dateD = formatter.parse(dateStr);
            } catch (Exception e) {

            }
        }
        return dateD;
    }

    /**
     * The pipe is escaped because split takes a regex. String.split drops trailing empty items, so
     * "a|b|" gives [a, b], while "a||b" keeps an empty middle item.
     */
    private ArrayList<String> parsePipe(String value) {
        ArrayList<String> list = new ArrayList<String>();
        if (value != null && !"".equalsIgnoreCase(value)) {
            String[] data = value.split("\\|");
            for (String item : data) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Booleans become "true" or "false"; numbers go through double, so 5 becomes "5.0";
     * date-formatted numbers become dd/MM/yyyy; strings are returned as they are. Blank and error
     * cells return the empty string, and so does a missing cell, through the caught
     * NullPointerException.
     */
    protected String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        String value = "";
        try {
            Cell cell = row.getCell(c);
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = "" + cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    if(HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("dd/MM/yyyy");
                        value = formatter.format(HSSFDateUtil.getJavaDate(date));
                    } else {
                        value = "" + numericValue;
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = "" + cellValue.getStringValue();
                    break;
                default:
            }
        } catch (NullPointerException e) {

        }
        return value;
    }

    /**
     * On API 23 and up with write access already granted, returns true. Without write access it
     * requests phone-state and write access. It then returns true only if read access is already
     * held; otherwise it also requests read access and returns false. Below API 23 it returns
     * true. requestPermissions is asynchronous, so the return value never reflects the user's
     * answer to a request made during this call.
     */
    private boolean checkForPermissions() {
        boolean flag = false;
        // Get Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL);
                    } else {
                        Log.d(TAG, "Permission alrady Granted");
                        flag = true;
                    }
                } else {
                    Log.d(TAG, "Continue work if below API 23");
                    flag = true;
                }
            } else {
                Log.d(TAG, "Permission alrady Granted");
                flag = true;
            }
        } else {
            Log.d(TAG, "Continue work if below API 23");
            flag = true;
        }
        return flag;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (accessListener != null) {
            FirebaseDatabase.getInstance().getReference("data_load_access").orderByValue().removeEventListener(accessListener);
        }
    }

    @Override
    public void onDetach() {
        // Clears the host reference so the detached fragment no longer holds the activity;
        // onButtonPressed checks for null because of this.
        super.onDetach();
        mListener = null;
    }

    /**
     * The only test is for an "@" anywhere in the text, so "a@" passes and any text without "@"
     * fails.
     */
    private boolean isEmailValid(String email) {
        boolean isValid = false;
        if (email.contains("@")) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Callback the hosting activity must provide; onButtonPressed forwards a Uri through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
