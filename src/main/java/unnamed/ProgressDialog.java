/*
 * A two-button dialog that can also show a loading spinner. Its text and button colours come from
 * the constructor, and its background and header/summary colours come from the app's colour
 * customisation. The constructor calls show(), which runs onCreate on first show. That binds the
 * views, so setContent, setLoading and showSingleButton can be called once construction returns.
 * Clicks and back presses are routed to whichever DialogCallback is current.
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

    public interface DialogCallback {
        void onNoClick(ProgressDialog dialog);
        void onYesClick(ProgressDialog dialog);
    }

    private String header;
    private String content;
    private String noText;
    private String yesText;
    private int noColor;
    private int yesColor;
    private DialogCallback callback;
    private ProgressBar progressBar;

    private ConstraintLayout rootLayout;
    private TextView headerText;
    private TextView contentText;
    private TextView noButton;
    private TextView yesButton;
    /**
     * Stays false until showSingleButton. While false, back press uses the default Dialog
     * behaviour.
     */
    private boolean backPressEnabled = false;

    public ProgressDialog(Context context, String header, String content, String noText,
                          String yesText, int noColor, int yesColor, DialogCallback callback) {
        super(context);
        this.header = header;
        this.content = content;
        this.noText = noText;
        this.yesText = yesText;
        this.noColor = noColor;
        this.yesColor = yesColor;
        this.callback = callback;
        // Showing here triggers onCreate, so the view fields are set before any caller uses them.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.cdo_dialog_material_progress);

        rootLayout = findViewById(R.id.cdo_dialog_material_progress_root_cl);
        headerText = findViewById(R.id.cdo_dialog_material_progress_header_tv);
        contentText = findViewById(R.id.cdo_dialog_material_progress_content_tv);
        noButton = findViewById(R.id.cdo_dialog_material_progress_no_tv);
        yesButton = findViewById(R.id.cdo_dialog_material_progress_yes_tv);
        progressBar = findViewById(R.id.cdo_dialog_material_progress_pb);

        headerText.setText(header);
        contentText.setText(content);
        noButton.setText(noText);
        yesButton.setText(yesText);

        rootLayout.setBackgroundColor(CalldoradoApplication.getInstance(getContext()).getColorCustomization().getDialogBackground());
        headerText.setTextColor(CalldoradoApplication.getInstance(getContext()).getColorCustomization().getDialogHeaderText());
        contentText.setTextColor(CalldoradoApplication.getInstance(getContext()).getColorCustomization().getDialogSummaryText());
        noButton.setTextColor(noColor);
        yesButton.setTextColor(yesColor);

        noButton.setOnClickListener(v -> callback.onNoClick(ProgressDialog.this));
        yesButton.setOnClickListener(v -> callback.onYesClick(ProgressDialog.this));

        ViewUtil.setSelectorOrRipple(getContext(), noButton, true);
        ViewUtil.setSelectorOrRipple(getContext(), yesButton, true);

        try {
            // The dialog is 90% of the screen width, so a 1080 px wide display gives 972 px. The
            // height is left as copied from the window.
            int width = (int)(getContext().getResources().getDisplayMetrics().widthPixels*0.90);
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(getWindow().getAttributes());
            layoutParams.width = width;
            getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog starts with both buttons visible and the spinner hidden.
        setLoading(false);
    }

    public void setContent(String content) {
        // Null or empty text is ignored, so the text set in the constructor stays.
        if (content != null && content.length()>0) {
            contentText.setText(content);
        }
    }

    /**
     * Loading hides both buttons and removes their listeners so no callback fires during work.
     * Turning loading off restores both listeners against the current callback.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            yesButton.setVisibility(View.INVISIBLE);
            noButton.setVisibility(View.INVISIBLE);
            noButton.setOnClickListener(null);
            yesButton.setOnClickListener(null);
        } else {
            progressBar.setVisibility(View.GONE);
            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(v -> callback.onNoClick(ProgressDialog.this));
            yesButton.setOnClickListener(v -> callback.onYesClick(ProgressDialog.this));
        }
    }

    /**
     * Replaces the callback and leaves only the yes button, with new text. From then on back press
     * calls onYesClick instead of cancelling. A later setLoading(false) makes the no button
     * visible again.
     */
    public void showSingleButton(String text, DialogCallback callback) {
        this.backPressEnabled = true;
        this.callback = callback;
        yesButton.setVisibility(View.VISIBLE);
        yesButton.setText(text);
        yesButton.setOnClickListener(v -> callback.onYesClick(ProgressDialog.this));
        noButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (this.backPressEnabled) {
            callback.onYesClick(ProgressDialog.this);
        } else {
            super.onBackPressed();
        }
    }
}
