/*
 * Debug screen that loads a line-based log, either from the asset log_sv.txt or from a URL, and
 * draws what it holds on a Google map. A background task splits each line into an app point,
 * carrying a money flag taken from its state bits, and a blackbox point, optionally keeping only
 * points inside an hour:minute window. The result is drawn as three polylines (all app points,
 * money-flagged app points, and blackbox points), with checkboxes that toggle each line and labels
 * showing point count and length. beforeInit sets the activity and the default window before
 * initViews reads them, and the drawing callback needs the map that onMapReady stores
 * asynchronously.
 */
package com.peltafen.zdebug;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BitOps;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.DateTimePickerDialog;
import unnamed.LoadingDialogHelper;
import unnamed.LogHelper;
import unnamed.R;
import unnamed.ResultCallback2;
import unnamed.SphericalGeometry;
import unnamed.VehicleStatus;

/**
 * Vẽ polyline của log file from app
 */

public class DrawPolylineLogFileFragment extends BaseFragment implements BackPressListener {
	private MainActivity mainActivity;
	private GoogleMap map;
	private AppCompatCheckBox appCheckBox;
	private AppCompatCheckBox blackboxCheckBox;
	private AppCompatCheckBox moneyCheckBox;
	// đường polyline debug từ app
	private Polyline appPolyline;
	// đường polyline debug từ app những điểm tính tiền
	private Polyline moneyPolyline;
	// đường polyline debug từ blackbox
	private Polyline blackboxPolyline;
	private Marker startMarker;
	private Marker endMarker;
	/**
	 * Formats only the window labels; the filter itself compares hour and minute numbers and
	 * ignores the date.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	// Lọc những điểm vẽ polyline theo thời gian?
	private boolean filterByTime = false;
	// Đọc dữ liệu từ file log/sv trong asset
	private boolean readFromLogFile = false;


	private String formatTime(Calendar cal) {
		return timeFormat.format(cal.getTime());
	}

	// Thời gian được chọn để vẽ lại polyline
	private Calendar fromCalendar;
	private Calendar toCalendar;

	public static DrawPolylineLogFileFragment newInstance() {
		DrawPolylineLogFileFragment fragment = new DrawPolylineLogFileFragment();
		Bundle args = createArgsWithController(R.string.zdebug_draw_polyline_logfile, R.layout.z_draw_polyline_logfile);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initViews(View rootView) {
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		// The map arrives asynchronously; onMapReady stores it in map, which the drawing callback
		// uses.
		mapFragment.getMapAsync(this::onMapReady);
		getChildFragmentManager().beginTransaction().replace(R.id.zdebug_draw_polyline_map, mapFragment).commit();
		ExtendedEditText linkEdt = rootView.findViewById(R.id.zdebug_draw_polyline_link);
		rootView.findViewById(R.id.zdebug_draw_polyline_load_file).setOnClickListener(v -> {
			// Each tap starts a new load; the link is ignored when reading from the asset file.
			drawPolylines(linkEdt.getText().toString().trim());
		});
		AppCompatCheckBox readFromLogFileCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_read_from_logfile);
		// readFromLogFile is read by the background task, and the link field is disabled while the
		// asset file is the source.
		readFromLogFileCheckBox.setOnClickListener(v -> {
			readFromLogFile = readFromLogFileCheckBox.isChecked();
			linkEdt.setEnabled(!readFromLogFile);
			if (readFromLogFile) {
				linkEdt.setBackgroundResource(R.color.gray_main);
			} else {
				linkEdt.setBackgroundResource(R.color.white_full);
			}
		});
		appCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_app);
		// Only toggles an already drawn line; before the first load the checkbox state has no
		// effect, and new lines are added visible.
		appCheckBox.setOnClickListener(v -> {
			if (appPolyline != null) {
				appPolyline.setVisible(appCheckBox.isChecked());
				List<LatLng> points = appPolyline.getPoints();
			}
		});
		moneyCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_app_point_flag);
		moneyCheckBox.setOnClickListener(v -> {
			if (moneyPolyline != null) {
				moneyPolyline.setVisible(moneyCheckBox.isChecked());
			}
		});
		blackboxCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_bb);
		blackboxCheckBox.setOnClickListener(v -> {
			if (blackboxPolyline != null) {
				blackboxPolyline.setVisible(blackboxCheckBox.isChecked());
			}
		});

		AppCompatCheckBox filterByTimeCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_filter_by_time);
		filterByTimeCheckBox.setOnClickListener(v -> {
			filterByTime = filterByTimeCheckBox.isChecked();
		});
		// Thời gian bắt đầu
		ExtendedTextView fromTimeTv = rootView.findViewById(R.id.zdebug_draw_polyline_from_time);
		// fromCalendar is set in beforeInit, so it must run before initViews or this call has no
		// calendar to format.
		fromTimeTv.setText(formatTime(fromCalendar));
		rootView.findViewById(R.id.zdebug_draw_polyline_from_time_layout).setOnClickListener(v -> {
			// The picked Calendar replaces the window start; it is read only when the next load
			// task is built.
			new DateTimePickerDialog(mainActivity, cal -> {
				fromCalendar = cal;
				fromTimeTv.setText(formatTime(cal));
			}).show();
		});
		// Thời gian kết thúc
		ExtendedTextView toTimeTv = rootView.findViewById(R.id.zdebug_draw_polyline_to_time);
		toTimeTv.setText(formatTime(toCalendar));
		rootView.findViewById(R.id.zdebug_draw_polyline_to_time_layout).setOnClickListener(v -> {
			new DateTimePickerDialog(mainActivity, cal -> {
				toCalendar = cal;
				toTimeTv.setText(formatTime(toCalendar));
			}).show();
		});
	}

	/**
	 * Asset name used when readFromLogFile is true.
	 */
	private static final String LOG_FILE_NAME = "log_sv.txt";

