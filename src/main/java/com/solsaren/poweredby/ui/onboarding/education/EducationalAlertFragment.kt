/*
 * Shows an educational alert, fetched by id, in one of two layouts picked by its type: a paged
 * card with image and description pagers, or a scrolling list. onViewCreated sets up the list
 * adapter and the nav bar clicks, sizes the pagers after layout, and subscribes three observers to
 * the view model's LiveData. Only then does it ask the view model to fetch the alert. Nav, primary
 * button and last-page actions go through the view model, whose callbacks tell a listener (parent
 * fragment or host context) to dismiss.
 */
package com.solsaren.poweredby.ui.onboarding.education

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.common.pager.PagerFragment
import com.solsaren.poweredby.ui.program_education.EducationAlertListContentAdapter
import dosh.core.model.EducationAlertType
import android.widget.TextView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.ui.common.BouncingDotsView

/**
 * Each of these accessors calls requireView().findViewById on every access, so using one before
 * the view exists or after it is destroyed throws IllegalStateException.
 */
private val EducationalAlertFragment.navBar: NavigationBarLayout get() = requireView().findViewById<NavigationBarLayout>(R.id.navBar)
private val EducationalAlertFragment.navBarLeftActionText: TextView get() = requireView().findViewById<TextView>(R.id.navBarLeftActionText)
private val EducationalAlertFragment.navBarRightActionText: TextView get() = requireView().findViewById<TextView>(R.id.navBarRightActionText)
private val EducationalAlertFragment.cardContent: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.cardContent)
private val EducationalAlertFragment.txtTitle: TextView get() = requireView().findViewById<TextView>(R.id.txtTitle)
private val EducationalAlertFragment.contentPager: ViewPager get() = requireView().findViewById<ViewPager>(R.id.contentPager)
private val EducationalAlertFragment.descriptionPager: ViewPager get() = requireView().findViewById<ViewPager>(R.id.descriptionPager)
private val EducationalAlertFragment.additionalInfoTextOnPage: TextView get() = requireView().findViewById<TextView>(R.id.additionalInfoTextOnPage)
private val EducationalAlertFragment.cardListContainer: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.cardListContainer)
private val EducationalAlertFragment.listTitle: TextView get() = requireView().findViewById<TextView>(R.id.listTitle)
private val EducationalAlertFragment.listSubTitle: TextView get() = requireView().findViewById<TextView>(R.id.listSubTitle)
private val EducationalAlertFragment.listContent: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.listContent)
private val EducationalAlertFragment.additionalInfoText: TextView get() = requireView().findViewById<TextView>(R.id.additionalInfoText)
private val EducationalAlertFragment.listPrimaryBtn: TextView get() = requireView().findViewById<TextView>(R.id.listPrimaryBtn)
private val EducationalAlertFragment.alertLoadingLoadingDots: BouncingDotsView get() = requireView().findViewById<BouncingDotsView>(R.id.alertLoadingLoadingDots)

