/*
 * Opens the camera through the legacy Camera API, picks a preview size and crop for the main
 * surface, and streams NV21 frames into a CameraHost. Surface callbacks drive startup:
 * surfaceChanged on the main surface records its size and calls tryStartPreview, which tries
 * sorted PreviewCandidates until one starts. One second later DummySurfaceTask calls
 * switchToDummySurface; if no frame has arrived, the camera is released and a 1x1 SurfaceView is
 * added, whose surfaceCreated restarts the preview onto it. Frame buffers circulate between the
 * camera, the host and returnBuffer, and the paused flag makes onPreviewFrame requeue them.
 */
package unnamed;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CameraController
  implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback
{
	private Activity activity;
	private int surfaceHeight;
	private int surfaceWidth;
	private Camera camera;
	private ViewGroup container;
	private Handler handler;
	private long lastFocusTime;
	/**
	 * True only when the "auto" focus mode was selected; then onPreviewFrame requests autofocus
	 * itself.
	 */
	private boolean autoFocusMode;
	private int frameCount;
	private float lastFocusScore;
	private boolean callbacksPaused;
	/**
	 * Tracks the dummy surface: set in surfaceCreated and cleared in surfaceDestroyed for any
	 * holder other than the main one.
	 */
	private boolean otherSurfaceReady;
	private boolean surfaceReady;
	/**
	 * Set by the first delivered frame; switchToDummySurface checks it to decide whether the
	 * preview without a display worked.
	 */
	private boolean previewStarted;
	private CameraHost listener;
	private SurfaceView dummySurfaceView;
	private SurfaceView mainSurfaceView;

	public CameraController(Activity activity, CameraHost listener, ViewGroup container, SurfaceView surfaceView)
	{
		this.previewStarted = false;
		this.otherSurfaceReady = false;
		this.surfaceReady = false;
		this.callbacksPaused = false;
		// MAX_VALUE makes the first non-negative focus score differ by at least 1.5, so the first
		// check after two seconds triggers autofocus.
		this.lastFocusScore = Float.MAX_VALUE;
		this.activity = activity;
		this.container = container;
		this.mainSurfaceView = surfaceView;
		this.handler = new Handler();
		this.listener = listener;
		// Only the main surface is registered here; the dummy registers itself in
		// switchToDummySurface, and the callbacks tell the two apart by holder.
		this.mainSurfaceView.getHolder().addCallback(this);
	}

	/**
	 * Uppercases each character that follows a non-letter or starts the string, e.g. "lge optimus"
	 * becomes "Lge Optimus"; other characters are left as they are.
	 */
	private static String capitalizeWords(String str)
	{
		StringBuilder builder = new StringBuilder(str);
		boolean inWord = false;
		for (int j = 0; j < builder.length(); j++)
		{
			char c = builder.charAt(j);
			if (!inWord)
				builder.setCharAt(j, Character.toUpperCase(c));
			inWord = Character.isLetter(c);
		}
		return builder.toString();
	}