	/**
	 * Reads and parses the log off the UI thread; the result's first list holds app points with
	 * their money flag and the second holds blackbox coordinates.
	 */
	public class ReadLogFileTask extends AsyncTask<String, Void, Pair<List<LogPoint>, List<LatLng>>> {
		private ResultCallback2<Pair<List<LogPoint>, List<LatLng>>> callback;
		private final int startHour;
		private final int startMinute;
		private final int endHour;
		private final int endMinute;

		/**
		 * The window's hour and minute are copied when the task is built, so changing the pickers
		 * during a load does not affect it. For example, picking 08:30 and 17:15 gives startHour
		 * 8, startMinute 30, endHour 17, endMinute 15.
		 */
		private ReadLogFileTask(ResultCallback2<Pair<List<LogPoint>, List<LatLng>>> callback) {
			this.callback = callback;
			startHour = fromCalendar.get(Calendar.HOUR_OF_DAY);
			startMinute = fromCalendar.get(Calendar.MINUTE);
			endHour = toCalendar.get(Calendar.HOUR_OF_DAY);
			endMinute = toCalendar.get(Calendar.MINUTE);
		}

		@Override
		protected Pair<List<LogPoint>, List<LatLng>> doInBackground(String... strings) {
			// Only the first argument is used; drawPolylines passes exactly one link.
			return readFile(strings[0]);
		}

		@Override
		protected void onPostExecute(Pair<List<LogPoint>, List<LatLng>> pairList) {
			// onPostExecute runs on the UI thread, so the callback may touch the map and views.
			if (callback != null) {
				callback.onResult(pairList);
			}
		}