internal class EducationalAlertFragment(
    private val viewModelFactory: ViewModelProvider.Factory
) : PagerFragment(R.layout.dosh_fragment_educational_alert) {

  // Implemented by the parent fragment or the host, which onAttach finds and stores in listener;
  // it is told when the alert should close.
  interface EducationalAlertListener {
    fun onShouldDismiss()
  }

  // Read on first use (the fetch in onViewCreated) and cached; missing arguments or a missing key
  // throw instead of fetching with no id.
  private val alertId: String by lazy {
    arguments?.getString(EducationalAlertDialogFragment.ARG_ALERT_ID) ?: throw IllegalStateException("No alertId found.")
  }
  // Scoped to this fragment and built by the injected factory.
  internal val viewModel: EducationalAlertViewModel by viewModels { viewModelFactory }
  internal var listener: EducationalAlertListener? = null

  // Assigned in onViewCreated before uiModel is observed, because the list branch of
  // uiModelObserver calls updateData on it.
  private lateinit var alertListContentListAdapter: EducationAlertListContentAdapter
  // A null model is ignored, so the current views stay as they are until a real model arrives.
  private val uiModelObserver = Observer<EducationalAlertUiModel?>(fun(uiModel) {
    val safeUiModel = uiModel ?: return
    withViews {
      // PAGINATION builds fresh pager adapters on every emission; images and title/description
      // pairs come from the same list, so page n of both pagers shows the same item.
      if (safeUiModel.type == EducationAlertType.PAGINATION) {
        cardListContainer.gone()
        cardContent.visible()
        alertLoadingLoadingDots.gone()
        val rightNavActionButton = safeUiModel.rightNavActionButton
        navBarRightActionText.text = rightNavActionButton?.title
        txtTitle.text = safeUiModel.title
        setContentAdapter(ContentAdapter(childFragmentManager, safeUiModel.alertListContent.map { it.image }))
        setDescriptionAdapter(DescriptionAdapter(context, safeUiModel.alertListContent.map { Pair(it.title, it.description) }))
        setButtonTitles(safeUiModel.buttonTitles)
        if (safeUiModel.additionalInfo != null) {
          additionalInfoTextOnPage.visible()
          additionalInfoTextOnPage.setFormattedText(safeUiModel.additionalInfo)
        } else {
          additionalInfoTextOnPage.gone()
        }
      } else {
        // Every type other than PAGINATION uses the list layout; title, subtitle and extra info
        // are each hidden when null rather than shown empty.
        cardContent.gone()
        cardListContainer.visible()
        if (safeUiModel.title != null) {
          listTitle.visible()
          listTitle.text = safeUiModel.title
        } else {
          listTitle.gone()
        }

        if (safeUiModel.subTitle != null) {
          listSubTitle.visible()
          listSubTitle.text = safeUiModel.subTitle
        } else {
          listSubTitle.gone()
        }

        if (safeUiModel.additionalInfo != null) {
          additionalInfoText.visible()
          additionalInfoText.setFormattedText(safeUiModel.additionalInfo)
        } else {
          additionalInfoText.gone()
        }

        alertListContentListAdapter.updateData(safeUiModel.alertListContent)
      }

      // Applies to both layouts; a null button leaves the text null.
      navBarLeftActionText.text = safeUiModel.leftNavActionButton?.title

      val primaryTitle = safeUiModel.primaryNavActionButton?.title
      if (primaryTitle != null) {
        listPrimaryBtn.visible()
        listPrimaryBtn.text = primaryTitle
      } else {
        listPrimaryBtn.gone()
      }

      // Set again on each emission, replacing the earlier listener; dismissal happens only if the
      // view model runs the callback.
      listPrimaryBtn.setOnClickListener {
        viewModel.onPrimaryActionClick {
          listener?.onShouldDismiss()
        }
      }
    }
  })

  // Nulls are skipped, and if Voyage.instance is null the safe call does nothing.
  private val errorDataObserver = Observer<ErrorAlertData?>(fun(alertData) {
    alertData ?: return
    // navigate to the error modal
    Voyage.instance?.setSailTo(Destination.ErrorModal(alertData))
  })

  // Toggles the image pager on its own, apart from the uiModel layout choice.
  private val showContentPagerObserver = Observer<Boolean> { shouldShow ->
    withViews {
      if (shouldShow) {
        contentPager.visible()
      } else {
        contentPager.gone()
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    alertListContentListAdapter = EducationAlertListContentAdapter(requireContext(), emptyList())
    listContent.adapter = alertListContentListAdapter

    with(view.findViewById<NavigationBarLayout>(R.id.navBar)) {
      // Both sides pass a dismiss callback and leave the view model to decide whether to call it.
      setLeftContainerClickListener { viewModel.onLeftNavActionClick { listener?.onShouldDismiss() } }
      setRightContainerClickListener { viewModel.onRightNavActionClick { listener?.onShouldDismiss() } }
    }

    // size the pagers relative to the card height once it is laid out
    cardContent.doOnLayout {
      // Worked example: a card laid out at 1000 px gives the content pager 400 px and the
      // description pager 300 px, and then the card goes to WRAP_CONTENT so it fits its children.
      // doOnLayout runs the block only once.
      val maxHeight = cardContent.height
      contentPager.updateLayoutParams<ViewGroup.LayoutParams> { this.height = (maxHeight * .40).toInt() }
      descriptionPager.updateLayoutParams<ViewGroup.LayoutParams> { this.height = (maxHeight * .30).toInt() }
      cardContent.updateLayoutParams<ViewGroup.LayoutParams> { this.height = ViewGroup.LayoutParams.WRAP_CONTENT }
    }

    // Tied to viewLifecycleOwner so updates stop when the view is destroyed; subscribing before
    // the fetch means its result is seen.
    viewModel.uiModel.observe(viewLifecycleOwner, uiModelObserver)
    viewModel.errorData.observe(viewLifecycleOwner, errorDataObserver)
    viewModel.showContentPager.observe(viewLifecycleOwner, showContentPagerObserver)

    viewModel.fetchAlertFor(alertId)
  }

  override fun onPageSelected(position: Int) {
    // The view model gets both the alert id and the zero-based page index.
    viewModel.onPageSelected(alertId, position)
  }

  override fun onNextPage(position: Int, isLastPage: Boolean) {
    // The base class runs first. Then, on the last page or when buttonTitlesSize is 1, moving on
    // acts as the primary action; for example, page 1 of 3 with two titles does nothing more.
    super.onNextPage(position, isLastPage)
    if (isLastPage || buttonTitlesSize == 1) {
      viewModel.onPrimaryActionClick { listener?.onShouldDismiss() }
    }
  }

  // A new transformer is made each time the property is read.
  override val pageTransformer: ContentTransformer get() = ContentTransformer()

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The parent fragment wins over the host context; if neither implements the interface,
    // listener stays null and dismiss callbacks do nothing.
    when {
      parentFragment is EducationalAlertListener -> listener = parentFragment as EducationalAlertListener
      context is EducationalAlertListener -> listener = context
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Cleared so no dismiss reaches a host this fragment has left.
    listener = null
  }
}
