/*
 * Advances a ViewPager2 on a timer and pauses while the user drags. Every request goes into the
 * interactions subject as a LoopInteraction, and switchMap keeps only the newest. A forced or
 * reset request emits its page and starts loopTimer, a plain page request emits only that page,
 * and LOOP_STOP emits nothing, which cancels any running timer. The subscriber then gates each
 * page by realCount and interactionCounter before setting currentItem. Page callbacks, adapter
 * changes, window attach and detach, and timePerPage all feed this one subject, which every
 * constructor wires up through initView.
 */
package com.solsaren.poweredby.ui.common.pager

/**
 * With fewer real pages than this, pages from the stream are dropped and counted instead of shown.
 */
private const val CIRCULAR_MIN_ITEM_COUNT = 2
private const val DEFAULT_TIME_PER_PAGE_VALUE = 4000L

class LoopRecyclerViewPager : ViewPager2 {

    private val disposables = CompositeDisposable()

    private var interactions: PublishSubject<LoopInteraction> = PublishSubject.create()

    private var timeBetweenPages = DEFAULT_TIME_PER_PAGE_VALUE
    private var anim = LOOP_ANIMATION
    private var lastUsedInteraction = System.currentTimeMillis()
    private var resetInteractionCount: Boolean = false
    private var interactionCounter = 0
    /**
     * Number of real pages taken from the adapter, or -1 with no adapter. It is read by loopTimer
     * and by the subscriber's gate.
     */
    private var realCount = 0

    var isDebugMode: Boolean = false
        set(value) {
            field = value
        }

