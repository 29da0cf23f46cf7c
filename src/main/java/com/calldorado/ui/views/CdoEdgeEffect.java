/*
 * Tints overscroll glow effects with the app's accent color. Instances take the accent color as
 * soon as they are built. The static setEdgeGlowColor recolors the top and bottom glow of an
 * existing ScrollView. It reads the view's mEdgeGlowTop and mEdgeGlowBottom fields by reflection.
 * The Field objects are looked up once when the class loads and then shared by every call.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import androidx.annotation.ColorInt;

import com.calldorado.CalldoradoApplication;

import java.lang.reflect.Field;

public class CdoEdgeEffect extends EdgeEffect {
	private Context context;

    public CdoEdgeEffect(Context context) {
		super(context);
		this.context = context;
		// The color is taken at construction, so a later change to the customization does not
		// reach an instance that already exists.
		setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
	}

	private static final Class<?> CLASS_LIST_VIEW = AbsListView.class;
        private static final Field LIST_VIEW_FIELD_EDGE_GLOW_TOP;
        private static final Field LIST_VIEW_FIELD_EDGE_GLOW_BOTTOM;

        private static final Class<?> CLASS_SCROLL_VIEW = ScrollView.class;
        private static final Field SCROLL_VIEW_FIELD_EDGE_GLOW_TOP;
        private static final Field SCROLL_VIEW_FIELD_EDGE_GLOW_BOTTOM;

        static {
            // Runs once at class load and matches the declared fields by name. A name that is not
            // found leaves its Field null.
            Field top = null;
            Field bottom = null;
            /** Scroll View */
            for (Field field :
                    CLASS_SCROLL_VIEW.getDeclaredFields()) {
                String fieldName = field.getName();
                switch (fieldName) {
                    case "mEdgeGlowTop":
                        // Needed so Field.get can read the field regardless of its access
                        // modifier.
                        field.setAccessible(true);
                        top = field;
                        break;
                    case "mEdgeGlowBottom":
                        field.setAccessible(true);
                        bottom = field;
                        break;
                    default:
                }
            }
            // These stay null if ScrollView declares no field with that name.
            SCROLL_VIEW_FIELD_EDGE_GLOW_TOP = top;
            SCROLL_VIEW_FIELD_EDGE_GLOW_BOTTOM = bottom;

            /** List View */
            for (Field field :
                    CLASS_LIST_VIEW.getDeclaredFields()) {
                String fieldName = field.getName();
                switch (fieldName) {
                    case "mEdgeGlowTop":
                        field.setAccessible(true);
                        top = field;
                        break;
                    case "mEdgeGlowBottom":
                        field.setAccessible(true);
                        bottom = field;
                        break;
                    default:
                }
            }
            LIST_VIEW_FIELD_EDGE_GLOW_TOP = top;
            LIST_VIEW_FIELD_EDGE_GLOW_BOTTOM = bottom;

        }

        /**
         * Sets the edge glow color for the provided scroll view.
         * @param scrollView The scroll view to set the appearance of the edge glow for
         * @param color The color to set the edge glow to
         */
        public static void setEdgeGlowColor(ScrollView scrollView, @ColorInt int color) {
            // Any failure is caught and printed, and the glow keeps its current color. That covers
            // a null Field, which makes get throw, and a null edge effect on the view. If the top
            // lookup fails, the bottom one is not attempted.
            try {
                EdgeEffect edgeEffectTop = (EdgeEffect) SCROLL_VIEW_FIELD_EDGE_GLOW_TOP.get(scrollView);
                edgeEffectTop.setColor(color);
                EdgeEffect edgeEffectBottom = (EdgeEffect) SCROLL_VIEW_FIELD_EDGE_GLOW_BOTTOM.get(scrollView);
                edgeEffectBottom.setColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


}
