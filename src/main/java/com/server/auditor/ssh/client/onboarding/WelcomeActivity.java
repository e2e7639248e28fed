/*
 * Runs the onboarding welcome screen: it picks a layout from the social-login treatment, then
 * routes taps to registration, login, Google sign-in or skipping. Google sign-in chains three
 * asynchronous steps: the account picker result, a Firebase credential sign-in, then fetching the
 * Firebase ID token, which goes with the email to the SSO presenter, whose callback opens the
 * login screen in registration or login mode. Each failure branch dismisses the progress dialog
 * shown when sign-in starts. Finishing registration or login, or skipping, sets the onboarding
 * flag in preferences and closes the activity.
 */
package com.server.auditor.ssh.client.onboarding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ProviderHolder;
import com.server.auditor.ssh.client.username.CheckUsernameApiRepo;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.presenters.sso.SsoPresenter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialogHelper;

import com.google.android.gms.tasks.Task;

public class WelcomeActivity extends TransparentStatusBarActivity implements View.OnClickListener {

    /**
     * Preference key set to true once onboarding is completed or skipped.
     */
    public static String onboardingKey = "onboarding";

    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient googleSignInClient;
    private ProgressDialogHelper progressDialog;
    /**
     * Built in onCreate with the callback from createSsoCallback; handleIdToken hands it the
     * Firebase token and email.
     */
    private SsoPresenter ssoPresenter;

    /**
     * Changes no visibility, unlike showNewWelcome, so the views keep the state the layout gives
     * them; only the hint text is coloured.
     */
    private void showNewWelcomeWithGoogle() {
        highlightCreateAccountHint();
    }

    private void showNewWelcome() {
        highlightCreateAccountHint();

        // This variant offers no Google sign-in, so its button and separator hint are hidden and
        // the create-account hint shown.
        findViewById(R.id.google_sign_in_button).setVisibility(View.GONE);
        findViewById(R.id.or_hint).setVisibility(View.GONE);
        findViewById(R.id.create_account_hint).setVisibility(View.VISIBLE);
    }

