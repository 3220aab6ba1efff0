/*
 * Stand-in for the phone's camera, on the host (Robolectric) side: a shadow of android.hardware.Camera
 * whose takePicture delivers a real JPEG of the picture size that the app set, made when the
 * shutter fires (a plain scene: sky, grill and a piece of meat), where Robolectric's own camera
 * hands over an empty picture. It also offers the phone's part of creating a SurfaceView's preview
 * surface, so that the app's surfaceCreated opens the camera. A test can make it busy (held by
 * another app), so that opening it fails as on a phone. Registered in robolectric.properties.
 */
package com.evsavo.host;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
	/** The sizes this camera offers, for both preview and pictures. */
	static final String SIZES = "640x480,1280x720,1920x1080";

	/** Set by a test: the camera is held by another app, so open throws; false at start. */
	public static boolean busy;

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open(int cameraId) {
		if (busy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (parameters.get("picture-size-values") == null) {
			parameters.set("picture-size-values", SIZES);
			parameters.set("preview-size-values", SIZES);
			parameters.set("picture-size", "640x480");
			parameters.set("preview-size", "640x480");
		}
		return parameters;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		Camera.Size size = getParameters().getPictureSize();
		if (shutter != null) {
			shutter.onShutter();
		}
		stopPreview();
		if (jpeg != null) {
			jpeg.onPictureTaken(scene(size.width, size.height), camera);
		}
	}

	/** A plain JPEG scene of the given size. */
	static byte[] scene(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x87CEEB));
		g.fillRect(0, 0, width, height / 2);
		g.setColor(new Color(0x444444));
		g.fillRect(0, height / 2, width, height - height / 2);
		g.setColor(new Color(0xB03A2E));
		g.fillOval(width / 4, height / 2, width / 2, height / 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Does what the phone does when a SurfaceView is shown: creates its surface and tells the
	 * holder's callbacks (surfaceCreated, then surfaceChanged with the view's size).
	 */
	public static void createPreviewSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
	}
}
