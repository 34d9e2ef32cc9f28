/*
 * Builds a button from an inflated layout that holds an image and a label on a padded background.
 * The attribute constructor reads the text, background, image, padding and text color from XML
 * into fields. onFinishInflate then finds the child views and applies those values, so they are
 * set only once the children exist.
 */
package com.bribemex.treatments.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribemex.treatments.R;

import java.util.Locale;

public class ImageButton extends LinearLayout
{
    private TextView text;
    private ImageView image;
    private RelativeLayout background;

    private String textStr = "";
    private @DrawableRes int bgRes = 0;
    private @DrawableRes int imgRes = 0;
    private int vertPadding = 0, horzPadding = 0;
    private int textColor = 0;

    public ImageButton(Context context)
    {
        super(context);
        initializeViews(context);
    }

    public ImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Each attribute missing from the XML falls back to 0, or to an empty string for the text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton);
        String str = a.getString(R.styleable.CustomImageButton_btnText);
        textStr = str != null ? str : "";
        bgRes = a.getResourceId(R.styleable.CustomImageButton_btnBackground, 0);
        imgRes = a.getResourceId(R.styleable.CustomImageButton_btnImage, 0);
        // getDimension gives pixels as a float, and the cast drops the fraction.
        vertPadding = (int)a.getDimension(R.styleable.CustomImageButton_btnPaddingVertical, 0f);
        horzPadding = (int)a.getDimension(R.styleable.CustomImageButton_btnPaddingHorizontal, 0f);
        textColor = a.getColor(R.styleable.CustomImageButton_btnTextColor, 0);
        // The TypedArray must be recycled after the last read.
        a.recycle();
        initializeViews(context);
    }

    private void initializeViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout.
        inflater.inflate(R.layout.custom_view_image_button, this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        image = (ImageView)findViewById(R.id.custom_imagebtn_image);
        text = (TextView)findViewById(R.id.custom_imagebtn_text);
        background = (RelativeLayout)findViewById(R.id.custom_imagebtn_container);
        // Upper-casing with Locale.ENGLISH gives the same letters whatever the device locale.
        text.setText(textStr.toUpperCase(Locale.ENGLISH));
        image.setImageResource(imgRes);
        background.setBackgroundResource(bgRes);
        text.setTextColor(textColor);
        background.setPadding(horzPadding, vertPadding, horzPadding, vertPadding);
    }
}
