package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/** The tags field of the host editor: typed text that is no known tag becomes a new tag. */
public class TagChipsCompletionView extends TokenCompleteTextView<Object> {

    public TagChipsCompletionView(Context context) {
        super(context);
    }

    public TagChipsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagChipsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Object defaultObject(String completionText) {
        TagDBModel known = ServiceLocator.getInstance().getTagDb().getDBItemByLabel(completionText);
        return known != null ? known : new TagDBModel(completionText);
    }
}