		private Pair<List<LogPoint>, List<LatLng>> readFile(final String uri) {
			List<LogPoint> appPoints = new ArrayList<>();
			List<LatLng> bbPoints = new ArrayList<>();
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;
			AssetManager assets = null;
			try {
				if (readFromLogFile) {
					// Đọc từ file log trong assets
					LogHelper.logDebug("ZDrawPolylineLogFileFragment LogFile name: " + LOG_FILE_NAME);
					inputStream = mainActivity.getAssets().open(LOG_FILE_NAME);
				} else {
					URL url = new URL(uri);
					LogHelper.logDebug("ZDrawPolylineLogFileFragment URL: " + url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Connecting and reading each give up after 10 seconds, and the exception is
					// then handled by the catch below.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.connect();
					int responseCode = conn.getResponseCode();
					// Any status other than 200 returns the two empty lists, so the callback still
					// runs and draws empty lines.
					if (responseCode != 200) {
						LogHelper.logDebug("ZDrawPolylineLogFileFragment readFile: response code " + responseCode);
						return new Pair<>(appPoints, bbPoints);
					} else {
						inputStream = conn.getInputStream();
					}
				}
				inputStreamReader = new InputStreamReader(inputStream);
				reader = new BufferedReader(inputStreamReader);
				String line;
				// Counts logged lines so that at most the first 500 parsed points are written to
				// the debug log.
				int appLogLevel = 0;
				while ((line = reader.readLine()) != null) {
					Pair<LogPoint, LatLng> point = parseLine(line);
					// parseLine returns null only for an empty line; otherwise it returns a pair
					// whose members may be null and are skipped below.
					if (point == null) {
						continue;
					}
					if (point.first != null) {
						appPoints.add(point.first);
					}
					if (point.second != null) {
						bbPoints.add(point.second);
					}
					if (appLogLevel < 500) {
						appLogLevel++;
						LogHelper.logDebug("app: " + point.first + "; bb: " + point.second);
					}
				}
			} catch (Exception ex) {
				LogHelper.logDebugError("", ex);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (reader != null) {
						reader.close();
					}
					if (inputStreamReader != null) {
						inputStreamReader.close();
					}
					if (assets != null) {
						assets.close();
					}
				} catch (Exception e) {
					LogHelper.logDebug("ZDrawPolylineLogFileFragment readFile: " + e.getMessage());
				}
			}
			return new Pair<>(appPoints, bbPoints);
		}

		/*
		 * Phần app nằm trước ")T(": field 1: giờ, field 2-3: toạ độ, field 4: trạng thái
		 * Phần blackbox nằm giữa ")BB(" và ")D(": field 0: giờ, field 2-3: toạ độ
		 */
		private Pair<LogPoint, LatLng> parseLine(String line) {
			if (TextUtils.isEmpty(line)) {
				return null;
			}
			LogPoint appPoint = null;
			LatLng bbPoint = null;
			try {
				// app point
				String appDebug = line.substring(0, line.indexOf(")T("));
				String[] appDebugSplit = appDebug.split(",");
				int stateValue = CommonUtils2.parseIntSafe(appDebugSplit[4]);
				LatLng appLatLng = new LatLng(CommonUtils2.parseDoubleSafe(appDebugSplit[2]), CommonUtils2.parseDoubleSafe(appDebugSplit[3]));
				if (filterByTime) {
					// Lọc theo thời gian
					String[] timeSplit = appDebugSplit[1].split(":");
					int hour = CommonUtils2.parseIntSafe(timeSplit[0]);
					int minute = CommonUtils2.parseIntSafe(timeSplit[1]);
					// Both bounds are inclusive at minute precision. A window whose start is later
					// than its end, such as 22:00 to 02:00, matches no time.
					if (hour > startHour || (hour == startHour && minute >= startMinute)) { // từ thời gian bắt đầu
						if (hour < endHour || (hour == endHour && minute <= endMinute)) { // đến thời gian kết thúc
							// The point counts as a money point only when the IS_MONEY_LOCATION
							// field read from the state value equals 1.
							appPoint = new LogPoint(BitOps.readField(VehicleStatus.VehicleStateField.IS_MONEY_LOCATION, stateValue) == 1, appLatLng);
						}
					}
				} else {
					appPoint = new LogPoint(BitOps.readField(VehicleStatus.VehicleStateField.IS_MONEY_LOCATION, stateValue) == 1, appLatLng);
				}
				// bb point
				String bbDebug = line.substring(line.indexOf(")BB("), line.indexOf(")D("));
				String[] bbDebugSplit = bbDebug.split(",");
				if (filterByTime) {
					// Lọc theo thời gian
					String[] timeSplit = bbDebugSplit[0].substring(bbDebugSplit[0].indexOf("(") + 1, bbDebugSplit[0].length() - 1).split(":");
					int hour = CommonUtils2.parseIntSafe(timeSplit[0]);
					int minute = CommonUtils2.parseIntSafe(timeSplit[1]);
					if (hour > startHour || (hour == startHour && minute >= startMinute)) { // từ thời gian bắt đầu
						if (hour < endHour || (hour == endHour && minute <= endMinute)) { // đến thời gian kết thúc
							bbPoint = new LatLng(CommonUtils2.parseDoubleSafe(bbDebugSplit[2]), CommonUtils2.parseDoubleSafe(bbDebugSplit[3]));
						}
					}
				} else {
					bbPoint = new LatLng(CommonUtils2.parseDoubleSafe(bbDebugSplit[2]), CommonUtils2.parseDoubleSafe(bbDebugSplit[3]));
				}
			} catch (Exception ex) {
				CommonUtils.logException(ex, CommonUtils.newBuilder("ZDrawPolylineLogFileFragment readLine: "));
			}
			return makePair(appPoint, bbPoint);
		}

