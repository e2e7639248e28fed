/*
 * Shows each YubiKeyCode of the given list as a two-line platform row, with the name above the
 * code. A tap hands that row's code to whichever listener is set at the moment of the tap. The
 * list is kept as passed in.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The codes read from a YubiKey (name and code); a tap hands one to the listener. */
public final class YubiKeyCodesAdapter extends RecyclerView.Adapter<YubiKeyCodesAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final List<YubiKeyCode> mCodes;
    private YubiKeyCodeClickListener mListener;

    public YubiKeyCodesAdapter(Context context, List<YubiKeyCode> codes) {
        mInflater = LayoutInflater.from(context);
        mCodes = codes;
    }

    /**
     * May be set or replaced at any time: each row's click handler reads the field when tapped, so
     * rows bound earlier also reach the new listener. A null listener makes taps do nothing.
     */
    public void setOnItemClickListener(YubiKeyCodeClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mCodes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        YubiKeyCode code = mCodes.get(position);
        holder.name.setText(code.getName());
        holder.code.setText(code.getCode());
        // The code is captured at each bind, so a recycled row reports the code it was last bound
        // to.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(code);
            }
        });
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        ViewHolder(View itemView) {
            super(itemView);
            // simple_list_item_2 provides text1 and text2; these ids must match that layout.
            name = itemView.findViewById(android.R.id.text1);
            code = itemView.findViewById(android.R.id.text2);
        }
    }
}
