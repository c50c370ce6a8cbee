/*
 * Builds overlay ImageViews on FrameLayouts supplied by the caller and turns taps and long presses
 * on them into empty messages on a Handler. Each view is created once, on first use, from the
 * context stored by initialize and then reused. A set method adds its view only when its flag says
 * it is not attached, then makes it visible and brings it to the front. The matching close method
 * removes the view and clears the flag. Views, flags and holders are static, so every instance
 * shares them, but the handler is held per instance. removeView closes everything and forgets both
 * holders.
 */
package com.mellevia.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mellevia.R;
import com.mellevia.Vodilka;
import com.mellevia.utils.Flags;
import com.mellevia.utils.Icons;

public class AdditionalViewController {
	/**
	 * Passed to Vibrator.vibrate(long), so the value is in milliseconds.
	 */
	private static final int VIBRATE_DURATION = 45;
	
	/**
	 * Static, so the context from the latest initialize call is used by every instance when it
	 * builds views and loads animations.
	 */
	private static Context contextVodilka = null;
	private static Vibrator vibrator = null;
	
	/**
	 * Each flag is true while its view has been added to a holder. The set methods check it so the
	 * same view is not added a second time, because addView throws when the child already has a
	 * parent.
	 */
	private static boolean isRecordIndicatorAdded = false;
	private static boolean isButtonMapCreateStartAdded = false;
	private static boolean isButtonMapCreateStopAdded = false;
	private static boolean isFromInternetLogoAdded = false;
	private static boolean isInfoLogIndicatorAdded = false;
	private static boolean isInfoTrkIndicatorAdded = false;
	private static boolean isPointIndicatorAdded = false;
	private static boolean isButtonExitConfirmAdded = false;
	/**
	 * One slot per dataType, indexed 0 to 3; any other index throws
	 * ArrayIndexOutOfBoundsException. The single download view stays on screen while any slot is
	 * true.
	 */
	private static boolean[] isDownloadIndicatorAdded = new boolean[4];
		
	/**
	 * Half the point icon's width and height, used to centre the indicator on a point. They are
	 * measured only when the view is first built, so a later colour change keeps these offsets.
	 */
	private static int pointIndicatorDX = 0;
	private static int pointIndicatorDY = 0;
	
	private static ImageView recordIndicator = null;
	private static ImageView buttonMapCreateStart = null;
	private static ImageView buttonMapCreateStop = null;
	private static ImageView fromInternetLogo = null;
	private static ImageView infoLogIndicator = null;
	private static ImageView infoTrkIndicator = null;	
	private static ImageView showPintIndicator = null;
	private static ImageView buttonExitConfirm = null;
	private static ImageView downloadIndicator = null;
	/**
	 * Replaced by every set method except setRecordIndicator, which uses statusHolder. Close
	 * methods remove views from whichever holder is current at the time of the call.
	 */
	private static FrameLayout mainHolder = null;
	private static FrameLayout statusHolder = null;
	
	/**
	 * An instance field, unlike the others. A listener reads it through the instance that first
	 * built its view, so messages go to that instance's handler.
	 */
	private Handler uiHandler = null;
	
	/**
	 * Stores the context, vibrator and handler that view creation, vibrate() and the click
	 * listeners depend on.
	 */
	public void initialize(Context context, Vibrator vibratorService, Handler mHandler) {
	    contextVodilka = context;
        vibrator = vibratorService;
        uiHandler = mHandler;
	}
	
