package com.lanviza.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lanviza.core.SdkCore;
import com.lanviza.core.LifecycleListener;
import com.lanviza.network.http.RequestParams;
import com.lanviza.network.http.SessionCallback;
import com.lanviza.util.PackageInfoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildInfoHandler extends LifecycleListener {

	private final SdkCore host;

	public BuildInfoHandler(SdkCore host) {
		this.host = host;
	}

	@Override
	public void handleRequest(Context context, JSONObject response) {
		if (response.has("requestBuildInfo") || response.has("requestAppIcon")) {
			sendBuildInfo(context, response.has("requestBuildInfo"), response.has("requestAppIcon"));
		}
	}

	private void sendBuildInfo(Context context, boolean sendActivities, boolean sendIcon) {
		RequestParams params = new RequestParams();
		params.put("sessionToken", host.getSession().getToken());
		if (sendActivities) {
			List activities = PackageInfoUtils.getActivityNames(context);
			List permissions = PackageInfoUtils.getRequestedPermissions(context);
			params.put("activities", new JSONArray(activities).toString());
			params.put("permissions", new JSONArray(permissions).toString());
		}
		if (sendIcon) {
			byte[] png = captureAppIcon(context);
			if (png != null) {
				params.putFile("icon", new ByteArrayInputStream(png), "icon.png", "image/png");
			}
		}

		host.getEventSender().sendScreenshot(params, new SessionCallback());
	}

	private byte[] captureAppIcon(Context context) {
		byte[] output = null;
		try {
			Drawable icon = PackageInfoUtils.getAppIcon(context);
			if (icon != null) {
				Bitmap bmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmap);
				icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				icon.draw(canvas);

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bmap.compress(Bitmap.CompressFormat.PNG, 80, os);
				output = os.toByteArray();
			}
		} catch (Throwable ignored) {
		}

		return output;
	}
}