    private var recyclerStateChangeCallback: OnPageChangeCallback =
        object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Only whether takeIf returns null matters here; it filters out NO_POSITION, and
                // the value passed to let goes unused.
                RecyclerView.NO_POSITION.takeIf { position != RecyclerView.NO_POSITION }?.let {
                    interactions.onNext(
                        LoopInteraction(
                            page = position.getPage(adapter!!.itemCount),
                            autoStart = !resetInteractionCount,
                            description = "Adapter: onPageSelected $position"
                        )
                    )
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // This stays true while the pager sits between two pages, so emissions made
                // mid-drag stop the loop and a settled page restarts it.
                resetInteractionCount = positionOffset != 0f

                // Mid-scroll this sends LOOP_STOP, which cancels the timer. At offset 0 it sends a
                // forced page instead, which re-emits that page and starts a fresh timer.
                interactions.onNext(
                    LoopInteraction(
                        page = if (resetInteractionCount) LOOP_STOP else position.getPage(realCount),
                        autoStart = !resetInteractionCount,
                        force = !resetInteractionCount,
                        description = "Adapter: onPageScrolled $position $positionOffset"
                    )
                )
            }
        }

    private var pageInteractionListener: OnPageChangeCallback =
        object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Runs only when the scroll state is idle, and sends a plain request that sets the
                // page without starting a timer.
                if (lastPageScrollState == SCROLL_STATE_IDLE) {
                    RecyclerView.NO_POSITION.takeIf { position != RecyclerView.NO_POSITION }?.let {
                        interactions.onNext(
                            LoopInteraction(
                                page = position.getPage(adapter!!.itemCount),
                                description = "onPageSelected"
                            )
                        )
                    }
                }
            }
        }

    /**
     * Every page conversion goes through the two-argument getPage, with the current animation's
     * buffer.
     */
    private fun Int.getPage(pageCount: Int) = getPage(pageCount, anim.buffer)

    var timePerPage: Long
        get() = timeBetweenPages
        set(value) {
            timeBetweenPages = value
            // The restart emits a forced request at the current item, so the new interval applies
            // at once.
            restart()
        }

    var pageChangeListener: LoopPageChangeListener? = null

    var dotsIndicatorOnScrolled: ((Int, Int, Float) -> Unit)? = null

    fun setup(anim: Animation, repeatOnInteraction: Boolean) {
        this.anim = anim
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView(): LoopRecyclerViewPager {
        val pagerInteractions = PublishSubject.create<LoopInteraction>()
        // Each new interaction disposes the inner stream of the one before, so only the latest
        // timer or page reaches the subscriber.
        interactions
            .mergeWith(pagerInteractions.debounce(300, TimeUnit.MILLISECONDS))
            .mergeWith(pagerInteractions.take(1))
            .compose { upstream ->
                upstream.switchMap { interaction ->
                    logw("switchMap :: $interaction :: ${interaction.page} ")
                    when {
                        interaction.reset || interaction.force || interaction.page == LOOP_RESET -> {
                            logw("switchMap :: force :: ${interaction.description}")
                            // LOOP_RESET carries no page, so one is derived from the adapter's
                            // item count and real count. With no adapter no page is emitted, but
                            // the timer still starts.
                            val page = interaction.page.takeIf { it != LOOP_RESET }
                                ?: adapter?.itemCount
                                    ?.getPage(adapter?.realCount ?: 0, anim.buffer)
                            val action = loopTimer(interaction.reset, interaction.description)
                            // Cleared so that later onPageSelected requests carry autoStart true
                            // again.
                            resetInteractionCount = false

                            Observable
                                .merge(
                                    if (page == null) Observable.empty()
                                    else Observable.just(page),
                                    action
                                )
                        }
                        interaction.page != LOOP_STOP -> {
                            logw("switchMap :: from queue :: ${interaction.description} :: ${interaction.page}")
                            // The delayed empty emits nothing; it only keeps the inner stream open
                            // for interaction.delay ms.
                            Observable.merge(
                                Observable.just(interaction.page),
                                Observable.empty<Int>().delay(interaction.delay, MILLISECONDS)
                            )
                        }
                        else -> {
                            logw("switchMap :: stop :: ${interaction.description}")
                            // This emits nothing, so its only effect is that switchMap drops the
                            // previous timer.
                            Observable.merge(
                                Observable.empty<Int>(),
                                Observable.empty()
                            )
                        }
                    }

                }
            }
            .subscribe { page ->
                when {
                    // With under two real pages, each page is dropped and the counter grows.
                    realCount < CIRCULAR_MIN_ITEM_COUNT -> {
                        logw("Subscribe :: interactionCounter :: $interactionCounter page: $page :: SKIPPED :: $realCount")
                        interactionCounter++
                    }
                    // With more than two real pages, a positive counter swallows one page per
                    // unit. Exactly two real pages fall through to the else branch.
                    interactionCounter > 0 && adapter?.realCount ?: 0 > CIRCULAR_MIN_ITEM_COUNT -> {
                        interactionCounter--
                        logw("Subscribe :: interactionCounter :: $interactionCounter page: $page :: SKIPPED")
                    }
                    else -> {
                        // The counter goes down but never below 0, and currentItem is set only
                        // when it changes.
                        interactionCounter =
                            (interactionCounter - 1).takeIf { it > 0 } ?: kotlin.run { 0 }
                        logw("Subscribe :: interactionCounter :: $interactionCounter page: $page")
                        if (currentItem != page) currentItem = page
                    }
                }
            }
            .also { disposables.add(it) }
        // Seeds the stream with a forced page 0, so the timer runs from construction on.
        interactions.onNext(LoopInteraction(page = 0, autoStart = false, force = true))
        registerOnPageChangeCallback(recyclerStateChangeCallback)
        registerOnPageChangeCallback(pageInteractionListener)
        return this
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        // stop() cancels the current timer. A non-empty adapter then gets a reset request at page
        // 0, so loopTimer skips no ticks.
        realCount = adapter?.realCount ?: -1
        stop()
        if (interactionCounter > 0) {
            logw("setAdapter :: interactionCounter skipped :: $interactionCounter")
        } else realCount.takeIf { it > 0 }?.let {
            interactionCounter = 0
            interactions.onNext(
                LoopInteraction(
                    page = 0,
                    autoStart = false,
                    description = "setAdapter",
                    reset = true
                )
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (realCount > 0) restart("attach")
    }

    override fun onDetachedFromWindow() {
        // Sends LOOP_STOP, which cancels the running timer.
        stop()
        super.onDetachedFromWindow()
    }

    fun stop() {
        interactionCounter = 0
        interactions.onNext(
            LoopInteraction(
                page = LOOP_STOP,
                autoStart = false,
                description = "stop"
            )
        )
    }

    /**
     * Emits the current item as a forced request. The page stays the same, and the new timer's
     * skip is based on currentItem.
     */
    private fun restart(description: String = "restart") {
        interactionCounter = 0
        interactions.onNext(
            LoopInteraction(
                page = currentItem,
                autoStart = true,
                force = true,
                description = description
            )
        )
    }
    /**
     * Ticks every timeBetweenPages ms. fromIterable emits all indices at once, so each tick pairs with count-1.
     * Scan then counts up from there, so realCount 3 gives 2, 3, 4, ... With one page it stays 0,
     * and with 0 or fewer it emits nothing.
     */
    private fun loopTimer(reset: Boolean, description: String): @NonNull Observable<Int> {
        lastUsedInteraction = System.currentTimeMillis()

        // fromCallable reads realCount only when subscribed, so it sees the count at the time the
        // timer starts.
        return Observable.fromCallable {
            logw("loopTimer :: $reset $description")
            realCount
        }.flatMap { count ->
            Observable
                .combineLatest(
                    Observable.interval(timeBetweenPages, MILLISECONDS),
                    Observable.fromIterable((0..(count - 1)).asIterable()),
                    BiFunction<Long, Int, Int> { _, i -> i }
                )
        }
            .scan { userState: Int, initialState: Int ->
                logw("scan $userState >> $initialState $description")
                (userState + 1).takeIf { initialState > 0 } ?: 0
            }
            .compose<Int> { stream ->
                var skipNumber = currentItem + 1

                if (reset || skipNumber > realCount) skipNumber = 0
                logw("skipNumber :: $reset :: $skipNumber")

                stream.skip(skipNumber.toLong())
            }
    }

    private fun scrollToPage(page: Int) {
        if (lastPageScrollState == SCROLL_STATE_IDLE) RecyclerView.NO_POSITION.takeIf { page != RecyclerView.NO_POSITION }
            ?.let {
                setCurrentItem(it, true)
            }
    }

    fun getAdapterOrNull(): RecyclerView.Adapter<*>? = adapter
}
