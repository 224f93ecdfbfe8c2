// Stand-in for android-styled-dialogs' ISimpleDialogCancelListener: told when a dialog is cancelled.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogCancelListener {
    void onCancelled(int requestCode);
}
