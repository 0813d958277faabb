/*
 * Shows an issue's pages in a swipeable pager and adds read-aloud controls, a mini audio player,
 * and an overlay pager for one article at a time. onCreate builds everything in a fixed order. It
 * restores the state, then creates the view models, the media-button receiver and the Reader. It
 * then starts the title lookup that sets the speech language, builds the issue's pages from its
 * template info, wires the views, and applies the reader theme. The fields currentItem and
 * articleId are shared by setState, setUpViews, onPause and onSaveInstanceState, and -1 means
 * unknown. Whether speech is playing is never stored as a flag: isReading reads it from the pause
 * button's visibility.
 */
package se.synenia.media.reader.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media.session.MediaButtonReceiver;
import androidx.viewpager.widget.PagerAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import se.synenia.domain.model.Article;
import se.synenia.domain.model.HttpError;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.PageInfo;
import se.synenia.domain.model.ReadingMode;
import se.synenia.domain.model.Section;
import se.synenia.domain.model.TemplateInfo;
import se.synenia.domain.model.Title;
import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.articlereader.AnimateBetweenPagers;
import se.synenia.media.reader.activity.articlereader.OnArticlePageChangeListener;
import se.synenia.media.reader.adapter.ReaderPagerAdapter;
import se.synenia.media.reader.audio.AudioPlayerViewModel;
import se.synenia.media.reader.audio.MiniAudioPlayerHostScrollListener;
import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;
import se.synenia.media.reader.database.TemplateInfoDataSource;
import se.synenia.media.reader.databinding.ActivityReaderBinding;
import se.synenia.media.reader.dialog.ReaderSettingsDialog;
import se.synenia.media.reader.event.AccessDeniedEvent;
import se.synenia.media.reader.event.MediaButtonEvent;
import se.synenia.media.reader.event.ReaderTextSettingsChangedEvent;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.fragment.HtmlViewPageFragment;
import se.synenia.media.reader.fragment.ReaderPageFragment;
import se.synenia.media.reader.job.ShareArticleJob;
import se.synenia.media.reader.model.DisplayMode;
import se.synenia.media.reader.model.ReaderSettingsValues;
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.reader.Reader;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.screens.articlereader.ArticleReaderViewModel;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.media.reader.titlemanager.TitleManagerImpl;
import se.synenia.media.reader.utils.AnimatedValue;
import se.synenia.media.reader.utils.ColorMapperKt;
import se.synenia.media.reader.utils.ColorUtils;
import se.synenia.media.reader.utils.IssueTitleFinder;
import se.synenia.media.reader.utils.IssueUtil;
import se.synenia.media.reader.utils.ParametrizedRunnable;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.SnackBarHelper;
import se.synenia.media.reader.widget.DotIndicator;
import se.synenia.tts.TtsService;

import androidx.lifecycle.ViewModelProvider;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.schedulers.Schedulers;
import unnamed.Logger;

/**
 * getIssue, getContextIssue, setCurrentPage, init and the viewPager field are inherited. onKey
 * always returns false, so this listener never consumes a key.
 */
public class ArticleReaderActivity extends TemplateReadingModeActivity implements View.OnKeyListener {

	/**
	 * Keys shared by the startActivity extras, onSaveInstanceState and setState. Within this class
	 * the title and issue ids are only written, never read.
	 */
	private static final String STATE_TITLE_ID = "title_id";
	private static final String STATE_ISSUE_ID = "issue_id";
	private static final String STATE_ARTICLE_ID = "article_id";
	private static final String STATE_CURRENT_ITEM = "current_item";

	private ReaderPagerAdapter adapter = null;
	private Reader reader = null;

	/**
	 * Set in onDestroy so that a late showSingleArticle call does nothing.
	 */
	private boolean destroyed = false;

	/**
	 * Holds the title whose locale still has to be given to the TTS engine. It returns to -1 once
	 * a matching title has been found.
	 */
	private int titleId = -1;
	private int articleId = -1;
	private int currentItem = -1;

	private AudioManager mAudioManager;
	private ComponentName mReceiverComponent;

	private Issue issue;

	/**
	 * Drives the cross-fade between the main pager and the secondary pager. It runs from 0 to 1 to
	 * show a single article and from 1 to 0 to hide it.
	 */
	private AnimatedValue pagerAnimator;

