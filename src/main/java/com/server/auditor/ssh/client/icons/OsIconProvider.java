package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils2.DrawableTinter;

import app.terminal.type.OsType;

/**
 * The icon of a host's operating system: the active icon while a session to the host is open,
 * the inactive one (the active icon greyed out) otherwise.
 */
public class OsIconProvider extends DrawableTinter {
    public static final OsIconProvider DEFAULT_ICON = new OsIconProvider(R.drawable.ic_host_active);
    public static final OsIconProvider LOCAL = new OsIconProvider(R.drawable.ic_new_circled_android_active);

    public OsIconProvider(int drawableId) {
        super(drawableId);
    }

    public static OsIconProvider forOsType(OsType osType) {
        if (osType == OsType.Android) {
            return LOCAL;
        }
        return DEFAULT_ICON;
    }

    public Drawable getActiveIcon(Context context) {
        return getDrawable2(context);
    }

    public Drawable getInactiveIcon(Context context) {
        return getTintedDrawable(context);
    }

    /** The icon of a group in the group lists. */
    public static final class GroupIconFactory {

        private GroupIconFactory() {
        }

        public static Drawable create(Context context) {
            return androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_group_circle);
        }
    }

    /** The icon of a group that is not shared (beside {@link GroupIconFactory}'s for shared ones): the plain folder. */
    public static final class PrivateGroupIconFactory {

        private PrivateGroupIconFactory() {
        }

        public static Drawable create(Context context) {
            return GroupIconFactory.create(context);
        }
    }
}
