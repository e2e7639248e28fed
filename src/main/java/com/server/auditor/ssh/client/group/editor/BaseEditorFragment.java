/*
 * Abstract base for editor screens. It turns on the options menu and inflates the editor menu,
 * dimming the save icon while the subclass reports empty input. Picking the save item calls the
 * subclass's saveForm. On the shared EventBus it posts a BooleanFlag of false when the view is
 * created and true when the view is destroyed. Subclasses supply isInputEmpty, initTextWatcher and
 * saveForm; initTextWatcher runs once the view exists.
 */
package com.server.auditor.ssh.client.group.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public abstract class BaseEditorFragment extends BaseFragment {

    public abstract boolean isInputEmpty();
    public abstract void initTextWatcher();
    protected abstract void saveForm();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, so neither the save
        // item nor its dimmed state would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.editor_menu, menu);
        // The icon state is computed only when the menu is built, so subclasses must invalidate
        // the menu for a change in input to show. The editor menu must contain R.id.save, or
        // findItem returns null.
        updateSaveIcon(menu.findItem(R.id.save));
        ThemeUtils.tintMenuIcons(menu, false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private void updateSaveIcon(MenuItem item) {
        // The alpha values come from integer resources: the 50 variant while input is empty, the
        // 100 variant otherwise.
        if (isInputEmpty()) {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        } else {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        BooleanFlag flag = new BooleanFlag(false);
        EventBus.getInstance().post(flag);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BooleanFlag flag = new BooleanFlag(true);
        EventBus.getInstance().post(flag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            saveForm();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so subclasses can attach watchers to views they
        // have already bound.
        initTextWatcher();
    }
}