	private ActivityReaderBinding content;

	/**
	 * Each AutoDispose subscription made with this scope is disposed at the matching lifecycle
	 * event.
	 */
	public AndroidLifecycleScopeProvider scope = AndroidLifecycleScopeProvider.from(this);


	private ArticleReaderViewModel articleReaderViewModel;

	private AudioPlayerViewModel audioPlayerViewModel;

	private TitleManager titleManager;

	@SuppressLint("NotifyDataSetChanged")
	private void applyReaderThemeAttributes(final ReaderSettingsValues values) {
		int fgColor = values.getDisplayMode().getColor(DisplayMode.ColorType.foregroundColor, this);
		int barBg = values.getDisplayMode().getColor(DisplayMode.ColorType.barBackgroundColor, this);
		int normalBg = values.getDisplayMode().getColor(DisplayMode.ColorType.backgroundColor, this);

		findViewById(R.id.bottom_bar_divider).setBackgroundColor(ColorUtils.setAlpha(fgColor, 0.2f));
		findViewById(R.id.slider_bar_divider).setBackgroundColor(ColorUtils.setAlpha(fgColor, 0.2f));

		content.topBar.setBackgroundColor(barBg);
		content.navigationBar.setBackgroundColor(barBg);
		content.sliderBar.setBackgroundColor(normalBg);
		content.closeButton.setColor(fgColor);
		content.articleListOpenButton.setColor(fgColor);
		content.fontSettings.setColor(fgColor);
		content.playButton.setColorFilter(fgColor);
		content.pauseButton.setColorFilter(fgColor);
		content.forwardButton.setColorFilter(fgColor);
		content.rewindButton.setColorFilter(fgColor);
		content.ttsSpeedIndicator.setTextColor(fgColor);
		content.sectionNameLabel.setTextColor(fgColor);
		content.dotIndicator.setDefaultColor(fgColor);
		content.topBarDivider.setBackgroundColor(ColorUtils.setAlpha(fgColor, 0.2f));
		content.speedBar.getProgressDrawable().setColorFilter(fgColor, PorterDuff.Mode.MULTIPLY);
		content.speedBar.getThumb().setColorFilter(fgColor, PorterDuff.Mode.MULTIPLY);
		content.rateImageMinimum.setColor(fgColor);
		content.rateImageMaximum.setColor(fgColor);

		setNavbarVisible(values.isTtsEnabled() && !isShowingHtmlPage());
		content.articleList.setColorsForReaderSettings(values);
		applyThemeOnMiniAudioPlayer(values.getDisplayMode());
	}

	/**
	 * A display mode other than these three leaves the mini player's colours as they were.
	 */
	private void applyThemeOnMiniAudioPlayer(DisplayMode displayMode) {
		if (displayMode == DisplayMode.NORMAL) {
			content.minifiedAudioPlayer.applyThemeColor(R.color.normal_theme_mini_audio_player_background,
					R.color.normal_theme_mini_audio_player_foreground);
		} else if (displayMode == DisplayMode.INVERTED) {
			content.minifiedAudioPlayer.applyThemeColor(R.color.inverted_theme_mini_audio_player_background,
					R.color.inverted_theme_mini_audio_player_foreground);
		} else if (displayMode == DisplayMode.SEPIA) {
			content.minifiedAudioPlayer.applyThemeColor(R.color.sepia_theme_mini_audio_player_background,
					R.color.sepia_theme_mini_audio_player_foreground);
		}

	}

	private void fetchTitles() {
		// Runs on the IO scheduler, and only the result's error is inspected here.
		titleManager.loadTitles()
				.subscribeOn(Schedulers.io())
				.to(AutoDispose.autoDisposable(scope))
				.subscribe(result -> {
					Throwable error = result.error;
					if (error != null) {
						handleError(error);
					}
				});
	}

	private void handleError(Throwable error) {
		// An access-denied error becomes a bus event, and an IOException is logged. Any other
		// error is dropped.
		if (error instanceof HttpError.AccessDeniedError) {
			EventBus.getDefault().post(new AccessDeniedEvent(null, error.getMessage(), null));
		} else if (error instanceof IOException) {
			Logger.INSTANCE.error(error, "Error writing to file");
		}
	}

