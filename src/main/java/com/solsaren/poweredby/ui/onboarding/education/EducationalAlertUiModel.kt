/*
 * Holds what an educational alert renders: three optional navigation buttons, an optional title
 * and subtitle, content items, button titles, the alert type and optional extra formatted text
 * that defaults to null.
 */
package com.solsaren.poweredby.ui.onboarding.education

import com.solsaren.poweredby.ui.program_education.EducationAlertListContentAdapter

import dosh.core.model.ActionButton
import dosh.core.model.EducationAlertType
import dosh.core.model.FormattedText

public data class EducationalAlertUiModel(
    val leftNavActionButton: ActionButton?,
    val rightNavActionButton: ActionButton?,
    val primaryNavActionButton: ActionButton?,
    val title: String?,
    val subTitle: String?,
    val alertListContent: List<EducationAlertListContentAdapter.ProgramEducationContentItem>,
    val buttonTitles: List<String>,
    val type: EducationAlertType,
    val additionalInfo: FormattedText? = null
)
