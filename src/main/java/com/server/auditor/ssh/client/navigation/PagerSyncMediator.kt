package com.server.auditor.ssh.client.navigation

import androidx.viewpager2.widget.ViewPager2

// Keeps the plan choice's content pager and its tab pager on the same page; the page the content
// pager settles on is handed to onPageChanged.
internal class PagerSyncMediator(
    private val contentPager: ViewPager2,
    private val tabPager: ViewPager2,
    private val onPageChanged: (Int) -> Unit
) {

    fun attach() {
        contentPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (tabPager.currentItem != position) tabPager.setCurrentItem(position, true)
                onPageChanged(position)
            }
        })
        tabPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (contentPager.currentItem != position) contentPager.setCurrentItem(position, true)
            }
        })
    }
}
