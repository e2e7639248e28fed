package com.server.auditor.ssh.client.navigation

import androidx.viewpager2.widget.ViewPager2

// Keeps the plan choice's content pager and tab pager on the same page, whichever the user moves, and
// reports the page the content pager settles on.
class PagerSyncMediator(
    private val contentPager: ViewPager2,
    private val tabPager: ViewPager2,
    private val onPageSelected: (Int) -> Unit
) {

    fun attach() {
        contentPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (tabPager.currentItem != position) {
                    tabPager.setCurrentItem(position, true)
                }
                onPageSelected.invoke(position)
            }
        })
        tabPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (contentPager.currentItem != position) {
                    contentPager.setCurrentItem(position, true)
                }
            }
        })
    }
}
