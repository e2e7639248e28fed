/*
 * Shows and edits the proxy of an SSH host: either the host's own proxy stored in SshProperties or
 * one inherited from the current group. Editing is available only to authorized users with pro
 * mode active; otherwise the attach button opens onboarding, and setUnlockedState enables editing
 * later. Choosing a proxy opens ProxyEditFragment, whose result flows through applyProxy into
 * setProxy, which writes the properties and updates the text and the attach and detach buttons.
 * Detaching clears the host's proxy and, when a group is set, shows the group's proxy again as an
 * inherited hint. setConfig and setDependencies must be called before the user interacts.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.proxy.edit.ProxyEditFragment;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;

public class ProxyEditorLayout extends ConstraintLayout {

    private final Context context;
    private FragmentManager fragmentManager;
    private ConstraintLayout rootLayout;
    private ConstraintLayout proxyLayout;
    private TextView proxyLabel;
    private AppCompatTextView proxyTextView;
    private RelativeLayout flipAnimationLayout;
    private ImageButton detachButton;
    private ImageButton attachButton;
    private SshProperties properties;
    private TextView premiumTitle;
    private LinearLayout inheritedProxyLayout;
    private AppCompatTextView inheritedProxyTitle;
    private GroupDBModel currentGroup;

    public ProxyEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Applies the pro-mode setup after construction. It also restores the themed attach button
     * background that the locked state replaced with the inactive drawable.
     */
    public void setUnlockedState() {
        premiumTitle.setVisibility(GONE);

        int normalDrawable = ThemeUtils.resolveThemeResourceId(context, R.attr.circleButtonBackground);
        attachButton.setBackgroundResource(normalDrawable);

        // The styled attribute array must be recycled after reading the color; Color.TRANSPARENT
        // is the fallback when the attribute is missing.
        TypedArray searchEditAttr = proxyLabel.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
        int normalColor = searchEditAttr.getInt(0, Color.TRANSPARENT);
        proxyLabel.setHintTextColor(normalColor);
        searchEditAttr.recycle();

        ProxyEditorClickListener proxyEditorClickListener = new ProxyEditorClickListener();
        proxyLayout.setOnClickListener(proxyEditorClickListener);
        attachButton.setOnClickListener(proxyEditorClickListener);
        detachButton.setOnClickListener(proxyEditorClickListener);
    }

    public void setDependencies(FragmentManager fragmentManager, GroupDBModel currentGroup) {
        this.fragmentManager = fragmentManager;
        this.currentGroup = currentGroup;
    }

    public void setConfig(SshProperties properties) {
        this.properties = properties;
    }

    /**
     * Merge mode with a proxy only shows the group's proxy as a hint plus the inherited title; the
     * host's properties and text stay untouched. Otherwise the proxy becomes the displayed value,
     * and it is also stored when not merging. The label is "host:port" when the port is positive.
     * Example: host "gw" with port 22 gives "gw:22", and with port 0 gives "gw".
     */
    public void setProxy(Proxy proxy, boolean mergeMode, boolean animate, String groupTitle) {
        if (mergeMode && proxy != null) {
            String host = proxy.getHost();
            String hostHint = proxy.getPort() > 0 ? host.concat(":").concat(String.valueOf(proxy.getPort())) : host;
            proxyTextView.setHint(hostHint);
            showInheritedTitle(groupTitle);
        } else {
            proxyTextView.setHint("");
            hideInheritedTitle();
            // A null proxy in merge mode takes this branch too: it clears the view but leaves the
            // stored proxy alone.
            if (!mergeMode) {
                properties.setProxy(proxy);
            }

            if (proxy != null) {
                String host = proxy.getHost();
                String hostHint = proxy.getPort() > 0 ? host.concat(":").concat(String.valueOf(proxy.getPort())) : host;
                proxyTextView.setText(hostHint);
                // The tag holds the model shown in the field.
                proxyTextView.setTag(proxy);
            } else {
                proxyTextView.setText("");
            }
            updateProxyView(proxy, animate);
        }
    }

    private void applyGroupProxy() {
        // Needs a non-null currentGroup; the only caller checks this first.
        SshProperties groupProps = GroupSshConfigs.resolveGroupSshProperties(currentGroup.getIdInDatabase());
        setMergeProxy(groupProps.getProxy());
    }

    public void setMergeProxy(Proxy proxy) {
        // An inherited proxy is shown only while the host has no proxy of its own.
        if (properties == null || properties.getProxy() == null) {
            setProxy(proxy, true, false, currentGroup != null ? currentGroup.getTitle() : "");
        }
    }

    public void setVisibilityProxyLayout(int visibility) {
        rootLayout.setVisibility(visibility);
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.proxy_editor_item_layout, this);
        inheritedProxyLayout = rootLayout.findViewById(R.id.inherited_proxy_title_layout);
        inheritedProxyTitle = rootLayout.findViewById(R.id.inherited_proxy_title);
        proxyLayout = rootLayout.findViewById(R.id.ssh_proxy_layout);
        proxyLabel = rootLayout.findViewById(R.id.proxy_field_label);
        proxyTextView = rootLayout.findViewById(R.id.ssh_proxy_text_view);
        premiumTitle = rootLayout.findViewById(R.id.premium_title);
        flipAnimationLayout = rootLayout.findViewById(R.id.ssh_flip_animation_proxy_layout);
        attachButton = rootLayout.findViewById(R.id.ssh_attach_proxy_button);
        detachButton = rootLayout.findViewById(R.id.ssh_detach_proxy_button);

        // Both conditions are read once at inflation; a later change in status is applied only
        // through setUnlockedState.
        if (AppSettings.getInstance().isAuthorized() && AppSettings.getInstance().isProModeActive()) {
            premiumTitle.setVisibility(GONE);

            TypedArray searchEditAttr = proxyLabel.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            int normalColor = searchEditAttr.getInt(0, Color.TRANSPARENT);
            proxyLabel.setHintTextColor(normalColor);
            searchEditAttr.recycle();

            ProxyEditorClickListener proxyEditorClickListener = new ProxyEditorClickListener();
            proxyLayout.setOnClickListener(proxyEditorClickListener);
            attachButton.setOnClickListener(proxyEditorClickListener);
            detachButton.setOnClickListener(proxyEditorClickListener);
        } else {
            premiumTitle.setVisibility(VISIBLE);

            int drawable = R.drawable.circle_btn_inactive;
            attachButton.setBackgroundResource(drawable);

            TypedArray searchEditAttr = proxyLabel.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            int normalColor = searchEditAttr.getInt(0, Color.TRANSPARENT);
            proxyLabel.setHintTextColor(normalColor);
            searchEditAttr.recycle();

            // The view's context must be an Activity for this cast to succeed.
            attachButton.setOnClickListener(view -> OnboardingActivity.start((Activity) view.getContext(), 103));
        }
    }

    private void showInheritedTitle(String groupTitle) {
        inheritedProxyTitle.setText(groupTitle);
        inheritedProxyLayout.setVisibility(VISIBLE);
    }

    private void hideInheritedTitle() {
        inheritedProxyLayout.setVisibility(GONE);
    }

    private void updateProxyView(Proxy proxy, boolean animate) {
        // Animated updates flip between the attach and detach buttons and call swapViews when the
        // proxy is being removed. Without animation, only a non-null proxy changes the buttons; a
        // null proxy leaves them as they are.
        if (animate) {
            FlipAnimation flipAnimation = new FlipAnimation(attachButton, detachButton);
            if (proxy == null)
                flipAnimation.swapViews();
            flipAnimationLayout.startAnimation(flipAnimation);
        } else {
            if (proxy != null) {
                attachButton.setVisibility(GONE);
                detachButton.setVisibility(VISIBLE);
            }
        }
    }

    protected void openProxyChooser() {
        // The chooser starts from the host's stored proxy, so setConfig must already have been
        // called.
        final ProxyEditFragment proxyEditFragment = ProxyEditFragment.newInstance(properties.getProxy());
        proxyEditFragment.setListener(proxy -> applyProxy(proxy));
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, proxyEditFragment)
                .addToBackStack(null)
                .commit();
    }

    private void applyProxy(Proxy proxy) {
        // A null result from the chooser leaves the current proxy unchanged.
        if (proxy != null) {
            setProxy(proxy, false, true, "");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        attachButton.setEnabled(enabled);
        detachButton.setEnabled(enabled);
        proxyLayout.setEnabled(enabled);
        proxyLabel.setEnabled(enabled);
        proxyTextView.setEnabled(enabled);
    }

    private class ProxyEditorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Dispatches on view id: the row and the attach button both open the chooser, and the
            // detach button removes the proxy.
            int id = view.getId();
            if (id == R.id.ssh_proxy_layout) {
                openProxyChooser();
                return;
            }
            if (id == R.id.ssh_attach_proxy_button) {
                openProxyChooser();
                return;
            }
            if (id == R.id.ssh_detach_proxy_button) {
                // Clears the host's own proxy and stores null, then shows the group's proxy again
                // as an inherited hint, if a group is set.
                setProxy(null, false, true, "");
                if (currentGroup != null) {
                    applyGroupProxy();
                }
            }
        }
    }
}
