/*
 * A TextView that, when inflated from XML, reads a font file name from a custom styleable
 * attribute and loads that file from assets/fonts/ as its typeface; without the attribute it keeps
 * the default font.
 */
package br.gov.norneto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.gov.norneto.nelmobile.StyleableIds;

/**
 * Classe para personalizar a fonte no TextView.
 */
public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		applyCustomFont(attributeSet);
	}

	/**
	 * Método para aplicar a fonte no componente.
	 */
	private void applyCustomFont(AttributeSet attributeSet) {
		if (attributeSet != null) {
			TypedArray textViewAttrs = getContext().obtainStyledAttributes(attributeSet, StyleableIds.styleableAttrs);
			String typefaceAssetPath = textViewAttrs.getString(StyleableIds.styleableFontName);
			if (typefaceAssetPath != null) {
				// A value of "title.ttf" loads assets/fonts/title.ttf; createFromAsset throws if
				// the file is missing.
				Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
				setTypeface(typeFace);
			}
			// Runs whether or not a font name was found, so the TypedArray is released on both
			// paths.
			textViewAttrs.recycle();
		}
	}

}
