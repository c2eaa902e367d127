/*
 * Shows eleven safety tips as collapsible sections, where tapping a header shows or hides its
 * body. onCreate must call findViews before setClickListeners and mapViewsById, because both read
 * the view fields it fills. onClick looks up the tapped header's body in viewsById and flips its
 * visibility. Opening the last tip also scrolls to the bottom after a short delay so that tip can
 * be seen.
 */
package br.gov.norneto.nelmobile;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.android.app.CaMDOActivity;

import java.util.Hashtable;

public class DicaSegurancaActivity extends CaMDOActivity implements View.OnClickListener
{
	/**
	 * Each header N pairs with tipBodyN below; viewsById links them by the header's id.
	 */
	private LinearLayout tipHeader1;
	private LinearLayout tipHeader2;
	private LinearLayout tipHeader3;
	private LinearLayout tipHeader4;
	private LinearLayout tipHeader5;
	private LinearLayout tipHeader6;
	private LinearLayout tipHeader7;
	private LinearLayout tipHeader8;
	private LinearLayout tipHeader9;
	private LinearLayout tipHeader10;
	private LinearLayout tipHeader11;

	private TextView tipBody1;
	private TextView tipBody2;
	private TextView tipBody3;
	private TextView tipBody4;
	private TextView tipBody5;
	private TextView tipBody6;
	private TextView tipBody7;
	private TextView tipBody8;
	private TextView tipBody9;
	private TextView tipBody10;
	private TextView tipBody11;
	
	private ScrollView scrollView;
	
	/**
	 * Raw table with Integer keys from autoboxed ids; values are TextView bodies, cast back in
	 * onClick.
	 */
	Hashtable viewsById;
	
	private void findViews()
	{
		tipHeader1 = findViewById(ViewIds.tipHeader1);
		tipHeader2 = findViewById(ViewIds.tipHeader2);
		tipHeader3 = findViewById(ViewIds.tipHeader3);
		tipHeader4 = findViewById(ViewIds.tipHeader4);
		tipHeader5 = findViewById(ViewIds.tipHeader5);
		tipHeader6 = findViewById(ViewIds.tipHeader6);
		tipHeader7 = findViewById(ViewIds.tipHeader7);
		tipHeader8 = findViewById(ViewIds.tipHeader8);
		tipHeader9 = findViewById(ViewIds.tipHeader9);
		tipHeader10 = findViewById(ViewIds.tipHeader10);
		tipHeader11 = findViewById(ViewIds.tipHeader11);

		tipBody1 = findViewById(ViewIds.tipBody1);
		tipBody2 = findViewById(ViewIds.tipBody2);
		tipBody3 = findViewById(ViewIds.tipBody3);
		tipBody4 = findViewById(ViewIds.tipBody4);
		tipBody5 = findViewById(ViewIds.tipBody5);
		tipBody6 = findViewById(ViewIds.tipBody6);
		tipBody7 = findViewById(ViewIds.tipBody7);
		tipBody8 = findViewById(ViewIds.tipBody8);
		tipBody9 = findViewById(ViewIds.tipBody9);
		tipBody10 = findViewById(ViewIds.tipBody10);
		tipBody11 = findViewById(ViewIds.tipBody11);
		
		scrollView = findViewById(ViewIds.tipsScroll);
	}
	
	// Maps each header's id to the body it expands or collapses
	private void mapViewsById()
	{
		viewsById = new Hashtable();
		viewsById.put(ViewIds.tipHeader1, tipBody1);
		viewsById.put(ViewIds.tipHeader2, tipBody2);
		viewsById.put(ViewIds.tipHeader3, tipBody3);
		viewsById.put(ViewIds.tipHeader4, tipBody4);
		viewsById.put(ViewIds.tipHeader5, tipBody5);
		viewsById.put(ViewIds.tipHeader6, tipBody6);
		viewsById.put(ViewIds.tipHeader7, tipBody7);
		viewsById.put(ViewIds.tipHeader8, tipBody8);
		viewsById.put(ViewIds.tipHeader9, tipBody9);
		viewsById.put(ViewIds.tipHeader10, tipBody10);
		viewsById.put(ViewIds.tipHeader11, tipBody11);
	}
	
	private void setClickListeners()
	{
		tipHeader1.setOnClickListener(this);
		tipHeader2.setOnClickListener(this);
		tipHeader3.setOnClickListener(this);
		tipHeader4.setOnClickListener(this);
		tipHeader5.setOnClickListener(this);
		tipHeader6.setOnClickListener(this);
		tipHeader7.setOnClickListener(this);
		tipHeader8.setOnClickListener(this);
		tipHeader9.setOnClickListener(this);
		tipHeader10.setOnClickListener(this);
		tipHeader11.setOnClickListener(this);
	}
	
	private void scrollToBottom()
	{
		// Created on the calling UI thread, so posted work runs there even though the wait happens
		// on a worker thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					// The 100 ms pause lets the newly shown body be laid out first, so fullScroll
					// reaches the real bottom. An interrupt just shortens the wait.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		}).start();
	}
	
	public void onBtnVoltarClick(View source)
	{
		onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		// An id with no entry yields null; the setVisibility call then throws inside the try, and
		// the message is shown as a toast.
		TextView tipBody = (TextView)viewsById.get(v.getId());
		try
		{
			// Only GONE opens a body; VISIBLE or INVISIBLE both collapse it to GONE, which also
			// frees its space in the layout.
			tipBody.setVisibility(tipBody.getVisibility() == TextView.GONE ? TextView.VISIBLE : TextView.GONE);
			// Only the last tip scrolls, since it can open below the visible area.
			if (v.getId() == ViewIds.tipHeader11)
			{
				scrollToBottom();
			}
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.dicaSeguranca);
		
		findViews();
		setClickListeners();
		mapViewsById();
	}
}
