/*
 * Builds one business row entirely in code: a round image on the left, a call icon on the right,
 * and between them a column holding a title, a description and a display-only star rating, with a
 * thin divider along the bottom. Every constructor calls init, which creates the children, links
 * them with RelativeLayout rules and adds the content container and the divider to this
 * FrameLayout. Callers fill in a row through the getters, which return the child views themselves.
 * buildRatingBarDrawables and ovalBg are helpers that produce drawables.
 */
package com.calldorado.ui.aftercall.alternative_business;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.android.R;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CircleRelativeViewgroup;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import unnamed.UiConstants;

public class ABEntryView extends FrameLayout {
    private FrameLayout abImageFrame;
    private CircleImageView abImageView;
    private TextView abTitleView;
    private TextView abDescriptionView;
    private CustomRatingBar abRatingBar;
    private SvgFontView svgCallBtn;

    private Context context;

    public ABEntryView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ABEntryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ABEntryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ABEntryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Called from every constructor. The layout params set here make the row span its parent's
     * width and wrap its own height.
     */
    private void init(Context context){
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);

        ViewUtil.setBackgroundAttr(context, this);

        RelativeLayout contentViewContainer = new RelativeLayout(context);
        contentViewContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // One 10 dp value in pixels is used for all four sides of the container's padding.
        int leftRightPaddingPx = CustomizationUtil.convertDpToPixel( 10, context.getApplicationContext());
        contentViewContainer.setPadding(leftRightPaddingPx, leftRightPaddingPx, leftRightPaddingPx,leftRightPaddingPx);


        abImageFrame = new FrameLayout(context);
        // An id is needed here because the text column's RIGHT_OF rule below refers to
        // abImageFrame.getId().
        ViewUtil.setId(abImageFrame);
        abImageFrame.setBackground(ovalBg());
        RelativeLayout.LayoutParams abImageFrameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        abImageFrameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        abImageFrame.setLayoutParams(abImageFrameLayoutParams);



        // The image sits inside crv, which sits inside abImageFrame; the 55 dp square params on
        // crv set the image's size, because abImageFrame only wraps its content.
        crv = new CircleRelativeViewgroup(context);
        crv.setmDrawableRadius(CustomizationUtil.dpToPx(((View) this).getContext(), 22));
        abImageView = new CircleImageView(context);
        FrameLayout.LayoutParams crvParam = new FrameLayout.LayoutParams(
                CustomizationUtil.convertDpToPixel(55, context), CustomizationUtil.convertDpToPixel(55, context)
        );
        crv.setLayoutParams(crvParam);

        abImageView.setcXY(2.8f);
        abImageView.setBorderWidth(0);
        crv.addView(abImageView);
        this.abImageFrame.addView(crv);
        contentViewContainer.addView(this.abImageFrame);



        // The call button is aligned right and centered vertically; its id is the target of the
        // text column's LEFT_OF rule.
        RelativeLayout.LayoutParams callbtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        callbtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        callbtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        svgCallBtn = new SvgFontView(context, R.font.call);
        ViewUtil.setId(svgCallBtn);
        svgCallBtn.setColor(Color.parseColor("#456281"));
        ViewUtil.setBackgroundAttr(context, svgCallBtn);
        // Adds 5 dp of right padding on top of the container's 10 dp padding.
        svgCallBtn.setPadding(0, 0, CustomizationUtil.dpToPx(getContext(), 5), 0);
        svgCallBtn.setLayoutParams(callbtnParams);
        contentViewContainer.addView(svgCallBtn);







        // title , description, rating
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The column is matched to the parent but bounded by the RIGHT_OF and LEFT_OF rules, so it
        // takes only the space between the image frame and the call button.
        RelativeLayout.LayoutParams llLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        llLayoutParams.addRule(RelativeLayout.RIGHT_OF, abImageFrame.getId());
        llLayoutParams.addRule(RelativeLayout.LEFT_OF, svgCallBtn.getId());

        int leftRightMarginPx = CustomizationUtil.convertDpToPixel( 10, context);
        llLayoutParams.setMargins(leftRightMarginPx, 0, leftRightMarginPx, 0);
        linearLayout.setLayoutParams(llLayoutParams);



        // title
        abTitleView = new TextView(context);
        abTitleView.setTextColor(Color.parseColor("#FFFFFFFF"));
        abTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int titleBottomMarginPx = CustomizationUtil.convertDpToPixel(2,context);
        titleLayoutParams.setMargins(0, 0, 0, titleBottomMarginPx);
        abTitleView.setLayoutParams(titleLayoutParams);
        linearLayout.addView(abTitleView);
        // description

