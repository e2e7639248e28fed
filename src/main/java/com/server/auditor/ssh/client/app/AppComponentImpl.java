/*
 * Builds a Hilt component tree by hand. The application component, made from an
 * ApplicationContextModule, creates retained components, and those create activity components.
 * Activity components in turn create fragment and view-model components. Each builder takes one
 * required input, rejects null when it is set, and throws from build if it was never set. Every
 * member injection here passes a new UserProfile2faDialog wrapped around the current activity, and
 * the view-model map and key set are empty.
 */
package com.server.auditor.ssh.client.app;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivityInjector;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivityMemberInjector;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragment;
import com.server.auditor.ssh.client.fragments.userprofile.FragmentMembersInjector;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerBinder;

import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

public final class AppComponentImpl extends ApplicationComponentBase {
    /**
     * This module is held for the component's whole life. Activity components read it to supply
     * the Application to the view-model factory.
     */
    private final ApplicationContextModule applicationContextModule;

    @Override
    public void inject(TermiusApplication termiusApplication) {
    }

    private AppComponentImpl(ApplicationContextModule applicationContextModule) {
        this.applicationContextModule = applicationContextModule;
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each call returns a new builder, so nothing is cached at this level.
        return new ActivityRetainedBuilderImpl();
    }

    public static final class ActivityRetainedBuilder {
        private ApplicationContextModule applicationContextModule;

        private ActivityRetainedBuilder() {
        }

        public ActivityRetainedBuilder applicationContextModule(ApplicationContextModule applicationContextModule) {
            // Null is rejected here, where the module is passed in, rather than later at build
            // time.
            this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        public ApplicationComponentBase build() {
            // Throws IllegalStateException if applicationContextModule was not called before
            // build.
            Preconditions.checkBuilderRequirement(this.applicationContextModule, ApplicationContextModule.class);
            return new AppComponentImpl(this.applicationContextModule);
        }
    }

    /**
     * This is the entry point: callers must pass the module through applicationContextModule
     * before calling build.
     */
    public static ActivityRetainedBuilder builder() {
        return new ActivityRetainedBuilder();
    }

    private final class ActivityRetainedBuilderImpl implements ActivityRetainedComponentBuilder {
        @Override
        public FragmentComponentBase build() {
            // Each build makes a separate retained component, with its own lazily created
            // lifecycle.
            return new ActivityRetainedImpl();
        }

        private ActivityRetainedBuilderImpl() {
        }
    }

    private final class ActivityRetainedImpl extends FragmentComponentBase {
        /**
         * Holds a MemoizedSentinel until the lifecycle is first requested, then the lifecycle
         * itself. The field is volatile so other threads see the replacement.
         */
        private volatile Object component = new MemoizedSentinel();

        private final class ActivityBuilder implements ActivityComponentBuilder {
            private Activity activity;

            private ActivityBuilder() {
            }

            @Override
            public ActivityBuilder activity(Activity activity) {
                // A null activity fails here, and build throws IllegalStateException if this
                // setter was never called.
                this.activity = Preconditions.checkNotNull(activity);
                return this;
            }

            @Override
            public BaseActivityComponent build() {
                Preconditions.checkBuilderRequirement(this.activity, Activity.class);
                return new ActivityImpl(this.activity);
            }
        }

        private final class ViewModelBuilder implements ViewModelComponentBuilder {
            private SavedStateHandle savedStateHandle;

            private ViewModelBuilder() {
            }

            @Override
            public ViewModelBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
                // This follows the same rule as the activity builder: null is refused here, and a
                // missing handle makes build throw.
                this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
                return this;
            }

            @Override
            public ViewComponentBase build() {
                Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
                return new ViewModelImpl(this.savedStateHandle);
            }
        }

        // Lazily creates the retained lifecycle once, using double-checked locking.
        private Object getComponent() {
            // The unlocked first read skips locking once the lifecycle exists. The second read
            // inside the lock stops two threads from each creating one. reentrantCheck throws if
            // creation re-entered and stored a different object, and otherwise returns the new one
            // to store.
            Object obj = this.component;
            if (obj instanceof MemoizedSentinel) {
                synchronized (obj) {
                    obj = this.component;
                    if (obj instanceof MemoizedSentinel) {
                        obj = dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
                        this.component = DoubleCheck.reentrantCheck(this.component, obj);
                    }
                }
            }
            return obj;
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // The cast holds because getComponent only ever stores the object made by the
            // lifecycle factory.
            return (ActivityRetainedLifecycle) getComponent();
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Each request gets a new builder, so activity components are not shared.
            return new ActivityBuilder();
        }

