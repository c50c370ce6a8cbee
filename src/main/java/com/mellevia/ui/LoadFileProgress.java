/*
 * Shows a horizontal progress dialog for file loading as soon as an instance is constructed. The
 * dialog cannot be cancelled by the user, so it lasts until close is called, and setProgress moves
 * its bar.
 */
package com.mellevia.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.mellevia.R;

//-----------------------------------------------------------
public class LoadFileProgress
//-----------------------------------------------------------
{	
 	/**
 	 * The field is static, so each new instance replaces the shared dialog, and setProgress or
 	 * close on any instance acts on the newest one.
 	 */
 	private static ProgressDialog mLoadingProgressDialog = null;
 	
	//-----------------------------------------------------------------------
	public LoadFileProgress(Context context)
	//-----------------------------------------------------------------------
	{		
		mLoadingProgressDialog = new ProgressDialog(context, R.style.ProgressDialog);
		mLoadingProgressDialog.setIcon(R.drawable.vodilka_icon); 
		mLoadingProgressDialog.setTitle(R.string.file_loading);
		mLoadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mLoadingProgressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_horizontal));
        mLoadingProgressDialog.setCancelable(false);
        mLoadingProgressDialog.show();		
	}	
	
	//-----------------------------------------------------------------------
	public void setProgress(int val)
	//-----------------------------------------------------------------------
	{
		mLoadingProgressDialog.setProgress(val);
	}

	//-----------------------------------------------------------------------
	public void close()
	//-----------------------------------------------------------------------
	{
		mLoadingProgressDialog.cancel();
	}

}