		private Pair<LogPoint, LatLng> makePair(LogPoint appPoint, LatLng bbPoint) {
			return new Pair<>(appPoint, bbPoint);
		}
	}

	/**
	 * Pairs an app coordinate with whether its state marked it as a money point.
	 */
	private class LogPoint {
		private boolean isMoney = false;
		private LatLng latLng;

		private LogPoint(boolean isMoney, LatLng latLng) {
			this.isMoney = isMoney;
			this.latLng = latLng;
		}

	}

	@Override
	public void beforeInit(View rootView) {
		super.beforeInit(rootView);
		mainActivity = (MainActivity) getActivity();
		// The default window runs from 00:00:00 to 23:59:59 today, so turning on the filter
		// without picking times keeps every point from the day.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		fromCalendar = Calendar.getInstance();
		fromCalendar.set(year, month, day, 0, 0, 0);
		toCalendar = Calendar.getInstance();
		toCalendar.set(year, month, day, 23, 59, 59);
	}

	public void onMapReady(GoogleMap googleMap) {
		if (googleMap == null) {
			return;
		}
		map = googleMap;
		// Clears anything on the map before MapCallbacks.initMap sets it up.
		map.clear();
		MapCallbacks.initMap(map);
	}

	/**
	 * Keeps only money-flagged points that have a coordinate, in file order, and logs each money
	 * point that lacks one.
	 */
	private List<LatLng> getMoneyLatLngs(List<LogPoint> points) {
		List<LatLng> latLngs = new ArrayList<>();
		for (LogPoint point : points) {
			if (point.isMoney && point.latLng != null) {
				latLngs.add(point.latLng);
			}
			if (point.isMoney && point.latLng == null) {
				LogHelper.logDebug("ZDrawPolylineLogFileFragment Tọa độ điểm tính tiền null");
			}
		}
		return latLngs;
	}

	private List<LatLng> getLatLngs(List<LogPoint> points) {
		List<LatLng> latLngs = new ArrayList<>();
		for (LogPoint point : points) {
			if (point.latLng != null) {
				latLngs.add(point.latLng);
			}
		}
		return latLngs;
	}

