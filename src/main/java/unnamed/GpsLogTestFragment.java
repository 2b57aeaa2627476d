/*
 * Debug screen that replays a recorded trip log from an app asset into the trip logic. Each button
 * starts a LogFileLoadTask with a TestMode and an asset name. The task parses the file off the
 * main thread into trips keyed by number, then on the main thread sorts the first trip's entries
 * by time and schedules a self-reposting Handler runnable. On each tick the runnable removes one
 * entry and, depending on the mode, feeds it as a phone Location to the trip manager, as an
 * ACK_PING black-box message, or as both. The presenter is told when the replay starts and, once
 * the list is empty, that it finished; lastEventTime is shared state used to pace two of the
 * modes.
 */
package unnamed;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.zdebug.DebugFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class GpsLogTestFragment extends BaseFragment implements BackPressListener {

    /**
     * Set in beforeInit from getActivity(); every click listener, task callback and runnable
     * dereferences it, so it must be set before any button is used.
     */
    private MainActivity activity;
    private ExtendedEditText factorEditText;

    public static GpsLogTestFragment newInstance() {
        GpsLogTestFragment fragment = new GpsLogTestFragment();
        // Arguments carry the screen's title and layout resources for BaseFragment to use.
        Bundle bundle = BaseFragment.createArgsWithController(R.string.setting_calc_money_assets_title, R.layout.zdebug_calc_location_fragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parses the fixed date prefix joined with a log line's time of day; parseLogLine calls it on
     * the AsyncTask worker thread.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");

    /**
     * Log lines hold only a time of day, so this fixed prefix, including its trailing space,
     * supplies the day and makes the text match dateTimeFormat.
     */
    private String datePrefix = "23-02-2017 ";

    @Override
    protected void initViews(View view) {
        // Stores a fixed factor each time the views are built, before the edit text reads it, so
        // the field always opens showing that stored value.
        AppPreferences.setFactorXung(2540);
        factorEditText = view.findViewById(R.id.LoadLogFileFragment_factorXung);
        factorEditText.setText(String.valueOf(AppPreferences.getFactorXung()));
        // The three combined modes load the merged asset; the three single-source modes below load
        // the plain one.
        view.findViewById(R.id.LoadLogFileFragment_load_xung_gpsmb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.showLoading(activity);
                new LogFileLoadTask(TestMode.XUNG_MB).execute("Test_GPS_MB_64K_4540m_merge.txt");
            }
        });

        view.findViewById(R.id.LoadLogFileFragment_load_gps_bb_xung).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.showLoading(activity);
                new LogFileLoadTask(TestMode.XUNG_BB).execute("Test_GPS_MB_64K_4540m_merge.txt");
            }
        });

        view.findViewById(R.id.LoadLogFileFragment_load_gps_mb_bb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.showLoading(activity);
                new LogFileLoadTask(TestMode.MB_BB).execute("Test_GPS_MB_64K_4540m_merge.txt");
            }
        });

        view.findViewById(R.id.LoadLogFileFragment_load_xung).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.showLoading(activity);
                new LogFileLoadTask(TestMode.XUNG).execute("Test_GPS_MB_64K_4540m.txt");
            }
        });

        view.findViewById(R.id.LoadLogFileFragment_load_gps_mb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.showLoading(activity);
                new LogFileLoadTask(TestMode.GPS_MB).execute("Test_GPS_MB_64K_4540m.txt");
            }
        });

        view.findViewById(R.id.LoadLogFileFragment_load_gps_bb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.showLoading(activity);
                new LogFileLoadTask(TestMode.GPS_BB).execute("Test_GPS_MB_64K_4540m.txt");
            }
        });
    }

    @Override
    public void beforeInit(View view) {
        activity = (MainActivity) getActivity();
    }

    /**
     * Reads the asset on a background thread and starts the replay in onPostExecute, which runs on
     * the main thread.
     */
    public class LogFileLoadTask extends AsyncTask<Object, Void, SparseArray<ArrayList<GpsLogEntry>>> {
        private TestMode mode;

        public LogFileLoadTask(TestMode mode) {
            this.mode = mode;
        }

        @Override
        protected SparseArray<ArrayList<GpsLogEntry>> doInBackground(Object... params) {
            // The first parameter is taken as the asset name, so execute must be given at least
            // one argument.
            return loadLogFile(params[0].toString());
        }

        @Override
        protected void onPostExecute(SparseArray<ArrayList<GpsLogEntry>> s) {
            // The dialog is hidden before any check, so it closes on every outcome, including a
            // failed load (null) and a log with no trips (empty).
            LoadingDialogHelper.hideLoading(activity);
            if (s == null) {
                ToastUtil.showToast(activity, "ko load được file");
                return;
            }

            if (s.size() == 0) {
                ToastUtil.showToast(activity, "Hiện tại logFile chưa có cuốc nào");
                return;
            }

            ToastUtil.showToast(activity, CommonUtils.newBuilder("Tổng số cuốc: ").append(s.size()).toString());

            // Only the trip at index 0, the one with the smallest key, is replayed. It is sorted
            // ascending by time in place, and each tick removes the head, so the earliest
            // remaining entry is always used next.
            final ArrayList<GpsLogEntry> entries = s.valueAt(0);
            Collections.sort(entries, (GpsLogEntry o1, GpsLogEntry o2) -> CommonUtils2.compareAscending(o1.time, o2.time));
            // Created on the main thread, so every replay runnable runs there. Each runnable
            // reposts itself until the list is empty.
            Handler handler = new Handler();
            if (mode == TestMode.GPS_MB) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // In this mode, reaching the wait screen restarts real updates and ends
                        // the loop without calling onTestFinished.
                        if (activity.getCurrentFragment() instanceof TripWaitFragment) {
                            activity.getTripManager().startLocationUpdates();
                            return;
                        }
                        // Real location updates stay stopped while the log is fed. They are
                        // restarted once the list is empty or the wait screen is shown.
                        activity.getTripManager().stopLocationUpdates();
                        // With no active book, a tick consumes nothing but still reposts while
                        // entries remain, so the replay waits until a book becomes active.
                        if (activity.getCurrentBook() != null && activity.getCurrentBook().isActive()) {
                            if (entries.size() > 0) {
                                GpsLogEntry entry = entries.remove(0);
                                LocationProvider provider = LocationProvider.MOBILE;
                                Location location = mobileLocation(entry);
                                ToastUtil.showCommandToast(activity, CommonUtils.newBuilder("start location mobile.....\n")
                                        .append(entry.timeText).append("\n")
                                        .append(entry.position.latitude).append(",")
                                        .append(entry.position.longitude)
                                        .append("\n")
                                        .append(entry.mobileReading)
                                        .toString());
                                activity.getTripManager().onLocationChanged(location);
                            }
                        }

                        // Paced at a fixed one second per entry. Once the list is empty, real
                        // location updates resume and the presenter is told the test finished.
                        if (entries.size() > 0) {
                            handler.postDelayed(this, 1000);
                        } else {
                            ToastUtil.showCommandToast(activity, "kết thúc chạy test vị trí theo vị trí gps");
                            activity.getTripManager().startLocationUpdates();
                            activity.getPresenter().onTestFinished(true);
                        }
                    }
                }, 1000);
            } else if (mode == TestMode.GPS_BB) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Here, reaching the wait screen just ends the loop: no repost, no
                        // onTestFinished.
                        if (activity.getCurrentFragment() instanceof TripWaitFragment) {
                            return;
                        }

                        // Used unchanged for the first timed entry and for ticks that consume
                        // nothing.
                        long delay = 1000;
                        if (activity.getCurrentBook() != null && activity.getCurrentBook().isActive()) {
                            if (entries.size() > 0) {
                                GpsLogEntry entry = entries.remove(0);
                                // Sign is 0 and the logged position and speed are sent. The byte
                                // cast keeps only the low 8 bits, so for example a speed of 200
                                // arrives as -56.
                                DriveRecord driveRecord = new DriveRecord();
                                driveRecord.sign = 0;
                                driveRecord.location = entry.position;
                                driveRecord.speed = (byte) entry.speed;
                                TabletMessage tabletMessage = new TabletMessage();
                                tabletMessage.messageId = TabletMessageType.ACK_PING;
                                tabletMessage.payload = driveRecord;
                                ToastUtil.showCommandToast(activity, CommonUtils.newBuilder("Bắt đầu chạy test vị trí theo hộp đen \n")
                                        .append(entry.timeText).append("\n")
                                        .append(entry.position.latitude).append(",")
                                        .append(entry.position.longitude).append("\n")
                                        .append(entry.pulse)
                                        .toString());
                                ((BlackBoxController) activity.getBlackBox()).dispatchEvent(tabletMessage);

                                // Replay at the interval recorded in the log
                                if (lastEventTime > 0) {
                                    // The wait before the next tick is the gap between this entry
                                    // and the previous one. For example, an entry at 10:00:05
                                    // after one at 10:00:02 gives 3000 ms.
                                    delay = entry.time - lastEventTime;
                                }

                                lastEventTime = entry.time;
                            }
                        }

                        if (entries.size() > 0) {
                            handler.postDelayed(this, delay);
                        } else {
                            ToastUtil.showCommandToast(activity, "kết thúc chạy test vị trí theo hộp đen");
                            activity.getPresenter().onTestFinished(true);
                        }
                    }
                }, 1000);
            } else if (mode == TestMode.XUNG_MB) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.getCurrentFragment() instanceof TripWaitFragment) {
                            return;
                        }

                        long delay = 1000;
                        if (activity.getCurrentBook() != null && activity.getCurrentBook().isActive()) {
                            if (entries.size() > 0) {
                                GpsLogEntry entry = entries.remove(0);

                                // Only entries with pulse 0 also reach the trip manager, as a
                                // phone location carrying just latitude, longitude and time,
                                // without speed or accuracy.
                                if (entry.pulse == 0) {
                                    LocationProvider provider = LocationProvider.MOBILE;
                                    Location location = new Location("MOBILE");
                                    location.setLatitude(entry.position.latitude);
                                    location.setLongitude(entry.position.longitude);
                                    ToastUtil.showCommandToast(activity, CommonUtils.newBuilder("Bắt đầu chạy test vị trí MB\n")
                                            .append(entry.timeText).append("\n")
                                            .append(entry.position.latitude).append(",")
                                            .append(entry.position.longitude).append("\n")
                                            .append(entry.pulse).toString());
                                    location.setTime(entry.time);
                                    activity.getTripManager().onLocationChanged(location);
                                }

                                // Every entry, whatever its pulse, is sent to the black box with
                                // the pulse as its sign.
                                DriveRecord driveRecord = new DriveRecord();
                                driveRecord.sign = entry.pulse;
                                // The position sent is zeroed, so the black-box side gets only the
                                // pulse count; any position in this mode comes from the
                                // phone-location path above.
                                driveRecord.location = new LatLng(0, 0);
                                TabletMessage tabletMessage = new TabletMessage();
                                tabletMessage.messageId = TabletMessageType.ACK_PING;
                                tabletMessage.payload = driveRecord;
                                ToastUtil.showCommandToast(activity, CommonUtils.newBuilder("Bắt đầu chạy test vị trí theo hộp đen\n ")
                                        .append(entry.timeText).append("\n")
                                        .append(entry.position.latitude).append(",")
                                        .append(entry.position.longitude).append("\n")
                                        .append(entry.pulse).toString());
                                ((BlackBoxController) activity.getBlackBox()).dispatchEvent(tabletMessage);
                                if (lastEventTime > 0) {
                                    delay = entry.time - lastEventTime;
                                }

                                lastEventTime = entry.time;
                            }
                        }

                        if (entries.size() > 0) {
                            handler.postDelayed(this, delay);
                        } else {
                            ToastUtil.showCommandToast(activity, "kết thúc chạy test");
                            activity.getPresenter().onTestFinished(true);
                        }
                    }
                }, 1000);
            } else if (mode == TestMode.XUNG_BB) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.getCurrentFragment() instanceof TripWaitFragment) {
                            return;
                        }

                        // Sends pulse and logged position together at a fixed one-second pace, and
                        // never touches the trip manager.
                        if (activity.getCurrentBook() != null && activity.getCurrentBook().isActive()) {
                            if (entries.size() > 0) {
                                GpsLogEntry entry = entries.remove(0);
                                DriveRecord driveRecord = new DriveRecord();
                                driveRecord.sign = entry.pulse;
                                driveRecord.location = entry.position;
                                TabletMessage tabletMessage = new TabletMessage();
                                tabletMessage.messageId = TabletMessageType.ACK_PING;
                                tabletMessage.payload = driveRecord;
                                ToastUtil.showCommandToast(activity, CommonUtils.newBuilder("Bắt đầu chạy test vị trí theo hộp đen\n ")
                                        .append(entry.timeText).append("\n")
                                        .append(entry.position.latitude).append(",")
                                        .append(entry.position.longitude).append("\n")
                                        .append(entry.pulse)
                                        .toString());
                                ((BlackBoxController) activity.getBlackBox()).dispatchEvent(tabletMessage);
                            }
                        }

                        if (entries.size() > 0) {
                            handler.postDelayed(this, 1000);
                        } else {
                            ToastUtil.showCommandToast(activity, "kết thúc chạy test");
                            activity.getPresenter().onTestFinished(true);
                        }
                    }
                }, 1000);
            } else {
                // Handles both XUNG and MB_BB. Each sends pulse and position to the black box, and
                // MB_BB also feeds a full phone location first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.getCurrentFragment() instanceof TripWaitFragment) {
                            return;
                        }

                        if (activity.getCurrentBook() != null && activity.getCurrentBook().isActive()) {
                            if (entries.size() > 0) {
                                GpsLogEntry entry = entries.remove(0);
                                if (mode == TestMode.MB_BB) {
                                    Location location = mobileLocation(entry);
                                    activity.getTripManager().onLocationChanged(location);
                                }
                                DriveRecord driveRecord = new DriveRecord();
                                driveRecord.sign = entry.pulse;
                                driveRecord.location = entry.position;
                                TabletMessage tabletMessage = new TabletMessage();
                                tabletMessage.messageId = TabletMessageType.ACK_PING;
                                tabletMessage.payload = driveRecord;
                                ToastUtil.showCommandToast(activity, CommonUtils.newBuilder("Bắt đầu chạy test vị trí theo hộp đen\n ")
                                        .append(entry.timeText).append("\n")
                                        .append(entry.position.latitude).append(",")
                                        .append(entry.position.longitude).append("\n")
                                        .append(entry.pulse)
                                        .toString());
                                ((BlackBoxController) activity.getBlackBox()).dispatchEvent(tabletMessage);
                            }
                        }

                        if (entries.size() > 0) {
                            handler.postDelayed(this, 1000);
                        } else {
                            ToastUtil.showCommandToast(activity, "kết thúc chạy test vị trí theo bbSign");
                            activity.getPresenter().onTestFinished(true);
                        }
                    }
                }, 1000);
            }

            // Runs in every mode right after the first tick is scheduled, so the presenter hears
            // of the start about a second before the first entry is fed.
            activity.getPresenter().onTestStarted();
        }

        public SparseArray<ArrayList<GpsLogEntry>> loadLogFile(String fileName) {
            try {
                // parseLogStream catches its own read errors and returns what it collected, so
                // null here comes from failures outside it, such as a missing asset.
                InputStream fis = activity.getAssets().open(fileName);
                SparseArray<ArrayList<GpsLogEntry>> trips = parseLogStream(fis);
                if (fis != null) {
                    fis.close();
                }
                return trips;
            } catch (Exception e) {
                LogHelper.logDebugError("", e);
                return null;
            }
        }
    }

    private enum TestMode {
        XUNG,
        GPS_MB,
        GPS_BB,
        XUNG_MB,
        XUNG_BB,
        MB_BB
    }

    /**
     * Groups parsed lines into trips. An entry whose CAUGHT_USER field reads 3 is appended to the
     * list at key count+1. A parsed entry with another value that directly follows a 3 entry
     * closes the trip by incrementing count. For example, values 3,3,0,3 put two entries in trip 1
     * and one in trip 2. An unparseable line sets lastEntry to null, so a bad line between a 3
     * entry and a non-3 entry means no split.
     */
    public SparseArray<ArrayList<GpsLogEntry>> parseLogStream(InputStream fis) {
        String line = null;
        int count = 0;
        SparseArray<ArrayList<GpsLogEntry>> s = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(fis));
            // Created inside the try, so the method returns null only if building the reader
            // throws; read errors after this return the trips gathered so far.
            s = new SparseArray<>();
            ArrayList<GpsLogEntry> entries;
            GpsLogEntry lastEntry = null;
            // Consecutive entries with CAUGHT_USER == 3 form one trip; trips are keyed from 1
            while ((line = br.readLine()) != null) {
                GpsLogEntry entry = parseLogLine(line);
                if (entry != null) {
                    if (entry.statusFields.get(VehicleStatus.VehicleStateField.CAUGHT_USER) == 3) {
                        entries = s.get(count + 1);
                        if (entries == null) {
                            entries = new ArrayList<>();
                            s.put(count + 1, entries);
                        }
                        entries.add(entry);
                    } else if (lastEntry != null && lastEntry.statusFields.get(VehicleStatus.VehicleStateField.CAUGHT_USER) == 3 &&
                            entry.status != 1073741832) {
                        LogHelper.logValue(entry);
                        count = count + 1;
                    }
                }
                lastEntry = entry;
            }
            br.close();
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        }

        return s;
    }

    /**
     * Splits on commas and reads fields by index: 1 latitude after dropping two leading
     * characters, 2 longitude, 3 status, 5 time of day, 9 to 12 readings and pulse, 13 accuracy,
     * 14 speed. A line with fewer than 15 fields throws, is logged, and yields null.
     */
    public GpsLogEntry parseLogLine(String line) {
        try {
            GpsLogEntry entry = new GpsLogEntry();
            String[] parts = line.split(",");
            try {
                // A failure while parsing the position is only logged, leaving position unset
                // while the rest of the line is still parsed. A position that parses but is judged
                // invalid drops the whole line.
                entry.position = new LatLng(CommonUtils2.parseDoubleSafe(parts[1].substring(2).trim()), CommonUtils2.parseDoubleSafe(parts[2]));
                if (CommonUtils2.isInvalidLatLng(entry.position)) {
                    return null;
                }
            } catch (Exception e) {
                LogHelper.logDebug(line);
            }
            entry.status = CommonUtils2.parseIntSafe(parts[3]);
            entry.statusFields = new ArrayMap<>();
            // Decodes one value for each VehicleStateField constant from the raw status, so
            // statusFields holds every field, including CAUGHT_USER, which parseLogStream reads.
            for (VehicleStatus.VehicleStateField vehicleField : VehicleStatus.VehicleStateField.values()) {
                entry.statusFields.put(vehicleField, BitOps.readField(vehicleField, entry.status));
            }
            entry.timeText = datePrefix + parts[5].trim();
            // A time that does not fit the pattern throws, so the outer catch logs the line and it
            // yields null.
            entry.time = dateTimeFormat.parse(entry.timeText).getTime();
            entry.mobileReading = CommonUtils2.parseFloatSafe(parts[9]);
            // Parsed as a float and then truncated toward zero, so "12.9" becomes 12.
            entry.pulse = (int) CommonUtils2.parseFloatSafe(parts[10]);
            entry.extraReading = CommonUtils2.parseFloatSafe(parts[11]);
            entry.auxReading = CommonUtils2.parseFloatSafe(parts[12]);
            entry.accuracy = CommonUtils2.parseIntSafe(parts[13]);
            entry.speed = CommonUtils2.parseIntSafe(parts[14]);

            return entry;
        } catch (Exception e) {
            LogHelper.logDebugError(line, e);
        }

        return null;
    }

    /**
     * Time of the last entry fed in the timed modes; 0 means none yet, and the first timed tick
     * then waits the default second.
     */
    private long lastEventTime;

    @Override
    public void onBackPressed() {
        // Leaves this screen for the debug screen. A replay already posted to the Handler keeps
        // its own scheduling.
        activity.replaceFragment(DebugFragment.newInstance());
    }

    /**
     * A phone location at the entry's position, with its speed, accuracy and time.
     */
    private static Location mobileLocation(GpsLogEntry entry) {
        // A Location under the provider name MOBILE. The int accuracy is widened to float and the
        // int speed is passed unchanged.
        Location location = new Location("MOBILE");
        location.setLatitude(entry.position.latitude);
        location.setLongitude(entry.position.longitude);
        location.setSpeed(entry.speed);
        location.setAccuracy(entry.accuracy);
        location.setTime(entry.time);
        return location;
    }
}
