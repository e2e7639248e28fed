/*
 * Hosts the app's preference screen. onCreate inflates the preferences XML, then a factory builds
 * one section object per category key. It keeps the security and fingerprint-gesture sections so
 * that their activity launches go through this fragment's startActivityForResult.
 * checkFingerprintAvailability then removes the fingerprint category when the OS version,
 * permissions or biometric hardware rule it out, or turns the feature off when its accessibility
 * service is disabled. onActivityResult routes launch results to sections by request code. Each
 * resume rebuilds the account section, and the view callbacks restyle the hosting activity's
 * floating buttons and the list background.
 */
package com.server.auditor.ssh.client.settings;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.StringRes;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.preferences.AccountPreferences;
import com.server.auditor.ssh.client.settings.preferences.ConnectionPreferences;
import com.server.auditor.ssh.client.settings.preferences.NotificationPreferences;
import com.server.auditor.ssh.client.settings.preferences.RateAndSitePreferences;
import com.server.auditor.ssh.client.settings.preferences.SecuritySettingsPreferences;
import com.server.auditor.ssh.client.settings.preferences.TerminalSettingsPreferences;
import com.server.auditor.ssh.client.settings.preferences.ThemePreferences;
import com.server.auditor.ssh.client.settings.terminal.gestures.FingerprintGesturesPreferences;
import com.server.auditor.ssh.client.settings.terminal.gestures.ShakeActionPreferences;
import com.server.auditor.ssh.client.settings.terminal.gestures.VolumeKeysPreferences;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.callbacks.TitleProvider;

import java.util.List;

public class FingerprintHelper extends PreferenceFragmentCompat implements TitleProvider{
    
    /**
     * Kept so onActivityResult can forward security request codes to it.
     */
    private SecuritySettingsPreferences securityCategory;
    /**
     * Used by hideFingerprintCategory and onActivityResult, so onCreate must set it before
     * checkFingerprintAvailability runs.
     */
    private FingerprintGesturesPreferences fingerprintCategory;
    /**
     * Stays false unless a permission is granted and the biometric check reports success.
     */
    private boolean fingerprintEnabled = false;
    
