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

/**
 * An editor screen (identity, snippet, key, proxy, rule, variable...) with a save item in the
 * action bar: the item is dimmed while the form cannot be saved, and a tap on it saves the form
 * when it can. The subclass binds its fields' listeners once the view is made.
 */
public abstract class AbstractEditorFragment extends BaseFragment {

    public abstract boolean isSaveDisabled();

    public abstract void bindListeners();

    protected abstract void save();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.editor_menu, menu);
        MenuItem saveItem = menu.findItem(R.id.save);
        saveItem.getIcon().setAlpha(getResources().getInteger(isSaveDisabled()
                ? R.integer.save_item_alpha_50 : R.integer.save_item_alpha_100));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            if (!isSaveDisabled()) {
                save();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().post(new BooleanFlag(false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().post(new BooleanFlag(true));
    }
}