	private void hideSingleArticleViews() {
		// Shows the list button and the dots again, then fades back from the secondary pager to
		// the main one.
		content.articleListOpenButton.setVisibility(View.VISIBLE);
		content.dotIndicator.setVisibility(View.VISIBLE);

		pagerAnimator.from(1).to(0, 0.6).animate();
	}

	/**
	 * articleId must already have come from setState, because it is handed to the view model here.
	 * The media-button receiver registered here is unregistered in onDestroy.
	 */
	private void initVariables() {
		ViewModelProvider provider = new ViewModelProvider(this);
		articleReaderViewModel = provider.get(ArticleReaderViewModel.class);
		audioPlayerViewModel = provider.get(AudioPlayerViewModel.class);
		titleManager = TitleManagerImpl.getInstance();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mReceiverComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
		reader = new Reader(this);
		issue = getIssue();
		articleReaderViewModel.setInitialData(issue, articleId);
		audioPlayerViewModel.startObservingAudioState();
	}

	private void onArticleSelected(int selectedArticleId) {
		content.articleList.hideArticleList();
		int position = adapter.getItemPositionByArticleId(selectedArticleId);
		// The jump is made without animation. The HTML or reader view state is then updated
		// directly for the new position.
		content.viewPager.setCurrentItem(position, false);
		updateViewsForPagePosition(position);
	}

	private synchronized void onTitleListFetched(final List<Title> titles) {
		// Nothing is done once the language has been set. It is also skipped while titleId is
		// still -1, as it is before onCreate assigns it. If no title in the list matches, titleId
		// stays as it is, so a later emission can still set the language.
		if (titleId == -1) {
			return;
		}

		for (Title title : titles) {
			if (title.getId() == titleId) {
				TtsService.setLanguage(title.getLocale());
				titleId = -1;
				break;
			}
		}
	}

	private void setNavbarVisible(final boolean setVisible) {
		// A translation of 0 means the bar is shown, and a translation equal to its measured
		// height means it has slid away. For example, with a height of 120 and a current offset of
		// 0, hiding animates from 0 to 120 and then sets both bars to GONE.
		AnimatedValue animatedValue = new AnimatedValue() {
			@Override
			public void onValueUpdated(float value) {
				content.navigationBar.setTranslationY(value);
				content.sliderBar.setTranslationY(value);
				// Relayout on every frame so the reader layout follows the moving bars.
				findViewById(R.id.fragment_reader_layout).requestLayout();
			}
		};

		float ty = content.navigationBar.getTranslationY();
		if (setVisible) {
			content.navigationBar.setVisibility(View.VISIBLE);
			animatedValue.from(ty).to(0, 0.2).animate();
		} else if (ty != content.navigationBar.getMeasuredHeight()) {
			animatedValue.from(ty).to(content.navigationBar.getMeasuredHeight(), 0.2).addEndAction(() -> {
						content.sliderBar.setVisibility(View.GONE);
						content.navigationBar.setVisibility(View.GONE);
					})
					.animate();
			// Runs the pause listener, which shows play and stops the reader, whenever the bar is
			// hidden.
			content.pauseButton.callOnClick();
		}
	}

	private void setUpTtsControls() {
		content.forwardButton.setColorFilter(Color.rgb(72, 72, 72));
		content.rewindButton.setColorFilter(Color.rgb(72, 72, 72));

		Typeface tf = Font.LATO.getTypeface(this, FontWeight.REGULAR);
		content.ttsSpeedIndicator.setTypeface(tf);
		content.ttsSpeedIndicator.setClickable(true);
		content.ttsSpeedIndicator.setOnClickListener(v -> {
			View sliderBar = content.sliderBar;
			sliderBar.setVisibility(sliderBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		});

		// A hundred steps, which calculateSpeechSpeed maps onto a speed range.
		content.speedBar.setMax(100);
		content.speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Caches the rate from the latest progress change. The rate is applied, the reader
			// position reset and the preference saved only when the finger lifts, so this happens
			// once per drag.
			public float rate;

			// Sets the start rate of 1 from inside the expression and returns the listener itself.
			public SeekBar.OnSeekBarChangeListener init() {
				this.rate = 1f;
				return this;
			}

			@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
				TtsService.setSpeechRate(rate);
				reader.resetPos();
				Preferences.setSpeechRate(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
	            /* do nothing */
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            rate = calculateSpeechSpeed(progress);
            }
        }.init());

