/*
 * Shows a loading overlay for an SFTP connection inside the file-system frame, with a message
 * built from the "Uri" and "Cancelable" arguments. The owner adds the overlay with show() and
 * removes it with dismiss(); the showing flag stops a second add and is cleared on removal. While
 * its view exists the fragment listens on the app event bus. A connected terminal session closes
 * the overlay, and a disconnected file-system session with the same connection id triggers the
 * cancel listener.
 */
package com.server.auditor.ssh.client.sftp.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.ContainerFragment;
import com.server.auditor.ssh.client.session.events.SessionConnectedEvent;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.utils.EventBus;

import app.terminal.core.session.model.type.SessionType;

import org.greenrobot.eventbus.Subscribe;

public class SftpLoadingFragment extends ContainerFragment {

    public interface CancelListener {
        void onCancel();
    }

    private Animation loadingAnimation;
    /**
     * Set only by show() and cleared by dismiss(); onStart reads it to tell whether this instance
     * was added through show().
     */
    private boolean showing;
    private boolean cancelable;
    private CancelListener cancelListener;
    /**
     * Stays 0 when no arguments are given, so disconnect events then match only connection id 0.
     */
    private long connectionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String uri = null;
        // No parent is passed, so layout params from the XML root are not applied at inflation.
        View view = inflater.inflate(R.layout.sftp_loading_layout, null);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
        TextView cancelTextView = view.findViewById(R.id.textViewCancel);
        if (getArguments() != null) {
            cancelable = getArguments().getBoolean("Cancelable");
            uri = getArguments().getString("Uri");
            connectionId = getArguments().getLong("ConnectionId");
            if (cancelable) {
                cancelTextView.setText(getString(R.string.sftp_connect_to_cancelable, uri));
            } else {
                cancelTextView.setText(getString(R.string.sftp_connect_to, uri));
            }
        }
            if (uri != null) {
                cancelTextView.setVisibility(View.VISIBLE);
            } else {
                // With no URI the cancel text stays hidden and the fade-in waits 500 ms, so a
                // short load may end before anything appears.
                loadingAnimation.setStartOffset(500);
            }

        view.setAnimation(loadingAnimation);
        view.setOnClickListener(v -> onCancelClicked(v));
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getInstance().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    private void onCancelClicked(View view)
    {
        // A tap anywhere on the overlay counts as cancel, but only for a cancelable overlay with a
        // listener set.
        if (cancelable && cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setCancelListener(CancelListener listener){
        cancelListener = listener;
    }

    public void show(FragmentManager fragmentManager){
        if (!showing && !isAdded()){
            try {
                showing = true;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.sftp_file_system_frame_layout, this);
                transaction.commitAllowingStateLoss();
                // Running the transaction at once makes isAdded() true on return, so an immediate
                // dismiss() can remove it.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss(){
        showing = false;
        FragmentManager fragmentManager = getFragmentManager();
        if (isAdded() && fragmentManager != null){
            loadingAnimation.cancel();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Subscribe
    public void onSessionConnected(SessionConnectedEvent event) {
        if (event.sessionType == SessionType.Terminal)
        {
            dismiss();
        }
    }

    @Subscribe
    public void onSessionDisconnected(SessionDisconnectedEvent event){
        // Unlike a tap, this calls the listener even when the overlay is not cancelable.
        if (event.sessionType == SessionType.FileSystem && Long.valueOf(event.connectionId).equals(connectionId)
                && cancelListener != null)
        {
            cancelListener.onCancel();
        }
    }

    @Override
    public void onStart() {
        // A fragment that was not added through show() removes itself
        if (!showing){
            dismiss();
        }
        super.onStart();
    }
}
