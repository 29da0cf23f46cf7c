/*
 * Feeds a RecyclerView with card objects. It inflates one of three card layouts by view type, then
 * fills each holder with either a view the card supplies or a header, body, icons, colours and
 * click handlers chosen by the card's type. The backing list is replaced only through updateCards.
 * That method first drops any card whose title is in the dismissed-title list that removeCard
 * grows, so a dismissed card stays out of every later list too. Clicks go to the card's action
 * object according to its action type, and several binds and clicks send stats broadcasts or log
 * events.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.CardViewHolder> {
    /**
     * Raw list of noAnswerLayout objects. Every read casts, so an element of another type throws
     * ClassCastException. updateCards replaces it as a whole.
     */
    private ArrayList cards = new ArrayList();
    /**
     * Holds titles passed to removeCard that matched a card. Entries are only ever added, so a
     * dismissed title filters cards out of every list later given to updateCards for the adapter's
     * lifetime.
     */
    private ArrayList dismissedTitles = new ArrayList();
    private Context context;
    /**
     * One flag for the whole adapter, shared by every type 510 card. It starts true, and each
     * click on such a card's text area flips it.
     */
    private boolean expanded = true;
    /**
     * Maps an Integer adapter position to the CardView last bound there. Binding the same position
     * again overwrites the entry.
     */
    private Map cardHolderMap;
    private RecyclerView recyclerView;
    private ArrayList<noAnswerLayout> extraCards = new ArrayList<>();
    private Configs configs;

    /**
     * The config object is read from the application singleton before updateCards runs. No title
     * has been dismissed yet, so every passed card is kept, and the caller's list becomes the
     * backing list.
     */
    public CardRecyclerAdapter(Context context, ArrayList cards, RecyclerView recyclerView) {
        DebugLog.log("CardRecyclerAdapter", "RecyclerAdapter constructor cards.size = "
                + cards.size());
        this.recyclerView = recyclerView;
        this.configs = CalldoradoApplication.l0b(context).S_F();
        this.context = context;
        cardHolderMap = new HashMap();
        updateCards(cards);
    }

    /**
     * Sets a click handler on a type 510 card's text area. The handler toggles the body between
     * three ellipsized lines and full length, logs event 510 and may broadcast a stat.
     */
    private void setExpandListener(final CardViewHolder holder, final noAnswerLayout card) {
        holder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionLayout.get(context).logEvent(510);
                // expanded starts true, while onBindViewHolder has already collapsed the body to 3
                // lines. So the first click takes the else branch, setting expanded to false and
                // showing all lines; the second click restores 3 lines with an end ellipsis.
                if (!expanded) {
                    expanded = true;
                    holder.bodyView.setMaxLines(3);
                    holder.bodyView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    expanded = false;
                    holder.bodyView.setMaxLines(Integer.MAX_VALUE);
                    holder.bodyView.setEllipsize(null);
                }
                // The history-click broadcast is sent only when the card's shouldTrackClick()
                // returns false.
                if (!card.shouldTrackClick()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_click_history");
                }
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public noAnswerLayout getCard(int position) {
        return (noAnswerLayout) cards.get(position);
    }

    /**
     * Scans in list order and returns the first card of the given type. Returns null when none
     * matches, including on an empty list.
     */
    public noAnswerLayout getCardByType(int type) {
        for (Object card : cards) {
            noAnswerLayout aCard = (noAnswerLayout) card;
            if (aCard.getType() == type) {
                return aCard;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CardViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // View types 720 and 740 inflate layouts that carry the extra CTA button, CTA text and
        // animation views, so the holder looks those up. Every other value, including the -1 from
        // getItemViewType's fallback, gets the generic layout and leaves those three fields null.
        if (viewType == 720) {
            CardView view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_card_generic_list_item_feature, parent, false);
            return new CardViewHolder(view, context, true);
        } else if (viewType == 740) {
            CardView view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_card_generic_list_item_alternative, parent, false);
            return new CardViewHolder(view, context, true);
        } else {
            CardView view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_card_generic_list_item, parent, false);
            return new CardViewHolder(view, context, false);
        }
    }


    public void removeCard(String cardTitle) {
        // Works on a copy, so the current backing list is unchanged until updateCards swaps in the
        // result.
        ArrayList<noAnswerLayout> tempCards = new ArrayList<>(cards);
        for (int i = 0; i < tempCards.size(); i++) {
            noAnswerLayout card = (noAnswerLayout) tempCards.get(i);
            // TextUtils.equals treats two nulls as equal, so a null title matches a card whose
            // title is null. Only the first match is removed from the copy.
            if (TextUtils.equals(card.getTitle(), cardTitle)) {
                tempCards.remove(i);
                // Recording the title makes updateCards drop every card with that title, not only
                // the first. Example: with titles A, B, B, removeCard("B") removes the first B
                // here and the filter removes the second, leaving only A.
                dismissedTitles.add(cardTitle);
                break;
            }
        }
        // Runs even when no title matched, so the list is still refiltered and the whole
        // RecyclerView refreshed.
        updateCards(tempCards);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {
        try {
            // A bad position or element type throws here. The catch at the end logs it instead of
            // letting the bind fail.
            final noAnswerLayout card = (noAnswerLayout) cards.get(position);
            // these card types supply their own content view
            if (card.getType() == 410 ||
                    card.getType() == 420 ||
                    card.getType() == 400 ||
                    card.getType() == 351 ||
                    card.getType() == 500 ||
                    card.getType() == 360 ||
                    card.getType() == 680 ||
                    card.getType() == 690 ||
                    card.getType() == 310 ||
                    card.getType() == 750 ||
                    card.getType() == 730) {
                // The card's type is handed to the config object before the content is placed.
                configs.Ok6().RXm(card.getType());
                DebugLog.log("CardRecyclerAdapter",
                        "cardView at position: " + position + " not null type = "
                                + card.getType());
                // With null content, the holder's existing children stay in place. The content view
                // is first taken from any earlier parent, since addView throws if it still has one.
                if (card.getCardContent() != null) {
                    holder.cardView.removeAllViews();
                    if (card.getCardContent().getParent() instanceof ViewGroup) {
                        ((ViewGroup) card.getCardContent().getParent()).removeView(card.getCardContent());
                    }
                    holder.cardView.addView(card.getCardContent());
                }
                // Type 400 gets a transparent overlay added after the content, so it lies on top
                // within the CardView.
                if (card.getType() == 400) {
                    addTouchOverlay(holder.cardView);
                }
            } else {
                // Clears a card click handler that a recycled holder may still carry from an
                // earlier card, such as a type 520 or CARD-action card. Those cases set it again
                // below.
                holder.cardView.setOnClickListener(null);
                // A null or empty header or body hides its view with GONE, so it takes no space.
                if (card.getHeader() == null || card.getHeader().isEmpty()) {
                    holder.headerView.setVisibility(View.GONE);
                } else {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.headerView.setText(card.getHeader());
                }

                if (card.getBody() == null || card.getBody().isEmpty()) {
                    holder.bodyView.setVisibility(View.GONE);
                } else {
                    holder.bodyView.setVisibility(View.VISIBLE);
                    holder.bodyView.setText(card.getBody());
                }

                // Type 510 starts collapsed to 3 lines with an end ellipsis; the setExpandListener
                // call further down toggles it.
                if (card.getType() == 510) {
                    holder.bodyView.setMaxLines(3);
                    holder.bodyView.setEllipsize(TextUtils.TruncateAt.END);
                }

                // Type 370 uses a fixed red background with white text, overwriting the
                // customization colours the holder received at creation.
                if (card.getType() == 370) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#c91e1a"));
                    holder.headerView.setTextColor(Color.WHITE);
                    holder.bodyView.setTextColor(Color.WHITE);
                }

                if (card.getType() == 520) {
                    holder.bodyView.setMaxLines(2);
                    holder.bodyView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The line count decides the direction. Exactly 2 lines expands to
                            // unlimited; more than 2 (already expanded) collapses back to 2; a
                            // one-line body is left as is. Each click also logs event 520 and
                            // broadcasts a stat.
                            if (holder.bodyView.getLineCount() == 2) {
                                holder.bodyView.setMaxLines(Integer.MAX_VALUE);
                            } else if (holder.bodyView.getLineCount() > 2) {
                                holder.bodyView.setMaxLines(2);
                            }
                            versionLayout.get(context).logEvent(520);
                            StatsReceiver.broadcastStats(context, "aftercall_quote_card_clicked", null);
                        }
                    });
                }

                // Types 720 and 740 use ctaView, ctbCardView and animationView, which exist only
                // when the holder was built for view type 720 or 740. These branches therefore
                // need the card's view type to match; a null view here throws into the catch.
                if (card.getType() == 720) {

                    int ctaTextColor = CalldoradoApplication.l0b(context).vo1().ptk(context);
                    int backgroundColor = CalldoradoApplication.l0b(context).vo1().RXm();
                    // Alpha 30 of 255 gives about 12% opacity. Example: a CTA colour of 0xFF2196F3
                    // becomes 0x1E2196F3, which is used as the card background.
                    int colorWithOpacity = ColorUtils
                            .setAlphaComponent(CalldoradoApplication.l0b(context).vo1().ptk(context), 30);

                    holder.ctaView.setTextColor(ctaTextColor);
                    holder.ctaView.setText(LocalizedStrings.get(context).featureCtaText);
                    holder.cardView.setCardBackgroundColor(colorWithOpacity);
                    holder.ctbCardView.setBackgroundColor(CalldoradoApplication.l0b(context).vo1().Ok6());

                    // setBackgroundColor replaces the background with a plain colour drawable.
                    // That drawable is then wrapped so DrawableCompat can tint it on every API
                    // level, and the wrapped one is set back.
                    Drawable wrapped = DrawableCompat.wrap(holder.ctbCardView.getBackground());
                    DrawableCompat
                            .setTint(wrapped, CalldoradoApplication.l0b(context).vo1().Ok6());

                    holder.ctbCardView.setBackground(wrapped);

                    //set dynamic animation colors
                    holder.animationView.addValueCallback(
                            new KeyPath("star 0", "**"),
                            LottieProperty.COLOR_FILTER,
                            new SimpleLottieValueCallback<ColorFilter>() {
                                @Override
                                public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                                    // Builds a new filter on each call. SRC_ATOP keeps the layer's
                                    // own alpha and replaces its colour, here with the CTA colour
                                    // for the layers under "star 0".
                                    return new PorterDuffColorFilter(ctaTextColor, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                    );
                    // Layers under "star 1" get the same CTA colour.
                    holder.animationView.addValueCallback(
                            new KeyPath("star 1", "**"),
                            LottieProperty.COLOR_FILTER,
                            new SimpleLottieValueCallback<ColorFilter>() {
                                @Override
                                public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                                    return new PorterDuffColorFilter(ctaTextColor, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                    );
                    // Layers under "ok" take the background colour instead of the CTA colour.
                    holder.animationView.addValueCallback(
                            new KeyPath("ok", "**"),
                            LottieProperty.COLOR_FILTER,
                            new SimpleLottieValueCallback<ColorFilter>() {
                                @Override
                                public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                                    return new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                    );

                    // The button gets a handler only when an action exists and its type is
                    // FEATURE; otherwise this bind sets none.
                    if (card.getAction() != null && card.getActionType()
                            == noAnswerLayout.ActionType.FEATURE) {
                        holder.ctbCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                card.getAction().onAction(card);
                            }
                        });
                    }

                } else if (card.getType() == 740) {

                    Configs configs = CalldoradoApplication.l0b(context)
                            .S_F();
                    // Stores the current time in milliseconds through the config object each time
                    // a 740 card is bound, not only the first time.
                    configs.UuE().l0b(System.currentTimeMillis());

                    int ctaTextColor = CalldoradoApplication.l0b(context).vo1().ptk(context);

                    int colorWithOpacity = ColorUtils
                            .setAlphaComponent(CalldoradoApplication.l0b(context).vo1().ptk(context), 30);
                    // A body equal to the localized hidden-body text hides the CTA button and
                    // keeps the plain body set above. A null body throws here and lands in the
                    // catch.
                    if (card.getBody().equals(LocalizedStrings.get(context).hiddenBodyText)) {
                        holder.ctbCardView.setVisibility(View.GONE);
                    } else {
                        String privacyText = LocalizedStrings.get(context).privacyText;
                        String bodyText = card.getBody() + " \n " + privacyText;
                        SpannableString spanString = new SpannableString(bodyText);
                        ClickableSpan clickableSpan = new ClickableSpan() {

                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/usage-and-privacy-terms/v1/"));
                                context.startActivity(i);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false); // set to false to remove underline
                            }
                        };
                        // The span runs from the first occurrence of the privacy text to the end.
                        // Example: body "Hi" and privacy "Terms" give a 10-character text, indexOf
                        // returns 5, and the span covers 5 to 10.
                        spanString
                                .setSpan(clickableSpan, spanString.toString().indexOf(privacyText),
                                        spanString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.bodyView.setText(spanString);
                        // LinkMovementMethod routes taps on the text to the ClickableSpan. The
                        // transparent highlight stops a tapped span from being painted with a
                        // selection colour.
                        holder.bodyView.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.bodyView.setHighlightColor(Color.TRANSPARENT);
                    }
                    holder.ctaView.setTextColor(ctaTextColor);
                    holder.ctaView.setText(LocalizedStrings.get(context).alternativeCtaText);
                    holder.cardView.setCardBackgroundColor(colorWithOpacity);
                    holder.ctbCardView
                            .setBackgroundColor(CalldoradoApplication.l0b(context).vo1().Ok6());
                    Drawable wrapped = DrawableCompat.wrap(holder.ctbCardView.getBackground());
                    DrawableCompat
                            .setTint(wrapped, CalldoradoApplication.l0b(context).vo1().Ok6());

                    holder.ctbCardView.setBackground(wrapped);

                    if (card.getAction() != null && card.getActionType()
                            == noAnswerLayout.ActionType.ALTERNATIVE) {
                        holder.ctbCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the body matches the localized hide text, the button is
                                // hidden before the action runs.
                                if (card.getBody().equals(LocalizedStrings.get(context).alternativeHideText)) {
                                    holder.ctbCardView.setVisibility(View.GONE);
                                }
                                card.getAction().onAction(card);
                            }
                        });
                    }

                } else {
                    // For generic cards, each optional view is either refilled or hidden, so a
                    // recycled holder shows no icon or rating from a previous card.
                    if (card.getLargeIcon() != null) {
                        DebugLog.log("CardRecyclerAdapter",
                                "iconLarge at position: " + position + " not null type = "
                                        + card.getType());
                        holder.largeImageContainer.setVisibility(View.VISIBLE);
                        // Old children are removed first, so the container holds only this card's
                        // icon.
                        holder.largeImageContainer.removeAllViews();
                        holder.largeImageContainer.addView(card.getLargeIcon());
                    } else {
                        holder.largeImageContainer.setVisibility(View.GONE);
                    }
                    if (card.getSmallIcon() != null) {
                        DebugLog.log("CardRecyclerAdapter",
                                "iconSmall at position: " + position + " not null type = "
                                        + card.getType());
                        // The small icon gets a click handler only when the action type is
                        // SMALL_ICON.
                        if (card.getAction() != null && card.getActionType()
                                == noAnswerLayout.ActionType.SMALL_ICON) {
                            holder.smallImageContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    card.getAction().onAction(card);
                                }
                            });
                        }
                        holder.smallImageContainer.setVisibility(View.VISIBLE);
                        holder.smallImageContainer.removeAllViews();
                        holder.smallImageContainer.addView(card.getSmallIcon());
                    } else {
                        holder.smallImageContainer.setVisibility(View.GONE);
                    }

                    if (card.getRating() == null) {
                        holder.ratingContainer.setVisibility(View.GONE);
                    } else {
                        holder.ratingContainer.setVisibility(View.VISIBLE);
                        holder.ratingContainer.removeAllViews();
                        holder.ratingContainer.addView(card.getRating());
                    }
                }

                holder.textLayout.setGravity(Gravity.CENTER_VERTICAL);
                // The card view's id becomes its adapter position, for example 0 for the first
                // card.
                holder.cardView.setId(position);


                // Type 510 uses the text-area expand toggle. Every other card gets a whole-card
                // handler only when the action type is CARD.
                if (card.getType() == 510) {
                    setExpandListener(holder, card);
                } else {
                    if (card.getAction() != null && card.getActionType()
                            == noAnswerLayout.ActionType.CARD) {
                        holder.cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                card.getAction().onAction(card);
                            }
                        });
                    }
                }
            }

            // This runs for every card type, including those with their own content. Left and
            // right action views appear only when the flag from Ok6().KSx() is true, and each
            // container is emptied before its view is added. Both call the same action: false for
            // left, true for right.
            if (CalldoradoApplication.l0b(context).S_F().Ok6().KSx()) {
                if (card.getLeftAction() != null) {
                    holder.leftActionContainer.removeAllViews();
                    holder.leftActionContainer.addView(card.getLeftAction());
                    holder.leftActionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (card.getAction() != null) {
                                card.getAction().onAction(card, false);
                            }
                        }
                    });
                }

                if (card.getRightAction() != null) {
                    holder.rightActionContainer.removeAllViews();
                    holder.rightActionContainer.addView(card.getRightAction());
                    holder.rightActionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (card.getAction() != null) {
                                card.getAction().onAction(card, true);
                            }
                        }
                    });
                }
            }


            // The last card gets the outer margin on all four sides. RecyclerView's item layout
            // params extend MarginLayoutParams, so the cast holds, and requestLayout applies the
            // new margins.
            if (position == cards.size() - 1) {
                int margin = context.getResources()
                        .getDimensionPixelSize(R.dimen.card_view_margin_outer);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView
                        .getLayoutParams();
                params.setMargins(margin, margin, margin, margin);
                holder.cardView.requestLayout();

            }

            DebugLog.log("CardRecyclerAdapter",
                    "Saving in map..  position = " + position + ",      cardHolderMap.size() = "
                            + cardHolderMap.size());
            // The position is autoboxed as the key, so binding position 3 again replaces the view
            // stored earlier for 3.
            cardHolderMap.put(position, holder.cardView);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during the bind is printed and then logged with the value from
            // Ok6().Uf4(); the holder stays as far as the bind got.
            int type = configs.Ok6().Uf4();
            DebugLog.logError("CardRecyclerAdapter",
                    "cardType " + type);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the card's type, not its position.
        return ((noAnswerLayout) cards.get(position)).getType();
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception, such as a bad position or an element that is not a card, yields -1, which
        // onCreateViewHolder maps to the generic layout.
        try {
            return ((noAnswerLayout) cards.get(position)).getViewType();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Adds a full-size transparent view as the card's last child, so it sits on top, and sends the
     * native-click stat when it is touched.
     */
    public void addTouchOverlay(CardView cardView) {
        View touchOverlay = new View(context);
        touchOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchOverlay.setBackgroundColor(Color.parseColor("#00000000"));
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                StatsReceiver.broadcastStats(context, "ac_click_native", null);
                // Returning false leaves the event unconsumed, so it still reaches the views
                // beneath.
                return false;
            }
        });
        cardView.addView(touchOverlay);
    }

    /**
     * Filters the passed list in place and keeps that same object as the backing list. The
     * caller's list therefore loses dismissed cards too, and later changes to it reach the
     * adapter.
     */
    public void updateCards(ArrayList cards) {
        Iterator<noAnswerLayout> it = cards.listIterator();
        while (it.hasNext()) {
            // Each element must be a noAnswerLayout. Removal goes through the iterator, which
            // avoids ConcurrentModificationException during the scan.
            noAnswerLayout card = it.next();
            if (dismissedTitles.contains(card.getTitle())) {
                it.remove();
            }
        }

        this.cards = cards;
        // Refreshes every item, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one card layout, looked up once when the holder is created.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;
        TextView bodyView;
        TextView ctaView;
        FrameLayout largeImageContainer;
        FrameLayout smallImageContainer;
        FrameLayout ratingContainer;
        FrameLayout leftActionContainer;
        FrameLayout rightActionContainer;
        LinearLayout textLayout;
        CardView cardView;
        CardView ctbCardView;
        LottieAnimationView animationView;

        public CardViewHolder(CardView itemView, Context context, boolean isFeatureAlternative) {
            super(itemView);
            cardView = itemView;
            headerView = cardView.findViewById(R.id.card_listitem_tvheader);
            bodyView = cardView
                    .findViewById(R.id.card_listitem_tvbody);
            largeImageContainer = cardView
                    .findViewById(R.id.card_listitem_imagelarge);
            smallImageContainer = cardView
                    .findViewById(R.id.card_listitem_imagesmall);
            ratingContainer = cardView
                    .findViewById(R.id.card_listitem_ratinglayout);
            textLayout = cardView
                    .findViewById(R.id.card_listitem_textlayout);
            leftActionContainer = cardView
                    .findViewById(R.id.action_left);
            rightActionContainer = cardView
                    .findViewById(R.id.action_right);
            // Only the feature and alternative layouts have these views; for the generic layout
            // the three fields stay null.
            if (isFeatureAlternative) {
                ctbCardView = cardView.findViewById(R.id.feature_ctb_card_view);
                ctaView = cardView.findViewById(R.id.callToActionCard);
                animationView = cardView.findViewById(R.id.lottianimation);
            }
            // Customization colours are applied once, at creation. Later binds of types 370, 720
            // and 740 overwrite some of them, and a null customization leaves the layout's own
            // colours.
            ColorCustomization cc = CalldoradoApplication
                    .l0b(context).vo1();
            if (cc != null) {
                cardView.setCardBackgroundColor(cc.RXm());
                headerView.setTextColor(cc.S_F());
                bodyView.setTextColor(cc.S_F());
            }
        }
    }
}
