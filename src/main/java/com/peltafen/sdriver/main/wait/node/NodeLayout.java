/*
 * Shows and manages the driver's node (lot) entries while waiting for a trip. It keeps two lists:
 * entries the driver holds (nodeEntries) and landmarks within their radius of the current position
 * (the near list built from pendingNodes). Server messages arrive through the lineup callback
 * registered in bindView and are merged by handleServerUpdate. Location ticks through
 * onDataReceived update in/out marks and may trigger automatic leaving. Each user action or
 * automatic leave sets an entry's view and request masks, and syncNodeStates writes the request
 * masks and timers to a TripStateStore saved through the activity's TCP connection. bindView must
 * run before the other public methods, because the lists, settings, tracker and store are created
 * there.
 */
package com.peltafen.sdriver.main.wait.node;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;
import com.peltafen.base.base.DataCallback;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.GpsLocationManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripWaitMessageHandler;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.alert.AlertItem;
import com.peltafen.widget.alert.AlertLayout;
import com.peltafen.widget.alert.AlertQueue;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.BitOps;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.ConfirmDialog;
import unnamed.ConsumableList;
import unnamed.Landmark;
import unnamed.LandmarkTable;
import unnamed.LogHelper;
import unnamed.MemberState;
import unnamed.NodeDetailRegionFragment;
import unnamed.NodeMessage;
import unnamed.ObservableList;
import unnamed.R;
import unnamed.ResultCallback2;
import unnamed.SphericalGeometry;
import unnamed.TripStateStore;
import unnamed.ToastUtil;
import unnamed.UiUtils;

/**
 * Layout hien thi trang thai cac node (lot) cua lai xe khi cho chuyen
 */
public class NodeLayout extends LinearLayout implements DataCallback, GpsLocationManager.LocationFilter {
    /**
     * Holds one int bitmask built from MemberState masks: addFlag merges a state's mask through
     * BitOps.setFlag, removeFlag clears it through the state, and setFlag replaces the whole value
     * with a single mask. Several callers also assign the flags field directly to replace it.
     */
    private static class NodeFlags {
        private int flags;

        private void addFlag(@NonNull MemberState state) {
            int alertFlags = state.getMask();
            this.flags = BitOps.setFlag(this.flags, alertFlags);
        }

        private void removeFlag(@NonNull MemberState state) {
            this.flags = state.clearFlag(this.flags);
        }

        private void setFlag(@NonNull MemberState state) {
            this.flags = state.getMask();
        }

        public int getFlags() {
            return this.flags;
        }
    }

    /**
     * Pairs a landmark with three separate masks. viewState drives the row's position badge,
     * colour and status text. requestState is the value syncNodeStates writes to the store.
     * alertState tracks IN, OUT and NOTIFICATION for the alert queue. Entries sort by ascending
     * order value.
     */
    private static class NodeEntry implements Comparable<NodeEntry> {
        private Landmark landmark;
        private NodeFlags viewState = new NodeFlags();
        private NodeFlags requestState = new NodeFlags();
        private NodeFlags alertState = new NodeFlags();
        /**
         * Set true for each entry named in a server message and set false when syncNodeStates
         * writes the entry; the server-update removal pass drops entries where it is false.
         */
        private boolean needsRefresh = false;
        /**
         * Queue position from the server; 127 stays until a server message sets it. The number is
         * shown in the row only when it is above zero and INDEX is set in viewState.
         */
        private int order = 127;

        /**
         * So lan lien tiep server khong con gui trang thai NOTIFICATION
         */
        private int warningCount;
        /**
         * Copied from each server node info and passed to the action dialog; a change counts as a
         * node change, which redraws the list.
         */
        private NodeMessage.DependantType dependantType = NodeMessage.DependantType.NO_DEPENDANT;
        //Thoi diem bat dau ngoai vung / dung lam viec
        private NodeWorkTimes timer = new NodeWorkTimes();

        /**
         * Created lazily by addAlert, so null means no alert was ever queued; every method that
         * reads it checks for null first.
         */
        private AlertQueue alert;

        private NodeEntry(Landmark landmark) {
            this.landmark = landmark;
        }

        /**
         * Clearing NOTIFICATION here matters because applyNodeUpdate adds a server alert only
         * while alertState lacks NOTIFICATION, so after a reset a new server notification can be
         * shown again.
         */
        private void resetWarning() {
            if (alert == null)
                return;

            //Xoa tin alert tu server
            alert.removeItem(NodeAlertType.FROM_SERVER);
            alertState.removeFlag(MemberState.NOTIFICATION);
            warningCount = 0;
        }

        /**
         * Returns false without changes when IN is already set, so repeated in-region fixes do not
         * re-queue the alert. Zeroing the outside start time stops the countdown that
         * autoLeaveOutsideNodes measures.
         */
        private boolean markInRegion() {
            if (MemberState.IN.hasFlag(alertState.getFlags()))
                return false;

            LogHelper.logDebug("trong vùng liên tục ##############");

            timer.setStartOutSideTime(0);

            alertState.removeFlag(MemberState.OUT);
            alertState.addFlag(MemberState.IN);

            addAlert(new AlertItem(NodeAlertType.OUT_IN_REGION, R.string.node_notify_in_region_v2));
            return true;
        }

        /**
         * @return boolean true neu vua chuyen sang trang thai ngoai vung
         */
        private boolean markOutRegion() {
            if (MemberState.OUT.hasFlag(alertState.getFlags()))
                return false;

            LogHelper.logDebug("ngoài vùng @@@@@@@@@@@@@@@@@@");
            // The time is stamped only when no start time is set, so the countdown runs from the
            // earliest exit not yet cleared by markInRegion or resetEntryTimers.
            if (timer.getStartOutSideTime() <= 0)
                timer.setStartOutSideTime(System.currentTimeMillis());

            alertState.addFlag(MemberState.OUT);
            alertState.removeFlag(MemberState.IN);

            addAlert(new AlertItem(NodeAlertType.OUT_IN_REGION, R.string.node_notify_out_region));
            return true;
        }

        private void addAlert(@NonNull AlertItem item) {
            if (alert == null)
                alert = new AlertQueue();

            alert.setCurrentItem(item);
        }

        private AlertItem findAlert(@NonNull AlertItem.AlertPriority priority) {
            if (alert == null)
                return null;

            return alert.getItemByPriority(priority);
        }

        /** @return boolean true neu node ở trang thai tham gia được node ma ko
         * dang ở trang thai no adding hoac removing
         */
        private boolean isActionable() {
            return MemberState.ADDED.hasFlag(viewState.getFlags())
                || MemberState.JOINED.hasFlag(viewState.getFlags())
                || MemberState.KEPT.hasFlag(viewState.getFlags())
                || MemberState.LEAVED.hasFlag(viewState.getFlags());
        }

