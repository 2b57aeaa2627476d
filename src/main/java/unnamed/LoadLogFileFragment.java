/*
 * Debug screen that builds a log-file URL from a server, a date and a plate, downloads that text
 * file over HTTP in the background, groups its lines into trips and lists them. initViews fills
 * the fields and attaches this fragment as TextWatcher, so every edit runs updateLogPath.
 * updateLogPath rebuilds the URL in logFileField and refreshes logDate, the pulse-factor
 * preference and the from/to millis. The load button shows a cancellable LoadingDialog and runs
 * LoadLogFileTask. Its doInBackground fetches and parses through loadFromUrl and parseLogStream,
 * and its onPostExecute dismisses dialogs and fills tripList.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltafen.application.Application;
import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.zdebug.DebugFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LoadLogFileFragment extends BaseFragment implements BackPressListener, TextWatcher {
	private long timestamp;
	private long fromMillis;
	private long toMillis;
	/**
	 * Package-private so ToDateSelectedListener can replace it when the user picks an end date.
	 */
	Calendar toDate;
	/**
	 * Set in beforeInit and package-private because ToDateClickListener reads it to open the
	 * picker.
	 */
	MainActivity mainActivity;
	private ExtendedTextView fromDateView;
	private ExtendedEditText serverField;
	private ExtendedEditText plateField;
	private ExtendedEditText xnCodeField;
	private ExtendedEditText pulseFactorField;
	private ExtendedEditText logFileField;
	private Application application;
	/**
	 * fromDate formatted as dd-MM-yyyy. It is passed to LogRecord.parse with every line, so
	 * records are read against the chosen start day.
	 */
	private String logDate;
	private SimpleDateFormat dateTimeFormat;
	private SimpleDateFormat fileNameFormat;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat ymdFormat;
	private Calendar fromDate;
	private ListView tripList;
	private TripListAdapter adapter;
	private LoadLogFileTask loadTask;

	public LoadLogFileFragment() {
		// dateTimeFormat drives formatDate for the date views. dateFormat produces logDate, and
		// ymdFormat produces the URL date segment. For 25 March 2017 they give "25-03-2017" and
		// "2017/03/25".
		dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		fileNameFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		ymdFormat = new SimpleDateFormat("yyyy/MM/dd");
	}

	public static LoadLogFileFragment newInstance() {
		LoadLogFileFragment lf = new LoadLogFileFragment();
		// Arguments carry the screen title and the layout the base fragment inflates.
		Bundle b = BaseFragment.createArgsWithController(R.string.zdebug_connection_blackbox_title, R.layout.zdebug_load_logfile_fragment);
		lf.setArguments(b);
		return lf;
	}

	@Override
	public void beforeInit(View v) {
		// Must run before initViews, which uses mainActivity throughout. The cast requires the
		// host activity to be a MainActivity.
		mainActivity = (MainActivity) getActivity();
		application = (Application) mainActivity.getApplication();
	}

	@Override
	protected void initViews(View v) {
		ToastUtil.showToastNoBackground(mainActivity, "Bản này chỉ đọc được logfile bằng đầu từ ngày 25/03/2017 nhé");
		tripList = (ListView) v.findViewById(R.id.danh_sach_cuoc_trong_ngay);
		// Written before pulseFactorField is filled from the same preference further down.
		AppPreferences.setFactorXung(2540);
		logFileField = (ExtendedEditText) v.findViewById(R.id.LoadLogFileFragment_logFile);
		fromDate = Calendar.getInstance();
		fromDateView = (ExtendedTextView) v
				.findViewById(R.id.LoadLogFileFragment_date);
		// The text is set before the watcher is attached, so this setText does not call
		// updateLogPath. That matters because the server, plate and other fields it reads are
		// still null here.
		fromDateView.setText(formatDate(fromDate));
		fromDateView.addTextChangedListener(this);
		v.findViewById(R.id.LoadLogFileFragment_from_date_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DateTimePickerDialog(mainActivity,
								new DateTimePickerDialog.OnDateTimeSelectedListener() {
									@Override
									public void onDateTimeSelected(Calendar cal) {
										// Replacing fromDate and then setting the text fires
										// onTextChanged, so the URL and logDate pick up the new
										// day.
										fromDate = cal;
										fromDateView.setText(formatDate(fromDate));
									}
								}).show();
					}
				});
		toDate = Calendar.getInstance();
		ExtendedTextView toDateView = (ExtendedTextView) v.findViewById(R.id.LoadLogFileFragment_to_date);
		toDateView.setText(formatDate(toDate));
		toDateView.addTextChangedListener(this);
		v.findViewById(R.id.LoadLogFileFragment_to_date_layout).setOnClickListener(
				new ToDateClickListener(this, toDateView));
		serverField = (ExtendedEditText) v.findViewById(R.id.LoadLogFileFragment_tcp_edt);
		serverField.setText("tcp.example");
		serverField.addTextChangedListener(this);
		plateField = (ExtendedEditText) v.findViewById(R.id.LoadLogFileFragment_plate);
		plateField.setText(mainActivity.getVehicleInfo().plateNumber);
		plateField.setText("28A05101");
		plateField.addTextChangedListener(this);
		xnCodeField = (ExtendedEditText) v.findViewById(R.id.LoadLogFileFragment_xncode);
		xnCodeField.setText(mainActivity.getVehicleInfo().xnInfo.code);
		xnCodeField.addTextChangedListener(this);
		pulseFactorField = (ExtendedEditText) v
				.findViewById(R.id.LoadLogFileFragment_factorXung);
		// pulseFactorField gets no TextWatcher. Its value reaches the preference only when another
		// watched field changes or updateLogPath runs.
		pulseFactorField.setText(String.valueOf(AppPreferences.getFactorXung()));
		v.findViewById(R.id.LoadLogFileFragment_load_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLogFile();
			}
		});
		// Needed once by hand, because every setText above ran before its view's watcher was
		// attached.
		updateLogPath();
	}

	/**
	 * Shows a cancellable loading dialog, then starts a fresh LoadLogFileTask with the URL
	 * currently in logFileField. A new task is created on every click because an AsyncTask
	 * instance can be executed only once.
	 */
	private void loadLogFile() {
		LoadingDialog dialog = new LoadingDialog(mainActivity, true);
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button interrupts the running download through loadTask, which is
				// assigned just below, before the dialog can be clicked.
				loadTask.cancel(true);
			}
		});
		mainActivity.showAppDialog(dialog);
		loadTask = new LoadLogFileTask(true);
		loadTask.execute(logFileField.getText().toString());
	}


	public String formatDate(Calendar date) {
		return this.dateTimeFormat.format(date.getTime());
	}

	/**
	 * Groups consecutive records whose CAUGHT_USER value is 3 into trips keyed 1, 2, 3 and so on.
	 * A line that LogRecord.parse cannot turn into a record is skipped. A record that is not 3 and
	 * follows a 3 record closes the current trip, unless its tag equals the constant checked
	 * below. Such a record becomes lastLogRecord without incrementing, so a 3 record right after
	 * it joins the same trip. Example: states 3,3,0,3 give {1:[r1,r2], 2:[r4]}, while 3,3,(that
	 * tag),3 give {1:[r1,r2,r4]}. Any exception is logged and the trips built so far are returned.
	 */
	public SparseArray<ArrayList<LogRecord>> parseLogStream(InputStream in) {
		SparseArray<ArrayList<LogRecord>> result = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			result = new SparseArray<>();
			int tripCounter = 1;
			LogRecord lastLogRecord = null;
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				LogRecord logRecord = LogRecord.parse(line, logDate);
				if (logRecord == null) {
					continue;
				}
				// Consecutive records with CAUGHT_USER == 3 are grouped into one trip
				if (logRecord.values.get(VehicleStatus.VehicleStateField.CAUGHT_USER) == 3) {
					ArrayList<LogRecord> trip = result.get(tripCounter);
					if (trip == null) {
						// A list is created only when a record is added to it, so every stored
						// trip holds at least one record.
						trip = new ArrayList<>();
						result.put(tripCounter, trip);
					}
					trip.add(logRecord);
				} else {
					if (lastLogRecord != null && lastLogRecord.values.get(VehicleStatus.VehicleStateField.CAUGHT_USER) == 3) {
						if (logRecord.tag != 1073741832) {
							LogHelper.logValue(logRecord);
							tripCounter++;
						}
					}
				}
				lastLogRecord = logRecord;
			}
			reader.close();
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		}
		return result;
	}

	/**
	 * Runs on every watched text change and rereads all fields each time. The URL comes from the
	 * setting_logfile_ip string with server, yyyy/MM/dd date and plate as arguments. The pulse
	 * factor is parsed from the trimmed field text with parseIntSafe.
	 */
	public void updateLogPath() {
		logDate = this.dateFormat.format(fromDate.getTime());
		String str = getString(R.string.setting_logfile_ip, serverField.getText().toString(),
				ymdFormat.format(fromDate.getTime()), plateField.getText().toString());
		logFileField.setText(str);
		AppPreferences.setFactorXung(NumberUtils.parseIntSafe(pulseFactorField.getText().toString().trim()));
		fromMillis = fromDate.getTimeInMillis();
		toMillis = toDate.getTimeInMillis();
	}

	/**
	 * Back navigation replaces this screen with the debug screen.
	 */
	@Override
	public void onBackPressed() {
		mainActivity.replaceFragment(DebugFragment.newInstance());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int bufSize, int after) {
	}

	/**
	 * One watcher serves every watched field, so any keystroke in any of them rebuilds the path.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int beforeLen, int after) {
		updateLogPath();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * One row per trip, in the ascending key order of the SparseArray. Each row shows the label
	 * and value of the trip's first record, which always exists because trips are created only
	 * when a record is added.
	 */
	public class TripListAdapter extends BaseAdapter {
		private SparseArray<ArrayList<LogRecord>> trips;
		private Activity activity;
		private LayoutInflater inflater;

		public TripListAdapter(Activity activity, SparseArray<ArrayList<LogRecord>> result) {
			this.activity = activity;
			this.trips = result;
			this.inflater = activity.getLayoutInflater();
		}

		@Override
		public ArrayList<LogRecord> getItem(int i) {
			return trips.valueAt(i);
		}

		@Override
		public long getItemId(int i) {
			// Uses the position itself as the row id.
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			ArrayList<LogRecord> item = getItem(position);
			// Inflates and caches the two text views on first use. Recycled rows reuse the holder
			// stored in the view tag.
			if (view == null) {
				view = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (ExtendedTextView) view.findViewById(R.id.name);
				holder.valueView = (ExtendedTextView) view.findViewById(R.id.value);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			LogRecord logReport = item.get(0);
			holder.nameView.setText(logReport.label);
			holder.valueView.setText(String.valueOf(logReport.value));
			return view;
		}

		@Override
		public int getCount() {
			return trips.size();
		}

		private class ViewHolder {
			private ExtendedTextView nameView;
			private ExtendedTextView valueView;
		}
	}

	/**
	 * Downloads and parses the log in the background, then updates the UI on the main thread.
	 */
	public class LoadLogFileTask extends AsyncTask<Object, Void, SparseArray<ArrayList<LogRecord>>> {

		private boolean showProgress;

		public LoadLogFileTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected SparseArray<ArrayList<LogRecord>> doInBackground(Object... args) {
			// args[0] is the URL string passed to execute by loadLogFile.
			return loadFromUrl(args[0].toString());
		}

		@Override
		protected void onPostExecute(SparseArray<ArrayList<LogRecord>> result) {
			// A null result means the download failed or the response was not 200. An empty array
			// means the file had no CAUGHT_USER 3 records. Otherwise the trip count is shown, the
			// list is filled, and tapping a row opens a dialog for that trip's records.
			mainActivity.dismissAllDialogs();
			if (result == null) {
				ToastUtil.showToastNoBackground(mainActivity, "ko load được file");
			} else if (result.size() == 0) {
				ToastUtil.showToastNoBackground(mainActivity, "Hiện tại logFile chưa có cuốc nào");
			} else {
				ToastUtil.showToastNoBackground(mainActivity, CommonUtils.newBuilder("Tổng số cuốc: ").append(result.size()).toString());
				TripListAdapter adapter = new TripListAdapter(mainActivity, result);
				tripList.setAdapter(adapter);
				// The list is measured after the adapter is set, so the measurement covers the new
				// rows.
				UiUtils.measureListView(tripList);
				tripList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						ArrayList log = (ArrayList) adapterView.getItemAtPosition(i);
						mainActivity.showFragmentDialog(TripDialogFactory.create(log));
					}
				});
			}
		}

		/**
		 * Connects with 10-second connect and read timeouts and parses the body only on HTTP 200.
		 * Any other status or any exception leaves the result null. Parse errors are caught inside
		 * parseLogStream and yield a non-null partial result instead. The connection is always
		 * disconnected in finally.
		 */
		public SparseArray<ArrayList<LogRecord>> loadFromUrl(String urlString) {
			InputStream inputStream = null;
			HttpURLConnection urlConnection = null;
			SparseArray<ArrayList<LogRecord>> result = null;
			try {
				URL url = new URL(urlString);
				LogHelper.logDebug(url.toString());
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10 * 1000);
				urlConnection.setReadTimeout(10 * 1000);
				urlConnection.connect();
				int statusCode = urlConnection.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					inputStream = urlConnection.getInputStream();
					result = parseLogStream(inputStream);
				} else {
					LogHelper.logDebug("Response Code:" + statusCode);
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return result;
		}
	}
}