		// setProgress alone never calls onStopTrackingTouch, so the saved rate is passed to
		// TtsService directly on the next line.
		content.speedBar.setProgress(Preferences.getSpeechRate());
		TtsService.setSpeechRate(calculateSpeechSpeed(Preferences.getSpeechRate()));

		content.playButton.setOnClickListener(v -> {
			showPauseButton();
			reader.startReading();
		});
		content.pauseButton.setVisibility(View.GONE);
		content.pauseButton.setOnClickListener(v -> {
			showPlayButton();
			reader.stopReading();
		});
		content.rewindButton.setOnClickListener(v -> {
			// Only moves back when not on the first page. readTurnedPage then restarts speech if
			// the page really changed.
			int position = content.viewPager.getCurrentItem();
			if (position > 0) {
				content.viewPager.setCurrentItem(position - 1, true);
				readTurnedPage(position);
			}
		});
		content.forwardButton.setOnClickListener(v -> {
			int position = content.viewPager.getCurrentItem();
			if (position < adapter.getCount()) {
				content.viewPager.setCurrentItem(position + 1, true);
				readTurnedPage(position);
			}
		});

		// One listener is shared by both rate buttons. A touch steps once, and holding the button
		// repeats the step every 100 ms after 500 ms. Holding for 1.5 s gives 1 + 11 steps. The
		// progress is clamped to 0..max.
		final View.OnTouchListener repeatedStep = new View.OnTouchListener() {

			private Timer timer = null;

			private void stepSpeedbar(final View view) {
				int progress = content.speedBar.getProgress();
				if (view.equals(content.rateImageMinimum)) {
					progress = Math.max(0, content.speedBar.getProgress() - 1);
				} else if (view.equals(content.rateImageMaximum)) {
					progress = Math.min(content.speedBar.getMax(), content.speedBar.getProgress() + 1);
				}
				content.speedBar.setProgress(progress);
				float speed = calculateSpeechSpeed(progress);
				TtsService.setSpeechRate(speed);
				reader.resetPos();
				Preferences.setSpeechRate(progress);
			}

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						stepSpeedbar(v);
						// Cancels any timer still running so that two repeat timers never run at
						// once.
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						timer = new Timer();
						// Keeps stepping while the button is held down
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								// TimerTask runs on a background thread, so each step is posted to
								// the main thread before it touches views.
								Dispatch.async.main(() -> stepSpeedbar(v));
							}
						};
						timer.schedule(timerTask, 500L, 100L);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						timer.cancel();
						timer.purge();
						timer = null;
						break;
				}
				return true;
			}
		};

		content.rateImageMinimum.setOnTouchListener(repeatedStep);
		content.rateImageMaximum.setOnTouchListener(repeatedStep);
	}

	/**
	 * Must run after issue.createPages, because the adapter is built from the issue's pages.
	 */
	private void setUpViews() {
		viewPager = content.viewPager;

		pagerAnimator = new AnimateBetweenPagers(content.viewPager, content.secondaryViewPager);

		MiniAudioPlayerHostScrollListener onScrollListener = new MiniAudioPlayerHostScrollListener(content.minifiedAudioPlayer);
		SingleFragmentAdapter singleFragmentAdapter = new SingleFragmentAdapter(getSupportFragmentManager(), onScrollListener);
		content.secondaryViewPager.setAdapter(singleFragmentAdapter);

		adapter = new ReaderPagerAdapter(
			this,
			getSupportFragmentManager(),
			getContextIssue(),
			issue,
			reader,
			onScrollListener
		);

		// Reconciles the two ids. If currentItem is -1 and articleId is 42, the position comes
		// from article 42. If only currentItem is known, the article comes from that position. If
		// both or neither are known, articleId is taken from the first page's article, when it has
		// one.
		if (currentItem == -1 && articleId != -1) {
			currentItem = adapter.getItemPositionByArticleId(articleId);
		} else if (currentItem != -1 && articleId == -1) {
			articleId = adapter.getArticleIdByItemPosition(currentItem);
		} else {
			List<PageInfo> pageInfo = issue.getPages(shouldIncludeSections());
			if (pageInfo.size() > 0 && pageInfo.get(0).getPage().getArticle() != null) {
				articleId = pageInfo.get(0).getPage().getArticle().getId();
			}
		}
		content.dotIndicator.setNumberOfDots(adapter.getCount());
		// Keeps two pages on each side of the current one alive.
		content.viewPager.setOffscreenPageLimit(2);
		content.viewPager.addOnPageChangeListener(new OnArticlePageChangeListener(this, content.viewPager));
		// An IllegalStateException here is swallowed. onResume later reattaches the adapter if the
		// pager does not hold it.
		try {
			content.viewPager.setAdapter(adapter);
			updateCurrentViewPagerItem();
		}
		catch (IllegalStateException e) {}

		content.articleListOpenButton.setOnClickListener(v -> content.articleList.displayList());
		content.closeButton.setOnClickListener(v -> onBackPressed());

		setUpTtsControls();

		// In secondary reading mode the close button shows a padded chevron.
		if (isSecondaryReadingMode()) {
			int padding = (int) getResources().getDimension(R.dimen.close_button_chevron_padding);
			content.closeButton.setPadding(padding, padding, padding, padding);
			content.closeButton.setImageResource(R.drawable.ic_chevron);
		}

		content.fontSettings.setOnClickListener(v -> {
			FragmentManager fragmentManager = getSupportFragmentManager();
			String tag = ReaderSettingsDialog.TAG;
			// Checks the tag first so that repeated taps never stack a second settings dialog.
			if (fragmentManager.findFragmentByTag(tag) == null) {
				new ReaderSettingsDialog().show(getSupportFragmentManager(), tag);
			}
		});
		// The callback type expects a return value, hence the null.
		content.minifiedAudioPlayer.setOnControlButtonClicked(() -> {
			audioPlayerViewModel.controlButtonClicked();
			return null;
		});
		content.minifiedAudioPlayer.setOnCloseButtonClicked(() -> {
			audioPlayerViewModel.closeAudioButtonClicked();
			return null;
		});

		audioPlayerViewModel.getUiState().observe(this, model -> content.minifiedAudioPlayer.updatePlayerModel(model));
	}

	private void showPauseButton() {
		content.playButton.setVisibility(View.GONE);
		content.pauseButton.setVisibility(View.VISIBLE);
	}

	private void showPlayButton() {
		content.playButton.setVisibility(View.VISIBLE);
		content.pauseButton.setVisibility(View.GONE);
	}

	/**
	 * While reading aloud, a page that rewind or forward turned to is read from its start.
	 */
	private void readTurnedPage(int previousPosition) {
		// Restarts speech only while reading, and only if the current item differs from the
		// position before the turn.
		if (isReading() && content.viewPager.getCurrentItem() != previousPosition) {
			reader.startReading();
		}
	}

	private void showSingleArticleViews() {
		// Makes the secondary pager visible and hides the dots and the list button before the fade
		// from 0 to 1.
		content.secondaryViewPager.setVisibility(View.VISIBLE);
		content.dotIndicator.setVisibility(View.GONE);
		content.articleListOpenButton.setVisibility(View.GONE);

		pagerAnimator.from(0).to(1, 0.6).animate();
	}

	public static void startActivity(final FragmentActivity activity,
									 final IssueIdentifier issueIdentifier,
									 final Issue contextIssue,
									 final int articleId) {
		// The extras carry both issue identifiers and the article id, which setState reads. The
		// result uses request code 1, and onBackPressed may put the final article id into it.
		Bundle extras = new Bundle();
		IssueContainer.putExtras(extras, issueIdentifier, contextIssue.getIdentifier());
		extras.putInt(STATE_ARTICLE_ID, articleId);

		Intent intent = new Intent(activity, ArticleReaderActivity.class);
		intent.replaceExtras(extras);
		activity.startActivityForResult(intent, 1);
	}

	private void updateCurrentViewPagerItem() {
		// A currentItem of -1 is clamped to 0. The view model is then told which article is shown.
		int position = Math.max(currentItem, 0);
		content.viewPager.setCurrentItem(position, false);
		content.dotIndicator.setCurrentDot(position, true);
		currentlyDisplayedArticleChanged(adapter.getArticleIdByItemPosition(position));
		updateViewsForPagePosition(position);
	}

	private void updateViewsForPagePosition(final int position) {
		// A fragment of any other type leaves the bars and the font button unchanged.
		BaseFragment fragment = adapter.getItem(position);
		if (fragment instanceof HtmlViewPageFragment) {
			onHtmlPageDisplayed();
		} else if (fragment instanceof ReaderPageFragment) {
			onReaderPageDisplayed();
		}
	}

	private boolean isShowingHtmlPage() {
		return adapter.getItem(content.viewPager.getCurrentItem()) instanceof HtmlViewPageFragment;
	}

	public void autoStep() {
		// Advances one page with animation.
		int currentPos = content.viewPager.getCurrentItem();
		if (currentPos < adapter.getCount()) {
			content.viewPager.setCurrentItem(currentPos + 1, true);
		}
	}

	/**
	 * Updates the speed label as a side effect, even when the call only restores a saved rate.
	 * With a max of 100, progress 0 gives 2^-2 = "0.25x", 50 gives 2^0 = "1x", 75 gives "2x", and
	 * 10 gives 2^-1.6 ≈ "0.33x". "#.##" drops trailing zeros.
	 */
	public float calculateSpeechSpeed(final int sliderProgress) {
		float steps = content.speedBar.getMax();
		float relativeProgressValue = sliderProgress / steps;
		// Maps the slider range onto speeds from 2^-2 to 2^2
		float newSpeed = (float) Math.pow(2, relativeProgressValue * 4 - 2);

		DecimalFormat df = new DecimalFormat("#.##");
		String text = df.format(newSpeed) + "x";
		content.ttsSpeedIndicator.setText(text);

		return newSpeed;
	}

	@Override
	public int getCurrentArticleId() {
		// Returns -1 before the views exist, and also for a page that has no article.
		if (content.viewPager == null || adapter == null) {
			return -1;
		}

		PageInfo currentPage = adapter.getPage(content.viewPager.getCurrentItem());

		if (currentPage == null) {
			return -1;
		} else if (currentPage.getPage().getArticle() == null) {
			return -1;
		} else {
			return currentPage.getPage().getArticle().getId();
		}
	}

	public boolean isSecondaryReadingMode() {
		// True only when the issue's default view is replica and the issue actually has a replica.
		return IssueUtil.INSTANCE.determineDefaultView(getIssue()) == ReadingMode.REPLICA && getIssue().hasReplica();
	}

	@Override
	public boolean isSharingAllowed() {
		// Sharing needs a non-null issue, the superclass's permission, a shareable issue, and a
		// title that allows article sharing.
		Issue issue = getIssue();
		if (issue == null) {
			return false;
		}

		return super.isSharingAllowed() && issue.isShareable()
				&& IssueTitleFinder.INSTANCE.getAndSaveTitleForIssue(issue).isArticleSharingAllowed();
	}

	@Override
	public void onBackPressed() {
		if (content.secondaryViewPager.getVisibility() == View.VISIBLE) {
			this.hideSingleArticleViews();
			return;
		}
		PageInfo pageInfo = null;
		PagerAdapter pagerAdapter = content.viewPager.getAdapter();
		if (pagerAdapter != null) {
			pageInfo = ((ReaderPagerAdapter) pagerAdapter).getPage(content.viewPager.getCurrentItem());
		}

		if (content.articleList.isOpen()) {
			content.articleList.hideArticleList();
		} else {
			Intent returnIntent = new Intent();
			if (pageInfo != null && pageInfo.getPage().isArticle()) {
				returnIntent.putExtra("articleId", pageInfo.getPage().getArticle().getId());
			}

			setResult(RESULT_OK, returnIntent);
			super.onBackPressed();
		}
	}

	private boolean shouldIncludeSections() {
		// Sections are included in every reading mode except replica. Only setUpViews' fallback
		// uses this.
		return !(IssueUtil.INSTANCE.getReadingMode(issue) == ReadingMode.REPLICA);
	}

	private void setSectionName(String sectionName) {
		content.sectionNameLabel.setText(sectionName.toUpperCase());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		content = ActivityReaderBinding.inflate(getLayoutInflater());
		setContentView(content.getRoot());

		if (savedInstanceState != null) {
			setState(savedInstanceState);
		} else {
			// On a fresh start the extras may be null, which setState ignores.
			setState(getIntent().getExtras()); //might be null
		}

		super.init();
		initVariables();

		// This subscription is set up before titleId is assigned, so an emission that arrives
		// straight away is ignored by onTitleListFetched.
		titleManager.observeTitles()
				.to(AutoDispose.autoDisposable(scope))
				.subscribe(this::onTitleListFetched);

		titleId = issue.getTitleId();

		fetchTitles();

		List<TemplateInfo> templates = TemplateInfoDataSource.getTemplateInfoList(issue.getTitleId());

		issue.setTemplateInfoList(templates);
		issue.createPages();

		setUpViews();

		ReaderSettingsValues values = ReaderSettingsDialog.getValues(this);
		applyReaderThemeAttributes(values);

		if (reader != null && isReading()) {
			reader.startReading();
		}
		articleReaderViewModel.getArticleListState()
				.to(AutoDispose.autoDisposable(scope))
				.subscribe(state -> content.articleList.listState(state));
		articleReaderViewModel.getCurrentlySelectedArticleId()
				.to(AutoDispose.autoDisposable(scope))
				.subscribe(this::onArticleSelected);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;

		mAudioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);

		if (reader != null) {
			reader.stopReading();
		} else {
			TtsService.stopTtsOnly();
		}
	}

	public void onEventMainThread(final MediaButtonEvent event) {
		// Toggles play and pause on the main thread. The sticky event is then removed so it is not
		// delivered again to a later subscriber.
		Dispatch.async.main(() -> {
			if (reader.isReading()) {
				showPlayButton();
				reader.stopReading();
			} else {
				showPauseButton();
				reader.startReading();
			}
			EventBus.getDefault().removeStickyEvent(event);
		});
	}

	/**
	 * Hiding the bar also pauses reading through setNavbarVisible. The font button fades out and
	 * is disabled only after the fade ends.
	 */
	public void onHtmlPageDisplayed() {
		setNavbarVisible(false);
		content.fontSettings.animate().alpha(0).withEndAction(() -> {
			content.fontSettings.setEnabled(false);
			content.fontSettings.setVisibility(View.INVISIBLE);
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * for headset button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			if (reader.isReading()) {
				showPlayButton();
				reader.stopReading();
			} else {
				showPauseButton();
				reader.startReading();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setState(intent.getExtras());
	}

	@Override
	public void onPause() {
		super.onPause();
		currentItem = content.viewPager.getCurrentItem();
	}

	public void onReaderPageDisplayed() {
		// A reader page shows the bar only when TTS is on. The font button is enabled and made
		// visible before it fades in.
		ReaderSettingsValues values = ReaderSettingsDialog.getValues(this);
		setNavbarVisible(values.isTtsEnabled());
		content.fontSettings.animate().alpha(1).withStartAction(() -> {
			content.fontSettings.setEnabled(true);
			content.fontSettings.setVisibility(View.VISIBLE);
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Dispatch.after(100).main(() -> {
			try {
				if (adapter == null && reader != null) {
					adapter = new ReaderPagerAdapter(this, getSupportFragmentManager(), getContextIssue(), getIssue(),
							reader, new MiniAudioPlayerHostScrollListener(content.minifiedAudioPlayer));
				}
				if (adapter != null && content.viewPager != null && content.viewPager.getAdapter() != adapter) {
					content.viewPager.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					updateCurrentViewPagerItem();
				}
				if (content.viewPager != null) {
					int position = content.viewPager.getCurrentItem();
					updateSectionInfo(position);
					content.dotIndicator.setCurrentDot(position, true);
				}
			} catch (IllegalStateException e) {}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (getIssue() != null) {
			outState.putInt(STATE_TITLE_ID, getIssue().getTitleId());
			outState.putString(STATE_ISSUE_ID, getIssue().getId());
		}
		if (articleId != -1) {
			outState.putInt(STATE_ARTICLE_ID, articleId);
		}
		currentItem = content.viewPager.getCurrentItem();
		outState.putInt(STATE_CURRENT_ITEM, currentItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setCurrentArticleId(int articleId) {
		List<PageInfo> pages = getIssue().getArticlePages(articleId);
		if (pages.isEmpty()) {
			return;
		}
		content.viewPager.setCurrentItem(pages.get(0).getPosition());
	}

	@Override
	public void setCurrentPage(int page, boolean smoothScroll) {
		super.setCurrentPage(page, smoothScroll);
		updateViewsForPagePosition(page);

	}

	@Override
	public void setState(Bundle state) {
		if (state == null) {
			return;
		}
		super.setState(state);

		if (state.containsKey(STATE_ARTICLE_ID)) {
			articleId = state.getInt(STATE_ARTICLE_ID);

			if (articleId != -1 && adapter != null) {
				currentItem = adapter.getItemPositionByArticleId(articleId);
				updateCurrentViewPagerItem();
			}
		}

		if (state.containsKey(STATE_CURRENT_ITEM)) {
			currentItem = state.getInt(STATE_CURRENT_ITEM);
		}
	}

	/**
	 * Shows an indeterminate progress dialog while the share job runs. The job receives both a
	 * plain dismiss and onShared. onShared dismisses the dialog and, if it has a string argument,
	 * shows it in a snackbar for 3000 ms.
	 */
	public void shareArticle(Article article) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(se.synenia.media.reader.base.R.string.retrieving_share_url));
		progressDialog.show();

		ParametrizedRunnable<String> onShared = new ParametrizedRunnable<String>() {
			@Override
			public void run() {
				progressDialog.dismiss();
				if (hasArgs()) {
					SnackBarHelper.showSnackBar(getArgs(), 3000);
				}
			}
		};

		ApiRequestHandler.postRequest(new ShareArticleJob(
				this,
				getIssue().getId(),
				article.getId(),
				progressDialog::dismiss,
				onShared
		));
	}

	public void showSingleArticle(Article articleToDisplay) {
		// Each call builds a fresh single-article adapter. The pager starts at alpha 0 and is then
		// faded in by pagerAnimator.
		if (destroyed) {
			return;
		}

		content.secondaryViewPager.setAlpha(0);
		SingleFragmentAdapter adapter =
				new SingleFragmentAdapter(
						getSupportFragmentManager(),
						new MiniAudioPlayerHostScrollListener(content.minifiedAudioPlayer)
				);
		adapter.setArticle(getContextIssue(), getIssue(), articleToDisplay, reader, this);
		showSingleArticleViews();
		content.secondaryViewPager.setAdapter(adapter);
		content.secondaryViewPager.invalidate();
	}

	public void stopPlayback() {
		// Resets the buttons to play, so isReading turns false, and stops the reader.
		showPlayButton();
		reader.stopReading();
	}

	public void updateSectionInfo(final int position) {
		// A position with no page or no section leaves the label and the dot colour unchanged.
		// Otherwise the dots take the section's primary colour.
		PageInfo pageInfo = adapter.getPage(position);
		if (pageInfo == null) {
			return;
		}

		Section section = pageInfo.getPage().getSection();
		if (section == null) {
			return;
		}

		setSectionName(section.getName().toUpperCase());
		content.dotIndicator.setSelectedColor(ColorMapperKt.getPrimaryColor(section));
	}

	public void onEventMainThread(final ReaderTextSettingsChangedEvent event) {
		applyReaderThemeAttributes(event.values);
	}

	public void onEventMainThread(Reader.UrlSpanClickedEvent event) {
		// Only switches the button to play and reports the opened URL. stopReading is not called
		// here.
		showPlayButton();
		Analytics.sendExternalUrlOpen(this, getIssue(), event.url);
	}

	public void currentlyDisplayedArticleChanged(int displayedArticleId) {
		articleReaderViewModel.articleDisplayed(displayedArticleId);
	}

	public DotIndicator dotIndicator() {
		return content.dotIndicator;
	}

	public boolean isReading() {
		// Speech counts as playing exactly while the pause button is visible.
		return content.pauseButton.getVisibility() == View.VISIBLE;
	}
}