        private void dismissAlert(AlertItem.AlertPriority priority) {
            if (alert == null)
                return;

            alert.removeItem(priority);
        }

        @Override
        public int compareTo(@NonNull NodeEntry that) {
            return CommonUtils2.compareAscending(order, that.order);
        }
    }

    /**
     * Lists landmarks from pendingNodes that lie within their own radius of the current position,
     * filled by NodeTracker.refreshNodes; tapping one offers to add it as a new entry.
     */
    private class InRegionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ConsumableList<Landmark> items;

        private Landmark.DistanceComparator nodeDiff = new Landmark.DistanceComparator();

        private void addItem(@NonNull Landmark item) {
            if (items == null)
                items = new ConsumableList<>(3);

            items.add(item);
        }

        /**
         * Matching is by id rather than by object identity, so a different Landmark instance with
         * the same id is removed too; each removal notifies, which re-sorts and updates the list's
         * visibility.
         */
        private void removeItem(@NonNull final Landmark item) {
            if (CommonUtils2.isEmptyList(items))
                return;

            items.forEachIterator(it -> {
                Landmark i = it.next();
                if (i.id == item.id) {
                    it.remove();
                    notifyDataSetChanged();
                }
            });
        }

        private void clearItems() {
            if (items != null)
                items.clear();
        }

        @Override
        public Landmark getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            // Shows at most three rows: five nearby landmarks give a count of 3 (the first three
            // after the distance sort), and a list never created gives 0.
            return items != null ? items.size() > 3 ? 3 : items.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            NodeViewHolder holder;

