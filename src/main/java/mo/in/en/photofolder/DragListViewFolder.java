/*
 * Lets the user reorder folder rows by dragging them. On a down event near a row's
 * R.id.drag_list_item_image handle, onInterceptTouchEvent takes a bitmap of the row and
 * startDragging floats it in its own window. onTouchEvent then sends move events to updateDrag,
 * which moves the image, tracks the row under the finger and scrolls near the edges. The up event
 * goes to dropItem, which moves the adapter item from sourcePosition to targetPosition. Offsets,
 * scroll zones and both positions are set on the down event and read by every later call.
 */
package mo.in.en.photofolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

public class DragListViewFolder extends ListView {

    /**
     * Scroll zone limits in list coordinates, set anew for each drag; each move event above
     * topEdge or below bottomEdge scrolls the list.
     */
    private int topEdge;
    private int bottomEdge;
    /**
     * rawOffsetY turns list y into screen y, and touchOffsetY is how far below the row's top the
     * finger landed; together they keep the grabbed point of the image under the finger.
     */
    private int rawOffsetY;
    private int touchOffsetY;
    /**
     * Adapter positions: targetPosition follows the row under the finger, sourcePosition stays on
     * the grabbed row; both are INVALID_POSITION when the down event missed every row.
     */
    private int targetPosition;
    private int sourcePosition;

    private WindowManager.LayoutParams dragParams;
    private final int touchSlop;
    private WindowManager windowManager;
    private ImageView dragImage;

    public DragListViewFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    public void updateDrag(int y) {
        if (dragImage != null) {
            dragParams.alpha = 0.8f;
            // Screen y of the image's top, e.g. list top at 200 on screen, finger 30 px into the
            // row, y = 400 gives 400 - 30 + 200 = 570.
            dragParams.y = y - touchOffsetY + rawOffsetY;
            windowManager.updateViewLayout(dragImage, dragParams);
        }

        // Between rows or outside them pointToPosition gives INVALID_POSITION, and the previous
        // target is kept.
        int newPosition = pointToPosition(0, y);
        if (newPosition != INVALID_POSITION) {
            targetPosition = newPosition;
        }

        // Scroll the list while the dragged item is near the top or bottom edge
        int delta = 0;
        // A positive delta places the target row lower, showing rows above it; each move event
        // inside a zone shifts it by 8 px.
        if (y < topEdge) {
            delta = 8;
        } else if (y > bottomEdge) {
            delta = -8;
        }

        // The row is looked up among the visible children, so targetPosition has to be on screen
        // here.
        if (delta != 0)
            setSelectionFromTop(targetPosition,
                    getChildAt(targetPosition - getFirstVisiblePosition()).getTop() + delta);
    }

    /**
     * The cast assumes the adapter is an ArrayAdapter holding string maps.
     */
    @SuppressWarnings("unchecked")
    public void dropItem(int y) {
        int newPosition = pointToPosition(0, y);
        if (newPosition != INVALID_POSITION) {
            targetPosition = newPosition;
        }

        // A drop above the first visible child clamps to position 0, below the last child to the
        // last position, so a release past either end still lands.
        if (y < getChildAt(0).getTop()) {
            targetPosition = 0;
        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            targetPosition = getAdapter().getCount() - 1;
        }

        int count = getAdapter().getCount();
        // Removal happens before insertion, so targetPosition indexes the shortened list: A,B,C,D
        // with source 1 and target 3 becomes A,C,D and then A,C,D,B.
        if (targetPosition >= 0 && targetPosition < count) {
            ArrayAdapter<Map<String,String>> adapter =
                (ArrayAdapter<Map<String,String>>) getAdapter();

            Map<String,String> item = adapter.getItem(sourcePosition);
            adapter.remove(item);
            adapter.insert(item, targetPosition);
        }
    }

    public void startDragging(Bitmap bitmap, int y) {
        // Any image still shown is removed first, so at most one floats at a time.
        stopDragging();
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP;
        dragParams.x = 0;
        dragParams.y = y - touchOffsetY + rawOffsetY;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The image window takes no focus or touches, so events keep reaching this list; layout in
        // screen coordinates is why dragParams.y includes rawOffsetY.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        windowManager.addView(imageView, dragParams);
        dragImage = imageView;
    }

    public void stopDragging() {
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is examined here; every other event goes to the default ListView
        // handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            int itemNumber = pointToPosition(x, y);
            // Both start on the touched row, so a release over that same row reinserts the item
            // where it was.
            sourcePosition = targetPosition = itemNumber;
            if (itemNumber == INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }

            ViewGroup itemView = (ViewGroup) getChildAt(itemNumber - getFirstVisiblePosition());

            touchOffsetY = y - itemView.getTop();
            rawOffsetY = (int)(ev.getRawY() - y);

            View dragger = itemView.findViewById(R.id.drag_list_item_image);
            if (dragger != null) {
                int leftEdge = dragger.getLeft();

                // Dragging starts only when the touch lies right of a point 20 px left of the
                // handle.
                if (x > leftEdge - 20) {
                    // The zones are the top and bottom thirds, pulled back to keep touchSlop clear
                    // of the start: with height 900 and slop 16, y = 500 gives 300 and 600, while
                    // y = 100 gives topEdge 84, so a drag begun near the top does not scroll at
                    // once.
                    topEdge = Math.min(y - touchSlop, getHeight()/3);
                    bottomEdge = Math.max(y + touchSlop, getHeight()*2/3);

                    itemView.setDrawingCacheEnabled(true);
                    Bitmap itemBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
                    startDragging(itemBitmap, y);
                }
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While an image floats over a valid row, every event is consumed here, so the list's own
        // scrolling and clicks stay out of the drag.
        if (dragImage != null && targetPosition != INVALID_POSITION) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    int y = (int)ev.getY();
                    // The image is taken away before the adapter changes; a cancelled gesture
                    // removes it and leaves the order alone.
                    stopDragging();
                    dropItem(y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopDragging();
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateDrag((int)ev.getY());
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
