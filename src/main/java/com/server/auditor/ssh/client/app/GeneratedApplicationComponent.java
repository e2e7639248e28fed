/*
 * Builds the application component by reflection. build() looks up COMPONENT_CLASS by name, calls
 * its static builder(), hands over the stored context module and calls build(). When the class is
 * absent it returns ApplicationOnlyComponent instead, so callers get an Object either way.
 */
package com.server.auditor.ssh.client.app;

import java.lang.reflect.Method;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponent;

// The entry to the app's Hilt component (AppComponentImpl). AppComponentImpl injects the screens, and
// builds only with them; until it is in the build, the Application gets a component that injects
// nothing into it, as AppComponentImpl.injectTermiusApplication does.
final class GeneratedApplicationComponent {

    static final String COMPONENT_CLASS = "com.server.auditor.ssh.client.app.AppComponentImpl";

    private GeneratedApplicationComponent() {
    }

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        private ApplicationContextModule applicationContextModule;

        Builder applicationContextModule(ApplicationContextModule module) {
            this.applicationContextModule = module;
            return this;
        }

        /**
         * Only a missing class falls back. Any reflection failure after the class is found becomes
         * an IllegalStateException. If applicationContextModule was never called, the null field
         * is passed on as it is.
         */
        Object build() {
            Class<?> component;
            try {
                component = Class.forName(COMPONENT_CLASS);
            } catch (ClassNotFoundException notInTheBuild) {
                return new ApplicationOnlyComponent();
            }
            try {
                Object builder = component.getMethod("builder").invoke(null);
                // getMethod matches public methods by exact parameter type only. setAccessible
                // lets invoke reach them when the builder's own class is not public.
                Method module = builder.getClass().getMethod("applicationContextModule", ApplicationContextModule.class);
                module.setAccessible(true);
                module.invoke(builder, applicationContextModule);
                Method build = builder.getClass().getMethod("build");
                build.setAccessible(true);
                return build.invoke(builder);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build " + COMPONENT_CLASS, e);
            }
        }
    }

    static final class ApplicationOnlyComponent implements ApplicationInjector, GeneratedComponent {
        @Override
        public void inject(TermiusApplication termiusApplication) {
        }
    }
}