	/**
	 * All three lines share the same width and differ only in colour and z-index.
	 */
	private PolylineOptions createPolylineOptions(List<LatLng> points, int zindex, @ColorRes int colorRes) {
		PolylineOptions polyOption = new PolylineOptions();
		polyOption.addAll(points);
		polyOption.width(mainActivity.getDimensionPixel(R.dimen.map_directions_from_server_width));
		polyOption.color(ContextCompat.getColor(mainActivity, colorRes));
		polyOption.zIndex(zindex);
		return polyOption;
	}

	private MarkerOptions createMarkerOptions(LatLng latLng, @DrawableRes int drawableRes) {
		MarkerOptions options = new MarkerOptions();
		options.icon(BitmapDescriptorFactory.fromResource(drawableRes));
		// Anchors the icon at its top centre, so the top edge of the image sits on the coordinate.
		options.anchor(0.5f, 0);
		options.position(latLng);
		return options;
	}

	@Override
	public void onBackPressed() {
		mainActivity.replaceFragment(DebugFragment.newInstance());
	}

	private void drawPolylines(String link) {
		// Each load removes the previous three lines before adding new ones, so repeated loads
		// never stack lines on the map.
		new ReadLogFileTask(pairList -> {
			// The pattern gives two decimals and no leading zero: a path length of 12345.6 divided
			// by 1000 prints as "12.35", and 500 prints as ".50".
			DecimalFormat decimalFormat = new DecimalFormat("#.00");
			// app
			List<LatLng> appPoints = getLatLngs(pairList.first);
			appCheckBox.setText(CommonUtils.newBuilder("Full App(")
					.append(appPoints.size())
					.append(" điểm)\n")
					.append(decimalFormat.format(SphericalGeometry.pathLength(appPoints) / 1000.0))
					.append("km")
					.toString());
			LogHelper.logDebug("Đọc được " + appPoints.size() + " tọa độ do APP đẩy lên");
			if (appPolyline != null) {
				appPolyline.remove();
			}
			// The blackbox line uses z-index 2018, so it is drawn above the app and money lines at
			// 2010.
			appPolyline = map.addPolyline(createPolylineOptions(appPoints, 2010, R.color.blue_light));

			// tính tiền
			List<LatLng> moneyPoints = getMoneyLatLngs(pairList.first);
			moneyCheckBox.setText(CommonUtils.newBuilder("Điểm tính tiền(")
					.append(moneyPoints.size())
					.append(" điểm)\n")
					.append(decimalFormat.format(SphericalGeometry.pathLength(moneyPoints) / 1000.0))
					.append("km")
					.toString());
			LogHelper.logDebug("Đọc được " + moneyPoints.size() + " tọa độ TÍNH TIỀN do APP đẩy lên");
			if (moneyPolyline != null) {
				moneyPolyline.remove();
			}
			moneyPolyline = map.addPolyline(createPolylineOptions(moneyPoints, 2010, R.color.green_main));

			// blackbox
			blackboxCheckBox.setText(CommonUtils.newBuilder("BB(")
					.append(pairList.second.size())
					.append(" điểm)\n")
					.append(decimalFormat.format(SphericalGeometry.pathLength(pairList.second) / 1000.0))
					.append("km")
					.toString());
			LogHelper.logDebug("Đọc được " + pairList.second.size() + " tọa độ do BLACKBOX đẩy lên");
			if (blackboxPolyline != null) {
				blackboxPolyline.remove();
			}
			blackboxPolyline = map.addPolyline(createPolylineOptions(pairList.second, 2018, R.color.red_main));

			// The camera is fitted to the blackbox points only, not to the app points.
			MapCallbacks.fitBounds(mainActivity, map, pairList.second, null, true);
			LoadingDialogHelper.hideLoading(mainActivity);
		}).execute(link);
		// The dialog is shown after execute(), but before the callback can hide it, because the
		// callback runs later on this same UI thread.
		LoadingDialogHelper.showLoading(mainActivity);
	}
}