        private final class ViewModelImpl extends ViewComponentBase {
            @Override
            public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
                // No view models are registered, so lookups through this map find nothing.
                return ImmutableMap.of();
            }

            /**
             * The builder checks the handle for null, but this component does not keep it.
             */
            private ViewModelImpl(SavedStateHandle savedStateHandle) {
            }
        }

        private final class ActivityImpl extends BaseActivityComponent {
            private final Activity activity;

            private ActivityImpl(Activity activity) {
                this.activity = activity;
            }

            @Override
            public void attach(SshNavigationDrawerActivity sshNavigationDrawerActivity) {
                // The navigation drawer activity gets its user-profile callback through
                // SshNavigationDrawerBinder.
                injectSshNavigationDrawerActivityMembers(sshNavigationDrawerActivity);
            }

            @Override
            public void inject(LoginActivity loginActivity) {
                injectLoginActivityMembers(loginActivity);
            }

            @Override
            public void injectChangePasswordActivity(ChangePasswordActivity changePasswordActivity) {
                injectChangePasswordActivityMembers(changePasswordActivity);
            }

            @Override
            public void inject(UserProfileActivity userProfileActivity) {
            }

            private SshNavigationDrawerActivity injectSshNavigationDrawerActivityMembers(SshNavigationDrawerActivity sshNavigationDrawerActivity) {
                SshNavigationDrawerBinder.setUserProfileCallback(sshNavigationDrawerActivity, getActivityModule());
                return sshNavigationDrawerActivity;
            }

            private LoginActivity injectLoginActivityMembers(LoginActivity loginActivity) {
                LoginActivityMemberInjector.injectUserProfile(loginActivity, getActivityModule());
                return loginActivity;
            }

            private ChangePasswordActivity injectChangePasswordActivityMembers(ChangePasswordActivity changePasswordActivity) {
                ChangePasswordActivityInjector.injectUserProfileController(changePasswordActivity, getActivityModule());
                return changePasswordActivity;
            }

            /**
             * Creates a new UserProfile2faDialog on every call. Each injected activity or fragment
             * therefore gets its own instance, bound to this component's activity.
             */
            private UserProfile2faDialog getActivityModule() {
                return new UserProfile2faDialog(this.activity);
            }

            @Override
            public FragmentComponentBuilder fragmentComponentBuilder() {
                return new FragmentBuilder();
            }

            @Override
            public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
                // Combines the Application from the context module, an empty key set and a new
                // view-model builder into the factory used for default view-model creation. A new
                // factory is made on every call.
                return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.this.applicationContextModule), ImmutableSet.of(), new ViewModelBuilder());
            }

            private final class FragmentBuilder implements FragmentComponentBuilder {
                private Fragment fragment;

                private FragmentBuilder() {
                }

                @Override
                public FragmentBuilder fragment(Fragment fragment) {
                    this.fragment = Preconditions.checkNotNull(fragment);
                    return this;
                }

                @Override
                public ServiceComponentBase build() {
                    Preconditions.checkBuilderRequirement(this.fragment, Fragment.class);
                    // The fragment is checked for null, but FragmentImpl does not store it.
                    return new FragmentImpl(this.fragment);
                }
            }

            private final class FragmentImpl extends ServiceComponentBase {
                private FragmentImpl(Fragment fragment) {
                }

                @Override
                public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
                    // Fragments delegate to the enclosing activity, so they get the same
                    // Application and the same empty key set.
                    return ActivityImpl.this.getHiltInternalFactoryFactory();
                }

                @Override
                public void inject(UserProfileFragment userProfileFragment) {
                    injectFragmentMembers(userProfileFragment);
                }

                private UserProfileFragment injectFragmentMembers(UserProfileFragment userProfileFragment) {
                    // The fragment's dependency comes from the host activity's getActivityModule,
                    // so it is tied to that activity, not to the fragment.
                    FragmentMembersInjector.injectMembers(userProfileFragment, ActivityImpl.this.getActivityModule());
                    return userProfileFragment;
                }
            }
        }
    }
}
