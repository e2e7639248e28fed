package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.analytics.AvoTracker

// The plan choice (ChoosePlanFragment, made by its name as a layout or navigation graph would, with
// the argument its navArgs read): shown when the trial or a plan expired, or when the user asks for
// a paid plan. What the user may do next is the plan that sync stores after a purchase; closing this
// screen changes no plan.
class TermiusTrialExpiredActivity : TransparentStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.termius_trial_expired_activity_layout)
        if (savedInstanceState == null) {
            // Opened on an expiry (no source): the free plan is among the choices.
            val showFreePlan = intent.getSerializableExtra(EXTRA_SOURCE) == null
            val choosePlan = supportFragmentManager.fragmentFactory.instantiate(classLoader, CHOOSE_PLAN_FRAGMENT)
            choosePlan.arguments = bundleOf(ARG_LAUNCH_PARAMS to showFreePlan)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, choosePlan)
                .commit()
        }
    }

    // The plan choice starts its screens (the team creation...) from this activity: their results are its.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val EXTRA_SOURCE = "choose_plan_source"
        private const val ARG_LAUNCH_PARAMS = "launchParams"
        private const val CHOOSE_PLAN_FRAGMENT = "com.server.auditor.ssh.client.navigation.ChoosePlanFragment"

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
