/*
 * Shows one news article in a fragment. The parent fragment sends the item and its position as a
 * fragment result. showNewsItem then fills in the title, description, source and date, splits the
 * body into paragraphs with the image after the first, and adds two topic cards whose clicks show
 * their own item at position plus one or two. If the body is empty, the fragment registers itself
 * as the app-wide article listener and starts a worker, and onTopicAction later receives the text
 * and rebuilds the paragraphs. A native ad is observed from the ad manager and placed in the ad
 * container, and a countdown timer started with it sends a stats event after one second of
 * display, paused and resumed with the fragment.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.appvestor.adssdk.ads.manager.AvAds;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoLivenewsItemLayoutBinding;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.NewsCardLayout;
import com.calldorado.ui.news.NewsManager;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NewsItemFragment extends Fragment implements NewsManager.TopicActionListener {

    /**
     * Inflated in onCreateView; every method that touches views needs it to exist first.
     */
    private CdoLivenewsItemLayoutBinding binding;
    private NewsItemKotlin newsItem;
    /**
     * Index of the shown item; the two topic cards use this value plus 1 and plus 2.
     */
    private int newsPosition = 0;
    private LinearLayout.LayoutParams imageLayoutParams;
    private LinearLayout.LayoutParams textLayoutParams;

    /**
     * Set from the first non-empty ad list and then kept, which stops later list updates from
     * placing another ad.
     */
    private AdModel nativeAd;
    private Context context;
    private CalldoradoApplication calldoradoApplication;

    private FrameLayout adContainerLayout;
    private FrameLayout adContainer;
    /**
     * Built in onAttach and started only after an ad view is placed.
     */
    private CountdownTimer adRefreshTimer;

    /**
     * The paragraph TextViews and the single ImageView, in display order, rebuilt on every
     * setupTexts call.
     */
    ArrayList contentViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this fragment as lifecycle owner, so results come while it is at least
        // started, after the binding exists. Any failure while reading or showing the item is
        // printed and then runs the onDestroy cleanup.
        getParentFragmentManager().setFragmentResultListener("newsItemBundleKey", this, (requestKey, result) -> {
            try {
                NewsItemKotlin newsItem = (NewsItemKotlin) result.getSerializable("newsItemKey");
                int newsPosition = result.getInt("newsPositionKey");
                showNewsItem(newsItem, newsPosition);
            } catch (Exception e) {
                e.printStackTrace();
                onDestroy();
            }
        });


    }

    private void setupAds() {
        // With ads turned off, the whole ad area is hidden and nothing is observed.
        if (!calldoradoApplication.getConfigs().getAdConfig().isAdsEnabled()) {
            adContainerLayout.setVisibility(View.GONE);
            return;
        }
        loadNativeAds();
    }

    private void loadNativeAds() {
        // A new native ad load is only requested when the aftercall ad check is false. The ad list
        // is observed either way, tied to the view lifecycle so delivery stops when the view goes.
        if (!AdUtils.isAftercallAdEnabled(calldoradoApplication.getConfigs().getDebugConfig(),
                calldoradoApplication.getConfigs().getAftercallConfig())) {
            calldoradoApplication.getAvAds().loadNativeAd();
        }

        calldoradoApplication.getAvAds().getAdList().observe(getViewLifecycleOwner(), this::onNativeAdsLoaded);
    }

    private void dispatchFillEvents(String adUnit) {
        // All four events carry the same ad unit id.
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFillOld", true, Map.of("adunitid", adUnit));
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFill", true, Map.of("adunitid", adUnit));
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFill_news", true, Map.of("adunitid", adUnit));
        CalldoradoStats.dispatchCDOEvent(context, "activityfill_news_detailed", true, Map.of("adunitid", adUnit));
    }


    /**
     * The text views take the text color; the "more" label, its separator and the ad spinner take
     * the accent color.
     */
    private void applyColorCustomization() {
        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();

        binding.getRoot().setBackgroundColor(colorCustomization.getBackgroundColor());
        binding.cdoLivenewsItemTitle.setTextColor(colorCustomization.getTextColor());
        binding.cdoLivenewsItemDescription.setTextColor(colorCustomization.getTextColor());
        binding.cdoLivenewsItemDate.setTextColor(colorCustomization.getTextColor());
        binding.cdoLivenewsItemSourceName.setTextColor(colorCustomization.getTextColor());
        binding.cdoLivenewsItemSourceLink.setTextColor(colorCustomization.getTextColor());
        binding.cdoLivenewsItemDateSeperator.setTextColor(colorCustomization.getTextColor());
        binding.cdoLivenewsItemMore.setTextColor(colorCustomization.getAccentColor(context));
        binding.cdoLivenewsItemMoreSeperator.setBackgroundColor(colorCustomization.getAccentColor(context));
        binding.adProgressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(colorCustomization
                        .getAccentColor(requireContext()), BlendModeCompat.SRC_IN));
    }

    /**
     * Used both for the incoming result and for topic card clicks. It scrolls back to the top and
     * shows the shimmer, which stays until the content is non-empty.
     */
    private void showNewsItem(NewsItemKotlin newsItem, int newsPosition) {
        binding.cdoLivenewsItemSv.scrollTo(0, 0);
        this.newsItem = newsItem;
        this.newsPosition = newsPosition;
        binding.cdoNewsShimmerLayout1.setVisibility(View.VISIBLE);
        bindData();
    }

    private void bindData() {
        binding.cdoLivenewsItemTitle.setText(newsItem.getTitle());
        binding.cdoLivenewsItemDescription.setText(newsItem.getDescription());
        // requireNonNull throws for a missing source or content. On the result path that exception
        // is caught by the listener.
        binding.cdoLivenewsItemSourceName.setText(Objects.requireNonNull(newsItem.getSource()).getName());
        binding.cdoLivenewsItemDate.setText(NewsFormatter.formatDate(context, newsItem.getPublishedTimestamp()));
        binding.cdoLivenewsItemSourceLink.setText(newsItem.getProviderHeadlineUrl());
        binding.cdoNewsShimmerLayout1.startShimmer();
        setupTexts();
        loadTopicCards();

        // setupTexts has already run on the empty body; the paragraphs are rebuilt when
        // onTopicAction delivers the article text.
        if (Objects.requireNonNull(newsItem.getContent()).isEmpty()) {
            ALog.INSTANCE.d("NewsItemFragment", "setData: ");
            // Only one listener is stored app-wide, so the most recently bound fragment receives
            // the text.
            CalldoradoApplication.articleListener = this;
            CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context, new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.LiveNewsArticleList("ArticlesReceiver", newsItem.getHeadlineId()));
        }
    }

    private void loadTopicCards() {
        final NewsRepositoryKotlin[] newsRepositoryKotlin = {new NewsRepositoryKotlin(context)};
        // The clear is posted before either topic callback can post its card, so old cards are
        // removed before new ones are added.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            binding.cdoLivenewsItemMoreContainer.removeAllViews();
        });
        newsRepositoryKotlin[0].getTopic(Objects.requireNonNull(newsItem.getTopicParentId()), topic -> {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // With no topic found, the card gets a null id.
                NewsCardLayout newsCardLayout2 = new NewsCardLayout(topic != null ? topic.getId() : null, false, newsPosition + 1, context);

                newsCardLayout2.setOnCardClicked(s -> {
                    // A click shows the card's item one step further along, so repeated clicks
                    // keep moving the position forward.
                    showNewsItem(newsCardLayout2.getNewsItem(), newsPosition + 1);

                    CalldoradoStats.dispatchCDOEvent(context, "live_news_more_clicked", false, Map.of("topic-id", s));


                });
                binding.cdoLivenewsItemMoreContainer.addView(newsCardLayout2);

            });
        });

        // Same lookup as above; this second card sits at position plus 2.
        newsRepositoryKotlin[0].getTopic(newsItem.getTopicParentId(), topic -> {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {

                NewsCardLayout newsCardLayout2 = new NewsCardLayout(topic != null ? topic.getId() : null, false, newsPosition + 2, context);

                newsCardLayout2.setOnCardClicked(s -> {
                    showNewsItem(newsCardLayout2.getNewsItem(), newsPosition + 2);

                    CalldoradoStats.dispatchCDOEvent(context, "live_news_more_clicked", false, Map.of("topic-id", s));

                });
                binding.cdoLivenewsItemMoreContainer.addView(newsCardLayout2);
            });
        });
    }

    /**
     * Splits the body on the four-character separator " \n \n" and shows one TextView per piece,
     * with the article image after the first piece only. For "A \n \nB \n \nC" the indexes are [1,
     * 6, 11], which gives the paragraphs "A", "B" and "C".
     */
    private void setupTexts() {
        binding.paragrahpHolder.removeAllViews();
        contentViews = new ArrayList<>();
        ArrayList<Integer> indexes = new ArrayList<>();
        // Positions of the paragraph separators in the content
        indexes.add(newsItem.getContent().indexOf(" \n \n"));
        // Each search starts 4 characters past the last match, so separators never overlap. The
        // loop ends when no further separator exists.
        while (newsItem.getContent().indexOf(" \n \n", indexes.get(indexes.size() - 1) + 4) != -1) {
            int k = indexes.get(indexes.size() - 1);
            indexes.add(indexes.size(), newsItem.getContent().indexOf(" \n \n", k + 4));
        }
        // The text after the last separator, or the whole text without one, ends at the content end.
        if (indexes.get(0) == -1) {
            // With no separator the single paragraph is the whole body. An empty body gives index
            // 0, one empty TextView and the image.
            indexes.set(0, newsItem.getContent().length());
        } else if (indexes.get(indexes.size() - 1) + 4 < newsItem.getContent().length()) {
            indexes.add(newsItem.getContent().length());
        }
        for (int i = 0; i < indexes.size(); i++) {
            try {
                if (i == 0) {
                    int textIndex = indexes.get(i);
                    TextView textView = createTextView();
                    // The first paragraph starts at 0; replace removes any separator left inside
                    // it.
                    textView.setText(newsItem.getContent().substring(0, textIndex).replace(" \n \n", ""));
                    binding.paragrahpHolder.addView(textView, textLayoutParams);

                    ImageView imageView = new ImageView(context);
                    binding.paragrahpHolder.addView(imageView, imageLayoutParams);
                    // The height is 0.5625 of the screen width, a 16:9 box; for a 1080 px wide
                    // screen that is 607 px.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceUtil.getScreenWidth(context) * 0.5625)));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    String url = newsItem.getImageUrl();
                    if (TextUtils.isEmpty(url)) {
                        // Picasso rejects an empty path, so a non-empty string is passed instead.
                        // Load-call exceptions fall back to the placeholder image.
                        url = "randomUrl";
                    }
                    try {
                        Picasso.get()
                                .load(url)
                                .resize(1080, 720)
                                .onlyScaleDown()
                                .into(imageView);
                    } catch (Exception e) {
                        NewsFormatter.setPlaceholderImage(context, imageView);
                    }
                    contentViews.add(textView);
                    contentViews.add(imageView);
                } else {
                    // Each later slice starts at the previous separator and replace removes it.
                    // For "A \n \nB \n \nC", substring(1,6) is " \n \nB", which becomes "B".
                    int textIndexStart = indexes.get(i - 1);
                    int textIndexEnd = indexes.get(i);
                    TextView textView = createTextView();
                    textView.setText(newsItem.getContent().substring(textIndexStart, textIndexEnd).replace(" \n \n", ""));
                    binding.paragrahpHolder.addView(textView, textLayoutParams);
                    contentViews.add(textView);
                    ALog.INSTANCE.d("NewsItemFragment", "setupTexts: " + i);
                }
            } catch (Exception e) {
                ALog.INSTANCE.d("NewsItemFragment", "setupTexts: " + e.getMessage());
            }
        }
        binding.cdoLivenewsItemSourceLink.setOnClickListener(v -> IntentUtil.webPageIntent(context, newsItem.getProviderHeadlineUrl()));
        if (!newsItem.getContent().isEmpty()) {
            binding.cdoNewsShimmerLayout1.setVisibility(View.GONE);
        }

    }

    /**
     * Builds an 18sp TextView with web links made clickable, 6dp of extra line spacing and 16dp
     * side margins. addView with textLayoutParams then replaces these layout params.
     */
    private TextView createTextView() {
        TextView textview = new TextView(context);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textview.setAutoLinkMask(Linkify.WEB_URLS);
        textview.setLineSpacing(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 1);
        int padding = CustomizationUtil.convertDpToPixel(16, context);
        LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textviewParams.setMargins(padding, 0, padding, 0);
        textview.setLayoutParams(textviewParams);
        textview.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        return textview;
    }

    private void onNativeAdsLoaded(final List<AdModel> adList) {
        // Returns once any ad, including a NoAdAvailable one, is already held. Only the first
        // non-empty delivery is handled.
        if (nativeAd instanceof NoAdAvailable || nativeAd != null) {
            return;
        }

        if (adList.isEmpty()) {
            return;
        }

        // The ad is taken from the manager, not from adList itself.
        nativeAd = calldoradoApplication.getAvAds().getNativeAd();
        dispatchFillEvents(nativeAd.getAdUnit());

        AdUtils.AdManagerAd managerAd = AdUtils.createAdView(context, calldoradoApplication.getAvAds(), nativeAd);

        View adView = null;
        if (managerAd != null) {
            adView = managerAd.getAdView2();
            CalldoradoStats.dispatchCDOEvent(context, "ad_loaded_" + managerAd.getProviderName(), false, Map.of("adunitid", nativeAd.getAdUnit()));
            AdEventTracker.trackAdLoaded(calldoradoApplication.getConfigs().getAdConfig());
        }

        if (adView != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // Counting starts only once the ad is on screen. Without an ad view, the container is
            // hidden and the timer never starts.
            adRefreshTimer.start(1000L);
        } else {
            adContainerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
        // Cleared only if it still points here, so a newer fragment's registration stays in place.
        if (CalldoradoApplication.articleListener == this) {
            CalldoradoApplication.articleListener = null;
        }
        AvAds avAds = calldoradoApplication.getAvAds();
        if (avAds == null) {
            return;
        }

        // Releases the ad this fragment took and stops its list observation.
        if (nativeAd != null) {
            avAds.destroyAd(nativeAd);
        }

        avAds.getAdList().removeObservers(this);


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        calldoradoApplication = CalldoradoApplication.getInstance(context);
        CalldoradoStats.dispatchCDOEvent(context, "live_news_detailed_shown");
        // The callback fires the one-second-shown ad event; onPause and onResume pause and resume
        // the count.
        adRefreshTimer = new CountdownTimer(() -> {
            CalldoradoStats.dispatchCDOEvent(context, "adshown_1sec_news_detailed", true);
            return null;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        adRefreshTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the detailed news screen as the app's current screen each time this fragment
        // resumes.
        calldoradoApplication.screenState = CalldoradoApplication.ScreenState.NEWS_SCREEN_DETAILED;
        adRefreshTimer.resume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ALog.INSTANCE.d("NewsItemFragment", "setupDialog 1: ");
        // Inflated without a parent; the fragment's container attaches the returned root.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cdo_livenews_item_layout, null, false);

        int dimen16 = CustomizationUtil.dpToPx(context, 16);
        imageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.setMargins(0, dimen16, 0, 0);
        // Text gets half the 16dp value at each side and the full value on top. The image gets
        // only the top margin.
        textLayoutParams.setMargins(dimen16 / 2, dimen16, dimen16 / 2, 0);

        adContainerLayout = binding.getRoot().findViewById(R.id.ad_container_ll);
        adContainer = binding.getRoot().findViewById(R.id.ad_container);

        applyColorCustomization();
        setupAds();
        return binding.getRoot();
    }

    /**
     * May be called off the main thread, so the view rebuild is posted to the main looper. The new
     * content also hides the shimmer if it is non-empty.
     */
    @Override
    public void onTopicAction(String content) {
        newsItem.setContent(content);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            setupTexts();
        });
    }

    @Override
    public void onTopicDone() {
    }
}
