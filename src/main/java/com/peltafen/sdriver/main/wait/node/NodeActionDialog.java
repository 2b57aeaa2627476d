/*
 * Shows a dialog of actions for a node. Which buttons appear depends on member-state flags and on
 * the node filter settings. Any click dismisses the dialog and reports one ACTION_ code through
 * the callback. The on-map button is never hidden by the code. The out button reports
 * ACTION_DELETE instead of ACTION_OUT when the ALLOW_LEAVE_BY_REMOVE_NODE boolean resource is
 * true.
 */
package com.peltafen.sdriver.main.wait.node;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.IntDef;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseDialog;
import unnamed.LogHelper;
import unnamed.MemberState;
import unnamed.NodeMessage;
import unnamed.ResultCallback2;

public class NodeActionDialog extends BaseDialog {
    /**
     * Codes passed to the callback; the ActionType annotation below lists them for lint checks.
     */
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_KEEP = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_OUT = 4;
    public static final int ACTION_ON_MAP = 5;
    private MainActivity activity;
    private ResultCallback2<Integer> callback;
    /**
     * A set of flags tested with MemberState.hasFlag, so a single state can satisfy several of the
     * can* checks.
     */
    private int state;
    private NodeMessage.DependantType nodeKind;
    private String headerText;
    /**
     * Read once from a boolean resource when the dialog is built.
     */
    private final boolean allowLeaveByRemove;
    /**
     * A snapshot taken at construction time; canKeep reads keptEnabled from it.
     */
    private AppSettings.NodeFilterConfig settings;

    public NodeActionDialog(MainActivity activity, String title, int state, NodeMessage.DependantType kind, ResultCallback2<Integer> callback) {
        super(activity, R.layout.node_action_dialog, true);
        this.activity = activity;
        this.callback = callback;
        this.state = state;
        this.nodeKind = kind;
        this.headerText = title;
        allowLeaveByRemove = activity.getBooleanRes(R.bool.ALLOW_LEAVE_BY_REMOVE_NODE);
        LogHelper.logDebug(NodeActionDialog.class.getSimpleName() + " - State = " + this.state + "; Node type =   " + this.nodeKind);
        settings = AppSettings.getNodeFilterConfig();
    }

    /**
     * The dialog is dismissed before the callback runs, so a callback that opens another dialog
     * does not stack on top of this one.
     */
    private void notifyAction(int action) {
        dismissDialog();
        
        if (callback != null) {
            callback.onResult(action);
        }
    }

    /**
     * Joining is offered only to a member that is kept or has left.
     */
    private boolean canJoin() {
        if (MemberState.KEPT.hasFlag(state) || MemberState.LEAVED.hasFlag(state)) {
            return true;
        }
        return false;
    }

    /**
     * Keeping needs the keptEnabled setting and a joined or added member.
     */
    private boolean canKeep() {
        if (settings.keptEnabled 
                && (MemberState.JOINED.hasFlag(state) || MemberState.ADDED.hasFlag(this.state))) {
            return true;
        }
        return false;
    }

    /**
     * Always false, so the delete button is always hidden; ACTION_DELETE can still come from the
     * out button.
     */
    private boolean canDelete() {
        return false;
    }

    /**
     * Leaving is offered to a member that is joined, kept or added.
     */
    private boolean canLeave() {
        if (MemberState.JOINED.hasFlag(state)
        || MemberState.KEPT.hasFlag(state)
        || MemberState.ADDED.hasFlag(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ((ExtendedTextView) dialog.findViewById(R.id.node_dialog_header)).setText(headerText);
        // Each button's tag stores its can* result, and the loop below turns the tags into
        // visibility.
        ArrayList<View> buttons = new ArrayList<>();
        
        View joinBtn = dialog.findViewById(R.id.node_dialog_join_node_btn);
        joinBtn.setOnClickListener(view -> notifyAction(ACTION_JOIN));
        joinBtn.setTag(canJoin());
        buttons.add(joinBtn);
        
        View addBtn = dialog.findViewById(R.id.node_dialog_keep_node_btn);
        addBtn.setOnClickListener(view -> notifyAction(ACTION_KEEP));
        addBtn.setTag(canKeep());
        buttons.add(addBtn);
        
        View removeBtn = dialog.findViewById(R.id.node_dialog_delete_node_btn);
        // The literal 3 equals ACTION_DELETE.
        removeBtn.setOnClickListener(view -> notifyAction(3));
        removeBtn.setTag(canDelete());
        buttons.add(removeBtn);
        
        View outBtn = dialog.findViewById(R.id.node_dialog_out_node_btn);
        outBtn.setOnClickListener(view -> {
            if (allowLeaveByRemove) {
                notifyAction(ACTION_DELETE);
            } else {
                notifyAction(ACTION_OUT);
            }
        });
        outBtn.setTag(canLeave());
        buttons.add(outBtn);
        
        // Each button's tag holds whether it should be shown
        for (View button : buttons) {
            // Every tag was set from a boolean above, so the unboxing cast cannot meet another
            // type.
            if ((boolean) button.getTag()) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
        
        // This button is not in the buttons list, so no visibility is set on it here.
        dialog.findViewById(R.id.node_dialog_on_map_btn).setOnClickListener(clickedView -> notifyAction(ACTION_ON_MAP));
    }

    /**
     * SOURCE retention keeps this annotation out of the compiled class; it only serves lint checks
     * on int parameters.
     */
    @IntDef({ACTION_JOIN, ACTION_KEEP, ACTION_DELETE, ACTION_OUT, ACTION_ON_MAP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }
}
