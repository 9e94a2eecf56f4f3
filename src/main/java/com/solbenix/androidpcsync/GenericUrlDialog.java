/*
 * Builds a dialog from a queued list of entries. Callers call add or addButton before the dialog
 * is shown, and onCreate then walks the list in insertion order, filling a fixed set of layout
 * slots: one title, four messages, two links and three buttons. Entries beyond a kind's limit are
 * dropped, and slots left unfilled are hidden. Link entries open their URL through the
 * constructor's context, while button entries run their listener and then dismiss the dialog. The
 * list is read only in onCreate, so entries added after the dialog has been created are never
 * shown.
 */
package com.solbenix.androidpcsync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class GenericUrlDialog extends Dialog
{
	private static final String TAG = "GenericUrlDialog";
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Data Types
	public static final int TYPE_TITLE = 1;
	/**
	 * With TYPE_TITLE, these codes choose which kind of slot onCreate fills; an entry with any
	 * other type stays in the list but is never displayed.
	 */
	public static final int TYPE_MESSAGE = 2;
	public static final int TYPE_URL = 3;
	public static final int TYPE_BUTTON = 4;

	//////////////////////////////////////////////////////////////////////////////////////////
	// Maximum Fields
	public static final int TITLE_MAX = 1;
	/**
	 * Slot limits per kind, each equal to the number of views its getter's switch can return;
	 * raising one without adding a layout view and a case makes that getter return null.
	 */
	public static final int TEXT_MAX = 4;
	public static final int URL_MAX = 2;
	public static final int BUTTON_MAX = 3;

	/**
	 * Kept so link clicks can start an activity from the context the dialog was built with.
	 */
	private Context m_cContext = null;
	/**
	 * Entries in the order add and addButton were called; onCreate assigns slots in this same
	 * order.
	 */
	private ArrayList<MessageInfo> m_cMessageInfoList = new ArrayList<MessageInfo>();
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Dialog showing a title, messages, links and buttons
	public GenericUrlDialog(Context context)
	{
		super(context);
		m_cContext = context;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Called when the dialog is first created
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Each counter is the next free slot index for its kind, and after the loop it is the
		// number of slots used.
		int iNextTitle = 0;
		int iNextText = 0;
		int iNextUrl = 0;
		int iNextButton = 0;
		
		// Setup the window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, since Android rejects window
		// features requested after the content is set.
		setContentView(R.layout.generic_url_dialog);
		
		// Setup all the fields
		int iCount = m_cMessageInfoList.size();
		for(int iIndex = 0; iIndex < iCount; iIndex++)
		{
			final MessageInfo info = m_cMessageInfoList.get(iIndex);
			// Each branch fills a slot only while its counter is below the limit, so with TEXT_MAX
			// 4 a fifth message entry is skipped.
			if(info.m_iType == GenericUrlDialog.TYPE_TITLE)
			{
				if(iNextTitle < TITLE_MAX)
				{
					TextView view = getViewTitle();
					view.setText(info.m_sMessage);
					iNextTitle++;
				}
			}
			else if(info.m_iType == GenericUrlDialog.TYPE_MESSAGE)
			{
				if(iNextText < TEXT_MAX)
				{
					TextView view = getViewText(iNextText);
					view.setText(info.m_sMessage);
					iNextText++;
				}
			}
			else if(info.m_iType == GenericUrlDialog.TYPE_URL)
			{
				if(iNextUrl < URL_MAX)
				{
					Spannable spanText = new SpannableString(info.m_sMessage);
					// Color and underline span the whole text so the entry looks like a link; the
					// exclusive flags keep the spans from growing if text is later inserted at
					// either end.
					spanText.setSpan( new ForegroundColorSpan(Color.rgb(0,162,232)), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					TextView view = getViewURL(iNextUrl);
					view.setText(spanText);
					iNextUrl++;

					// Copied into a final local so the anonymous click listener can capture it.
					final String sUrl = info.m_sUrl;
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
				     			// Opens the URL with the view action; any exception, such as there
				     			// being no activity to handle it, is ignored, and the dialog stays
				     			// open.
				     			Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(sUrl));
				     			m_cContext.startActivity(webIntent);
							}
							catch (Exception e)
							{
							}
						}
					});
				}
			}
			else if(info.m_iType == GenericUrlDialog.TYPE_BUTTON)
			{
				if(iNextButton < BUTTON_MAX)
				{
					Button button = getViewButton(iNextButton);
					button.setText(info.m_sMessage);
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// m_cOnClick is null when a button entry came through add instead of
							// addButton; dismiss runs in every case, so a caller's listener does
							// not need to dismiss the dialog itself.
							if( (info != null) &&
								(info.m_cOnClick != null) )
							{
								info.m_cOnClick.onClick(v);
							}
							dismiss();
						}
					});

					iNextButton++;
				}
			}
		}
		
		// Hide UI elements that aren't being used
		if(iNextTitle == 0)
			getViewTitle().setVisibility(View.GONE);
		// Hides slots from the first unused index up to the limit, so two messages leave
		// TextView03 and TextView04 gone.
		for(int iIndex = iNextText; iIndex < TEXT_MAX; iIndex++)
			getViewText(iIndex).setVisibility(View.GONE);
		for(int iIndex = iNextUrl; iIndex < URL_MAX; iIndex++)
			getViewURL(iIndex).setVisibility(View.GONE);
		for(int iIndex = iNextButton; iIndex < BUTTON_MAX; iIndex++)
		{
			Button view = getViewButton(iIndex);
			view.setVisibility(View.GONE);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Add an entry without a URL
	public void add(int iType, String sValue)
	{
		// Delegates with a null URL, which is all non-link entries need.
		add(iType, sValue, null);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Add a message with a URL
	public void add(int iType, String sValue, String sUrl)
	{
		MessageInfo info = new MessageInfo();
		info.m_iType = iType;
		info.m_sMessage = sValue;
		if( (iType == TYPE_URL) &&
			(sUrl != null) &&
			(sUrl.toLowerCase().indexOf("http") < 0) )
		{
			sUrl = "http://" + sUrl;
		}
		info.m_sUrl = sUrl;
		m_cMessageInfoList.add(info);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// Add a button
	public void addButton(int iType, String sText, View.OnClickListener onClick)
	{
		MessageInfo info = new MessageInfo();
		
		// With no listener given, the button only closes the dialog.
		if(onClick == null)
		{
			onClick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			};
		}
		
		info.m_iType = iType;
		info.m_sMessage = sText;
		info.m_cOnClick = onClick;
		m_cMessageInfoList.add(info);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Get the view for the title field
	protected TextView getViewTitle()
	{
		return (TextView)findViewById(R.id.TextViewTitle);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// Get the view for the specified message
	protected TextView getViewText(int iIndex)
	{
		// Index 0 to 3 maps to the four message views; any other index returns null, so callers
		// keep it below TEXT_MAX.
		View aView = null;
		switch(iIndex)
		{
		case 0:
			aView = findViewById(R.id.TextView01);
			break;
		case 1:
			aView = findViewById(R.id.TextView02);
			break;
		case 2:
			aView = findViewById(R.id.TextView03);
			break;
		case 3:
			aView = findViewById(R.id.TextView04);
			break;
		}
		
		return (TextView)aView;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Get the view for the specified URL
	protected TextView getViewURL(int iIndex)
	{
		View aView = null;
		switch(iIndex)
		{
		case 0:
			aView = findViewById(R.id.TextViewUrl01);
			break;
		case 1:
			aView = findViewById(R.id.TextViewUrl02);
			break;
		}
		
		return (TextView)aView;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Get the button at the specified index
	protected Button getViewButton(int iIndex)
	{
		View aView = null;
		switch(iIndex)
		{
		case 0:
			aView = findViewById(R.id.Button01);
			break;
		case 1:
			aView = findViewById(R.id.Button02);
			break;
		case 2:
			aView = findViewById(R.id.Button03);
			break;
		}
		
		return (Button)aView;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// MessageInfo definition
	private static class MessageInfo
	{
		/**
		 * One queued entry; m_sUrl is filled only through add, and m_cOnClick only through
		 * addButton.
		 */
		public int m_iType = 0;
		public String m_sMessage = null;
		public String m_sUrl = null;
		public View.OnClickListener m_cOnClick = null;
	}
};
