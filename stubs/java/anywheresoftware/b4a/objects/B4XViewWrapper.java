// Stand-in for the B4A runtime's B4XViewWrapper (cross-platform view wrapper around any view), with its nested
// XUI (panels, dialog response values) and B4XFont.
package anywheresoftware.b4a.objects;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {

    private View view() {
        return (View) getObject();
    }

    private static B4XViewWrapper wrap(Object o) {
        B4XViewWrapper w = new B4XViewWrapper();
        w.setObject(o);
        return w;
    }

    public int getWidth() {
        return ViewWrapper.width(view());
    }

    public int getHeight() {
        return ViewWrapper.height(view());
    }

    public int getLeft() {
        return ViewWrapper.left(view());
    }

    public int getTop() {
        return ViewWrapper.top(view());
    }

    public void setLeft(int left) {
        ViewWrapper.place(view(), left, null, null, null);
    }

    public void setTop(int top) {
        ViewWrapper.place(view(), null, top, null, null);
    }

    public void setWidth(int width) {
        ViewWrapper.place(view(), null, null, width, null);
    }

    /** Moves the view at once (no animation here). */
    public void SetLayoutAnimated(int duration, int left, int top, int width, int height) {
        ViewWrapper.place(view(), left, top, width, height);
    }

    public B4XViewWrapper getParent() {
        return wrap(view().getParent());
    }

    public B4XViewWrapper GetView(int index) {
        return wrap(((ViewGroup) view()).getChildAt(index));
    }

    public void AddView(View v, int left, int top, int width, int height) {
        ViewWrapper.place(v, left, top, width, height);
        ((ViewGroup) view()).addView(v, v.getLayoutParams());
    }

    public void SendToBack() {
        ViewGroup parent = (ViewGroup) view().getParent();
        parent.removeView(view());
        parent.addView(view(), 0);
    }

    public void setVisible(boolean visible) {
        view().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        view().setEnabled(enabled);
    }

    public void setColor(int color) {
        view().setBackgroundColor(color);
    }

    public void SetColorAndBorder(int color, int borderWidth, int borderColor, int cornerRadius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setStroke(borderWidth, borderColor);
        d.setCornerRadius(cornerRadius);
        view().setBackground(d);
    }

    public void setText(CharSequence text) {
        ((TextView) view()).setText(text);
    }

    public String getText() {
        return ((TextView) view()).getText().toString();
    }

    public void setTextColor(int color) {
        ((TextView) view()).setTextColor(color);
    }

    /** vertical: TOP, CENTER, BOTTOM; horizontal: LEFT, CENTER, RIGHT. */
    public void SetTextAlignment(String vertical, String horizontal) {
        int v = switch (vertical.toUpperCase(BA.cul)) {
            case "TOP" -> Gravity.TOP;
            case "BOTTOM" -> Gravity.BOTTOM;
            default -> Gravity.CENTER_VERTICAL;
        };
        int h = switch (horizontal.toUpperCase(BA.cul)) {
            case "LEFT" -> Gravity.LEFT;
            case "RIGHT" -> Gravity.RIGHT;
            default -> Gravity.CENTER_HORIZONTAL;
        };
        ((TextView) view()).setGravity(v | h);
    }

    public void setEditTextHint(CharSequence hint) {
        ((EditText) view()).setHint(hint);
    }

    public void SetSelection(int start, int length) {
        ((EditText) view()).setSelection(start, start + length);
    }

    public Object getTag() {
        return view().getTag();
    }

    public void setTag(Object tag) {
        view().setTag(tag);
    }

    public void LoadLayout(String layout, BA ba) throws Exception {
        LayoutBinder.load((ViewGroup) view(), layout, ba);
    }

    /** All views below this one, depth first (raw views). */
    public BA.IterableList GetAllViewsRecursive() {
        List list = new List();
        list.Initialize();
        addAll((ViewGroup) view(), list);
        return list;
    }

    private static void addAll(ViewGroup g, List list) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            list.Add(c);
            if (c instanceof ViewGroup cg)
                addAll(cg, list);
        }
    }

    public static class XUI {
        public static final int DialogResponse_Positive = -1;
        public static final int DialogResponse_Negative = -2;
        public static final int DialogResponse_Cancel = -3;

        public static B4XViewWrapper CreatePanel(BA ba, String eventName) {
            // eventName is ignored in this stub, so the panel raises no events; in XUI,
            // CreatePanel raises the panel's events under that name.
            return wrap(new FrameLayout(ba.context));
        }
    }

    /**
     * Empty in this stub, whereas the B4X B4XFont holds a typeface and a size.
     */
    public static class B4XFont {
    }
}
