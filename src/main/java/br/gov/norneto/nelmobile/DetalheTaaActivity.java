/*
 * Shows one terminal's name and address taken from the launching intent and offers a route to it.
 * The route button builds a Google Maps URL with the stored position as the destination and hands
 * it to any app that can view it.
 */
package br.gov.norneto.nelmobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.android.app.CaMDOActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class DetalheTaaActivity extends CaMDOActivity
{
	LatLng position;
	TextView nameView;
	TextView addressView;

	public void openRoute()
	{
		try
		{
			Uri uri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr="
					+ String.valueOf(position.latitude) + "," + String.valueOf(position.longitude)));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(intent);
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(getBaseContext(), "Não foi encontrado nenhum aplicativo para obtenção de rotas", Toast.LENGTH_LONG).show();
		}

	}

	public void onBtnVoltarClick(View source)
	{
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.detalheTaa);

		nameView = findViewById(ViewIds.taaName);
		addressView = findViewById(ViewIds.taaAddress);
		LinearLayout routeButton = findViewById(ViewIds.routeButton);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String name = (String) extras.get("Nome");
			String address = (String) extras.get("Endereco");
			// Read as a Parcelable extra; it stays null when the extras exist but lack this key.
			position = (LatLng) extras.get("Position");

			nameView.setText(name);
			addressView.setText(address);
		}
		else
		{
			onBackPressed();
		}

		routeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openRoute();
			}
		});
	}
}
