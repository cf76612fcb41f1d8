package com.lanviza.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanviza.Constants;
import com.lanviza.util.Strings;
import com.lanviza.util.ViewNode;
import com.lanviza.util.ViewUtils;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Captures the View Tree (all view hierarchy) into a single Bitmap.
 */
public class ViewTreeCapture {

    public static final int PASSWORD_INPUT_TYPE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    private static final int TRANSPARENT_COLOR = Color.argb(0, 0, 0, 0);

    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";

    private static class RestoreList {

        public List items;

        public RestoreList() {
            items = new ArrayList();
        }

    }

    private Bitmap cachedBitmap = null;

    private final OverlayFactory frameCallback;

    private boolean pending = false;

    private boolean maskEditTexts = false;

    private boolean invalidateBackgrounds = false;

    private boolean invalidateNativeWidgets = false;

    private boolean collectSecureViews = false;

    private boolean collectLayoutInfo = false;

    public ViewTreeCapture(OverlayFactory frameCallback) {
        this.frameCallback = frameCallback;
    }

    private RestoreList replaceSensitiveViews(View view, ViewFilter viewFilter, OverlayFactory overlayFactory) {

        RestoreList restoreList = new RestoreList();

        List<SurfaceView> surfaceViews = ViewUtils.findByClass(view, SurfaceView.class);

        for (SurfaceView surfaceView : surfaceViews) {

            if (viewFilter.isViewOrAncestorHidden(surfaceView))
                continue;

            if (surfaceView.willNotDraw()) {
                surfaceView.setWillNotDraw(false);
                restoreList.items.add(new SurfaceMask(surfaceView));
            }

            ViewGroup parent = (ViewGroup) surfaceView.getParent();

            if (surfaceView instanceof GLSurfaceView) {

                final int indexInParent = ViewUtils.indexInParent(surfaceView);

                final GLSurfaceView glSurfaceView = (GLSurfaceView) surfaceView;

                final GlSurfaceOverlay overlayView = new GlSurfaceOverlay(surfaceView.getContext(), glSurfaceView);

                overlayView.layout(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom());
                overlayView.invalidate();
                overlayView.setWillNotDraw(false);

                parent.addView(overlayView, indexInParent + 1);

                restoreList.items.add(new OverlayWrapper(overlayView));
            }

            if (surfaceView.getClass().getName().equals(Strings.EMPTY_OVERLAY_SURFACE_CLASS)) {

                final ViewGroup localParent = (ViewGroup) surfaceView.getParent();

                final int indexInParent = ViewUtils.indexInParent(surfaceView);

                final GlSurfaceOverlay overlayView = new GlSurfaceOverlay(surfaceView.getContext());
                overlayView.setTarget(null);
                overlayView.layout(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom());
                localParent.addView(overlayView, indexInParent + 1);
                overlayView.invalidate();

                restoreList.items.add(new OverlayWrapper(overlayView));
            }

            if (surfaceView.getClass().getName().equals(Strings.WRAPPED_HOLDER_SURFACE_CLASS)) {

                final MaskDrawable overlay = wrapSurfaceHolder(surfaceView, overlayFactory);

                if (overlay != null) {
                    final ViewGroup localParent = (ViewGroup) surfaceView.getParent();

                    final int indexInParent = ViewUtils.indexInParent(surfaceView);

                    final OverlayView overlayView = new OverlayView(surfaceView.getContext());
                    overlayView.setOverlay(overlay);
                    overlayView.layout(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom());
                    localParent.addView(overlayView, indexInParent + 1);
                    overlayView.invalidate();

                    restoreList.items.add(new OverlayWrapper(overlayView));
                }
            }
        }

        if (Build.VERSION.SDK_INT >= 14) {

            List<TextureView> textureViews = ViewUtils.findByClass(view, TextureView.class);
            for (TextureView textureView : textureViews) {

                if (viewFilter.isViewOrAncestorHidden(textureView))
                    continue;

                ViewGroup parent = (ViewGroup) textureView.getParent();

                final int indexInParent = ViewUtils.indexInParent(textureView);
                final TextureOverlayView overlay = new TextureOverlayView(textureView.getContext());
                overlay.setTextureView(textureView);
                overlay.layout(textureView.getLeft(), textureView.getTop(), textureView.getRight(), textureView.getBottom());
                parent.addView(overlay, indexInParent + 1);
                overlay.invalidate();

                restoreList.items.add(new OverlayWrapper(overlay));
            }
        }

        List<WebView> webViews = ViewUtils.findByClass(view, WebView.class);

        for (WebView webView : webViews) {

            if (viewFilter.isViewOrAncestorHidden(webView))
                continue;

            ViewGroup parent = (ViewGroup) webView.getParent();

            final int indexInParent = ViewUtils.indexInParent(webView);
            WebViewOverlay overlay = new WebViewOverlay(webView.getContext());
            overlay.setWebView(webView);
            if (Build.VERSION.SDK_INT >= 14) {
                overlay.setScrollX(webView.getScrollX());
                overlay.setScrollY(webView.getScrollY());
            }
            overlay.layout(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getBottom());
            parent.addView(overlay, indexInParent + 1);
            overlay.invalidate();

            restoreList.items.add(new OverlayWrapper(overlay));
        }

        // Mask password fields by default
        if (!maskEditTexts) {
            List<TextView> textViews = ViewUtils.findByClass(view, TextView.class);
            for (TextView textView : textViews) {
                if ((textView.getInputType() & PASSWORD_INPUT_TYPE) != PASSWORD_INPUT_TYPE) {
                    continue;
                }
                if (textView.getVisibility() == View.VISIBLE) {
                    restoreList.items.add(new TextMask(textView));
                    textView.setTextColor(TRANSPARENT_COLOR);
                }
            }
        }

        if (maskEditTexts) {
            List<EditText> editTexts = ViewUtils.findByClass(view, EditText.class);
            for (EditText editText : editTexts) {
                if (editText.getVisibility() == View.VISIBLE) {
                    restoreList.items.add(new TextMask(editText));
                    editText.setTextColor(TRANSPARENT_COLOR);
                }
            }
        }

        // Invalidate backgrounds
        if (invalidateBackgrounds) {
            List<ViewGroup> viewGroups = ViewUtils.findByClass(view, ViewGroup.class);
            for (ViewGroup viewGroup : viewGroups) {
                Drawable background = viewGroup.getBackground();
                if (background != null) {
                    background.invalidateSelf();
                }
            }
        }

        if (invalidateNativeWidgets) {
            List<View> viewGroups = ViewUtils.findByClass(view, View.class);
            for (View viewGroup : viewGroups) {

                if (viewGroup.getClass().getName().startsWith("org.nativescript.widgets.")) {
                    viewGroup.invalidate();
                }
            }
        }

        final Set<Integer> hiddenIds = viewFilter.getHiddenViewIds();
        for (int hideId : hiddenIds) {
            List<View> hiddenViews = ViewUtils.findById(view, hideId);
            for (View hiddenView : hiddenViews) {
                restoreList.items.add(new ViewFader(hiddenView));
                hiddenView.setAlpha(0);
            }
        }

        return restoreList;
    }

