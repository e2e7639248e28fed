package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

class ChoosePlanFragment : Fragment() {

    fun slideClick(position: Int) {
        slides[position].onSelect.invoke()
    }

    fun updatePriceTexts(
        currency: String,
        monthlyPrice: String,
        yearlyPrice: String,
        yearlyBillingAmount: String,
        monthlyBillingAmount: String
    ) {
        val formattedMonthlyPrice = SubscriptionUtils.formatPrice(currency, monthlyPrice)
        val formattedYearlyPrice = SubscriptionUtils.formatPrice(currency, yearlyPrice)

        setMonthlyPrice(formattedMonthlyPrice)
        setYearlyPrice(formattedYearlyPrice)

        (view?.findViewById<View>(ViewIds.bill_yearly_footer) as AppCompatTextView).text =
            getString(R.string.choose_plans_yearly_footer, currency, yearlyBillingAmount)

        (view?.findViewById<View>(ViewIds.bill_monthly_footer) as AppCompatTextView).text =
            getString(R.string.choose_plans_yearly_footer, currency, monthlyBillingAmount)

        slidesPagerAdapter.setPrices(currency, yearlyPrice)
    }

    private class FragmentArguments(private val fragment: Fragment) : () -> Bundle {
        override fun invoke(): Bundle =
            fragment.arguments ?: throw IllegalStateException("Fragment ${fragment} has null arguments")
    }

    private class PageChangeListener(
        private val fragment: ChoosePlanFragment
    ) : ViewPager2.OnPageChangeCallback() {

        private var position: Float = 0f

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Adding 0.5 makes the truncation below round to the nearest page
            this.position = position + positionOffset + 0.5f
            fragment.switchSlide(this.position.toInt())
        }

        override fun onPageSelected(position: Int) {
            fragment.presenter.onPageSelected(position)
        }
    }

    private class PageSelectedHandler(private val fragment: ChoosePlanFragment) : (Int) -> Unit {

        override fun invoke(pageNumber: Int) {
            scrollToPage(pageNumber)
        }

        private fun scrollToPage(pageNumber: Int) {
            val pager = fragment.view?.findViewById<View>(ViewIds.view_pager) as ViewPager2
            if (!pager.isUserInputEnabled) {
                fragment.setCurrentPage(pageNumber)
            }
        }
    }
}
