/*
 * Small extensions used across the app: dp-to-pixel conversion, view inflation, fragment replace
 * and push helpers for both the framework and AndroidX fragment managers, and removal of one index
 * from a JSONArray. Each fragment helper tags the fragment with its class's canonical name and
 * commits with state loss allowed.
 */
package com.bridatro.fitepl1213

import android.app.Activity
import android.app.Fragment
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.bridatro.fitepl1213.activity.R

import org.json.JSONArray

/**
 * Multiplies by the system display density and truncates toward zero, so 16.px at density 2.75
 * gives 44.
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun Activity.setFragment(fragment: Fragment, target: Int) {
    fragmentManager.beginTransaction().replace(target, fragment, fragment.javaClass.canonicalName).commitAllowingStateLoss()
}

fun Activity.pushFragment(fragment: Fragment, target: Int) {
    fragmentManager.beginTransaction().add(target, fragment, fragment.javaClass.canonicalName).addToBackStack(null).commitAllowingStateLoss()
}

fun AppCompatActivity.setFragment(fragment: androidx.fragment.app.Fragment, target: Int) {
    supportFragmentManager.beginTransaction().replace(target, fragment, fragment.javaClass.canonicalName).commitAllowingStateLoss()
}

/**
 * The new fragment slides in from the right, and the third and fourth animations run when the back
 * stack pops it.
 */
fun AppCompatActivity.pushFragment(fragment: androidx.fragment.app.Fragment, target: Int) {
    supportFragmentManager.beginTransaction()
        .setCustomAnimations( R.anim.slidein_fromright, R.anim.slideout_toleft, R.anim.slidein_fromleft, R.anim.slideout_toright)
        .add(target, fragment, fragment.javaClass.canonicalName).addToBackStack(null).commitAllowingStateLoss()
}

/**
 * Builds a new array and leaves this one unchanged; any index outside 0 until length() copies
 * every element, while removeAtIdx(1) on [a, b, c] gives [a, c].
 */
fun JSONArray.removeAtIdx(target: Int): JSONArray {
    val arr = JSONArray()
    (0 until length()).forEach {
        if (it != target) {
            arr.put(this[it])
        }
    }
    return arr
}
