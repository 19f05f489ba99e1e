/*
 * Shows one tutorial page: an image, a text and an optional like button. The owner sets the
 * content through the setters before the view exists, and onCreateView copies it into the views.
 * onSaveInstanceState stores the content under "image", "text" and "button" so that a recreated
 * fragment reads it back. The like button opens a Facebook page, in the app when it is installed
 * and in the browser otherwise.
 */
package com.welvetra.shiamedia.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.R;

public class TutFragment extends Fragment {

    private ImageView image;
    private TextView text;
    private Button buttonlike;

    /**
     * These are plain fields set through the setters, not arguments. They must be set before the
     * view is created. They are kept in the saved state, so a fragment the system recreates with
     * the empty constructor shows the same page.
     */
    int imageInt;
    String textString = "";
    private boolean button = false;


    public TutFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View toReturn = inflater.inflate(R.layout.fragment_tut, container, false);

        image = (ImageView) toReturn.findViewById(R.id.image_tut);
        text = (TextView) toReturn.findViewById(R.id.text_tut);
        buttonlike = (Button) toReturn.findViewById(R.id.like_button);
        // When saved state is present it wins over the values from the setters; the keys match
        // those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            imageInt = savedInstanceState.getInt("image");
            textString = savedInstanceState.getString("text");
            button = savedInstanceState.getBoolean("button");
        }

        // imageInt stays at its default of 0 if setImage was never called.
        image.setImageResource(imageInt);
        text.setText(textString);

        // The button is only ever made visible here; with button false it keeps whatever
        // visibility the layout gives it.
        if(button)
        {
            buttonlike.setVisibility(View.VISIBLE);
        }


        buttonlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getPackageInfo throws when the app package is absent, which jumps to the web
                // URL; the catch also covers startActivity failing for the fb scheme.
                try {
                    getActivity().getApplicationContext().getPackageManager()
                            .getPackageInfo("com.facebook.katana", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/" + Address.getFBLINK())));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/" + Address.getFBLINK())));
                }
            }
        });


        return toReturn;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("image", imageInt);
        outState.putString("text", textString);
        outState.putBoolean("button", button);
    }

    /**
     * The setters only change fields, so calling them after the view exists does not change what
     * is shown.
     */
    public void setImage(int image) {
        imageInt = image;
    }

    public void setText(String text) {
        textString = text;
    }

    public void setButton(boolean button) {
        this.button = button;
    }
}
