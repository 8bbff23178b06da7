/*
 * Shows a confirmation dialog built from a custom layout, with title and message text taken from
 * the constructor and two buttons. The constructor stores the strings and context, then calls
 * initView, which inflates the layout, hides the window title and background, and wires the
 * buttons. Each button closes the dialog first and then tells the optional listener, which may be
 * set at any time before a click. setVisible(true) shows the dialog and setVisible(false)
 * dismisses it.
 */
package com.norvono.bolo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvono.bolo.R;

/**
 * This class is to set a confirmation dialog
 */
public class ConfirmationDialog extends Dialog {
    private String title, message;
    private TextView tvTitle, tvMessage;
    private Context context;

    private LayoutInflater layoutInflater;
    private View view;

    private Button ok, cancel;
    private ActionPerformedListener actionPerformedListener;

    public interface ActionPerformedListener {
        void ok();

        void cancel();
    }

    public ConfirmationDialog(Context context, String title, String message) {
        super(context);


        this.title = title;
        this.message = message;
        this.context = context;


        // Must run after the fields are assigned, because initView reads title, message and
        // context.
        initView();
    }

    /**
     * Initialize views
     */
    private void initView() {
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater
                .inflate(
                        R.layout.confirmation_dialog_layout, null);
        tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) view.findViewById(R.id.tvDialogMessage);
        ok = (Button) view.findViewById(R.id.btOk);
        cancel = (Button) view.findViewById(R.id.btCancel);

        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);

        tvTitle.setText(title);
        tvMessage.setText(message);

        // Only outside taps are blocked; the back key can still cancel the dialog without either
        // listener method being called.
        setCanceledOnTouchOutside(false);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisible(false);
                // With no listener set, the buttons just close the dialog.
                if (actionPerformedListener != null)
                    actionPerformedListener.ok();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setVisible(false);
                if (actionPerformedListener != null)
                    actionPerformedListener.cancel();
            }
        });
    }

    public ActionPerformedListener getActionPerformedListener() {
        return actionPerformedListener;
    }

    public void setActionPerformedListener(ActionPerformedListener actionPerformedListener) {
        this.actionPerformedListener = actionPerformedListener;
    }

    public void setVisible(boolean val){
        if(val){
            show();
        }else{
            dismiss();
        }
    }

}