        abDescriptionView = new TextView(context);
        abDescriptionView.setTextColor(Color.parseColor("#858796"));
        abDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        abDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        abDescriptionView.setLayoutParams(descriptionLayoutParams);
        linearLayout.addView(abDescriptionView);
        // ratingbar
        abRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams ratingBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int topMarginPx = CustomizationUtil.convertDpToPixel(3, context);
        ratingBarLayoutParams.setMargins(0,topMarginPx,0,0);
        abRatingBar.setLayoutParams(ratingBarLayoutParams);
        abRatingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context) ,0,0 ,0);
        abRatingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));
        // One SvgFontView is coloured and converted twice, first blue for the on-star drawable and
        // then translucent white for the off-star drawable, so each conversion uses the colour set
        // just before it.
        SvgFontView starView = new SvgFontView(context, R.font.aftercall_rating_empty);
        starView.setColor(Color.parseColor("#3b5998"));
        starView.setSize(12);
        abRatingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, starView));
        starView.setColor(Color.parseColor("#99ffffff"));
        abRatingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, starView));
        abRatingBar.setOnlyForDisplay(true);
        abRatingBar.setHalfStars(false);
        // setupStars is called after the star resources and the display-only and half-star
        // settings are in place.
        abRatingBar.setupStars();


        linearLayout.addView(abRatingBar);
        contentViewContainer.addView(linearLayout);


        // divider view
        View dividerView = new View(getContext());
        // The divider's height is UiConstants.getMinimumValue() dp in pixels. Gravity BOTTOM pins
        // it to the bottom of this FrameLayout, where it covers the bottom padding of the content
        // container.
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getMinimumValue(), getContext()));
        dividerLayoutParams.gravity = Gravity.BOTTOM;
        dividerView.setLayoutParams(dividerLayoutParams);
        dividerView.setBackgroundColor(Color.parseColor("#f2f3f4"));


        // Children are drawn in the order they are added, so the divider is painted over the
        // container where the two overlap.
        addView(contentViewContainer);
        addView(dividerView);




    }

    /**
     * Builds a three-layer progress drawable for a progress-style bar. Layer 0 (background) is the
     * plain rounded shape. Layers 1 and 2 (secondaryProgress and progress) wrap the shape in a
     * left-gravity horizontal ClipDrawable, so their level reveals them from the left. bitmaps
     * needs at least three entries, one per layer, or bitmaps[i] throws
     * ArrayIndexOutOfBoundsException.
     */
    private Drawable buildRatingBarDrawables(Bitmap[] bitmaps){
        int[] idMap = new int[] {
                android.R.id.background,
                android.R.id.secondaryProgress,
                android.R.id.progress,
        };

        float radius = 5f;
        // Eight values, an x/y pair for each corner, all 5 px; with the inset and inner radii
        // null, RoundRectShape draws a solid rounded rectangle.
        float[] outerRadii = new float[] {radius, radius, // top left
                radius, radius, // top right
                radius, radius, // bot right
                radius, radius // bot left
        };


        Drawable[] progressArr = new Drawable[idMap.length];
         for (int i = 0; i < idMap.length; i++){
             ShapeDrawable drawable1 = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));

             // The bitmap repeats horizontally across the shape's width; vertically, CLAMP extends
             // the bitmap's edge pixels if the shape is taller than the bitmap.
             BitmapShader bitmapShader = new BitmapShader(bitmaps[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
             drawable1.getPaint().setShader(bitmapShader);
             // A ClipDrawable is created for every index, but only indexes 1 and 2 store it.
             ClipDrawable clipDrawable = new ClipDrawable(drawable1, Gravity.LEFT, ClipDrawable.HORIZONTAL);
             if (i == 0) {
                 progressArr[i] = drawable1;
             } else{
                 progressArr[i] = clipDrawable;
             }
         }
        LayerDrawable progress = new LayerDrawable(progressArr);
         // setId takes the layer index, so idMap must list the ids in the same order as the
         // layers: background, secondaryProgress, progress.
         for (int i = 0; i < idMap.length; i++){
             progress.setId(i, idMap[i]);
         }



        return progress;
    }

    private ShapeDrawable applyBackground(){
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);

        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth(1);
        shapeDrawable.getPaint().setColor(Color.RED);
        return null;
    }

    /**
     * Returns a new oval GradientDrawable on each call, setting only its shape; because it is
     * static, it can be used without an ABEntryView.
     */
    public static GradientDrawable ovalBg() {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;
    }


    /**
     * The getters return the live child views, so callers set the image, text, rating and click
     * handling on them directly.
     */
    public FrameLayout getAbImageFrame() {
        return abImageFrame;
    }

    public CircleImageView getAbImageView() {
        return abImageView;
    }

    public TextView getAbTitleView() {
        return abTitleView;
    }

    public TextView getAbDescriptionView() {
        return abDescriptionView;
    }

    public CustomRatingBar getAbRatingBar() {
        return abRatingBar;
    }

    public SvgFontView getSvgCallBtn() {
        return svgCallBtn;
    }

    public CircleRelativeViewgroup getCrv() {
        return crv;
    }

    /**
     * Assigned in init like the other child views.
     */
    private CircleRelativeViewgroup crv;
}
