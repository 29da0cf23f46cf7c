/*
 * Robolectric tests of the aftercall cards page's no-answer card and of the store of unanswered
 * calls behind it. The call helper fills the SDK's phone state and stored search the way the end
 * of a call leaves them, and setUp resets all SDK state so one test's calls never reach the next.
 * The first test needs its steps in order: an unanswered call, its aftercall, a second call, the
 * server's follow-up list, and only then the cards page. The second test drives the store
 * directly.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.card_views.UnansweredCallsStore;
import com.calldorado.ui.aftercall.card_list.CardListItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import unnamed.PhoneState;

/** The follow-up list's no-answer card: an unanswered call's aftercall keeps the caller for the next call's cards page. */
@RunWith(RobolectricTestRunner.class)
public class CardsPageNoAnswerTest {

    private Application ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
    }

    /**
     * The search JSON has ret 0 and one item, whose name and phone are the arguments, so the
     * aftercall shows the given name for the given number.
     */
    private void call(String number, String name, boolean answered) throws Exception {
        CalldoradoApplication app = CalldoradoApplication.getInstance(ctx);
        PhoneState phoneState = app.getPhoneState();
        phoneState.setPhoneNumber(number);
        phoneState.setIncomingCall(true);
        phoneState.setLastCallSuccessful(answered);
        app.getConfigs().getCommunicationConfig().setSearch(Search.fromJson(new JSONObject(
                "{\"ret\":0,\"items\":[{\"name\":\"" + name + "\",\"phones\":[{\"number\":\"" + number + "\"}]}]}")), "test");
    }

    @Test
    public void anUnansweredCallerShowsOnTheNextAftercallAsANoAnswerCard() throws Exception {
        call("+4511110000", "Harbour Pizza", false);
        // Opening the aftercall of the unanswered first call is what stores its caller. Without
        // this step the second cards page would have no no-answer card.
        Robolectric.buildActivity(CallerIdActivity.class).setup();

        call("+4535551234", "City Taxi", true);
        // The server's follow-up list puts the no-answer card on every screen type.
        StringBuilder screens = new StringBuilder();
        // The length check leaves the first entry without a leading comma, so the joined entries
        // form a valid JSON array of seven screens.
        for (String name : new String[]{"search", "completed", "missed", "redial", "autosuggest", "unknown", "default"}) {
            screens.append(screens.length() == 0 ? "" : ",").append("{\"name\":\"").append(name)
                    .append("\",\"actions\":[{\"type\":\"action\",\"name\":\"no_answer\",\"topic-id\":\"\"}]}");
        }
        CalldoradoApplication.getInstance(ctx).getConfigs().getAftercallConfig().setFollowUpLists(
                unnamed.ScreenSet.fromJson(new JSONObject("{\"fuid\":\"1\",\"screens\":[" + screens + "]}")));
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        // Runs the main-thread work the activity posted during setup, so it has finished before
        // the page is built on it.
        shadowOf(Looper.getMainLooper()).idle();

        CardsViewPage page = new CardsViewPage(screen);
        page.setAftercall(true);
        // The test reads cardListItems only after getRootView(), which it relies on to fill the
        // list.
        page.getRootView();
        CardListItem noAnswerCard = null;
        for (CardListItem card : page.cardListItems) {
            // If several cards have type 680, the last one is kept.
            if (card.getType() == 680) noAnswerCard = card;
        }
        assertNotNull(noAnswerCard);
        String text = ((TextView) noAnswerCard.getView().findViewById(R.id.noAnswerCardData)).getText().toString();
        // Only the digits 11110000 are checked, so however the number's prefix is formatted the
        // test passes. Passing the text as the message shows the actual card text when the check
        // fails.
        assertTrue(text, text.startsWith("Harbour Pizza, ") && text.contains("11110000"));
    }

    @Test
    public void anUnansweredCallFromANumberFoundInsideAnEarlierOneIsKept() {
        long now = System.currentTimeMillis();
        // The first entry is one minute (60000 ms) older. The second entry's number is a substring
        // of the first entry's number.
        UnansweredCallsStore.getInstance(ctx).addItem("+4511110000", "Harbour Pizza", now - 60000, true, false);
        UnansweredCallsStore.getInstance(ctx).addItem("11110000", "City Taxi", now, true, false);
        // getNextCall is asked for a third, unrelated number, and index 1 of its answer holds the
        // name. Expecting the newer entry's name shows that the contained number was not treated
        // as the same caller.
        assertEquals("City Taxi", UnansweredCallsStore.getInstance(ctx).getNextCall("+4535551234")[1]);
    }
}