	/**
	 * Scores every supported preview size for a centred crop of the surface's aspect ratio.
	 * Example, surface 1280x720 (1.778) and size 640x480: maxFrame 640x360, minFrame 512x288, crop
	 * width 549.7, margins 45.2 and 85.4, even offsets 46 and 86, crop 548x308.
	 */
	private List<PreviewCandidate> buildCandidates(Camera.Parameters parameters, float aspectRatio, boolean cropToFit, boolean alignToEven, int width, int height)
	{
		float verticalAngle = parameters.getVerticalViewAngle();
		float horizontalAngle = parameters.getHorizontalViewAngle();
		boolean verticalValid = isValidFieldOfView(verticalAngle);
		boolean horizontalValid = isValidFieldOfView(horizontalAngle);
		// Either angle failing isValidFieldOfView replaces both with the fixed pair.
		if (!verticalValid || !horizontalValid){
			verticalAngle = 45.0F;
			horizontalAngle = 58.0F;
			Log.i("String", "Camera reported invalid field of view (" + parameters.getHorizontalViewAngle() + ", " + parameters.getVerticalViewAngle() + "). Guessing 58.0, 45.0.");
		}
		CropLayout.getPerformanceTier();
		Vector<PreviewCandidate> vector = new Vector<PreviewCandidate>();
			Iterator<Camera.Size> iterator = parameters.getSupportedPreviewSizes().iterator();
			Camera.Size size;
			PointF minFrame;
			PointF cropFrame;
			PointF margin;
			while (iterator.hasNext())
			{
				size = iterator.next();
				float sizeAspect = (float)size.width / size.height;
				PointF fullFrame = new PointF(size.width, size.height);
				PointF maxFrame;
				// Largest frame of the target aspect that fits the preview size: width-limited
				// when the target is wider than the preview, height-limited otherwise.
				if (aspectRatio > sizeAspect)
					maxFrame = new PointF(size.width, size.width / aspectRatio);
				else
					maxFrame = new PointF(size.height * aspectRatio, size.height);
				minFrame = new PointF(0.8F * maxFrame.x, 0.8F * maxFrame.y);
				// Width whose frame at this aspect ratio has an area of 170000 pixels, then
				// clamped between 80% and 100% of maxFrame.
				float cropWidth = (float)Math.sqrt(170000.0F * aspectRatio);
				cropWidth = Math.max(minFrame.x, Math.min(maxFrame.x, cropWidth));
				cropFrame = new PointF(cropWidth, cropWidth / aspectRatio);
				margin = new PointF(0.5F * (size.width - cropFrame.x), 0.5F * (size.height - cropFrame.y));
				// offsets rounded to even values
				Point offset = new Point((int)(margin.x / 2.0F + 0.5F) * 2, (int)(margin.y / 2.0F + 0.5F) * 2);
					// Crop size is the preview size minus twice the offset, so the crop stays
					// centred.
					CropLayout cropLayout = new CropLayout(offset, new Point(size.width - offset.x * 2, size.height - offset.y * 2));
					assert (offset.x >= 0) && (offset.y >= 0);
					Point croppedSize = cropLayout.size;
					float areaDiff = Math.abs(size.width * size.height - croppedSize.x * croppedSize.y);
					// Penalises both the area thrown away and distance from 170000 pixels; for the
					// 548x308 crop of 640x480 this is -(0.5*138416 + 1216) = -70424.
					float score = -(0.5F * areaDiff + Math.abs(170000 - croppedSize.x * croppedSize.y));
					vector.add(new PreviewCandidate(size, cropLayout, new Point(width, height), score, horizontalAngle, verticalAngle));
					assert ((cropLayout.size.x | cropLayout.size.y | cropLayout.offset.x | cropLayout.offset.y) & 0x1) == 0;
			}
		// PreviewCandidate.compareTo sorts by descending score, so the best candidate comes first.
		Collections.sort(vector);
		return vector;
	}

