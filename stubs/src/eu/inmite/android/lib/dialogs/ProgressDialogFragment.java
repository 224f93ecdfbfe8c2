// Stand-in for android-styled-dialogs' ProgressDialogFragment: a DialogFragment showing a progress
// dialog with a message; cancelling it tells the activity when that is an ISimpleDialogCancelListener.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        // The context is ignored here; the library's builder keeps it to build the dialog.
        return new ProgressDialogBuilder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only the activity hears of the cancel here; the library also tells a target fragment
        // that implements ISimpleDialogCancelListener.
        if (getActivity() instanceof ISimpleDialogCancelListener) {
            ((ISimpleDialogCancelListener) getActivity()).onCancelled(getArguments().getInt(ARG_REQUEST_CODE));
        }
    }

    public static class ProgressDialogBuilder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private boolean cancelable = true;

        ProgressDialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public ProgressDialogBuilder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public ProgressDialogBuilder setRequestCode(int requestCode) {
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelable);
            return this;
        }

        public DialogFragment show() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(new Bundle(args));
            fragment.setCancelable(cancelable);
            fragment.show(fragmentManager, "progress_dialog");
            return fragment;
        }
    }
}
