/*
 * Handles the photo screen buttons by action code. Code 0 switches camera, and code 1 takes a
 * picture whose result goes to the activity's capture callback. Code 2 discards the shot and
 * returns to the live camera view, and any other code uploads the captured photo. Capture and
 * upload share the initialized flag: the capture callback clears it and the upload sets it, so
 * each new photo is uploaded at most once.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.ui4.AppSession;
import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

public final class PhotoShotClickListener implements View.OnClickListener {
	public final int action;
	public final PhotoShotActivity activity;

	public PhotoShotClickListener(PhotoShotActivity photoShotActivity, int action) {
		this.action = action;
		this.activity = photoShotActivity;
	}

	@Override
	public void onClick(View view) {
		int i = this.action;
		if (i != 0) {
			if (i != 1) {
				if (i != 2) {
					PhotoShotActivity photoShotActivity = this.activity;
					try {
						// Without a photoFile nothing happens. After the first confirm, more
						// clicks are ignored until a new capture clears initialized.
						if (photoShotActivity.photoFile != null && !photoShotActivity.initialized) {
							photoShotActivity.initialized = true;
							String absolutePath = photoShotActivity.photoFile.getAbsolutePath();
							String uploadPath = absolutePath + "|";
							// The flag is already true when upload runs, so a failed upload is
							// only logged. Clicking again does not retry it until a new photo is
							// taken.
							try {
								((ImageLoader) MainActivity.appState.activityRef).upload(photoShotActivity, 7, String.valueOf(AppSession.instance.currentUser.getUserId()), uploadPath, "verificationPhoto");
							} catch (Throwable th) {
								CrashReporter.instance.logError(th, true);
							}
						}
					} catch (Exception e) {
						CrashReporter.instance.logError(e, true);
					}
				} else {
					PhotoShotActivity photoShotActivity2 = this.activity;
					try {
						photoShotActivity2.cancelButton.setVisibility(View.GONE);
						photoShotActivity2.confirmButton.setVisibility(View.GONE);
						photoShotActivity2.photoView.setVisibility(View.GONE);
						photoShotActivity2.surfaceView.setVisibility(View.VISIBLE);
						View shootButton = photoShotActivity2.shootButton;
						shootButton.setVisibility(View.VISIBLE);
						View switchCameraButton = photoShotActivity2.switchCameraButton;
						switchCameraButton.setVisibility(View.VISIBLE);
						photoShotActivity2.titleText.setVisibility(View.GONE);
						// This undoes the layout the capture callback set with true. switchCamera
						// then gets false, whereas the switch button passes true.
						PhotoShotActivity.adjustImageLayout(photoShotActivity2, false);
						photoShotActivity2.switchCamera(false);
					} catch (Exception e) {
						CrashReporter.instance.logError(e, true);
					}
				}
			} else {
				PhotoShotActivity photoShotActivity3 = this.activity;
				try {
					try {
						// The result arrives in previewHelper.
						photoShotActivity3.camera.takePicture(null, null, photoShotActivity3.previewHelper);
					} catch (Exception e) {
						CrashReporter.instance.logError(e, true);
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
			}
		} else {
			PhotoShotActivity photoShotActivity4 = this.activity;
			try {
				photoShotActivity4.switchCamera(true);
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		}
	}
}