	/**
	 * Logs device, CPU, surface, focus-mode and candidate details on each preview start; an
	 * unreadable /proc/cpuinfo only skips the CPU lines.
	 */
	private void logDiagnostics(Camera.Parameters parameters, List<PreviewCandidate> list, int width, int height)
	{
		Log.i("String", "=====================================================================================");
		Log.i("String", "String diagnostic info");
		Log.i("String", "=====================================================================================");
		Log.i("String", "String SDK " + this.listener.getSdkName() + ".");
		Log.i("String", "Android " + Build.VERSION.RELEASE + ".");
		Log.i("String", capitalizeWords(Build.MANUFACTURER) + " " + Build.MODEL + ".");
		Log.i("String", "Customised for " + capitalizeWords(Build.BRAND) + ".");
		Log.i("String", "Calculated performance tier: " + CropLayout.getPerformanceTier() + ".");
		Log.i("String", "CPU info:");
		File cpuInfoFile = new File("/proc/cpuinfo");
		try (BufferedReader reader = new BufferedReader(new FileReader(cpuInfoFile)))
		{
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
					break;
				Log.i("String", "  " + line);
			}
		}catch (IOException e){}
		Log.i("String", "Surface size: " + width + "x" + height + " (in camera's orientation).");
		int maxFrequency = CropLayout.getMaxCpuFrequency();
		Log.i("String", "CPU max frequency: " + maxFrequency / 1000 + " MHz.");
		Log.i("String", "Camera horizontal field of view " + parameters.getHorizontalViewAngle() + ", vertical " + parameters.getVerticalViewAngle() + ".");
		Log.i("String", "Camera default focus mode: " + parameters.getFocusMode() + ".");
		Log.i("String", "Camera focus modes:");
		Iterator<String> focusModes = parameters.getSupportedFocusModes().iterator();
		while (true)
		{
			if (!focusModes.hasNext())
			{
				Log.i("String", "Frame setups:");
				Iterator<PreviewCandidate> candidates = list.iterator();
				while (true)
				{
					if (!candidates.hasNext())
					{
						Log.i("String", "=====================================================================================");
						Log.i("String", "End of String diagnostic info");
						Log.i("String", "=====================================================================================");
						return;
					}
					PreviewCandidate candidate = candidates.next();
					Log.i("String", "  * " + candidate.previewSize.width + "x" + candidate.previewSize.height + ", cropped " + candidate.layout.size.x + "x" + candidate.layout.size.y + " (score " + candidate.score + ")");
				}
			}
			Log.i("String", "  * " + focusModes.next());
		}
	}

	/**
	 * Accepts angles from 10 up to but excluding 180 degrees; zero or negative values fail.
	 */
	private static boolean isValidFieldOfView(float angle)
	{
		return (angle >= 10.0F) && (angle < 180.0F);
	}

	private static boolean listContains(List list, Object value)
	{
		Iterator iterator = list.iterator();
		while (true)
		{
			if (!iterator.hasNext())
				return false;
			if (iterator.next().equals(value))
				return true;
		}
	}

	/**
	 * Requires no open camera. Opens it, configures NV21 at 30 fps and a focus mode, then tries
	 * candidates best first until startPreview succeeds, telling the listener which one was
	 * chosen; returns false with the camera released if none works.
	 */
	private boolean tryStartPreview()
	{
		assert !this.previewStarted;
		assert this.camera == null;
		this.camera = Camera.open();
		Camera.Parameters parameters = this.camera.getParameters();
		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setPreviewFrameRate(30);
		// Array order is preference: continuous-video wins when supported, then auto; if neither
		// is listed the camera default stays and autoFocusMode stays false.
		String[] focusModes = {"continuous-video", "auto"};
		List supportedFocusModes = parameters.getSupportedFocusModes();
		this.autoFocusMode = false;
		for (String mode : focusModes)
		{
			if (!listContains(supportedFocusModes, mode))
				continue;
			parameters.setFocusMode(mode);
			this.autoFocusMode = ("auto".equals(mode));
			Log.i("String", "Selected focus mode \"" + mode + "\".");
			break;
		}
		lastFocusScore = Float.MAX_VALUE;
		int width = this.surfaceWidth;
		int height = this.surfaceHeight;
		// Candidates are computed in the camera's landscape orientation, so a 720x1280 portrait
		// surface is treated as 1280x720.
		if (isPortrait())
		{
			width = this.surfaceHeight;
			height = this.surfaceWidth;
		}
		List<PreviewCandidate> list = buildCandidates(parameters, (float)width / height, true, true, width, height);
		logDiagnostics(parameters, list, width, height);
		int i = 0;
		while (i < list.size())
		{
			PreviewCandidate candidate = list.get(i);
			parameters.setPreviewSize(candidate.previewSize.width, candidate.previewSize.height);
			this.camera.setParameters(parameters);
			// NV21 uses 12 bits per pixel, so 640x480 needs 480 * 12 * 640 / 8 = 460800 bytes per
			// buffer.
			int rowBits = ImageFormat.getBitsPerPixel(ImageFormat.NV21) * candidate.previewSize.width;
			int bufferSize = candidate.previewSize.height * rowBits / 8;
			// The callback is cleared before this size's three buffers are queued and
			// re-registered after, so the camera can fill one while the host holds others.
			this.camera.setPreviewCallbackWithBuffer(null);
			this.camera.addCallbackBuffer(new byte[bufferSize]);
			this.camera.addCallbackBuffer(new byte[bufferSize]);
			this.camera.addCallbackBuffer(new byte[bufferSize]);
			this.camera.setPreviewCallbackWithBuffer(this);
			try
			{
				// On the first attempt no display is set; after switchToDummySurface the preview
				// is bound to the 1x1 dummy surface.
				if (this.dummySurfaceView != null)
					this.camera.setPreviewDisplay(this.dummySurfaceView.getHolder());
				this.camera.startPreview();
				// Posted on every start; switchToDummySurface ignores it once frames arrived or a
				// dummy exists.
				this.handler.postDelayed(new DummySurfaceTask(this), 1000L);
			}catch (Exception e){
				Log.w("CameraController.setOptimalPreviewSize", "Failed to start preview, trying another capture resolution.");
				i++;
				continue;
			}
			break;
		}
		// Every candidate failed or the list was empty: the camera is released so a later surface
		// event can open it again.
		if (i >= list.size())
		{
			this.camera.release();
			this.camera = null;
			return false;
		}
		this.listener.onPreviewSizeChosen(list.get(i));
		return true;
	}

	/**
	 * Runs one second after a start: only when no frame arrived, no dummy exists and the camera is
	 * open, it releases the camera and adds a 1x1 push-buffer SurfaceView whose surfaceCreated
	 * retries the preview.
	 */
	final void switchToDummySurface()
	{
		if ((this.previewStarted) || (this.dummySurfaceView != null) || (this.camera == null))
			return;
		this.camera.stopPreview();
		this.camera.release();
		this.camera = null;
		this.dummySurfaceView = new SurfaceView(this.activity);
		this.dummySurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.dummySurfaceView.getHolder().addCallback(this);
		this.container.addView(this.dummySurfaceView, 1, 1);
		this.container.bringChildToFront(this.dummySurfaceView);
	}

	/**
	 * Buffers returned after the camera was released are not queued anywhere.
	 */
	public final void returnBuffer(byte[] buffer)
	{
		if (this.camera != null)
			this.camera.addCallbackBuffer(buffer);
	}

	/**
	 * While paused, onPreviewFrame requeues each frame instead of passing it on; FrameCaptureTask
	 * and FrameReleaseTask toggle this through a counter.
	 */
	public final void pauseFrameCallbacks()
	{
		this.callbacksPaused = true;
	}

	public final void resumeFrameCallbacks()
	{
		this.callbacksPaused = false;
	}

	public final boolean isPortrait()
	{
		return this.surfaceWidth < this.surfaceHeight;
	}

	public void onAutoFocus(boolean success, Camera camera)
	{
	}

	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// Focus is checked on every eighth frame only, and only in auto mode.
		if ((this.autoFocusMode) && ((0x7 & this.frameCount++) == 0))
		{
			float focusScore = this.listener.getFocusScore();
			long now = System.currentTimeMillis();
			if (focusScore >= 0.0D)
			{
				// Refocuses when the score moved by 1.5 or more and at least two seconds passed
				// since the last request.
				if ((Math.abs(focusScore - this.lastFocusScore) >= 1.5F) && (now - this.lastFocusTime >= 2000L))
				{
					Log.i("String", "Calling Camera.autoFocus().");
					this.camera.autoFocus(this);
					this.lastFocusTime = now;
					this.lastFocusScore = focusScore;
				}
			}
			else
			{
				// A negative score resets the baseline and refocuses at most every four seconds.
				this.lastFocusScore = Float.MAX_VALUE;
				if (now - this.lastFocusTime >= 4000L)
				{
					Log.i("String", "Calling Camera.autoFocus().");
					this.camera.autoFocus(this);
					this.lastFocusTime = now;
				}
			}
		}
		this.previewStarted = true;
		// The host then owns the buffer until it comes back through returnBuffer; when paused, it
		// is given straight back to the camera.
		if (!this.callbacksPaused)
			this.listener.onPreviewBuffer(data);
		else
			camera.addCallbackBuffer(data);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Main surface: record its size, and start the preview the first time only, once any dummy
		// surface also exists.
		if (holder == this.mainSurfaceView.getHolder())
		{
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			if ((!this.surfaceReady) && ((this.dummySurfaceView == null) || (this.otherSurfaceReady)))
				tryStartPreview();
			this.surfaceReady = true;
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Dummy surface created: retry the preview now if the main surface already has a size.
		if (holder != this.mainSurfaceView.getHolder())
		{
			this.otherSurfaceReady = true;
			if (this.surfaceReady)
				tryStartPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Losing the main surface stops and releases the camera so the next surfaceChanged can
		// reopen it.
		if (holder == this.mainSurfaceView.getHolder())
		{
			this.surfaceReady = false;
			if (this.camera != null){
				this.camera.stopPreview();
				this.camera.release();
				this.camera = null;
				this.previewStarted = false;
			}
		}
		else
		{
			this.otherSurfaceReady = false;
		}
	}
}
