/*
 * Turns a left swipe on a tag row into a pair of fixed edit and delete buttons rather than swiping
 * the row away. ItemTouchHelper calls onChildDraw on each frame; it paints the buttons, limits the
 * row's shift to two button widths and installs a RecyclerView touch listener while the row is
 * closed. A release at full width opens the row. The listener is then swapped so that the next
 * down and up events hit-test the stored button rectangles, fire the listener and close the row.
 */
package com.server.auditor.ssh.client.tags;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public class TagSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * Width of each button in canvas pixels; the row opens to twice this, 400, so both buttons
     * show.
     */
    private static final float BUTTON_WIDTH = 200;

    /**
     * GONE while closed; RIGHT_VISIBLE once a release happens with the row shifted at least 400
     * pixels left.
     */
    private SwipeState swipeState = SwipeState.GONE;
    /**
     * Bounds from the last paint, kept for hit-testing in onActionUp.
     */
    private RectF editButtonRect = null, deleteButtonRect = null;
    private TagActionListener listener;
    private RecyclerView.ViewHolder currentViewHolder = null;

    /**
     * Set on release in onSwipeTouch and consumed once by convertToAbsoluteDirection.
     */
    private boolean touchReleased = false;
    /**
     * Start of the tap on an open row; a button fires only if both the down and up points fall
     * inside it.
     */
    private float downX = 0, downY = 0;
    private float currentDx = 0;

    public TagSwipeCallback(TagActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one; any other drawable is rendered into a
     * new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) d);
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size report zero or a negative value, so they cannot size
        // the bitmap.
        if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;

        // Edit spans right-400 to right-200 and delete spans right-200 to right, each the full row
        // height; a zero corner radius gives plain rectangles.
        Paint p = new Paint();

        /* Draw edit button */
        RectF editRect = new RectF(itemView.getRight() - BUTTON_WIDTH * 2, itemView.getTop(),
                itemView.getRight() - BUTTON_WIDTH, itemView.getBottom());
        p.setColor(ThemeUtils.resolveThemeColor(itemView.getContext(), R.attr.tagEditButtonBackground));

        c.drawRoundRect(editRect, 0, 0, p);

        Bitmap bitmap = toBitmap(itemView.getContext().getResources().getDrawable(R.drawable.ic_tag_edit));

        p = new Paint();
        p.setColor(Color.WHITE);

        // Icons are centred: for an edit rect spanning x 800..1000 and a 48-pixel icon, left = 900
        // - 24 = 876; the halving is integer division.
        c.drawBitmap(bitmap, editRect.centerX() - bitmap.getWidth() / 2,
                editRect.centerY() - bitmap.getHeight() / 2, p);

        /* Draw delete button */
        RectF deleteRect = new RectF(itemView.getRight() - BUTTON_WIDTH, itemView.getTop(),
                itemView.getRight(), itemView.getBottom());
        p = new Paint();
        p.setColor(ThemeUtils.resolveThemeColor(itemView.getContext(), R.attr.tagDeleteButtonBackground));

        c.drawRoundRect(deleteRect, 0, 0, p);

        bitmap = toBitmap(itemView.getContext().getResources().getDrawable(R.drawable.ic_tag_delete));

        p = new Paint();
        p.setColor(Color.WHITE);

        c.drawBitmap(bitmap, deleteRect.centerX() - bitmap.getWidth() / 2,
                deleteRect.centerY() - bitmap.getHeight() / 2, p);

        // Stored after painting, so hit-tests use the rectangles of the row drawn last.
        editButtonRect = editRect;
        deleteButtonRect = deleteRect;
    }

    private boolean onDownTouch(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive,
                                View v, MotionEvent event) {
        // Only ACTION_DOWN advances to the up stage; other events pass through untouched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();

            setActionUpTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        return false;
    }

    private boolean onSwipeTouch(float dX, Canvas c, RecyclerView recyclerView,
                                 RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive,
                                 View v, MotionEvent event) {

        currentDx = dX;

        // Cancel is treated like lifting the finger.
        touchReleased = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;

        if (touchReleased) {
            // dX is the clamped shift captured when onChildDraw installed this listener, so only a
            // full 400-pixel swipe opens the row; a release at -250 leaves it GONE.
            if (dX <= -BUTTON_WIDTH * 2) {
                swipeState = SwipeState.RIGHT_VISIBLE;
            }

            if (swipeState != SwipeState.GONE) {
                setDownTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // While the buttons show, rows are made non-clickable so a tap meant for a button
                // does not also trigger a row click.
                setChildrenClickable(recyclerView, false);
            }
        }

        return false;
    }

    private boolean onActionUp(Canvas c, RecyclerView recyclerView,
                               RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive,
                               View v, MotionEvent event) {
        // Draws the row back at zero shift, installs a listener that consumes nothing and
        // re-enables row clicks, and only then hit-tests the buttons.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            currentDx = 0;

            super.onChildDraw(c, recyclerView, viewHolder,
                    0, dY, actionState, isCurrentlyActive);

            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            setChildrenClickable(recyclerView, true);

            touchReleased = false;

            // The row must be open and both points must lie in the same button, so a press that
            // starts on edit and lifts on delete fires neither.
            if (listener != null && editButtonRect != null &&
                    editButtonRect.contains(event.getX(), event.getY()) &&
                    editButtonRect.contains(downX, downY) && swipeState == SwipeState.RIGHT_VISIBLE)
                listener.onEditClick(viewHolder.getAdapterPosition());

            if (listener != null && deleteButtonRect != null &&
                    deleteButtonRect.contains(event.getX(), event.getY()) &&
                    deleteButtonRect.contains(downX, downY) && swipeState == SwipeState.RIGHT_VISIBLE)
                listener.onDeleteClick(viewHolder.getAdapterPosition());

            // Every up event closes the row, whether or not a button was hit.
            swipeState = SwipeState.GONE;
            currentViewHolder = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves are consumed between down and up, so the list does not scroll while the row is
            // open.
            return true;
        }

        return false;
    }

    private void setChildrenClickable(RecyclerView recyclerView, boolean status) {
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            recyclerView.getChildAt(index).setClickable(status);
        }
    }

    /**
     * Each setter replaces the RecyclerView's single touch listener, capturing the drawing
     * arguments of the frame that installed it.
     */
    private void setDownTouchListener(Canvas c, RecyclerView recyclerView,
                                      RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                      int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener((v, event) -> onDownTouch(c, recyclerView, viewHolder, dX, dY,
                actionState, isCurrentlyActive, v, event));
    }

    private void setSwipeTouchListener(Canvas c, RecyclerView recyclerView,
                                       RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                       int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener((v, event) -> onSwipeTouch(dX, c, recyclerView, viewHolder, dY,
                actionState, isCurrentlyActive, v, event));
    }

    private void setActionUpTouchListener(Canvas c, RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                          int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener((v, event) -> onActionUp(c, recyclerView, viewHolder, dY, actionState,
                isCurrentlyActive, v, event));
    }

    /**
     * Repaints the buttons for the last row given to onChildDraw; does nothing once an up event
     * has closed the row.
     */
    public void drawCurrentButtons(Canvas c) {
        if (currentViewHolder != null) {
            drawButtons(c, currentViewHolder);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Right after a release, no swipe direction is reported, so ItemTouchHelper does not treat
        // the gesture as a completed swipe; clearing the flag limits this to one query.
        if (touchReleased) {
            touchReleased = false;
            return 0;
        }

        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Buttons are painted on every frame before the row is shifted and are uncovered as it
        // slides left.
        drawButtons(c, viewHolder);

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Caps the shift at 400 pixels left; a drag to -600 is drawn at -400.
            dX = Math.max(dX, -BUTTON_WIDTH * 2);

            if (swipeState != SwipeState.GONE) {
                if (swipeState == SwipeState.RIGHT_VISIBLE) {
                    // With the row open, the min after the max pins dX to exactly -400, whatever
                    // shift ItemTouchHelper reports.
                    dX = Math.min(dX, -BUTTON_WIDTH * 2);
                }

                super.onChildDraw(c, recyclerView, viewHolder,
                        dX, dY, actionState, isCurrentlyActive);
            } else {
                if (dX < -BUTTON_WIDTH * 2) {
                    dX = -BUTTON_WIDTH * 2;
                }

                // While the row is closed, each frame re-installs the swipe listener with the
                // latest clamped shift, which onSwipeTouch checks on release.
                setSwipeTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // Closed rows in any action state are drawn here; open rows were drawn above.
        if (swipeState == SwipeState.GONE) {
            if (dX < -BUTTON_WIDTH * 2) {
                dX = -BUTTON_WIDTH * 2;
            }

            super.onChildDraw(c, recyclerView, viewHolder,
                    dX, dY, actionState, isCurrentlyActive);
        }

        // Used by drawCurrentButtons and cleared by the closing up event.
        currentViewHolder = viewHolder;
    }

    enum SwipeState {
        GONE, RIGHT_VISIBLE
    }
}
