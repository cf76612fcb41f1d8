package com.lanviza.util;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.InputType;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanviza.capture.ViewFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    private static String describeView(View view, int indent) {
        final StringBuilder buf = new StringBuilder(32);

        while (buf.length() < indent) {
            buf.append(' ');
        }

        buf.append(view.getClass().toString());
        buf.append(" #");
        buf.append(view.getId());
        buf.append(' ');

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        String extra = "";
        if (view instanceof TextView) {
            extra += " TextView.text='" + ((TextView) view).getText() + "'";
        }

        if (view.willNotCacheDrawing()) {
            extra += " willNotCacheDrawing";
        }

        if (view.willNotDraw()) {
            extra += " willNotDraw";
        }

        if (view.getVisibility() != View.VISIBLE) {
            extra += " visibility=" + view.getVisibility();
        }

        if (!view.isShown()) {
            extra += " !isShown";
        }

        if (view instanceof GLSurfaceView) {
            buf.append(" GLSurfaceView");
        }

        if (view instanceof SurfaceView) {
            buf.append(" SurfaceView");
            if (view.getClass().getName().startsWith("maps.")) {
                buf.append(" GoogleMaps");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof TextureView) {
                buf.append(" TextureView");
            }
        }

        buf.append(" (" + location[0] + "," + location[1] + " " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + ")" + extra);

        if (view instanceof WebView) {
            WebView wv = (WebView) view;
            buf.append(" url: ");
            buf.append(wv.getUrl());
        }
        buf.append("\n");

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                buf.append(describeView(group.getChildAt(i), indent + 4));
            }
        }

        return buf.toString();
    }

    public static String dumpTree(View v) {
        return describeView(v, 0);
    }

    /**
     * Returns an empty list for a view that is not shown. Otherwise the list starts
     * with the view's class name; for a view group it is followed by a list holding,
     * for every shown child, the dumped subtree of a child group or the class name
     * of a leaf child.
     *
     * @param view the view to describe
     * @return the description list
     */
    public static List collectVisibleNames(View view) {
        List result = new ArrayList();
        final boolean visible = view.isShown();
        if (visible) {
            String className = view.getClass().getName();
            result.add(className);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;

                List children = new ArrayList();
                for (int i = 0; i < group.getChildCount(); i++) {
                    View childView = group.getChildAt(i);
                    final boolean childIsVisible = childView.isShown();
                    if (childIsVisible) {
                        if (childView instanceof ViewGroup) {
                            String s = dumpTree(childView);
                            children.add(s);
                        } else {
                            children.add(childView.getClass().getName());
                        }
                    }
                }
                result.add(children);
            }
        }

        return result;
    }

    private static List findByClass(View view, Class clazz, List result) {
        if (clazz.isInstance(view)) {
            result.add(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = group.getChildAt(i);
                findByClass(childView, clazz, result);
            }
        }

        return result;
    }

    public static List findByClass(View view, Class clazz) {
        return findByClass(view, clazz, new ArrayList());
    }

    private static List findByClassName(View view, String className, List result) {
        if (view.getClass().getName().startsWith(className)) {
            result.add(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = group.getChildAt(i);
                findByClassName(childView, className, result);
            }
        }

        return result;
    }

    public static List findByClassName(View view, String className) {
        return findByClassName(view, className, new ArrayList());
    }

    public static int indexInParent(View v) {
        ViewGroup group = (ViewGroup) v.getParent();
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            if (group.getChildAt(i) == v) {
                return i;
            }
        }
        return 0;
    }

    public static boolean containsView(View where, View what) {
        if (where == what) {
            return true;
        }

        if (!(where instanceof ViewGroup)) {
            return false;
        }

        ViewGroup group = (ViewGroup) where;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (containsView(group.getChildAt(i), what)) {
                return true;
            }
        }

        return false;
    }

    public static View rootOf(View view) {
        while (view.getRootView() != null && view != view.getRootView()) {
            view = view.getRootView();
        }
        return view;
    }

    public static List findById(View view, int id) {
        return findById(view, id, new ArrayList());
    }

    private static List findById(View view, int id, List receiver) {
        if (view.getId() == id) {
            receiver.add(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                findById(vg.getChildAt(i), id, receiver);
            }
        }

        return receiver;
    }

    public static ViewNode buildTree(List views, ViewFilter viewFilter, int width, int height, Set texts) {
        final Rect screenRect = new Rect(0, 0, width, height);

        ViewNode root = new ViewNode();
        root.setName("app");
        root.setWidth(width);
        root.setHeight(height);

        for (Object view1 : views) {
            View view = (View) view1;
            try {
                ViewNode node = buildNode(view, viewFilter, screenRect, texts);
                if (isVisibleOnScreen(node, screenRect)) {
                    root.addChild(node);
                }
            } catch (Exception ignored) {
                // just in case.
            }
        }

        return root;
    }

    private static ViewNode buildNode(View view, ViewFilter viewFilter, final Rect screenRect, final Set texts) {
        ViewNode node = new ViewNode();
        node.setName(view.getClass().toString());
        node.setVisibility(view.getVisibility());

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        node.setX(location[0]);
        node.setY(location[1]);
        node.setWidth(view.getMeasuredWidth());
        node.setHeight(view.getMeasuredHeight());

        String contentDesc = view.getContentDescription() == null ? "" : view.getContentDescription().toString();
        node.setContentDescription(contentDesc);

        node.setId(view.getId());

        float alpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? view.getAlpha() : 1f;
        node.setAlpha(alpha);

        node.setFocusable(view.isFocusable());
        node.setEnabled(view.isEnabled());

        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            final int passwordMask = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            final int numberPasswordMask = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            if (viewFilter.isViewIdHidden(view) || (textView.getInputType() & passwordMask) == passwordMask
                    || (textView.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == numberPasswordMask) {
                node.setText("*****");
            } else {
                node.setText(textView.getText() == null ? "" : textView.getText().toString());
                if (textView.getText() != null && isVisibleOnScreen(node, screenRect)) {
                    texts.add(textView.getText().toString());
                }
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View childView = group.getChildAt(i);
                if (!viewFilter.isViewIdHidden(childView)) {
                    ViewNode childNode = buildNode(childView, viewFilter, screenRect, texts);
                    if (isVisibleOnScreen(childNode, screenRect)) {
                        node.addChild(childNode);
                    }
                }
            }
        }
        return node;
    }

    private static boolean isVisibleOnScreen(ViewNode node, Rect screenRect) {
        return node.isVisible() && node.isOnScreen(screenRect);
    }

    private static boolean hitTest(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (x < location[0] || y < location[1]) {
            return false;
        }

        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        if (x >= (location[0] + w) || y >= (location[1] + h)) {
            return false;
        }
        return true;
    }

    public static View findTouchedView(View view, int x, int y) {
        if (!hitTest(view, x, y)) {
            return null;
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int len = vg.getChildCount();
            for (int i = len - 1; i >= 0; i--) {
                View childView = vg.getChildAt(i);
                if (hitTest(childView, x, y)) {
                    return findTouchedView(childView, x, y);
                }
            }
        }
        return view;
    }

    public static String getViewText(View view) {
        if (view == null) {
            return null;
        }

        String text = null;
        if (view instanceof TextView) {
            CharSequence cs = ((TextView) view).getText();
            if (cs != null) {
                if (cs.length() != 0) {
                    text = cs.toString();
                }
            }
        }

        if (text == null) {
            CharSequence cs = view.getContentDescription();
            if (cs != null) {
                if (cs.length() != 0) {
                    text = cs.toString();
                }
            }
        }

        return text;
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            for (; ; ) {
                final int result = idGenerator.get();

                // keep generated ids below 0x01000000
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (idGenerator.compareAndSet(result, newValue)) {
                    return result;
                }

            }
        }
    }


}
