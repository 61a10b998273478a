/*
 * Builds and shows a one-off message dialog with the layout's title hidden and an OK button that
 * dismisses it.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soldara.p2pclient.R;

/**
 * Message dialogs in the app's r_okdialogview layout.
 */
public class MessageDialog {

    /**
     * Shows message with an OK button that closes the dialog.
     */
    public static void showCustomMessageOKNoTitle(Context context, String message) {
        // The translucent no-title theme plus FEATURE_NO_TITLE leave only the layout's own views;
        // requestWindowFeature has to come before setContentView, or Android throws.
        final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.r_okdialogview);
        // GONE rather than INVISIBLE, so the hidden title takes no space above the message.
        lDialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        ((TextView) lDialog.findViewById(R.id.dialog_message)).setText(message);
        lDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        lDialog.show();
    }
}