            // The fixed setup (status and position hidden, in-region text and image shown) happens
            // only when a row is inflated; recycled rows keep it, so only the name changes per
            // position.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_wait_node_item, parent,
                                                                        false);
                holder = new NodeViewHolder(parent.getContext(), view);
                holder.statusView.setVisibility(GONE);
                holder.positionView.setVisibility(GONE);
                holder.alertView.setVisibility(VISIBLE);
                holder.alertView.setContent(R.string.node_notify_in_region);
                holder.positionImage.setVisibility(VISIBLE);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NodeViewHolder)view.getTag();
            }

            Landmark item = getItem(position);
            holder.nameView.setText(item.name);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorting with the distance comparator happens before each redraw, and the near list
            // is hidden when empty; refreshLayoutState reads this adapter's isEmpty to decide
            // whether to report IN.
            if (items != null)
                items.sortIfNeeded(nodeDiff);

            if (!CommonUtils2.isEmptyList(items))
                UiUtils.setViewVisibility(nearRegionList, VISIBLE);
            else
                UiUtils.setViewVisibility(nearRegionList, GONE);
            super.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The node limit is checked before the dialog opens, so a full list never offers
            // joining from here.
            if (!canAddNode())
                return;

            final Landmark item = (Landmark)adapterView.getItemAtPosition(position);

            // 5: xem chi tiet, 1: tham gia
            mainActivity.showAppDialog(new NodeActionDialog(mainActivity, item.name, MemberState.LEAVED.getMask(),
                    NodeMessage.DependantType.NO_DEPENDANT, action -> {
                if (action == NodeActionDialog.ACTION_ON_MAP) {
                    mainActivity.showFragmentDialog(NodeOnMapFragment.newInstance(2, item));

                } else if (action == NodeActionDialog.ACTION_JOIN) {
                    //Trang thai dang khoa driver
                    if (!mainActivity.getBooleanRes(R.bool.ALLOW_JOIN_TO_NODE_WHEN_LOCK_DRIVER)
                        && mainActivity.getOperatorInfo().isDriverLocked()) {
                        ToastUtil.showToastNoBackground(mainActivity, R.string.node_add_node_when_lock_driver);
                        return;
                    }

                    // addingNode creates the entry and syncs immediately, so the ADD request
                    // reaches the store without waiting for the next location tick.
                    addingNode(item);
                }
            }));
        }

        @Override
        public boolean isEmpty() {
            return CommonUtils2.isEmptyList(items);
        }
    }

    /**
     * Views of one trip_wait_node_item row, used by both adapters; the constructor styles the
     * alert line once per inflated row.
     */
    private static class NodeViewHolder {
        private TextView nameView;
        private View positionParent;
        private TextView positionView;
        private ImageView positionImage;
        private AlertLayout alertView;

        private View topLayout;
        private View actionIcon;

        private ExtendedTextView statusView;

        public NodeViewHolder(Context context, View itemView) {
            nameView = (ExtendedTextView)itemView.findViewById(R.id.trip_wait_node_name);
            nameView.setSingleLine();
            positionView = itemView.findViewById(R.id.trip_wait_node_position);
            positionParent = itemView.findViewById(R.id.trip_wait_node_position_parent);
            positionImage = itemView.findViewById(R.id.trip_wait_node_position_image);

            alertView = itemView.findViewById(R.id.trip_wait_node_notify);
            alertView.getContentText().setItalic();
            alertView.getContentText().setTextSizeRes(context, R.dimen.font_body_three);
            alertView.setContentColor(R.color.node_item_notification);
            alertView.getContentText().setSingleLine();
            alertView.getContentText().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The alert line is made non-clickable and non-focusable so it does not consume the
            // tap or focus itself.
            alertView.setOnClickListener(null);
            alertView.setClickable(false);
            alertView.setFocusable(false);
            alertView.setFocusableInTouchMode(false);

            topLayout = itemView.findViewById(R.id.trip_wait_node_item_top_layout);
            actionIcon = itemView.findViewById(R.id.trip_wait_node_icon_action);
            statusView = itemView.findViewById(R.id.trip_wait_node_status);
        }
    }

    /**
     * Keys for items in an entry's AlertQueue: FROM_SERVER holds server notification text and is
     * removed by resetWarning, OUT_IN_REGION holds the in-region or out-of-region message.
     */
    public enum NodeAlertType implements AlertItem.AlertPriority {
        FROM_SERVER, OUT_IN_REGION
    }

    /**
     * Backs the held-node list directly with nodeEntries, sorted by order at each notify; a tap
     * opens the action dialog, the chosen action changes the entry's masks and then the store is
     * synced.
     */
    private class NodeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private Comparator<NodeEntry> entryComparator = new Comparator<NodeEntry>() {
            @Override
            public int compare(NodeEntry o1, NodeEntry o2) {
                return CommonUtils2.compareAscending(o1.order, o2.order);
            }
        };

        @Override
        public NodeEntry getItem(int i) {
            return nodeEntries.get(i);
        }

        @Override
        public int getCount() {
            return nodeEntries.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            NodeViewHolder holder;
            final NodeEntry item = getItem(position);

            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_wait_node_item, parent,
                                                                        false);
                holder = new NodeViewHolder(parent.getContext(), view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NodeViewHolder)view.getTag();
            }

            holder.nameView.setText(item.landmark.name);

            //Hien thi thu tu uu tien
            if (item.order > 0 && MemberState.INDEX.hasFlag(item.viewState.getFlags())) {
                holder.positionView.setText(String.valueOf(item.order));
                UiUtils.setViewVisibility(holder.positionView, VISIBLE);
                UiUtils.setViewVisibility(holder.positionImage, GONE);
            } else {
                UiUtils.setViewVisibility(holder.positionView, GONE);
                UiUtils.setViewVisibility(holder.positionImage, VISIBLE);
            }

            // Colour choice: INDEX with KEPT gives the kept colour, INDEX otherwise the joined
            // colour; without INDEX, LEAVED or REMOVED give the leaved colour and anything else
            // the normal colour.
            if (MemberState.INDEX.hasFlag(item.viewState.getFlags())) {
                if (MemberState.KEPT.hasFlag(item.viewState.getFlags())) {
                    holder.positionParent.setBackgroundResource(R.color.node_header_kept_bkg);
                } else {
                    holder.positionParent.setBackgroundResource(R.color.node_header_joined_bkg);
                }
            } else {
                if (MemberState.LEAVED.hasFlag(item.viewState.getFlags())
                    || MemberState.REMOVED.hasFlag(item.viewState.getFlags())) {
                    holder.positionParent.setBackgroundResource(R.color.node_header_leaved_bkg);
                } else {
                    holder.positionParent.setBackgroundResource(R.color.node_header_normal_bkg);
                }
            }

            //Hien thi hang doi alert neu co
            if (item.alert != null && item.alert.getCurrent() != null) {
                holder.alertView.setAlertQueue(item.alert);
                holder.alertView.showTopItem(false);

                UiUtils.showView(holder.alertView);
            } else {
                UiUtils.setViewVisibility(holder.alertView, GONE);
            }

            // The first matching flag in this chain wins, so a mask holding both KEEPING and
            // LEAVED shows the pausing text. The kept text appears only when keptEnabled is true
            // in the settings; -1 means no status and hides the view.
            int statusText = -1;
            if (MemberState.ADDING.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_adding;
            else if (MemberState.JOINING.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_joining;
            else if (MemberState.KEEPING.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_pausing;
            else if (settings.keptEnabled && MemberState.KEPT.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_kept;
            else if (MemberState.REMOVING.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_leaving;
            else if (MemberState.REMOVED.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_leaved;
            else if (MemberState.LEAVING.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_leaving;
            else if (MemberState.LEAVED.hasFlag(item.viewState.getFlags()))
                statusText = R.string.node_action_leaved;

            if (statusText != -1) {
                holder.statusView.setText(statusText);
                UiUtils.setViewVisibility(holder.statusView, VISIBLE);
            } else {
                UiUtils.setViewVisibility(holder.statusView, GONE);
            }

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-sorting on every notify keeps rows in ascending order after server messages
            // change order values.
            if (nodeEntries != null)
                nodeEntries.sortIfNeeded(entryComparator);

            if (!CommonUtils2.isEmptyList(nodeEntries))
                UiUtils.setViewVisibility(regionStatusList, VISIBLE);
            else
                UiUtils.setViewVisibility(regionStatusList, GONE);
            super.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            final NodeEntry item = (NodeEntry) parent.getItemAtPosition(position);
            // Taps on entries in a pending state such as ADDING, JOINING or LEAVING are ignored
            // until applyNodeUpdate sets a settled state from a server message.
            if (!item.isActionable())
                return;

            // 1: tham gia, 2: giu cho, 3: xoa, 4: roi node, 5: xem chi tiet
            mainActivity.showAppDialog(new NodeActionDialog(mainActivity, item.landmark.name, item.viewState.getFlags(),
                    item.dependantType, action -> {
                if (action == NodeActionDialog.ACTION_ON_MAP) {
                    mainActivity.showFragmentDialog(NodeOnMapFragment.newInstance(2, item.landmark));

                } else {
                    if (action == NodeActionDialog.ACTION_JOIN) {
                        joinNode(item);
                        LogHelper.logDebug("click JOIN node viewState = " + item.viewState);

                    } else if (action == NodeActionDialog.ACTION_KEEP) {
                        // Keeping dismisses an active server warning first, removing its alert
                        // item and counter, before keepNode replaces both masks.
                        if (MemberState.NOTIFICATION.hasFlag(item.alertState.getFlags()))
                            item.resetWarning();
                        keepNode(item);
                        LogHelper.logDebug("click KEEP node viewState = " + item.viewState);

                    } else if (action == NodeActionDialog.ACTION_DELETE) {
                        markNodeRemoving(item);
                        LogHelper.logDebug("click REMOVE node viewState = " + item.viewState);

                    } else if (action == NodeActionDialog.ACTION_OUT) {
                        leaveNode(item);
                        LogHelper.logDebug("click LEAVE node viewState = " + item.viewState);
                    }

                    // Every action other than the map view, including one matching no branch,
                    // writes the new request masks to the store right away.
                    syncNodeStates();
                }
            }));
        }
    }

    protected MainActivity mainActivity;
    protected TripWaitMessageHandler waitPresenter;

    /**
     * Receives the IN or ADDED mask from refreshLayoutState, only when it differs from the last
     * one sent.
     */
    private ResultCallback2<Integer> stateCallback;
    /**
     * Persisted copy of each entry's request mask and timer JSON, looked up by landmark code; null
     * until bindView, which syncNodeStates checks.
     */
    private TripStateStore nodeStore;
    private AppSettings.NodeFilterConfig settings;
    private NodeTracker tracker;

    private ListView regionStatusList, nearRegionList;
    private IconTextButton regionDetailButton;

    private NodeListFragment selectionDialog;
    private NodeListAdapter nodeListAdapter;

    /**
     * nodeEntries holds the entries the driver has; pendingNodes holds landmarks not yet held,
     * which feed the near list and the selection dialog. createEntry moves a landmark out of
     * pendingNodes and removeNode puts it back.
     */
    private ObservableList<NodeEntry> nodeEntries;
    private ObservableList<Landmark> pendingNodes;

    public NodeLayout(Context context) {
        super(context);
        // Every constructor inflates the layout, so both ListViews exist before bindView builds
        // the tracker that attaches to the near list.
        initViews();
    }

    public NodeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NodeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    //****************************************************** private methods ***************************************************************************************
    private static final long[] alertPattern = new long[]{500, 2000, 1000, 2000, 1000};

    /**
     * Local actions like this only set viewState to the in-progress state and requestState to the
     * request; the request leaves this class when syncNodeStates saves the store, and
     * applyNodeUpdate later sets a settled state from the server's reply. Timers are cleared so a
     * rejoin starts with no outside or stop-work countdown.
     */
    private void joinNode(@NonNull NodeEntry item) {
        LogHelper.logDebug("joinNodeInLayout ##############");
        resetEntryTimers(item);
        item.viewState.flags = MemberState.JOINING.getMask();
        item.requestState.flags = MemberState.JOIN.getMask();
        nodeListAdapter.notifyDataSetChanged();
    }

    private void markNodeJoined(@NonNull NodeEntry item) {
        LogHelper.logDebug("joinedNodeState ##############");
        // setFlag replaces viewState with INDEX and JOINED is then merged in; requestState gets
        // the same combined mask so the store holds the confirmed state.
        item.viewState.setFlag(MemberState.INDEX);
        item.viewState.addFlag(MemberState.JOINED);
        item.requestState.flags = item.viewState.getFlags();
    }

    private void leaveNode(@NonNull NodeEntry item) {
        LogHelper.logDebug("leaveNodeInLayout ##############");
        item.viewState.flags = MemberState.LEAVING.getMask();
        item.requestState.flags = MemberState.LEAVE.getMask();
        nodeListAdapter.notifyDataSetChanged();
    }

    private void returnNodeToPool(@NonNull NodeEntry item) {
        pendingNodes.add(item.landmark);
        nodeEntries.remove(item);
    }

    /**
     * Callers take the entry out of nodeEntries before calling. The landmark goes back to
     * pendingNodes, timers are cleared and the store entry is dropped; re-running the location
     * update lets the landmark reappear in the near list when it is within its radius.
     */
    private void removeNode(@NonNull NodeEntry item) {
        pendingNodes.add(item.landmark);
        resetEntryTimers(item);
        nodeStore.removeEntry(item.landmark.code);
        ToastUtil.showToastNoBackground(mainActivity, mainActivity.getString(R.string.node_notify_remove_alert, item.landmark.name));
        nodeListAdapter.notifyDataSetChanged();

        if (AppContext.getInstance().currentLocation != null)
            tracker.updateLocation(AppContext.getInstance().currentLocation, false);
    }

    private void keepNode(@NonNull NodeEntry item) {
        LogHelper.logDebug("keepNodeInLayout ##############");
        item.viewState.flags = MemberState.KEEPING.getMask();
        item.requestState.flags = MemberState.KEEP.getMask();
        nodeListAdapter.notifyDataSetChanged();
    }

    /**
     * A maxNodes of zero or less means no limit. Example: maxNodes 3 with 3 entries shows the full
     * toast with 3 and returns false; with 2 entries it returns true.
     */
    private boolean canAddNode() {
        int nodeCount = nodeEntries.size();
        int maxNode = settings.maxNodes;
        if (nodeCount >= maxNode && maxNode > 0) {
            ToastUtil.showToastNoBackground(mainActivity, mainActivity.getString(R.string.node_full_vehicle_in_node, maxNode));
            return false;
        }

        return true;
    }

    /**
     * After the entry is created, the location update refreshes the near list and in/out marks
     * with the new entry included, then the ADD request is synced.
     */
    private void addingNode(@NonNull Landmark node) {
        LogHelper.logDebug("addingNodeInLayout ##############");
        NodeEntry item = createEntry(node);
        item.viewState.flags = MemberState.ADDING.getMask();
        item.requestState.flags = MemberState.ADD.getMask();
        nodeListAdapter.notifyDataSetChanged();

        tracker.updateLocation(AppContext.getInstance().currentLocation, false);
        syncNodeStates();
    }

    @Nullable
    private NodeEntry findEntryByCode(@NonNull String code) {
        // Linear scan by landmark code; returns null when no entry has that code.
        for (NodeEntry item: nodeEntries) {
            if (item.landmark.code.equals(code))
                return item;
        }
        return null;
    }

    private void markNodeAdded(@NonNull NodeEntry item) {
        LogHelper.logDebug("addedNodeState ##############");
        item.viewState.flags = MemberState.ADDED.getMask();
        item.viewState.addFlag(MemberState.INDEX);
        item.requestState.flags = item.viewState.getFlags();
        nodeListAdapter.notifyDataSetChanged();
    }

    private void markNodeRemoving(@NonNull NodeEntry item) {
        LogHelper.logDebug("removingNodeInLayout ##############");
        item.viewState.flags = MemberState.REMOVING.getMask();
        item.requestState.flags = MemberState.REMOVE.getMask();
        nodeListAdapter.notifyDataSetChanged();
    }

    private void resetEntryTimers(NodeEntry item) {
        // Creates the timer when missing, then zeroes both start times so neither auto-leave
        // countdown is running.
        if (item.timer == null)
            item.timer = new NodeWorkTimes();

        if (item.timer.getStartOutSideTime() > 0)
            item.timer.setStartOutSideTime(0);

        if (item.timer.getStartStopWorkTime() > 0)
            item.timer.setStartStopWorkTime(0);
    }

    private NodeEntry createEntry(@NonNull Landmark node) {
        // The landmark always leaves pendingNodes. A new entry is appended to nodeEntries only
        // when none has this code; when one already exists, a fresh entry is returned without
        // being added to the list.
        pendingNodes.remove(node);

        NodeEntry item;
        if (findEntryByCode(node.code) == null) {
            item = new NodeEntry(node);
            nodeEntries.add(item);
        } else {
            item = new NodeEntry(node);
        }

        return item;
    }

    private void notifyFirstLocation(@NonNull NodeEntry item) {
        // Only an order of exactly 1 alerts: sound and vibration for 4 seconds, looping, then a
        // system notification. It is called each time the server sets the order, so every change
        // to 1 alerts again.
        if (item.order != 1)
            return;

        //Hien thi thong bao
        AlertHelper.AlertOptions options = new AlertHelper.AlertOptions().setDurationSeconds(4).setVibratePattern(alertPattern)
                                                         .setRingtoneResId(R.raw.notification).setLooping(true);
        options.play(mainActivity);

        showArrivalNotification(mainActivity);
    }

    private void dispatchStateChange(int flags) {
        if (stateCallback == null)
            return;

        stateCallback.onResult(flags);
    }

    private void showLeaveError(NodeMessage nodeMessage) {
        // Disabling makes handleServerUpdate ignore later messages; a non-empty server message
        // replaces the default dialog text.
        enabled = false;

        String title = "Trung tâm tắt chức năng điều lốt cho xe bạn";
        if (!TextUtils.isEmpty(nodeMessage.message))
            title = nodeMessage.message;

        new ConfirmDialog.Builder().setMessage(title).show(mainActivity);
    }

    private void handleServerUpdate(NodeMessage nodeMessage) {
        // Disabled layouts and null messages are dropped before any state changes.
        if (!enabled)
            return;

        if (nodeMessage == null)
            return;

        // Types 1 and 2 end processing: 1 disables and shows a dialog, 2 is handled as a landmark
        // load failure that leaves the activity; any other type is treated as a node list.
        if (nodeMessage.messageType == 1) {
            showLeaveError(nodeMessage);
            return;

        } else if (nodeMessage.messageType == 2) {
            onLoadLandmarkError();
            return;
        }

        // The store's ready flag is cleared before entries change; bindView is the only place
        // shown that sets it true.
        nodeStore.ready = false;

        int currentNodes = nodeEntries.size();
        // Clear-all removes every entry except those still ADDING, so an add started locally is
        // kept; each removed entry goes through removeNode after the iterator removal.
        if (nodeMessage.isClearAll()) {
            if (currentNodes > 0) {
                nodeEntries.forEachIterator(it -> {
                    NodeEntry entry = it.next();
                    if (!MemberState.ADDING.hasFlag(entry.viewState.getFlags())) {
                        it.remove();
                        removeNode(entry);
                    }
                });
            }

            refreshLayoutState();
            return;
        }

        //Khoi tao, chua co node nao
        if (currentNodes == 0) {
            addAllNodes(nodeMessage.nodes);

        } else {
            NodeEntry entry;
            NodeMessage.NodeInfo info;
            // A different node count alone counts as a change, so the list redraws even when every
            // listed node is otherwise unchanged.
            boolean potentialNodeChanged = currentNodes != nodeMessage.nodes.size();
            for (int i = 0, j = nodeMessage.nodes.size(); i < j; i++) {
                info = nodeMessage.nodes.get(i);
                entry = findEntryByCode(info.code);

                boolean nodeChanged = false;
                if (entry == null) {
                    entry = addNodeFromResponse(info);
                    // addNodeFromResponse returns null only after it has disabled the layout and
                    // left with an error, so the rest of the message is dropped.
                    if (entry == null)
                        return;

                    nodeChanged = true;

                } else {
                    nodeChanged = applyNodeUpdate(entry, info);
                    if (nodeChanged && AppContext.getInstance().currentLocation != null) {
                        // A changed entry is rechecked against the current position with isSoft
                        // true, which runs the in/out marking regardless of the outside timer.
                        tracker.checkEntry(entry, AppContext.getInstance().currentLocation, true);
                    }
                }

                // The timer is replaced from the server's JSON on every message, and needsRefresh
                // marks the entry as named in this message.
                entry.timer.loadFromJson(info.timerJson);
                entry.needsRefresh = true;

                if (entry.dependantType != info.dependantType) {
                    entry.dependantType = info.dependantType;
                    nodeChanged = true;
                }

                potentialNodeChanged = potentialNodeChanged || nodeChanged;
            }

            //Xoa cac node khong con trong danh sach server gui ve
            if (nodeEntries.size() > nodeMessage.nodes.size()) {
                nodeEntries.forEachIterator(it -> {
                    NodeEntry node = it.next();
                    if (!node.needsRefresh && !MemberState.ADDING.hasFlag(node.viewState.getFlags())) {
                        it.remove();
                        removeNode(node);
                        resetEntryTimers(node);
                    }
                });
            }

            // The layout state is re-reported and the list redrawn only when some node changed or
            // the count differed.
            if (potentialNodeChanged) {
                refreshLayoutState();
                nodeListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hien thi danh sach node de lai xe chon
     */
    private void showSelectionDialog() {
        // Without a known position the dialog is not shown, since the near and selection lists
        // depend on distances.
        if (AppContext.getInstance().isLocationLost()) {
            ToastUtil.showToastNoBackground(mainActivity, "Chưa lấy được vị trí hiện tại của lái xe");

        } else {
            // 1: them node, 2: tham gia lai node da co
            selectionDialog = NodeListFragment.newInstance(pendingNodes, buildLeavedNodeMap(), (actionId, item) -> {
                // Action 1 adds a pending landmark, subject to the node limit; action 2 rejoins an
                // entry the driver already holds, found by code.
                if (actionId == 1) {
                    if (!canAddNode())
                        return;

                    addingNode(item);

                } else if (actionId == 2) {
                    NodeEntry entry = findEntryByCode(item.code);
                    if (entry != null)
                        joinNode(entry);
                }
            });
            mainActivity.showFragmentDialogSilent(selectionDialog);
        }
    }

    private void autoLeaveStopWork() {
        // Marks for leaving every entry whose stop-work time has run past the limit.
        // updateAllTimers first clears timers when the trip state's stopWork is true, or starts
        // them when false. Entries are checked only while stopWork is false and skipped when a
        // LEAVE request is already pending, so none is listed twice. Example: start 125,400 ms ago
        // gives 125 s, which with a 120 s limit sets LEAVING and LEAVE and adds the name.
        if (CommonUtils2.isEmptyList(nodeEntries))
            return;

        updateAllTimers(mainActivity.getTripState().stopWork);

        long nowTime;
        long diffTime;
        List<String> nodeNames = null;
        for (NodeEntry entry: nodeEntries) {
            if (mainActivity.getTripState().stopWork) {
                continue;
            }

            if (MemberState.LEAVE.hasFlag(entry.requestState.getFlags())) {
                continue;
            }

            nowTime = System.currentTimeMillis();
            diffTime = (nowTime - entry.timer.getStartStopWorkTime()) / 1000;
            if (diffTime >= settings.stopWorkLimitSec) {
                entry.viewState.flags = MemberState.LEAVING.getMask();
                entry.requestState.flags = MemberState.LEAVE.getMask();
                LogHelper.logDebug("StopWork: Tự động rời lốt, landmark code=" + entry.landmark.code + "; landmark name=" + entry.landmark.name
                                       + "; requestState=" + entry.requestState.flags);

                if (nodeNames == null) {
                    nodeNames = new ArrayList<>();
                }
                nodeNames.add(entry.landmark.name);
            }
        }

        showLeaveAlert(nodeNames, R.string.node_notify_auto_leave_node_stopwork_alert);
    }

    @Nullable
    private ArrayMap<String, Landmark> buildLeavedNodeMap() {
        // Returns null when the resource flag is true; otherwise maps landmark code to landmark
        // for held entries whose viewState has LEAVED, for the selection dialog.
        if (mainActivity.getBooleanRes(R.bool.ENABLE_SHOW_NODE_LEAVED))
            return null;

        final ArrayMap<String, Landmark> outputMap = new ArrayMap<>();
        nodeEntries.forEachItem(item -> {
            boolean isLeaved = MemberState.LEAVED.hasFlag(item.viewState.getFlags());

            if (!isLeaved) {
                return;
            }

            outputMap.put(item.landmark.code, item.landmark);
        });

        return outputMap;
    }

    private void openRegionDetail() {
        mainActivity.showFragmentDialog(NodeDetailRegionFragment.newInstance(pendingNodes));
    }

    /**
     * @param info
     * @return entry moi, null neu landmark chua duoc dong bo
     */
    private NodeEntry addNodeFromResponse(@NonNull NodeMessage.NodeInfo info) {
        // The landmark must still be in pendingNodes; a code not found there is treated as
        // landmarks not yet loaded, which disables the layout and leaves with an error.
        Landmark landmark = null;
        for (Landmark i: pendingNodes) {
            if (i.code.equals(info.code)) {
                landmark = i;
                break;
            }
        }

        if (landmark == null) {
            LogHelper.logDebug("Node chưa được đồng bộ");
            onLoadLandmarkError();
            return null;
        }

        NodeEntry entry = createEntry(landmark);

        // Both masks take the server state unchanged; the order is set before notifyFirstLocation
        // so an entry arriving at position 1 alerts immediately.
        entry.viewState.flags = info.state;

        entry.order = info.order;
        notifyFirstLocation(entry);

        entry.requestState.flags = info.state;

        entry.timer.loadFromJson(info.timerJson);
        // A held landmark leaves the near list; the entry is then checked against the current
        // position when one is known.
        tracker.removeFromNearList(landmark);
        if (AppContext.getInstance().currentLocation != null)
            tracker.checkEntry(entry, AppContext.getInstance().currentLocation, true);

        refreshLayoutState();

        return entry;
    }

    private void onLoadLandmarkError() {
        // The selection dialog is closed first, because its list comes from pendingNodes, then the
        // layout is disabled and the activity leaves with the landmark error code.
        if (selectionDialog != null)
            selectionDialog.closeFragment();

        enabled = false;
        mainActivity.leaveWithErrorCode(LoginFailureAction.ERROR_LOAD_LANDMARK);
    }

    private void addAllNodes(List<NodeMessage.NodeInfo> nodes) {
        for (NodeMessage.NodeInfo node: nodes) {
            addNodeFromResponse(node);
        }

        // One redraw after all nodes are added, rather than one per node.
        nodeListAdapter.notifyDataSetChanged();
    }

    /**
     * @param entry
     * @param info
     * @return boolean true neu data co thay doi can tao lai view
     */
    private boolean applyNodeUpdate(@NonNull NodeEntry entry, @NonNull NodeMessage.NodeInfo info) {
        boolean nodeChanged = false;

        // Changes are detected by comparing requestState, not viewState, with the server mask.
        // Branch precedence is REMOVED, LEAVED, KEPT, ADDED, JOINED; a differing mask matching
        // none of these still reports a change.
        if (entry.requestState.flags != info.state) {
            nodeChanged = true;

            if (MemberState.REMOVED.hasFlag(info.state)) {
                nodeEntries.remove(entry);
                removeNode(entry);

            } else if (MemberState.LEAVED.hasFlag(info.state)) {
                entry.viewState.flags = MemberState.LEAVED.getMask();
                entry.requestState.flags = MemberState.REMOVE.getMask();
                resetEntryTimers(entry);

            } else if (MemberState.KEPT.hasFlag(info.state)) {
                entry.viewState.flags = MemberState.KEPT.getMask();
                entry.viewState.addFlag(MemberState.INDEX);
                entry.requestState.flags = entry.viewState.getFlags();

            } else if (MemberState.ADDED.hasFlag(info.state)) {
                markNodeAdded(entry);

            } else if (MemberState.JOINED.hasFlag(info.state)) {
                markNodeJoined(entry);
            }

            // A server notification is queued only when its text is non-empty and none is already
            // active; NOTIFICATION is merged into viewState and requestState copies it, and the
            // warning counter restarts at 0.
            if (MemberState.NOTIFICATION.hasFlag(info.state)
                && !TextUtils.isEmpty(info.notification)
                && !MemberState.NOTIFICATION.hasFlag(entry.alertState.getFlags())) {
                //Hien thi node warning
                entry.addAlert(new AlertItem(NodeAlertType.FROM_SERVER, info.notification));
                entry.alertState.addFlag(MemberState.NOTIFICATION);

                entry.viewState.addFlag(MemberState.NOTIFICATION);
                entry.requestState.flags = entry.viewState.getFlags();
                entry.warningCount = 0;
            }

        }

        // Each update in which the server omits NOTIFICATION while one is active increments the
        // counter; on the fourth such update (count 4 is greater than 3) the warning is cleared
        // and the row redrawn.
        if (MemberState.NOTIFICATION.hasFlag(entry.alertState.getFlags()) && !MemberState.NOTIFICATION.hasFlag(info.state)) {
            entry.warningCount++;
            if (entry.warningCount > 3) {
                entry.resetWarning();
                nodeChanged = true;
            }
        }

        // An order change returns true at once, after triggering the first-position alert when the
        // new order is 1.
        if (entry.order != info.order) {
            entry.order = info.order;
            notifyFirstLocation(entry);
            return true;
        }

        return nodeChanged;
    }

    private void syncNodeStates() {
        // Without a store there is nothing to sync. With no entries the store is cleared;
        // otherwise each entry's request mask and timer JSON are written, creating missing store
        // entries, and needsRefresh is reset. The store is then saved through the activity's TCP
        // connection.
        if (nodeStore == null)
            return;

        if (nodeEntries == null || nodeEntries.size() == 0) {
            nodeStore.clearEntries();

        } else {
            //Dong bo nodeStore neu can
            nodeEntries.forEachItem(item -> {
                TripStateStore.Entry nodeEntry = nodeStore.findEntry(item.landmark.code);
                if (nodeEntry == null) {
                    nodeEntry = new TripStateStore.Entry(item.requestState.getFlags(), item.landmark.code);
                    nodeStore.addEntry(nodeEntry);

                } else {
                    nodeEntry.state = item.requestState.getFlags();
                }

                nodeEntry.timerJson = item.timer.toJson();
                item.needsRefresh = false;
            });
        }

        mainActivity.getTcpConnection().saveStateStore(nodeStore);
    }

    private void showArrivalNotification(BaseActivity context) {
        // Cancelling and re-posting with the same notification id replaces any earlier arrival
        // notification instead of stacking a second one.
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
        if (mNotifyMgr == null) {
            LogHelper.logDebug("Không thể show notify cuốc đến do notify manager null");
            return;
        }

        mNotifyMgr.cancel(2013);

        int colorId = ContextCompat.getColor(context, R.color.toolbar_header_color);

        String channelId = "com.peltafen.sdriver.newtrip";
        String appName = context.getString(R.string.app_name);
        String channelDescription = context.getString(R.string.node_notify_alert_move_first_location);
        // On Oreo or later a channel is required; creating it again with the same id does not
        // duplicate it, and the builder uses the channel's id.
        if (BleSupport.isOreoOrLater()) {
            NotificationManager androidNM
                = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance lvl
            NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
            channel.setDescription(channelDescription);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            if(androidNM != null) {
                androidNM.createNotificationChannel(channel);
            }

            channelId = channel.getId();
        }

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
            .setContentTitle(appName)
            .setContentText(channelDescription)
            .setOngoing(false)
            .setSmallIcon(R.drawable.ic_car)
            .setColor(colorId)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis());

        if(BleSupport.isLegacyDevice()) {
            //noinspection deprecation
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else if(BleSupport.isModernDevice()) {
            //noinspection deprecation
            mBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        }

        mNotifyMgr.notify(2013, mBuilder.build());
    }

    /**
     * Khoi tao giao dien node layout
     */
    private void initViews() {
        // Inflates this layout's content and caches both lists; the detail button is looked up
        // later in bindView from the parent view.
        inflate(getContext(), R.layout.trip_wait_node_info, this);
        regionStatusList = findViewById(R.id.TripWaitFragment_region_status_listview);
        nearRegionList = findViewById(R.id.TripWaitFragment_near_region_listview);
    }

    //*************************end private method**************************

    /**
     * @param mainActivity
     * @param waitPresenter
     * @param stateCallback
     * @param parentView
     * @return boolean true thanh công, false neu khong co landmark
     * Thiet lap thong so node ban dau
     */
    public boolean bindView(MainActivity mainActivity, TripWaitMessageHandler waitPresenter, ResultCallback2<Integer> stateCallback,
                            View parentView) {

        this.mainActivity = mainActivity;
        this.waitPresenter = waitPresenter;
        this.stateCallback = stateCallback;

        // The detail button opens a dialog listing pendingNodes.
        regionDetailButton = parentView.findViewById(R.id.TripWaitFragment_region_detail_node);
        regionDetailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegionDetail();
            }
        });

        // With no stored landmarks this returns false before settings, tracker and the enabled
        // flag are set, so isActive stays false.
        pendingNodes = new ObservableList<>(LandmarkTable.loadLandmarks(mainActivity));
        if (pendingNodes.size() == 0)
            return false;

        settings = AppSettings.getNodeFilterConfig();

        tracker = new NodeTracker();
        enabled = true;

        // showLayout runs while nodeStore is still null, so its rejoin loop is skipped;
        // nodeEntries is created only after this call.
        showLayout();

        //Khoi tao adapter
        nodeEntries = new ObservableList<>();
        nodeListAdapter = new NodeListAdapter();
        regionStatusList.setAdapter(nodeListAdapter);
        regionStatusList.setOnItemClickListener(nodeListAdapter);
        regionStatusList.setVisibility(View.GONE);

        // From here, server node messages reach handleServerUpdate.
        this.waitPresenter.setLineupCallback(message -> handleServerUpdate(message));

        // The first sync finds no entries, so it clears the store and saves it empty.
        nodeStore = new TripStateStore();
        nodeStore.ready = true;
        syncNodeStates();

        return true;
    }

    /**
     * Starts at -1, matching no mask, so the first refreshLayoutState call always dispatches.
     */
    private int lastReportedState = -1;

    /**
     * Bao trang thai IN khi co node gan ma chua tham gia node nao, nguoc lai ADDED
     */
    public void refreshLayoutState() {
        // Reports IN when nearby landmarks exist but no entry is held, else ADDED. Example: two
        // landmarks in range and no entries give IN; one entry held gives ADDED whatever the near
        // list holds.
        int flags;
        if (!tracker.isAdapterEmpty() && CommonUtils2.isEmptyList(nodeEntries)) {
            flags = MemberState.IN.getMask();

        } else {
            flags = MemberState.ADDED.getMask();
        }

        if (lastReportedState != flags) {
            lastReportedState = flags;
            dispatchStateChange(flags);
        }

    }

    public void autoLeaveOutsideNodes() {
        // Marks for leaving each entry flagged OUT whose outside time has reached the limit,
        // skipping entries already requesting LEAVE. Example: outside since 90,000 ms ago gives 90
        // s; with a 60 s limit the entry gets LEAVING and LEAVE and its name is listed for the
        // alert.
        if (CommonUtils2.isEmptyList(nodeEntries))
            return;

        long nowTime;
        long diffTime;
        List<String> nodeNames = null;
        for (NodeEntry node: nodeEntries) {
            if (!MemberState.OUT.hasFlag(node.alertState.getFlags()) || MemberState.LEAVE.hasFlag(node.requestState.getFlags())) {
                continue;
            }

            nowTime = System.currentTimeMillis();
            diffTime = (nowTime - node.timer.getStartOutSideTime()) / 1000;
            if (diffTime >= settings.outsideLimitSec) {
                node.viewState.flags = MemberState.LEAVING.getMask();
                node.requestState.flags = MemberState.LEAVE.getMask();
                LogHelper.logDebug("OutSideNode: Tự động rời lốt, landmark code=" + node.landmark.code + "; landmark name=" + node.landmark.name
                                       + "; requestState=" + node.requestState.flags);

                if (nodeNames == null) {
                    nodeNames = new ArrayList<>();
                }

                nodeNames.add(node.landmark.name);
            }
        }

        // Trang thai 2: mat tin hieu GPS
        showLeaveAlert(nodeNames, BlackboxStatusManager.getSeat() == 2
            ? R.string.node_notify_auto_leave_node_when_loss_gps_alert : R.string.node_notify_auto_leave_node_alert);
    }

    /**
     * Hien thi cac layout chuc nang can thiet khi tai xe trong vung node
     */
    public void showLayout() {
        // Each held entry is set to joining, which clears its timers, and the store is synced.
        regionStatusList.setVisibility(VISIBLE);
        regionDetailButton.setVisibility(VISIBLE);

        //Khoi tao lai giao dien cho node dang co
        if (nodeStore != null) {
            nodeEntries.forEachItem(item -> joinNode(item));

            syncNodeStates();
        }
    }

    private boolean enabled;

    //True neu node dang ho tro
    public boolean isActive() {
        return enabled;
    }

    /**
     * Cap nhat thoi diem bat dau dung lam viec cho tat ca node
     */
    public void updateAllTimers(boolean stopWorkTime) {
        // true clears every stop-work start time; false stamps the current time only on entries
        // with none, so an already running countdown keeps its start.
        if (CommonUtils2.isEmptyList(nodeEntries))
            return;

        for (NodeEntry node: nodeEntries) {
            if (stopWorkTime) {
                if (node.timer.getStartStopWorkTime() > 0)
                    node.timer.setStartStopWorkTime(0);

            } else {
                if (node.timer.getStartStopWorkTime() <= 0)
                    node.timer.setStartStopWorkTime(System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onDataReceived(Object object) {
        // The location check runs first so in/out marks and outside times are current before the
        // auto-leave checks. The final sync stores any LEAVE requests they set. Before the first
        // fix there is no position to check.
        if (AppContext.getInstance().currentLocation != null) {
            tracker.handleLocation(AppContext.getInstance().currentLocation);
        }

        autoLeaveOutsideNodes();
        autoLeaveStopWork();

        syncNodeStates();
    }

    @Override
    public boolean accept(int type, Location location) {
        return true;
    }

    /**
     * Tracks the driver's position against landmarks: fills the near list from pendingNodes and
     * marks held entries in or out of their region. Its constructor attaches the near list
     * adapter, so the views must already be inflated.
     */
    private class NodeTracker {
        private LatLng lastLocation;
        private InRegionAdapter regionAdapter;

        private int checkMode = 5;
        private int skipCount = -1;

        private NodeTracker() {
            regionAdapter = new InRegionAdapter();
            nearRegionList.setAdapter(regionAdapter);
            nearRegionList.setOnItemClickListener(regionAdapter);
        }

        private void refreshNodes(@NonNull final LatLng location, boolean isSoft) {
            // The near list is rebuilt from scratch: each pending landmark's distance is
            // recomputed and stored on it, and those within their own radius are added.
            regionAdapter.clearItems();

            pendingNodes.forEachItem(item -> {
                item.distance = SphericalGeometry.distanceMeters(item.location, location);
                if (item.distance <= item.radius) {
                    regionAdapter.addItem(item);
                }
            });

            regionAdapter.notifyDataSetChanged();
        }

        private boolean updateLocation(@NonNull LatLng location, boolean isSoft) {
            // Stores a copy as lastLocation, refreshes the near list, then checks every held
            // entry; returns true in every case.
            lastLocation = new LatLng(location.latitude, location.longitude);
            refreshNodes(location, isSoft);
            checkAllEntries(location, isSoft);
            return true;
        }

        private static final float MAX_BEARING_DIFF = 0.00005f;

        /**
         * Both coordinates must differ by at most 0.00005 degrees. Example: latitudes 21.00000 and
         * 21.00003 differ by 0.00003, so with a close enough longitude the fix counts as the same
         * and is skipped.
         */
        private boolean isSameLocation(@NonNull LatLng location) {
            if (lastLocation == null)
                return false;

            if (Math.abs(location.latitude - lastLocation.latitude) > MAX_BEARING_DIFF)
                return false;
            else if (Math.abs(location.longitude - lastLocation.longitude) > MAX_BEARING_DIFF)
                return false;

            return true;
        }

        // Lan dau xu ly ngay, sau do chi xu ly mot lan trong hai lan goi
        private boolean handleLocation(@NonNull LatLng location) {
            // Call sequence: the first call processes with isSoft true and sets skipCount to 0;
            // the second raises it to 1 and skips; the third resets to 0 and processes unless the
            // position is the same; the pattern then repeats.
            if (skipCount == -1) {
                skipCount = 0;
                return updateLocation(location, true);    //Show ngay lan dau tien

            } else if (skipCount <= 0) {
                skipCount = skipCount + 1;
                return false;

            } else {
                skipCount = 0;
                if (isSameLocation(location))
                    return false;

                checkMode = 2;
                if (lastLocation == null)
                    checkMode = 1;

                return updateLocation(location, false);
            }
        }

        public void removeFromNearList(Landmark node) {
            // Removes by landmark id through the adapter.
            regionAdapter.removeItem(node);
        }

        public void checkAllEntries(@NonNull final LatLng location, final boolean isSoft) {
            for (NodeEntry entry : nodeEntries) {
                checkEntry(entry, location, isSoft);
            }
        }

        /**
         * Inside the radius the entry is marked in only when an outside countdown is running, or
         * when isSoft; outside, it is marked out only when no countdown is running, or when
         * isSoft. markInRegion and markOutRegion still do nothing when the entry is already in
         * that state.
         */
        public void checkEntry(@NonNull NodeEntry entry, @NonNull LatLng location, boolean isSoft) {
            double distance = SphericalGeometry.distanceMeters(entry.landmark.location, location);
            if (distance < entry.landmark.radius) {
                if (entry.timer.getStartOutSideTime() > 0 || isSoft) {
                    entry.markInRegion();
                    nodeListAdapter.notifyDataSetChanged();

                    LogHelper.logDebug(CommonUtils.newBuilder("Lái xe TRONG vùng node: name=")
                                           .append(entry.landmark.name).append("; code=").append(entry.landmark.code)
                                           .append("; time=").append(entry.timer.getStartOutSideTime()).toString());
                }
            } else {
                if (entry.timer.getStartOutSideTime() <= 0 || isSoft) {
                    entry.markOutRegion();
                    nodeListAdapter.notifyDataSetChanged();

                    LogHelper.logDebug(CommonUtils.newBuilder("Lái xe NGOÀI vùng node: name=")
                                           .append(entry.landmark.name).append("; code=").append(entry.landmark.code)
                                           .append("; time=").append(entry.timer.getStartOutSideTime()).toString());
                }
            }
        }

        public LatLng getLastLocation() {
            return lastLocation;
        }

        public boolean isAdapterEmpty() {
            return regionAdapter.isEmpty();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NodeMarker {}

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    /**
     * Does nothing for a null or empty list. Names are joined one per line, skipping empty ones;
     * for example A and B give "- A\n- B\n", which is formatted into the given string. The same
     * text is shown both as an ongoing notification and in a confirm dialog.
     */
    public void showLeaveAlert(List<String> freezeNodes, @StringRes int content) {
        if (CommonUtils2.isEmptyList(freezeNodes)) {
            return;
        }

        mainActivity.prepareDialog();
        String appName = mainActivity.getString(R.string.app_name);
        StringBuilder builder = new StringBuilder();
        for (String name : freezeNodes) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            builder.append("- ").append(name).append("\n");
        }

        String detailContent = mainActivity.getString(content, builder.toString());

        AlertHelper.showOngoingNotification(mainActivity, appName, appName, detailContent,
            null, false, true);

        new ConfirmDialog.Builder().setMessage(detailContent).setButtonText(R.string.btn_ok).show(mainActivity);
    }
}
