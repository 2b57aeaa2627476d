/*
 * Builds a debug screen of tappable actions. They replay a fake trip sequence over the driver
 * connection, open map directions to a fixed point, force a crash for Crashlytics, show the
 * Firebase token, and open a root check. Each action is a DebugAction that pairs a title with a
 * callback, and DebugActionAdapter binds them to list rows whose click runs that callback. The
 * activity field is set in beforeInit and read by every action and by the adapter, so beforeInit
 * must run before initViews and before any row is tapped.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.common.ReloginStatus;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.ConfirmDialog;
import unnamed.MessageType;
import unnamed.NewTripMessage;
import unnamed.OperatorCancelMessage;
import unnamed.Packet;
import unnamed.R;
import unnamed.ReloginAck;
import unnamed.ResultCallback2;
import unnamed.ValueStream;
import unnamed.UiUtils;

public class DebugUtilsFragment extends BaseFragment implements BackPressListener {

    private MainActivity activity;

    /**
     * Sets a custom key on Crashlytics and then throws. `throw null` raises a
     * NullPointerException, so this never returns normally, and the crash report carries the key
     * set just before it.
     */
    private void enableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCustomKey("enble_crashlytics", "Enable Firebase Crashlytics");
        // Deliberate crash to test Crashlytics
        throw null;
    }


    /**
     * Packs the title string and layout into the fragment arguments through
     * createArgsWithController; that layout must contain the lst_value list that initViews looks
     * up.
     */
    public static DebugUtilsFragment newInstance() {
        DebugUtilsFragment fragment = new DebugUtilsFragment();
        Bundle bundle = BaseFragment.createArgsWithController(R.string.zdebug_check_utils, R.layout.zdebug_show_utils_fragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(final View view) {
        // List
        ListView listView = view.findViewById(R.id.lst_value);
        // Each DebugAction becomes one row, shown in the order it is added here.
        ArrayList<DebugAction> items = new ArrayList<>();

        // The NewTrip and the cancel share one random tripId, so the cancel's bookNumber points at
        // the trip that was just sent. All three packets are scheduled about two seconds after the
        // reset.
        items.add(new DebugAction("Bản tin NewTrip", v -> {
            activity.resetMain();
            final String tripId = UUID.randomUUID().toString();
            // A Handler built with no arguments binds to the calling thread's looper, which is the
            // UI thread that dispatched the click, so all three runnables run there in time order.
            new Handler().postDelayed(() -> {
                // New trip
                NewTripMessage newTripMessage = new NewTripMessage();
                newTripMessage.tripId = tripId;
                newTripMessage.fromAddress = new Address();
                // The pickup location is read when the runnable fires, two seconds after the tap,
                // not at the moment the row was clicked.
                newTripMessage.fromAddress.location = AppContext.getInstance().currentLocation;
                newTripMessage.fromAddress.address = "Số 10, Phố Mẫu";
                newTripMessage.note = "App thử test cuốc";
                newTripMessage.phone = "0900000000";
                newTripMessage.saleOffType = NewTripMessage.SaleOffType.MONEY;
                newTripMessage.unitSource = NewTripMessage.UnitSource.OPERATOR;
                newTripMessage.operatorType = NewTripMessage.OperatorType.PARALLEL_NEAREST_PRIORITY;
                newTripMessage.serviceCode = 1763;
                newTripMessage.sortCriteria = NewTripMessage.SortCriteria.DISTANCE;
                newTripMessage.searchCount = 8;

                Packet packet = new Packet(newTripMessage);
                // The packet carries its type apart from the message body, so each of the three
                // packets sets messageType right after it is built.
                packet.messageType = MessageType.NEW_TRIP;
                activity.getDriverInfo().send(packet);
            }, 2000);

            // The 2009 ms delay is 9 ms longer than the NewTrip's, so on the same looper the
            // NewTrip for this tripId is sent before its cancel.
            new Handler().postDelayed(() -> {
                final OperatorCancelMessage message = new OperatorCancelMessage();
                message.bookNumber = tripId;
                message.role = OperatorCancelMessage.SenderRole.CUSTOMER;
                message.reason = "Bạn vui lòng chờ quốc khách sau";
                final Packet packet = new Packet(message);
                packet.messageType = MessageType.OPERATOR_CANCEL;
                activity.getDriverInfo().send(packet);
            }, 2009);


            // This shares the 2000 ms delay with the NewTrip runnable but is posted after it, so
            // it runs after the NewTrip. Its order against the 2009 ms cancel depends on how much
            // time passes between the two posts.
            new Handler().postDelayed(() -> {
                ReloginAck relogin = new ReloginAck();
                relogin.success = true;
                relogin.commandCode = 349;
                // Only the order of the writes below fixes the payload layout: one byte of trip
                // state, two ints, then one byte of relogin status. Any reader must consume them
                // in that order.
                ValueStream serializer = ValueStream.create();
                serializer.put((byte) TripStateAction.WAITING.getCode());
                serializer.putInt(0);
                serializer.putInt(0);
                serializer.put((byte) ReloginStatus.CANCEL_TRIP.getCode());
                relogin.payload = serializer.toByteArray();

                Packet packet = new Packet(relogin);
                packet.messageType = MessageType.ACK_RELOGIN;
                activity.getDriverInfo().send(packet);
            }, 2000);

        }));

        items.add(new DebugAction("Kiểm tra chỉ đường Google cũ", v -> {
            // Both direction rows use this same coordinate, so navigateToLocation and
            // openDirections can be compared on one target.
            LatLng latLng = new LatLng(21.003267, 105.818742);
            UiUtils.navigateToLocation(activity, latLng);
        }));

        items.add(new DebugAction("Kiểm tra chỉ đường Google mới", v -> {
            LatLng latLng = new LatLng(21.003267, 105.818742);
            UiUtils.openDirections(activity, latLng);
        }));

        items.add(new DebugAction("Sử dụng Firebase Crashlytics", v -> enableCrashlytics()));

        items.add(new DebugAction("Kiểm tra Key Firebase", v -> {
            // The stored token is shown only when the ALLOW_PUSH_NOTIFICATION_FIREBASE boolean
            // resource is true; otherwise a fixed message is shown and AppPreferences is not read.
            if(activity.getBooleanRes(R.bool.ALLOW_PUSH_NOTIFICATION_FIREBASE)){
                String token = AppPreferences.getFirebaseToken();
                ConfirmDialog.show(activity, token);
            } else {
                ConfirmDialog.show(activity, "Không hỗ trợ push notification từ Firebase");
            }
        }));

        items.add(new DebugAction("Kiểm tra thiết bị root", v -> activity.replaceFragment(RootCheckFragment.newInstance())));

        final DebugActionAdapter adapter = new DebugActionAdapter(activity, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        // The host is cast to MainActivity, so hosting this fragment in any other activity throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        // Back replaces this screen with a new DebugFragment instance.
        activity.replaceFragment(DebugFragment.newInstance());
    }

    /**
     * A row model: title is the row text, and action receives the clicked row view. A null action
     * leaves the row inert, because getView checks for it.
     */
    public class DebugAction {
        public String title;
        public ResultCallback2<View> action;

        public DebugAction(String title, ResultCallback2<View> action) {
            this.title = title;
            this.action = action;
        }
    }

    /**
     * Custom Adapter
     */
    public class DebugActionAdapter extends BaseAdapter {

        private Activity activity;
        private List<DebugAction> items;
        private LayoutInflater inflater;

        public DebugActionAdapter(Activity activity, List<DebugAction> items) {
            super();
            this.activity = activity;
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DebugAction getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class DebugActionHolder {

            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DebugAction item = getItem(position);
            DebugActionHolder holder;

            // Rows are recycled. The holder is built and stored as the view tag only on first
            // inflation, so later binds read it back instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.zdebug_value_item, parent, false);
                holder = new DebugActionHolder();

                holder.nameView = convertView.findViewById(R.id.name);
                holder.valueView = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (DebugActionHolder) convertView.getTag();
            }

            // Set data
            holder.nameView.setText(item.title);
            // The listener is replaced on every bind, so a recycled row always runs the action for
            // its current position, not the one it showed before.
            convertView.setOnClickListener(v -> {
                if (item.action != null) {
                    item.action.onResult(v);
                }
            });

            return convertView;
        }

    }
}
