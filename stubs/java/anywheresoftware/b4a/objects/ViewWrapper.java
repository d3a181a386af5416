// Stand-in for the B4A runtime's ViewWrapper: base of the view wrappers (size, visibility, colour, layout) and the
// static id counter the activities reset.
package anywheresoftware.b4a.objects;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BALayout;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    public static int lastId;

    public int getWidth() {
        return width(getObject());
    }

    public int getHeight() {
        return height(getObject());
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }

    public void setBackground(Drawable d) {
        getObject().setBackground(d);
    }

    public void SetLayout(int left, int top, int width, int height) {
        place(getObject(), left, top, width, height);
    }

    public void Invalidate() {
        getObject().invalidate();
    }

    // Positions are kept in the layout params (as the B4A designer does), so a value set is read back at once.
    static int width(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.width >= 0 ? lp.width : v.getWidth();
    }

    static int height(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.height >= 0 ? lp.height : v.getHeight();
    }

    static int left(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof BALayout.LayoutParams a)
            return a.left;
        return lp instanceof ViewGroup.MarginLayoutParams m ? m.leftMargin : v.getLeft();
    }

    static int top(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof BALayout.LayoutParams a)
            return a.top;
        return lp instanceof ViewGroup.MarginLayoutParams m ? m.topMargin : v.getTop();
    }

    /** Sets the values that are not null (left, top, width, height). */
    static void place(View v, Integer left, Integer top, Integer width, Integer height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null)
            lp = new FrameLayout.LayoutParams(0, 0);
        if (lp instanceof BALayout.LayoutParams a) {
            if (left != null) a.left = left;
            if (top != null) a.top = top;
        } else if (lp instanceof ViewGroup.MarginLayoutParams m) {
            if (left != null) m.leftMargin = left;
            if (top != null) m.topMargin = top;
        }
        if (width != null) lp.width = width;
        if (height != null) lp.height = height;
        v.setLayoutParams(lp);
    }
}
