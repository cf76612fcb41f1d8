package com.lanviza.util;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.lanviza.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode extends JSONObject {

    private static final String KEY_TEXT = "text";
    private static final String KEY_CHILDREN = "children";
    private static final String KEY_NAME = "name";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_VISIBILITY = "visibility";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_FOCUSABLE = "focusable";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ID = "id";
    private static final String KEY_CONTENT_DESCRIPTION = "contentDescription";

    HashMap visibilityNames = new HashMap() {{
        put(View.VISIBLE, "VISIBLE");
        put(View.GONE, "GONE");
        put(View.INVISIBLE, "INVISIBLE");
    }};

    public ViewNode() {
        try {
            this.put(KEY_CHILDREN, new JSONArray());
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }

    }

    public void setName(String name) {
        try {
            this.put(KEY_NAME, name);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setX(int x) {
        try {
            this.put(KEY_X, x);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setY(int y) {
        try {
            this.put(KEY_Y, y);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setWidth(int width) {
        try {
            this.put(KEY_WIDTH, width);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setHeight(int height) {
        try {
            this.put(KEY_HEIGHT, height);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setVisibility(int visibility) {
        try {
            this.put(KEY_VISIBILITY, visibilityNames.get(visibility));
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public boolean isVisible() {
        try {
            String visibility = this.getString(KEY_VISIBILITY);
            return visibility != null && visibility.equalsIgnoreCase("VISIBLE");
        } catch (JSONException e) {
        }
        return true;
    }

    public boolean isOnScreen(Rect screenRect) {
        try {
            if (this.has(KEY_X) && this.has(KEY_Y) && this.has(KEY_WIDTH) && this.has(KEY_HEIGHT)) {
                int x = this.getInt(KEY_X);
                int y = this.getInt(KEY_Y);
                int width = this.getInt(KEY_WIDTH);
                int height = this.getInt(KEY_HEIGHT);

                Rect elementRect = new Rect(x, y, x + width, y + height);

                boolean withinScreen = screenRect.contains(elementRect);
                boolean intersectWithScreen = Rect.intersects(screenRect, elementRect);
                boolean overScreen = elementRect.contains(screenRect);

                return withinScreen || intersectWithScreen || overScreen;
            }
        } catch (JSONException e) {
        }
        return true;
    }

    public void setText(String text) {
        try {
            this.put(KEY_TEXT, text);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void addChild(JSONObject child) {
        try {
            JSONArray array = this.getJSONArray(KEY_CHILDREN);
            array.put(child);
            this.put(KEY_CHILDREN, array);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setContentDescription(String contentDescription) {
        try {
            this.put(KEY_CONTENT_DESCRIPTION, contentDescription);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setId(int id) {
        try {
            this.put(KEY_ID, id);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setAlpha(float alpha) {
        try {
            this.put(KEY_ALPHA, alpha);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setFocusable(boolean focusable) {
        try {
            this.put(KEY_FOCUSABLE, focusable);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }

    public void setEnabled(boolean enabled) {
        try {
            this.put(KEY_ENABLED, enabled);
        } catch (JSONException e) {
            Log.d(Constants.TAG, "ViewNode error", e);
        }
    }
}