    private void highlightCreateAccountHint() {
        TextView createAccountHint = findViewById(R.id.create_account_hint);
        if (createAccountHint != null) {
            String allTextString = getString(R.string.create_a_free_account_to_sync_your_data_to_all_devices);
            String highlightTextString =getString(R.string.all_devices);
            // Colours the tail of the sentence and relies on the highlighted text ending it; a
            // 40-char sentence with an 11-char highlight colours indices 29 to 40.
            int start = allTextString.length() - highlightTextString.length();
            int end = allTextString.length();

            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(createAccountHint.getContext(),
                    R.color.palette_green));
            SpannableStringBuilder builder = new SpannableStringBuilder(allTextString);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
            // edge.
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            createAccountHint.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Layout for every treatment except the two new-welcome ones, including "disabled" and
     * "baseline": the devices image with side padding, no social-login views, and the
     * create-account button relabelled.
     */
    private void showGetStartedLayout() {
        SimpleDraweeView imageView = findViewById(R.id.center_image);
        Resources resources = getResources();
        // getDimension returns pixels as a float; the cast truncates, so 24.6 becomes 24.
        int screenPaddingValue = ((int) resources.getDimension(R.dimen.welcome_screen_left_right_image_padding));
        imageView.setPadding(screenPaddingValue, 0, screenPaddingValue, 0);
        imageView.setActualImageResource(R.drawable.devices_hero);
        findViewById(R.id.create_account_hint).setVisibility(View.GONE);
        findViewById(R.id.google_sign_in_button).setVisibility(View.GONE);
        findViewById(R.id.or_hint).setVisibility(View.GONE);
        MaterialButton button = findViewById(R.id.create_account_button);
        button.setText(R.string.get_started);
    }

    /**
     * Both results dismiss the progress dialog that startGoogleSignIn showed and that stayed up
     * through the whole chain.
     */
    private SsoPresenter.SsoCallback createSsoCallback() {
        return new SsoPresenter.SsoCallback() {
            @Override
            public void onSsoResult(boolean isNewUser, String email) {
                // A new user goes to registration with code 3 and the same extras as the
                // create-account button plus the SSO email; an existing user goes to login with
                // code 4.
                if (isNewUser){
                    progressDialog.dismiss();
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intent.setAction("sa_action_registration_for_trial");
                    intent.putExtra("sso_email", email);
                    intent.putExtra("future_type", 109);
                    startActivityForResult(intent, 3);
                } else {
                    progressDialog.dismiss();
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intent.setAction("sa_action_login");
                    intent.putExtra("sso_email", email);
                    startActivityForResult(intent, 4);
                }
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                timber.log.Timber.e("Error calling the API");
                Toast.makeText(WelcomeActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Final step: only a successful task with both token and email non-null reaches the presenter,
     * leaving the dialog up until its callback dismisses it; every other case falls through to the
     * dismissal and toast below.
     */
    private void handleIdToken(FirebaseUser firebaseUser, Task<GetTokenResult> task) {
        if(task.isSuccessful()) {
            GetTokenResult tokenResult = task.getResult();
            if(tokenResult != null) {
                String token = tokenResult.getToken();
                String email = firebaseUser.getEmail();
                if(token != null && email != null) {
                    ssoPresenter.signIn(token, email);
                    // Returning here skips the failure handling below.
                    return;
                }
            }
        }
        progressDialog.dismiss();
        Toast.makeText(this, "Unable to auth with firebase", Toast.LENGTH_SHORT).show();
    }

    /**
     * Second step, run once Firebase has processed the Google credential; getCurrentUser is read
     * only on success.
     */
    private void onFirebaseSignInComplete(Task<?> task) {
        if (task.isSuccessful()) {
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            if (firebaseUser != null) {
                // False lets a cached token be reused. The complete listener also fires on
                // failure, so handleIdToken does the dismissal; the failure listener only logs.
                firebaseUser.getIdToken(false)
                        .addOnCompleteListener(innerTask -> handleIdToken(firebaseUser, innerTask))
                        .addOnFailureListener(timber.log.Timber::d);
            } else {
                progressDialog.dismiss();
                timber.log.Timber.e("user is null");
            }
        } else {
            progressDialog.dismiss();
            timber.log.Timber.e(task.getException());
            Toast.makeText(this, "Unable to auth with firebase", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First step after the picker returns: getResult throws ApiException when sign-in failed or
     * was cancelled, ending the flow with a toast. The ID token requested in onCreate becomes the
     * Firebase credential.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                // Passing the activity scopes the listener to its lifecycle.
                firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(this, this::onFirebaseSignInComplete);
            } else {
                timber.log.Timber.e("account is null");
                progressDialog.dismiss();
            }
        } catch (ApiException e) {
            progressDialog.dismiss();
            timber.log.Timber.d("signInResult:failed code=%d", e.getStatusCode());
            Toast.makeText(this, "Cannot use Google Sign-In", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog shown here must be dismissed by whichever later step ends the flow; the picker
     * result arrives in onActivityResult under 7837.
     */
    private void startGoogleSignIn() {
        progressDialog.show(this);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 7837);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: registration, 4: login, 7837: Google sign-in
        if (requestCode == 3 || requestCode == 4) {
            // Only result codes 1 and 3 count as success; anything else, including a cancel,
            // leaves this screen open, and onResume re-enables the buttons.
            if (resultCode == 1 ||
                    resultCode == 3) {
                // Passes the login screen's data on to this activity's caller, then sets the
                // onboarding flag before finishing.
                setResult(RESULT_OK, data);
                AppSettings.getInstance().getPreferences().edit().putBoolean(
                        WelcomeActivity.onboardingKey, true
                ).apply();
                finish();
            }
        } else if (requestCode == 7837) {
            // Parsed whatever resultCode is; a cancelled picker surfaces as the ApiException
            // caught in handleGoogleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    /**
     * Back counts as skipping: same flag, Free account type and skip event as the finish button in
     * onClick.
     */
    @Override
    public void onBackPressed() {
        AppSettings.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.onboardingKey, true).apply();
        AppSettings.getInstance().setAccountType("Free");

        AnalyticsTracker.getInstance().trackSkip();
        super.onBackPressed();
    }

    /**
     * Buttons disable themselves before launching so a double tap cannot open the login screen
     * twice; onResume enables them again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_account_button:
                View createAccountButton = findViewById(R.id.create_account_button);
                if (createAccountButton != null) {
                    createAccountButton.setEnabled(false);
                }
                Intent accountIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                accountIntent.setAction("sa_action_registration_for_trial");
                accountIntent.putExtra("future_type", 109);
                startActivityForResult(accountIntent, 3);
                break;
            case R.id.login_button:
                View loginButton = findViewById(R.id.login_button);
                if (loginButton != null) {
                    loginButton.setEnabled(false);
                }
                Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                loginIntent.setAction("sa_action_login");
                startActivityForResult(loginIntent, 4);
                break;
            case R.id.google_sign_in_button:
                startGoogleSignIn();
                break;
            // Only finish_button reaches here, since onCreate registers this listener on just four
            // views; it skips onboarding like onBackPressed.
            default:
                View finishButton = findViewById(R.id.finish_button);
                if (finishButton != null) {
                    finishButton.setEnabled(false);
                }
                AppSettings.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.onboardingKey, true).apply();
                AppSettings.getInstance().setAccountType("Free");
                AnalyticsTracker.getInstance().trackSkip();
                finish();
                break;
        }
    }

    /**
     * Runs before super.onCreate and setContentView; devices whose isTablet resource is true keep
     * free rotation.
     */
    private void lockPortraitOnPhones() {
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lockPortraitOnPhones();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        View createAccountButton = findViewById(R.id.create_account_button);
        View finishButton = findViewById(R.id.finish_button);
        createAccountButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.google_sign_in_button).setOnClickListener(this);

        AnalyticsTracker.getInstance().trackShown();

        // requestIdToken with the web client id supplies the ID token that
        // handleGoogleSignInResult turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        firebaseAuth = FirebaseAuth.getInstance();
        // Clearing any earlier Firebase session means the current user read after sign-in comes
        // from this attempt.
        firebaseAuth.signOut();

        // Both are created before the treatment is applied, ahead of any click that the sign-in
        // chain or callback could need them for.
        progressDialog = new ProgressDialogHelper(getString(R.string.progressdialog_login));
        ssoPresenter = new SsoPresenter(
                new CheckUsernameApiRepo(
                        AppServices.INSTANCE.appConfig(),
                        ProviderHolder.INSTANCE.ioDispatcher(),
                        AppServices.INSTANCE.gson()
                ),
                createSsoCallback()
        );

        // getTreatment returns only known strings, so this comparison cannot throw on null.
        String socialLoginExperimentTreatment = SocialLoginExperiment.instance.getTreatment();
        if (socialLoginExperimentTreatment.equals("newWelcomeWithGoogle")) {
            showNewWelcomeWithGoogle();
        } else if (socialLoginExperimentTreatment.equals("newWelcome")) {
            showNewWelcome();
        } else {
            showGetStartedLayout();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog in case a sign-in step is still pending when the activity goes
        // away.
        progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View loginButton = findViewById(R.id.login_button);
        if (loginButton != null) {
            loginButton.setEnabled(true);
        }
        View createAccountButton = findViewById(R.id.create_account_button);
        if (createAccountButton != null) {
            createAccountButton.setEnabled(true);
        }
        View finishButton = findViewById(R.id.finish_button);
        if (finishButton != null) {
            finishButton.setEnabled(true);
        }
    }

    @Override
    protected int getStatusBarMode() {
        return 1;
    }
}
