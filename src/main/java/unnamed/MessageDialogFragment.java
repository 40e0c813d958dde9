/*
 * Shows a string resource in an alert with a single OK button. newInstance stores the message id
 * and cancel flag in the arguments bundle. onCreate applies the flag and onCreateDialog reads the
 * message.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/** A message with an OK button that dismisses it. */
public class MessageDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";

    /** cancelable: whether Back or a touch outside may cancel the dialog. */
    public static MessageDialogFragment newInstance(int messageId, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageId);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        MessageDialogFragment fragment = new MessageDialogFragment();
        // The values go in arguments rather than fields because a re-created fragment gets back
        // only its bundle, through the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
