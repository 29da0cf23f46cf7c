/*
 * Binds a list of CardListItem objects into card views for a RecyclerView. The item's key picks
 * one of three inflated layouts, and the item's type decides how the layout is filled. Cards of
 * some types supply a finished view that is moved into the holder. The rest get title, body, icon
 * slots, per-type styling, and click listeners that call back into the item's own click listener.
 * hideCard and setCards share hiddenTopicIds, so a topic hidden once stays filtered out of every
 * later list passed to setCards, and each setCards call replaces the list and rebinds all rows.
 */
package com.calldorado.ui.aftercall.card_list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardInteractionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.CardViewHolder> {
    private Context context;

    /**
     * Current rows, already filtered by hiddenTopicIds; setCards keeps the caller's list object
     * itself, not a copy.
     */
    private ArrayList<CardListItem> cards = new ArrayList<>();
    /**
     * Topics recorded by hideCard. The list only grows, and setCards drops every card whose topic
     * is in it.
     */
    private ArrayList<String> hiddenTopicIds = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Maps each position to its bound CardView, written at the end of each successful bind; a
     * rebind of the same position overwrites the entry.
     */
    private Map holderMap;
    private ArrayList pendingCards = new ArrayList<CardListItem>();
    private Configs configs;

    /**
     * One flag for the whole adapter, flipped by setupExpandToggle, so a tap on any type 510 card
     * changes what the next tap on another 510 card does.
     */
    private boolean expanded = true;

    /**
     * setCards runs after the other fields are set. hiddenTopicIds is still empty at that point,
     * so nothing is filtered out, but notifyDataSetChanged is still called.
     */
    public CardRecyclerAdapter(Context context, ArrayList<CardListItem> cards, RecyclerView
            recyclerView) {
        ClogLogger.logDebug("CardRecyclerAdapter", "RecyclerAdapter constructor cards.size = " +
                cards.size());
        this.recyclerView = recyclerView;
        configs = CalldoradoApplication.getInstance(context).getConfigs();
        this.context = context;
        holderMap = new HashMap();
        setCards(cards);
    }

    /**
     * Looks up the card's subviews once, so later binds of this holder need no further
     * findViewById calls.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        TextView body;
        TextView callToAction;
        FrameLayout iconLarge;
        FrameLayout actionLeft, actionRight;
        FrameLayout iconSmall;
        FrameLayout ratingLayout;
        LinearLayout textLayout;
        CardView cardView;
        CardView featureCardView;
        LottieAnimationView animation;

        /**
         * Pass hasFeatureViews as true only for the feature and alternative layouts. With false,
         * featureCardView, callToAction and animation stay null, and binding a 720 or 740 card
         * into such a holder throws.
         */
        public CardViewHolder(CardView cardView, Context context, boolean hasFeatureViews) {
            super(cardView);
            this.cardView = cardView;
            header = cardView.findViewById(R.id.card_listitem_tvheader);
            body = cardView.findViewById(R.id.card_listitem_tvbody);
            iconLarge = cardView.findViewById(R.id.card_listitem_imagelarge);
            iconSmall = cardView.findViewById(R.id.card_listitem_imagesmall);
            ratingLayout = cardView.findViewById(R.id.card_listitem_ratinglayout);
            textLayout = cardView.findViewById(R.id.card_listitem_textlayout);
            actionLeft = cardView.findViewById(R.id.action_left);
            actionRight = cardView.findViewById(R.id.action_right);
            if (hasFeatureViews) {
                featureCardView = cardView.findViewById(R.id.feature_ctb_card_view);
                callToAction = cardView.findViewById(R.id.callToActionCard);
                animation = cardView.findViewById(R.id.lottianimation);

            }
            // Custom colors are applied only when a ColorCustomization exists; otherwise the
            // layout's own colors remain.
            ColorCustomization colorCustomization =
                    CalldoradoApplication.getInstance(context).getColorCustomization();
            if (colorCustomization != null) {
                this.cardView.setCardBackgroundColor(colorCustomization.getCardBackground());
                this.header.setTextColor(colorCustomization.getTextColor());
                this.body.setTextColor(colorCustomization.getTextColor());
            }
        }
    }

    /**
     * Reports interaction 510 on every tap. When the flag is true, a tap clears it and shows the
     * full body. When the flag is false, a tap sets it and caps the body at three lines with an
     * ellipsis, the same state a type 510 card is bound in. The click-history event is sent only
     * for items that are not clickable.
     */
    private void setupExpandToggle(CardViewHolder holder, CardListItem cardListItem) {
        holder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardInteractionStore.getInstance(context).reportInteraction(510);
                if (!expanded) {
                    expanded = true;
                    holder.body.setMaxLines(3);
                    holder.body.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    expanded = false;
                    holder.body.setMaxLines(Integer.MAX_VALUE);
                    holder.body.setEllipsize(null);
                }

                if(!cardListItem.isClickable())
                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_click_history");
            }
        });
    }

    /**
     * @param pos The position of the card
     * @return The CardListItem at the given position
     */
    public CardListItem getCard(int pos) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return cards.get(pos);
    }

    /**
     * @param key The card type
     * @return The first CardListItem of the given type (or null if there is none)
     */
    public CardListItem findCardByType(int key) {
        // Scans in list order and compares getType, not getKey, so with two cards of type 720 the
        // earlier one is returned.
        for (CardListItem cardListItem : cards) {
            if (cardListItem.getType() == key) {
                return cardListItem;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the item's key from getItemViewType. Keys 720 and 740 get layouts with the
        // feature views; every other key, including the -1 returned on failure, gets the generic
        // layout without them. Binding branches on getType, so a card of type 720 or 740 needs a
        // matching key.
        int itemLayoutView;
        if(viewType == 720) {
            itemLayoutView = R.layout.cdo_card_generic_list_item_feature;
            CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutView, viewGroup, false);
            return new CardViewHolder(cardView, context, true);
        }
        if (viewType == 740) {
            itemLayoutView = R.layout.cdo_card_generic_list_item_alternative;
            CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutView, viewGroup, false);
            return new CardViewHolder(cardView, context, true);
        }
        itemLayoutView = R.layout.cdo_card_generic_list_item;
        CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutView, viewGroup, false);
        return new CardViewHolder(cardView, context, false);
    }

    /**
     * Works on a copy and removes only the first card with the topic, recording the topic only
     * when one matched; setCards then removes any remaining cards with hidden topics. Example:
     * topics [a, b, a] and hideCard("a") give the copy [b, a], which setCards filters to [b].
     * TextUtils.equals treats two nulls as equal, so a null id can hide cards that have no topic.
     */
    public void hideCard(String id) {
        ArrayList<CardListItem> copy = new ArrayList<>(cards);

        for (int i = 0; i < copy.size(); i++) {
            if (TextUtils.equals(copy.get(i).getTopic(), id)) {
                copy.remove(i);
                hiddenTopicIds.add(id);
                break;
            }
        }
        setCards(copy);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {


        // Any exception in binding is caught at the end, so a failed bind leaves the holder partly
        // filled and the rest of the list keeps binding.
        try {
            final CardListItem cardListItem = cards.get(position);
            // These card types bring their own complete view
            if (cardListItem.getType() == 410
                    || cardListItem.getType() == 420
                    || cardListItem.getType() == 400
                    || cardListItem.getType() == 351
                    || cardListItem.getType() == 500
                    || cardListItem.getType() == 360
                    || cardListItem.getType() == 680
                    || cardListItem.getType() == 690
                    || cardListItem.getType() == 310
                    || cardListItem.getType() == 750
                    || cardListItem.getType() == 730
            ) {
                // Stores the type in the aftercall config. The catch block reads it back for its
                // error log, so that log names the last self-contained card type bound, which need
                // not be the card that failed.
                configs.getAftercallConfig().setCardType(cardListItem.getType());
                ClogLogger.logDebug("CardRecyclerAdapter", "cardView at position: " + position + " not null type = " +
                        cardListItem.getType());

                // The card's own view is first taken from any earlier parent, since addView throws
                // if it still has one.
                if (cardListItem.getView() != null) {
                    // Clears whatever the holder showed before, including the inflated layout's
                    // own child views, before the card's view is attached.
                    holder.cardView.removeAllViews();
                    if (cardListItem.getView().getParent() instanceof ViewGroup) {
                        ((ViewGroup) cardListItem.getView().getParent()).removeView(cardListItem.getView());
                    }
                    holder.cardView.addView(cardListItem.getView());

                }
                if (cardListItem.getType() == 400) {

                    // The overlay is added after the card's view, so it sits on top and sees
                    // touches first.
                    addTouchOverlay(holder.cardView);
                }
            } else {
                // Clears a listener left by an earlier bind of this recycled holder; a CARD-area
                // or type 520 listener is set again below when needed.
                holder.cardView.setOnClickListener(null);
                // Null and empty text both hide the view, so the header or body takes no space.
                if (cardListItem.getTitle() != null && !cardListItem.getTitle().isEmpty()) {
                    holder.header.setText(cardListItem.getTitle());
                    holder.header.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                }
                if (cardListItem.getBodyText() != null && !cardListItem.getBodyText().isEmpty()) {
                    holder.body.setText(cardListItem.getBodyText());
                    holder.body.setVisibility(View.VISIBLE);
                } else {
                    holder.body.setVisibility(View.GONE);
                }

                // Type 510 starts capped at three lines; setupExpandToggle, attached further down,
                // lets taps switch it.
                if (cardListItem.getType() == 510) {
                    holder.body.setMaxLines(3);
                    holder.body.setEllipsize(TextUtils.TruncateAt.END);
                }

                if (cardListItem.getType() == 370) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#c91e1a"));
                    holder.header.setTextColor(Color.WHITE);
                    holder.body.setTextColor(Color.WHITE);
                }

                if (cardListItem.getType() == 520) {
                    holder.body.setMaxLines(2);
                    holder.body.setEllipsize(TextUtils.TruncateAt.END);

                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles by the laid-out line count. A five-line body capped at two
                            // reports 2, so a tap shows all five; the next tap sees 5 and caps it
                            // again. A one-line body is left as is, though the interaction and
                            // stats are still sent.
                            if (holder.body.getLineCount() == 2) {
                                holder.body.setMaxLines(Integer.MAX_VALUE);
                            } else if (holder.body.getLineCount() > 2) {
                                holder.body.setMaxLines(2);
                            }
                            CardInteractionStore.getInstance(context).reportInteraction(520);
                            StatsReceiver.broadcastStats(context, "aftercall_quote_card_clicked", null);

                        }
                    });
                }

                if (cardListItem.getType() == 720) {
                    int accentColor = CalldoradoApplication.getInstance(context)
                            .getColorCustomization().getAccentColor(context);
                    int background = CalldoradoApplication.getInstance(context)
                            .getColorCustomization().getCardBackground();

                    // An alpha of 30 out of 255 turns the accent color into a faint tint of about
                    // 12 percent opacity for the card background.
                    int backgroundAlpha = ColorUtils.setAlphaComponent(CalldoradoApplication
                            .getInstance(context).getColorCustomization().getAccentColor(context), 30);

                    holder.callToAction.setTextColor(accentColor);
                    holder.callToAction.setText(LocalizedStrings.getInstance(context).ratingTitle);
                    holder.cardView.setCardBackgroundColor(backgroundAlpha);
                    holder.featureCardView.setBackgroundColor(CalldoradoApplication
                            .getInstance(context).getColorCustomization().getBackgroundColor());

                    // Tints the feature card's existing background drawable with the background
                    // color through DrawableCompat, which lets the tint apply on older API levels
                    // too.
                    Drawable wrappedDrawable = DrawableCompat.wrap(holder.featureCardView.getBackground());
                    DrawableCompat.setTint(wrappedDrawable, CalldoradoApplication.getInstance(context).
                            getColorCustomization().getBackgroundColor());
                    holder.featureCardView.setBackground(wrappedDrawable);

                    // Recolors everything under the "star 0" and "star 1" animation layers with
                    // the accent color, and the "ok" layer with the card background. SRC_ATOP
                    // keeps each shape's own alpha.
                    holder.animation.addValueCallback(
                            new KeyPath("star 0", "**"),
                            LottieProperty.COLOR_FILTER,
                            frameInfo -> new PorterDuffColorFilter(
                                    accentColor,
                                    PorterDuff.Mode.SRC_ATOP
                            )
                    );

                    holder.animation.addValueCallback(
                            new KeyPath("star 1", "**"),
                            LottieProperty.COLOR_FILTER,
                            frameInfo -> new PorterDuffColorFilter(
                                    accentColor,
                                    PorterDuff.Mode.SRC_ATOP
                            )
                    );

                    holder.animation.addValueCallback(
                            new KeyPath("ok", "**"),
                            LottieProperty.COLOR_FILTER,
                            frameInfo -> new PorterDuffColorFilter(
                                    background,
                                    PorterDuff.Mode.SRC_ATOP
                            )
                    );

                    // For type 720 only the feature area is made clickable, and only when the item
                    // asks for the FEATURE area.
                    if (cardListItem.getClickListener() != null && cardListItem.getClickableArea() == CardListItem.ClickArea.FEATURE) {
                        holder.featureCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    cardListItem.getClickListener().onItemClick(cardListItem);
                            }
                        });
                    }
                } else if (cardListItem.getType() == 740) {
                    // Stores the current time in the communication config on every bind, so
                    // scrolling this card back into view updates it again.
                    CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().
                            setAlternativeShownTime(System.currentTimeMillis());
                    int accentColor = CalldoradoApplication.getInstance(context)
                            .getColorCustomization().getAccentColor(context);
                    int backgroundAlpha = ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context)
                            .getColorCustomization().getAccentColor(context), 30);


                    // A body equal to the none label hides the feature card. The comparison calls
                    // equals on the body, so a null body throws here and the bind ends in the
                    // catch block.
                    if(cardListItem.getBodyText().equals(LocalizedStrings.getInstance(context).noneLabel)){
                        holder.featureCardView.setVisibility(View.GONE);
                    }
                    else {
                        String termsPart = LocalizedStrings.getInstance(context).privacyText;

                        // The privacy text follows the body after a space, a newline and a space.
                        // Example: body "Hello" and privacy text "Terms" give "Hello \n Terms";
                        // indexOf returns 8 and the span covers characters 8 to 13. indexOf finds
                        // the first occurrence, so if the body already contains the privacy text,
                        // the span starts there.
                        SpannableString spannableString = new SpannableString(cardListItem
                                .getBodyText() + " \n " + termsPart );

                        // Tapping the privacy part opens a fixed web address with ACTION_VIEW;
                        // updateDrawState turns the link underline off.
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://legal.vendor.example/usage-and-privacy-terms/v1/" ) );
                                context.startActivity( browse );
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };

                        spannableString.setSpan(clickableSpan,spannableString
                                .toString().indexOf(termsPart), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.body.setText(spannableString);
                        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and
                        // the transparent highlight hides the color otherwise shown on press.
                        holder.body.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.body.setHighlightColor(Color.TRANSPARENT);
                    }

                    holder.callToAction.setTextColor(accentColor);
                    holder.callToAction.setText(LocalizedStrings.getInstance(context).actionLabel);
                    holder.cardView.setCardBackgroundColor(backgroundAlpha);
                    holder.featureCardView.setBackgroundColor(CalldoradoApplication
                            .getInstance(context).getColorCustomization().getBackgroundColor());

                    Drawable wrappedDrawable = DrawableCompat.wrap(holder.featureCardView.getBackground());
                    DrawableCompat.setTint(wrappedDrawable, CalldoradoApplication.getInstance(context).
                            getColorCustomization().getBackgroundColor());
                    holder.featureCardView.setBackground(wrappedDrawable);
                    if (cardListItem.getClickListener() != null && cardListItem.getClickableArea() == CardListItem.ClickArea.ALTERNATIVE) {
                        holder.featureCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When the body equals the dismiss label, a tap hides the feature
                                // card before the item's listener runs.
                                if(cardListItem.getBodyText().equals(LocalizedStrings.getInstance(context).dismissLabel)){
                                    holder.featureCardView.setVisibility(View.GONE);
                                }
                                cardListItem.getClickListener().onItemClick(cardListItem);
                            }
                        });
                    }
                } else {
                    // For generic cards, each of the three slots is shown only when the item
                    // supplies a view for it. Each slot is emptied first, so it holds at most that
                    // one child.
                    if (cardListItem.getIconLayout() != null) {
                        ClogLogger.logDebug("CardRecyclerAdapter", "iconLarge at position: " + position +
                                " not null type = " + cardListItem.getType());
                        holder.iconLarge.setVisibility(View.VISIBLE);
                        holder.iconLarge.removeAllViews();
                        holder.iconLarge.addView(cardListItem.getIconLayout());

                    } else {
                        holder.iconLarge.setVisibility(View.GONE);
                    }

                    if (cardListItem.getBannerLayout() != null) {

                        ClogLogger.logDebug("CardRecyclerAdapter", "iconSmall at position: " + position +
                                " not null type = " + cardListItem.getType());

                        // The small-icon slot is made clickable only when the item asks for the
                        // SMALL_ICON area.
                        if (cardListItem.getClickListener() != null && cardListItem.getClickableArea() == CardListItem.ClickArea.SMALL_ICON) {
                            holder.iconSmall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cardListItem.getClickListener().onItemClick(cardListItem);
                                }
                            });
                        }

                        holder.iconSmall.setVisibility(View.VISIBLE);
                        holder.iconSmall.removeAllViews();
                        holder.iconSmall.addView(cardListItem.getBannerLayout());
                    } else {
                        holder.iconSmall.setVisibility(View.GONE);
                    }


                    if (cardListItem.getLayout() == null) {
                        holder.ratingLayout.setVisibility(View.GONE);
                    } else {
                        holder.ratingLayout.setVisibility(View.VISIBLE);
                        holder.ratingLayout.removeAllViews();
                        holder.ratingLayout.addView(cardListItem.getLayout());
                    }
                }

                holder.textLayout.setGravity(Gravity.CENTER_VERTICAL);
                // Each bind overwrites the view id with the current position, so the id follows
                // the row, not the item.
                holder.cardView.setId(position);

                // Type 510 gets the expand toggle on its text area instead of a card-wide
                // listener, even when it asks for the CARD area.
                if(cardListItem.getType() == 510) {
                    setupExpandToggle(holder, cardListItem);
                } else if (cardListItem.getClickListener() != null &&
                        cardListItem.getClickableArea() == CardListItem.ClickArea.CARD) {
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cardListItem.getClickListener().onItemClick(cardListItem);
                        }
                    });
                }
            }

            // With native actions enabled, the left and right slots get the item's small-icon and
            // feature layouts. A tap calls onItemClick with false on the left and true on the
            // right, and the click listener's presence is checked at tap time, not at bind time.
            if (CalldoradoApplication.getInstance(context).getConfigs()
                    .getAftercallConfig().getNativeAction()) {
                if (cardListItem.getSmallIconLayout() != null) {

                    holder.actionLeft.removeAllViews();
                    holder.actionLeft.addView(cardListItem.getSmallIconLayout());
                    holder.actionLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cardListItem.getClickListener() != null)
                                cardListItem.getClickListener().onItemClick(cardListItem, false);
                        }
                    });
                }

                if (cardListItem.getFeatureLayout() != null) {
                    holder.actionRight.removeAllViews();
                    holder.actionRight.addView(cardListItem.getFeatureLayout());
                    holder.actionRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cardListItem.getClickListener() != null)
                                cardListItem.getClickListener().onItemClick(cardListItem, true);
                        }
                    });

                }
            }

            // Only the last row gets the outer margin on all four sides. The cast holds because
            // RecyclerView item layout params extend MarginLayoutParams.
            if (position == cards.size() - 1) {
                int margin = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer);
                ((ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams()).setMargins(margin, margin, margin, margin);
                holder.cardView.requestLayout();
            }

            ClogLogger.logDebug("CardRecyclerAdapter", "Saving in map..  position = " + position +
                    ",      cardHolderMap.size() = " + holderMap.size());

            // Reached only when every step above succeeded, since an exception jumps to the catch
            // block before this put.
            holderMap.put(position, holder.cardView);

        } catch (Exception ex) {
            // The error is printed and swallowed, so one bad card does not stop the rest of the
            // list from binding.
            ex.printStackTrace();
            int cardType = configs.getAftercallConfig().getCardType();
            ClogLogger.logError("CardRecyclerAdapter", "cardType " + cardType);
        }
    }

    @Override
    public long getItemId(int pos) {
        // Uses the card type as the id, so two cards of the same type share an id.
        return cards.get(pos).getType();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Any failure, such as a position out of range, yields -1, which onCreateViewHolder
            // handles with the generic layout.
            return cards.get(position).getKey();
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Adds a transparent overlay that reports touches on the card as native clicks.
     */
    public void addTouchOverlay(CardView cardView) {
        // The stats broadcast happens inside the touch listener. Returning false leaves the event
        // unconsumed, so the views beneath the overlay still handle it.
        final View overlay = new View(context);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(Color.parseColor("#00000000"));
        overlay.setOnTouchListener((view, motionEvent) -> {
            StatsReceiver.broadcastStats(context, "ac_click_native", null);
            return false;
        });

        cardView.addView(overlay);
    }

    /**
     * Filters the passed list in place through its iterator, so the caller's list loses hidden
     * cards too, then keeps that list and rebinds every row. A list that cannot remove elements
     * throws UnsupportedOperationException once a hidden card is found.
     */
    public void setCards(ArrayList<CardListItem> cards) {
        Iterator<CardListItem> iterator = cards.listIterator();
        while (iterator.hasNext()) {
            CardListItem ci = iterator.next();
            if (hiddenTopicIds.contains(ci.getTopic())) {
                iterator.remove();
            }
        }
        this.cards = cards;
        notifyDataSetChanged();
    }
}
