/*
 * A confirm dialog with a header, a message, two text buttons and a progress bar, coloured from
 * the app's color scheme. The constructor stores the texts, colours and listener and then calls
 * show(), which runs onCreate, so the views exist once construction returns. setLoading switches
 * between the spinner and the buttons. showSingleButton switches to one button whose action also
 * handles Back. Every button tap is passed to the ClickListener along with this dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

public class ProgressDialog extends Dialog {

    private ConstraintLayout rootLayout;
    private TextView headerView, contentView, noButton, yesButton;
    private ProgressBar progressBar;
    private String message, title, noText, yesText;
    private int noColor, yesColor;
    private ClickListener listener;

    /**
     * Set by showSingleButton; makes Back run the yes action instead of cancelling.
     */
    private boolean singleButtonMode = false;

    public ProgressDialog(
            Context context,
            String title,
            String message,
            String noText,
            String yesText,
            int noColor,
            int yesColor,
            ClickListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.noText = noText;
        this.yesText = yesText;
        this.noColor = noColor;
        this.yesColor = yesColor;
        this.listener = listener;
        // Must come after the field assignments, because onCreate reads them when show() builds
        // the dialog.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since window features can only be requested before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.cdo_dialog_material_progress);
        rootLayout =  findViewById(R.id.cdo_dialog_material_progress_root_cl);
        headerView = findViewById(R.id.cdo_dialog_material_progress_header_tv);
        contentView = findViewById(R.id.cdo_dialog_material_progress_content_tv);
        noButton = findViewById(R.id.cdo_dialog_material_progress_no_tv);
        yesButton = findViewById(R.id.cdo_dialog_material_progress_yes_tv);
        progressBar = findViewById(R.id.cdo_dialog_material_progress_pb);

        headerView.setText(title);
        contentView.setText(message);
        noButton.setText(noText);
        yesButton.setText(yesText);

        rootLayout.setBackgroundColor(CalldoradoApplication.getInstance(getContext()).getColorScheme().getBackgroundColor());
        headerView.setTextColor(CalldoradoApplication.getInstance(getContext()).getColorScheme().getHeaderTextColor());
        contentView.setTextColor(CalldoradoApplication.getInstance(getContext()).getColorScheme().getContentTextColor());
        noButton.setTextColor(noColor);
        yesButton.setTextColor(yesColor);


        // setLoading(false) at the end of onCreate sets these listeners again, replacing them with
        // equivalent ones.
        noButton.setOnClickListener(view -> {
            listener.onNoClick(this);
        });

        yesButton.setOnClickListener(view -> {
            listener.onYesClick(this);
        });

        ViewUtil.setSelectorOrRipple(getContext(), noButton, true);
        ViewUtil.setSelectorOrRipple(getContext(), yesButton, true);

        try {
            // The dialog width is 90% of the screen width, so 1080 px gives 972. Only the width is
            // changed; the height keeps the window default.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(getWindow().getAttributes());
            layoutParams.width = width;
            getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts in the button state: spinner gone, both buttons shown and wired.
        setLoading(false);

    }

    /**
     * Null or empty text is ignored, keeping the current message.
     */
    public void setContentText(String text){

        if (text != null && text.length() > 0) {
            contentView.setText(text);
        }
    }

    public void setLoading(boolean isVisible) {
        // While loading, the buttons are invisible but keep their space, and they lose their
        // listeners, so no tap reaches the listener until setLoading(false) wires them back.
        if(isVisible) {
            progressBar.setVisibility(View.VISIBLE);
            yesButton.setVisibility(View.INVISIBLE);
            noButton.setVisibility(View.INVISIBLE);
            noButton.setOnClickListener(null);
            yesButton.setOnClickListener(null);

        } else {
            progressBar.setVisibility(View.GONE);
            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(view -> {
                listener.onNoClick(this);
            });

            yesButton.setOnClickListener(view -> {
                listener.onYesClick(this);
            });
        }
    }


    /**
     * Replaces the dialog's listener, so a later setLoading(false) wires both buttons to this one
     * and shows the no button again. GONE makes the no button take no space.
     */
    public void showSingleButton(String buttonText, ClickListener listener)
    {
        this.singleButtonMode = true;
        this.listener = listener;
        yesButton.setVisibility(View.VISIBLE);
        yesButton.setText(buttonText);

        yesButton.setOnClickListener(view -> {
            listener.onYesClick(this);
        });

        noButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In single-button mode Back does not cancel; it runs the yes action and leaves dismissing
        // to the listener.
        if(singleButtonMode)
        {
            listener.onYesClick(this);
        }
        else
        {
            super.onBackPressed();
        }
    }

    public interface ClickListener{
        void onNoClick(ProgressDialog dialog);
        void onYesClick(ProgressDialog dialog);
    }

}
