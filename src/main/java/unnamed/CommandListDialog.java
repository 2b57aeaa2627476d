/*
 * Shows the mobile commands for one trip step and command type, sorted by seatCount, and sends the
 * chosen one over TCP through MainActivity. onCreate reads the step and type from the arguments
 * that newInstance stores, and initViews then loads the commands when none are set and binds the
 * list and the "other" panel. Picking an item either sends a CommandRequest and closes the dialog,
 * or, for the "other" id, switches to a text panel whose Send button posts the typed note.
 * showCommandList and showOtherItem toggle between the two panels, and the listener hears of every
 * choice.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStateAction;

import java.util.ArrayList;
import java.util.Collections;

public class CommandListDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    protected ListView commandList;
    protected EditText commentInput;
    protected TripStateAction driverStep;
    protected ArrayList<MobileCommand> commands;
    protected MainActivity mainActivity;
    protected MobileCommand.Status commandType;

    protected CommandSelectionListener listener;
    protected View listLayout;
    protected View otherItemView;

    /**
     * When the operator is not connected it returns without dismissing, so the user can try again.
     * The dialog is dismissed before sending, and with no current book nothing is sent, though the
     * dialog still closes.
     */
    private void sendCommandAndClose(MobileCommand commandTrip) {
        if (!mainActivity.checkOperatorConnected()) {
            return;
        }
        dismiss();

        if (mainActivity.hasCurrentBook()) {
            mainActivity.sendTcpMessage(buildRequest(commandTrip));
        }
    }

    private void sendOtherComment(MobileCommand commandTrip) {
        String otherComment = commentInput.getText().toString().trim();
        // An empty or blank comment only shows a toast and keeps the panel open. Otherwise the
        // trimmed text goes into tripCode and is sent as the request's note.
        if (otherComment.isEmpty()) {
            ToastUtil.showToastNoBackground(mainActivity, R.string.OtherCommand_note_empty_alert);

        } else {
            commandTrip.tripCode = otherComment;
            if (mainActivity.hasCurrentBook()) {
                // This builds the request from the book's tripId, the command's tripId and the
                // current location, not through buildRequest.
                CommandRequest command = new CommandRequest(mainActivity.getCurrentBook().tripId, commandTrip.tripId, AppContext.getInstance().currentLocation);

                command.note = commandTrip.tripCode;
                mainActivity.sendTcpMessage(command);
            }
            dismiss();
        }
    }

    private void bindOtherViews(View view) {
        otherItemView = view.findViewById(R.id.other_command_other_item);
        commentInput = view.findViewById(R.id.OtherCommand_comment);

        // Cancel hides the keyboard and returns to the list without sending anything.
        view.findViewById(R.id.OtherCommand_cancel_btn).setOnClickListener(v -> {
            UiUtils.hideSoftKeyboard(mainActivity);
            showCommandList();
        });
    }

    private void showOtherInput(MobileCommand commandTrip) {
        showOtherItem();

        // The input starts with the command's customerName, so the user edits that text rather
        // than typing from nothing.
        commentInput.setText(commandTrip.customerName);

        // The listener is replaced on each call, so Send always posts the command chosen last.
        getView().findViewById(R.id.OtherCommand_sent_btn).setOnClickListener(v -> sendOtherComment(commandTrip));
    }

    protected static Bundle createArguments(@StringRes int titleResId, @LayoutRes int layoutResId, TripStateAction driverStep, MobileCommand.Status commandType) {
        Bundle args = BaseDialogFragment.argsWithDefaultTheme(titleResId, R.layout.command_layout);
        // onCreate reads these values back under the same "DriverStep" and "CommandType" keys, so
        // the keys must stay in step.
        args.putSerializable("DriverStep", driverStep);

        args.putSerializable("CommandType", commandType);
        return args;
    }

    public static CommandListDialog newInstance(@StringRes int titleRedId, TripStateAction driverStep, MobileCommand.Status commandType) {
        CommandListDialog dlg = new CommandListDialog();
        Bundle args = createArguments(titleRedId, R.layout.command_layout, driverStep, commandType);

        dlg.setArguments(args);

        return dlg;
    }

    public void setSelectionListener(CommandSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews(View view) {
        mainActivity = (MainActivity) getActivity();

        // A list assigned before initViews is kept, and only a null list is loaded from
        // MobileCommandTable.
        if (commands == null) {
            commands = MobileCommandTable.getCommandsByWorkflowShowSource(mainActivity, driverStep, commandType, MobileCommand.Role.DRIVER);
        }

        commandList = view.findViewById(R.id.CommandLayoutDialog_listview);
        commandList.setOnItemClickListener(this);

        // The sort is ascending by seatCount, so seatCount 2 comes before 5.
        Collections.sort(commands, (o1, o2) -> o1.seatCount - o2.seatCount);

        ListAdapter adapter = new CommandItemAdapter(mainActivity, commands, driverStep);
        commandList.setAdapter(adapter);

        view.findViewById(R.id.CommandLayoutDialog_back_btn).setOnClickListener(v -> onBackPressed());

        listLayout = view.findViewById(R.id.list_command_layout);

        bindOtherViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before initViews, so driverStep and commandType are set before the command
        // query uses them.
        driverStep = (TripStateAction) getArguments().get("DriverStep");
        commandType = (MobileCommand.Status) getArguments().get("CommandType");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mainActivity.checkOperatorConnected()) {
            return;
        }

        MobileCommand commandTrip = (MobileCommand) parent.getItemAtPosition(position);

        // The command carries customerName as tripCode into onCommandSelected. On the "other" path
        // the typed comment later replaces it.
        commandTrip.tripCode = commandTrip.customerName;

        onCommandSelected(commandTrip);
    }

    public void showCommandList() {
        listLayout.setVisibility(View.VISIBLE);
        otherItemView.setVisibility(View.GONE);
    }

    public void showOtherItem() {
        listLayout.setVisibility(View.GONE);
        otherItemView.setVisibility(View.VISIBLE);
    }

    public CommandRequest buildRequest(MobileCommand commandTrip) {
        // getCurrentBook is used unchecked here. sendCommandAndClose calls this only after
        // hasCurrentBook.
        Trip trip = mainActivity.getCurrentBook();
        LatLng driverInfo = AppContext.getInstance().currentLocation;

        return new CommandRequest(trip.tripId, commandTrip, driverInfo);
    }

    protected void onCommandSelected(MobileCommand commandTrip) {
        // The "other" command is the one whose tripId equals this integer resource.
        if (commandTrip.tripId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_OTHER_CANCEL_COMNAMD_ID)) {
            // "other" needs a typed comment before sending
            showOtherInput(commandTrip);

        } else {
            sendCommandAndClose(commandTrip);
        }

        // The listener runs on both paths, so on the "other" path it is told before any note is
        // sent.
        if (listener != null) {
            listener.onCommandChosen(commandTrip);
        }
    }

    public interface CommandSelectionListener {
        void onCommandChosen(MobileCommand command);
    }
}
