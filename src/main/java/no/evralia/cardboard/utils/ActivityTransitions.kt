/*
 * Finish transitions: the incoming screen gets no animation (0), and the leaving one slides out to
 * the left or the top.
 */
package no.evralia.cardboard.utils

import android.app.Activity
import no.evralia.parko.varberg.R

fun applyFinishActivityTransitionSlidingOutFromLeft(activity: Activity) = activity.overridePendingTransition(0, R.anim.slide_out_left)

fun applyFinishActivityTransitionSlidingOutFromTop(activity: Activity) = activity.overridePendingTransition(0, R.anim.slide_out_top)
