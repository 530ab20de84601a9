/*
 * Hosts an update screen whose view comes from a loader class found by name at runtime, shown
 * inside a square layout added over the activity's content. The constructor sizes that layout from
 * the static screen dimensions. Start builds the loader, passes it the UpdateProperty values and a
 * landscape flag, and places the returned view. The lifecycle methods then forward to that view's
 * thread controls, but only once Start has produced a view.
 */
package com.cyvilor;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import java.io.File;

public class CyvilorActivityUpdate {

	private Activity _activity;

	/**
	 * A plain holder that the caller fills before construction; only Start reads it.
	 */
	public static class UpdateProperty {
		public NativeFunction.CyvilorUpdateResultListener l;

		public String Domain;
		public String[] Subdomain;
		public String[] SubdomainComment;
		public String[] Service;

		public String LibDestPath;
		public String ApkDestPath;
		public String ResDestPath;

		public long AvailableSize;

		public UpdateProperty() {}
	}
	private UpdateProperty updateProperty;

	RelativeLayout UpdateLayout;

	NativeFunction.CyvilorViewListener UpdateView;

	private int screensize;

	public CyvilorActivityUpdate(Activity activity, UpdateProperty updateProp) {
		updateProperty = updateProp;
		_activity = activity;

		UpdateLayout = new RelativeLayout(_activity);
		// Uses the larger screen side. For example, 800x480 gives 800, so the 800x800 square
		// covers the screen in either orientation.
		screensize = (ApplicationProperty.iScreenWidth > ApplicationProperty.iScreenHeight) ? ApplicationProperty.iScreenWidth : ApplicationProperty.iScreenHeight;
		_activity.addContentView(UpdateLayout, new RelativeLayout.LayoutParams(screensize, screensize));
	}

	public void Start()
	{				
		try
		{
			// Any failure from here on, such as the class not being found, is caught and ignored,
			// which leaves UpdateView null.
			Class<?> loadertype = Class.forName("com.cyvilor.update.CyvilorUpdateViewLoader");		
			NativeFunction.CyvilorLoaderListener loader = (NativeFunction.CyvilorLoaderListener)loadertype.newInstance();
			UpdateView = (NativeFunction.CyvilorViewListener)loader.Init(_activity,
					updateProperty.l,
					updateProperty.Domain, 
					updateProperty.Subdomain, 
					updateProperty.SubdomainComment, 
					updateProperty.Service, 
					updateProperty.ApkDestPath + File.separator, 
					updateProperty.ResDestPath + File.separator, 
					updateProperty.AvailableSize,
					ApplicationProperty.Orientation == ApplicationProperty.eDisplayOrientation.Landscape);
			UpdateLayout.addView(UpdateView.getView(), new RelativeLayout.LayoutParams(screensize, screensize));
			
			// Reapplies zero margins and the square size to the view that has just been added.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
			param.leftMargin = 0;
			param.topMargin = 0;
			param.width = screensize;
			param.height = screensize;			
			
			UpdateLayout.updateViewLayout(UpdateView.getView(), param);
		}
		catch(Exception e)
		{}	
	}

	public void Pause()
	{
		if(UpdateView != null)
			UpdateView.pauseThread();
	}

	public void Resume()
	{
		if(UpdateView != null)
			UpdateView.resumeThread();
	}

	public void Destroy()
	{
		if(UpdateView != null)
			UpdateView.closeThread();

		if(UpdateLayout != null)
			UpdateLayout.removeAllViews();
	}

	/**
	 * Dereferences UpdateView without a check, so Start must have succeeded first; onKeyDown has
	 * the same precondition.
	 */
	public void ApkReinstall(String filepath)
	{
		UpdateView.process(filepath);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return UpdateView.getView().onKeyDown(keyCode, event);
	}
}