    private MaskDrawable wrapSurfaceHolder(SurfaceView surfaceView, OverlayFactory overlayFactory) {
        // Replace the SurfaceView's holder with a MaskDrawable, unless it already is one
        try {
            MaskDrawable overlay;

            final Field mSurfaceHolderField = surfaceView.getClass().getDeclaredField(Strings.SURFACE_HOLDER_FIELD);
            mSurfaceHolderField.setAccessible(true);

            Object existingSurfaceHolder = mSurfaceHolderField.get(surfaceView);
            if (!(existingSurfaceHolder instanceof MaskDrawable)) {
                Log.d(Constants.TAG, Strings.SURFACE_HOLDER_WRAPPING_LOG);
                overlay = (MaskDrawable) overlayFactory.create((SurfaceHolder) existingSurfaceHolder);
                mSurfaceHolderField.set(surfaceView, overlay);
                Log.d(Constants.TAG, Strings.SURFACE_HOLDER_WRAPPED_LOG + existingSurfaceHolder);
            } else {
                overlay = (MaskDrawable) existingSurfaceHolder;
            }

            mSurfaceHolderField.setAccessible(false);
            return overlay;
        } catch (Exception ex) {
            // the holder could not be wrapped, no overlay is drawn
        }

        return null;
    }

    private void restoreViews(RestoreList restoreList) {
        for (Restorable restorable : (List<Restorable>) restoreList.items) {
            restorable.restore();
        }
    }

    public void setMaskEditTexts(boolean shouldMask) {
        this.maskEditTexts = shouldMask;
    }

    public void setInvalidateBackgrounds(boolean shouldInvalidate) {
        this.invalidateBackgrounds = shouldInvalidate;
    }

    public void setInvalidateNativeWidgets(boolean shouldInvalidate) {
        this.invalidateNativeWidgets = shouldInvalidate;
    }

    public void setCollectSecureViews(boolean collectSecureViews) {
        this.collectSecureViews = collectSecureViews;
    }

    public void setCollectLayoutInfo(boolean collectLayoutInfo) {
        this.collectLayoutInfo = collectLayoutInfo;
    }

