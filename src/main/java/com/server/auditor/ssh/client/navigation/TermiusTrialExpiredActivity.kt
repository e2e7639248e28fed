package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.analytics.AvoTracker

// The expired screen: its graph (xml/termius_trial_expired_navigation) starts at ExpiredSubscriptionStartFragment,
// which reads "show_basic_plan" from this intent: true when opened on an expiry (no source), which fetches the
// account first, false when a screen asks for the plans. It leads to the plan choice (ChoosePlanFragment) or to
// the expired team trial of a Premium account. What the user may do next is the plan that sync stores after a
// purchase; closing this screen changes no plan.
class TermiusTrialExpiredActivity : TransparentStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra(EXTRA_SHOW_BASIC_PLAN, intent.getSerializableExtra(EXTRA_SOURCE) == null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.termius_trial_expired_activity_layout)
    }

    // The plan choice starts its screens (the team creation...) from this activity: their results are its.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val navHost = supportFragmentManager.findFragmentById(R.id.fragment_container)
        (navHost?.childFragmentManager?.primaryNavigationFragment as? ChoosePlanFragment)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val EXTRA_SOURCE = "choose_plan_source"
        private const val EXTRA_SHOW_BASIC_PLAN = "show_basic_plan"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, source: AvoTracker.ChoosePlanSource? = null) {
            val intent = Intent(context, TermiusTrialExpiredActivity::class.java)
            if (source != null) {
                intent.putExtra(EXTRA_SOURCE, source)
            }
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
