package unnamed;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the Bluetooth devices found for the blackbox, the stored one marked; its buttons ask the
 * listener to connect, pair, unpair or forget a device.
 */
public class DeviceAdapter extends BaseAdapter {

    public interface DeviceListener {
        void onUnpairRequested(BluetoothDevice device);

        void onResetRequested(BluetoothDevice device);

        void onConnectRequested(BluetoothDevice device);

        void onEnablePairingRequested(BluetoothDevice device);
    }

    private final BluetoothDeviceDialogFragment owner;
    private final List<BluetoothDevice> devices;
    private DeviceListener listener;

    public DeviceAdapter(BluetoothDeviceDialogFragment owner, List<BluetoothDevice> devices) {
        this.owner = owner;
        this.devices = devices;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_device_item, parent, false);
        BluetoothDevice device = getItem(position);
        boolean stored = device.getAddress().equalsIgnoreCase(owner.storedConfig.address);
        boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        ((TextView) row.findViewById(R.id.bluetooth_device_name)).setText(device.getName());
        ((TextView) row.findViewById(R.id.bluetooth_device_address)).setText(device.getAddress());
        row.findViewById(R.id.bluetooth_device_selected).setVisibility(stored ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.bluetooth_device_connect_btn).setOnClickListener(v -> listener.onConnectRequested(device));
        View pairButton = row.findViewById(R.id.bluetooth_device_pair_btn);
        pairButton.setVisibility(bonded ? View.GONE : View.VISIBLE);
        pairButton.setOnClickListener(v -> listener.onEnablePairingRequested(device));
        View unpairButton = row.findViewById(R.id.bluetooth_device_unpair_btn);
        unpairButton.setVisibility(bonded ? View.VISIBLE : View.GONE);
        unpairButton.setOnClickListener(v -> listener.onUnpairRequested(device));
        View resetButton = row.findViewById(R.id.bluetooth_device_reset_btn);
        resetButton.setVisibility(stored ? View.VISIBLE : View.GONE);
        resetButton.setOnClickListener(v -> listener.onResetRequested(device));
        return row;
    }
}
