/*
 * Offers every charset name from Charset.availableCharsets as a pick list. setup gives the current
 * charset and the listener, and setDefaultCharset gives the inherited one. showIn puts the list in
 * the content frame on the back stack, so a pick can pop it off again.
 */
package com.server.auditor.ssh.client.selector;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

// The charsets of the platform to pick a host's or group's charset from; the current and the inherited
// default one are marked. Picking one closes the list.
public class CharsetFragment extends SelectListFragment<String> {

    private String currentCharset;
    private String defaultCharset;

    public void setup(String currentCharset, ItemListener<String> listener) {
        this.currentCharset = currentCharset;
        setListener(listener);
    }

    public void setDefaultCharset(String defaultCharset) {
        this.defaultCharset = defaultCharset;
    }

    public void showIn(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, this)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected CharSequence getItemTitle(String charset) {
        // The current label wins when a charset is also the default, so no row gets both labels.
        if (charset.equals(currentCharset)) {
            return getString(R.string.charset_current, charset);
        }
        if (charset.equals(defaultCharset)) {
            return getString(R.string.charset_default, charset);
        }
        return charset;
    }

    @Override
    protected List<String> loadItems() {
        // The keys come from a sorted map, so the rows appear in name order.
        return new ArrayList<>(Charset.availableCharsets().keySet());
    }

    @Override
    protected void onItemClicked(String charset) {
        // The listener hears the pick before the list pops off the back stack.
        super.onItemClicked(charset);
        getParentFragmentManager().popBackStack();
    }
}
