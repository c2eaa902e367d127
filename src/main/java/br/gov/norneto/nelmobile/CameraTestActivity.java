/*
 * Runs a barcode scanner on the legacy Camera API with ZBar and returns the decoded text to the
 * caller in a "Result" extra. onCreate reads the "key" extra to pick the overlay mode and ends the
 * screen when there is no camera or no autofocus. onResume opens the camera, raises the preview
 * size, inflates the overlay and attaches a CameraPreview that feeds two callbacks. previewCb
 * scans each frame, while autoFocusCB and doAutoFocus keep refocusing once a second. The shared
 * scanning flag stops that loop once a result is set or the camera is released.
 */
package br.gov.norneto.nelmobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ca.android.app.CaMDOActivity;
import com.ca.android.app.CaMDOView;

import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CameraTestActivity extends CaMDOActivity
{
	/**
	 * Loaded when the class is first initialized, so the native library is present before any
	 * ImageScanner is created.
	 */
	static
	{
		System.loadLibrary("iconv");
	}
	
	/**
	 * Opened in each onResume and released in onPause, so it is only valid between those two
	 * calls.
	 */
	private Camera camera;
	private CameraPreview preview;
	private Handler handler;
	/**
	 * Cached in onResume and changed in place by setMinimumPreviewSize, so previewCb reads the
	 * frame size that was actually applied.
	 */
	private Camera.Parameters parameters;
	ImageScanner scanner;
	
	private Intent resultIntent;
	
	private boolean cameraAvailable;
	private boolean hasAutoFocus;
	private boolean fullScreenMode;
	private boolean buttonMode;

	private final int minPreviewWidth = 720;
	
	LayoutInflater inflater = null;
		
	/**
	 * Cleared whenever a result is returned or the camera is released, which stops doAutoFocus
	 * from calling autoFocus again.
	 */
	private boolean scanning = true;
	
	/**
	 * Returns null instead of throwing when the camera can't be opened, for example when another
	 * app holds it; onResume checks for that null.
	 */
	public static Camera openCamera()
	{
		Camera c = null;
		try
		{
			c = Camera.open();
		}
		catch (Exception ex)
		{
		}
		return c;
	}
	
	/**
	 * Both buttons return a fixed token instead of scanned text, then stop frame delivery before
	 * leaving so no late frame overwrites that result.
	 */
	private void setupButtons(View content)
	{
		Button btnPixLink = content.findViewById(ViewIds.pixLinkButton);
		Button btnAgencyAccount = content.findViewById(ViewIds.agencyAccountButton);
		
		CaMDOView.setOnClickListener(btnPixLink, new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					Toast.makeText(CameraTestActivity.this, "Clicando no bot\u00c3\u00a3o de fazer pagamento com Pix Link", Toast.LENGTH_SHORT).show();
					resultIntent.putExtra("Result", "open_pix_link");
					// RESULT_OK is the same code a scanned barcode returns, so only the
					// "Result" text tells the caller which path was taken.
					setResult(RESULT_OK, resultIntent);
					scanning = false;
					camera.setPreviewCallback(null);
					camera.stopPreview();
					onBackPressed();
				}
			});
		
		CaMDOView.setOnClickListener(btnAgencyAccount, new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				Toast.makeText(CameraTestActivity.this, "Clicando no bot\u00c3\u00a3o de Digitar Agencia e Conta", Toast.LENGTH_SHORT).show();
				resultIntent.putExtra("Result", "open_pix_agencia_conta");
				setResult(RESULT_OK, resultIntent);
				scanning = false;
				camera.setPreviewCallback(null);
				camera.stopPreview();
				onBackPressed();
			}
		});
	}
	
	private void releaseCamera()
	{
		// The null check makes a second call a no-op. The callback is cleared before release so no
		// frame is delivered to a released camera.
		if (camera != null)
		{
			scanning = false;
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// "key" selects the overlay: 1 = full screen, 3 = with action buttons
			int key = extras.getInt("key");
			if (key == 1)
			{
				fullScreenMode = true;
				buttonMode = false;
			}
			else if (key == 3)
			{
				fullScreenMode = false;
				buttonMode = true;
			}
		}
		setContentView(LayoutIds.cameraTest);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A device with cameras but no autofocus is also refused, since scanning here depends on
		// the repeated autofocus loop.
		if (Camera.getNumberOfCameras() > 0)
		{
			cameraAvailable = true;
			hasAutoFocus = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
						
			if (!hasAutoFocus)
			{
				Toast.makeText(this, StringIds.cameraUnavailable, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		if (!cameraAvailable)
		{
			Toast.makeText(this, StringIds.cameraUnavailable, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		releaseCamera();
		// Finishing here means the scanner never resumes after leaving the screen; it must be
		// started again.
		finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		View content;

		// Created before the preview starts because autoFocusCB posts doAutoFocus to this handler.
		handler = new Handler();
		
		camera = openCamera();
		
		if (camera == null)
		{
			Toast.makeText(this, StringIds.cameraOpenFailed, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		parameters = camera.getParameters();
		ensurePreviewSize();
		
		// A fresh intent on each resume, filled by whichever path first produces a result.
		resultIntent = new Intent();
		
		inflater = LayoutInflater.from(this.getBaseContext());
		
		if (fullScreenMode)
		{
			content = inflater.inflate(LayoutIds.overlayFullScreen, null);
		}
		else if (buttonMode)
		{
			content = inflater.inflate(LayoutIds.overlayButtons, null);
			setupButtons(content);
		}
		else
		{
			content = inflater.inflate(LayoutIds.overlayDefault, null);
			View secondRectangleView = content.findViewById(ViewIds.secondRectangle);
			if (secondRectangleView != null)
			{
				secondRectangleView.setVisibility(View.INVISIBLE);
			}
		}
		// Added on top of the cameraTest layout, so the overlay covers the preview that is
		// inserted below.
		this.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		scanner = new ImageScanner();
		// ZBar density 3 scans only every third pixel column and row for Interleaved 2 of 5
		// symbols, trading thoroughness for speed.
		scanner.setConfig(Symbol.I25, Config.X_DENSITY, 3);
		scanner.setConfig(Symbol.I25, Config.Y_DENSITY, 3);
		preview = new CameraPreview(this, camera, previewCb, autoFocusCB);
		FrameLayout previewView = findViewById(ViewIds.cameraPreview);
		previewView.addView(preview);
	}

	private Runnable doAutoFocus = new Runnable()
	{
		public void run()
		{
			if (scanning)
			{
				camera.autoFocus(autoFocusCB);
			}
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback()
	{
		public void onPreviewFrame(byte[] data, Camera previewCamera)
		{
			Camera.Size size = parameters.getPreviewSize();

			// Y800 reads the first width*height bytes as grayscale, which is the luminance plane
			// at the start of each preview frame.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			if (result != 0)
			{
				StringBuilder strRes = new StringBuilder("");
				SymbolSet syms = scanner.getResults();
				// Text from every symbol found is joined; for example, two 22-character symbols
				// give 44 characters and pass the default-mode check.
				for (Symbol sym : syms)
				{
					strRes.append(sym.getData());
				}
				// In the default mode only a 44-character code is accepted
				if (strRes.length() == 44 || fullScreenMode || buttonMode)
				{
					resultIntent.putExtra("Result", strRes.toString());
					setResult(RESULT_OK, resultIntent);
					scanning = false;
					camera.setPreviewCallback(null);
					camera.stopPreview();
					onBackPressed();
				}
			}
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback()
	{
		// The success flag is ignored, so focusing repeats every 1000 ms whether or not it
		// succeeded.
		public void onAutoFocus(boolean success, Camera camera)
		{
			handler.postDelayed(doAutoFocus, 1000);
		}
	};
	
	/**
	 * Takes the first supported size with width of at least 720 in list order, not necessarily the
	 * smallest; if none qualifies, the size stays unchanged.
	 */
	protected void setMinimumPreviewSize()
	{
		List<Camera.Size> ps = camera.getParameters().getSupportedPreviewSizes();
		for (Camera.Size s: ps)
		{
			if (s.width >= minPreviewWidth)
			{
				parameters.setPreviewSize(s.width, s.height);
				camera.setParameters(parameters);
				break;
			}
		}
		
	}
	
	protected void ensurePreviewSize()
	{
		Camera.Parameters params = camera.getParameters();
		Camera.Size s = params.getPreviewSize();
		// For example, a default of 640 wide is raised, while 1280 is left as it is.
		if (s.width < minPreviewWidth)
		{
			setMinimumPreviewSize();
		}
	}
}
