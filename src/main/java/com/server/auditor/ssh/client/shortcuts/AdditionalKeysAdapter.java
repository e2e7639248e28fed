/*
 * Feeds a RecyclerView a flat list of extra keyboard keys, grouped into sections by divider
 * markers. Nothing shows until buildItemList fills the list, and the adapter is not notified when
 * that happens. The list holds two view types: key cells and dividers. Each key cell is styled and
 * bound to its command string. A tap passes that command to one of two callbacks. The second
 * callback takes over only for pro-only keys when pro mode is off; otherwise taps go to the normal
 * item callback.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyLayouts;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdditionalKeysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final Companion Companion = new Companion(null);
    private final Function1<String, Unit> onItemClick;
    private final Function1<String, Unit> onProItemClick;
    /**
     * Each entry is either a key command or the literal "divider_shortcut". The adapter's view
     * types and the dedupe step in buildItemList both rely on that exact literal.
     */
    private final ArrayList<String> items;

    /**
     * Both callbacks are narrowed to exact String types so they can be invoked with the command
     * string directly.
     */
    public AdditionalKeysAdapter(Function1<? super String, Unit> onItemClick, Function1<? super String, Unit> onProItemClick) {
        this.onItemClick = (Function1<String, Unit>) onItemClick;
        this.onProItemClick = (Function1<String, Unit>) onProItemClick;
        this.items = new ArrayList<>();
    }

    private final void notifyItemClick(String command) {
        this.onItemClick.invoke(command);
    }

    /**
     * These static helpers are the bodies of the click lambdas set in onBindViewHolder. The
     * clicked view is ignored and only the bound command is forwarded.
     */
    private static final void handleProClick(AdditionalKeysAdapter additionalKeysAdapter, String command, View view) {
        additionalKeysAdapter.onProItemClick.invoke(command);
    }

    private static final void handleItemClick(AdditionalKeysAdapter additionalKeysAdapter, String command, View view) {
        additionalKeysAdapter.notifyItemClick(command);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        View view;
        // Type 1 comes from getItemViewType for key entries; every other type, in practice -1,
        // gets a divider view.
        if (i == 1) {
            KeyTextView keyTextView = new KeyTextView(parent.getContext());
            keyTextView.setLayoutParams(new AbsListView.LayoutParams(-1, (int) context.getResources().getDimension(R.dimen.key_text_view_height)));
            keyTextView.setGravity(17);
            keyTextView.setPadding(0, 0, 0, 0);
            keyTextView.setMaxLines(1);
            keyTextView.setTextSize(2, 13.0f);
            // Views are recycled, so a fresh cell starts from the initial key state before
            // binding.
            keyTextView.setState(KeyTextView.KeyState.Initial);
            view = keyTextView;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, context.getResources().getDimensionPixelOffset(R.dimen.divider_view_height)));
        }
        return new KeyboardViewHolder(view);
    }

    /**
     * Rebuilds the list from scratch: each key section is appended with a divider between
     * sections. The QA debug section is appended last, only when QA debug is enabled.
     */
    public final void buildItemList() {
        // Clearing first makes repeated calls idempotent instead of piling up sections.
        this.items.clear();
        ArrayList arrayList = this.items;
        String[] strArr = KeyLayouts.ARRAY_ADDITIONAL_CONTROL;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        this.items.add("divider_shortcut");
        arrayList = this.items;
        strArr = KeyLayouts.ARRAY_ADDITIONAL_DIFFERENT_STATE;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        this.items.add("divider_shortcut");
        arrayList = this.items;
        strArr = KeyLayouts.ARRAY_ADDITIONAL_TWO_STATE;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        this.items.add("divider_shortcut");
        arrayList = this.items;
        strArr = KeyLayouts.ARRAY_ARROWS_KEYS;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        this.items.add("divider_shortcut");
        arrayList = this.items;
        strArr = KeyLayouts.ARRAY_FN_KEYS;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        this.items.add("divider_shortcut");
        arrayList = this.items;
        strArr = KeyLayouts.ARRAY_TERMINAL_INPUT_KEY;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        this.items.add("divider_shortcut");
        arrayList = this.items;
        strArr = KeyLayouts.ARRAY_ADDITIONAL_RELATED_KEYS;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        this.items.add("divider_shortcut");
        arrayList = this.items;
        strArr = KeyLayouts.ARRAY_POPUP_KEYS;
        arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        if (AppSettings.getInstance().isQaDebugEnabled()) {
            this.items.add("divider_shortcut");
            arrayList = this.items;
            strArr = KeyLayouts.ARRAY_QA_DEBUG_CONTROL;
            arrayList.addAll(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)));
        }
        // Removes adjacent equal entries. An empty section leaves two dividers side by side, and
        // they collapse into one. For example, [a, a, b]: at i=1, a equals a, so index 1 is
        // removed and i stays at 1. Next, b is compared with a and i moves to 2, which ends the
        // loop at size 2. The loop is entered only when the list has at least two entries.
        int size = this.items.size();
        int i = 1;
        if (1 < size) {
            do {
                int i2 = i + 1;
                if (Intrinsics.areEqual(this.items.get(i), this.items.get(i - 1))) {
                    this.items.remove(i);
                    // After a removal the next entry slides into index i, so i is held there to
                    // compare it with the same predecessor.
                    i2 = i;
                }
                i = i2;
            } while (i < this.items.size());
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Dividers are matched by the marker string; every other entry counts as a key.
        return Intrinsics.areEqual(this.items.get(i), "divider_shortcut") ? -1 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Divider rows need no binding; only key cells get styling and a click listener.
        if (getItemViewType(i) == 1) {
            TextView textView = (KeyTextView) holder.itemView;
            String command = this.items.get(i);
            KeyStyler.applyColorScheme("Non Terminal Light", textView);
            KeyStyler.bindKey("Non Terminal Light", textView, command, i, false);
            // Pro-only keys are dimmed to a quarter opacity and routed to the pro callback. The
            // early return skips the default opacity and listener below.
            if (!AppSettings.getInstance().isProMode()) {
                String[] strArr = KeyLayouts.ARRAY_PRO_KEYS_ONLY;
                if (kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(strArr, strArr.length)).contains(command)) {
                    textView.setAlpha(0.25f);
                    textView.setOnClickListener(view -> handleProClick(this, command, view));
                    return;
                }
            }
            // Alpha and listener are reset on every bind, because a recycled cell may still carry
            // the dimmed look or the pro listener from an earlier row.
            textView.setAlpha(1.0f);
            textView.setOnClickListener(view -> handleItemClick(this, command, view));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