	/**
	 * The holder passed in replaces the shared mainHolder even when it is null. With null nothing
	 * is shown, and later close calls that use mainHolder skip their removeView.
	 */
	public void addExitButtonConfirm(FrameLayout asView) {
		mainHolder = asView;
		if (mainHolder != null) {
			// Built once and kept across close calls, so later calls only re-attach it and restart
			// its animation.
			if (buttonExitConfirm == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.CENTER;
				buttonExitConfirm = new ImageView(contextVodilka);
				buttonExitConfirm.setLayoutParams(layout);
				buttonExitConfirm.setImageResource(R.drawable.button_exit_confirm);
				buttonExitConfirm.setClickable(true);
				buttonExitConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uiHandler.sendEmptyMessage(222);
					}
				});
			}
			// A view kept from an earlier call may still be attached, so it is added only when the
			// flag is clear.
			if (!isButtonExitConfirmAdded) {
				mainHolder.addView(buttonExitConfirm);
			}
			buttonExitConfirm.setVisibility(View.VISIBLE);
			buttonExitConfirm.bringToFront();
			// Runs on every call, so the animation starts again from the beginning even if the
			// view was already showing.
			setExitButtonConfirmPlusMinus();
			isButtonExitConfirmAdded = true;
		}
	}

	public void closeExitButtonConfirm() {
		if (buttonExitConfirm != null)
		if (isButtonExitConfirmAdded) {
			buttonExitConfirm.clearAnimation();
			// Removes the view from its actual parent rather than mainHolder, so this still works
			// after mainHolder has been replaced or set to null.
			if (buttonExitConfirm.getParent() instanceof ViewGroup)
				((ViewGroup) buttonExitConfirm.getParent()).removeView(buttonExitConfirm);
		}
		// The flag is cleared even when removal was skipped because the view was null or detached.
		isButtonExitConfirmAdded = false;
	}

	private void setExitButtonConfirmPlusMinus() {
		Animation animPlusMinus = AnimationUtils.loadAnimation(
				contextVodilka, R.anim.my_alpha_plus_minus);
		// Clearing first makes startAnimation restart from the start instead of stacking on a
		// running animation.
		buttonExitConfirm.clearAnimation();
		buttonExitConfirm.startAnimation(animPlusMinus);		
	}
	
	//Показ точечных индикаторов
	private void addShowPintIndicator(FrameLayout asView) {
		// Reached only from setShowPintIndicator while isPointIndicatorAdded is false, so the
		// addView below is not guarded by the flag.
		mainHolder = asView;
		if (mainHolder != null) {
			if (showPintIndicator == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// No gravity, because setShowPintIndicator places this view with explicit layout()
				// coordinates.
				layout.gravity = 0;
				showPintIndicator = new ImageView(contextVodilka);
				showPintIndicator.setLayoutParams(layout);

				showPintIndicator.setClickable(true);
				showPintIndicator.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						uiHandler.sendEmptyMessage(221);
						
					}
				});

				// The bitmap is decoded only to measure it for the centring offsets. A right shift
				// by one halves each side, so a 40 by 30 icon gives DX 20 and DY 15.
				Bitmap bmp = BitmapFactory.decodeResource(
						contextVodilka.getResources(), Icons.intIndicator[Flags.colorSettings.wayPointColorIndex]);
				pointIndicatorDX = bmp
						.getWidth() >> 1;
				pointIndicatorDY = bmp
						.getHeight() >> 1;
			}
			isPointIndicatorAdded = true;
			mainHolder.addView(showPintIndicator);
			showPintIndicator.setImageResource(Icons.intIndicator[Flags.colorSettings.wayPointColorIndex]);
			showPintIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
			showPintIndicator.bringToFront();
			// Starts hidden; showAdditionalView makes it visible once it has been positioned.
			showPintIndicator.setVisibility(View.GONE);
			setshowPintIndicatorPlusMinus();

		}
	}
	private void setshowPintIndicatorPlusMinus() {
		Animation animPlusMinus = AnimationUtils.loadAnimation(
				contextVodilka, R.anim.my_alpha_size_plus_minus);
		showPintIndicator.clearAnimation();
		showPintIndicator.startAnimation(animPlusMinus);		
	}
	/**
	 * Adds the indicator on first use. A null point leaves the view attached but not moved.
	 */
	public void setShowPintIndicator(Point ptPoint, FrameLayout asView) {
		if (!isPointIndicatorAdded)
			addShowPintIndicator(asView);
		if (ptPoint == null) return;
		// Sets the bounds around the point. For example, a point at (100, 200) with DX 20 and DY
		// 15 gives left 80, top 185, right 120, bottom 215.
		showPintIndicator.layout(ptPoint.x - pointIndicatorDX, ptPoint.y
				- pointIndicatorDY, ptPoint.x + pointIndicatorDX, ptPoint.y
				+ pointIndicatorDY);
	}

	public void closeShowPintIndicator() {
		// Removes through mainHolder, so this runs only while a holder is set. The flag is cleared
		// in every case, and the next setShowPintIndicator call adds the view again.
		if (mainHolder != null)
		if (showPintIndicator != null)
		if (isPointIndicatorAdded) {
			showPintIndicator.setVisibility(View.GONE);
			showPintIndicator.clearAnimation();
			mainHolder.removeView(showPintIndicator);
			
		}
		isPointIndicatorAdded = false;
	}
	/**
	 * Swaps in the icon for the current waypoint colour index, only while the view is attached.
	 * The centring offsets stay as they are.
	 */
	public void redrawColor() {
		if( showPintIndicator != null) {
			if(isPointIndicatorAdded) {
				showPintIndicator.setImageResource(Icons.intIndicator[Flags.colorSettings.wayPointColorIndex]);
				showPintIndicator.invalidate();
			}
		}
	}

	
	public void setInfoLogIndicator(FrameLayout asView) {
		mainHolder = asView;
		if (mainHolder != null) {
			if (infoLogIndicator == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Uses the bottom-left corner, the same gravity that setFromInternetLogo gives its
				// view.
				layout.gravity = Gravity.BOTTOM | Gravity.LEFT;
				infoLogIndicator = new ImageView(contextVodilka);
				infoLogIndicator.setLayoutParams(layout);
				infoLogIndicator.setImageResource(Icons.infoLog);
				
				infoLogIndicator.setClickable(true);
				infoLogIndicator.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uiHandler.sendEmptyMessage(223);
					}
				});

			}
			if (!isInfoLogIndicatorAdded) {
				mainHolder.addView(infoLogIndicator);
			}
			infoLogIndicator.setVisibility(View.VISIBLE);
			infoLogIndicator.bringToFront();
			isInfoLogIndicatorAdded = true;

		}
	}

	public void closeInfoLogIndicator() {
		if (mainHolder != null)
		if (infoLogIndicator != null)
		if (isInfoLogIndicatorAdded) {
			mainHolder.removeView(infoLogIndicator);
		}
		// Cleared even when removal was skipped because mainHolder was null.
		isInfoLogIndicatorAdded = false;
	}
	
	public void setInfoTrkIndicator(FrameLayout asView) {
		mainHolder = asView;
		if (mainHolder != null) {
			if (infoTrkIndicator == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				infoTrkIndicator = new ImageView(contextVodilka);
				infoTrkIndicator.setLayoutParams(layout);
				infoTrkIndicator.setImageResource(Icons.infoTrk);
				
				infoTrkIndicator.setClickable(true);
				infoTrkIndicator.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uiHandler.sendEmptyMessage(224);
					}
				});
			}
			if (!isInfoTrkIndicatorAdded) {
				mainHolder.addView(infoTrkIndicator);
			}
			infoTrkIndicator.setVisibility(View.VISIBLE);
			infoTrkIndicator.bringToFront();
			isInfoTrkIndicatorAdded = true;
		}
	}

	public void closeInfoTrkIndicator() {
		if (mainHolder != null)
			if (infoTrkIndicator != null)
				if (isInfoTrkIndicatorAdded) {
					mainHolder.removeView(infoTrkIndicator);
				}
		isInfoTrkIndicatorAdded = false;
	}

	
	public void setButtonMapCreateStart(FrameLayout asView) {
		mainHolder = asView;
		if (mainHolder != null) {
			if (buttonMapCreateStart == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.TOP | Gravity.RIGHT;
				buttonMapCreateStart = new ImageView(contextVodilka);
				buttonMapCreateStart.setLayoutParams(layout);
				buttonMapCreateStart.setImageResource(Icons.infoMapCreateStart);
				buttonMapCreateStart.setLongClickable(true);
				// Reacts to long presses only. It vibrates and then sends 240. Returning false
				// leaves the long press not marked as consumed.
				buttonMapCreateStart.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						vibrate();
						uiHandler.sendEmptyMessage(240);
						return false;
					}
				});
			}
			if (!isButtonMapCreateStartAdded) {
				mainHolder.addView(buttonMapCreateStart);
			}
			buttonMapCreateStart.setVisibility(View.VISIBLE);
			buttonMapCreateStart.bringToFront();
			isButtonMapCreateStartAdded = true;

		}
	}

	public void closeButtonMapCreateStart() {
		if (mainHolder != null)
		if (buttonMapCreateStart != null)
		if (isButtonMapCreateStartAdded) {
			mainHolder.removeView(buttonMapCreateStart);
		}
		isButtonMapCreateStartAdded = false;
	}
	
	public void setButtonMapCreateStop(FrameLayout asView) {
		mainHolder = asView;
		if (mainHolder != null) {
			if (buttonMapCreateStop == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.TOP | Gravity.RIGHT;
				buttonMapCreateStop = new ImageView(contextVodilka);
				buttonMapCreateStop.setLayoutParams(layout);
				buttonMapCreateStop.setImageResource(Icons.infoMapCreateStop);
				buttonMapCreateStop.setLongClickable(true);
				// Same pattern as the start button, sharing its top-right spot, but it sends 241.
				buttonMapCreateStop.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						vibrate();
						uiHandler.sendEmptyMessage(241);
						return false;
					}
				});
			}
			if (!isButtonMapCreateStopAdded) {
				mainHolder.addView(buttonMapCreateStop);
			}
			buttonMapCreateStop.setVisibility(View.VISIBLE);
			buttonMapCreateStop.bringToFront();
			isButtonMapCreateStopAdded = true;

		}
	}

	public void closeButtonMapCreateStop() {
		if (mainHolder != null)
		if (buttonMapCreateStop != null)
		if (isButtonMapCreateStopAdded) {
			mainHolder.removeView(buttonMapCreateStop);
		}
		isButtonMapCreateStopAdded = false;
	}

	public void setRecordIndicator(FrameLayout asView) {
		// The record indicator lives in its own status holder, so the closes that use mainHolder
		// and the mainHolder assignments leave it alone.
		statusHolder = asView;
		if (statusHolder != null) {
			if (recordIndicator == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				// A margin in pixels that keeps the indicator 45 px in from the right edge of the
				// status holder.
				layout.rightMargin = 45;
				recordIndicator = new ImageView(contextVodilka);
				recordIndicator.setLayoutParams(layout);
				recordIndicator.setImageResource(Icons.recordingIndicator);
			}
			if (!isRecordIndicatorAdded) {
				statusHolder.addView(recordIndicator);
			}
			recordIndicator.setVisibility(View.VISIBLE);
			recordIndicator.bringToFront();
			setRecordIndicatorPlusMinus();
			isRecordIndicatorAdded = true;
		}
	}

	public void closeRecordIndicator() {
		if (statusHolder != null)
		if (recordIndicator != null)
		if (isRecordIndicatorAdded) {
			recordIndicator.clearAnimation();
			statusHolder.removeView(recordIndicator);
		}
		isRecordIndicatorAdded = false;
	}

	private void setRecordIndicatorPlusMinus() {
		Animation animPlusMinus = AnimationUtils.loadAnimation(
				contextVodilka, R.anim.my_alpha_size_plus_minus);
		recordIndicator.clearAnimation();
		recordIndicator.startAnimation(animPlusMinus);		
	}

	
	
    public void setDownloadIndicator(FrameLayout asView, int dataType) {
	    mainHolder = asView;
	    if(mainHolder != null) {
	        // the indicator view is shared; add it only when no download is shown yet
	        boolean exist = false;
	        // The download view is shared, so it is added only when no slot is marked yet.
	        for(int i = 0; i < isDownloadIndicatorAdded.length; i++) {
	            if(isDownloadIndicatorAdded[i]) {
	                exist = true;
	                break;
	            }
	        }
	        if(!exist) {
	            if(downloadIndicator == null) {
	                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
	                            ViewGroup.LayoutParams.WRAP_CONTENT,
	                            ViewGroup.LayoutParams.WRAP_CONTENT);
	                layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL ;
	                downloadIndicator = new ImageView(contextVodilka);
	                downloadIndicator.setLayoutParams(layout);
	                downloadIndicator.setImageResource(Icons.downloadIndicator);
	            }
	            mainHolder.addView(downloadIndicator);
	            downloadIndicator.setVisibility(View.VISIBLE);
	            downloadIndicator.bringToFront();
	        }
	        // The slot is marked even when the view was already showing for another type. For
	        // example, set(h, 0) adds the view, set(h, 2) only marks slot 2, close(0) keeps the
	        // view, and close(2) removes it.
	        isDownloadIndicatorAdded[dataType] = true;
	    }
	}
	
	public void closeDownloadIndicator(int dataType) {
		// The slot is cleared before the holder check, so the bookkeeping stays right even when
		// there is no holder to remove from.
		isDownloadIndicatorAdded[dataType] = false;
	    if(mainHolder != null) {
	        for(int i = 0; i < isDownloadIndicatorAdded.length; i++) {
	            // While any type is still marked, the shared view stays attached.
	            if(isDownloadIndicatorAdded[i]) return;
	        }
	        
	        if(downloadIndicator != null) {
	            mainHolder.removeView(downloadIndicator);
	        }

	    }
	}
	/**
	 * Clears all four slots in turn. The view is removed on the last pass, when no slot is set any
	 * more.
	 */
	public void removeDownloadIndicator() {
	    for(int i = 0; i < isDownloadIndicatorAdded.length; i++) {
            closeDownloadIndicator(i);
        }
	}

	
	//это для кнопки интернет
	public void setFromInternetLogo(FrameLayout asView, int index) {
		mainHolder = asView;
		if (mainHolder != null) {
			if (fromInternetLogo == null) {
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.BOTTOM | Gravity.LEFT;
				fromInternetLogo = new ImageView(contextVodilka);
				fromInternetLogo.setLayoutParams(layout);
				fromInternetLogo.setLongClickable(true);
				fromInternetLogo.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Does something only when one of the two Vodilka flags is set; otherwise
						// the long press neither vibrates nor sends 242.
						if(Vodilka.gbFromInternet || Vodilka.gbMapCreateFromInternet) {
							vibrate();
							uiHandler.sendEmptyMessage(242);
							
						}
						
						return false;
					}
				});
			}
			// Set on every call, so one view can switch between icons. The index must be valid for
			// Icons.fromInternetlogoIcon.
			fromInternetLogo.setImageResource(Icons.fromInternetlogoIcon[index]);
			if (!isFromInternetLogoAdded) {
				mainHolder.addView(fromInternetLogo);
			}
			fromInternetLogo.setVisibility(View.VISIBLE);
			fromInternetLogo.bringToFront();
			isFromInternetLogoAdded = true;
		}
	}

	public void closeFromInternetLogo() {
		if (mainHolder != null)
		if (fromInternetLogo != null)
		if (isFromInternetLogoAdded) {
			fromInternetLogo.clearAnimation();
			mainHolder.removeView(fromInternetLogo);
		}
		isFromInternetLogoAdded = false;

	}
	/**
	 * Raises each attached view and makes it visible. The views are raised in this order, so views
	 * handled later end up above earlier ones, and the download indicator ends on top. The exit
	 * confirm button is not handled here.
	 */
	public void showAdditionalView() {
		if(fromInternetLogo != null) {
			if(isFromInternetLogoAdded) {
				fromInternetLogo.bringToFront();
				fromInternetLogo.setVisibility(View.VISIBLE);
			}
		}
		if(showPintIndicator != null) {
			if(isPointIndicatorAdded) {
				showPintIndicator.bringToFront();
				showPintIndicator.setVisibility(View.VISIBLE);
			}
		}
		
		if(infoLogIndicator != null) {
			if(isInfoLogIndicatorAdded) {
				infoLogIndicator.bringToFront();
				infoLogIndicator.setVisibility(View.VISIBLE);
			}
		}
		
		if(infoTrkIndicator != null) {
			if(isInfoTrkIndicatorAdded) {
				infoTrkIndicator.bringToFront();
				infoTrkIndicator.setVisibility(View.VISIBLE);
			}
		}
		
		if(buttonMapCreateStart != null) {
			if(isButtonMapCreateStartAdded) {
				buttonMapCreateStart.bringToFront();
				buttonMapCreateStart.setVisibility(View.VISIBLE);
			}
		}
		
		if(buttonMapCreateStop != null) {
			if(isButtonMapCreateStopAdded) {
				buttonMapCreateStop.bringToFront();
				buttonMapCreateStop.setVisibility(View.VISIBLE);
			}
		}
		
		if(recordIndicator != null) {
			if(isRecordIndicatorAdded) {
				recordIndicator.bringToFront();
				recordIndicator.setVisibility(View.VISIBLE);
			}
		}
		
		// Checks whether any slot is set, and break stops the loop after the first one so the
		// shared view is raised only once.
		for(int i = 0; i < isDownloadIndicatorAdded.length; i++) {
            if(isDownloadIndicatorAdded[i]) {
                if(downloadIndicator != null) {
                    downloadIndicator.bringToFront();
                    downloadIndicator.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
	}

	
	/**
	 * Calls every close method and forgets the holders. mainHolder is set to null only after the
	 * closes, because most of them remove views through it.
	 */
	public void removeView() {
		if (mainHolder != null) {
			closeShowPintIndicator();
			closeExitButtonConfirm();
			closeInfoLogIndicator();
			closeInfoTrkIndicator();
			closeFromInternetLogo();
			closeButtonMapCreateStart();
			closeButtonMapCreateStop();
			removeDownloadIndicator();
			mainHolder = null;
		}
		if (statusHolder != null) {
			// The record indicator is handled apart from the others because it lives in
			// statusHolder, which is checked and cleared on its own.
			closeRecordIndicator();
			statusHolder = null;
		}
	}
	/**
	 * Does nothing when initialize was given no Vibrator.
	 */
	private void vibrate() {
		if(vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

}
