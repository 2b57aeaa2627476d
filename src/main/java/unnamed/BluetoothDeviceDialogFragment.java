/*
 * Lets the user find, pair, optionally register and pick a Bluetooth black-box module, then saves
 * its address, name and module type and restarts the app with the black box enabled. onViewReady
 * sets up the activity, adapter, receivers, saved config, name filter, BLE scanner and PIN;
 * initViews then builds the views and the device list, and a search starts once the dialog is
 * visible. Classic discovery results arrive through foundReceiver and BLE results through
 * BleScanner callbacks, and both pass through filterDevice and addDevice into the shared devices
 * list that deviceAdapter shows. bondReceiver follows bonding changes and answers PIN pairing
 * requests, and the chosen device's settings are kept in storedConfig and written through
 * BlackBoxConfig.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BleSupport;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BluetoothHelper;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ExpandedListView;
import com.peltafen.widget.SettingItemView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceDialogFragment extends BaseDialogFragment {
    private BluetoothAdapter bluetoothAdapter;
    private ExpandedListView pairedList;
    private ExtendedTextView alertText;
    private SettingItemView bluetoothSwitch;
    private DeviceAdapter deviceAdapter;
    private ConfirmDialog searchingDialog;
    /**
     * Shared list behind deviceAdapter; it stays null until setupList runs, so addDevice,
     * removeUnbondedDevices and the discovery callbacks depend on setupList having run first.
     */
    private List<BluetoothDevice> devices;
    private MainActivity activity;
    private IconTextButton finishButton;
    /**
     * Upper-cased session user name; filterDevice keeps a device only if its upper-cased name
     * contains it, unless the app is already ready.
     */
    private String nameFilter;
    /**
     * UTF-8 bytes of the BLUETOOTH_PIN string resource, passed to setPin when a PIN pairing
     * request arrives.
     */
    private byte[] pinCode;

    /**
     * Saved black-box settings, loaded in onViewReady, edited in place by applyDeviceConfig, the
     * registration callback and the clock-type choice, and replaced outright by resetConfig.
     */
    protected BlackBoxConfig.BlackBoxInfo storedConfig;
    private BleScanner scanner;

    /**
     * Turning the adapter on refreshes the switch and starts a new search, turning it off shows
     * the turn-on prompt and stops tracking, the end of discovery shows the results, and each
     * found device is filtered into the list.
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    LogHelper.logDebug("mReceiver: Lái xe bật bluetooth");
                    showBluetoothOn();
                    startSearch();
                }else if (state == BluetoothAdapter.STATE_OFF) {
                    LogHelper.logDebug("mReceiver: Lái xe tắt bluetooth");
                    showBluetoothOff();
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice filteredDevice = filterDevice(device);
                if(filteredDevice!=null){
                    addDevice(filteredDevice);
                }
            }
        }
    };

    /**
     * Follows bonding transitions and, on KitKat and above, answers PIN pairing requests in code
     * with pinCode.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a BONDING to BONDED transition counts as a fresh pairing; it goes straight
                // on to choosing the module type and saving the device.
                if (bondState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    ToastUtil.showToastNoBackground(activity, R.string.setting_bluetooth_paired_success);
                    chooseTypeAndConnect(device);
                } else if (bondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    // equalsIgnoreCase returns false for a null argument, so with no saved address
                    // this falls through to the refresh branch.
                    if(device != null && device.getAddress().equalsIgnoreCase(storedConfig.address)) {
                        ToastUtil.showToastNoBackground(activity, R.string.setting_bluetooth_unpaired_success);
                        resetConfig();
                    }else{
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else if (bondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    ToastUtil.showToastNoBackground(activity, "Ghép đôi không thành công");
                }
            } else if (BleSupport.isKitKatOrAbove() && BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // Broadcasts a request to close system dialogs before the pairing request is
                // answered in code.
                activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
                LogHelper.logDebug("BluetoothDevice.EXTRA_PAIRING_VARIANT varient = " + variant);

                // Only the PIN variant is answered here; other variants are logged and left to the
                // system.
                if (variant == BluetoothDevice.PAIRING_VARIANT_PIN) {
                    if (device != null) {
                        // setPin and setPairingConfirmation can throw, for example a
                        // SecurityException when the app lacks the needed permission; the failure
                        // is logged and the pairing is left to the system.
                        try {
                            device.setPin(pinCode);
                            device.setPairingConfirmation(true);
                        } catch (Exception e) {
                            CommonUtils.logException(e, new StringBuilder().append("ACTION_PAIRING_REQUEST: "));
                        }
                    }
                }
            }
        }
    };

    /**
     * True only on API 18 or higher when the system reports FEATURE_BLUETOOTH_LE; it gates the BLE
     * scanner and the notice shown in initViews.
     */
    private boolean isBleSupported(){
        return BleSupport.isApi18OrHigher() && activity.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Works out a module type from the device name, falling back to the reported device type, then
     * either asks the user or applies it directly. The name is split on underscores and the fourth
     * part parsed, so A_B_C_2 gives 2; a shorter name throws ArrayIndexOutOfBoundsException and a
     * non-number throws NumberFormatException, both caught, leaving -1.
     */
    private void chooseTypeAndConnect(BluetoothDevice device){
        String name = device.getName();
        int moduleType = -1;
        if(!TextUtils.isEmpty(name)) {
            String[] strs = name.split("_");
            try{
                moduleType = Integer.parseInt(strs[3]);
                LogHelper.logDebug("Loại module bluetooth: " + moduleType);
            }catch (Exception ex){
                LogHelper.logDebug("Lỗi khi cố lấy loại module bluetooth: " + name);
            }
        }

        // Without a usable name part, API 18 and above use getType(), which is 0 unknown, 1
        // classic, 2 LE or 3 dual; older APIs use 0.
        if(moduleType<0){
            if(BleSupport.isApi18OrHigher()){
                moduleType = device.getType();
            }else{
                moduleType = 0;
            }
        }

        // With this setting on, the type is chosen in a non-cancelable dialog that receives
        // moduleType, and the device is saved only from that dialog's callback.
        if(AppSettings.getBoolean("ENABLE_CHOOSE_BLUETOOTH_TYPE")) {
            BaseDialog dialog = new BluetoothTypeDialog(activity, moduleType, type -> applyDeviceConfig(device, type));
            dialog.setCancelable(false);
            activity.showAppDialog(dialog);
        }else{
            applyDeviceConfig(device, BluetoothModuleType.fromValue(moduleType));
        }
    }

    /**
     * Replaces the saved settings with a fresh BlackBoxInfo, persists it at once and refreshes the
     * rows.
     */
    private void resetConfig(){
        storedConfig = new BlackBoxConfig.BlackBoxInfo();
        BlackBoxConfig.setBluetoothConfig(activity, storedConfig);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the device itself when kept and null when dropped. Once the app is ready all devices
     * pass unchecked; otherwise a device needs a non-empty address and a name whose upper-cased
     * form contains nameFilter, so with nameFilter DRIVER1 a device named abc_driver1_x passes and
     * an unnamed one is dropped.
     */
    private BluetoothDevice filterDevice(BluetoothDevice device){
        if(activity.isAppReady()){
            return device;
        }else if(TextUtils.isEmpty(device.getAddress())){
            return null;
        }else if(!TextUtils.isEmpty(device.getName()) && device.getName().toUpperCase().contains(nameFilter)) {
            return device;
        }else{
            return null;
        }
    }

    /**
     * Returns null rather than an empty list for a null or empty set, and setupList turns that
     * null into an empty list; a non-empty set whose devices are all dropped gives an empty list.
     */
    private ArrayList<BluetoothDevice> filterDevices(Set<BluetoothDevice> deviceSet){
        if(deviceSet==null || deviceSet.size()==0){
            return null;
        }else {
            ArrayList<BluetoothDevice> deviceList = new ArrayList<>();
            for (BluetoothDevice device : deviceSet) {
                BluetoothDevice filteredDevice = filterDevice(device);
                if(filteredDevice !=null){
                    deviceList.add(filteredDevice);
                }
            }
            return deviceList;
        }
    }

    /**
     * Copies the address, name and chosen type value into storedConfig and persists it right away,
     * so the choice is stored before Finish is pressed.
     */
    private void applyDeviceConfig(BluetoothDevice device, BluetoothModuleType type){
        storedConfig.address = device.getAddress();
        storedConfig.deviceName = device.getName();
        storedConfig.deviceType = type.getValue();
        LogHelper.logDebug("connect Lưu config blt trong callback: mac = " + storedConfig.address + "; type = " + storedConfig.deviceType);
        BlackBoxConfig.setBluetoothConfig(activity, storedConfig);
        deviceAdapter.notifyDataSetChanged();
        ToastUtil.showToastNoBackground(activity, R.string.setting_blt_choice_type_success);
    }

    public static BluetoothDeviceDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Passes the title and layout resources through argsWithDefaultTheme as the fragment
     * arguments.
     */
    public static BluetoothDeviceDialogFragment newInstance(CompletionListener listener) {
        BluetoothDeviceDialogFragment fragment = new BluetoothDeviceDialogFragment();
        fragment.setArguments(BaseDialogFragment.argsWithDefaultTheme(
                R.string.setting_bluetooth_title,
                R.layout.setting_bluetooth_devices));
        return fragment;
    }

    /**
     * Tells the user to allow pairing, then starts bonding through BluetoothHelper; the outcome
     * comes back through bondReceiver.
     */
    private void promptPairing(BluetoothDevice device){
        ToastUtil.showToastNoBackground(activity, R.string.setting_bluetooth_enable_pairing_alert);
        BluetoothHelper.pairDevice(device);
    }

    /**
     * Stops the BLE scan, writes storedConfig, including a clock type set just before, then
     * dismisses, stops tracking, enables the black box and restarts the app.
     */
    private void finishSelection() {
        stopLeScan();
        BlackBoxConfig.setBluetoothConfig(activity, storedConfig);
        dismiss();
        activity.stopTrackingService();
        AppPreferences.setEnableBlackbox(true);
        activity.restartApp();
    }

    /**
     * When the REQUIRE_REGISTRY_BLE resource is true, the device is first registered with the
     * server, and only a successful response marks it registered and goes on to
     * chooseTypeAndConnect; an error just shows a toast. Otherwise it goes straight to
     * chooseTypeAndConnect.
     */
    private void pairAndConnect(final BluetoothDevice device){
        if (activity.getBooleanRes(R.bool.REQUIRE_REGISTRY_BLE)){
            LoadingDialogHelper.showLoading(activity);
            BluetoothRegistration.Builder builder = new BluetoothRegistration.Builder(activity.getSession());
            builder.address = device.getAddress();
            builder.name = device.getName();
            // deviceCode is the second underscore part of the name, so X_1234_Y gives 1234; an
            // empty or single-part name gives an empty code.
            String [] names = null;
            if(!TextUtils.isEmpty(device.getName())) {
                names = device.getName().split("_");
            }
            if(names != null && names.length >= 2) {
                builder.deviceCode = names[1];
            }else{
                builder.deviceCode = "";
            }

            BluetoothRegistration registration = new BluetoothRegistration(new ResponseCallback<BluetoothRegistration.Response>() {
                @Override
                public void onStart(int requestId) {
                    LoadingDialogHelper.hideLoading(activity);
                }

                @Override
                public void onError(int requestId, Throwable ex) {
                    ToastUtil.showToastNoBackground(activity,
                            R.string.setting_bluetooth_register_to_server_fail);
                }

                @Override
                public void onSuccess(int requestId, BluetoothRegistration.Response response) {
                    ToastUtil.showToastNoBackground(activity,
                            R.string.setting_bluetooth_register_to_server_success);
                    // registered is set in memory only here; it is written when applyDeviceConfig
                    // or finishSelection persists storedConfig.
                    storedConfig.registered = true;
                    chooseTypeAndConnect(device);
                }
            });
            registration.register(builder);
        }else{
            chooseTypeAndConnect(device);
        }

    }

    /***
     * Start classic discovery and BLE scan
     */
    private void startSearch() {
        // With the adapter off only the turn-on message is shown. Otherwise the searching dialog
        // opens, the list is shown, rows that are neither bonded nor the saved device are dropped
        // so results of an earlier search go away, and classic discovery and the BLE scan both
        // start.
        if (!bluetoothAdapter.isEnabled()) {
            showMessage(R.string.setting_bluetooth_require_turn_on);
        } else {
            activity.showAppDialog(searchingDialog);
            showDeviceList();
            removeUnbondedDevices();
            bluetoothAdapter.startDiscovery();
            startLeScan();
        }
    }

    /**
     * Swaps the list for the alert text; showDeviceList does the reverse.
     */
    private void showMessage(@StringRes int message) {
        pairedList.setVisibility(View.GONE);
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(message);
    }

    /**
     * Offers to open the system Bluetooth settings; used when a search ends with an empty list.
     */
    private void showSettingsPrompt(){
        new DialogBuilder.Builder()
                .setMessage(R.string.setting_bluetooth_require_setting_os_when_not_device)
                .setPositiveText(R.string.btn_setting).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.openBluetoothSettings(activity);
            }
        }).show(activity);
    }

    /**
     * Greys the switch icon, shows the turn-on prompt and stops the tracking service.
     */
    private void showBluetoothOff(){
        bluetoothSwitch.setIconTint(ContextCompat.getColor(activity,
                R.color.gray_main));
        bluetoothSwitch.setIconRes(R.drawable.ic_check_box);
        showMessage(R.string.setting_bluetooth_require_turn_on_paired);
        activity.stopTrackingService();
    }

    /**
     * A tap turns Bluetooth off directly, or asks the system to turn it on with request code 1000.
     * The switch is drawn from the current adapter state right away, and later changes arrive
     * through the ACTION_STATE_CHANGED branch of foundReceiver.
     */
    private void bindSwitch(final View view) {
        bluetoothSwitch = view.findViewById(R.id.setting_enable_bb_bluetooth);
        bluetoothSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(bluetoothAdapter.isEnabled()){
                    // The UI switches to off before disable() so it changes at once; the later
                    // STATE_OFF broadcast runs showBluetoothOff again.
                    showBluetoothOff();
                    bluetoothAdapter.disable();
                }else{
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1000);
                }
            }
        });

        if (bluetoothAdapter.isEnabled()) {
            showBluetoothOn();
        } else {
            showBluetoothOff();
        }
    }

    /**
     * Colors the switch icon as on and shows the list.
     */
    private void showBluetoothOn() {
        bluetoothSwitch.setIconTint(ContextCompat.getColor(activity,
                R.color.positive_btn_bg));
        bluetoothSwitch.setIconRes(R.drawable.ic_checked);
        showDeviceList();
    }

    private void showDeviceList() {
        pairedList.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
    }

    /**
     * Seeds the list with bonded devices that pass filterDevice, plus the saved device even when
     * it is not bonded, so it can still be reset or reconnected.
     */
    private void setupList(View view){
        devices = filterDevices(bluetoothAdapter.getBondedDevices());
        if(devices== null){
            devices = new ArrayList<>();
        }
        if(!TextUtils.isEmpty(storedConfig.address)){
            // getRemoteDevice builds a device object from the saved address, and addDevice skips
            // it when a bonded entry already has that address; deviceAdapter is still null here,
            // so no refresh is triggered.
            addDevice(bluetoothAdapter.getRemoteDevice(storedConfig.address));
        }
        deviceAdapter = new DeviceAdapter(BluetoothDeviceDialogFragment.this, devices);
        pairedList.setAdapter(deviceAdapter);
        deviceAdapter.setListener(new DeviceAdapter.DeviceListener() {
            @Override
            public void onUnpairRequested(final BluetoothDevice device) {
                // Unpairing the saved device while the black box is connected needs confirmation
                // first and also stops the tracking service.
                if(BlackboxStatusManager.isBlackboxConnected() && 
                        device.getAddress().equalsIgnoreCase(storedConfig.address)) {
                    //Nếu hủy kết nối chính blackbox với mình hiện tại
                    new DialogBuilder.Builder().setMessage(R.string.
                            setting_bluetooth_unpaired_when_connected_alert).
                            setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ToastUtil.showToastNoBackground(activity,
                                            R.string.setting_bluetooth_disable_pairing_alert);
                                    unpairDevice(device);
                                    activity.stopTrackingService();
                                }
                            }).show(activity);
                }else{
                    ToastUtil.showToastNoBackground(activity,
                            R.string.setting_bluetooth_disable_pairing_alert);
                    unpairDevice(device);
                }
            }

            @Override
            public void onResetRequested(BluetoothDevice device) {
                resetConfig();
            }

            @Override
            public void onConnectRequested(BluetoothDevice device) {
                // Devices that isClassicDevice rejects, meaning classic or unknown types or any
                // device below API 18, must already be bonded; LE and dual-mode devices may be
                // chosen unbonded.
                if(!isClassicDevice(device) && device.getBondState()!=BluetoothDevice.BOND_BONDED){
                    ToastUtil.showToastNoBackground(activity, R.string.setting_bluetooth_paired_before_connected);
                }else{
                    pairAndConnect(device);
                }
            }

            @Override
            public void onEnablePairingRequested(BluetoothDevice device) {
                promptPairing(device);
            }
        });
        if (!bluetoothAdapter.isEnabled()) {
            showMessage(R.string.setting_bluetooth_require_turn_on);
        } else {
            showDeviceList();
            // Start searching once the dialog is visible, retrying every second
            final Handler handler = new Handler();
            // The Handler is created on the calling thread, here the UI thread, so startSearch
            // runs there once the dialog is visible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isVisible()) {
                        startSearch();
                    }else{
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Common end of a search, reached from ACTION_DISCOVERY_FINISHED or the searching dialog's
     * button. It closes the activity's dialogs, stops the BLE scan, then shows the settings prompt
     * and a not-found message for an empty list, or refreshes the list.
     */
    private void onDiscoveryFinished() {
        activity.dismissAllDialogs();
        stopLeScan();
        if (devices.isEmpty()) {
            showSettingsPrompt();
            showMessage(R.string.setting_bluetooth_device_not_found);
        }else{
            showDeviceList();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void unpairDevice(BluetoothDevice device) {
        BluetoothHelper.unpairDevice(device);
    }

    @Override
    public void onViewReady(View rootView) {

        // The activity, the adapter and the receivers must be set here before initViews runs,
        // since it uses them. activity.getSession() must be non-null for nameFilter.
        activity = (MainActivity) getBaseActivity();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        registerFoundReceiver();
        registerBondReceiver();

        storedConfig = BlackBoxConfig.getBlackBoxInfo(activity);
        // Upper-cased once here so filterDevice can compare it against upper-cased device names.
        nameFilter = activity.getSession().userName.toUpperCase();
        scanner = new BleScanner();
        if (!activity.isBlackBoxConnected()) {
            activity.stopTrackingService();
        }
        // Encoded as UTF-8 bytes because setPin takes a byte array.
        pinCode = activity.getString(R.string.BLUETOOTH_PIN).getBytes(Charset.forName("UTF8"));

    }

    /**
     * Wraps both BLE scan APIs, BluetoothLeScanner with ScanCallback on Lollipop and above, and
     * BluetoothAdapter.startLeScan with LeScanCallback on API 18 to 20. Each callback is created
     * once and cached, so stopScan passes the same object that startScan registered, which both
     * APIs need in order to stop that scan.
     */
    @SuppressLint("NewApi")
    private class BleScanner {
        private BluetoothAdapter.LeScanCallback leScanCallback;
        private ScanCallback scanCallback;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private ScanCallback getScanCallback(){
            if(scanCallback == null){
                scanCallback = new ScanCallback(){
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        BluetoothDevice device = result.getDevice();
                        LogHelper.logDebug("onScanResult LOLLIPOP: " + device.getName() + ";" + device.getAddress());
                        // BLE results go through the same filter and address check as classic
                        // discovery, so a device seen by both shows once.
                        if (filterDevice(device) != null) {
                            addDevice(device);
                        }
                    }
                };
            }
            return scanCallback;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public BluetoothAdapter.LeScanCallback getLeScanCallback(){
            if(leScanCallback == null){
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        LogHelper.logDebug("onLeScan JELLY_BEAN_MR2: " + device.getName() + ";" + device.getAddress());
                        if (filterDevice(device) != null) {
                            addDevice(device);
                        }
                    }
                };
            }
            return leScanCallback;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        protected void startScan(){
            LogHelper.logDebug("startScan ...................................");
            // Does nothing on devices without BLE support.
            if(!isBleSupported()){
                return;
            }
            if (BleSupport.isLollipopOrAbove()) {
                BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
                // getBluetoothLeScanner returns null while Bluetooth is off, and then no scan
                // starts.
                if(leScanner != null) {
                    leScanner.startScan(this.getScanCallback());
                }
            } else {
                bluetoothAdapter.startLeScan(this.getLeScanCallback());
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        protected void stopScan(){
            LogHelper.logDebug("stopScan ...................................");
            if(!isBleSupported()){
                return;
            }
            if (BleSupport.isLollipopOrAbove()) {
                BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
                if(leScanner != null) {
                    leScanner.stopScan(this.getScanCallback());
                }
            } else {
                bluetoothAdapter.stopLeScan(this.getLeScanCallback());
            }
        }
    }

    /**
     * Returns true only when, on API 18 or higher, the device reports DEVICE_TYPE_LE or
     * DEVICE_TYPE_DUAL; classic, unknown and null devices and older APIs give false.
     */
    protected boolean isClassicDevice(BluetoothDevice device){
        if(BleSupport.isApi18OrHigher() && device!=null){
            return device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                    || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL;
        }
        return false;
    }

    /**
     * ACTION_PAIRING_REQUEST is added only on KitKat and above, matching the guard in
     * bondReceiver; onDestroy unregisters this receiver.
     */
    public void registerBondReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (BleSupport.isKitKatOrAbove()) {
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        }
        activity.registerReceiver(bondReceiver, filter);
    }

    /**
     * Registered from onViewReady and unregistered in onDestroy, so the two calls stay paired for
     * the fragment's lifetime.
     */
    public void registerFoundReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Register for broadcasts when a device is discovered
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // Register for broadcasts when discovery has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(foundReceiver, filter);
    }

    /**
     * The API 18 check keeps BleScanner's JELLY_BEAN_MR2 methods from running on older devices;
     * scanner is null until onViewReady creates it.
     */
    protected void startLeScan(){
        if(!BleSupport.isApi18OrHigher()){
            return;
        }
        if(this.scanner!=null){
            this.scanner.startScan();
        }
    }

    protected void stopLeScan(){
        if(!BleSupport.isApi18OrHigher()){
            return;
        }
        if(this.scanner!=null){
            this.scanner.stopScan();
        } 
    }
    @Override
    protected void initViews(View rootView) {
        final TextView notification = rootView.findViewById(R.id.BluetoothDeviceDialogFragment_notification);
        // The notice is shown only when BLE is not supported.
        if(isBleSupported()){
            notification.setVisibility(View.GONE);
        }else{
           notification.setVisibility(View.VISIBLE);
        }
        searchingDialog = new ConfirmDialog(activity, R.string.
                setting_bluetooth_searching_alert, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The searching dialog's button ends the search at once: discovery is canceled and
                // the results are shown without waiting for the finished broadcast.
                bluetoothAdapter.cancelDiscovery();
                onDiscoveryFinished();
            }
        });
        alertText = rootView.findViewById(R.id.BluetoothDeviceDialogFragment_alert);
        pairedList = rootView.findViewById(R.id.setting_paired_listview);
        // bindSwitch's first state update uses pairedList and alertText, so both are looked up
        // before it.
        bindSwitch(rootView);

        View cancelView = rootView.findViewById(R.id.BluetoothDeviceDialogFragment_cancel_btn);
        // For a driver-locked operator the cancel button is hidden; otherwise cancel disables the
        // black box and restarts the app.
        if (activity.getOperatorInfo().isDriverLocked()) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setOnClickListener(v -> {
                dismiss();
                stopLeScan();
                AppPreferences.setEnableBlackbox(false);
                activity.restartApp();
            });
        }

        finishButton = rootView.findViewById(R.id.BluetoothDeviceDialogFragment_btn_finish);
        finishButton.setOnClickListener(v -> {
            // A non-negative DEFAULT_CLOCK_TYPE means the clock type is asked first, and its enum
            // ordinal is stored before finishSelection persists storedConfig.
            if(activity.getIntegerRes(R.integer.DEFAULT_CLOCK_TYPE) >= 0) {
                BaseDialog clockTypeDialog = new ClockTypeDialog(activity, type -> {
                    storedConfig.clockType = type.ordinal();
                    finishSelection();
                });
                clockTypeDialog.setCancelable(true);
                activity.showAppDialog(clockTypeDialog);
            } else {
                finishSelection();
            }
        });

        rootView.findViewById(R.id.BluetoothDeviceDialogFragment_btn_search)
                .setOnClickListener(v -> startSearch());

        // The list is set up last because setupList may show messages and schedule a search that
        // use the views bound above.
        setupList(rootView);
    }

    /**
     * After the base handling, reconnects the activity's existing black box, if there is one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(activity.getBlackBox() != null) {
            activity.getBlackBox().connect();
        }
    }

    /**
     * Stops the BLE scan, then unregisters both receivers that onViewReady registered.
     */
    @Override
    public void onDestroy() {
        stopLeScan();
        activity.unregisterReceiver(foundReceiver);
        activity.unregisterReceiver(bondReceiver);
        super.onDestroy();
    }

    /**
     * Only classic discovery is canceled on pause; the BLE scan is stopped in onDestroy,
     * finishSelection, cancel or onDiscoveryFinished.
     */
    @Override
    public void onPause() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        super.onPause();
    }

    public interface CompletionListener {
        void onCancel();

        void onComplete();
    }

    /**
     * Keeps bonded devices and the saved device, changing devices in place rather than assigning a
     * new list.
     */
    public void removeUnbondedDevices(){//Xóa bỏ đi những thiết bị chưa ghép cặp - unbound
        List<BluetoothDevice> cleanDevices = new ArrayList<>();
        for(BluetoothDevice device : this.devices){
            if (device.getBondState() == BluetoothDevice.BOND_BONDED
                    || device.getAddress().equalsIgnoreCase(storedConfig.address)){
                cleanDevices.add(device);
            }
        }
        this.devices.clear();
        this.devices.addAll(cleanDevices);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Duplicates are detected by case-insensitive address, and the first entry wins. The adapter
     * is notified once it exists.
     */
    public void addDevice(BluetoothDevice device){
        for(BluetoothDevice item : this.devices){
            if (item.getAddress().equalsIgnoreCase(device.getAddress())) {
                //Trùng device
                return;
            }
        }
        this.devices.add(device);
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs setupList to have run first, since it refreshes deviceAdapter directly.
     */
    public void clearDevices(){
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
    }
}