    /**
     * Queues a task on the view's GL thread that reads back its pixels.
     */
    public void installPixelReader(View view) {

        if (pending)
            return;

        ConcurrentLinkedQueue<Runnable> eventQueue = null;

        // Get reference to concurrent queue in view
        Field[] fields = view.getClass().getDeclaredFields();
        for (Field field : fields) {
            Class<?> type = field.getType();

            if (type.getName().equals(Strings.EVENT_QUEUE_TYPE)) {
                field.setAccessible(true); // deal with private
                try {
                    eventQueue = (ConcurrentLinkedQueue<Runnable>) field.get(view);
                } catch (IllegalAccessException ex) {
                    // queue stays unset
                }
            }
        }

        if (eventQueue != null) {
            pending = true;

            int[] pixels = new int[view.getWidth() * view.getHeight()];
            IntBuffer buf = IntBuffer.wrap(pixels);
            buf.position(0);

            // Add runnable, will execute on GL thread
            eventQueue.add(new PixelReadTask(view, pixels, buf));

        }
    }

    public void captureTree(int width, int height, ViewFilter viewFilter, List rootViews) {

        try {

            if (rootViews.size() < 1) {
                frameCallback.deliver(null, null, null, null);
                return;
            }

            final boolean supportedByNewerDevices = Build.VERSION.SDK_INT >= 11;

            if (supportedByNewerDevices || viewFilter.isEmpty()) {

                if (width > 0 && height > 0) {
                    if (cachedBitmap != null) {
                        if (cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
                            cachedBitmap = null;
                        }
                    }

                    if (cachedBitmap == null) {
                        try {
                            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError outOfMemory) {
                            Log.e(Constants.TAG, Strings.BITMAP_ALLOCATION_FAILED_LOG);
                            cachedBitmap = null;
                            frameCallback.deliver(null, null, null, null);
                            return;
                        }
                    }

                    Canvas canvas = new Canvas(cachedBitmap);

                    // every render operation below must be guarded
                    // by try-finally, so that views are restored no matter what
                    // is the outcome
                    List<ViewRegion> regions = new ArrayList();
                    for (Object vo : rootViews) {
                        View v = (View) vo;
                        // fix canvas matrix before render, to move rendering
                        drawWithOverlays(canvas, viewFilter, v);
                        // collect regions of views matching the region class name
                        regions.addAll(collectRegions(v));
                    }

                    final HashSet<ViewNode> viewNodes = new HashSet<>();
                    final ViewNode buildTree = ViewUtils.buildTree(rootViews, viewFilter, width, height, viewNodes);

                    frameCallback.deliver(cachedBitmap,
                            collectLayoutInfo ? buildTree : null,
                            collectSecureViews ? viewNodes : null,
                            regions);

                    return;
                }


            } else {
                Log.v(Constants.TAG, "API<11 and secure-view-id is set, won't be able to protected views. Disabling screenshots");
            }

            frameCallback.deliver(null, null, null, null);
        } catch (Exception e) {
            Log.e(Constants.TAG, "Exception while drawing view tree", e);
            frameCallback.deliver(null, null, null, null);
        }
    }

    private List collectRegions(View v) {
        List regions = new ArrayList();

        List<View> views = ViewUtils.findByClassName(v, Strings.REGION_VIEW_CLASS);

        if (views.size() == 0)
            return regions;

        for (View masked : views) {
            int width = masked.getMeasuredWidth();
            int height = masked.getMeasuredHeight();
            if (width > 0 && height > 0) {

                // SCREEN coords
                int[] locMask = new int[2];
                masked.getLocationOnScreen(locMask);

                Rect screenBounds = new Rect(
                        locMask[0], // left
                        locMask[1], // top
                        locMask[0] + width, // right
                        locMask[1] + height); // bottom

                ViewRegion region = new ViewRegion(Strings.REGION_VIEW_CLASS, masked, screenBounds);
                regions.add(region);
            }

        }

        return regions;
    }

    private void drawWithOverlays(Canvas canvas, ViewFilter viewFilter, View view) {

        if (viewFilter.isViewOrAncestorHidden(view)) {
            return;
        }

        int[] loc = new int[2];
        Matrix matrix = new Matrix();
        view.getLocationOnScreen(loc);
        matrix.setTranslate(loc[0], loc[1]);
        canvas.setMatrix(matrix);

        RestoreList restoreList = replaceSensitiveViews(view, viewFilter, frameCallback);
        try {

            view.draw(canvas);
        } finally {
            restoreViews(restoreList);
        }
    }

    private class PixelReadTask implements Runnable {

        private final View view;

        private final IntBuffer pixelBuffer;

        private int[] pixels;

        public PixelReadTask(View view, int[] pixels, IntBuffer buf) {
            this.view = view;
            this.pixelBuffer = buf;
            this.pixels = pixels;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();

            final EGL10 egl = (EGL10) EGLContext.getEGL();
            final EGLContext ctx = egl.eglGetCurrentContext();
            final GL10 gl = (GL10) ctx.getGL();

            gl.glReadPixels(0, 0, view.getWidth(), view.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);

            final CapturedFrame frame = new CapturedFrame(pixels, view.getWidth(), view.getHeight());

            long latency = System.currentTimeMillis() - start;

            frameCallback.deliver(frame, latency);

            pending = false;
        }
    }

}
