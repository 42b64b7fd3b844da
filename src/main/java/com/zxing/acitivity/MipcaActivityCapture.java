/*
 * Scans QR codes from the live camera preview. The camera is opened in onResume and released in
 * onPause, and the preview callback decodes each frame. The first successful decode stops decoding
 * and opens a dialog asking for a verification code. Confirming submits the code together with the
 * decoded text through MyOrderDetaileSubmit, while cancelling turns decoding back on. The decoding
 * flag is the only state that the frame callback and the dialog share.
 */
package com.zxing.acitivity;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvibex.BaseActivity;
import com.valvibex.R;
import com.valvibex.util.Logger;
import com.valvibex.util.MyOrderDetaileSubmit;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：解码相机预览帧，读到二维码（电子票的二维码ID）后输入验证码去验票
 */
public class MipcaActivityCapture extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Gates onPreviewFrame; it is false while the code dialog is open, so one scan opens only one
	 * dialog.
	 */
	private boolean decoding = true;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTopView(this);
		setMyTitle(R.string.erweima_title);
		// TRY_HARDER makes the reader spend more time per frame looking for a code.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Preview frames arrive on the looper of the thread that opened the camera, which here is
		// the main thread, so decoding runs on the UI thread.
		camera.setPreviewCallback(this);
		try {
			// A failure here is only logged; surfaceCreated attaches the holder again once the
			// surface exists.
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Logger.e("-->MipcaActivityCapture", "setPreviewDisplay:" + e);
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Clearing the callback before stopping and releasing keeps frames from reaching
			// onPreviewFrame once the camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Set to null so that surfaceCreated skips a camera that has been released.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				Logger.e("-->MipcaActivityCapture", "setPreviewDisplay:" + e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera previewCamera) {
		if (!decoding || data == null) {
			return;
		}
		// Only the first width×height bytes, the luminance plane of the default preview format,
		// are read; the crop is the whole frame, with no horizontal reverse.
		Camera.Size size = previewCamera.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			// Reaching this line means a code was found. Decoding is switched off before the
			// dialog opens, so the frames that follow return early.
			decoding = false;
			showCodeDialog(result.getText());
		} catch (Exception e) {
			// 这一帧没有二维码，继续解码下一帧
		} finally {
			// Clears the reader's state after every attempt, whether it succeeded or not.
			reader.reset();
		}
	}

	/**
	 * 输入电子票验证码
	 */
	private void showCodeDialog(final String qrCodeId) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_dialog_code);
		final EditText codeEdit = (EditText) dialog.findViewById(R.id.dialog_code);
		dialog.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString();
				// An empty code keeps the dialog open with a toast, and decoding stays off.
				if (code.length() <= 0) {
					showToast(R.string.useverification_enter_cadenumber_error);
					return;
				}
				dialog.dismiss();
				// The dialog closes before the submit, and decoding is not switched back on
				// afterwards.
				new MyOrderDetaileSubmit(MipcaActivityCapture.this, "0", code, qrCodeId).submit();
			}
		});
		dialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Turns frame decoding back on so that the next frame with a code opens the dialog
				// again.
				decoding = true;
			}
		});
		dialog.show();
	}
}