    /**
     * Linear scan over the varargs; with no codes it returns false.
     */
    private boolean isOneOf(int request, int... codes) {
        for (int code : codes) {
            if (request == code) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Below API 26 the category is always removed. Otherwise permission passes if USE_FINGERPRINT
     * is granted or, from API 28, USE_BIOMETRIC. Only then is canAuthenticate asked about weak or
     * strong biometrics. With no activity nothing happens. When fingerprint is usable but its
     * accessibility service is off, the setting is switched off rather than hidden.
     */
    private void checkFingerprintAvailability() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            hideFingerprintCategory();
        }
        else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                BiometricManager biometricManager = BiometricManager.from(activity);
                
                int fingerprintPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT);
                boolean permissionOk = fingerprintPermissionGranted == PackageManager.PERMISSION_GRANTED;
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    int fingerprintBiometricsPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_BIOMETRIC);
                    permissionOk |= fingerprintBiometricsPermissionGranted == PackageManager.PERMISSION_GRANTED;
                }
                
                if (permissionOk) {
                    int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.BIOMETRIC_STRONG);
                    
                    fingerprintEnabled = canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS;
                }
                if (!fingerprintEnabled) {
                    hideFingerprintCategory();
                }
                else if (!isFingerprintServiceEnabled(getActivity()) ){
                    fingerprintCategory.applyFingerprint(false);
                }
            }
        }
    }
    
    /**
     * Builds the accessibility service id from the canonical class name. Replacing the package
     * prefix with "/" gives "/.utils.FingerprintGesturesService", and prepending the package gives
     * "com.server.auditor.ssh.client/.utils.FingerprintGesturesService". The literal must equal
     * the class's package, or the replace changes nothing and the id never matches.
     */
    private static String getFingerprintServiceId(){
        String packageName = "com.server.auditor.ssh.client";
        String serviceId = com.server.auditor.ssh.client.utils.FingerprintGesturesService.class.getCanonicalName().replace(packageName, "/");
    
        return packageName + serviceId;
    }
    
    /**
     * Finds the root screen by the key "main" and removes the fingerprint category from it, then
     * calls into the section object, so fingerprintCategory must already be set.
     */
    private void hideFingerprintCategory() {
        ((PreferenceScreen) findPreference("main"))
                .removePreference((PreferenceCategory) findPreference(getString(R.string.settings_key_fingerprint_category)));
        fingerprintCategory.showFingerprintSettings();
        
    }
    
    /**
     * True only if an enabled accessibility service, across all feedback types, has an id equal to
     * getFingerprintServiceId. An empty list gives false.
     */
    public static boolean isFingerprintServiceEnabled(Context context){
        String serviceId = getFingerprintServiceId();
        List<AccessibilityServiceInfo> serviceList = ((AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE)).getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
    
        for (AccessibilityServiceInfo info: serviceList){
            if (serviceId.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Request codes owned by the security section. A code that is neither listed here nor matched
     * in onActivityResult is dropped.
     */
    private boolean isSecurityRequestCode(int code){
        return isOneOf(code, 1001, 1004, 1006, 1016, 1013, 1018);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 reruns this fragment's onStart. Code 1007 rereads whether the gesture
        // accessibility service is on and applies that to the fingerprint section. Listed security
        // codes go, with their result code, to the security section. The returned intent is not
        // read.
        switch (requestCode) {
            case 1:
                onStart();
                break;
            case 1007:
                boolean isEnableFingerprint = isFingerprintServiceEnabled(getActivity());
                fingerprintCategory.applyFingerprint(isEnableFingerprint);
                break;
            default:
                if (isSecurityRequestCode(requestCode)) {
                    securityCategory.handleActivityResult(requestCode, resultCode);
                }
        }


    }

    /**
     * Left empty because onCreate adds the preferences instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public int getTitleResId() {
        return R.string.preferences;
    }


    private class CategoryFactory{

        /**
         * Finds the category by the resource's string, then builds the matching section, whose
         * constructor sets up its preferences. Returns null when the fragment has no activity or
         * the key matches no case. Callers that cast and use the result depend on neither of those
         * happening.
         */
        public BaseSettingsPreferences createCategory(@StringRes int res){
            PreferenceCategory category = (PreferenceCategory)findPreference(getString(res));
            FragmentActivity context = getActivity();
            if (context != null) {
                switch (res) {
                    case R.string.settings_key_category_account:
                        return new AccountPreferences(context, context.getSupportFragmentManager(), category);
                    case R.string.settings_key_category_terminal:
                        return new TerminalSettingsPreferences(context, context.getSupportFragmentManager(), category);
                    case R.string.settings_key_category_session:
                        return new ConnectionPreferences(context, category);
                    case R.string.settings_key_notication_category:
                        return new NotificationPreferences(context, category);
                    case R.string.settings_key_volume_category:
                        return new VolumeKeysPreferences(context, category);
                    case R.string.settings_key_shake_category:
                        return new ShakeActionPreferences(context, category);
                    case R.string.settings_key_security_category:
                        return new SecuritySettingsPreferences(context, category);
                    case R.string.settings_key_about_category:
                        return new RateAndSitePreferences(context, context.getSupportFragmentManager(), category);
                    case R.string.settings_key_fingerprint_category:
                        return new FingerprintGesturesPreferences(context, category);
                    case R.string.settings_key_appearance:
                        return new ThemePreferences(context, category);
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the factory calls, because each one looks up its category in this
        // inflated hierarchy.
        addPreferencesFromResource(R.xml.preferences);


        // Most sections are created only for their setup side effects, and their objects are not
        // kept.
        CategoryFactory categoryFactory = new CategoryFactory();
        categoryFactory.createCategory(R.string.settings_key_category_account);
        categoryFactory.createCategory(R.string.settings_key_category_terminal);
        categoryFactory.createCategory(R.string.settings_key_category_session);
        categoryFactory.createCategory(R.string.settings_key_notication_category);
        categoryFactory.createCategory(R.string.settings_key_volume_category);
        categoryFactory.createCategory(R.string.settings_key_shake_category);
        categoryFactory.createCategory(R.string.settings_key_about_category);
        fingerprintCategory = (FingerprintGesturesPreferences)(categoryFactory.createCategory(R.string.settings_key_fingerprint_category));
        // Sends the section's intents through this fragment so their results arrive in
        // onActivityResult.
        fingerprintCategory.setAccessibilityRequestListener(new FingerprintGesturesPreferences.AccessibilityRequestListener() {
            @Override
            public void launchIntent(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        });
        securityCategory = (SecuritySettingsPreferences)(categoryFactory.createCategory(R.string.settings_key_security_category));
        securityCategory.setActivityLauncher(new SecuritySettingsPreferences.ActivityLauncher() {
            @Override
            public void launch(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        });
        // Runs last because it may use fingerprintCategory and remove its category.
        checkFingerprintAvailability();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assumes the fragment is attached to an activity. If present in the layout, the floating
        // menu is cleared and hidden, and the single floating button is hidden, given the add icon
        // and left enabled.
        FloatingActionMenu floatingActionMenu = getActivity().findViewById(R.id.floating_action_menu);
        if(floatingActionMenu != null){
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }
        FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
        	floatingActionButton.setEnabled(true);
        }
        // The container hosting this fragment is made transparent before the default preference
        // view is built.
        container.setBackgroundColor(getResources().getColor(R.color.palette_transparent));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a fresh account section on every resume, rerunning its setup against the same
        // category.
        CategoryFactory categoryFactory = new CategoryFactory();
        categoryFactory.createCategory(R.string.settings_key_category_account);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paints the root view and the preference list with the theme's colorPrimary, removes the
        // list padding and enables nested scrolling on the list.
        if (getView() != null) {
            getView().setBackgroundColor(ThemeUtils.resolveThemeColor(getContext(), R.attr.colorPrimary));
            View list = getView().findViewById(android.R.id.list);
            if (list != null) {
                list.setBackgroundColor(ThemeUtils.resolveThemeColor(getContext(), R.attr.colorPrimary));
                list.setPadding(0,0,0,0);
                ViewCompat.setNestedScrollingEnabled(list, true);
            }

        }
    }


}
